/*
 * Provides a Swing panel that checks database schemas (baselines) for consistency and writes its
 * findings into a read-only text area. Pressing the button starts a background thread. The thread
 * first keeps only the baselines whose schema accepts a connection, then runs the checks in a
 * fixed order: empty-marked schemas, ready-marked schemas, tag schemas, indexes and constraints,
 * columns, and default values. The structural checks load Oracle dictionary rows into maps keyed
 * by table and name, and compare each ready schema with the first schema flagged as master. All
 * output goes through logLine, which passes each line to the event thread and to the logger.
 */
package de.evrirel.eedb.dbtool;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.Table;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Prüft die Baselines (Schemata) auf Konsistenz und zeigt das Ergebnis an.
 */
public class DBToolConsistencyPanel extends JPanel {

	/**
	 * The three components are created lazily by their getters on first call, so other code
	 * reaches them through the getters rather than these fields.
	 */
	private JButton checkButton;
	private JTextArea resultTextArea;
	private JScrollPane resultScrollPane;

	public DBToolConsistencyPanel(DBToolInputPanel loginPanel) {
		initialize();
	}

	private void initialize() {
		setName("ConsistencyPanel");
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// The layout has one growing column and three rows: the result area, which takes all spare
		// height, a related gap, and a 20dlu-high button row, which is why the cells below are 1,1
		// and 1,3.
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") },
				new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:20dlu") }));
		add(getResultScrollPane(), "1,1");
		add(getCheckButton(), "1,3");
	}

	protected JButton getCheckButton() {
		if (checkButton == null) {
			checkButton = new JButton("Konsistenz prüfen");
			checkButton.setName("Check");
			// checkConsistency returns as soon as it has started its worker thread, so the event
			// thread is never blocked by database work.
			checkButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					checkConsistency();
				}
			});
		}
		return checkButton;
	}
	
	private JScrollPane getResultScrollPane() {
		if (resultScrollPane == null) {
			resultScrollPane = new JScrollPane(getResultTextArea());
			setPreferredSize(new Dimension(450, 100));
		}
		return resultScrollPane;
	}

	/**
	 * @return the resultTextArea
	 */
	protected JTextArea getResultTextArea() {
		if (resultTextArea == null) {
			resultTextArea = new JTextArea();
			resultTextArea.setEditable(false);
		}
		return resultTextArea;
	}

	/**
	 * Can be called from any thread, because the append and the log call are queued onto the event
	 * dispatch thread. Lines queued this way keep their call order, since invokeLater runs tasks
	 * first in, first out.
	 */
	private void logLine(String line) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getResultTextArea().append(line + "\n");
				LOG.logger().info(line);
			}
		});
	}

	private void checkConsistency() {
		// All database work runs on this separate thread, so the panel stays responsive while many
		// schemas are queried one after another.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					UIController.startWaiting(DBToolConsistencyPanel.this);
					getResultTextArea().setText("");
					// Only baselines that passed the connection test reach the later steps. The
					// empty, ready, tag and default checks receive State-filtered lists, while the
					// index/constraint and column checks receive every valid baseline and pick
					// their master themselves.
					Collection<BaselineControl> validBaselines = checkBaselines(DBTools.getBaselines());
					checkEmptyBaseline(filter(validBaselines, BaselineControl.State.EMPTY));
					checkReadyBaseline(filter(validBaselines, BaselineControl.State.RDY));
					checkTagBaseline(filter(validBaselines, BaselineControl.State.RDY));
					// These steps and the default-value check read through getMap and let an
					// SQLException escape. That ends the whole run in the catch below and skips
					// any remaining checks, whereas the earlier checks catch errors per schema and
					// continue.
					checkIndexFKUKConstraints4Baselines((validBaselines));
					checkColumns4Baselines((validBaselines));
					checkDefaultValues(filter(validBaselines, BaselineControl.State.RDY));
					logLine("\n\nFertig");
				} catch (SQLException e) {
					e.printStackTrace();
					logLine("Fehler: " + e.getLocalizedMessage());
					LOG.logger().error(e);
				} finally {
					// Runs whether the checks succeed or fail, so the database resources are
					// released and the waiting indicator is always stopped.
					DBTools.dispose();
					UIController.stopWaiting(DBToolConsistencyPanel.this);
				}				
			}
		});
		thread.start();
	}
	
	/**
	 * Keeps input order and compares the enum by identity; an empty input yields an empty list.
	 */
	protected Collection<BaselineControl> filter(Collection<BaselineControl> baselines, BaselineControl.State status){
		Collection<BaselineControl> filtered = new ArrayList<BaselineControl>();
		for(BaselineControl bc : baselines)
			if(bc.getState() == status)
				filtered.add(bc);
		return filtered;		
	}
	
	/**
	 * Opens and closes one connection per baseline purely as a credential test. A schema that
	 * fails is logged and dropped, so none of the later checks ever touch it.
	 */
	protected Collection<BaselineControl> checkBaselines(Collection<BaselineControl> baselines) {
		Collection<BaselineControl> validBaselines = new ArrayList<BaselineControl>();
		logLine("\nPrüfe Anmeldeinformation aller Baselines...");
		boolean error = false;
		for (BaselineControl bc : baselines) {
			Connection conn = null;
			try {
				conn = DBConnectionFactory.getConnection(bc.getSchemeName());
				conn.close();
				validBaselines.add(bc);
			} catch (SQLException e) {
				logLine("   Verbindungsfehler zu Schema: " + bc.getSchemeName() + " (ungültiges Passwort ?)");
			} finally {
				closeSafely(conn);
			}
		}
		if (!error)
			logLine("   OK");
		return validBaselines;
	}

	protected void checkEmptyBaseline(Collection<BaselineControl> baselines) {
		if (baselines.isEmpty())
			return;
		logLine("\nPrüfe leere Baselines auf Konsistenz...");
		boolean error = false;
		for (BaselineControl bc : baselines) {
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = DBConnectionFactory.getConnection(bc.getSchemeName());
				// Counts the tables owned by the connected schema user; a schema marked empty must
				// report zero here, so any larger count is flagged.
				rs = DBTools.executeQuery(conn, "SELECT Count(*) as COUNT FROM USER_TABLES");
				if (rs.next()) {
					int count = rs.getInt("COUNT");
					if (count != 0) {
						error = true;
						logLine(String.format(
								"   Achtung: %s (Schema: %s) ist als leer markiert besitzt aber %s Tabelle(n) !",
								bc.getName(), bc.getSchemeName(), count));
					}
				}
			} catch (SQLException e) {
				logLine("   Schema: " + bc.getSchemeName() + " wurde wegen Verbindungsfehler ignoriert (ungültiges Passwort ?)");
			} finally {
				closeSafely(rs);
				closeSafely(conn);
			}
		}
		if (!error)
			logLine("   OK");
	}

	protected void checkReadyBaseline(Collection<BaselineControl> baselines) {
		if (baselines.isEmpty())
			return;
		logLine("\nPrüfe befüllte Baselines auf Konsistenz...");
		boolean error = false;
		for (BaselineControl bc : baselines) {
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = DBConnectionFactory.getConnection(bc.getSchemeName());
				rs = DBTools.executeQuery(conn, "SELECT Count(*) as COUNT FROM USER_TABLES");
				if (rs.next()) {
					int count = rs.getInt("COUNT");
					// The opposite rule to the empty check: a schema marked as in use must own at
					// least one table.
					if (count == 0) {
						error = true;
						logLine(
								String.format(
										"   Achtung: %s (Schema: %s) ist als verwendet markiert besitzt aber keine Tabellen !",
										bc.getName(), bc.getSchemeName()));
					}
				}
			} catch (SQLException e) {
				logLine("   Schema: " + bc.getSchemeName() + " ignoriert (Fehler beim Verbinden / ungültiges Passwort ?)");
			} finally {
				closeSafely(rs);
				closeSafely(conn);
			}
		}
		if (!error)
			logLine("   OK");
	}

	/**
	 * Compares the column defaults of each other ready schema with those of the master. Because
	 * the master is searched only in this RDY-filtered list, a master in another state ends the
	 * check after the heading. Only master keys are examined, so a default that exists only in the
	 * other schema goes unreported. For example, master T:C {DATA_DEFAULT: 0} against schema T:C
	 * {DATA_DEFAULT: 1} logs a difference.
	 */
	protected void checkDefaultValues(Collection<BaselineControl> baselines) throws SQLException {
		if(baselines.isEmpty())
			return;
		logLine("\nPrüfe Defaultwerte in Baselines...");
		boolean error = false;
		BaselineControl master = getMaster( baselines);
		if(master == null)
			return;
		String sql = "SELECT TABLE_NAME, COLUMN_NAME as name, DATA_DEFAULT FROM USER_TAB_COLUMNS WHERE DATA_DEFAULT is not null";
		TreeMap<String, Set<String>> masterMap =  getMap(master,sql,"DATA_DEFAULT");
		for(BaselineControl bc : baselines){	
			if(bc == master || !bc.getState().equals(BaselineControl.State.RDY))
				continue;
			TreeMap<String, Set<String>> baselineMap =  getMap(bc,sql,"DATA_DEFAULT");
			for(String key : masterMap.keySet()) {
				if(!baselineMap.containsKey(key)) {
					error = true;
					logLine("Defaultwert für: " + key + " fehlt in Schema: " + bc.getSchemeName());
				} else if (!baselineMap.get(key).containsAll(masterMap.get(key))) {
					error = true;
					logLine("Defaultwert für: " + key + " in Schema: " + bc.getSchemeName() + " unterscheidet sich vom Masterschema");
				}
			}
		}
		if(!error)
			logLine("   OK");
	}

	protected void checkTagBaseline(Collection<BaselineControl> baselines) {
		if (baselines.isEmpty())
			return;
		logLine("\nPrüfe schreibgeschützte Baselines auf Konsistenz...");
		boolean error = false;
		for (BaselineControl bc : baselines) {
			// Only tag-type baselines are treated as write-protected; other ready baselines pass
			// this loop without a query.
			if(bc.getType() != BaselineControl.Type.TAG)
				continue;
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = DBConnectionFactory.getConnection(bc.getSchemeName());
				Assert.isNotNull(conn);
				// Builds a quoted IN list from the Table annotation names of the editable classes,
				// such as ('ORDERS', 'NOTES') for two classes, so history rows for those element
				// types are allowed. Each listed class must carry a Table annotation, because its
				// name is read directly.
				if(DBFactory.BASELINE_TAG_EDITABLES_CLASSES.size() > 0) {
					StringBuilder sb = new StringBuilder("(");
					Class<?> c = DBFactory.BASELINE_TAG_EDITABLES_CLASSES.get(0);
					sb.append("'"+c.getAnnotation(Table.class).name()+"'");
					for(int i = 1, size = DBFactory.BASELINE_TAG_EDITABLES_CLASSES.size(); i < size; i++) {
						c = DBFactory.BASELINE_TAG_EDITABLES_CLASSES.get(i);
						sb.append(", '" + c.getAnnotation(Table.class).name() + "'");
					}
					sb.append(")");
					rs = DBTools.executeQuery(conn, "SELECT Count(*) as COUNT FROM HISTORY WHERE ELEMENT_TYPE NOT IN " + sb.toString());
				} else
					rs = DBTools.executeQuery(conn, "SELECT Count(*) as COUNT FROM HISTORY");
				if (rs.next()) {
					int count = rs.getInt("COUNT");
					if (count > 0) {
						error = true;
						logLine(
								String.format(
										"   Achtung: %s (Schema: %s) ist schreibgeschützt besitzt aber Einträge in der Änderungstabelle !",
										bc.getName(), bc.getSchemeName()));
					}
				}
			} catch (SQLException e) {
				logLine("   Schema: " + bc.getSchemeName() + " wurde wegen Verbindungsfehler ignoriert (ungültiges Passwort ?)");
			} finally {
				closeSafely(rs);
				closeSafely(conn);
			}
		}
		if (!error)
			logLine("   OK");
	}
	
	/**
	 * The master is taken from all valid baselines regardless of state, but only RDY baselines are
	 * compared with it. Indexes and constraints are compared in separate maps, and the differences
	 * for each are reported under their own label.
	 */
	protected void checkIndexFKUKConstraints4Baselines(Collection<BaselineControl> baselines) throws SQLException {
		if(baselines.isEmpty())
			return;
		logLine("\nPrüfe Baselines auf Indexes FK/UK Constraints...");
		BaselineControl master =  getMaster( baselines);
		if(master == null)
			return;
		
		// Produces one row per index column. The key becomes TABLE:INDEX_NAME, and each row adds a
		// value made of column name, index type and uniqueness, so a two-column index yields two
		// values under one key.
		String ixSql = "select i.table_name, i.index_type, i.uniqueness, i.index_name as name, c.column_Name from user_indexes i, user_ind_columns c where i.index_name = c.index_name order by i.table_name";		
		// Constraint names beginning with SYS or BIN are left out by the LIKE filters, so those
		// constraints never take part in the comparison.
		String unSql = "select c.table_name, col.constraint_name as name, col.column_name, c.constraint_type, c.search_condition, c.deferrable, c.deferred from user_constraints c, USER_CONS_COLUMNS col where c.CONSTRAINT_NAME = col.CONSTRAINT_NAME and c.constraint_name not like 'SYS%' and c.constraint_name not like 'BIN%' order by c.table_name, col.column_name";
		
		TreeMap<String, Set<String>> masterMapIX =  getMap(master,ixSql,"column_name", "index_type", "uniqueness");
		TreeMap<String, Set<String>> masterMapUN =  getMap(master,unSql,"column_name", "constraint_type", "search_condition", "deferrable", "deferred");
		
		boolean finalresultOK = true;
		for (BaselineControl bc : baselines) {		
			if (bc.getState().equals(BaselineControl.State.RDY)) {
				TreeMap<String, Set<String>> baselineMapIX =  getMap(bc,ixSql,"column_name", "index_type", "uniqueness");
				TreeMap<String, Set<String>> baselineMapUN =  getMap(bc,unSql,"column_name", "constraint_type", "search_condition", "deferrable", "deferred");
				// Both comparisons run for every baseline, so all differences are logged. The
				// master itself is also RDY-checked against its own maps, which always matches.
				finalresultOK &= compareMaps(masterMapIX,baselineMapIX, bc.getSchemeName(), "index") & compareMaps(masterMapUN,baselineMapUN, bc.getSchemeName(), "constraint");
			}
		}	
		if (finalresultOK)
			logLine("   OK");	
	}
	
	/**
	 * Uses the same first-isMaster rule as getMaster, but inline. Keys are TABLE:COLUMN with the
	 * data type as the single value, and the SUMTIME table is excluded in the query.
	 */
	protected void checkColumns4Baselines(Collection<BaselineControl> baselines) throws SQLException {
		if(baselines.isEmpty())
			return;
		logLine("\nPrüfe Baselines auf korrekte Columns...");
		BaselineControl master =  null;
		for (BaselineControl bc : baselines){
			if (bc.isMaster()) {
				master = bc;
				break;
			}
		}
		if(master == null)
			return;
		String sql = "SELECT table_name, column_name as name, data_type FROM user_tab_columns where table_name != 'SUMTIME' ORDER BY column_name";
		
		TreeMap<String, Set<String>> masterMap =  getMap(master,sql,"data_type");
		
		boolean finalResultOK = true;
		for (BaselineControl bc : baselines) {		
			if (bc.getState().equals(BaselineControl.State.RDY)) {
				TreeMap<String, Set<String>> baselineMap =  getMap(bc,sql,"data_type");
				// Every schema is compared, even after a mismatching one.
				finalResultOK &= compareMaps(masterMap,baselineMap, bc.getSchemeName(), "column");
			}
		}
		if (finalResultOK)
			logLine("   OK");
	}
	
	
	/**
	 * Works in three passes. Master keys missing from the schema are reported first. For keys
	 * present in both, every value missing on either side is reported. Finally, keys that exist
	 * only in the schema are reported. Any finding makes the result false, and every difference is
	 * logged instead of stopping at the first one.
	 */
	private boolean compareMaps(TreeMap<String, Set<String>> masterMap, TreeMap<String, Set<String>> baselineMap,
			String schemaName, String source) {
		Set<String> noCheck = new HashSet<String>();
		noCheck.add("SYS_");
		noCheck.add("IX_");
		boolean resultOK = true;
		for (Map.Entry<String, Set<String>> masterEntry : masterMap.entrySet()) {
			if (!baselineMap.containsKey(masterEntry.getKey())) {
				logLine(
						String.format(
								"   Achtung: (Schema: %s, typ: %s) hat für die Spalte %s keine %s (%s) erzeugt!",
								schemaName, source, masterEntry.getKey(),source, masterEntry.getValue()));
				resultOK = false;
			} else {
				// One message is logged for each missing value, but each such message prints the
				// master's whole value set for that key, not just the missing entry.
				for(String masterSubEntry : masterEntry.getValue()) {						
					if(!baselineMap.get(masterEntry.getKey()).contains(masterSubEntry)) {							
						logLine(
								String.format(
										"   Achtung: (Schema: %s, typ: %s) hat für die Spalte %s keinen %s (%s) erzeugt!",
										schemaName, source, masterEntry.getKey(),source, masterEntry.getValue()));
						resultOK = false;							
					}
				}
				for(String baselineSubEntry : baselineMap.get(masterEntry.getKey())) {						
					if(!masterMap.get(masterEntry.getKey()).contains(baselineSubEntry)) {							
						logLine(
								String.format(
										"   Achtung: (Schema: %s, typ: %s) hat für die Spalte %s einen unnötigen %s (%s) erzeugt!",
										schemaName, source, masterEntry.getKey(),source, baselineSubEntry));
						resultOK = false;							
					}
				}
			}
		}		
		for (Map.Entry<String, Set<String>> baselineEntry : baselineMap.entrySet()) {
			if (!masterMap.containsKey(baselineEntry.getKey())) {
				logLine(
						String.format(
								"   Achtung: (Schema: %s, typ: %s) hat für die Spalte %s einen unnötigen %s (%s) erzeugt!",
								schemaName, source, baselineEntry.getKey(),source, baselineEntry.getValue()));
				resultOK = false;
			} 
		}		
		return resultOK;
	}
	
	/**
	 * Turns a query into a map from TABLE:NAME to a set of value strings. Each row requires the
	 * columns table_name and name plus every listed parameter column. For example, the parameters
	 * data_type and a row T, C, NUMBER give T:C -> {"data_type: NUMBER"}. Identical rows collapse
	 * in the set, and the TreeMap keeps the keys sorted.
	 */
	private TreeMap<String, Set<String>> getMap(BaselineControl bc, String sql,String... parameters) throws SQLException {
		TreeMap<String, Set<String>> map = new TreeMap<String, Set<String>>();
		Connection conn = null;
		ResultSet rs = null;
		Statement stmntReadMasterIndices = null;
		try {
			conn = DBConnectionFactory.getConnection(bc.getSchemeName());
			Assert.isNotNull(conn);
			stmntReadMasterIndices = conn.createStatement();
			rs = stmntReadMasterIndices.executeQuery(sql);		
			while (rs.next()) {
				String tableColumn = rs.getString("table_name") + ":" + rs.getString("name");
				StringBuilder value = new StringBuilder();
				for(String parameter : parameters) {
					String v = rs.getString(parameter);
					if(value.length() > 0)
						value.append(", ");
					value.append(parameter);
					value.append(": ");
					// Values are trimmed so stray surrounding blanks do not cause mismatches; a
					// null value is appended as the text "null", so two nulls still compare equal.
					value.append(v != null ? v.trim() : v);
				}
				// Several rows with the same key, such as the columns of one index, collect into
				// one set.
				if(!map.containsKey(tableColumn)) 
					map.put(tableColumn, new HashSet<String>());
				map.get(tableColumn).add(value.toString());
			}			
		} finally {
			// The finally block runs even when the query fails, so the connection and cursor are
			// released before the SQLException reaches the caller.
			closeSafely(rs);
			closeSafely(conn);
			closeSafely(stmntReadMasterIndices);
		}
		return map;
	}
	/**
	 * Returns the first baseline flagged as master, in collection order, or null when there is
	 * none; callers then return after logging only their heading.
	 */
	private BaselineControl getMaster (Collection<BaselineControl> baselines) {
		for (BaselineControl bc : baselines){
			if (bc.isMaster()) {
				return bc;
			}
		}
		return null;		
	}
	/**
	 * Ignores null, so callers can pass resources that were never opened. Close failures are
	 * logged at debug level and never thrown, so one failed close does not stop the others in a
	 * finally block.
	 */
	private void closeSafely(AutoCloseable c) {
		if(c != null) {
			try {
				c.close();
			} catch (Exception e) {
				LOG.logger().debug("ResultSet couldn't be closed");
			}
		}
	}
}
