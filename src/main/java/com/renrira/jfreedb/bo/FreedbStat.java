package com.renrira.jfreedb.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Business object populated from freedb statistics.
 * This object represents the statistic data returned from a freedb stats command.  A lot
 * of the information is not used and does not apply in all cases.
 *
 * Each statistic that was found is saved in an appropriate attribute on this object.  The raw
 * list of statistics is only saved when requested through the flag passed to parse; it is then
 * available under getAllStats().
 */
public class FreedbStat implements Serializable
{
    /** The current protocol level the freedb server supports. */
    private int currentProto;

    /** The maximum protocol level the freedb server can support. */
    private int maxProto;

    /** Flag indicating whether reads are allowed or not. */
    private boolean getsAllowed;

    /** Flag indicating whether updates are allowed or not. */
    private boolean updatesAllowed;

    /** Flag indicating whether posting is allowed or not. */
    private boolean postingAllowed;

    /** Flag indicating whether requesting quotes is allowed or not. */
    private boolean quotesAllowed;

    /** The current number of users signed on to freedb. */
    private int currentUsers;

    /** The maximum number of users that freedb sets as the maximum. */
    private int maxUsers;

    /** Flag indicating whether freedb strips extended data or not. */
    private boolean stripsExtended;

    /** Total number of entries on the freedb server. */
    private int totalEntries;

    /** The list of all stats if desired to be saved by the user. */
    private List allStats;

    /**
     * Parsed out a given response List and returns a completed FreedbStat.
     * @param pResponse The response to parse out.
     * @param pSaveStats Flag indicating whether or not the stats should be saved.
     *  For programs who require to display the list to an end user, this allows
     *  getting all the stats and displaying them.
     * @return FreedbStat The newly parsed record; null if the response was null or blank.
     */
    public static FreedbStat parse(List pResponse, boolean pSaveStats)
    {
        // Stays null for a null or empty response; otherwise fields with no matching line keep
        // their defaults of 0 or false.
        FreedbStat stat = null;

        if (pResponse != null && !pResponse.isEmpty())
        {
            stat = new FreedbStat();
            for (int i = 0; i < pResponse.size(); i++)
            {
                String line = (String) pResponse.get(i);

                try
                {
                    // Keys are matched anywhere in the line and the first matching branch wins, so
                    // the order of these checks decides which setter a line reaches.
                    if (line.indexOf("current proto") >= 0)
                    {
                        // The number follows the first ": ". Example: "current proto: 6" sets 6.
                        stat.setCurrentProto(Integer.parseInt(line.substring(line.indexOf(": ")+2).trim()));
                    }
                    else if (line.indexOf("max proto") >= 0)
                    {
                        stat.setMaxProto(Integer.parseInt(line.substring(line.indexOf(": ")+2).trim()));
                    }
                    else if (line.indexOf("gets") >= 0)
                    {
                        // "yes" must occur after the first character, so "gets: yes" is true and a
                        // line starting with "yes" is false.
                        stat.setGetsAllowed(line.indexOf("yes") > 0);
                    }
                    else if (line.indexOf("updates") >= 0)
                    {
                        stat.setUpdatesAllowed(line.indexOf("yes") > 0);
                    }
                    else if (line.indexOf("posting") >= 0)
                    {
                        stat.setPostingAllowed(line.indexOf("yes") > 0);
                    }
                    else if (line.indexOf("quotes") >= 0)
                    {
                        stat.setQuotesAllowed(line.indexOf("yes") > 0);
                    }
                    else if (line.indexOf("current users") >= 0)
                    {
                        stat.setCurrentUsers(Integer.parseInt(line.substring(line.indexOf(": ")+2).trim()));
                    }
                    else if (line.indexOf("max users") >= 0)
                    {
                        stat.setMaxUsers(Integer.parseInt(line.substring(line.indexOf(": ")+2).trim()));
                    }
                    else if (line.indexOf("strip ext") >= 0)
                    {
                        stat.setStripsExtended(line.indexOf("yes") > 0);
                    }
                    else if (line.indexOf("Database entries") >= 0)
                    {
                        stat.setTotalEntries(Integer.parseInt(line.substring(line.indexOf(": ")+2).trim()));
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // a value that is not a number is skipped
                }
            }

            if (pSaveStats)
            {
                // A separate list holding the same strings, so later changes to the response list
                // do not affect the saved stats.
                List allStatsCopy = new ArrayList();
                allStatsCopy.addAll(pResponse);
                stat.setAllStats(allStatsCopy);
            }
        }

        return stat;
    }


    // ////////////////////
    // attribute accessors
    // ////////////////////

    /** @return List */
    public List getAllStats()
    {
        return this.allStats;
    }

    /**
     * Only parse sets this, so getAllStats() returns null unless parse was asked to save the
     * stats.
     */
    private void setAllStats(List allStats)
    {
        this.allStats = allStats;
    }

    /** @return int */
    public int getCurrentProto()
    {
        return this.currentProto;
    }

    /** @param pCurrentProto */
    public void setCurrentProto(int pCurrentProto)
    {
        this.currentProto = pCurrentProto;
    }

    /** @return int */
    public int getCurrentUsers()
    {
        return this.currentUsers;
    }

    /** @param pCurrentUsers */
    public void setCurrentUsers(int pCurrentUsers)
    {
        this.currentUsers = pCurrentUsers;
    }

    /** @return boolean */
    public boolean isGetsAllowed()
    {
        return this.getsAllowed;
    }

    /** @param pGetsAllowed */
    public void setGetsAllowed(boolean pGetsAllowed)
    {
        this.getsAllowed = pGetsAllowed;
    }

    /** @return int */
    public int getMaxProto()
    {
        return this.maxProto;
    }

    /** @param pMaxProto */
    public void setMaxProto(int pMaxProto)
    {
        this.maxProto = pMaxProto;
    }

    /** @return int */
    public int getMaxUsers()
    {
        return this.maxUsers;
    }

    /** @param pMaxUsers */
    public void setMaxUsers(int pMaxUsers)
    {
        this.maxUsers = pMaxUsers;
    }

    /** @return boolean */
    public boolean isPostingAllowed()
    {
        return this.postingAllowed;
    }

    /** @param pPostingAllowed */
    public void setPostingAllowed(boolean pPostingAllowed)
    {
        this.postingAllowed = pPostingAllowed;
    }

    /** @return boolean */
    public boolean isQuotesAllowed()
    {
        return this.quotesAllowed;
    }

    /** @param pQuotesAllowed */
    public void setQuotesAllowed(boolean pQuotesAllowed)
    {
        this.quotesAllowed = pQuotesAllowed;
    }

    /** @return boolean */
    public boolean isStripsExtended()
    {
        return this.stripsExtended;
    }

    /** @param pStripsExtended */
    public void setStripsExtended(boolean pStripsExtended)
    {
        this.stripsExtended = pStripsExtended;
    }

    /** @return int */
    public int getTotalEntries()
    {
        return this.totalEntries;
    }

    /** @param pTotalEntries */
    public void setTotalEntries(int pTotalEntries)
    {
        this.totalEntries = pTotalEntries;
    }

    /** @return boolean */
    public boolean isUpdatesAllowed()
    {
        return this.updatesAllowed;
    }

    /** @param pUpdatesAllowed */
    public void setUpdatesAllowed(boolean pUpdatesAllowed)
    {
        this.updatesAllowed = pUpdatesAllowed;
    }

}
