package com.renrira.jfreedb.bo;

import java.io.Serializable;

/**
 * Business object containing information about freedb sites.
 * This bean is populated usually from the sites command sent over to the freedb
 * server.
 */
public class FreedbSite implements Serializable
{
    /** The freedb site. */
    private String site;

    /** The port to connect to the freedb site at. */
    private String port;

    /** The latitude of the freedb site. */
    private String latitude;

    /** The longitude of the freedb site. */
    private String longitude;

    /** The description of the freedb site. */
    private String description;

    /** Constructor. */
    public FreedbSite()
    {
        // inherit default constructor
    }

    /**
     * Constructor.
     * @param pSite The freedb server location.
     * @param pPort The port to use to connect to the freedb server.
     * @param pLatitude The latitude of the site.
     * @param pLongitude The longitude of the site.
     * @param pDescription The description of the site.
     */
    public FreedbSite(String pSite, String pPort, String pLatitude,
            String pLongitude, String pDescription)
    {
        this.site = pSite;
        this.port = pPort;
        this.latitude = pLatitude;
        this.longitude = pLongitude;
        this.description = pDescription;
    }

    /**
     * Parses the given line from the freedb server into a FreedbSite.  The format of the line
     * is as follows: site port latitude longitude description.
     * @param pLine
     * @return FreedbSite The freedb site; null when parsing cannot be accomplished.
     */
    public static FreedbSite parse(String pLine)
    {
        FreedbSite site = null;
        // A limit of 5 keeps spaces inside the description. Example: "host 8880 N10.00 W20.00 Some
        // site" gives the description "Some site". Two spaces in a row produce an empty field, and
        // fewer than five fields give null.
        String[] items = pLine.split(" ", 5);

        if (items.length == 5)
        {
            site = new FreedbSite();
            // All fields, including the port, are kept as the raw strings from the line.
            site.setSite(items[0]);
            site.setPort(items[1]);
            site.setLatitude(items[2]);
            site.setLongitude(items[3]);
            site.setDescription(items[4]);
        }

        return site;
    }

    /** @return String */
    public String getDescription()
    {
        return this.description;
    }

    /** @param pDescription */
    public void setDescription(String pDescription)
    {
        this.description = pDescription;
    }

    /** @return String */
    public String getLatitude()
    {
        return this.latitude;
    }

    /** @param pLatitude */
    public void setLatitude(String pLatitude)
    {
        this.latitude = pLatitude;
    }

    /** @return String */
    public String getLongitude()
    {
        return this.longitude;
    }

    /** @param pLongitude */
    public void setLongitude(String pLongitude)
    {
        this.longitude = pLongitude;
    }

    /** @return String */
    public String getPort()
    {
        return this.port;
    }

    /** @throws NumberFormatException When the port cannot be represented as a number. */
    public int getPortAsInt() throws NumberFormatException
    {
        // Integer.parseInt throws NumberFormatException both for a null port and for non-digit
        // text.
        return Integer.parseInt(this.port);
    }

    /** @param pPort */
    public void setPort(String pPort)
    {
        this.port = pPort;
    }

    /** @return String */
    public String getSite()
    {
        return this.site;
    }

    /** @param pSite */
    public void setSite(String pSite)
    {
        this.site = pSite;
    }

    /**
     * String representation of this site.
     * @return String The site.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // Joins the fields with single spaces in the same order parse reads them, so a site from a
        // single-spaced line prints back as that line.
        buf.append(this.site);
        buf.append(" ");
        buf.append(this.port);
        buf.append(" ");
        buf.append(this.latitude);
        buf.append(" ");
        buf.append(this.longitude);
        buf.append(" ");
        buf.append(this.description);

        return buf.toString();
    }


}
