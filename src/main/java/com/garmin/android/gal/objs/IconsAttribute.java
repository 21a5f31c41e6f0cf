package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the symbol of a Place from its Attribute portion: the ordinal of a
 * {@link BmpSymbol.BitmapHandleType}.
 */
public class IconsAttribute {

    public static final String TYPE_ICON = "type_icon";

    public static boolean hasTypeIcon(Place place) {
        return place.getAttributes().containsKey(TYPE_ICON);
    }

    /** The symbol's ordinal, or the ordinal of BMP_SYM_NULL when there is none. */
    public static int getTypeIcon(Place place) {
        return place.getAttributes().getInt(TYPE_ICON,
                BmpSymbol.BitmapHandleType.BMP_SYM_NULL.ordinal());
    }
}
