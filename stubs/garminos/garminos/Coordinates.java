/*
 * Part of the navigation engine stand-in (see Engine): the Coordinates natives.
 */
package garminos;

import com.garmin.android.gal.objs.SemiCirclePosition;

class Coordinates {

    String[] positionToStringArray(SemiCirclePosition semiCirclePosition, int positionType) {
        return null;
    }

    String[] getMapSpheroidStrings() {
        return null;
    }

    String[] getMapDatumStrings() {
        return null;
    }

    SemiCirclePosition stringToPosition(String string, int positionType) {
        return null;
    }

    String positionToString(SemiCirclePosition semiCirclePosition, int positionType) {
        return null;
    }

    String validateCharacter(int command, String mask, int chArray) {
        return null;
    }

    boolean isMapSpheroidConfigurable(int positionType) {
        return false;
    }

    boolean isMapDatumConfigurable(int positionType) {
        return false;
    }

    void setPositionFormatIndex(int typeIndex) {
    }

    void setMapDatumIndex(int typeindex, int datumIndex) {
    }

    void setMapSpheroidIndex(int typeindex, int spheroidIndex) {
    }

    int getMapDatumIndex() {
        return 0;
    }

    int getMapSpheroidIndex() {
        return 0;
    }
}
