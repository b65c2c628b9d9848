/*
 * Checks the connection log the connector keeps. Requests are marked with an outgoing arrow and
 * responses with an incoming one. Timestamps can be switched off for later entries, and a disabled
 * log drops entries until it is enabled again.
 */
package com.renrira.jfreedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FreedbConnectionLogTest {

	@Test
	public void requestsAndResponsesAreMarked() {
		// The false argument turns timestamps off, so entries can be compared as plain strings;
		// toString ends every entry, the last included, with a newline.
		FreedbConnectionLog log = new FreedbConnectionLog(false);
		log.logRequest("quit");
		log.logResponse("230 Goodbye");
		assertEquals(Arrays.asList("-> quit", "<- 230 Goodbye"), log.getLog());
		assertEquals("-> quit\n<- 230 Goodbye\n", log.toString());
	}

	@Test
	public void entriesCarryATimestampUnlessSwitchedOff() {
		FreedbConnectionLog log = new FreedbConnectionLog();
		log.logRequest("proto");
		// Turning timestamps off only affects entries logged afterwards: the first entry keeps its
		// bracketed stamp with milliseconds, the second has none.
		log.setTimestampsEnabled(false);
		log.logRequest("ver");
		assertTrue(((String)log.getLog().get(0)).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] -> proto"));
		assertEquals("-> ver", log.getLog().get(1));
	}

	@Test
	public void aDisabledLogDropsEntries() {
		// The second false starts the log disabled, so the proto request made before
		// setEnabled(true) is never recorded.
		FreedbConnectionLog log = new FreedbConnectionLog(false, false);
		log.logRequest("proto");
		log.setEnabled(true);
		log.logResponse("200 Ready");
		assertEquals(Arrays.asList("<- 200 Ready"), log.getLog());
	}
}
