/*
 * Stand-in for oracle.jdbc.driver.OracleDriver, the older name of the Oracle JDBC thin driver,
 * which dbtool/DBConnectionFactory loads. Loading it registers the stand-in driver
 * oracle.jdbc.OracleDriver with DriverManager; see there.
 */
package oracle.jdbc.driver;

public class OracleDriver extends oracle.jdbc.OracleDriver {
}
