/*
 * Checks FreedbRecord.parse on xmcd entry lines as the connector hands them over, with the reply's
 * status text first. It covers the header comments with frame offsets, disc length, revision and
 * submitter, then the KEY=value lines. It also covers keys repeated to continue a value, lists
 * that hold no entry, and track lengths worked out from the offsets.
 */
package com.renrira.jfreedb.bo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FreedbRecordTest
{
    /** An entry as the connector hands it over: the reply's status text first. */
    private static List entry(boolean pHashLineBeforeLength)
    {
        List lines = new ArrayList(Arrays.asList(
                "rock 0a012c02 CD database entry follows (until terminating `.')",
                "# xmcd", "#", "# Track frame offsets:", "#\t150", "#\t15000"));
        // The flag puts a lone "#" between the last offset and the disc length, so parse is tested
        // both with and without that line.
        if (pHashLineBeforeLength)
        {
            lines.add("#");
        }
        // EXTD is split over two lines that parse joins into one value; EXTT1 is empty and stays
        // an empty string.
        lines.addAll(Arrays.asList("# Disc length: 300 seconds", "#", "# Revision: 2",
                "# Submitted via: ExampleRipper 1.4", "#", "DISCID=0a012c02", "DTITLE=Artist / Title",
                "DYEAR=1999", "DGENRE=Rock", "TTITLE0=One", "TTITLE1=Two", "EXTD=Recorded in a ba",
                "EXTD=rn", "EXTT0=Live", "EXTT1=", "PLAYORDER="));
        return lines;
    }

    @Test
    public void parseReadsAWholeEntry()
    {
        FreedbRecord rec = FreedbRecord.parse(entry(true));
        assertArrayEquals(new int[] {150, 15000}, rec.getFrameOffsets());
        assertEquals(300, rec.getDiscLength());
        assertEquals(2, rec.getRevision());
        assertEquals("ExampleRipper 1.4", rec.getSubmittedVia());
        assertEquals("0a012c02", rec.getDiscId());
        assertEquals("Artist / Title", rec.getDiscTitle());
        assertEquals("1999", rec.getYear());
        assertEquals("Rock", rec.getGenre());
        assertArrayEquals(new String[] {"One", "Two"}, rec.getTrackTitles());
        assertEquals("Recorded in a barn", rec.getExtendedData());
        assertArrayEquals(new String[] {"Live", ""}, rec.getExtendedTrackData());
    }

    @Test
    public void parseReadsTheDiscLengthStraightAfterTheOffsets()
    {
        FreedbRecord rec = FreedbRecord.parse(entry(false));
        assertArrayEquals(new int[] {150, 15000}, rec.getFrameOffsets());
        assertEquals(300, rec.getDiscLength());
        assertEquals(2, rec.getRevision());
    }

    @Test
    public void aLineWithTheSameTrackKeyContinuesThatTrack()
    {
        // This list has no status line and starts at "# xmcd"; a repeated TTITLE0 or EXTT0 key
        // appends to that track instead of adding another.
        FreedbRecord rec = FreedbRecord.parse(Arrays.asList("# xmcd", "TTITLE0=A long first ti", "TTITLE0=tle",
                "TTITLE1=Two", "EXTT0=Recorded in one ta", "EXTT0=ke", "EXTT1=Live"));
        assertArrayEquals(new String[] {"A long first title", "Two"}, rec.getTrackTitles());
        assertArrayEquals(new String[] {"Recorded in one take", "Live"}, rec.getExtendedTrackData());
    }

    @Test
    public void parseGivesNullForAListThatIsNoEntry()
    {
        // A status line followed by lines without "# xmcd" is no entry; empty and null lists also
        // give null.
        assertNull(FreedbRecord.parse(Arrays.asList("OK, category list follows (until terminating `.')", "rock")));
        assertNull(FreedbRecord.parse(new ArrayList()));
        assertNull(FreedbRecord.parse(null));
    }

    @Test
    public void trackLengthComesFromTheNextOffsetOrTheDiscLength()
    {
        FreedbRecord rec = FreedbRecord.parse(entry(true));
        // Track 0 runs from frame 150 to 15000, (15000 - 150) / 75 = 198 seconds; the last track
        // runs to the disc end, 300 - 15000 / 75 = 100 seconds; indexes outside 0 and 1 give -1.
        assertEquals((15000 - 150) / 75, rec.getTrackLength(0));
        assertEquals(300 - 15000 / 75, rec.getTrackLength(1));
        assertEquals(-1, rec.getTrackLength(2));
        assertEquals(-1, rec.getTrackLength(-1));
    }
}
