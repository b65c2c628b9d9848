package com.renrira.jfreedb;

import com.renrira.jfreedb.bo.FreedbLogCriteria;
import com.renrira.jfreedb.bo.FreedbMotd;
import com.renrira.jfreedb.bo.FreedbQueryMatch;
import com.renrira.jfreedb.bo.FreedbRecord;
import com.renrira.jfreedb.bo.FreedbSite;
import com.renrira.jfreedb.bo.FreedbStat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Connection and interface to the remote server for the user.  The default host is freedb.freedb.org.  
 * The user may use any of the public FreeDB servers via the {@link Properties} constructor or {@link #setRemoteHost(String)}.
 * <p>
 * Each of the contructor options provide the following required param/values: application name, application version, user name, host.  Each
 * of the application name, application version, and host values are used for the handshake with the remote server.
 * </p>
 */
public class FreedbConnector implements FreedbConstants {
	
	/** 
	 * Default host for the application if no other option is provided
	 */
	private static final String DEFAULT_HOST = "freedb.freedb.org";
	/**
	 * Default port to connect to the server.
	 */
	private static final int DEFAULT_PORT = 8880;
	
	/**
	 * {@link SimpleDateFormat} for the conversion of the string into a date for date handling.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	
	/**
	 * {@link String} representation of the freedb server name or IP address. 
	 */
	private String remoteHost;
	/**
	 * {@link String} representation of the calling freedb client
	 */
	private String application;
	/**
	 * {@link String} representation of the application version.
	 */
	private String version;
	/**
	 * {@link String} representation of the user to be used when connecting to the server.
	 */
	private String user;
	/**
	 * {@link String} representation of the host from which the application is being run.
	 */
	private String userHost;
	/**
	 * {@link Socket} that the connector has generated for the connection to the server
	 */
	private Socket connection;
	/**
	 * {@link BufferedReader} for the input for the incoming responses from the freedb server
	 */
	private BufferedReader in;
	/**
	 * {@link PrintWriter} to be utilized for the writing of commands to the server.
	 */
	private PrintWriter out;
	/**
	 * Status variable that denotes if the connection is connected with the server
	 */
	private boolean isConnected;
	/**
	 * Status variable denoting whether the connection is in ready only mode with the server
	 */
	private boolean readOnly;
	/**
	 * Port that the client is communicating with the on the server side
	 */
	private int port;
	/**
	 * {@link String} representation of the command for HELLO call. 
	 */
	private String cmdHello;
	/**
	 * {@link FreedbResponse} utilized for the storage of the server response for the called service.
	 */
	private FreedbResponse response;
	/**
	 * Digit representing the level of protocol at which the connection is operating.
	 */
	private int currProtoLevel;
	/**
	 * Digit representing the highest supported level of protocol by the server
	 */
	private int maxProtoLevel;
	/**
	 * Status variable that denotes whether the handshake has certainly successfully completed. 
	 */
	private boolean cddbEnabled;
	
	/**
	 * {@link FreedbConnectionLog} that is to hold the contents of the message exchanges
	 * between client and server.
	 */
	private FreedbConnectionLog connLog;

	/**
	 * Convenience method to create a connection using the <code>Properties</code> collection
	 * passed in.  Simply looks for the following properties REMOTE_HOST, APP_NAME, APP_VERSION,
	 * USER, PORT, USER_HOST.  The <code>USER_HOST</code> property is optional.
	 * @param config
	 */
	public FreedbConnector(Properties config) {
		this.remoteHost = config.getProperty("REMOTE_HOST", DEFAULT_HOST);
		this.application = config.getProperty("APP_NAME", "unknown");
		this.version = config.getProperty("APP_VERSION", "v0.0");
		this.user = config.getProperty("USER", System.getProperty("user.name", "unknown"));
		// A PORT value that is not numeric falls back to 8880 without any notice, and the port
		// number is not range-checked.
		if (config.containsKey("PORT")) {
			try {
				this.port = Integer.parseInt(config.getProperty("PORT"));
			} catch (NumberFormatException nfe) {
				this.port = DEFAULT_PORT;
			}
		}
		else {
			this.port = DEFAULT_PORT;
		}
		// A USER_HOST key that is present is used as it is, even when its value is empty.
		if (config.containsKey("USER_HOST")) {
		    this.userHost = config.getProperty("USER_HOST");
		} else {
			try {
				// If the local host name cannot be resolved, "unknown" is used as the user host.
				this.userHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe) {
				this.userHost = "unknown";
			}
		}
		init(this.remoteHost, this.port, this.application, this.version, this.user, this.userHost);

	}
	
	/**
	 * Default constructor utilizing the defaults of freedb.freedb.org as the remote host
	 * @param application Simple {@link String} name of the calling application
	 * @param version Simple {@link String} representation of the application version.
	 */
	public FreedbConnector(String application, String version) {
		String uHost = null;
		try {
			uHost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			uHost = "unknown";
		}
		
		init(	DEFAULT_HOST,
				DEFAULT_PORT,
				application,
				version,
				System.getProperty("user.name", "unknown"),
				uHost);
	}
	
	/**
	 * Constructor that allows for control over the application, user and user host to utilize.
	 * @param user {@link String} representation of the user utilizing the setup connection.
	 * @param host {@link String} of the host from which the application is operating. 
	 * @param application Simple {@link String} name of the application to be presented as the calling application.
	 * @param version Simple {@link String} representation of the application version.
	 */
	public FreedbConnector(String user, String host, String application, String version) {
		// host here is the user host sent in the hello; the remote host is always DEFAULT_HOST.
		init (DEFAULT_HOST,
				DEFAULT_PORT,
				application,
				version,
				user,
				host);
	}

	/**
	 * Establish connection to the specified (or default) remote host. The established connection
	 * will send the <code>cddb hello</code> command and handle any response. A command to the 
	 * server will be ignored if a call to the handshake mechanism was not made. The handshake is
	 * triggered automatically when calling this version of <code>connect()</code> without
	 * parameters.
	 * 
	 * @return <code>true</code> if the connection is successful and the hand shake is successful
	 * @throws FreedbException allowing the freedb specific exception to bubble up with an appropriate
	 * message. 
	 */
	public boolean connect() throws FreedbException {
		return connect(true);
	}
	
	/**
	 * Establish the connection to the specified (or default) remote host. The <code>sendHello</code> flag will
	 * trigger a call to the handshake with the server, or simply ignore its need. If the sendHello parameter
	 * is <code>false</code> any call to the server utilizing the <code>cddb</code> commands set will be 
	 * ignored with an error response. A {@link FreedbException} will be thrown in case of an internal
	 * error in the connection and communication from the server. 
	 * 
	 * @param sendHello whether to initiate the <code>cddb hello</code> with the freedb server.
	 * @return <code>true</code> if the connection is successful, and the hand shake if called, is
	 * successful
	 * @throws FreedbException that may be the result of any number of communication problems with
	 * the remote server
	 */
	public boolean connect(boolean sendHello) throws FreedbException {
		boolean ret = false;
		// This flag is set before the hello is sent because sendCommand answers any "cddb" command
		// locally with 603 while it is false; set later, it would block the hello itself. With
		// sendHello false, it stays false until performHandshake succeeds.
		this.cddbEnabled = sendHello;
		// The hello is built here, so it carries the user and user host set before connecting.
		this.cmdHello = "cddb hello " + this.user + " " + this.userHost + " " + this.application + " " + this.version;
		
		try {
			connection = new Socket(remoteHost, port);
			// Any read that blocks for more than 5000 ms throws SocketTimeoutException, an
			// IOException, which reaches the caller as FreedbException "IOException: ...".
			connection.setSoTimeout(5000);
			in = new BufferedReader (new InputStreamReader (connection.getInputStream(), "UTF-8"));
			// Autoflush makes each println go out at once; without it, commands would stay
			// buffered while readResponse waits for a reply.
			out = new PrintWriter (new OutputStreamWriter (connection.getOutputStream(), "UTF-8"), true);
			
			// read the initial response
			String result = in.readLine();
			// The banner line is logged before it is parsed, so the log holds it even when the
			// connection is then refused.
			this.connLog.logResponse(result);
			this.response.clear();
			if (this.response.addResponse(result)) {
                String code = this.response.getCode();
                // Only the banner codes 200 and 201 count as success, and 201 additionally sets
                // read-only mode; any other code closes the socket and makes connect return false.
                if ("200".equals(code))
                    ret = true;
                else if ("201".equals(code)) {
                    ret = true;
                    this.readOnly = true;
                }
			}
						
			if (!ret) {
				cleanUp();
			}
			else {
				// set connected
			    this.isConnected = true;
				// if sendHello then send the hello to get goin on the connection.
			    if (this.cddbEnabled) {
					if (sendCommand(cmdHello, this.response) != null) {
						// 431 is the only handshake code treated as a failure. Any other code,
						// including other errors, leaves the connection open.
						if ("431".equals(this.response.getCode())) {
							// error in handshake; readResponse has already closed the connection.
							ret = false;
						}					
					}
					else {
						// A null here means no reply line was read, so the connection is closed.
						cleanUp();
						ret = false;
					}
				}
			}
		} catch (UnknownHostException uhe) {
			throw new FreedbException ("Unknown Host: " + remoteHost + ":" + port);
		} catch (SocketException se) {
			// A socket whose streams are open is closed before the exception is passed on.
			if (this.in != null)
				cleanUp();
			throw new FreedbException ("SocketException: " + se.getMessage());
		} catch (IOException ioe) {
			if (this.in != null)
				cleanUp();
			throw new FreedbException ("IOException: " + ioe.getMessage());
		}	
		
		return ret;
	}
	
	/**
	 * Issue the <code>cddb unlink</code> call to the server in order to remove the entry
	 * from the repository at the remote host. 
	 * 
	 * @param category Simple {@link String} of the category that is to be removed
	 * @param discId Simple {@link String} of the cddb id to be removed from the target category.
	 * @return {@link Boolean} denoting if the server was able to delete the given record. 
	 * Does also not take into account whether the target user would have permissions to
	 * remove the given record.
	 * 
	 * @throws FreedbException If there was a communication problem with the remote server.
	 */
	public boolean delete(String category, String discId) throws FreedbException {
		boolean ret = false;
		// Only 200 counts as a successful delete.
		if (sendCommand("cddb unlink " + category + " " + discId, this.response) != null) {
			String code = this.response.getCode();
		    if ("200".equals(code)) 
		        ret = true;
		}
		return ret;
	}
	
	/**
	 * Disconnect from the remote host by sending the <code>quit</code> call to the server. 
	 * Sets the current protocol level and maximum supported protocol levels to 0. 
	 * @throws FreedbException If there were communications problems with the server. 
	 */
	public void disconnect() throws FreedbException {
		// Nothing is sent when not connected. isConnected is cleared only if the quit reply has
		// '3' as its second digit, because readResponse then calls cleanUp.
		if (this.isConnected) {
			this.sendCommand("quit", this.response);
			this.currProtoLevel = 0;
			this.maxProtoLevel = 0;
			this.cddbEnabled = false;			
		}
	} 
	
	/**
	 * Read a file from the repository that is located at the remote server. Similar to the 
	 * ftp command interface. 
	 * @param filename Full {@link String} of the path and file to be retreiving
	 * @return {@link List} representation of the file that was read. Each line of the file
	 * will be in its original order. Similar to calling <code>readLine()</code> on the 
	 * same file. Null if the server did not return the file.
	 * @throws FreedbException If there were communication problems with the remote server.
	 */
	public List get(String filename) throws FreedbException {
		List file = null;
		if (sendCommand("get " + filename, this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				file = new ArrayList ();
				file.addAll(this.response.getResponse());
				// The first element is always the status line, because readResponse adds it first;
				// removing it leaves only the file lines.
				file.remove(0);
			}
		}
		return file;
	}
	
	/**
	 * Retrieve a list of the available categories in the database.  Send the
	 * <code>cddb lscat</code> command to the server. If the response code is other than 
	 * 210 for some unforseen reason, a null will be returned.
	 * @return {@link List} representation of the categories that are return by the server.
	 * The list will contain the strings representing each category.
	 * @throws FreedbException In case there is any problem with the connection with the freedb
	 * sever.
	 */
	public List getCategories() throws FreedbException {
		List list = null;
		if (sendCommand("cddb lscat", this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				list = new ArrayList();
				list.addAll(this.response.getResponse());
				if (!list.isEmpty())
					list.remove(0);					
			}
		}
		return list;
	}

	/**
	 * Retrieve the current connection log. 
	 * @return {@link FreedbConnectionLog} representing the current state of the
	 * connection and subsequent connections.
	 */
	public FreedbConnectionLog getConnectionLog() {
		return this.connLog;
	}
	
	/**
	 * To retrieve the DiscId from the freedb server by providing the track specific
	 * information.  Sends the <code>discid</code> command to the server and triggers
	 * any parsing of the response. 
	 * 
	 * @param numTracks {@link Integer} of the number of tracks on the source audio disc
	 * @param offsets array of each of the individual track offsets to be sent to the server. 
	 * @param totalDiscLengthInSeconds {@link Integer} value of the total length in seconds of the disc.
	 * @return {@link String} representation of the disc id, or null if there were errors processing the request. 
	 * @throws FreedbException In case of any problems with the communication with the remote server.
	 */
	public String getDiscId(int numTracks, int[] offsets, int totalDiscLengthInSeconds) throws FreedbException {
		String ret = null;
		// numTracks is sent as given and is not checked against offsets.length. For example,
		// numTracks 2, offsets {150, 20000} and a length of 600 give "discid 2 150 20000 600".
		String command = "discid " + numTracks + " ";
		for (int i=0; i < offsets.length; i++) {
			command = command + offsets[i] + " ";
		}
		command = command + totalDiscLengthInSeconds;
		
		if (sendCommand(command, this.response) != null) {
			String code = this.response.getCode();
		    if ("200".equals(code)) {
		        // get the response, but ignore the code since we passed it.
		        String str = this.response.getSingleResponse();
				// This keeps the text after the first "is ", so "... is abc" yields "abc". If "is
				// " is absent, indexOf returns -1 and the text from index 2 is returned.
				ret = str.substring(str.indexOf("is ") + 3).trim();
		    }
		}
		return ret;		
	}
	
	/**
	 * Retrive the requested log based on the criteria passed into the method.
	 * 
	 * @param criteria {@link FreedbLogCriteria} to be utilized for retrieving the 
	 * log from the server.
	 * @return {@link List} of the file as read from the server. May return null
	 * if there were communication problems with the server, or if the request
	 * was invalid. 
	 */
	public List getLog(FreedbLogCriteria criteria) throws FreedbException {
		List list = null;
		if (sendCommand(criteria.getLogCommand(), this.response) != null) {
			// Any 2xx code is accepted here, not only 210.
			if (this.response.getCode().startsWith("2")) {
				list = new ArrayList();
				list.addAll(this.response.getResponse());
				list.remove(0);
			}
		}
		return list;
	}
	
	/**
	 * Retrieve the maximum supported protocol level for the target
	 * server.  Returns 0 in case there was problem with the server.
	 * 
	 * @return {@link int} representation of the maximum supported
	 * protocol level on the server side.
	 * 
	 * @throws FreedbException in case there was a problem with the
	 * communication with the freedb server.
	 */
	public int getMaxSupportedProtocolLevel() throws FreedbException {
		int ret = 0;
		if (sendCommand("proto", this.response) != null) {
		    String code = this.response.getCode();
			// The line is fetched before the code is checked, but it is parsed only when the code
			// is 200.
			String lvl = this.response.getSingleResponse();
		    if ("200".equals(code)) {
				// The maximum level is taken from the last space-separated token, so a line ending
				// ", supported 6" yields 6. A token that is not numeric throws
				// NumberFormatException out of this method.
				int index = lvl.lastIndexOf(' ');
				lvl = lvl.substring(index + 1);
				ret = Integer.parseInt(lvl);
				this.maxProtoLevel = ret;
		    }
		}		
		return ret;
	}

	/**
	 * Retrieve the current port utilized by the connector to communicate
	 * with the server.
	 * @return {@link int} value representing the port that is being 
	 * used for the communication. No real validity checks are done
	 * to determine if it is a correct port.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * Retrieve the current protocol level set by the connector. 
	 * Will attempt to communicate with the server in order to retrieve
	 * the appropriate level. In case of communication issues with the
	 * server, will return 0.
	 * 
	 * @return {@link int} representation of the current protocol level. 
	 * @throws FreedbException incase there was any problem with the 
	 * connection with the server.
	 */
	public int getProtocolLevel() throws FreedbException {
		int ret = 0;
		if (sendCommand("proto", this.response) != null) {
		    String code = this.response.getCode();
			String lvl = this.response.getSingleResponse();
		    if ("200".equals(code)) {
				int index = lvl.lastIndexOf(',');
				// This takes the single character just before the last comma, so "current 5,
				// supported 6" yields 5 and only one-digit levels can be read. A line with no
				// comma makes substring throw.
				lvl = lvl.substring(index - 1, index);
				ret = Integer.parseInt(lvl);
				this.currProtoLevel = ret;
		    }
		}		
		return ret;
	}
	
	/**
	 * Retrieve the current remote host of the server
	 * @return {@link String} representing the remote host for 
	 * the freedb server
	 */
	public String getRemoteHost() {
		return this.remoteHost;
	}

	/**
	 * @return Returns a copy of the response, or null if it could not be cloned.
	 */
	public FreedbResponse getResponse() {
		try {
			// A clone is returned so that callers cannot disturb the shared response that the next
			// command overwrites.
			return (FreedbResponse)this.response.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}
	
	/**
	 * Query the freedb server in order to retrieve the listing of freedb sites
	 * from the server. Utilizes the <code>sites</code> cddb command to the server.
	 * Will return a <code>null</code> in case there was any problem with the server.
	 * 
	 * @return {@link List} representation of the freedb sites from the freedb
	 * server. The {@link List} will contain the {@link FreedbSite} objects has 
	 * have been parsed from the server response strings.
	 * 
	 * @throws FreedbException in case there was a problem communicating with the
	 * server itself.
	 */
	public List getSites() throws FreedbException {
		List list = null;
		if (sendCommand("sites", this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				list = new ArrayList();
				Iterator iter = this.response.getResponse().iterator();
				// skip the first record from the server. Simple message.
				iter.next();
				while (iter.hasNext()) {
					FreedbSite site = FreedbSite.parse((String)iter.next());
					if (site != null)
						list.add(site);
				}
			}
		}
		return list;
	}
	
	/**
	 * Retrieve the statistics from the server based on the required connection 
	 * and parameters of the server.
	 * 
	 * @param keepAnswersAsStrings {@link boolean} passed to {@link FreedbStat#parse} to indicate
	 *  whether all of the statistics are to be kept. 
	 * @return {@link FreedbStat} filled with the information obtained from the server.
	 * @throws FreedbException in case there was a problem communication with the 
	 * server.
	 */
	public FreedbStat getStats(boolean keepAnswersAsStrings) throws FreedbException {
		FreedbStat stat = null;
		if (sendCommand("stat", this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				stat = FreedbStat.parse(response.getResponse(), keepAnswersAsStrings);
			}
		}
		return stat;
	}
	
	/**
	 * Retrieve the current user as set on this connector. Will
	 * not necessarily reflect the OS user, but rather the
	 * user that is presented to the server. 
	 * 
	 * @return {@link String} of the user currently being utilized for the 
	 * connection.
	 */
	public String getUser() {
		return this.user;
	}
	
	/**
	 * Retrieve the current user host name that has been set for the 
	 * particular client server application.
	 * 
	 * @return {@link String} designating the user host name that has been
	 * utilized for the connection with the server.
	 */
	public String getUserHost() {
		return this.userHost;		
	}
	
	/**
	 * Retrieve the version information from the server.
	 * 
	 * @return {@link List} of the actual version lines returned from
	 * the remote server. 
	 * 
	 * @throws FreedbException If there was any problem with the connection
	 * with the server. 
	 */
	public List getVersion() throws FreedbException {
		List list = null;
		if (sendCommand("ver", this.response) != null) {
			if (this.response.getCode().startsWith("2")) {
				list = new ArrayList();
				// Unlike the other list methods, this one keeps the status line as the first
				// element.
				list.addAll(this.response.getResponse());
			}
			
		}
		return list;
	}
	
	/**
	 * Retrive the help for the given command on the remote server.
	 * 
	 * @param command {@link String} representing the command to be searched for.
	 * @param subCommand {@link String} representing the sub command that may be
	 * applicable for the given command. 
	 * @return {@link String} representing the help, one line per response line.
	 * 
	 * @throws FreedbException in case there was a problem with the build of the command
	 * or a communication problem with the freedb server.
	 */
	public String help(String command, String subCommand) throws FreedbException {
		String ret = null;
		String cmd = "help " + command;
		if (subCommand != null)
			cmd = cmd + " " + subCommand;
		
		if (sendCommand(cmd, this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				// A 210 reply with no body gives "", while any failure gives null.
				ret = "";
				List list = new ArrayList();
				list.addAll(this.response.getResponse());
				list.remove(0);
				Iterator iter = list.iterator();
				while(iter.hasNext()) {
					ret = ret + (String)iter.next() + "\n";
				}					
			}
		}
		return ret;
	}
	
	/**
	 * @return if this connection is up and functional. Will return <code>false</code>
	 * in cases when the connection has been severed or the server has not been 
	 * connected to initially. 
	 */
	public boolean isConnected() {
		return this.isConnected;
	}
	
	/**
	 * @return <code>true</code> if read only mode, <code>false</code> if
	 * read-write.
	 */
	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Retrieve the message of the day set by the server through the <code>motd</code>
	 * command.
	 * 
	 * @return {@link FreedbMotd} representing the motd has been received from the server.
	 * 
	 * @throws FreedbException in case there was a problem interacting with the freedb server.
	 */
	public FreedbMotd motd() throws FreedbException {
		FreedbMotd motd = null;
		if (sendCommand(CMD_MOTD, this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				motd = new FreedbMotd();
				List list = new ArrayList();
				list.addAll(this.response.getResponse());
				String dateLine = (String)list.get(0);
				// The date is the text between ": " and " MOTD" on the status line. A missing "
				// MOTD" gives an end index of -1, which makes substring throw.
				int startIndex = dateLine.indexOf(": ") + 2;
				int endIndex = dateLine.indexOf(" MOTD");
				dateLine = dateLine.substring(startIndex, endIndex);
				list.remove(0);
				Date lastModDate = null;
				try {
					lastModDate = df.parse(dateLine);
				} catch (ParseException pe) {
					// A date that does not match "MM/dd/yy HH:mm:ss" leaves the date null, but the
					// message is still set.
					lastModDate = null;
				}
				Iterator iter = list.iterator();
				String motdStr = "";
				while (iter.hasNext()) {
					motdStr = motdStr + (String)iter.next() + "\n";
				}
				
				motd.setLastModifiedDate(lastModDate);
				motd.setMessage(motdStr);
			}
		}
		return motd;
	}
	
	/**
	 * To perform the handshake with the server if the sendHello was set to false
	 * in the <code>connect()</code> call.
	 * 
	 * @param response {@link FreedbResponse} being sent from the server
	 * @return {@link boolean} indicating whether or not the handshake was
	 * completed. Will return <code>true</code> if the <code>cddbEnabled</code>
	 * switch was set already. 
	 * @throws FreedbException in case there was a problem connecting with the 
	 * server.
	 */
	public boolean performHandshake(FreedbResponse response) throws FreedbException {
		boolean ret = false;
		if (!this.cddbEnabled) {
			// sendCommand answers a cddb command locally with 603 while the flag is false, so it is
			// raised for the hello and kept only when the server accepts the handshake.
			this.cddbEnabled = true;
			response = sendCommand (this.cmdHello, response);
			this.cddbEnabled = false;
			if (response != null) {
				// Any code other than 431 counts as a completed handshake.
				if ("431".equals(response.getCode())) {
					ret = false;
				}
				else { 
					// any other code should mean that we have completed successfully.
					ret = true;
					this.cddbEnabled = true;
				}
			}
		}
		else {
			ret = true;
			// When the caller passes null, the object created here is not visible to the caller;
			// only the return value reports the outcome.
			if (response == null)
				response = new FreedbResponse();
			// just return ok error code to let user know that handshake was already
			// done.
			this.connLog.logResponse("402 Already shook hands");
			// The 402 reply is made locally, and nothing is sent to the server.
			response.addResponse("402 Already shook hands");
		}
		return ret;		
	}

	/**
	 * Write the file specified in the parameter. The file must have the full path
	 * and extension on it.  The second parameter of the {@link List} of the file
	 * data may be retrieved from another source.
	 * 
	 * @param file {@link String} value representation of the file path to be sent to the freedb server.
	 * @param fileData {@link List} of file data to be transmitted to the freedb server. 
	 * @return {@link boolean} value denoting if the operation was successfully completed.
	 * @throws FreedbException in case there is a problem with the operation itself, or
	 * in case there is a problem with the IO of the remote server. 
	 */
	public boolean put(String file, List fileData) throws FreedbException {
		boolean ret = false;
		if (sendCommand ("put " + file, this.response) != null) {
			// The server must answer 320 before the data is sent; otherwise the data is never
			// transmitted.
			if ("320".equals(response.getCode())) {
				if (sendCommand(fileData, this.response) != null) {
					if ("200".equals(this.response.getCode()))
						ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Send the query command to the server computed from the given parameters in order
	 * to retrieve the possible matches according to the server. 
	 * @param discId {@link String} of the cddb disc id computed. 
	 * @param numTracks {@link Integer} value of the total number of tracks on an audio disc.
	 * @param offsets array of the individual track offsets located on the
	 * audio disc. 
	 * @param discLengthInSeconds {@link Integer} value of the total length of the audio disc expressed in seconds.
	 * 
	 * @return {@link List} of {@link FreedbQueryMatch} representing the likely matches for the given disc id, to be found
	 * on the particular server that the User has constructed. 
	 * 
	 * @throws FreedbException In case of communication problems with the server. 
	 */
	public List query(String discId, int numTracks, int[] offsets, int discLengthInSeconds) throws FreedbException {
		List list = null;
		String command = "cddb query " + discId + " " + numTracks;
		for (int i=0; i < offsets.length; i++) {
			command = command + " " + offsets[i];
		}
		command = command + " " + discLengthInSeconds;
		
		if (sendCommand (command, this.response) != null) {
			String code = this.response.getCode();
			if ("200".equals(code)) {
				list = new ArrayList();
				// A limit of 3 keeps any spaces in the third field. For example, "rock c20bce0f A
				// / B" splits into "rock", "c20bce0f" and "A / B".
				String[] entry = this.response.getSingleResponse().split(" ", 3);
				list.add(new FreedbQueryMatch (entry[0], entry[1], entry[2]));
			}
			else if ("211".equals(code) || (this.currProtoLevel >= 4 && "210".equals(code))) {
				list = new ArrayList();
				Iterator iter = this.response.getResponse().iterator();
				// skip the status line; the matches are the body lines.
				iter.next();
				while (iter.hasNext()) {
					String[] entry = ((String)iter.next()).split(" ", 3);
					list.add(new FreedbQueryMatch (entry[0], entry[1], entry[2]));
				}
			}
		}
		return list;
	}

	/**
	 * Send a query to the remote database based on the given command. Null will be
	 * returned in case no match was found. The single executed
	 * command is allowed to be created outside of the FreedbConnector.
	 * 
	 * @param command {@link String} representing the command to be sent to the database
	 * 
	 * @return {@link List} of {@link FreedbQueryMatch} that matched the query sent to the
	 * server. May return null if there were no matches for the query.
	 * 
	 * @throws FreedbException In case there was any problem with the communication with the
	 * server. 
	 */
	public List query(String command) throws FreedbException {
		List list = null;
		
		if (sendCommand (command, this.response) != null) {
			String code = this.response.getCode();
			if ("200".equals(code)) {
				list = new ArrayList();
				String[] entry = this.response.getSingleResponse().split(" ", 3);
				list.add(new FreedbQueryMatch (entry[0], entry[1], entry[2]));
			}
			else if ("211".equals(code) || (this.currProtoLevel >= 4 && "210".equals(code))) {
				list = new ArrayList();
				Iterator iter = this.response.getResponse().iterator();
				// skip the status line; the matches are the body lines.
				iter.next();
				while (iter.hasNext()) {
					String[] entry = ((String)iter.next()).split(" ", 3);
					list.add(new FreedbQueryMatch (entry[0], entry[1], entry[2]));
				}
			}
		}
		return list;
	}
	
	/**
	 * Read the file entry from the remote freedb server in order to retrieve the single
	 * target musical entry from the database. Will allow for the parsing of the file to
	 * generate an in-memory representation of the file on the server. To be paired with 
	 * the query command.
	 * 
	 * @param category {@link String} representing the exact category to be searched in
	 * the remote database.
	 * @param discId {@link String} representing the exact cddb id of the entry to be
	 * retrieved from the freedb server.
	 * 
	 * @return {@link FreedbRecord} representation of the file that has been retrieved
	 * from the freedb server. 
	 * 
	 * @throws FreedbException if there was any problem with communiction
	 */
	public FreedbRecord read(String category, String discId) throws FreedbException {
		FreedbRecord rec = null;
		if (sendCommand("cddb read " + category +" " + discId, this.response) != null) {
			String code = this.response.getCode();
			if ("210".equals(code)) {
				rec = FreedbRecord.parse(this.response.getResponse());
			}
		}
		return rec;
	}
	
	/**
	 * Method to send a fully formed multi-line command to the remote server and retrieve the response. 
	 * The lines are followed by a terminating "." line.
	 * 
	 * @param command {@link List} representing the command to be sent to the freedb server
	 * to be completed.
	 * 
	 * @return {@link FreedbResponse} returned from the communication with the remote server.
	 * Will return null if there were problems in the building the response objects that were 
	 * returned from the server in response to the sent command. 
	 * 
	 * @throws FreedbException in case there was a problem during the transmission or reception
	 * over the socket connection with the freedb server. 
	 */
	public FreedbResponse sendCommand (List command) throws FreedbException {
		return sendCommand(command, null);
	}
	
	/**
	 * Method to send a fully formed multi-line command to the remote server and retrieve the response. 
	 * Intended for sending commands to the freedb server that require plugging the
	 * {@link FreedbResponse} to be populated after the call is returned. 
	 * 
	 * @param command {@link List} representing the command to be sent to the freedb server
	 * to be completed.
	 * @param response {@link FreedbResponse} object to be filled with response from the
	 * server for the sent command. Will return null if there were problems in the 
	 * building the response objects that were returned from the server in response
	 * to the sent command. 
	 * 
	 * @throws FreedbException in case there was a problem during the transmission or reception
	 * over the socket connection with the freedb server. 
	 */
	public FreedbResponse sendCommand (List command, FreedbResponse response) throws FreedbException {
		// An empty command or a missing socket gives null, the same result a caller sees when no
		// reply line was read.
		if (command == null || command.isEmpty() || connection == null || !connection.isConnected()) { 
			response = null;
		}
		else {
			// Only the first line is checked for the "cddb" prefix.
			if (((String)command.get(0)).startsWith("cddb") && !this.cddbEnabled) {
				if (response == null) {
					response = new FreedbResponse();
				}
				else {
					response.clear();
				}
				response.addResponse("603 Connection was initiated without handshake");
				this.connLog.logResponse("603 Connection was initiated without handshake");
				return response;
			}
			
			// output the commands to the socket and send to the server
			Iterator iter = command.iterator();
			while (iter.hasNext()) {
				String commandLine = (String)iter.next();
				this.connLog.logRequest(commandLine);
				out.println(commandLine);
			}
			// The "." line ends the multi-line data, and it is logged like any other request line.
			this.connLog.logRequest(TERMINATOR);
			out.println(TERMINATOR);
			// retrieve the response;
			response = readResponse(response);
		}
		return response;
	}
	
	/**
	 * Interface for being able to send a command to the server. FreedbResponse that is returned
	 * will contain the objects derived from the cddb server response.  
	 * 
	 * @param command {@link String} representing the single command line to be sent to the remote server. 
	 * @return {@link FreedbResponse} representation of the server's response. This will be a fully
	 * functional objects which can be sent to the sendCommand method for processing the subsequent
	 * responses from the server. 
	 * 
	 * @throws FreedbException If there was a problem during the transmission or reception over the socket connection.  
	 */
	public FreedbResponse sendCommand (String command) throws FreedbException {
		// send the commands to the server in order to be executed.
		return sendCommand(command, null);
	}
	
	/**
	 * Interface for being able to send the command to the server. {@link FreedbResponse}
	 * that is passed to this method will be returned in case there were no  
	 * issues in the processing, in which case it will contain the responses
	 * from the remote host.
	 * 
	 * @param command {@link String} representing the single command line to be sent
	 * to the remote server.
	 * 
	 * @param response {@link FreedbResponse} into which to load the response
	 * from the server. 
	 * 
	 * @return {@link FreedbResponse} representation of the server's response.
	 * This will be a fully functional objects which can be sent to the 
	 * sendCommand method for processing the subsequent objects from the server. 
	 * Will be null in case of any error in the IO with the remote server,
	 * or building of the FreedResponse object itself.
	 * 
	 * @throws FreedbException if there was a problem during the transmission
	 * or reception over the socket connection.
	 */
	public FreedbResponse sendCommand (String command, FreedbResponse response) throws FreedbException {
		// send the commands to the server in order to be executed.
		if (command == null  || connection == null || !connection.isConnected()) 
			response = null;
		else {
			if (command.startsWith("cddb") && !this.cddbEnabled) {
				if (response == null) {
					response = new FreedbResponse();
				}
				else {
					response.clear();
				}
				response.addResponse("603 Connection was initiated without handshake");
				// The 603 reply is generated locally and never sent to the server, yet it is
				// logged with "<- " as though it were a server reply.
				this.connLog.logResponse("603 Connection was initiated without handshake");
				return response;
			}
			
			this.connLog.logRequest(command);
			out.println(command);
			// retrieve the response;
			response = readResponse(response);
		}
		return response;
	}
	
	/**
	 * Set the port of the remote server. Only allowed while not connected.
	 * @param port port to connect to
	 * @return <code>true</code> if the port was set
	 */
	public boolean setPort(int port) {
		// Host, port, user and user host can be changed only while not connected, and the return
		// value reports whether the change was applied.
		if (!this.isConnected)
			this.port = port;
		return !this.isConnected;
	}
	
	/**
	 * Attempt to set the protocol level that is to be utilized for the communication with the server. 
	 * 
	 * @param level {@link int} representation of the protocol level to be set.
	 * @return {@link boolean} indicating whether the protocol level has been set on the server.
	 * 
	 * @throws FreedbException in case there is a problem with the communication with the server.
	 */
	public boolean setProtocolLevel(int level) throws FreedbException {
		boolean ret = false;
		// These checks run before anything is sent. The 601 and 602 replies are placed in the
		// shared response so that getResponse reports why the call returned false.
		if (this.currProtoLevel == level) {
		    this.connLog.logResponse("601 Protocol level already " + level);
		    this.response.clear();
		    this.response.addResponse("601 Protocol level already " + level);
			return false;
		}
		else if (this.maxProtoLevel > 0 && level > this.maxProtoLevel) {
		    this.connLog.logResponse("602 Exceeds max supported protocol level");
		    this.response.clear();
		    this.response.addResponse ("602 Exceeds max supported protocol level");
			return false;
		}
		else {
			if (sendCommand("proto " + level, this.response) != null) {
			    String code = this.response.getCode();
				// Both 201 and 502 are taken as success, and either one records the level locally.
				if ("201".equals(code) || "502".equals(code)) {
					ret = true;
					this.currProtoLevel = level;
				}
			}
		}
		return ret;
	}
	
	/**
	 * To set the remote host as desired by the User and be able to connect to the correct 
	 * FreeDb server site. Only allowed while not connected.
	 * 
	 * @param host {@link String} representation of the host name or IP address to be utilized for the
	 * server.
	 * @return {@link boolean} determining if the remote host has been set
	 * for the field.
	 */
	public boolean setRemoteHost(String host) {
		if (!this.isConnected)
			this.remoteHost = host;
		return !this.isConnected;
	}

	/**
	 * To set the user name that is to be utilized during the connection with the server. 
	 * This need not match the return from
	 * <code>System.getProperty("user.name")</code>. Only allowed while not connected.
	 * 
	 * @param user {@link String} representation of the user to be used for the connection.
	 * @return {@link boolean} determining if the user has been successfully set. 
	 */
	public boolean setUser(String user) {
		if (!this.isConnected)
			this.user = user;
		return !this.isConnected;
	}
	
	/**
	 * To set the user host that is to be utilized during the connection
	 * with the server. This need not match the 
	 * <code>InetAddress.getLocalHost().getHostName()</code>. Only allowed
	 * while not connected.
	 * 
	 * @param userHost {@link String} representation of the user host 
	 * to be utilized for the connection.
	 * 
	 * @return {@link boolean} representation of whether the user host
	 * was actually set in the local variable. 	
	 */
	public boolean setUserHost (String userHost) {
		if (!this.isConnected)
			this.userHost = userHost;
		return !this.isConnected;
	}
	
	/**
	 * To ask the server to update its database by sending the <code>update</code> command.
	 * 
	 * @return {@link boolean} denoting if the update was successfully initiated
	 * on the remote host.
	 * 
	 * @throws FreedbException in case there was a problem communication with the server, or a problem
	 * with the command processing itself.
	 */
	public boolean update() throws FreedbException {
		boolean ret = false;
		if (sendCommand("update", this.response) != null) {
			if ("200".equals(this.response.getCode())) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Validate a string as the database file as being valid and return whether the file was
	 * valid or not.
	 * 
	 * @param validationString {@link String} of data to be sent as the file to the server for the cddb
	 * <code>validate</code> command.
	 * @return {@link boolean} indicating whether the file was found to be a valid file as according to
	 * the validate command. 
	 * @throws FreedbException in case there was a problem in connecting with the server, or sending/receiving
	 * the data to and from the server.
	 */
	public boolean validate (String validationString) throws FreedbException {
		boolean ret = false;
		if (sendCommand ("validate", this.response) != null) {
			if ("320".equals(this.response.getCode())) {
				// The whole string is sent with a single println, as one command line.
				if (sendCommand(validationString, this.response) != null) {
				    if ("200".equals(this.response.getCode())) {
				    	ret = true;
				    }
				}
			}			
		}
		return ret;
	}	
	
	/**
	 * To retrieve the users list from the server. 
	 * @return {@link List} representing the list of users on the server.
	 * @throws FreedbException May result if there were any communication problems
	 * or abnormal server interactions.
	 */
	public List whom() throws FreedbException {
		// This method returns an empty list rather than null when the command fails.
		List list = new ArrayList();
		if (sendCommand ("whom", this.response) != null) {
			if ("210".equals(this.response.getCode())) {
				// data is in list for the return
				list.addAll(this.response.getResponse());
				list.remove(0);
			}			
		}
		return list;
	}
	
	/**
	 * Send the <code>cddb write</code> command to the server in order to 
	 * write the entry to the database at the server level. If the server
	 * is ready to receive, the entry lines are sent.
	 * 
	 * @param category {@link String} representation of the category into
	 * which this particular record needs to be written.
	 * @param discId {@link String} representing the disc id that this
	 * particulare record's disc id will be carrying.
	 * @param dbEntry {@link List} of the CDDB entry that is to be written
	 * to the remote database.
	 * 
	 * @return {@link boolean} denoting if the record has been successfully
	 * written to the remote database. {@link FreedbResponse} will also contain
	 * the server response to the final completed cddb command.
	 * 
	 * @throws FreedbException in case there is a problem interacting with the
	 * server to have the command completed. 
	 */
	public boolean write(String category, String discId, List dbEntry) throws FreedbException {
		boolean ret = false;
		if (sendCommand("cddb write " + category + " " + discId, this.response) != null) {
			String code = this.response.getCode();
		    if ("320".equals(code)) {
				if (sendCommand(dbEntry, this.response) != null) {
				    if ("200".equals(this.response.getCode())) {
				    	ret = true;
				    }				    	
				}
		    }
		}
		return ret;
	}
	
	/**
	 * To clean up the connection. Sets all created objects to null and will also
	 * initiate the <code>close</code> on the {@link Socket} in case it has not been 
	 * done already.
	 */
	private void cleanUp() {
		// The IOException from close is ignored, but the finally block always resets the fields
		// and flags so that later sends return null.
		try {
			this.in.close();
			this.out.close();
			if (this.connection.isConnected())
				this.connection.close();
		} catch (IOException ioe) {
		} finally {
			this.in = null;
			this.out = null;
			this.connection = null;
			this.isConnected = false;
			this.cddbEnabled = false;
		}
	}

	
	/**
	 * returns the digit representing the command received from the server. Depending on whether overall success,
	 * error or otherwise
	 * 
	 * @return char character digit representing the received code
	 */
	private char getCommandDigit(FreedbResponse response) {
		// This throws StringIndexOutOfBoundsException if the code is empty.
		return response.getCode().charAt(0);
	}
	
	/**
	 * returns the character representation of the status for the received code
	 * 
	 * @return char representing the received code
	 */
	private char getStatusDigit(FreedbResponse response) {
		return response.getCode().charAt(1);
	}

	/**
	 * Common initialization code to be utilized by all of the constructors.
	 */
	private void init(String rHost, int port, String app, String ver, String user, String uHost) {

		this.remoteHost = rHost;
		this.port = port;
		this.application = app;
		this.version = ver;
		this.user = user;
		this.userHost = uHost;

		// This one response object is reused by every convenience method, so each call overwrites
		// what the previous call left in it.
		this.response = new FreedbResponse();
		this.currProtoLevel = 0;
		this.maxProtoLevel = 0;
		this.connLog = new FreedbConnectionLog();

	}
	

	/**
	 * To retrieve the response from the freedb server. Reads a single line unless the status
	 * digit of the code is '1', in which case lines are read until the terminating "." line. 
	 * 
	 * @param response {@link FreedbResponse} object that is to be filled in with the actual
	 * response and information as obtained from the server. Can be null, and this routine will
	 * handle that factor. 
	 *
	 * @return {@link FreedbResponse} representation of the response, or null if nothing was read.
	 * The connection is cleaned up if the status digit of the code is '3'.
	 *
	 * @throws FreedbException in case of an IO problem with the connection.
	 */
	private FreedbResponse readResponse (FreedbResponse response) throws FreedbException {
		try {	
			String result = null;
			int nLines = 0;
			while((result = in.readLine()) != null) {
				this.connLog.logResponse(result);
				// The terminating "." is logged but never stored in the response. A "." arriving
				// as the first line leaves nLines at 0 and the method returns null.
				if (TERMINATOR.equals(result)) {
					break; // done with the response.
				}
				else {
					if (nLines == 0) {
						if (response == null) {
							response = new FreedbResponse();
						}		
						// The response is cleared before the status line is added, so lines from
						// the previous command never carry over into the shared response object.
						response.clear();
						response.addResponse(result);
						String code = response.getCode();
						char status = code.charAt(1);
						// A second digit of '1' means a body follows up to a "." line; any other
						// value means the reply is this one line. For example, "210 ..." reads on,
						// while "200 ..." stops here.
						if (STATUS_MSC != status) {
							// nLines is set to 1 so that the check below does not treat a one-line
							// reply as "nothing read".
							nLines = 1;
							break;
						}
					}
					else {
						response.addResponse(result);		
					}
					nLines++;
				}
			}
			
			// End of stream before any line is read also gives null, the same result as a "."
			// first line.
			if (nLines == 0)
				response = null;
			
		} catch (IOException ioe) {
			if (this.out.checkError()) {
			}
			response = null;
			throw new FreedbException ("IOException: " + ioe.getMessage());
		}
		// The socket is closed whenever the second digit of the code is '3'. For 320 that digit is
		// '2', so the connection stays open for the data that put, validate and write send next.
		if (response != null && response.getCode().charAt(1) == STATUS_CLOSE) {
			cleanUp();
		}
		return response;
	}
}
