package com.renrira.jfreedb;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provide a log of connection interactions between the client and server.
 * <p>
 * The log may be configured to prepend a timestamp of the current date/time in front of each request/response.   This may be enabled 
 * or disabled via the setTimestampsEnabled() method call. 
 * </p>
 */
public class FreedbConnectionLog {

	/**
	 * {@link SimpleDateFormat} for the formatting of the timestamp display in the logs. 
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * {@link List} repository for the actual logs from the server. 
	 */
	private ArrayList log = new ArrayList(15);
	
	/** 
	 * {@link Timestamp} which will provide the timestamp for the server command that is being logged.
	 */
	private Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	
	/**
	 * {@link Boolean} to indicate whether or not to enable logging of commands to server or the responses from the server.  This defaults to true and is 
	 * set via the setEnabled method call. 
	 */
	private boolean enabled = true;
	
	/**
	 * {@link Boolean} value that indicates whether or not to prepend a timestamp in front of the log entries. The value is set via the 
	 * setTimestampsEnabled call.  By default the value is set to true.
	 */
	private boolean timestampsEnabled = true;
	
	/**
	 * Create the {@link FreedbConnectionLog} with the defaults of the repository being enabled and the timestamps enabled. To change at instantiation
	 * time use one of the ordered parameter constructors ({@link #FreedbConnectionLog(boolean)} and {@link #FreedbConnectionLog(boolean, boolean)}). 
	 */
	public FreedbConnectionLog() {
		super();
	}
	
	/**
	 * Instantiate the {@link FreedbConnectionLog} to enable or disable the timestamp prepending based on the <code>enableTimestamps</code> parameter.
	 * The repository will be enabled.
	 * @param enableTimestamps {@link Boolean} value that will indicate whether timestamps are prepended to the log entries. 
	 */
	public FreedbConnectionLog (boolean enableTimestamps) {
		// this() runs the field initializers first, which leaves the repository enabled; only the
		// timestamp flag is overridden here.
		this();
		this.timestampsEnabled = enableTimestamps;
	}
	
	/**
	 * Instantiate the {@link FreedbConnectionLog} to manually enable or disable the repository and the timestamp prepending based on the <code>timestamp</code> and
	 * <code>enable</code> parameters. If either parameter is certain to be <code>true</code> or <code>false</code> the use of the convenience constructors 
	 * ({@link #FreedbConnectionLog(boolean)} and {@link #FreedbConnectionLog()}) would be better.
	 * @param timestamp {@link Boolean} value to indicate whether the timestamp is to be prepended to each of the connection log entries. 
	 * @param enable {@link Boolean} value to turn on or off the logging repository. 
	 */
	public FreedbConnectionLog(boolean timestamp, boolean enable) {
		this();
		// The timestamp flag comes first and the enable flag second, the reverse of the order in
		// which the fields are declared.
		this.timestampsEnabled = timestamp;
		this.enabled = enable;
	}
	/**
	 * To add the request to the log and prepend with a timestamp if enabled. 
	 * @param request {@link String} value to be added to the log
	 */
	public void logRequest(String request) {
		// While disabled, entries are dropped rather than held back, so enabling logging again
		// records only later traffic.
		if (this.enabled) {
			// "-> " marks lines sent to the server and "<- " marks lines received from it, so the
			// direction of each line shows in the toString output.
			String msg = "-> " + request;
			if (this.timestampsEnabled) {
				// The single Timestamp field is reset to the current time for each entry before
				// formatting, so the time it held at construction is never what gets logged.
				this.timestamp.setTime(System.currentTimeMillis());
				// The prefix follows the pattern of df, so a logged entry reads "[yyyy-MM-dd
				// HH:mm:ss.SSS] -> command".
				msg = "["+df.format(timestamp)+"] " + msg;
			}
			this.log.add(msg);
		}
	}
	/**
	 * Add the response to the log and prepend with the current timestamp if enabled. 
	 * @param response {@link String} response to be added to the log repository. 
	 */
	public void logResponse(String response) {
		if (this.enabled) {
			String msg = "<- " + response;
			if (this.timestampsEnabled) {
				this.timestamp.setTime(System.currentTimeMillis());
				msg = "["+df.format(timestamp)+"] " + msg;
			}
			this.log.add(msg);
		}
	}
	
	/**
	 * clear the log making ready for a new string of commands. 
	 */
	public void clear() {
		if (this.log != null) {
			// clear keeps the same list object, so a list obtained earlier from getLog is emptied
			// as well.
			this.log.clear();
		}
		else {
			this.log = new ArrayList(15);
		}
	}
	
	/**
	 * Retrieve the entire {@link List} representation of the connection log. 
	 * @return {@link List} of the connection log. 
	 */
	public List getLog() {
		// This returns the live backing list, so it shows entries added later, and changes made
		// through it alter the log itself.
		return this.log;
	}
	
	/**
	 * Determine if the connection log is prepending each entry with timestamp.
	 * @return {@link Boolean} value denoting if timestamps are prepended before each entry in the connection log
	 */
	public boolean isTimestampsEnabled() {
		return this.timestampsEnabled;
	}
	
	/**
	 * Enables or disables the prepending of the timestamps to each of the entries in the connection log.
	 * @param enabled {@link Boolean} value indicating if timestamps are to be prepended before each of the entries
	 * in the connection log.  
	 */
	public void setTimestampsEnabled (boolean enabled) {
		this.timestampsEnabled = enabled;
	}
	
	/**
	 * Generate the string representation of the log to facilitate printing or saving to disk. 
	 * @return {@link String} of representing the contents of the connection log.
	 */
	public String toString() {
		String ret = "";
		if (this.log != null) {
			StringBuffer buf = new StringBuffer(this.log.size());
			Iterator iter = log.iterator();
			while (iter.hasNext()) {
				buf.append((String)iter.next());
				// Every entry, including the last one, ends with '\n'; an empty log gives "".
				buf.append('\n');
			}
			
			ret = buf.toString();
		}
		
		return ret;
	}

	/**
	 * @return whether logging of requests and responses is enabled
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * @param b whether requests and responses are to be logged
	 */
	public void setEnabled(boolean b) {
		this.enabled = b;
	}
}
