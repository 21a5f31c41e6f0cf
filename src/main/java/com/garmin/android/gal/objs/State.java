package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * State object that holds state information.
 * 
 */
public class State extends CSC {

    /**
     * Creator object for State.
     */
    public static Parcelable.Creator<State> CREATOR = new GalCreator<State>(State.class);

    /**
     * Constructor that is used to create the State object from a parcel.
     */
    public State(Parcel aParcel) {
        // The type is not passed here; State reports it through its getType override.
        super(aParcel);
    }

    @Override
    public int getType() {
        // Replaces CSC's type id, so a State is marked as 1003 rather than as the inherited type.
        return 1003;
    }

    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        // The body layout is exactly CSC's. State adds no fields.
        super.writeObjectBody(aParcel, aFlags);
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        super.readObjectBody(aParcel);
    }

    /*
     * Get string value for State
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("State");
        buf.append(" { ");
        // The name comes from CSC's getName.
        buf.append(getName());
        buf.append(" }");

        return buf.toString();
    }
}
