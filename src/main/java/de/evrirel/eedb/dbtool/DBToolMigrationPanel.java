/*
 * Panel that runs an SQL migration script against every schema whose baseline is in the RDY state.
 * The user picks a file; the path is stored in filePath, and when its extension matches the SQL
 * filter it is also saved in DBToolProperties and the migrate button is enabled. Migrating first
 * asks for confirmation. A background thread then reads each schema's version, warns if the
 * versions differ, and runs an external command for each reachable schema, streaming its non-blank
 * output lines into the result area. logLine sends every message both to the text area on the
 * Swing event thread and to the log.
 */
package de.evrirel.eedb.dbtool;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SQLFilter;
import de.tellevo.util.Assert;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class is representing the migration panel of DBTool
 * 
 * 
 */

public class DBToolMigrationPanel extends JPanel {

	private JButton fileChooserButton;

	private JLabel fileNameLabel;

	private JButton migrateButton;

	private JTextField chosenFileTextField;

	/**
	 * Path from the last approved file selection; read by doMigrate and by its background thread,
	 * and null until a file is chosen.
	 */
	private String filePath;

	private JScrollPane resultScrollPane;

	private JTextArea resultTextArea;

	private JFileChooser fileChooser;

	/**
	 * Creates a new instance of DBToolMigrationPanel
	 */
	public DBToolMigrationPanel() {
		super();
		initialaze();
	}

	private void initialaze() {

		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		setName("MigratioPanel");
		// Five columns (label, gap, growing field, gap, button); row 3 grows to hold the result
		// area and row 5 is a fixed 20dlu row for the migrate button.
		setLayout(new FormLayout(
				new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.DEFAULT_COLSPEC, },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:20dlu"), }));

		add(getFileNameLabel(), "1, 1");

		add(getChosenFileTextField(), "3, 1");
		add(getFileChooseButton(), "5, 1");
		// The result area and the migrate button each span all five columns.
		add(getResultScrollPane(), "1, 3, 5, 1");
		add(getMigrateButton(), "1, 5, 5, 1");
	}

	protected JButton getFileChooseButton() {
		if (fileChooserButton == null) {
			fileChooserButton = new JButton("Choose");
			fileChooserButton.setName("Choose");
			fileChooserButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					// Disabled before the dialog opens, so a cancelled or non-matching choice
					// leaves the button off; only a matching extension turns it back on.
					getMigrateButton().setEnabled(false);
					SQLFilter filter = new SQLFilter();
					getFileChooser().addChoosableFileFilter(filter);
					getFileChooser().setFileFilter(filter);
					int returnVal = getFileChooser().showOpenDialog(
							DBToolMigrationPanel.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						getChosenFileTextField().setText(
								getFileChooser().getSelectedFile().toString());
						// filePath is set even when the extension does not match, so doMigrate
						// checks the suffix again.
						filePath = getFileChooser().getSelectedFile()
								.toString();

						// Migration-Button muss immer wieder neu aktiviert
						// werden
						if (FileUtils
								.getExtension(getFileChooser()
										.getSelectedFile(), true)
								.equals(filter.getExtension())) {
							getMigrateButton().setEnabled(true);
							// Saved so that a newly created chooser starts at this file.
							DBToolProperties.setDefaultMigrationFile(getFileChooser().getSelectedFile().toString());
						}
					}
				}
			});
		}
		return fileChooserButton;
	}

	protected JLabel getFileNameLabel() {
		if (fileNameLabel == null) {
			fileNameLabel = new JLabel();
			fileNameLabel.setText("Dateiname");
		}
		return fileNameLabel;
	}

	protected JFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			// Created once, with the last migration file stored in DBToolProperties preselected.
			fileChooser.setSelectedFile(new File(DBToolProperties
					.getDefaultMigrationFile()));
		}
		return fileChooser;
	}

	protected JButton getMigrateButton() {
		if (migrateButton == null) {
			migrateButton = new JButton(GUIResources
					.getString("DBToolMigrationPanel.Button.Migrate"));
			migrateButton.setName("Migrate");
			// Stays disabled until a file with the SQL filter's extension is chosen.
			migrateButton.setEnabled(false);
			migrateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doMigrate();
				}
			});
		}

		return migrateButton;
	}

	protected JTextField getChosenFileTextField() {
		if (chosenFileTextField == null) {
			chosenFileTextField = new JTextField(20);
		}
		return chosenFileTextField;
	}

	private JScrollPane getResultScrollPane() {
		if (resultScrollPane == null) {
			resultScrollPane = new JScrollPane(getResultTextArea());
			setPreferredSize(new Dimension(450, 100));
		}
		return resultScrollPane;
	}

	private JTextArea getResultTextArea() {
		if (resultTextArea == null) {
			resultTextArea = new JTextArea(5, 30);
			resultTextArea.setEditable(false);
		}
		return resultTextArea;
	}

	/*
	 * Führt die Migration durch
	 */
	private void doMigrate() {

		/*
		 * Warnung, dass alle Schemata auf das Release des Skripts migriert werden.
		 */
		int result = EEDBOptionPane
				.showConfirmDialog(
						3,
						"Bei der Migration werden alle verwendeten Schemata auf das aktuelle Release des ausgewählten Skripts migriert.\nMöchten Sie fortfahren ?");

		// Nicht migrieren
		if (result != 0) {
			return;
		}

		// Rejects a null path or one that does not end in the lowercase ".sql" suffix, before the
		// button is disabled or any thread starts.
		if (filePath == null || !filePath.endsWith(".sql")) {
			EEDBOptionPane
					.showDialog(
							0,
							"Ungültiges Script-File: Migration kann nicht gestartet werden werden !");
			return;
		}
		// Button deaktivieren, solange die Migration läuft
		getMigrateButton().setEnabled(false);

		// Statusmeldungen in einem zus. Thread anzeigen
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Clears the output of any earlier run. The button is turned back on only
					// after the loop has finished with every schema.
					getResultTextArea().setText("");

					/*
					 * Es sollen vor Start der Migration alle Schema-Versionen abgefragt werden.
					 * Bei unterschiedlichen Versionen erfolgt eine Warnung.
					 */
					Collection<BaselineControl> baselines = checkVersions(DBTools
							.getBaselines(BaselineControl.State.RDY));
					
					// Start der Migration für alle Baselines
					for (BaselineControl bc : baselines) {
						// The control user password is read for each schema and built into the
						// command. The logged copy replaces it with ****, e.g. a password "x1"
						// appears as **** in the log line, while a null or empty password logs the
						// command unchanged.
						String pwd = DBToolProperties.getControlUserPwd();
						String cmd = DBCommand.getCmdMigrate(
								bc.getSchemeName(),
								pwd,
								filePath);

						logLine("\nStarte Migration von Schema: "
								+ bc.getSchemeName());

						// Passwort nicht ins Log schreiben
						LOG.logger().info(pwd == null || pwd.isEmpty() ? cmd : cmd.replace(pwd, "****"));

						// Runs the command and reads its standard output to the end before moving
						// on, so the schemas are migrated one after another, not in parallel.
						Process process = Runtime.getRuntime().exec(cmd);

						BufferedReader in = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						String currentLine;

						while ((currentLine = in.readLine()) != null) {
							// Leerzeilen ausfiltern
							if (StringUtilities.notEmpty(currentLine)) {
								logLine("    "
										+ currentLine);
							}
						}

						in.close();
						process.destroy();
					}

					// Migrationsbutton wieder aktiviern
					getMigrateButton().setEnabled(true);
				} catch (IOException e) {
					LOG.logger().error(e);
				}
			}
		});
		t.start();
	}

	/*
	 * Liest die Version der übergebenen Baselines aus und meldet, wenn diese
	 * unterschiedlich sind.
	 */
	protected Collection<BaselineControl> checkVersions(
			Collection<BaselineControl> baselines) {

		// Only baselines whose connection and version query raised no SQLException are returned,
		// so unreachable schemas are left out of the migration loop. A schema whose VERSIONNUMBER
		// table has no rows is still returned but has no version entry.
		Collection<BaselineControl> validBaselines = new ArrayList<BaselineControl>();

		logLine("\nPrüfe aktuelle Schema-Versionen... ");

		// Nun soll nachgesehen werden, ob alle nach dem gleichen Release
		// arbeiten.
		HashMap<BaselineControl, String> versionMap = new HashMap<BaselineControl, String>();
		for (BaselineControl bc : baselines) {
			Connection conn = null;
			ResultSet rs = null;
			try {
				conn = DBConnectionFactory.getConnection(bc.getSchemeName());
				Assert.isNotNull(conn);

				rs = DBTools.executeQuery(conn,
						"SELECT * FROM VERSIONNUMBER");
				if (rs.next()) {
					// Only the VERSION column of the first row is used.
					versionMap.put(bc, rs.getString("VERSION"));
				}
				rs.close();
				conn.close();

				validBaselines.add(bc);
			} catch (SQLException e) {
				logLine("Verbindung zu Schema: " + bc.getSchemeName()
						+ " konnte nicht hergestellt werden !");
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}

					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		for (Map.Entry<BaselineControl, String> entry : versionMap.entrySet()) {
			logLine(String.format("      %s\tVersion: %s", entry.getKey()
					.getSchemeName(), entry.getValue()));
		}

		// Counts distinct version strings; e.g. A="5.1", B="5.1" and C="5.2" give 2 distinct
		// values and trigger the warning, while no readable versions give 0 and print OK.
		if (new HashSet<String>(versionMap.values()).size() > 1) {
			logLine("\nAchtung: unterschiedliche Schema-Versionen !!!");
		} else {
			logLine("OK");
		}
		return validBaselines;
	}

	/**
	 * Can be called from the background migration thread because the append and the log call are
	 * queued onto the Swing event thread; lines appear in the order of the calls but only after
	 * the caller has moved on.
	 */
	private void logLine(final String line) {
		// Thread im SWING_Kontext ausführen
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getResultTextArea().append(line + "\n");
				LOG.logger().info(line);
			}
		});
	}
}
