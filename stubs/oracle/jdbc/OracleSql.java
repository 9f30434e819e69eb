/*
 * Part of the stand-in for the Oracle JDBC thin driver (see OracleDriver): the Oracle statements
 * that H2 lacks and the programs send, and Oracle's error numbers where the programs tell errors
 * apart by them. Connections and statements given out are proxies of H2's that pass all else on.
 *
 * Handled statements:
 *   SET ROLE r IDENTIFIED BY pw (DBSessionCustomizer)
 *       H2 roles carry no password and a granted role is in force from the login on, so the
 *       statement only checks that the role is granted to the user (an H2 administrator may set
 *       any existing role); otherwise ORA-01924.
 *   ALTER USER u IDENTIFIED BY "new" REPLACE "old" (DBFactoryClient.changePassword)
 *       checks the old password by logging in with it (ORA-28008 if wrong), then sets the new one.
 *   ALTER TABLE t ADD CONSTRAINT FK_CONFIGASS_OWNER_ID / FK_S_REVIEW_ID ... (EclipseLink's table
 *       generation) does nothing: the running database has neither key, as CONFIGASS.OWNER_ID is
 *       shared by owners of all types and S_REVIEW_RATING_COUNTS is a view (DatabaseSetup).
 *   CREATE OR REPLACE PROCEDURE p AS ... / {call p()} / DROP PROCEDURE p (the DB tool's schema
 *       cleanup DBCommand.CMD_CLEAN_SCHEMA)
 *       the procedure is kept in memory for the schema while the program runs; calling it runs
 *       the part of PL/SQL it is written in: declarations, CURSOR c IS select, OPEN, FETCH INTO,
 *       EXIT WHEN c%NOTFOUND, LOOP ... END LOOP, CLOSE and EXECUTE IMMEDIATE of '...' || v.
 *   DROP TABLE ... PURGE: H2 has no recycle bin, PURGE is dropped.
 *   The data dictionary views USER_USERS, USER_TABLES, USER_TAB_COLUMNS, USER_SEQUENCES,
 *       USER_VIEWS, USER_OBJECTS, USER_INDEXES, USER_IND_COLUMNS, USER_CONSTRAINTS and
 *       USER_CONS_COLUMNS are read from H2's INFORMATION_SCHEMA for the schema of the session's
 *       user; H2 accounts do not expire, so USER_USERS gives ACCOUNT_STATUS 'OPEN' and no
 *       EXPIRY_DATE; USER_OBJECTS lists the procedures above; USER_INDEXES and USER_IND_COLUMNS
 *       give the index that H2 makes for a key its constraint's name, as Oracle does.
 *   Decimals of a column without a fixed scale are read as Oracle gives them (20, not 2E+1).
 *   executeQuery of a statement that returns no rows (DBTools sends its updates so): as Oracle's
 *       driver, it runs the statement and gives an empty result.
 * Error numbers: H2's wrong user or password becomes ORA-01017, a value too long for its column
 * ORA-12899.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;
import org.h2.tools.SimpleResultSet;

final class OracleSql {

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

	/** An Oracle name, unquoted or in double quotes. */
	private static final String NAME = "(\"[^\"]+\"|[A-Za-z][\\w$#]*)";

	/**
	 * Takes one role only; Oracle's SET ROLE also takes a list of roles, ALL or NONE, which do not
	 * match here and go on to H2.
	 */
	private static final Pattern SET_ROLE = Pattern.compile("SET\\s+ROLE\\s+" + NAME + "\\s+IDENTIFIED\\s+BY\\s+\\S+", FLAGS);

	private static final Pattern ALTER_USER_PASSWORD = Pattern.compile(
			"ALTER\\s+USER\\s+" + NAME + "\\s+IDENTIFIED\\s+BY\\s+\"([^\"]*)\"\\s+REPLACE\\s+\"([^\"]*)\"", FLAGS);

	private static final Pattern CREATE_PROCEDURE = Pattern.compile(
			"CREATE\\s+(?:OR\\s+REPLACE\\s+)?PROCEDURE\\s+" + NAME + "\\s+(?:AS|IS)\\s+(.*)", FLAGS);

	private static final Pattern CALL_PROCEDURE = Pattern.compile("\\{?\\s*CALL\\s+" + NAME + "\\s*(?:\\(\\s*\\))?\\s*\\}?", FLAGS);

	private static final Pattern DROP_PROCEDURE = Pattern.compile("DROP\\s+PROCEDURE\\s+" + NAME, FLAGS);

	private static final Pattern ADD_ABSENT_KEY = Pattern.compile(
			"ALTER\\s+TABLE\\s+\\S+\\s+ADD\\s+CONSTRAINT\\s+(FK_CONFIGASS_OWNER_ID|FK_S_REVIEW_ID)\\s.*", FLAGS);

	private static final Pattern DROP_TABLE_PURGE = Pattern.compile("(DROP\\s+TABLE\\s+.*?)\\s+PURGE", FLAGS);

	/**
	 * The session's indexes with their Oracle names: H2 names the index that it makes for a key
	 * itself (H2_NAME), Oracle after the key's constraint (a primary or unique key's before a
	 * foreign key's that shares it).
	 */
	private static final String INDEXES = "(SELECT I.INDEX_NAME AS H2_NAME, CASE WHEN I.IS_GENERATED AND K.CONSTRAINT_NAME IS NOT NULL"
			+ " THEN K.CONSTRAINT_NAME ELSE I.INDEX_NAME END AS INDEX_NAME, I.TABLE_NAME, I.INDEX_TYPE_NAME FROM INFORMATION_SCHEMA.INDEXES I"
			+ " LEFT JOIN (SELECT INDEX_NAME, COALESCE(MIN(CASE WHEN CONSTRAINT_TYPE <> 'FOREIGN KEY' THEN CONSTRAINT_NAME END), MIN(CONSTRAINT_NAME))"
			+ " AS CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE INDEX_SCHEMA = CURRENT_USER GROUP BY INDEX_NAME) K"
			+ " ON K.INDEX_NAME = I.INDEX_NAME WHERE I.TABLE_SCHEMA = CURRENT_USER) I";

	/** The data dictionary views and their H2 queries; USER_OBJECTS is built per schema. */
	private static final Map<String, String> DICTIONARY = new HashMap<String, String>();
	static {
		// Each view has only the columns selected here, where Oracle's have many more; a query
		// naming any other column fails.
		DICTIONARY.put("USER_USERS",
				"SELECT CURRENT_USER AS USERNAME, 'OPEN' AS ACCOUNT_STATUS, CAST(NULL AS DATE) AS EXPIRY_DATE FROM DUAL");
		DICTIONARY.put("USER_TABLES",
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_USER AND TABLE_TYPE = 'BASE TABLE'");
		// DATA_TYPE holds H2's type names, not Oracle's such as VARCHAR2.
		DICTIONARY.put("USER_TAB_COLUMNS",
				"SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_DEFAULT AS DATA_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_USER");
		DICTIONARY.put("USER_SEQUENCES",
				"SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = CURRENT_USER");
		DICTIONARY.put("USER_VIEWS",
				"SELECT TABLE_NAME AS VIEW_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_USER AND TABLE_TYPE = 'VIEW'");
		DICTIONARY.put("USER_OBJECTS", null);
		// INDEX_TYPE is always NORMAL here, whatever kind of index Oracle would report.
		DICTIONARY.put("USER_INDEXES", "SELECT INDEX_NAME, TABLE_NAME, 'NORMAL' AS INDEX_TYPE, CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX')"
				+ " THEN 'UNIQUE' ELSE 'NONUNIQUE' END AS UNIQUENESS FROM " + INDEXES);
		DICTIONARY.put("USER_IND_COLUMNS", "SELECT I.INDEX_NAME, C.TABLE_NAME, C.COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS C JOIN " + INDEXES
				+ " ON I.H2_NAME = C.INDEX_NAME WHERE C.TABLE_SCHEMA = CURRENT_USER");
		DICTIONARY.put("USER_CONSTRAINTS", "SELECT C.CONSTRAINT_NAME, C.TABLE_NAME, CASE C.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P'"
				+ " WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS CONSTRAINT_TYPE, K.CHECK_CLAUSE AS SEARCH_CONDITION,"
				+ " CASE C.IS_DEFERRABLE WHEN 'YES' THEN 'DEFERRABLE' ELSE 'NOT DEFERRABLE' END AS DEFERRABLE,"
				+ " CASE C.INITIALLY_DEFERRED WHEN 'YES' THEN 'DEFERRED' ELSE 'IMMEDIATE' END AS DEFERRED FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
				+ " LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS K ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
				+ " WHERE C.TABLE_SCHEMA = CURRENT_USER");
		// A foreign key's own columns; INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE lists the referenced ones too.
		DICTIONARY.put("USER_CONS_COLUMNS", "SELECT CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE"
				+ " WHERE TABLE_SCHEMA = CURRENT_USER UNION SELECT U.CONSTRAINT_NAME, U.TABLE_NAME, U.COLUMN_NAME"
				+ " FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE U JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS K"
				+ " ON K.CONSTRAINT_SCHEMA = U.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = U.CONSTRAINT_NAME WHERE U.TABLE_SCHEMA = CURRENT_USER");
	}

	private static final Pattern DICTIONARY_NAME = Pattern.compile(
			"(?<![.\"\\w])(USER_USERS|USER_TABLES|USER_TAB_COLUMNS|USER_SEQUENCES|USER_VIEWS|USER_OBJECTS|USER_INDEXES|USER_IND_COLUMNS"
			+ "|USER_CONSTRAINTS|USER_CONS_COLUMNS)(?![\\w\"])"
			// the alias that follows, if any
			+ "(\\s+(?!(?:WHERE|ORDER|GROUP|HAVING|UNION|MINUS|INTERSECT|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|ON|CONNECT|START|FOR)\\b)[A-Za-z]\\w*)?",
			Pattern.CASE_INSENSITIVE);

	/** Procedures by database URL, schema and name, each with the text after AS. */
	private static final Map<String, String> PROCEDURES = new ConcurrentHashMap<String, String>();

	private final Connection h2;

	private final String h2Url;

	/** The session's user, whose schema the session works in. */
	private final String user;

	private OracleSql(Connection h2, String h2Url, String user) {
		this.h2 = h2;
		this.h2Url = h2Url;
		this.user = user;
	}

	/**
	 * Moves the new H2 session into the schema of its user and gives out the connection proxy.
	 */
	static Connection open(Connection h2, String h2Url) throws SQLException {
		String user;
		boolean admin = false;
		Statement s = h2.createStatement();
		try {
			ResultSet rs = s.executeQuery("SELECT CURRENT_USER FROM DUAL");
			rs.next();
			user = rs.getString(1);
			rs = s.executeQuery("SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER");
			if (rs.next()) {
				admin = rs.getBoolean(1);
			}
			try {
				s.execute("SET SCHEMA " + quote(user));
			} catch (SQLException e) {
				if (e.getErrorCode() != ErrorCode.SCHEMA_NOT_FOUND_1) {
					throw e;
				}
				if (admin) {
					s.execute("CREATE SCHEMA " + quote(user) + " AUTHORIZATION " + quote(user));
					s.execute("SET SCHEMA " + quote(user));
				}
			}
		} finally {
			s.close();
		}
		OracleSql sql = new OracleSql(h2, h2Url, user);
		return (Connection) Proxy.newProxyInstance(OracleSql.class.getClassLoader(),
				new Class<?>[] { Connection.class }, sql.new ConnectionHandler());
	}

	/**
	 * Oracle's error for H2's where the programs check the number.
	 */
	static SQLException translate(SQLException e) {
		switch (e.getErrorCode()) {
			case ErrorCode.WRONG_USER_OR_PASSWORD:
				return new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
			case ErrorCode.VALUE_TOO_LONG_2:
				return new SQLException("ORA-12899: value too large for column: " + e.getMessage(), "72000", 12899, e);
			// All other errors keep H2's codes and messages, where Oracle's driver gives an ORA
			// number for each.
			default:
				return e;
		}
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** An unquoted Oracle name in upper case, a quoted one as written. */
	private static String name(String oracleName) {
		return oracleName.startsWith("\"") ? oracleName.substring(1, oracleName.length() - 1) : oracleName.toUpperCase();
	}

	private String procedureKey(String procedure) {
		return h2Url + '/' + user + '/' + procedure;
	}

	// ------------------------------------------------------------ statements

	/**
	 * True if the statement is one handled here and not by H2.
	 */
	private boolean isOwn(String sql) {
		String s = sql.trim();
		if (SET_ROLE.matcher(s).matches() || ALTER_USER_PASSWORD.matcher(s).matches()
				|| CREATE_PROCEDURE.matcher(s).matches() || DROP_PROCEDURE.matcher(s).matches()
				|| ADD_ABSENT_KEY.matcher(s).matches()) {
			return true;
		}
		Matcher call = CALL_PROCEDURE.matcher(s);
		return call.matches() && PROCEDURES.containsKey(procedureKey(name(call.group(1))));
	}

	/**
	 * Runs a statement handled here; none of them returns rows, an absent key needs nothing.
	 */
	private void executeOwn(String sql) throws SQLException {
		String s = sql.trim();
		Matcher m;
		if ((m = SET_ROLE.matcher(s)).matches()) {
			setRole(name(m.group(1)));
		} else if ((m = ALTER_USER_PASSWORD.matcher(s)).matches()) {
			changePassword(name(m.group(1)), m.group(2), m.group(3));
		} else if ((m = CREATE_PROCEDURE.matcher(s)).matches()) {
			// The text is stored unchecked, so its errors show only when it is called, where
			// Oracle reports them at CREATE.
			PROCEDURES.put(procedureKey(name(m.group(1))), m.group(2));
		} else if ((m = DROP_PROCEDURE.matcher(s)).matches()) {
			if (PROCEDURES.remove(procedureKey(name(m.group(1)))) == null) {
				throw new SQLException("ORA-04043: object " + m.group(1) + " does not exist", "42000", 4043);
			}
		} else if ((m = CALL_PROCEDURE.matcher(s)).matches()) {
			new PlSql(PROCEDURES.get(procedureKey(name(m.group(1))))).run();
		}
	}

	/**
	 * Non-administrators see in INFORMATION_SCHEMA.ROLES only the roles granted to them,
	 * administrators all roles.
	 */
	private void setRole(String role) throws SQLException {
		PreparedStatement ps = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?");
		try {
			ps.setString(1, role);
			ResultSet rs = ps.executeQuery();
			rs.next();
			if (rs.getInt(1) == 0) {
				throw new SQLException("ORA-01924: role '" + role + "' not granted or does not exist", "42000", 1924);
			}
		} finally {
			ps.close();
		}
	}

	private void changePassword(String userName, String newPassword, String oldPassword) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", userName);
		info.setProperty("password", oldPassword);
		Connection check;
		try {
			check = new org.h2.Driver().connect(h2Url, info);
		} catch (SQLException e) {
			if (e.getErrorCode() == ErrorCode.WRONG_USER_OR_PASSWORD) {
				throw new SQLException("ORA-28008: invalid old password", "72000", 28008, e);
			}
			throw e;
		}
		check.close();
		PreparedStatement ps = h2.prepareStatement("ALTER USER " + quote(userName) + " SET PASSWORD ?");
		try {
			ps.setString(1, newPassword);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * The statement as H2 reads it: PURGE of DROP TABLE left out, the data dictionary views
	 * replaced by queries of H2's.
	 */
	private String rewrite(String sql) throws SQLException {
		String s = sql;
		Matcher purge = DROP_TABLE_PURGE.matcher(s.trim());
		if (purge.matches()) {
			s = purge.group(1);
		}
		if (s.toUpperCase().indexOf("USER_") < 0) {
			return s;
		}
		Matcher m = DICTIONARY_NAME.matcher(s);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String view = m.group(1).toUpperCase();
			String query = view.equals("USER_OBJECTS") ? getUserObjectsQuery()
					: view.startsWith("USER_IND") ? getValuesQuery(view) : DICTIONARY.get(view);
			m.appendReplacement(result, Matcher.quoteReplacement("(" + query + ") " + (m.group(2) == null ? view : m.group(2).trim())));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * The procedures of the session's schema; their names are Oracle names without quotes.
	 */
	private String getUserObjectsQuery() {
		// Only procedures are listed; Oracle's USER_OBJECTS also lists the schema's tables, views,
		// indexes and sequences.
		String prefix = procedureKey("");
		StringBuilder values = new StringBuilder();
		for (String key : new TreeMap<String, String>(PROCEDURES).keySet()) {
			String procedure = key.substring(prefix.length());
			if (key.startsWith(prefix) && procedure.indexOf('/') < 0 && procedure.matches("[\\w$#]+")) {
				values.append(values.length() == 0 ? "" : ", ").append("('").append(procedure).append("', 'PROCEDURE')");
			}
		}
		if (values.length() == 0) {
			return "SELECT CAST(NULL AS VARCHAR(128)) AS OBJECT_NAME, CAST(NULL AS VARCHAR(23)) AS OBJECT_TYPE FROM DUAL WHERE 1 = 0";
		}
		return "SELECT OBJECT_NAME, OBJECT_TYPE FROM (VALUES " + values + ") V(OBJECT_NAME, OBJECT_TYPE)";
	}

	/**
	 * The rows of the view's query, read once and handed to H2 as a table of the session's
	 * variables (one per column, set as parameters): H2 would run the query of a view again for
	 * each row that it joins, too slow where the index names are looked up.
	 */
	private String getValuesQuery(String view) throws SQLException {
		StringBuilder table = new StringBuilder();
		Statement s = h2.createStatement();
		try {
			ResultSet rs = s.executeQuery(DICTIONARY.get(view));
			int count = rs.getMetaData().getColumnCount();
			List<List<String>> columns = new ArrayList<List<String>>();
			for (int i = 1; i <= count; i++) {
				columns.add(new ArrayList<String>());
			}
			while (rs.next()) {
				for (int i = 1; i <= count; i++) {
					columns.get(i - 1).add(rs.getString(i));
				}
			}
			for (int i = 1; i <= count; i++) {
				String variable = "@" + view + "_" + i;
				PreparedStatement set = h2.prepareStatement("SET " + variable + " = ?");
				try {
					set.setObject(1, columns.get(i - 1).toArray(new String[0]));
					set.execute();
				} finally {
					set.close();
				}
				// Every column comes back as VARCHAR, whatever type Oracle gives it.
				table.append(i == 1 ? "" : ", ").append(rs.getMetaData().getColumnLabel(i)).append(" VARCHAR = ").append(variable);
			}
		} finally {
			s.close();
		}
		return "SELECT * FROM TABLE(" + table + ")";
	}

	/**
	 * Runs a statement of a procedure, as the programs' own statements are run.
	 */
	private void executeNested(String sql) throws SQLException {
		if (isOwn(sql)) {
			executeOwn(sql);
			return;
		}
		Statement s = h2.createStatement();
		try {
			s.execute(rewrite(sql));
		} finally {
			s.close();
		}
	}

	// ------------------------------------------------------------ PL/SQL

	/**
	 * One call of a procedure: the part of PL/SQL described at the top of this file.
	 */
	private final class PlSql {

		private final Map<String, String> cursorQueries = new HashMap<String, String>();

		private final Map<String, Iterator<String>> openCursors = new HashMap<String, Iterator<String>>();

		private final Map<String, Boolean> found = new HashMap<String, Boolean>();

		private final Map<String, String> variables = new HashMap<String, String>();

		/** The statements of the body; LOOP and END LOOP stand alone. */
		private final List<String> body = new ArrayList<String>();

		PlSql(String text) throws SQLException {
			boolean inBody = false;
			for (String piece : splitStatements(text)) {
				String s = piece.trim();
				if (!inBody) {
					Matcher begin = Pattern.compile("BEGIN\\b(.*)", FLAGS).matcher(s);
					if (begin.matches()) {
						inBody = true;
						s = begin.group(1).trim();
					} else {
						Matcher cursor = Pattern.compile("CURSOR\\s+(\\w+)\\s+IS\\s+(.*)", FLAGS).matcher(s);
						// Anything but CURSOR is skipped, initial values included, so a variable
						// has a value only once FETCH sets it; Oracle sets it at the declaration.
						if (cursor.matches()) {
							cursorQueries.put(cursor.group(1).toUpperCase(), cursor.group(2));
						}
						// Variable declarations need nothing: variables hold text.
						continue;
					}
				}
				Matcher loop;
				while ((loop = Pattern.compile("LOOP\\b(.*)", FLAGS).matcher(s)).matches()) {
					body.add("LOOP");
					s = loop.group(1).trim();
				}
				if (s.matches("(?is)END\\s+LOOP")) {
					body.add("END LOOP");
				} else if (s.matches("(?is)END(\\s+\\w+)?")) {
					break;
				} else if (s.length() > 0) {
					body.add(s);
				}
			}
			if (!inBody) {
				throw new SQLException("ORA-06550: procedure without BEGIN", "65000", 6550);
			}
		}

		void run() throws SQLException {
			run(0, body.size());
		}

		/**
		 * Runs the statements from..to-1; false if an EXIT left the innermost loop.
		 */
		private boolean run(int from, int to) throws SQLException {
			for (int i = from; i < to; i++) {
				String s = body.get(i);
				Matcher m;
				if (s.equals("LOOP")) {
					int end = findEndLoop(i);
					while (run(i + 1, end)) {
						// repeats until EXIT
					}
					i = end;
				} else if ((m = Pattern.compile("OPEN\\s+(\\w+)", FLAGS).matcher(s)).matches()) {
					openCursor(m.group(1).toUpperCase());
				} else if ((m = Pattern.compile("FETCH\\s+(\\w+)\\s+INTO\\s+(\\w+)", FLAGS).matcher(s)).matches()) {
					Iterator<String> rows = openCursors.get(m.group(1).toUpperCase());
					if (rows == null) {
						throw new SQLException("ORA-01001: invalid cursor " + m.group(1), "24000", 1001);
					}
					found.put(m.group(1).toUpperCase(), rows.hasNext());
					if (rows.hasNext()) {
						variables.put(m.group(2).toUpperCase(), rows.next());
					}
				} else if ((m = Pattern.compile("EXIT\\s+WHEN\\s+(\\w+)%NOTFOUND", FLAGS).matcher(s)).matches()) {
					if (!Boolean.TRUE.equals(found.get(m.group(1).toUpperCase()))) {
						// Outside any LOOP this ends the whole call, where Oracle refuses to
						// compile an EXIT there.
						return false;
					}
				} else if ((m = Pattern.compile("CLOSE\\s+(\\w+)", FLAGS).matcher(s)).matches()) {
					openCursors.remove(m.group(1).toUpperCase());
				} else if ((m = Pattern.compile("EXECUTE\\s+IMMEDIATE\\s+(.*)", FLAGS).matcher(s)).matches()) {
					executeNested(evaluate(m.group(1)));
				} else {
					throw new SQLException("ORA-06550: statement not supported here: " + s, "65000", 6550);
				}
			}
			return true;
		}

		private int findEndLoop(int loop) throws SQLException {
			int depth = 0;
			for (int i = loop + 1; i < body.size(); i++) {
				if (body.get(i).equals("LOOP")) {
					depth++;
				} else if (body.get(i).equals("END LOOP")) {
					if (depth == 0) {
						return i;
					}
					depth--;
				}
			}
			throw new SQLException("ORA-06550: LOOP without END LOOP", "65000", 6550);
		}

		/**
		 * Reads all rows at OPEN, so the statements of the loop may drop what the cursor lists.
		 */
		private void openCursor(String cursor) throws SQLException {
			String query = cursorQueries.get(cursor);
			if (query == null) {
				throw new SQLException("ORA-06550: cursor " + cursor + " not declared", "65000", 6550);
			}
			List<String> rows = new ArrayList<String>();
			Statement s = h2.createStatement();
			try {
				ResultSet rs = s.executeQuery(rewrite(query));
				while (rs.next()) {
					// Only the first column is kept, as text, and FETCH fills one variable; Oracle
					// fetches every column of the row.
					rows.add(rs.getString(1));
				}
			} finally {
				s.close();
			}
			openCursors.put(cursor, rows.iterator());
		}

		/**
		 * 'text' || variable || ... joined; a variable without a value gives nothing, as NULL in
		 * Oracle's concatenation.
		 */
		private String evaluate(String expression) throws SQLException {
			StringBuilder result = new StringBuilder();
			for (String part : split(expression, "||")) {
				String p = part.trim();
				if (p.startsWith("'") && p.endsWith("'") && p.length() >= 2) {
					result.append(p.substring(1, p.length() - 1).replace("''", "'"));
				} else if (variables.containsKey(p.toUpperCase())) {
					String value = variables.get(p.toUpperCase());
					result.append(value == null ? "" : value);
				} else {
					throw new SQLException("ORA-06550: unknown variable " + p, "65000", 6550);
				}
			}
			return result.toString();
		}
	}

	private static List<String> splitStatements(String text) {
		return split(text, ";");
	}

	/**
	 * Splits at each separator outside single quotes.
	 */
	private static List<String> split(String text, String separator) {
		List<String> parts = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && text.startsWith(separator, i)) {
				parts.add(text.substring(start, i));
				start = i + separator.length();
				i = start - 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	// ------------------------------------------------------------ proxies

	/**
	 * equals and hashCode of a proxy are those of the proxy itself, as pools find connections by
	 * equals; null for all other methods.
	 */
	private static Object identity(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("equals") && args != null && args.length == 1 && method.getParameterTypes()[0] == Object.class) {
			return Boolean.valueOf(proxy == args[0]);
		}
		if (method.getName().equals("hashCode") && (args == null || args.length == 0)) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		return null;
	}

	/**
	 * Results whose decimals read as Oracle's driver gives them: H2 gives a whole number of a
	 * column without a fixed scale (NUMBER) as 2E+1, Oracle as 20.
	 */
	private static ResultSet decimalsAsOracle(final ResultSet rs) {
		return (ResultSet) Proxy.newProxyInstance(OracleSql.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object identity = identity(proxy, method, args);
						Object value = identity != null ? identity : OracleSql.invoke(rs, method, args);
						return value instanceof BigDecimal && ((BigDecimal) value).scale() < 0 ? ((BigDecimal) value).setScale(0) : value;
					}
				});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw (cause instanceof SQLException) ? translate((SQLException) cause) : cause;
		}
	}

	private final class ConnectionHandler implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object identity = identity(proxy, method, args);
			if (identity != null) {
				return identity;
			}
			String name = method.getName();
			if (name.equals("createStatement")) {
				return statementProxy(Statement.class, (Statement) OracleSql.invoke(h2, method, args), null);
			}
			if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args != null && args[0] instanceof String) {
				Class<? extends Statement> type = name.equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
				String sql = (String) args[0];
				if (isOwn(sql)) {
					// Nothing for H2 to prepare; the statement runs when it is executed.
					return statementProxy(type, h2.createStatement(), sql);
				}
				args[0] = rewrite(sql);
				return statementProxy(type, (Statement) OracleSql.invoke(h2, method, args), null);
			}
			return OracleSql.invoke(h2, method, args);
		}
	}

	private Statement statementProxy(Class<? extends Statement> type, Statement target, String ownSql) {
		return (Statement) Proxy.newProxyInstance(OracleSql.class.getClassLoader(), new Class<?>[] { type },
				new StatementHandler(target, ownSql));
	}

	/**
	 * Statements: own statements run here, all others go to H2 as rewritten.
	 */
	private final class StatementHandler implements InvocationHandler {

		private final Statement target;

		/** The prepared own statement, null for H2's. */
		private final String ownSql;

		/** An own statement ran last: its update count is 0, then none. */
		private boolean ownRan = false;

		StatementHandler(Statement target, String ownSql) {
			this.target = target;
			this.ownSql = ownSql;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object identity = identity(proxy, method, args);
			if (identity != null) {
				return identity;
			}
			String name = method.getName();
			boolean execute = name.startsWith("execute") && !name.equals("executeBatch") && !name.equals("executeLargeBatch");
			if (execute && ownSql != null && (args == null || args.length == 0)) {
				return runOwn(ownSql, method);
			}
			if ((execute || name.equals("addBatch")) && args != null && args.length > 0 && args[0] instanceof String) {
				String sql = (String) args[0];
				if (execute && isOwn(sql)) {
					return runOwn(sql, method);
				}
				args[0] = rewrite(sql);
			}
			if (ownRan && name.equals("getUpdateCount")) {
				ownRan = false;
				return Integer.valueOf(0);
			}
			if (ownRan && name.equals("getResultSet")) {
				return null;
			}
			ownRan = false;
			if (!method.getDeclaringClass().isInstance(target)) {
				// Parameters of an own prepared statement: it takes none.
				if (method.getReturnType() == void.class) {
					return null;
				}
				throw new SQLException("not supported for this statement: " + name);
			}
			try {
				Object result = OracleSql.invoke(target, method, args);
				return result instanceof ResultSet ? decimalsAsOracle((ResultSet) result) : result;
			} catch (SQLException e) {
				if (!name.equals("executeQuery") || e.getErrorCode() != ErrorCode.METHOD_ONLY_ALLOWED_FOR_QUERY) {
					throw e;
				}
				// H2 refuses before running it.
				if (args == null || args.length == 0) {
					((PreparedStatement) target).execute();
				} else {
					target.execute((String) args[0]);
				}
				return new SimpleResultSet();
			}
		}

		private Object runOwn(String sql, Method method) throws SQLException {
			// An own statement under executeQuery is refused without running, unlike an H2
			// statement below, which runs and gives an empty result as Oracle's driver does.
			if (method.getName().equals("executeQuery")) {
				throw new SQLException("statement does not return rows: " + sql);
			}
			executeOwn(sql);
			ownRan = true;
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return Boolean.FALSE;
			}
			if (type == long.class) {
				return Long.valueOf(0);
			}
			return Integer.valueOf(0);
		}
	}
}
