package com.garmin.android.gal.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds GAL objects from a parcel. The parcel starts with the object's GAL type id: where the type names a subclass
 * of the creator's class (or the creator's class is abstract), the subclass is built, so that one creator serves a
 * whole family.
 */
public class GalCreator<T> implements Parcelable.Creator<T> {

    private final Class<T> mClass;

    public GalCreator(Class<T> aClass) {
        mClass = aClass;
    }

    public T createFromParcel(Parcel aParcel) {
        int position = aParcel.dataPosition();
        int type = aParcel.readInt();
        aParcel.setDataPosition(position);

        Class<?> target = mClass;
        Class<?> registered = GalTypes.getClass(type);
        if (registered != null && mClass.isAssignableFrom(registered)) {
            target = registered;
        } else if (mClass.isInterface() || Modifier.isAbstract(mClass.getModifiers())) {
            throw new IllegalArgumentException("Unknown GAL type " + type + " for " + mClass.getName());
        }
        try {
            Constructor<?> constructor = target.getDeclaredConstructor(Parcel.class);
            constructor.setAccessible(true);
            return mClass.cast(constructor.newInstance(aParcel));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + target.getName() + " from a parcel", e);
        }
    }

    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(mClass, size);
    }
}
