package com.garmin.android.framework.util.location;

import android.location.Address;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Helper class to read the postal address of a Place from its Attribute portion: an
 * {@link Address} (its extras may hold the full state name), a phone number to display and the
 * names of the streets meeting at an intersection.
 */
public class AddressAttribute {

    public static final String ADDRESS = "address";
    public static final String DISPLAY_PHONE_NUMBER = "display_phone_number";
    public static final String INTERSECTION_STREETS = "intersection_streets";
    /** Key of the full state name in the extras of the {@link Address}. */
    public static final String FULL_STATE = "full_state";

    public static boolean hasAddress(Place place) {
        return place.getAttributes().containsKey(ADDRESS);
    }

    /**
     * The place's address, or an empty one when it has none; never null. Its country name, admin
     * area and extras are never null either ("" and an empty bundle when unset).
     */
    public static Address getAddress(Place place) {
        Address address = place.getAttributes().getParcelable(ADDRESS);
        if (address == null) {
            address = new Address(Locale.getDefault());
        }
        if (address.getCountryName() == null) {
            address.setCountryName("");
        }
        if (address.getAdminArea() == null) {
            address.setAdminArea("");
        }
        if (address.getExtras() == null) {
            address.setExtras(new Bundle());
        }
        return address;
    }

    public static boolean hasDisplayPhoneNumber(Place place) {
        return place.getAttributes().containsKey(DISPLAY_PHONE_NUMBER);
    }

    public static String getDisplayPhoneNumber(Place place) {
        return place.getAttributes().getString(DISPLAY_PHONE_NUMBER, "");
    }

    public static boolean hasFullState(Place place) {
        return hasAddress(place) && getAddress(place).getExtras().containsKey(FULL_STATE);
    }

    public static String getFullState(Place place) {
        return getAddress(place).getExtras().getString(FULL_STATE, "");
    }

    public static boolean hasIntersectionStreets(Place place) {
        return place.getAttributes().containsKey(INTERSECTION_STREETS);
    }

    public static List<String> getIntersectionStreets(Place place) {
        return place.getAttributes().getStringArrayList(INTERSECTION_STREETS);
    }
}
