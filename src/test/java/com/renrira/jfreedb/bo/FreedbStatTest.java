/*
 * Checks FreedbStat.parse on the lines of a stat reply, status text first. It reads the protocol
 * levels, the yes/no switches, the user counts and the total entry count. The raw lines are kept
 * only when the second argument is true.
 */
package com.renrira.jfreedb.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FreedbStatTest
{
    /**
     * Lines as the connector passes them: the status text, then the server's body, where settings
     * are indented four spaces and values follow ": ".
     */
    private static final List STAT = Arrays.asList("OK, status information follows (until terminating `.')",
            "Server status:", "    current proto: 3", "    max proto: 6", "    gets: yes", "    updates: no",
            "    posting: yes", "    quotes: no", "    current users: 2", "    max users: 100", "    strip ext: yes",
            "Database entries: 6", "Database entries by category:", "    jazz: 2", "    rock: 4");

    @Test
    public void parseReadsTheFields()
    {
        FreedbStat stat = FreedbStat.parse(STAT, false);
        assertEquals(3, stat.getCurrentProto());
        assertEquals(6, stat.getMaxProto());
        assertTrue(stat.isGetsAllowed());
        assertFalse(stat.isUpdatesAllowed());
        assertTrue(stat.isPostingAllowed());
        assertFalse(stat.isQuotesAllowed());
        assertEquals(2, stat.getCurrentUsers());
        assertEquals(100, stat.getMaxUsers());
        assertTrue(stat.isStripsExtended());
        assertEquals(6, stat.getTotalEntries());
        // With false no lines are kept, so getAllStats is null.
        assertNull(stat.getAllStats());
    }

    @Test
    public void parseKeepsACopyOfTheLinesOnlyWhenAsked()
    {
        List lines = new ArrayList(STAT);
        FreedbStat stat = FreedbStat.parse(lines, true);
        assertEquals(STAT, stat.getAllStats());
        // The kept list holds the same lines but is a different list object from the one passed
        // in.
        assertNotSame(lines, stat.getAllStats());
    }

    @Test
    public void parseGivesNullForNoLines()
    {
        // An empty or null list gives null whatever the flag.
        assertNull(FreedbStat.parse(new ArrayList(), true));
        assertNull(FreedbStat.parse(null, false));
    }
}
