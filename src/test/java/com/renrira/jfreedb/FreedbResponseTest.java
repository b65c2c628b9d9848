/*
 * Checks how FreedbResponse splits server lines: the first word of the first line becomes the
 * code, the trailing dot is dropped from every stored line, and a clone is unaffected by later
 * changes to the original.
 */
package com.renrira.jfreedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FreedbResponseTest
{
    @Test
    public void theFirstLineGivesCodeAndTextWithoutTheTrailingDot()
    {
        FreedbResponse response = new FreedbResponse("210 OK, list follows.");
        response.addResponse("rock.");
        response.addResponse("jazz");
        assertEquals("210", response.getCode());
        assertEquals(Arrays.asList("OK, list follows", "rock", "jazz"), response.getResponse());
        assertEquals("OK, list follows", response.getSingleResponse());
        // toString gives the code and first text, then each further line after a newline and a
        // space.
        assertEquals("210 OK, list follows\n rock\n jazz", response.toString());
    }

    @Test
    public void aFirstLineWithoutASpaceIsNotStored()
    {
        // A line without a space yields no code and is not kept, so toString is empty; a later
        // well-formed line then sets the code.
        FreedbResponse response = new FreedbResponse("garbage");
        assertNull(response.getCode());
        assertEquals("", response.toString());
        response.addResponse("200 Ready");
        assertEquals("200", response.getCode());
    }

    @Test
    public void aCloneIsIndependentOfTheOriginal() throws Exception
    {
        FreedbResponse response = new FreedbResponse("200 Ready");
        FreedbResponse copy = (FreedbResponse) response.clone();
        // Clearing the original leaves the copy's lines in place, and adding to the copy leaves
        // the original empty.
        response.clear();
        copy.addResponse("more");
        assertEquals("200 Ready\n more", copy.toString());
        assertEquals("", response.toString());
    }
}
