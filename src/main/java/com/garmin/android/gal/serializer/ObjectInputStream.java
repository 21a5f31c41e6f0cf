package com.garmin.android.gal.serializer;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reads back what {@link ObjectOutputStream} wrote, filling the fields of an existing object. A nested object is
 * built with its class's no-argument constructor, then filled the same way.
 */
public final class ObjectInputStream {

    private ObjectInputStream() {
    }

    /**
     * Fills the fields of the given object from the stream.
     *
     * @param aTarget the object to fill, not null.
     * @param aIn the stream to read.
     * @throws IOException when the stream fails or ends early.
     * @throws ParseException when a field has a type that can't be read, or a nested object can't be built.
     */
    public static void read(Object aTarget, DataInputStream aIn) throws IOException, ParseException {
        try {
            for (Field field : ObjectOutputStream.fieldsOf(aTarget.getClass())) {
                field.set(aTarget, readField(field.getType(), aIn));
            }
        } catch (IllegalAccessException e) {
            throw new ParseException("Can't set a field of " + aTarget.getClass().getName(), e);
        }
    }

    private static Object readField(Class<?> aType, DataInputStream aIn) throws IOException, ParseException {
        if (aType == byte.class) {
            return aIn.readByte();
        } else if (aType == short.class) {
            return aIn.readShort();
        } else if (aType == int.class) {
            return aIn.readInt();
        } else if (aType == long.class) {
            return aIn.readLong();
        } else if (aType == float.class) {
            return aIn.readFloat();
        } else if (aType == double.class) {
            return aIn.readDouble();
        } else if (aType == boolean.class) {
            return aIn.readBoolean();
        } else if (aType == char.class) {
            return aIn.readChar();
        } else if (aType.isPrimitive() || aType.isArray() || aType.isInterface() || aType.isEnum()) {
            throw new ParseException("Can't read a field of type " + aType.getName());
        } else if (!aIn.readBoolean()) {
            return null;
        } else if (aType == String.class) {
            return aIn.readUTF();
        }
        Object nested;
        try {
            Constructor<?> constructor = aType.getDeclaredConstructor();
            constructor.setAccessible(true);
            nested = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ParseException("Can't create " + aType.getName(), e);
        }
        read(nested, aIn);
        return nested;
    }
}
