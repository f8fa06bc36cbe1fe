/*
 * Holds the storage settings for one partition: data and LOB tablespaces, plus extent and
 * fill-factor figures, all kept as strings. The defaults match PartitionModel's: the <--DEFAULT-->
 * marker for the tablespaces, 1 for each extent count and 0 for the fill factor.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class PartitionStorage implements Serializable
{
	/**
	 * Both tablespace fields start at the marker string rather than null.
	 */
	private String tableSpace = "<--DEFAULT-->";
    private String lobTableSpace = "<--DEFAULT-->";
    /**
     * The figures are held as text, so no parsing or range check happens here.
     */
    private String initExtents = "1";
    private String nextExtents = "1";
    private String minExtents = "1";
    private String fillFactor = "0";
    
    public String getTableSpace()
    {
        return tableSpace;
    }
    
    public void setTableSpace(String tableSpace)
    {
        this.tableSpace = tableSpace;
    }
    
    public String getLobTableSpace()
    {
        return lobTableSpace;
    }
    
    public void setLobTableSpace(String lobTableSpace)
    {
        this.lobTableSpace = lobTableSpace;
    }
    
    public String getInitExtents()
    {
        return initExtents;
    }
    
    public void setInitExtents(String initExtents)
    {
        this.initExtents = initExtents;
    }
    
    public String getNextExtents()
    {
        return nextExtents;
    }
    
    public void setNextExtents(String nextExtents)
    {
        this.nextExtents = nextExtents;
    }
    
    public String getMinExtents()
    {
        return minExtents;
    }
    
    public void setMinExtents(String minExtents)
    {
        this.minExtents = minExtents;
    }
    
    public String getFillFactor()
    {
        return fillFactor;
    }
    
    public void setFillFactor(String fillFactor)
    {
        this.fillFactor = fillFactor;
    }
    
}
