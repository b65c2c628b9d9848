/*
 * Runs each public job of FreedbConnector against a CDDBP server started from
 * stubs/FreedbServer.java as a child process. Before the class, stubs/db is copied into a
 * temporary folder, so write, delete and put change only the copy. Two servers are started on free
 * ports over that same copy, one normal and one read-only through -r. Each test gets a fresh
 * connector that has already said hello and is disconnected afterwards, and tests needing another
 * handshake state build their own. Both server processes are destroyed after the class.
 */
package com.renrira.jfreedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrira.jfreedb.bo.FreedbLogCriteria;
import com.renrira.jfreedb.bo.FreedbMotd;
import com.renrira.jfreedb.bo.FreedbQueryMatch;
import com.renrira.jfreedb.bo.FreedbRecord;
import com.renrira.jfreedb.bo.FreedbSite;
import com.renrira.jfreedb.bo.FreedbStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each public job of the connector against the freedb server stand-in in stubs/, which runs on a
 * copy of stubs/db.
 */
public class FreedbConnectorJobsTest {

	/**
	 * Fifteen frame offsets of the disc read in readParsesTheEntry; with 15 tracks and 3024
	 * seconds the server's discid command is expected to give c20bce0f.
	 */
	private static final int[] C20BCE0F = {150, 10647, 20702, 31823, 44200, 55651, 68406, 77834, 88525,
			101673, 113224, 130084, 140705, 156244, 175888};
	/**
	 * A raw query for disc 8e0ced0c, which has entries in both jazz and misc: below protocol level
	 * 4 the server lists the two as 211 inexact matches, and from level 4 on as 210 exact matches.
	 */
	private static final String TWIN_QUERY = "cddb query 8e0ced0c 12 150 13048 31757 49673 60809 75870 94764 111530 130781 149297 159370 178292 3311";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Root of the temporary copy; both servers serve this one folder, so entries written or
	 * deleted through one are seen by the other and by later tests.
	 */
	private static Path db;
	private static Process server;
	private static Process readOnlyServer;
	private static int port;
	private static int readOnlyPort;

	private FreedbConnector conn;

	@BeforeClass
	public static void startServers() throws IOException {
		db = folder.getRoot().toPath();
		Path stubDb = Paths.get("stubs", "db");
		// Files.walk visits each folder before its contents, so each category folder is created
		// first (Files.copy copies a folder as an empty one) and its entry files then land inside
		// it; the walk's root maps to db itself, which is still empty when replaced.
		try (Stream<Path> files = Files.walk(stubDb)) {
			for (Path file : (Iterable<Path>)files::iterator) {
				Files.copy(file, db.resolve(stubDb.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The -r flag makes the second server greet with 201 and refuse write, unlink, put and
		// update.
		port = freePort();
		server = start(port);
		readOnlyPort = freePort();
		readOnlyServer = start(readOnlyPort, "-r");
	}

	@AfterClass
	public static void stopServers() {
		server.destroy();
		readOnlyServer.destroy();
	}

	/**
	 * Binding to port 0 lets the system pick an unused port; the socket is closed on return so the
	 * server process can bind that port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Runs the server source file with the java binary of the running JVM, passing port, database
	 * folder and any flags; the server's error output goes to the test's own.
	 */
	private static Process start(int port, String... flags) throws IOException {
		List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/FreedbServer.java", String.valueOf(port), db.toString()));
		command.addAll(Arrays.asList(flags));
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The stand-in prints one line once it listens.
		assertNotNull(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine());
		return process;
	}

	/**
	 * The properties give host and port to connect to, and user, user host, application name and
	 * version for the hello, sent as "cddb hello USER USER_HOST APP_NAME APP_VERSION".
	 */
	private static FreedbConnector connector(int port) {
		Properties config = new Properties();
		config.setProperty("REMOTE_HOST", "localhost");
		config.setProperty("PORT", String.valueOf(port));
		config.setProperty("USER", "jdoe");
		config.setProperty("USER_HOST", "client.example");
		config.setProperty("APP_NAME", "JobsTest");
		config.setProperty("APP_VERSION", "v1");
		return new FreedbConnector(config);
	}

	@Before
	public void connect() throws FreedbException {
		// connect() with no argument is expected to say hello too, so cddb commands work in every
		// test.
		conn = connector(port);
		assertTrue(conn.connect());
	}

	@After
	public void disconnect() throws FreedbException {
		conn.disconnect();
	}

	@Test
	public void connectSaysHelloAndDisconnectCloses() throws FreedbException {
		assertTrue(conn.isConnected());
		assertEquals("200", conn.getResponse().getCode());
		assertTrue(conn.getConnectionLog().toString().contains("-> cddb hello jdoe client.example JobsTest v1\n"));
		conn.disconnect();
		assertFalse(conn.isConnected());
		// After quit the server answered 230; sendCommand on the closed connector yields null.
		assertEquals("230", conn.getResponse().getCode());
		assertNull(conn.sendCommand("ver"));
	}

	@Test
	public void handshakeAfterConnectingWithoutHelloEnablesCddbCommands() throws FreedbException {
		FreedbConnector late = connector(port);
		// connect(false) skips the hello; performHandshake sends it later and fills the response
		// passed in, after which cddb lscat is accepted.
		assertTrue(late.connect(false));
		FreedbResponse response = new FreedbResponse();
		assertTrue(late.performHandshake(response));
		assertEquals("200", response.getCode());
		assertTrue(late.getConnectionLog().toString().contains("-> cddb hello jdoe"));
		assertEquals(Arrays.asList("jazz", "misc", "rock"), late.getCategories());
		late.disconnect();
	}

	@Test
	public void connectReturnsFalseWhenTheServerRefusesTheHello() throws FreedbException {
		FreedbConnector refused = connector(port);
		// a user name with a space gives the hello five arguments
		refused.setUser("j doe");
		// The server answers a hello without exactly six words with 431 and closes the connection,
		// so connect returns false and the connector does not stay connected.
		assertFalse(refused.connect());
		assertFalse(refused.isConnected());
		assertEquals("431", refused.getResponse().getCode());
	}

	@Test
	public void aReadOnlyServerIsReported() throws FreedbException {
		// isReadOnly is expected to follow the greeting code: 200 from the normal server, 201 from
		// the one started with -r.
		assertFalse(conn.isReadOnly());
		FreedbConnector readOnly = connector(readOnlyPort);
		assertTrue(readOnly.connect());
		assertTrue(readOnly.isReadOnly());
		readOnly.disconnect();
	}

	@Test
	public void readParsesTheEntry() throws FreedbException {
		FreedbRecord rec = conn.read("rock", "c20bce0f");
		assertEquals("c20bce0f", rec.getDiscId());
		assertEquals("The Quiet Engines / Harbour Lights", rec.getDiscTitle());
		assertEquals(15, rec.getTrackTitles().length);
		assertEquals(3024, rec.getDiscLength());
		// A disc id with no entry file gets 401 from the server, which read turns into null.
		assertNull(conn.read("rock", "00000000"));
	}

	@Test
	public void queryByDiscGivesOnlyTheMatches() throws FreedbException {
		// The server answers one match with a single 200 line, several with a list, and none with
		// 202, which query yields as null.
		List one = conn.query("5f096308", 8, new int[] {150, 13017, 26986, 37676, 53165, 70010, 81549, 92025}, 2405);
		assertEquals(1, one.size());
		FreedbQueryMatch match = (FreedbQueryMatch)one.get(0);
		assertEquals("jazz", match.getCategory());
		assertEquals("5f096308", match.getDiscId());
		assertEquals("Oskar Lind Quartet / Slow Rivers", match.getDiscTitle());

		List several = conn.query("8e0ced0c", 12, new int[] {150, 13048, 31757, 49673, 60809, 75870, 94764, 111530, 130781, 149297, 159370, 178292}, 3311);
		assertEquals("[jazz 8e0ced0c Mira Castell Trio / Night Sessions, misc 8e0ced0c Various / Night Sessions]", several.toString());

		assertNull(conn.query("00000000", 1, new int[] {150}, 100));
	}

	@Test
	public void queryCommandReadsExactMatchesFromLevelFour() throws FreedbException {
		assertEquals(2, conn.query(TWIN_QUERY).size());
		// setProtocolLevel is true once the server accepts the level; the same query then comes
		// back as a 210 list instead of 211.
		assertTrue(conn.setProtocolLevel(4));
		List matches = conn.query(TWIN_QUERY);
		assertEquals("210", conn.getResponse().getCode());
		assertEquals("[jazz 8e0ced0c Mira Castell Trio / Night Sessions, misc 8e0ced0c Various / Night Sessions]", matches.toString());
	}

	@Test
	public void getDiscIdAsksTheServer() throws FreedbException {
		assertEquals("c20bce0f", conn.getDiscId(15, C20BCE0F, 3024));
	}

	@Test
	public void getCategoriesListsTheCategories() throws FreedbException {
		assertEquals(Arrays.asList("jazz", "misc", "rock"), conn.getCategories());
	}

	@Test
	public void getSitesParsesEachSite() throws FreedbException {
		List sites = conn.getSites();
		assertEquals(2, sites.size());
		FreedbSite site = (FreedbSite)sites.get(0);
		assertEquals("freedb.freedb.org", site.getSite());
		assertEquals(8880, site.getPortAsInt());
		assertEquals("Random freedb server", site.getDescription());
	}

	@Test
	public void getStatsParsesTheStatus() throws FreedbException, IOException {
		FreedbStat stat = conn.getStats(true);
		assertEquals(1, stat.getCurrentProto());
		assertEquals(6, stat.getMaxProto());
		assertTrue(stat.isUpdatesAllowed());
		// At least this test's own connection is open; connections of other tests may still be
		// counted.
		assertTrue(stat.getCurrentUsers() >= 1);
		try (Stream<Path> files = Files.walk(db, 2)) {
			// Entry files sit exactly two levels below db, as category/discid, which leaves out
			// motd and sites; counting at test time keeps the check right while other tests add
			// and delete entries.
			assertEquals(files.filter(p -> p.getNameCount() == db.getNameCount() + 2).count(), stat.getTotalEntries());
		}
		// Index 1 because the kept lines begin with the reply's status text, followed by the body
		// starting at "Server status:".
		assertEquals("Server status:", stat.getAllStats().get(1));
	}

	@Test
	public void motdGivesTheMessageAndItsDate() throws FreedbException, IOException {
		FreedbMotd motd = conn.motd();
		// Every line of the file comes back followed by a newline, the last one included.
		assertEquals(String.join("\n", Files.readAllLines(db.resolve("motd"))) + "\n", motd.getMessage());
		// The motd reply gives the time as MM/dd/yy HH:mm:ss without milliseconds, so the file
		// time is cut to whole seconds before comparing.
		assertEquals(Files.getLastModifiedTime(db.resolve("motd")).toMillis() / 1000 * 1000, motd.getLastModifiedDate().getTime());
	}

	@Test
	public void protocolLevelsAreReadAndSet() throws FreedbException {
		assertEquals(1, conn.getProtocolLevel());
		assertEquals(6, conn.getMaxSupportedProtocolLevel());
		// Level 1 is already current and 7 is above the maximum of 6, so both are refused; 5 is
		// accepted and then reported as current.
		assertFalse(conn.setProtocolLevel(1));
		assertEquals("601", conn.getResponse().getCode());
		assertFalse(conn.setProtocolLevel(7));
		assertEquals("602", conn.getResponse().getCode());
		assertTrue(conn.setProtocolLevel(5));
		assertEquals(5, conn.getProtocolLevel());
	}

	@Test
	public void getVersionKeepsTheStatusLine() throws FreedbException {
		assertTrue(((String)conn.getVersion().get(0)).startsWith("FreedbServer v"));
	}

	@Test
	public void helpGivesTheUsageLines() throws FreedbException {
		assertEquals("cddb query discid ntrks off1 off2 ... nsecs\n", conn.help("cddb", "query"));
		// A subject with no usage line gets 401 from the server and yields null; the subcommand
		// may be null.
		assertNull(conn.help("nothing", null));
	}

	@Test
	public void whomListsTheUserAndHostSetBeforeConnecting() throws FreedbException {
		FreedbConnector other = connector(port);
		assertTrue(other.setUser("alice"));
		assertTrue(other.setUserHost("desk.example"));
		assertTrue(other.connect());
		// whom on this test's own connection lists every session that has said hello, so the other
		// connector shows as user@host followed by application name and version.
		assertTrue(conn.whom().contains("alice@desk.example JobsTest v1"));
		other.disconnect();
	}

	@Test
	public void getLogSendsTheCriteria() throws FreedbException {
		// One line, one day, no dates, with the day and get parts on; the server logs each line
		// before answering it, so the last line, the only one -l 1 keeps, is this log command
		// itself.
		List log = conn.getLog(new FreedbLogCriteria(1, 1, null, null, true, true));
		assertEquals(1, log.size());
		assertTrue(((String)log.get(0)).endsWith(" log -l 1 day 1 get"));
	}

	@Test
	public void putThenGetGivesTheFileBack() throws FreedbException {
		assertTrue(conn.put("notes", Arrays.asList("first", "second")));
		assertEquals(Arrays.asList("first", "second"), conn.get("notes"));
		// A file missing from the database folder gets 401 and yields null.
		assertNull(conn.get("missing"));
	}

	@Test
	public void updateIsAccepted() throws FreedbException {
		assertTrue(conn.update());
	}

	@Test
	public void validateSendsTheString() throws FreedbException {
		assertTrue(conn.validate("DTITLE=Artist / Title"));
		// The server accepts a validation line only when it is a comment or a known KEY= line;
		// anything else gets 501.
		assertFalse(conn.validate("NO ENTRY LINE"));
	}

	@Test
	public void writeThenReadBack() throws FreedbException {
		// The server stores a write only when the lines start with "# xmcd" and DISCID holds the
		// id written under.
		List entry = Arrays.asList("# xmcd", "#", "# Track frame offsets:", "#\t150", "#\t18551", "#", "# Disc length: 2980 seconds",
				"#", "# Revision: 0", "# Submitted via: JobsTest v1", "#", "DISCID=8a0ba20b", "DTITLE=Test Band / Written",
				"DYEAR=2026", "DGENRE=Test", "TTITLE0=A", "TTITLE1=B", "EXTD=", "EXTT0=", "EXTT1=", "PLAYORDER=");
		assertTrue(conn.write("misc", "8a0ba20b", entry));
		FreedbRecord rec = conn.read("misc", "8a0ba20b");
		assertEquals("Test Band / Written", rec.getDiscTitle());
		assertEquals(2980, rec.getDiscLength());
		// Under another id the same lines are refused with 501, because DISCID does not hold
		// 00000000.
		assertFalse(conn.write("misc", "00000000", entry));
		assertEquals("501", conn.getResponse().getCode());
	}

	@Test
	public void deleteRemovesTheEntry() throws FreedbException {
		assertTrue(conn.delete("misc", "700a8a09"));
		assertNull(conn.read("misc", "700a8a09"));
		// The second delete finds no file, gets 401 and returns false.
		assertFalse(conn.delete("misc", "700a8a09"));
	}

	@Test
	public void sendCommandAnswersCddbLocallyBeforeTheHello() throws FreedbException {
		FreedbConnector plain = connector(port);
		assertTrue(plain.connect(false));
		// Before the hello the connector answers cddb commands itself with 603 and sends nothing,
		// so no request line is logged; proto is not a cddb command and still goes to the server.
		assertEquals("603", plain.sendCommand("cddb lscat").getCode());
		assertFalse(plain.getConnectionLog().toString().contains("-> cddb lscat"));
		assertEquals("200 CDDB protocol level: current 1, supported 6", plain.sendCommand("proto").toString());
		plain.disconnect();
	}

	@Test
	public void theConnectionLogHoldsWhatPassed() throws FreedbException {
		// Timestamps are turned off so the tail of the log can be compared as text; each line of
		// the multi-line reply, the terminating dot included, is a separate entry.
		conn.getConnectionLog().setTimestampsEnabled(false);
		conn.getCategories();
		assertTrue(conn.getConnectionLog().toString().endsWith(
				"-> cddb lscat\n<- 210 OK, category list follows (until terminating `.')\n<- jazz\n<- misc\n<- rock\n<- .\n"));
	}
}
