package com.renrira.jfreedb.bo;

import java.io.Serializable;

/**
 * Business object representing an inexact match when querying a disc.
 */
public class FreedbQueryMatch implements Serializable
{
    /** The freedb discid. */
    private String discId;
    
    /** The category of the disc. */
    private String category;
    
    /** The title for the disc.  This is in the format artist / title */
    private String discTitle;
    
    /**
     * Constructor.
     * @param pCategory The category of the query match.
     * @param pDiscId The freedb discid.
     * @param pTitle The title of the disc: artist / title.
     */
    public FreedbQueryMatch(String pCategory, String pDiscId, String pTitle)
    {
        // Arguments come in the order category, discId, title, which is also the order toString
        // prints them.
        this.discId = pDiscId;
        this.category = pCategory;
        this.discTitle = pTitle;
    }
    
    /**
     * Returns the category of the  queryMatch.
     * @return Returns the category.
     */
    public String getCategory()
    {
        return this.category;
    }
    
    /**
     * @param pCategory The category to set.
     */
    public void setCategory(String pCategory)
    {
        this.category = pCategory;
    }
    
    /**
     * @return Returns the freedbId.
     */
    public String getDiscId()
    {
        return this.discId;
    }
    
    /**
     * @param discId The freedbId to set.
     */
    public void setDiscId(String discId)
    {
        this.discId = discId;
    }
    
    /**
     * @return Returns the title.
     */
    public String getDiscTitle()
    {
        return this.discTitle;
    }
    
    /**
     * @param pTitle The title to set.
     */
    public void setDiscTitle(String pTitle)
    {
        this.discTitle = pTitle;
    }
    
    /**
     * Representative toString for this freedb query match.
     * @return String The query match in String format.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        // Fields are joined with single spaces and a null field prints as "null". Example:
        // category "rock", id "abc123", title "Artist / Title" gives "rock abc123 Artist / Title".
        buf.append(this.category);
        buf.append(" ");
        buf.append(this.discId);
        buf.append(" ");
        buf.append(this.discTitle);
        
        return buf.toString();
    }
}
