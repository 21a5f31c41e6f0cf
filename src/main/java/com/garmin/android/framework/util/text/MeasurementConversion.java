package com.garmin.android.framework.util.text;

/**
 * Measurement systems for formatting lengths.
 */
public class MeasurementConversion {

    public enum LengthUnit {
        METRIC,
        STATUTE
    }
}
