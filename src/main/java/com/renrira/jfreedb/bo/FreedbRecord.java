package com.renrira.jfreedb.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean used to hold information about CDs as returned from freedb.
 * This bean contains the information obtained when executing a freedb read request.
 */
public class FreedbRecord implements Serializable
{
    /**
     * The frame offsets in the CD.  This number of tracks can be determined from the number of frame
     * offsets.  Each number represents the distance in frames of the start of the track to the start
     * of the disk.  The offsets can be divided by 75 (normal frames per second for an audio CD) to get
     * the number of seconds of distance on the CD.
     */
    private int[] frameOffsets;

    /**
     * The disc length in seconds. At 75 frames per second, this number multiplied by 75 is the number of frames
     * of the entire disc.
     */
    private int discLength;

    /** The revision of this freedb record. */
    private int revision;

    /** The application this was submitted via. */
    private String submittedVia;

    /** The disc ID of the CD. */
    private String discId;

    /** The disc title of the CD. In freedb, this is typically in the format: 'Artist / Title'. */
    private String discTitle;

    /** The year the CD was released. */
    private String year;

    /** The genre of music this CD is. */
    private String genre;

    /** The titles of the individual tracks. */
    private String[] trackTitles = {""};

    /** The general extended data for this disc. */
    private String extendedData;

    /** The extended data for each track on this disc. */
    private String[] extendedTrackData = {""};

    /** Constructor. */
    public FreedbRecord()
    {
        // set defaults
        this.submittedVia = "";
        // Empty strings and -1 mark values not yet known; the single -1 offset makes
        // getTrackLength(0) return -1 (-1 - (-1 / 75) = -1).
        this.discId = "";
        this.discTitle = "";
        this.year = "";
        this.genre = "";
        this.extendedData = "";
        this.revision = -1;
        this.discLength = -1;
        this.frameOffsets = new int[1];
        this.frameOffsets[0] = -1;
    }


    // //////////////////
    // statics
    // //////////////////

    /**
     * Parses the given freedb response object into a FreedbRecord object.
     * This method does not make the distinction between track titles that do not exist and
     * track titles that have not been filed with their information.  In all cases where
     * a track title or extended track information does not exist, the track number should
     * be used (i.e. Track 1, Track 2, .. etc.).
     *
     * @param responseText The freedb response object to parse.
     *  This <i>must</i> be the response <i>text</i> not including the code.
     * @return FreedbRecord The newly parsed record; null if the response text was not a freedb read.
     */
    public static FreedbRecord parse(List responseText)
    {
        FreedbRecord rec = new FreedbRecord();
        List temp = new ArrayList(); // temporary list of Strings
        List ttitle = new ArrayList(); // temporary list of track titles
        StringBuffer extd = new StringBuffer(); // string buffer for the extended data
        List extt = new ArrayList(); // temporary list of extended track data

        // The "# xmcd" header may be on the first or the second line, so one leading line before
        // it is tolerated; anything else yields null.
        if (responseText == null || responseText.isEmpty() ||
                (!((String)responseText.get(0)).startsWith("# xmcd")
                        && (responseText.size() < 2 || !((String) responseText.get(1)).startsWith("# xmcd"))))
        {
            // either the response was null or it didn't make sense.  Let's go with null
            return null;
        }

        // Starts at 1 because line 0 is either the header or the leading line; a header at index 1
        // matches no branch and is skipped.
        for (int i = 1; i < responseText.size(); i++)
        {
            String line = (String)responseText.get(i);

            // The offset block runs to a "#" line or a "# Disc length: " line, and the inner loop
            // advances the outer index past it. A block with neither terminator reads past the
            // list and throws IndexOutOfBoundsException.
            if (line.startsWith("# Track frame offsets:"))
            {
                temp.clear();

                // parse out the frame offsets
                while (!line.trim().equals("#") && !line.startsWith("# Disc length: "))
                {
                    // Each line has its leading '#' dropped and is trimmed, so a lone "#" is
                    // stored as "" and "# Disc length: 3000 seconds" as "Disc length: 3000
                    // seconds".
                    line = (String)responseText.get(++i);
                    temp.add(line.substring(1).trim());
                }

                int dlIndex;
                int dlEnd;
                int tempSize = temp.size();

                // store off the last line if no blank was present
                String lastLine = (String) temp.get(tempSize - 1);

                // chop off the last line
                temp.remove(--tempSize);

                // An empty last entry means the "#" line ended the block and the disc length is on
                // the next line; otherwise the last entry is itself the disc length text.
                if ("".equals(lastLine))
                {
                    // a blank line ended the offsets, so the disc length is on the next line
                    line = (String)responseText.get(++i);
                }
                else
                {
                    // nothing came with it, so we know that we have the disc length line
                    line = lastLine;
                }

                // The value starts after ": ". Example: "Disc length: 3000 seconds" gives 3000.
                dlIndex = line.indexOf(": ") + 2;
                try
                {
                    dlEnd = line.indexOf(" ", dlIndex);
                    // With no space after the number, the value runs to the end of the line.
                    if (dlEnd > 0)
                    {
                        rec.setDiscLength(Integer.parseInt(line.substring(dlIndex, dlEnd).trim()));
                    }
                    else
                    {
                        rec.setDiscLength(Integer.parseInt(line.substring(dlIndex).trim()));
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // An unreadable length is stored as -1, the same as the default.
                    rec.setDiscLength(-1);
                }

                // create the offset array
                int[] fo = new int[tempSize];
                rec.setFrameOffsets(fo);

                for (int j = 0; j < tempSize; j++)
                {
                    // put all the frame offsets in appropriate slots
                    try
                    {
                        // A bad offset only marks its own slot with -1; the other offsets are
                        // kept.
                        fo[j] = Integer.parseInt((String) temp.get(j));
                    }
                    catch (NumberFormatException nfe2)
                    {
                        // there was a problem obtaining the frame offset.
                        fo[j] = -1;
                    }
                }
            }
            else if (line.startsWith("# Revision:"))
            {
                // Unlike the offsets and length, a non-numeric revision is not caught here, so
                // NumberFormatException propagates out of parse.
                rec.setRevision(Integer.parseInt(line.substring(line.lastIndexOf(" ")+1).trim()));
            }
            else if (line.startsWith("# Submitted via:"))
            {
                // Everything after the first ": " is kept untrimmed.
                rec.setSubmittedVia(line.substring(line.indexOf(": ")+2));
            }
            else if (line.startsWith("DISCID"))
            {
                rec.setDiscId(FreedbRecord.getValue(line));
            }
            else if (line.startsWith("DTITLE"))
            {
                // A title continued on further DTITLE lines is joined back together.
                rec.setDiscTitle(rec.getDiscTitle() + FreedbRecord.getValue(line));
            }
            else if (line.startsWith("DYEAR"))
            {
                rec.setYear(FreedbRecord.getValue(line));
            }
            else if (line.startsWith("DGENRE"))
            {
                rec.setGenre(FreedbRecord.getValue(line));
            }
            else if (line.startsWith("TTITLE"))
            {
                // Titles are kept in the order received, so TTITLE lines must arrive in track order;
                // a line with the same key as the title before it continues that title.
                FreedbRecord.addValue(ttitle, "TTITLE", line);
            }
            else if (line.startsWith("EXTD"))
            {
                // EXTD values are concatenated with no separator, so a value split over several
                // lines is joined back together.
                extd.append(FreedbRecord.getValue(line));
            }
            else if (line.startsWith("EXTT"))
            {
                // A line with the same key as the entry before it continues that entry, so a track
                // split over several lines keeps one slot.
                FreedbRecord.addValue(extt, "EXTT", line);
            }
        }


        // set the following attributes after the parsing is complete
        // (setting them during parse would create a new array each time)

        // EXTT data
        rec.setExtendedTrackData((String[])extt.toArray(new String[extt.size()]));

        // TTITLE data
        rec.setTrackTitles((String[])ttitle.toArray(new String[ttitle.size()]));

        // EXTD data
        rec.setExtendedData(extd.toString());

        return rec;
    }

    /**
     * Private utility method used to get the value part of the line received.
     * All freedb data is of the following form: KEY=VALUE.
     *
     * @param pLine The line to parse the data out of.
     * @return String The value part of the line.
     */
    private static String getValue(String pLine)
    {
        // Everything after the first "=", trimmed. A line without "=" yields the whole trimmed
        // line, since indexOf returns -1.
        return pLine.substring(pLine.indexOf("=") + 1).trim();
    }

    /**
     * Private utility method used to add the value of a line with an indexed key to the values
     * read so far.  A line with the same key as the last value continues that value.
     *
     * @param pValues The values read so far for the key, in the order received.
     * @param pKey The key without its index, such as TTITLE.
     * @param pLine The line to parse the data out of.
     */
    private static void addValue(List pValues, String pKey, String pLine)
    {
        int last = pValues.size() - 1;
        if (pLine.startsWith(pKey + last + "="))
        {
            pValues.set(last, pValues.get(last) + FreedbRecord.getValue(pLine));
        }
        else
        {
            pValues.add(FreedbRecord.getValue(pLine));
        }
    }

    // ///////////////////////
    // attribute accessors
    // ///////////////////////

    /** @return String */
    public String getDiscId()
    {
        return this.discId;
    }

    /** @param pDiscId */
    public void setDiscId(String pDiscId)
    {
        this.discId = pDiscId;
    }

    /** @return int */
    public int getDiscLength()
    {
        return this.discLength;
    }

    /** @param pDiscLength */
    public void setDiscLength(int pDiscLength)
    {
        this.discLength = pDiscLength;
    }

    /** @return String */
    public String getDiscTitle()
    {
        return this.discTitle;
    }

    /** @param pDiscTitle */
    public void setDiscTitle(String pDiscTitle)
    {
        this.discTitle = pDiscTitle;
    }

    /** @return String */
    public String getExtendedData()
    {
        return this.extendedData;
    }

    /** @param pExtendedData */
    public void setExtendedData(String pExtendedData)
    {
        this.extendedData = pExtendedData;
    }

    /** @return String[] */
    public String[] getExtendedTrackData()
    {
        return this.extendedTrackData;
    }

    /** @param pExtendedTrackData */
    public void setExtendedTrackData(String[] pExtendedTrackData)
    {
        this.extendedTrackData = pExtendedTrackData;
    }

    /** @return String */
    public String getGenre()
    {
        return this.genre;
    }

    /** @param pGenre */
    public void setGenre(String pGenre)
    {
        this.genre = pGenre;
    }

    /** @return int */
    public int getRevision()
    {
        return this.revision;
    }

    /** @param pRevision */
    public void setRevision(int pRevision)
    {
        this.revision = pRevision;
    }

    /** @return String */
    public String getSubmittedVia()
    {
        return this.submittedVia;
    }

    /** @param pSubmittedVia */
    public void setSubmittedVia(String pSubmittedVia)
    {
        this.submittedVia = pSubmittedVia;
    }

    /** @return int[] */
    public int[] getFrameOffsets()
    {
        // The internal array is returned, so changes made by callers alter this record.
        return this.frameOffsets;
    }

    /** @param pTrackOffsets */
    public void setFrameOffsets(int[] pTrackOffsets)
    {
        this.frameOffsets = pTrackOffsets;
    }

    /** @return String[] */
    public String[] getTrackTitles()
    {
        return this.trackTitles;
    }

    /** @param pTrackTitles */
    public void setTrackTitles(String[] pTrackTitles)
    {
        this.trackTitles = pTrackTitles;
    }

    /** @return String */
    public String getYear()
    {
        return this.year;
    }

    /** @param pYear */
    public void setYear(String pYear)
    {
        this.year = pYear;
    }

    /**
     * A description of FreedbRecord as a String.
     * This is not intended to be parsed by freedb commands and is merely a description
     * of this object for debugging and reporting purposes.
     *
     * @return String representation of this object.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer(512);

        // Object.toString() prefixes the class name and hash code.
        buf.append(super.toString());
        buf.append(" - FreedbRecord[ frameOffsets[");
        for(int i=0;i<this.frameOffsets.length;i++)
        {
            buf.append(this.frameOffsets[i]);
            buf.append(" ");
        }
        buf.append("] discLength[");
        buf.append(this.discLength);
        buf.append("] revision[");
        buf.append(this.revision);
        buf.append("] submittedVia[");
        buf.append(this.submittedVia);
        buf.append("] discId[");
        buf.append(this.discId);
        buf.append("] discTitle[");
        buf.append(this.discTitle);
        buf.append("] year[");
        buf.append(this.year);
        buf.append("] genre[");
        buf.append(this.genre);
        buf.append("] trackTitles[");
        for (int i=0;i<this.trackTitles.length;i++)
        {
            buf.append(this.trackTitles[i]);
            buf.append(",");
        }
        buf.append("] extendedData[");
        buf.append(this.extendedData);
        buf.append("] extendedTrackData[");
        for (int i=0;i<this.extendedTrackData.length;i++)
        {
            buf.append(this.extendedTrackData[i]);
            buf.append(",");
        }
        buf.append("]");

        return buf.toString();
    }

    /**
     * Returns the track length on the CD in seconds.  The length of a track is
     * not part of the freedb information, so it must be dynamically calculated.
     *
     * @param pTrack The track number to get the length for.
     * @return int The length of the track in seconds, or -1 if the pTrack was out of bounds.
     */
    public int getTrackLength(int pTrack)
    {
        int returnValue = -1;

        // Tracks are numbered from 0; any index outside the offsets array gives -1.
        if (pTrack >= 0 && pTrack < this.frameOffsets.length)
        {
            // The last track has no following offset, so its end is taken from the disc length,
            // which is already in seconds.
            if (pTrack == this.frameOffsets.length - 1)
            {
                // used the disc length
                returnValue = this.discLength - (this.frameOffsets[pTrack] / 75);
            }
            else
            {
                // Example: offsets 150 and 15000 with disc length 300 give track 0 as (15000 -
                // 150) / 75 = 198, and track 1 as 300 - 15000 / 75 = 100. Integer division
                // truncates.
                returnValue = (this.frameOffsets[pTrack+1] - this.frameOffsets[pTrack]) / 75;
            }
        }

        return returnValue;
    }
}
