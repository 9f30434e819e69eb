/*
 * Stand-in for oracle.jdbc.OracleDriver, the Oracle JDBC thin driver, which cannot be had here.
 * Written from the project's calls only: the programs load this class (LoginController, the JPA
 * setup through persistence.xml) or oracle.jdbc.driver.OracleDriver (dbtool/DBConnectionFactory)
 * and then connect through DriverManager with thin URLs and a user and password.
 *
 * Accepted URLs: jdbc:oracle:thin:@host:port/sid, jdbc:oracle:thin:@//host:port/sid and
 * jdbc:oracle:thin:@host:port:sid. Each connection is handed on to an H2 database on this
 * machine (com.h2database:h2), opened in H2's Oracle compatibility mode:
 *   - the database is the file named after the sid in the folder given by the system property
 *     "eedb.database.dir", by default the folder ".eedb-database" in the user's home; host and
 *     port only select the sid, the database is always the local one;
 *   - several programs may use one database at once (H2 AUTO_SERVER);
 *   - KEY, OFFSET and VALUE are names, as in Oracle, not H2's reserved words (H2 NON_KEYWORDS);
 *   - the first connection to a sid creates its database, with the connecting user as H2
 *     administrator; further users, their passwords, roles and grants are H2's own (CREATE USER,
 *     CREATE ROLE, GRANT), as the Oracle accounts are the database administrator's work;
 *   - as on Oracle, a session works in the schema named after its user; an administrator whose
 *     schema is missing gets it created, other users stay in schema PUBLIC until it exists.
 * The Oracle statements that H2 lacks and the programs send are handled in OracleSql.
 */
package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

	/** System property naming the folder of the databases. */
	public static final String DIRECTORY_PROPERTY = "eedb.database.dir";

	/** Folder in the user's home used without the system property. */
	private static final String DEFAULT_DIRECTORY = ".eedb-database";

	/** Group 1 is the host, 2 the port, 3 the sid or service name. */
	private static final Pattern THIN_URL = Pattern.compile(
			"jdbc:oracle:thin:@(?://)?([^:/\\s]+):(\\d+)[:/]([A-Za-z0-9_$#][A-Za-z0-9_$#.-]*)");

	private static final Driver H2 = new org.h2.Driver();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only the three thin forms with a host and port match here; Oracle's driver also accepts
		// other jdbc:oracle: URLs, TNS descriptors included.
		return url != null && THIN_URL.matcher(url).matches();
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = THIN_URL.matcher(url);
		m.matches();
		String h2Url = "jdbc:h2:file:" + getDatabaseFile(m.group(3)) + ";MODE=Oracle;AUTO_SERVER=TRUE;NON_KEYWORDS=KEY,OFFSET,VALUE";

		// Only user and password are passed on; other connection properties in info are ignored,
		// where Oracle's driver reads them.
		Properties h2Info = new Properties();
		if (info != null) {
			if (info.getProperty("user") != null) {
				h2Info.setProperty("user", info.getProperty("user"));
			}
			if (info.getProperty("password") != null) {
				h2Info.setProperty("password", info.getProperty("password"));
			}
		}
		Connection h2;
		try {
			h2 = H2.connect(h2Url, h2Info);
		} catch (SQLException e) {
			throw OracleSql.translate(e);
		}
		try {
			return OracleSql.open(h2, h2Url);
		} catch (SQLException e) {
			h2.close();
			throw OracleSql.translate(e);
		}
	}

	/**
	 * The database file of the sid, without H2's file suffix.
	 */
	static String getDatabaseFile(String sid) {
		String dir = System.getProperty(DIRECTORY_PROPERTY);
		if (dir == null || dir.length() == 0) {
			dir = new File(System.getProperty("user.home"), DEFAULT_DIRECTORY).getPath();
		}
		return new File(dir, sid).getAbsolutePath();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
