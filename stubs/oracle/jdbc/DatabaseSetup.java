/*
 * Part of the stand-in for the Oracle server (see OracleDriver): what a database administrator
 * keeps in a running database before the programs' first login, set up once on the database of
 * busnet.ini (ConnectionString) in the folder of the system property eedb.database.dir.
 *   mvn -q exec:java -Dexec.mainClass=oracle.jdbc.DatabaseSetup [-Deedb.database.dir=<folder>]
 * It makes the control account (ControlDbUser, whose first connection creates the database), the
 * application schema BUSNET and one empty baseline slot BUSNET_HEAD_1 (each with the control
 * account's password, as the admin tool logs in to every baseline with the password of its login;
 * the editor's login: Administrator / control), the role BusnetDeveloperRole with its rights on
 * BUSNET, the master baseline row and the empty slot's row, and through the program's own classes
 * the tables, the root configuration GLOBAL, the four default-value tables the code reads by
 * name (those of CAN, FlexRay and Ethernet with an entry per message type) and a pool of free
 * identifier sequences (Kennungsfolgen); then the view S_REVIEW_RATING_COUNTS in place of its
 * generated table, the table VERSIONNUMBER with the program's schema version, the table
 * S3_SERVER, which the export server (not in this project) fills, and the table HISTORY of
 * changes, which the admin tool reads. What is already there is kept (a default-value table
 * without entries gets them), so it may run again.
 */
package oracle.jdbc;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.DesEncrypter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseSetup {

	/** The application schema, whose account the Administrator login uses. */
	public static final String SCHEMA = "BUSNET";

	/** The schema of the empty baseline slot. */
	public static final String EMPTY_SLOT = "BUSNET_HEAD_1";

	/** Password of both schema accounts: the control account's. */
	public static final String PASSWORD = DesEncrypter.decrypt(INISettings.getParameter("ControlDbPw"));

	public static void main(String[] args) throws Exception {
		String url = DBFactory.getDBProductionConnectionString();
		String role = INISettings.getParameter("BusnetDeveloperRole");
		Class.forName(OracleDriver.class.getName());
		try (Connection c = DriverManager.getConnection(url, INISettings.getParameter("ControlDbUser"), PASSWORD);
				Statement s = c.createStatement()) {
			for (String schema : new String[] { SCHEMA, EMPTY_SLOT }) {
				try (PreparedStatement user = c.prepareStatement("CREATE USER IF NOT EXISTS " + schema + " PASSWORD ? ADMIN")) {
					user.setString(1, PASSWORD);
					user.executeUpdate();
				}
				s.execute("CREATE SCHEMA IF NOT EXISTS " + schema + " AUTHORIZATION " + schema);
			}
			s.execute("CREATE ROLE IF NOT EXISTS " + role);
			s.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON SCHEMA " + SCHEMA + " TO " + role);
		}

		DBFactoryControl control = new DBFactoryControl();
		control.loginToDatabase();
		Set<String> slots = new HashSet<String>();
		for (BaselineControl.State state : BaselineControl.State.values()) {
			for (BaselineControl bc : control.getControls(state)) {
				slots.add(bc.getSchemeName());
			}
		}
		addBaseline(control, slots, "Master", SCHEMA, BaselineControl.Type.MASTER, BaselineControl.State.RDY);
		addBaseline(control, slots, "Leer", EMPTY_SLOT, BaselineControl.Type.TAG, BaselineControl.State.EMPTY);

		// The Administrator's first login creates the tables from the JPA mappings.
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, SCHEMA, url);
		fct.loginToDatabase("Administrator", PASSWORD);
		if (fct.readAllObjects(Configuration.class).isEmpty()) {
			fct.registerNewObject(new Configuration("GLOBAL"));
		}
		// The tables of a triggering's defaults have one entry per message type, which the
		// triggering matches against its message's type (matchesEntry); the users add the entries
		// of the message table.
		Map<String, Object[]> types = new LinkedHashMap<String, Object[]>();
		types.put(DefaultValuesElement.TABLE_MSG, new Object[0]);
		types.put(DefaultValuesElement.TABLE_CAN, CANMsgType.values());
		types.put(DefaultValuesElement.TABLE_FLEXRAY, PDU.FrameType.values());
		types.put(DefaultValuesElement.TABLE_ETHERNET, EthernetPDU.PDUType.values());
		for (Map.Entry<String, Object[]> table : types.entrySet()) {
			Collection<DefaultValuesElement> elements = fct.readAllObjectsWithAttribute(DefaultValuesElement.class,
					DefaultValuesElement.NAME_REF, table.getKey());
			DefaultValuesElement element;
			if (elements.isEmpty()) {
				element = new DefaultValuesElement();
				element.setName(table.getKey());
				element.initializeAssociations();
				fct.registerNewObject(element);
			} else {
				element = fct.registerObject(elements.iterator().next());
			}
			if (element.getDefValuesEntries().isEmpty()) {
				for (Object type : table.getValue()) {
					fct.registerNewObject(element.addDefaultValuesEntry()).setName(type.toString());
				}
			}
		}
		// The pool of identifier sequences that Generieren hands out: K_1 to K_8 dynamic, each of
		// 16 bytes counting up from 0x10 times its number, and K_9 to K_12 static, 16 times its
		// number.
		if (fct.readAllObjects(PDUConstant.class).isEmpty()) {
			for (int number = 1; number <= 12; number++) {
				boolean isStatic = number > 8;
				StringBuilder value = new StringBuilder();
				for (int i = 0; i < 16; i++) {
					value.append(i == 0 ? "" : ",").append(String.format("0x%02X", isStatic ? number : number * 0x10 + i));
				}
				PDUConstant constant = new PDUConstant("K_" + number, value.toString(), "", "", "");
				constant.setStaticKennfolge(isStatic);
				fct.registerNewObject(constant);
			}
		}
		fct.commitAndNew();
		fct.logoutOfDatabase();

		try (Connection c = DriverManager.getConnection(url, SCHEMA, PASSWORD); Statement s = c.createStatement()) {
			// The code only reads the reviews' rating counts: a view in place of the mapped table.
			ResultSet table = s.executeQuery("SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = 'S_REVIEW_RATING_COUNTS'");
			table.next();
			if (table.getInt(1) > 0) {
				s.execute("DROP TABLE S_REVIEW_RATING_COUNTS CASCADE CONSTRAINTS");
			}
			s.execute(getRatingCountsView());
			// Columns that the running database keeps wider than the mappings' defaults: the SBT requests'
			// XML as large text, the elements' descriptions as long text, the configuration assignments'
			// owner type as the whole entity name of those without a discriminator value, and the
			// decimals other than keys and ids (NUMBER(38), no fraction) with their fraction, as a
			// signal encoding's factor, a LIN bus's 19.2 kbit/s or a physical range's limits.
			List<String> columns = new ArrayList<String>();
			columns.add("SBT_SIG_REQ MODIFY (XML_DATA CLOB)");
			columns.add("SBT_PORT_REQ MODIFY (XML_DATA CLOB)");
			columns.add("ELEMENT MODIFY (DESCRIPTION VARCHAR2(4000))");
			columns.add("CONFIGASS MODIFY (OWNER_TYPE VARCHAR2(255))");
			ResultSet numbers = s.executeQuery("SELECT C.TABLE_NAME, C.COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS C"
					+ " WHERE C.TABLE_SCHEMA = CURRENT_USER AND C.DATA_TYPE = 'NUMERIC' AND C.NUMERIC_PRECISION = 38 AND C.NUMERIC_SCALE = 0"
					+ " AND C.COLUMN_NAME NOT LIKE '%ID' AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
					+ " WHERE K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME AND K.COLUMN_NAME = C.COLUMN_NAME)");
			while (numbers.next()) {
				columns.add(numbers.getString(1) + " MODIFY (" + numbers.getString(2) + " NUMBER)");
			}
			for (String column : columns) {
				s.execute("ALTER TABLE " + column);
			}
			s.execute("CREATE TABLE IF NOT EXISTS S3_SERVER (QUEUE_DATE TIMESTAMP)");
			s.execute("CREATE TABLE IF NOT EXISTS HISTORY (ELEMENT_TYPE VARCHAR2(30))");
			s.execute("CREATE TABLE IF NOT EXISTS VERSIONNUMBER (VERSION VARCHAR2(20))");
			ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM VERSIONNUMBER");
			rs.next();
			if (rs.getInt(1) == 0) {
				try (PreparedStatement insert = c.prepareStatement("INSERT INTO VERSIONNUMBER (VERSION) VALUES (?)")) {
					// the schema version is the major.minor part of the program's version
					insert.setString(1, ApplicationContext.getGlobals().getVersion().replaceFirst("^(\\d+\\.\\d+).*", "$1"));
					insert.executeUpdate();
				}
			}
		}
		System.out.println("Database set up in " + OracleDriver.getDatabaseFile("") + " for " + url
				+ "; login: Administrator / " + PASSWORD);
	}

	/**
	 * Per review the status and the rating counts of its last version, as Review.calculateReviewRatings counts them.
	 */
	private static String getRatingCountsView() {
		StringBuilder counts = new StringBuilder();
		for (ReviewVersion.Rating rating : ReviewVersion.Rating.values()) {
			counts.append(", SUM(CASE WHEN T.RATING = '").append(rating).append("' THEN 1 ELSE 0 END) AS COUNT_")
					.append(rating.name().toUpperCase());
		}
		return "CREATE OR REPLACE VIEW S_REVIEW_RATING_COUNTS AS SELECT R.ID, V.STATUS" + counts
				+ " FROM S_REVIEW R LEFT JOIN S_REVIEW_VERSION V ON V.REVIEW_ID = R.ID AND V.VERSION_NUMBER ="
				+ " (SELECT MAX(W.VERSION_NUMBER) FROM S_REVIEW_VERSION W WHERE W.REVIEW_ID = R.ID)"
				+ " LEFT JOIN S_INTERFACE I ON I.REVIEW_VERSION_ID = V.ID LEFT JOIN S_REVIEW_SUBTITLE S ON S.INTERFACE_ID = I.ID"
				+ " LEFT JOIN S_REVIEW_ITEM T ON T.REVIEW_SUBTITLE_ID = S.ID GROUP BY R.ID, V.STATUS";
	}

	private static void addBaseline(DBFactoryControl control, Set<String> slots, String name, String schema,
			BaselineControl.Type type, BaselineControl.State state) {
		if (!slots.contains(schema)) {
			BaselineControl bc = new BaselineControl();
			bc.setName(name);
			bc.setSchemeName(schema);
			bc.setType(type);
			bc.setState(state);
			bc.setDate(new Date());
			control.add(bc);
		}
	}
}
