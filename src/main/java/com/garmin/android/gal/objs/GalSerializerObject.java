/*
 * Base for GAL objects whose whole parcel body is one byte array, built by the serializer
 * package's ObjectOutputStream and parsed back into this same instance by ObjectInputStream.read.
 * GalObject writes its type tag before the array.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.util.Log;

import com.garmin.android.gal.serializer.ObjectInputStream;
import com.garmin.android.gal.serializer.ObjectOutputStream;
import com.garmin.android.gal.serializer.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GalSerializerObject extends GalObject {

    public GalSerializerObject(int aType) {
        super(aType);
    }

    public GalSerializerObject(int aType, Parcel aParcel) {
        super(aType, aParcel);
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        try {
            // createByteArray reads back the length-prefixed array that writeByteArray stored in
            // writeObjectBody.
            byte[] arr = aParcel.createByteArray();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(arr));

            long startTime = System.currentTimeMillis();
            // Fills this object's fields in place and logs the elapsed milliseconds at info level.
            ObjectInputStream.read(this, dis);
            long endTime = System.currentTimeMillis();
            Log.i("GAL", "Object created in " + (endTime - startTime) + " ms.");

        } catch (IOException e) {
            Log.e("Error Parsing Object", e.getMessage(), e);
        } catch (ParseException e) {
            Log.e("Error Parsing Object", e.getMessage(), e);
        }
    }

    @Override
    protected void writeObjectBody(Parcel aParcel, int aConsts) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            ObjectOutputStream oos = new ObjectOutputStream(daos);
            oos.writeObject(this);

            byte[] arr = baos.toByteArray();
            aParcel.writeByteArray(arr);
        } catch (IOException e) {
            Log.e("Error writing object", e.getMessage(), e);
        } catch (ParseException e) {
            Log.e("Error parsing object", e.getMessage(), e);
        }
    }

}
