package com.renrira.jfreedb.bo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Business object for holding freedb log criteria.
 * The criteria is modelled on the criteria available from the freedb log command.
 */
public class FreedbLogCriteria implements Serializable
{
    /** Number of lines of the log to retrieve. */
    private Integer lines;

    /** Start date/time to display statistics for. */
    private Date startDate;

    /** Ending date/time to display statistics for. */
    private Date endDate;

    /** Number of days to display statistics for. */
    private Integer days;

    /** Flag indicating whether day or hour statistics are required. */
    private Boolean day;

    /** Flag indicating whether the statistics should be displayed or not. */
    private Boolean get;

    /** The SimpleDateFormat used to convert dates into the proper format. */
    private static final SimpleDateFormat df = new SimpleDateFormat("HHmmssMMddyyyy");

    /** Constructor. */
    public FreedbLogCriteria()
    {
        // inherit default constructor
    }

    /**
     * Constructor.
     *
     * @param lines Number of lines of the log to retrieve.
     * @param days Number of days to display statistics for.
     * @param startDate Start date/time to display statistics for.
     * @param endDate Ending date/time to display statistics for.
     * @param day is set to true for day statistics or false for hour statistics.
     * @param get is set to true if the statistics should be displayed or false otherwise.
     */
    public FreedbLogCriteria(int lines, int days, Date startDate, Date endDate, boolean day, boolean get)
    {
        // This constructor always sets lines, days, day and get, so "-l" is always part of the
        // command; days appears only when day is true.
        this.lines = new Integer(lines);
        this.days = new Integer(days);
        this.startDate = startDate;
        this.endDate = endDate;
        this.day = new Boolean(day);
        this.get = new Boolean(get);
    }

    /**
     * Returns the log command to send to freedb based on the information available
     * in this criteria object.  When the criteria is blank, the log command will be
     * just 'log'.
     *
     * @return String The command to send to a freedb server to execute; never null.
     */
    public String getLogCommand()
    {
        // Parts are appended in the fixed order: -l lines, start date, end date, day [days], get.
        // Example: lines 10, no dates, day true, days 3, get true gives "log -l 10 day 3 get".
        String cmd = "log";
        if (this.lines != null)
        {
            // use the number of lines
            cmd = cmd + " -l " + this.lines;
        }

        if (this.startDate != null)
        {
            // use the date criteria
            cmd = cmd + " " + FreedbLogCriteria.df.format(this.startDate);

            // An end date is only sent after a start date; on its own it is ignored.
            if (this.endDate != null)
            {
                cmd = cmd + " " + FreedbLogCriteria.df.format(this.endDate);
            }
        }

        if (this.day != null && this.day)
        {
            // day stats are requested
            cmd = cmd + " day";
            // The day count is only meaningful after the "day" keyword, so it is never sent alone.
            if (days != null)
            {
                // there is a day count
                cmd = cmd + " " + this.days;
            }
        }

        if (this.get != null && this.get)
        {
            // actual statistics should be displayed
            cmd = cmd + " get";
        }
        return cmd;
    }

}
