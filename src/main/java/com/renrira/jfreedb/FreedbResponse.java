package com.renrira.jfreedb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The response of a freedb command.  Access to the result of a command is through this object.
 * This object provides access to the response returned by the server with methods to get the
 * result code and the response text.
 */
public class FreedbResponse implements Cloneable
{
    /** The code returned with the response. */
    private String code;

    /** The response text of the request. */
    private List responseText;

    /** Constructor. */
    public FreedbResponse()
    {
        // inherit default constructor
    }

    /** Constructor.
     * @param response Default response to put in this object.
     */
    public FreedbResponse(String response)
    {
        // As the first line added, this is split into code and text, so a string without a space
        // leaves the object empty with a null code.
        this.addResponse(response);
    }

    /**
     * Clears out the state of this object.
     */
    public void clear()
    {
        // The list is only created by the first non-null addResponse, so it can still be null
        // here.
        if (this.responseText != null)
        {
            this.responseText.clear();
        }

        this.code = null;
    }

    /**
     * This method is used to add response text to this object.
     * For the first line, the text up to the first space is taken as the response code and the
     * remainder as response text; a first line without a space is not stored.  A trailing
     * terminator is removed from each stored line.
     *
     * @param pResponse The response to add.  The first line will be treated as the response code if one is available.
     * @return boolean true if the line was non-null; false if the line was null.
     */
    public boolean addResponse(String pResponse)
    {
        boolean returnValue = false;

        if (pResponse != null)
        {
            returnValue = true;

            if (this.responseText == null)
            {
                this.responseText = new ArrayList();
            }

            // Only the first line while the list is empty is read as a status line; after clear()
            // the next line is parsed for a code again.
            if (this.responseText.isEmpty())
            {
                // attempt to pick out the code
                int index = pResponse.indexOf(" ");

                // A first line with no space is dropped and the code stays null, so the following
                // line is again treated as the status line. Example: "200 Ready." gives code "200"
                // and text "Ready".
                if (index >= 0)
                {
                    // found a space we did
                    this.code = pResponse.substring(0, index);
                    pResponse = pResponse.substring(index+1);
                    // Only one trailing "." is removed, so "..." becomes "..", and a bare "." line
                    // becomes an empty string.
                    if (pResponse.endsWith(FreedbConstants.TERMINATOR))
                    {
                        // chop off the . if that is what it ends with
                        pResponse = pResponse.substring(0, pResponse.length() - 1);
                    }

                    this.responseText.add(pResponse);
                }
            }
            else
            {
                if (pResponse.endsWith(FreedbConstants.TERMINATOR))
                {
                    // chop off the . if that is what it ends with
                    pResponse = pResponse.substring(0, pResponse.length() - 1);
                }

                this.responseText.add(pResponse);
            }
        }

        return returnValue;
    }

    /**
     * Returns the full response text of the command.  Each element is a line from the server;
     * the response code is not included.
     *
     * @return List of Strings (the response).
     */
    public List getResponse()
    {
        // Null until a line has been added; the live list is returned, so callers' changes show up
        // here.
        return this.responseText;
    }

    /**
     * Get the single response from the server, if there is only one line.
     *
     * @return String The response; null if no response was present.
     */
    public String getSingleResponse()
    {
        String returnValue = null;
        if (this.responseText != null && !this.responseText.isEmpty())
        {
            returnValue = (String) this.responseText.get(0);
        }
        return returnValue;
    }

    /**
     * Returns the response code as sent by the server.  This is used to determine the
     * error state of the result.
     *
     * @return String The error code.
     */
    public String getCode()
    {
        return this.code;
    }

    /**
     * toString method: creates a String representation of this object.
     *
     * @return String representation of this object.
     */
    public String toString()
    {
        // Without a code or any text, the whole result is the empty string.
        if (this.code == null || this.responseText == null || this.responseText.isEmpty())
        {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        buf.append(this.code);
        Iterator iter = this.responseText.iterator();
        while (iter.hasNext())
        {
            // Every line, not just the first, is preceded by a space. Example: code "210" with
            // lines "a" and "b" gives "210 a\n b".
            buf.append(" ");
            buf.append((String) iter.next());
            if (iter.hasNext())
            {
                buf.append('\n');
            }
        }

        return buf.toString();
    }

    /**
     * Creates an independant clone of this object.
     *
     * @return Object The cloned object.
     * @throws CloneNotSupportedException
     */
    protected Object clone() throws CloneNotSupportedException
    {
        // The copy gets its own list holding the same String elements, so adding to or clearing
        // one does not affect the other.
        FreedbResponse newResponse = (FreedbResponse) super.clone();
        if (this.responseText == null)
        {
            // nothing has been added, so there is no list to copy
            return newResponse;
        }

        // now deep copy the response text
        newResponse.responseText = new ArrayList(this.responseText.size());
        Iterator iter = this.responseText.listIterator();
        while (iter.hasNext())
        {
            newResponse.responseText.add(iter.next());
        }

        return newResponse;
    }
}
