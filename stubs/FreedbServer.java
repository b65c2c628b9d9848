/*
 * Stand-in for a freedb server, for running and testing the library here: the public freedb
 * servers are gone and no registry serves one. It speaks CDDBP on 127.0.0.1 only and answers
 * from a database folder of <category>/<discid> entry files in xmcd form, a motd file and a
 * sites file.
 *
 * Run: java stubs/FreedbServer.java [port] [database folder] [-r]
 * (defaults 8880 and stubs/db; -r makes it read-only)
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A small freedb (CDDBP) server: each connection is served on its own thread, and every answer
 * is read from or written to the database folder.
 */
public class FreedbServer {

	/**
	 * Name the server gives itself in its replies.
	 */
	private static final String NAME = "localhost";
	/**
	 * Highest protocol level the server supports.
	 */
	private static final int MAX_PROTO = 6;
	/**
	 * Number of users the server reports as its maximum.
	 */
	private static final int MAX_USERS = 100;
	/**
	 * Usage lines of the commands the server knows, for help.
	 */
	private static final String[] USAGE = {
		"cddb hello username hostname clientname version",
		"cddb lscat",
		"cddb query discid ntrks off1 off2 ... nsecs",
		"cddb read categ discid",
		"cddb unlink categ discid",
		"cddb write categ discid",
		"discid ntrks off1 off2 ... nsecs",
		"get file",
		"help [command [subcommand]]",
		"log [-l lines] [start date [end date]] [day [days]] [get]",
		"motd",
		"proto [level]",
		"put file",
		"quit",
		"sites",
		"stat",
		"update",
		"validate",
		"ver",
		"whom"
	};

	/**
	 * One received command line and the time it came in.
	 */
	private record LogEntry(Date time, String line) {
	}

	/**
	 * The database folder.
	 */
	private final Path db;
	/**
	 * Whether write, unlink, put and update are refused.
	 */
	private final boolean readOnly;
	/**
	 * The open connections.
	 */
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Every command line received, in order.
	 */
	private final List<LogEntry> log = Collections.synchronizedList(new ArrayList<>());

	/**
	 * @param db the database folder
	 * @param readOnly whether the server refuses changes
	 */
	public FreedbServer(Path db, boolean readOnly) {
		this.db = db;
		this.readOnly = readOnly;
	}

	/**
	 * Starts the server: <code>[port] [database folder] [-r]</code>.
	 */
	public static void main(String[] args) throws IOException {
		List<String> rest = new ArrayList<>(Arrays.asList(args));
		boolean readOnly = rest.remove("-r");
		int port = rest.size() > 0 ? Integer.parseInt(rest.get(0)) : 8880;
		Path db = Paths.get(rest.size() > 1 ? rest.get(1) : "stubs/db");
		new FreedbServer(db, readOnly).serve(port);
	}

	/**
	 * Accepts connections on the loopback address until the process ends.
	 * @param port the port to listen on
	 */
	public void serve(int port) throws IOException {
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("FreedbServer listening on 127.0.0.1:" + port + " with " + db + (readOnly ? " (read-only)" : ""));
			while (true) {
				new Thread(new Session(server.accept())).start();
			}
		}
	}

	/**
	 * @return the names of the categories, the sub-folders of the database folder, sorted
	 */
	private List<String> categories() throws IOException {
		try (Stream<Path> s = Files.list(db)) {
			return s.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * @return the number of entry files in a category
	 */
	private long countEntries(String category) throws IOException {
		try (Stream<Path> s = Files.list(db.resolve(category))) {
			return s.filter(Files::isRegularFile).count();
		}
	}

	/**
	 * @return the values of the KEY=value lines with that key, joined
	 */
	private static String value(List<String> lines, String key) {
		return lines.stream().filter(l -> l.startsWith(key + "=")).map(l -> l.substring(key.length() + 1)).collect(Collectors.joining());
	}

	/**
	 * Reads the numbers <code>ntrks off1 ... offn nsecs</code> from the words at <code>from</code>.
	 * @return the numbers, or null when one is no number or their count does not fit ntrks
	 */
	private static int[] numbers(String[] w, int from) {
		try {
			int[] v = Arrays.stream(w, Math.min(from, w.length), w.length).mapToInt(Integer::parseInt).toArray();
			return v.length > 2 && v.length == v[0] + 2 ? v : null;
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * One client connection and its state.
	 */
	private class Session implements Runnable {

		/**
		 * The client's socket.
		 */
		private final Socket socket;
		/**
		 * Lines from the client.
		 */
		private BufferedReader in;
		/**
		 * Replies to the client.
		 */
		private PrintWriter out;
		/**
		 * The protocol level of this connection.
		 */
		private int proto = 1;
		/**
		 * <code>user@host app version</code> once the client has said hello, else null.
		 */
		private volatile String hello;

		Session(Socket socket) {
			this.socket = socket;
		}

		/**
		 * Greets the client, then answers its command lines until it quits or goes.
		 */
		public void run() {
			sessions.add(this);
			try (Socket s = socket) {
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
				reply((readOnly ? "201 " : "200 ") + NAME + " CDDBP server stand-in ready at " + new Date());
				String line;
				while ((line = in.readLine()) != null) {
					log.add(new LogEntry(new Date(), line));
					if (!handle(line.trim().split("\\s+"))) {
						break;
					}
				}
			} catch (IOException ioe) {
				// the client has gone
			} finally {
				sessions.remove(this);
			}
		}

		/**
		 * Answers one command.
		 * @param w the words of the command line
		 * @return false when the connection is to be closed
		 */
		private boolean handle(String[] w) throws IOException {
			switch (w[0].toLowerCase()) {
			case "cddb":
				return cddb(w);
			case "proto":
				proto(w);
				break;
			case "discid":
				discid(w);
				break;
			case "sites":
				list("210 OK, site information follows (until terminating `.')", Files.readAllLines(db.resolve("sites")));
				break;
			case "stat":
				stat();
				break;
			case "motd":
				motd();
				break;
			case "ver":
				reply("200 FreedbServer v1.0 CDDBP server stand-in serving " + db);
				break;
			case "whom":
				List<String> users = new ArrayList<>();
				synchronized (sessions) {
					for (Session session : sessions) {
						if (session.hello != null) {
							users.add(session.hello);
						}
					}
				}
				list("210 OK, user list follows (until terminating `.')", users);
				break;
			case "help":
				help(w);
				break;
			case "log":
				log(w);
				break;
			case "get":
				get(w);
				break;
			case "put":
				put(w);
				break;
			case "update":
				reply(readOnly ? "401 Permission denied." : "200 Updating the database.");
				break;
			case "validate":
				reply("320 OK, input validation string (terminate with CR-LF)");
				String line = in.readLine();
				boolean valid = line != null && line.matches("#.*|(DISCID|DTITLE|DYEAR|DGENRE|TTITLE\\d+|EXTD|EXTT\\d+|PLAYORDER)=.*");
				reply(valid ? "200 Validation string valid." : "501 Validation string invalid.");
				break;
			case "quit":
				reply("230 " + NAME + " Closing connection.  Goodbye.");
				return false;
			default:
				reply("500 Unrecognized command.");
			}
			return true;
		}

		/**
		 * Answers a <code>cddb</code> command.
		 * @return false when the connection is to be closed
		 */
		private boolean cddb(String[] w) throws IOException {
			String sub = w.length > 1 ? w[1].toLowerCase() : "";
			if ("hello".equals(sub)) {
				if (hello != null) {
					reply("402 Already shook hands.");
				} else if (w.length != 6) {
					reply("431 Handshake not successful, closing connection.");
					return false;
				} else {
					hello = w[2] + "@" + w[3] + " " + w[4] + " " + w[5];
					reply("200 Hello and welcome " + w[2] + "@" + w[3] + " running " + w[4] + " " + w[5] + ".");
				}
			} else if (hello == null) {
				reply("409 No handshake.");
			} else if ("lscat".equals(sub)) {
				list("210 OK, category list follows (until terminating `.')", categories());
			} else if ("query".equals(sub)) {
				query(w);
			} else if (!Arrays.asList("read", "write", "unlink").contains(sub)) {
				reply("500 Unrecognized command.");
			} else if (w.length != 4) {
				reply("500 Command syntax error.");
			} else if (!"read".equals(sub) && readOnly) {
				reply("401 Permission denied.");
			} else {
				Path entry = db.resolve(w[2]).resolve(w[3]);
				String missing = "401 " + w[2] + " " + w[3] + " No such CD entry in database.";
				if ("write".equals(sub)) {
					write(w[2], w[3], entry);
				} else if (!Files.isRegularFile(entry)) {
					reply(missing);
				} else if ("read".equals(sub)) {
					list("210 " + w[2] + " " + w[3] + " CD database entry follows (until terminating `.')", Files.readAllLines(entry));
				} else {
					Files.delete(entry);
					reply("200 Disc ID deleted.");
				}
			}
			return true;
		}

		/**
		 * Lists the entries with the queried disc id in every category.
		 */
		private void query(String[] w) throws IOException {
			if (numbers(w, 3) == null) {
				reply("500 Command syntax error.");
				return;
			}
			List<String> matches = new ArrayList<>();
			for (String category : categories()) {
				Path entry = db.resolve(category).resolve(w[2]);
				if (Files.isRegularFile(entry)) {
					matches.add(category + " " + w[2] + " " + value(Files.readAllLines(entry), "DTITLE"));
				}
			}
			if (matches.isEmpty()) {
				reply("202 No match found.");
			} else if (matches.size() == 1) {
				reply("200 " + matches.get(0));
			} else if (proto >= 4) {
				list("210 Found exact matches, list follows (until terminating `.')", matches);
			} else {
				list("211 Found inexact matches, list follows (until terminating `.')", matches);
			}
		}

		/**
		 * Reads an entry up to "." and stores it when it is one for that category and disc id.
		 */
		private void write(String category, String discId, Path entry) throws IOException {
			reply("320 OK, input CDDB data (terminate with `.')");
			List<String> data = readData();
			String reason = null;
			if (!categories().contains(category)) {
				reason = "no such category " + category;
			} else if (data.isEmpty() || !data.get(0).startsWith("# xmcd")) {
				reason = "not an xmcd entry";
			} else if (!Arrays.asList(value(data, "DISCID").split("\\s*,\\s*")).contains(discId)) {
				reason = "DISCID does not hold " + discId;
			}
			if (reason != null) {
				reply("501 Entry rejected: " + reason + ".");
			} else {
				Files.write(entry, data);
				reply("200 CDDB entry accepted.");
			}
		}

		/**
		 * Reports or sets the protocol level.
		 */
		private void proto(String[] w) {
			if (w.length == 1) {
				reply("200 CDDB protocol level: current " + proto + ", supported " + MAX_PROTO);
				return;
			}
			int level = w[1].matches("\\d") ? Integer.parseInt(w[1]) : -1;
			if (level < 1 || level > MAX_PROTO) {
				reply("501 Illegal protocol level.");
			} else if (level == proto) {
				reply("502 Protocol level already " + level);
			} else {
				proto = level;
				reply("201 OK, CDDB protocol level now: " + level);
			}
		}

		/**
		 * Computes the CDDB disc id from the track offsets and the disc length.
		 */
		private void discid(String[] w) {
			int[] v = numbers(w, 1);
			if (v == null) {
				reply("500 Command syntax error.");
				return;
			}
			int tracks = v[0];
			int sum = 0;
			for (int i = 1; i <= tracks; i++) {
				for (int seconds = v[i] / 75; seconds > 0; seconds /= 10) {
					sum += seconds % 10;
				}
			}
			long length = v[tracks + 1] - v[1] / 75;
			reply(String.format("200 Disc ID is %08x", (long) (sum % 255) << 24 | (length & 0xffff) << 8 | (tracks & 0xff)));
		}

		/**
		 * Reports the server's settings, connections and entry counts.
		 */
		private void stat() throws IOException {
			String changes = readOnly ? "no" : "yes";
			List<String> body = new ArrayList<>(Arrays.asList("Server status:",
					"    current proto: " + proto,
					"    max proto: " + MAX_PROTO,
					"    gets: yes",
					"    updates: " + changes,
					"    posting: " + changes,
					"    quotes: no",
					"    current users: " + sessions.size(),
					"    max users: " + MAX_USERS,
					"    strip ext: no"));
			List<String> byCategory = new ArrayList<>();
			long total = 0;
			for (String category : categories()) {
				long count = countEntries(category);
				total += count;
				byCategory.add("    " + category + ": " + count);
			}
			body.add("Database entries: " + total);
			body.add("Database entries by category:");
			body.addAll(byCategory);
			list("210 OK, status information follows (until terminating `.')", body);
		}

		/**
		 * Sends the motd file with its modification time.
		 */
		private void motd() throws IOException {
			Path motd = db.resolve("motd");
			if (!Files.isRegularFile(motd)) {
				reply("401 No message of the day available.");
				return;
			}
			String date = new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date(Files.getLastModifiedTime(motd).toMillis()));
			list("210 Last modified: " + date + " MOTD follows (until terminating `.')", Files.readAllLines(motd));
		}

		/**
		 * Sends the usage lines of all commands, or of the command asked for.
		 */
		private void help(String[] w) {
			String subject = String.join(" ", Arrays.copyOfRange(w, 1, w.length)).toLowerCase();
			List<String> found = new ArrayList<>();
			for (String usage : USAGE) {
				if (subject.isEmpty() || (usage + " ").startsWith(subject + " ")) {
					found.add(usage);
				}
			}
			if (found.isEmpty()) {
				reply("401 No help information available.");
			} else {
				list("210 OK, help information follows (until terminating `.')", found);
			}
		}

		/**
		 * Sends the command lines received, as the criteria of the log command select them.
		 */
		private void log(String[] w) {
			SimpleDateFormat df = new SimpleDateFormat("HHmmssMMddyyyy");
			df.setLenient(false);
			Integer lines = null;
			Integer days = null;
			Date start = null;
			Date end = null;
			try {
				for (int i = 1; i < w.length; i++) {
					if ("-l".equals(w[i])) {
						lines = Integer.valueOf(w[++i]);
					} else if ("day".equals(w[i])) {
						days = i + 1 < w.length && w[i + 1].matches("\\d+") ? Integer.valueOf(w[++i]) : 1;
					} else if ("get".equals(w[i])) {
						// the lines are always sent
					} else if (start == null) {
						start = df.parse(w[i]);
					} else if (end == null) {
						end = df.parse(w[i]);
					} else {
						throw new ParseException(w[i], 0);
					}
				}
			} catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
				reply("500 Command syntax error.");
				return;
			}
			SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long since = days == null ? Long.MIN_VALUE : System.currentTimeMillis() - days * 86400000L;
			List<String> found = new ArrayList<>();
			synchronized (log) {
				for (LogEntry entry : log) {
					Date time = entry.time();
					if ((start == null || !time.before(start)) && (end == null || !time.after(end)) && time.getTime() >= since) {
						found.add(shown.format(time) + " " + entry.line());
					}
				}
			}
			if (lines != null && found.size() > lines) {
				found = found.subList(found.size() - lines, found.size());
			}
			list("211 OK, log follows (until terminating `.')", found);
		}

		/**
		 * Sends a file of the database folder.
		 */
		private void get(String[] w) throws IOException {
			Path file = w.length == 2 ? db.resolve(w[1]) : null;
			if (file == null) {
				reply("500 Command syntax error.");
			} else if (!Files.isRegularFile(file)) {
				reply("401 No such file.");
			} else {
				list("210 OK, file contents follow (until terminating `.')", Files.readAllLines(file));
			}
		}

		/**
		 * Reads lines up to "." and writes them as a file of the database folder.
		 */
		private void put(String[] w) throws IOException {
			if (w.length != 2) {
				reply("500 Command syntax error.");
			} else if (readOnly) {
				reply("401 Permission denied.");
			} else {
				reply("320 OK, input file data (terminate with `.')");
				Files.write(db.resolve(w[1]), readData());
				reply("200 Put successful.");
			}
		}

		/**
		 * @return the lines the client sends up to a lone "." line
		 */
		private List<String> readData() throws IOException {
			List<String> data = new ArrayList<>();
			String line;
			while ((line = in.readLine()) != null && !".".equals(line)) {
				data.add(line);
			}
			return data;
		}

		/**
		 * Sends a status line, the body lines and the terminating "." line.
		 */
		private void list(String status, List<String> body) {
			out.print(status + "\r\n");
			for (String line : body) {
				out.print(line + "\r\n");
			}
			reply(".");
		}

		/**
		 * Sends one line.
		 */
		private void reply(String line) {
			out.print(line + "\r\n");
			out.flush();
		}
	}
}
