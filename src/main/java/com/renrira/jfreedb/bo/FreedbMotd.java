package com.renrira.jfreedb.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * Business object holding the message of the day as returned from the freedb motd command.
 */
public class FreedbMotd implements Serializable
{
    /** The date and time the message of the day was last modified on the server. */
    private Date lastModifiedDate;

    /** The message of the day, one line of the server's reply per line. */
    private String message;

    /** @return Date */
    public Date getLastModifiedDate()
    {
        return this.lastModifiedDate;
    }

    /** @param pLastModifiedDate */
    public void setLastModifiedDate(Date pLastModifiedDate)
    {
        this.lastModifiedDate = pLastModifiedDate;
    }

    /** @return String */
    public String getMessage()
    {
        return this.message;
    }

    /** @param pMessage */
    public void setMessage(String pMessage)
    {
        this.message = pMessage;
    }
}
