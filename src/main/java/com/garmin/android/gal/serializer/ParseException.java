package com.garmin.android.gal.serializer;

/**
 * Thrown when an object's fields can't be written to or read from the serialized form: a field of a type the
 * serializer doesn't know, or a nested object that can't be built.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
