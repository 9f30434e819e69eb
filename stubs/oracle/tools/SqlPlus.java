/*
 * Stand-in for Oracle's command-line client SQL*Plus (sqlplus), which cannot be had here; the
 * command stubs/bin/sqlplus starts it. The DB tool's migration calls it as
 *   sqlplus <user>/<password>@//<host>:<port>/<service> @"<script file>"
 * or with @<service> for a TNS name, taken as that service on this machine. It logs in through
 * the stand-in driver (oracle.jdbc.OracleDriver) and runs the script's statements on the user's
 * schema as SQL*Plus does: a statement ends with ';' at the end of a line, a PL/SQL block with
 * '/' on a line of its own; lines starting with -- or REM are comments, PROMPT prints its text,
 * EXIT or QUIT ends the script. An error is printed and the script goes on; the work is committed
 * at the end. Unlike SQL*Plus it ends with the script instead of reading commands from its input.
 */
package oracle.tools;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

public final class SqlPlus {

	private SqlPlus() {
	}

	public static void main(String[] args) {
		// the file follows @, in quotes that no shell has taken off, and may hold blanks
		String file = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).replaceFirst("^@", "").replace("\"", "");
		try (Connection c = connect(args[0])) {
			System.out.println("Connected.");
			c.setAutoCommit(false);
			run(c, Files.readAllLines(Paths.get(file), Charset.defaultCharset()).toArray(new String[0]));
			c.commit();
		} catch (IOException e) {
			System.out.println("SP2-0310: unable to open file \"" + file + "\"");
		} catch (SQLException e) {
			System.out.println("ERROR:");
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Logs in with user/password@connect identifier.
	 */
	static Connection connect(String login) throws SQLException {
		int slash = login.indexOf('/');
		int at = login.lastIndexOf('@');
		String service = login.substring(at + 1);
		try {
			Class.forName("oracle.jdbc.OracleDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection("jdbc:oracle:thin:@" + (service.startsWith("//") ? service : "localhost:1521/" + service),
				login.substring(0, slash), login.substring(slash + 1, at));
	}

	private static void run(Connection c, String[] lines) {
		StringBuilder sql = new StringBuilder();
		for (String line : lines) {
			String t = line.trim();
			if (sql.length() == 0) {
				if (t.isEmpty() || t.startsWith("--") || t.matches("(?i)REM(ARK)?\\b.*")) {
					continue;
				}
				if (t.matches("(?i)PROMPT\\b.*")) {
					System.out.println(t.substring(6).trim());
					continue;
				}
				if (t.matches("(?i)(EXIT|QUIT)\\b.*")) {
					return;
				}
			}
			// A '/' after a statement ended by ';' runs an empty statement and prints an error
			// here, where SQL*Plus runs the last statement again.
			if (t.equals("/")) {
				execute(c, sql.toString().trim());
				sql.setLength(0);
			} else {
				// Blank lines stay inside the statement here, where SQL*Plus by default ends the
				// statement at a blank line without running it.
				sql.append(line).append('\n');
				boolean block = sql.toString().trim().matches("(?is)(BEGIN|DECLARE|CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|TRIGGER|PACKAGE)).*");
				if (t.endsWith(";") && !block) {
					execute(c, sql.substring(0, sql.lastIndexOf(";")).trim());
					sql.setLength(0);
				}
			}
		}
	}

	private static void execute(Connection c, String sql) {
		try (Statement s = c.createStatement()) {
			if (s.execute(sql)) {
				ResultSet rs = s.getResultSet();
				int n = 0;
				for (; rs.next(); n++) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.append(i > 1 ? "\t" : "").append(rs.getString(i));
					}
					System.out.println(row);
				}
				System.out.println(n == 0 ? "no rows selected" : n + (n == 1 ? " row" : " rows") + " selected.");
			} else {
				System.out.println(feedback(sql.split("\\s+"), s.getUpdateCount()));
			}
		} catch (SQLException e) {
			System.out.println("ERROR:");
			System.out.println(e.getMessage());
		}
	}

	/**
	 * SQL*Plus's message after a statement, such as "1 row updated." or "Table created.".
	 */
	private static String feedback(String[] words, int count) {
		String verb = words[0].toUpperCase();
		if (verb.matches("INSERT|UPDATE|DELETE|MERGE")) {
			return count + (count == 1 ? " row " : " rows ") + (verb.equals("INSERT") ? "created" : verb.toLowerCase() + "d") + ".";
		}
		if (verb.matches("CREATE|ALTER|DROP") && words.length > 1) {
			String object = words[words[1].equalsIgnoreCase("OR") && words.length > 3 ? 3 : 1].toLowerCase();
			return Character.toUpperCase(object.charAt(0)) + object.substring(1) + " " + (verb.equals("DROP") ? "dropped" : verb.equals("ALTER") ? "altered" : "created") + ".";
		}
		return Character.toUpperCase(verb.charAt(0)) + verb.substring(1).toLowerCase() + " complete.";
	}
}
