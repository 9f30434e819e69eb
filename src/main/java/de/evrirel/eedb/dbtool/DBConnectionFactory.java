package de.evrirel.eedb.dbtool;

import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Factory for creating/ releasing DB connections (ThinClient)
 */
public final class DBConnectionFactory {

	/** Logger.*/
	private static final Logger log = Logger.getLogger(DBConnectionFactory.class);

	/** Host name. 			*/
	private static String dbHostName = null;

	/** DB Port. 			*/
	private static String port = null;

	/** DB SID. 			*/
	private static String sid = null;

	/** default Password. 	*/
	private static String password;

	/** Holds the connections. */
	private static HashMap<String, Connection> connections = new HashMap<String, Connection>();

	static {
		// Registers the Oracle thin driver once at class load; without it on the classpath the
		// class cannot be initialized at all.
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("OracleDriver is not on ClassPath!", e);
		}
	}

	/**
	 * Hide CT.
	 */
	private DBConnectionFactory() {
	}

	/**
	 * Initialize the connection
	 * @param dbHost host name
	 * @param dbPort port number
	 * @param dbSid SID: use "orcl" in default orcl database 
	 * @param pwd password 
	 */
	public static void initConnection(String dbHost, String dbPort, String dbSid, String pwd) {
		// Must run before the first getConnection call, otherwise getNewConnection rejects the
		// empty host or SID.
		dbHostName = dbHost;
		port = dbPort;
		sid = dbSid;
		password = pwd;
	}

	/**
	 * Delivers a Connection instance.
	 * @param user DB username 
	 * @return Connection 
	 * @throws SQLException 
	 */
	public static Connection getConnection(String user) throws SQLException {
		return getConnection(user, password);
	}

	/**
	 * Delivers a Connection instance.
	 * @param user DB username 
	 * @param pwd DB password  
	 * @return Connection 
	 * @throws SQLException 
	 */
	public static Connection getConnection(String user, String pwd) throws SQLException {
		// Keeps one connection per user name and replaces it only when missing or closed; a later
		// call with another password still returns the cached connection.
		if (connections.get(user) == null || connections.get(user).isClosed()) {
			connections.put(user, getNewConnection(user, pwd));
		}
		return connections.get(user);
	}

	/**
	 * Closes a connection
	 * @param user DB username 
	 * @throws SQLException 
	 */
	public static void closeConnection(String user) throws SQLException {
		// Leaves the closed connection in the map, so the next getConnection for this user opens a
		// new one.
		if ((connections.get(user) != null) && (!connections.get(user).isClosed())) {
			connections.get(user).close();
		}
	}

	/**
	 * Gets a new connection
	 * @param user DB username
	 * @param pwd DB password
	 * @return connection
	 * @throws SQLException
	 */
	private static Connection getNewConnection(String user, String pwd) throws SQLException {
		if (StringUtilities.isEmpty(dbHostName) || StringUtilities.isEmpty(sid)) {
			throw new javax.help.UnsupportedOperationException("Provide hostname, SID and port !");
		}

		Connection connection = null;
		final String dbDriverType = "jdbc:oracle:thin:";

		// Thin URL in the form host:port/service, e.g. "@dbhost:1521/orcl". Port is not checked,
		// so a missing port ends up as "null" in the URL.
		String strConnection = dbDriverType + "@" + dbHostName + ":" + port + "/" + sid;

		try {
			connection = DriverManager.getConnection(strConnection, user, pwd);
			// Auto-commit is off; callers must commit, or their changes are lost when the
			// connection closes.
			connection.setAutoCommit(false);

		} catch (SQLException e) {
			LOG.logger().error("Could not create Connection with user '" + user + "' to '" + strConnection + "'");
			throw e;
		}
		return connection;
	}

	/**
	 * Shut down all connections.
	 */
	public static void dispose() {
		// Errors on close are ignored so one failing connection does not stop the others from
		// closing; the map keeps its entries.
		for (Connection c : connections.values()) {
			try {
				if ((c != null) && (!c.isClosed())) {
					c.close();
				}
			} catch (SQLException e) { /* dont care */
			}
		}
	}
}
