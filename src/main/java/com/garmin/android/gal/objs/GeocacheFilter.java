/*
 * Holds the settings of a geocache search filter and carries them across a Parcel, through Java
 * serialization, and into another filter with copy(). The Parcel constructor, writeToParcel, copy
 * and equals all go through the same fields, and the Parcel pair must keep one order. Each of the
 * three enum sets is packed into one int, with one bit per constant's ordinal. The two styles are
 * stored by ordinal.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The conditions a geocache search applies. Each condition counts only while its "use" flag is set: the type, size
 * type and found status must be in the filter's sets, the ratings within [min, max] (a range applies to the caches
 * that carry that rating). A new filter uses every condition, with every type, size and found status and the full 1
 * to 5 ranges, so it passes every cache; the filter editor sets the found statuses without touching their use flag.
 * Saved filters are Java-serialized (FilterManager).
 */
public class GeocacheFilter implements Parcelable, Serializable {

    /**
     * Java serialization checks this id against saved filters, so a saved stream is read back into
     * the current fields only while the id matches.
     */
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<GeocacheFilter> CREATOR = new Parcelable.Creator<GeocacheFilter>() {
        public GeocacheFilter createFromParcel(Parcel in) {
            return new GeocacheFilter(in);
        }

        public GeocacheFilter[] newArray(int size) {
            return new GeocacheFilter[size];
        }
    };

    /**
     * Stored in a Parcel by ordinal, so reordering or inserting constants changes what an already
     * written value decodes to; the same holds for FilterStyle.
     */
    public enum DisplayStyle {
        Auto,
        Traditional,
        OpenCaching
    }

    public enum FilterStyle {
        Traditional,
        OpenCaching
    }

    /**
     * The default bounds of every range, so a new filter's ranges span 1 to 5.
     */
    private static final float RATING_MIN = 1f;
    private static final float RATING_MAX = 5f;

    private boolean mUseDifficultyFilter = true;
    private boolean mUseAwesomenessFilter = true;
    private boolean mUseTerrainFilter = true;
    private boolean mUseSizeValueFilter = true;
    private boolean mUseTypeFilter = true;
    private boolean mUseSizeTypeFilter = true;
    private boolean mUseFoundStatusFilter = true;

    private float mDifficultyMin = RATING_MIN;
    private float mDifficultyMax = RATING_MAX;
    private float mAwesomenessMin = RATING_MIN;
    private float mAwesomenessMax = RATING_MAX;
    private float mTerrainMin = RATING_MIN;
    private float mTerrainMax = RATING_MAX;
    private float mSizeMin = RATING_MIN;
    private float mSizeMax = RATING_MAX;

    /**
     * Starts with every GeocacheType constant, so the type condition passes every type.
     */
    private Set<GeocacheInfoAttribute.GeocacheType> mTypes = new HashSet<GeocacheInfoAttribute.GeocacheType>(
            Arrays.asList(GeocacheInfoAttribute.GeocacheType.values()));
    private Set<GeocacheInfoAttribute.GeocacheSize> mSizeTypes = new HashSet<GeocacheInfoAttribute.GeocacheSize>(
            Arrays.asList(GeocacheInfoAttribute.GeocacheSize.values()));
    /**
     * Starts with exactly Found, NotFound and Unattempted.
     */
    private Set<GeocacheLog.Type> mFoundStatuses = new HashSet<GeocacheLog.Type>(
            EnumSet.of(GeocacheLog.Type.Found, GeocacheLog.Type.NotFound, GeocacheLog.Type.Unattempted));

    private DisplayStyle mDisplayStyle = DisplayStyle.Auto;
    private FilterStyle mFilterStyle = FilterStyle.Traditional;

    public GeocacheFilter() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same place in the other, or every later value is misread.
     */
    private GeocacheFilter(Parcel in) {
        // Any nonzero int counts as true, matching the 1 or 0 that writeToParcel writes.
        mUseDifficultyFilter = in.readInt() != 0;
        mUseAwesomenessFilter = in.readInt() != 0;
        mUseTerrainFilter = in.readInt() != 0;
        mUseSizeValueFilter = in.readInt() != 0;
        mUseTypeFilter = in.readInt() != 0;
        mUseSizeTypeFilter = in.readInt() != 0;
        mUseFoundStatusFilter = in.readInt() != 0;
        mDifficultyMin = in.readFloat();
        mDifficultyMax = in.readFloat();
        mAwesomenessMin = in.readFloat();
        mAwesomenessMax = in.readFloat();
        mTerrainMin = in.readFloat();
        mTerrainMax = in.readFloat();
        mSizeMin = in.readFloat();
        mSizeMax = in.readFloat();
        mTypes = readSet(in, GeocacheInfoAttribute.GeocacheType.values());
        mSizeTypes = readSet(in, GeocacheInfoAttribute.GeocacheSize.values());
        mFoundStatuses = readSet(in, GeocacheLog.Type.values());
        // The ordinal indexes values(), so an int outside the constant range throws
        // ArrayIndexOutOfBoundsException.
        mDisplayStyle = DisplayStyle.values()[in.readInt()];
        mFilterStyle = FilterStyle.values()[in.readInt()];
    }

    /**
     * Takes every setting of another filter.
     */
    public void copy(GeocacheFilter other) {
        mUseDifficultyFilter = other.mUseDifficultyFilter;
        mUseAwesomenessFilter = other.mUseAwesomenessFilter;
        mUseTerrainFilter = other.mUseTerrainFilter;
        mUseSizeValueFilter = other.mUseSizeValueFilter;
        mUseTypeFilter = other.mUseTypeFilter;
        mUseSizeTypeFilter = other.mUseSizeTypeFilter;
        mUseFoundStatusFilter = other.mUseFoundStatusFilter;
        mDifficultyMin = other.mDifficultyMin;
        mDifficultyMax = other.mDifficultyMax;
        mAwesomenessMin = other.mAwesomenessMin;
        mAwesomenessMax = other.mAwesomenessMax;
        mTerrainMin = other.mTerrainMin;
        mTerrainMax = other.mTerrainMax;
        mSizeMin = other.mSizeMin;
        mSizeMax = other.mSizeMax;
        // Going through the setters gives this filter its own set copies, so later edits to the
        // other filter's sets don't show up here.
        setTypes(other.mTypes);
        setSizeTypes(other.mSizeTypes);
        setFoundStatuses(other.mFoundStatuses);
        mDisplayStyle = other.mDisplayStyle;
        mFilterStyle = other.mFilterStyle;
    }

    public boolean isUseDifficultyFilter() {
        return mUseDifficultyFilter;
    }

    public void setUseDifficultyFilter(boolean use) {
        mUseDifficultyFilter = use;
    }

    public boolean isUseAwesomenessFilter() {
        return mUseAwesomenessFilter;
    }

    public void setUseAwesomenessFilter(boolean use) {
        mUseAwesomenessFilter = use;
    }

    public boolean isUseTerrainFilter() {
        return mUseTerrainFilter;
    }

    public void setUseTerrainFilter(boolean use) {
        mUseTerrainFilter = use;
    }

    public boolean isUseSizeValueFilter() {
        return mUseSizeValueFilter;
    }

    public void setUseSizeValueFilter(boolean use) {
        mUseSizeValueFilter = use;
    }

    public boolean isUseTypeFilter() {
        return mUseTypeFilter;
    }

    public void setUseTypeFilter(boolean use) {
        mUseTypeFilter = use;
    }

    public boolean isUseSizeTypeFilter() {
        return mUseSizeTypeFilter;
    }

    public void setUseSizeTypeFilter(boolean use) {
        mUseSizeTypeFilter = use;
    }

    public boolean isUseFoundStatusFilter() {
        return mUseFoundStatusFilter;
    }

    public void setUseFoundStatusFilter(boolean use) {
        mUseFoundStatusFilter = use;
    }

    public float getDifficultyMin() {
        return mDifficultyMin;
    }

    /**
     * Stores the value as given. No setter here checks that min is at most max or that it lies in
     * 1 to 5.
     */
    public void setDifficultyMin(float min) {
        mDifficultyMin = min;
    }

    public float getDifficultyMax() {
        return mDifficultyMax;
    }

    public void setDifficultyMax(float max) {
        mDifficultyMax = max;
    }

    public float getAwesomenessMin() {
        return mAwesomenessMin;
    }

    public void setAwesomenessMin(float min) {
        mAwesomenessMin = min;
    }

    public float getAwesomenessMax() {
        return mAwesomenessMax;
    }

    public void setAwesomenessMax(float max) {
        mAwesomenessMax = max;
    }

    public float getTerrainMin() {
        return mTerrainMin;
    }

    public void setTerrainMin(float min) {
        mTerrainMin = min;
    }

    public float getTerrainMax() {
        return mTerrainMax;
    }

    public void setTerrainMax(float max) {
        mTerrainMax = max;
    }

    public float getSizeMin() {
        return mSizeMin;
    }

    public void setSizeMin(float min) {
        mSizeMin = min;
    }

    public float getSizeMax() {
        return mSizeMax;
    }

    public void setSizeMax(float max) {
        mSizeMax = max;
    }

    /**
     * This and the other set getters return the live set, never null.
     */
    public Set<GeocacheInfoAttribute.GeocacheType> getTypes() {
        // The caller gets the filter's own set, so adding or removing entries changes the filter
        // directly.
        return mTypes;
    }

    /**
     * This and the other set setters keep a copy; null means an empty set.
     */
    public void setTypes(Set<GeocacheInfoAttribute.GeocacheType> types) {
        // A fresh set each time, so a set handed out earlier by the getter no longer belongs to
        // the filter after this call.
        mTypes = new HashSet<GeocacheInfoAttribute.GeocacheType>();
        if (types != null) {
            mTypes.addAll(types);
        }
    }

    public Set<GeocacheInfoAttribute.GeocacheSize> getSizeTypes() {
        return mSizeTypes;
    }

    public void setSizeTypes(Set<GeocacheInfoAttribute.GeocacheSize> sizeTypes) {
        mSizeTypes = new HashSet<GeocacheInfoAttribute.GeocacheSize>();
        if (sizeTypes != null) {
            mSizeTypes.addAll(sizeTypes);
        }
    }

    public Set<GeocacheLog.Type> getFoundStatuses() {
        return mFoundStatuses;
    }

    public void setFoundStatuses(Set<GeocacheLog.Type> foundStatuses) {
        mFoundStatuses = new HashSet<GeocacheLog.Type>();
        if (foundStatuses != null) {
            mFoundStatuses.addAll(foundStatuses);
        }
    }

    public DisplayStyle getDisplayStyle() {
        return mDisplayStyle;
    }

    public void setDisplayStyle(DisplayStyle displayStyle) {
        mDisplayStyle = displayStyle;
    }

    public FilterStyle getFilterStyle() {
        return mFilterStyle;
    }

    public void setFilterStyle(FilterStyle filterStyle) {
        mFilterStyle = filterStyle;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof never matches null.
        if (!(o instanceof GeocacheFilter)) {
            return false;
        }
        GeocacheFilter f = (GeocacheFilter) o;
        // Compares the floats by value with ==, and the sets by contents with Set.equals, so two
        // filters with equal but separate sets are equal.
        return mUseDifficultyFilter == f.mUseDifficultyFilter && mUseAwesomenessFilter == f.mUseAwesomenessFilter
                && mUseTerrainFilter == f.mUseTerrainFilter && mUseSizeValueFilter == f.mUseSizeValueFilter
                && mUseTypeFilter == f.mUseTypeFilter && mUseSizeTypeFilter == f.mUseSizeTypeFilter
                && mUseFoundStatusFilter == f.mUseFoundStatusFilter && mDifficultyMin == f.mDifficultyMin
                && mDifficultyMax == f.mDifficultyMax && mAwesomenessMin == f.mAwesomenessMin
                && mAwesomenessMax == f.mAwesomenessMax && mTerrainMin == f.mTerrainMin
                && mTerrainMax == f.mTerrainMax && mSizeMin == f.mSizeMin && mSizeMax == f.mSizeMax
                && mTypes.equals(f.mTypes) && mSizeTypes.equals(f.mSizeTypes)
                && mFoundStatuses.equals(f.mFoundStatuses) && mDisplayStyle == f.mDisplayStyle
                && mFilterStyle == f.mFilterStyle;
    }

    @Override
    public int hashCode() {
        // Uses only the sets and the range bounds. The use flags and styles are left out, but
        // equal filters still hash alike because equals compares all of these fields. Each float
        // is boxed to Float for Arrays.hashCode.
        return Arrays.hashCode(new Object[] { mTypes, mSizeTypes, mFoundStatuses, mDifficultyMin, mDifficultyMax,
                mAwesomenessMin, mAwesomenessMax, mTerrainMin, mTerrainMax, mSizeMin, mSizeMax });
    }

    /**
     * No file descriptors are written, hence 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Booleans go out as 1 or 0 ints, in the order the Parcel constructor reads them back.
        out.writeInt(mUseDifficultyFilter ? 1 : 0);
        out.writeInt(mUseAwesomenessFilter ? 1 : 0);
        out.writeInt(mUseTerrainFilter ? 1 : 0);
        out.writeInt(mUseSizeValueFilter ? 1 : 0);
        out.writeInt(mUseTypeFilter ? 1 : 0);
        out.writeInt(mUseSizeTypeFilter ? 1 : 0);
        out.writeInt(mUseFoundStatusFilter ? 1 : 0);
        out.writeFloat(mDifficultyMin);
        out.writeFloat(mDifficultyMax);
        out.writeFloat(mAwesomenessMin);
        out.writeFloat(mAwesomenessMax);
        out.writeFloat(mTerrainMin);
        out.writeFloat(mTerrainMax);
        out.writeFloat(mSizeMin);
        out.writeFloat(mSizeMax);
        // Each set becomes a single int mask (see writeSet), so the reader needs the same constant
        // order.
        writeSet(out, mTypes);
        writeSet(out, mSizeTypes);
        writeSet(out, mFoundStatuses);
        out.writeInt(mDisplayStyle.ordinal());
        out.writeInt(mFilterStyle.ordinal());
    }

    /** Writes a set of constants as the mask of their ordinals. */
    private static void writeSet(Parcel out, Set<? extends Enum<?>> set) {
        // Example: a set holding the constants with ordinals 0 and 2 gives mask 1 | 4 = 5, and an
        // empty set gives 0. Java masks an int shift count to 0 to 31, so only 32 constants get
        // distinct bits.
        int mask = 0;
        for (Enum<?> e : set) {
            mask |= 1 << e.ordinal();
        }
        out.writeInt(mask);
    }

    /**
     * Rebuilds the set from the mask by testing each constant's bit. Example: mask 5 gives the
     * constants with ordinals 0 and 2. Bits with no matching constant are ignored, and mask 0
     * gives an empty set.
     */
    private static <E extends Enum<E>> Set<E> readSet(Parcel in, E[] values) {
        int mask = in.readInt();
        Set<E> set = new HashSet<E>();
        for (E e : values) {
            if ((mask & (1 << e.ordinal())) != 0) {
                set.add(e);
            }
        }
        return set;
    }
}
