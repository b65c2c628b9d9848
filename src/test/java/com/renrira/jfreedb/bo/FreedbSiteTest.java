/*
 * Checks FreedbSite.parse on one sites line: host, port, latitude and longitude, then the rest as
 * the description with its inner spaces kept; a line with only those four fields gives null.
 */
package com.renrira.jfreedb.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FreedbSiteTest
{
    @Test
    public void parseKeepsTheSpacesOfTheDescription()
    {
        FreedbSite site = FreedbSite.parse("freedb.example 8880 N010.00 W020.00 Random freedb server");
        assertEquals("freedb.example", site.getSite());
        assertEquals(8880, site.getPortAsInt());
        assertEquals("N010.00", site.getLatitude());
        assertEquals("W020.00", site.getLongitude());
        assertEquals("Random freedb server", site.getDescription());
    }

    @Test
    public void parseGivesNullForTooFewFields()
    {
        assertNull(FreedbSite.parse("freedb.example 8880 N010.00 W020.00"));
    }
}
