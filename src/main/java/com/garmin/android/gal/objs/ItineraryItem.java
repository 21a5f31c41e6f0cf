/*
 * Represents one leg of an itinerary: travel mode, distance, ETE, stop count, texts, turn icon,
 * the leg's GuidancePoint list, an optional transit departure date and time, and an optional byte
 * package. Integer mode codes become Mode constants by index, with MODE_INVALID for anything out
 * of range, both in the constructor and when reading a parcel. The parcel body writes the guidance
 * points as a count followed by each point, and the transit date and time each behind a 1/0
 * presence flag. readObjectBody must read fields in exactly the writer's order, which differs from
 * the constructor's parameter order.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

public class ItineraryItem extends GalObject {

    public enum Mode {
        MODE_AUTOMOTIVE,
        MODE_WALKING,
        MODE_BUS,
        MODE_TAXI,
        MODE_METRO_RAILWAY,
        MODE_RAILROAD,
        MODE_FUNICULAR,
        MODE_WATER_TAXI,
        MODE_TRAM,
        MODE_INVALID
    }

    public static Parcelable.Creator<ItineraryItem> CREATOR =
        new GalCreator<ItineraryItem>(ItineraryItem.class);

    private float mDistance;
    private int mETE;
    private int mNumStops;
    private Mode mMode;
    private String mText;
    private String mRawText;
    private int mIcon;
    private List<GuidancePoint> mGuidancePoints;
    private GarminDate mTransitDepartureDate;
    private GarminTime mTransitDepartureTime;

    private byte[] mPackage;

    public ItineraryItem(
        int ete,
        float distance,
        int numStops,
        int mode,
        List<GuidancePoint> guidancePoints,
        String text,
        String rawText,
        int icon,
        GarminDate transitDepartureDate,
        GarminTime transitDepartureTime) {
        super(6004);
        this.mETE = ete;
        this.mDistance = distance;
        this.mNumStops = numStops;
        try {
            // The int is an index into Mode.values(). For example, 2 gives MODE_BUS, while 12 or
            // -1 throws ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException,
            // and maps to MODE_INVALID.
            this.mMode = Mode.values()[mode];
        } catch (IndexOutOfBoundsException e) {
            this.mMode = Mode.MODE_INVALID;
        }
        // The list is stored by reference, not copied, and writeObjectBody later requires it to be
        // non-null.
        this.mGuidancePoints = guidancePoints;
        this.mText = text;
        this.mRawText = rawText;
        this.mIcon = icon;
        this.mTransitDepartureDate = transitDepartureDate;
        this.mTransitDepartureTime = transitDepartureTime;
    }

    public ItineraryItem(Parcel source) {
        super(6004, source);
    }

    @Override
    protected void readObjectBody(Parcel source) {
        this.mDistance = source.readFloat();
        this.mETE = source.readInt();

        this.mGuidancePoints = new ArrayList<GuidancePoint>();
        this.mGuidancePoints.clear();
        // The count written by writeObjectBody tells how many GuidancePoint bodies follow.
        int numGuidancePoints = source.readInt();
        for (int i = 0; i < numGuidancePoints; i++) {
            this.mGuidancePoints.add(GuidancePoint.CREATOR.createFromParcel(source));
        }

        int nMode = source.readInt();
        try {
            // Same index mapping as the constructor, except that any exception falls back to
            // MODE_INVALID.
            this.mMode = Mode.values()[nMode];
        } catch (Exception e) {
            this.mMode = Mode.MODE_INVALID;
        }
        this.mNumStops = source.readInt();
        this.mText = source.readString();
        this.mRawText = source.readString();
        this.mIcon = source.readInt();
        this.mPackage = source.createByteArray();
        // A flag above zero means a GarminDate body follows. Otherwise the field is left untouched
        // and nothing more is read for it; the time flag below works the same way.
        if (source.readInt() > 0) {
            this.mTransitDepartureDate = GarminDate.CREATOR.createFromParcel(source);
        }
        if (source.readInt() > 0) {
            this.mTransitDepartureTime = GarminTime.CREATOR.createFromParcel(source);
        }
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeFloat(this.mDistance);
        dest.writeInt(this.mETE);
        // Requires a non-null list; an empty list writes only the count 0.
        int numGuidancePoints = this.mGuidancePoints.size();
        dest.writeInt(numGuidancePoints);
        for (int i = 0; i < numGuidancePoints; i++) {
            this.mGuidancePoints.get(i).writeToParcel(dest, flags);
        }

        // Mode travels as its ordinal, which readObjectBody maps back through Mode.values().
        dest.writeInt(this.mMode.ordinal());
        dest.writeInt(this.mNumStops);
        dest.writeString(this.mText);
        dest.writeString(this.mRawText);
        dest.writeInt(this.mIcon);
        dest.writeByteArray(mPackage);

        // The 1/0 presence flags let a null date or time survive the round trip without a body
        // being written.
        if (this.mTransitDepartureDate != null) {
            dest.writeInt(1);
            this.mTransitDepartureDate.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        if (this.mTransitDepartureTime != null) {
            dest.writeInt(1);
            this.mTransitDepartureTime.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public String toString() {
        return "ItineraryItem { " + mETE + ", " + mDistance + ", " + mNumStops + ", "
            + mMode + " }";
    }

    public int getETE() {
        return this.mETE;
    }

    public float getDistance() {
        return this.mDistance;
    }

    public int getNumStops() {
        return this.mNumStops;
    }

    public Mode getMode() {
        return this.mMode;
    }

    @Deprecated
    public String getText() {
        // Returns mRawText, not mText; getGuidanceText is the accessor for mText.
        return this.mRawText;
    }

    public NavInfo.TurnArrowIconType getIcon() {
        // Only values from 0 up to, but not including, the ordinal of TURN_ARROW_INV_ICON map to
        // their own constant. Any negative value, or any value at or above that ordinal, yields
        // TURN_ARROW_INV_ICON.
        return (mIcon >= 0 && mIcon < NavInfo.TurnArrowIconType.TURN_ARROW_INV_ICON.ordinal()) ?
               NavInfo.TurnArrowIconType.values()[mIcon] :
               NavInfo.TurnArrowIconType.TURN_ARROW_INV_ICON;
    }

    public String getRawText() {
        return this.mRawText;
    }

    public String getGuidanceText() {
        return this.mText;
    }

    public List<GuidancePoint> getGuidancePoints() {
        // Returns the stored list itself, so changes made through it alter what gets parcelled.
        return this.mGuidancePoints;
    }

    public GarminDate getTransitDepartureDate() {
        return this.mTransitDepartureDate;
    }

    public GarminTime getTransitDepartureTime() {
        return this.mTransitDepartureTime;
    }


}
