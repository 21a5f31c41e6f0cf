package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

/**
 * GalObject to hold the information of a single transit online node
 */
public class TransitOnlineNode extends GalObject {
    /** type of info node id TYPE_TRANSITONLINE_NODE_PASS */
    static public int TYPE_TRANSITONLINE_NODE_PASS = 0; // type of info node id

    /** type of MapPoint */
    static public int TYPE_TRANSITONLINE_NODE_GP = 1; // type of map point

    public static Parcelable.Creator<TransitOnlineNode> CREATOR = new GalCreator<TransitOnlineNode>(
            TransitOnlineNode.class);

    /**
     * Point of the TransitOnlineNode
     */
    private MapPoint mPoint;

    /**
     * Type of the TransitOnlineNode, either a TYPE_TRANSITONLINE_NODE_PASS which points to driving/walking sections, or
     * TYPE_TRANSITONLINE_NODE_GP which points to a MAP POINT object
     */
    private int mNodeType;

    /**
     * various types of ids which are used to plot the graphs for the node.
     */
    private byte[] mGmapId;

    // //////////////////////////////////////////////////////////////////
    /**
     * Constructs the TransitOnlineNode object
     *
     * @param in The Parcel containing the object data
     */
    public TransitOnlineNode(Parcel in) {
        super(25002, in);
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Constructs the TransitOnlineNode object
     *
     */
    public TransitOnlineNode() {
        super(25002);

        // Node type 0 equals TYPE_TRANSITONLINE_NODE_PASS, and there are no gmap ids. The point
        // stays null until setPoint is called.
        mNodeType = 0;
        mGmapId = null;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Sets the value of the node type
     *
     * @param nodetype The node type
     */
    public void setNodeType(int nodetype) {
        // No check against the two TYPE_ constants is made, so any int is stored and parcelled.
        mNodeType = nodetype;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Returns the node type
     *
     * @return int The node type
     */
    public int getNodeType() {
        return mNodeType;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Set the point.
     *
     * @param point MapPoint containing the reference to the actual point
     */
    public void setPoint(MapPoint point) {
        mPoint = point;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Returns the point of the node.
     *
     * @return MapPoint The reference to the point
     */
    public MapPoint getPoint() {
        return mPoint;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Sets the value of the gmap ids
     *
     * @param gmapids The gmap ids
     */
    public void setGmapIds(byte[] gmapids) {
        mGmapId = gmapids;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Returns the gmapids
     *
     * @return the ids
     */
    public byte[] getGmapIds() {
        return mGmapId;
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Reads the object data from a Parcel
     *
     * @param in Parcel to read from
     */
    @Override
    protected void readObjectBody(Parcel in) {

        if (in == null) {
            Log.e("TransitOnlineGAL", "TransitOnlineNodeGAL.java:readObjectBody Parcel in is null");
        }
        // Read order is node type, point, then gmap id array, matching writeObjectBody.
        mNodeType = in.readInt();
        // The point is read inline with no presence marker, so the writer must always emit one.
        mPoint = MapPoint.CREATOR.createFromParcel(in);
        // Yields null only for a length prefix of -1. A node written by this class with no ids
        // comes back as an empty array, because writeObjectBody sends length 0.
        mGmapId = in.createByteArray();
        if (mGmapId == null) {
            Log.e("TransitOnline", "TransitOnlineNodeGAL.java:readObjectBody .... mGmapId is null!!");
        }
    }

    // //////////////////////////////////////////////////////////////////
    /**
     * Writes the object data to a Parcel
     *
     * @param out Parcel to write to
     */
    @Override

    protected void writeObjectBody(Parcel out, int flags) {
        out.writeInt(mNodeType);
        // setPoint must have been called first, because a null point throws NullPointerException
        // here.
        mPoint.writeToParcel(out, flags);

        // special handling for the gmapid
        if (mGmapId != null) {
            out.writeByteArray(mGmapId);
        }
        else {
            // A zero length prefix, so the reader gets an empty array rather than null.
            out.writeInt(0);
        }
    }

}
