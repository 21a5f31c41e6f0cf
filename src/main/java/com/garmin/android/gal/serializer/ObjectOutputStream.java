package com.garmin.android.gal.serializer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.garmin.android.gal.objs.GalSerializerObject;

/**
 * Writes an object field by field: the instance fields of each class below GalSerializerObject (or below Object for
 * a class outside that family), from the top class down, each class's fields in declaration order. Primitives are
 * written as DataOutput writes them; a String or a nested object is preceded by a presence flag, and a nested object
 * is written the same way, recursively. {@link ObjectInputStream} reads the same layout back.
 */
public class ObjectOutputStream {

    private final DataOutputStream mOut;

    public ObjectOutputStream(DataOutputStream aOut) {
        mOut = aOut;
    }

    /**
     * Writes the fields of the given object.
     *
     * @param aObject the object to write, not null.
     * @throws IOException when the stream fails.
     * @throws ParseException when a field has a type that can't be written.
     */
    public void writeObject(Object aObject) throws IOException, ParseException {
        writeFields(aObject.getClass(), aObject);
    }

    /**
     * Writes the fields that the given class declares (a nested object is written as its field's declared type, the
     * type the reader builds).
     */
    private void writeFields(Class<?> aClass, Object aObject) throws IOException, ParseException {
        try {
            for (Field field : fieldsOf(aClass)) {
                writeField(field.getType(), field.get(aObject));
            }
        } catch (IllegalAccessException e) {
            throw new ParseException("Can't read a field of " + aClass.getName(), e);
        }
    }

    private void writeField(Class<?> aType, Object aValue) throws IOException, ParseException {
        if (aType == byte.class) {
            mOut.writeByte((Byte) aValue);
        } else if (aType == short.class) {
            mOut.writeShort((Short) aValue);
        } else if (aType == int.class) {
            mOut.writeInt((Integer) aValue);
        } else if (aType == long.class) {
            mOut.writeLong((Long) aValue);
        } else if (aType == float.class) {
            mOut.writeFloat((Float) aValue);
        } else if (aType == double.class) {
            mOut.writeDouble((Double) aValue);
        } else if (aType == boolean.class) {
            mOut.writeBoolean((Boolean) aValue);
        } else if (aType == char.class) {
            mOut.writeChar((Character) aValue);
        } else if (aType.isPrimitive() || aType.isArray() || aType.isInterface() || aType.isEnum()) {
            throw new ParseException("Can't write a field of type " + aType.getName());
        } else {
            mOut.writeBoolean(aValue != null);
            if (aValue == null) {
                return;
            }
            if (aType == String.class) {
                mOut.writeUTF((String) aValue);
            } else {
                writeFields(aType, aValue);
            }
        }
    }

    /**
     * The serialized fields of a class, in the order they are written and read.
     */
    static List<Field> fieldsOf(Class<?> aClass) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = aClass; c != null && c != GalSerializerObject.class && c != Object.class;
                c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
