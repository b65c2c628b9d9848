/*
 * Checks the log command built from the criteria: blank criteria give just "log", and full
 * criteria give line count, start date, end date, day count and get, in that order.
 */
package com.renrira.jfreedb.bo;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class FreedbLogCriteriaTest
{
    @Test
    public void blankCriteriaGiveThePlainCommand()
    {
        assertEquals("log", new FreedbLogCriteria().getLogCommand());
    }

    @Test
    public void everyPartIsWrittenInOrder()
    {
        // GregorianCalendar counts months from zero, so 11 is December, which the command writes
        // as 12 in the HHmmssMMddyyyy form.
        Date start = new GregorianCalendar(2026, 11, 1, 8, 30, 5).getTime();
        Date end = new GregorianCalendar(2026, 11, 17, 23, 59, 59).getTime();
        FreedbLogCriteria criteria = new FreedbLogCriteria(10, 3, start, end, true, true);
        assertEquals("log -l 10 08300512012026 23595912172026 day 3 get", criteria.getLogCommand());
    }
}
