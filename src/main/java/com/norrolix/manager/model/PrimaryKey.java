/*
 * A Key that also records its primary index id and whether that index is clustered; the
 * constructor fixes the base Key value to 1.
 */
package com.norrolix.manager.model;

public class PrimaryKey extends Key
{
    private int primaryIndexID;

    private boolean isClusterIndex;
    
    public PrimaryKey()
    {
        super(1);
    }
    
    public final boolean isClusterIndex() {
        return isClusterIndex;
    }

    public final void setClusterIndex(boolean isClusterIndex) {
        this.isClusterIndex = isClusterIndex;
    }

    public final int getPrimaryIndexID() {
        return primaryIndexID;
    }

    public final void setPrimaryIndexID(int primaryIndexID) {
        this.primaryIndexID = primaryIndexID;
    }

}
