/*
 * Runs one session: connects as a fixed user, logs both protocol levels, reads one record and
 * disconnects, then prints the connection log.
 */
package com.renrira.jfreedb;

import com.renrira.jfreedb.bo.FreedbRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test driver for the FreedbConnector
 */
public class FreedbConnectorTest {

	/**
	 * Log for log messages for the driver
	 */
    private static final Log LOG = LogFactory.getLog(FreedbConnectorTest.class);

	public FreedbConnectorTest() {
		super();
	}

	/**
	 * Test harness for the FreedbConnector
	 */
	public static void main(String[] args) {

		FreedbConnector conn = new FreedbConnector("jdoe", "client.example", "Jook", "v0.1a");
	    try {
	        // The returned flag is ignored; after a refused connect, later calls find no socket
	        // and return 0 or null.
	        conn.connect();
	        LOG.info("main: protocol is " + conn.getProtocolLevel());
	        LOG.info("main: max supported protocol is " + conn.getMaxSupportedProtocolLevel());
	        
	        FreedbRecord rec = conn.read("rock", "c20bce0f");
	        LOG.info("main: record is " + rec);
	    	conn.disconnect();

	    } catch (FreedbException fe) { 	
	        System.err.println (fe.getMessage());
	        fe.printStackTrace();
	    }
	    
	    // Also reached after a caught FreedbException, so the printed log shows the exchange up to
	    // the failure.
	    FreedbConnectionLog log = conn.getConnectionLog();
	    System.out.println (log.toString());
	    
	}
}
