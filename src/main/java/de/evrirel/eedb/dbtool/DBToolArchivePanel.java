/*
 * Swing panel for emptying or archiving a database schema tied to a baseline that is in state RDY.
 * The user picks a baseline and a mode, and the button runs doArchive. doArchive checks the choice
 * and asks for confirmation through canArchive, then starts a worker thread. The worker runs
 * archiveBaseline, which exports the schema with an external command, unless empty-only is ticked.
 * It then runs cleanBaseline for non-master baselines when no error occurred, and finally reloads
 * the list. The steps share the hasErrors flag, and all console output reaches the text area on
 * the event thread through logLine.
 */
package de.evrirel.eedb.dbtool;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl.State;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Panel der Archivierung einer Baseline.
 * <ul>
 * <li>Auswahl der Baseline, die archiviert werden soll</li>
 * <li>Konsolenausgabe der Archivierung und Bereinigung</li>
 * </ul>
 * 
 */
public class DBToolArchivePanel extends JPanel
{

	// GUI
	private JLabel baseLineLabel;
	private JButton archiveButton;
	private JComboBox<BaselineControl> baselineComboBox;
	private JTextArea resultTextArea;
	private JScrollPane resultScrollPane;
	/**
	 * Failure flag shared by the worker steps: doArchive resets it, any export or SQL failure sets
	 * it, and cleanBaseline's status update clears it again on success.
	 */
	protected boolean hasErrors = false;
	private JCheckBox emptyOnlyCheckBox;

	/**
	 * Constructor.
	 * 
	 * @param pLoginPanel
	 */
	public DBToolArchivePanel(DBToolInputPanel pLoginPanel)
	{
		super();
		initialize();
	}

	/**
	 * Builds the layout of the panel.
	 */
	private void initialize()
	{
		setName("ArchivePanel");
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// Five columns and five rows, where the even ones are gaps; components below are placed by
		// "column,row[,colspan,rowspan]" strings.
		setLayout(new FormLayout(
				new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:pref"),
						FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:default:grow(1.0)") },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:20dlu") }));

		add(getBaseLineLabel(), "1,1");
		add(getBaseLineComboBox(), "3,1");
		add(getEmptyOnlyCheckBox(), "5,1");
		// "1,3,5,1" spans all five columns so the console fills the full width of the growing
		// middle row.
		add(getResultScrollPane(), "1,3,5,1");
		add(getArchiveButton(), "1,5, 5, 1");

	}

	private JCheckBox getEmptyOnlyCheckBox()
	{
		if (emptyOnlyCheckBox == null)
		{
			// Starts ticked, so without user action a run only empties the schema and skips the
			// export.
			emptyOnlyCheckBox = new JCheckBox("Baseline nur leeren / keine Archivierung", true);
		}
		return emptyOnlyCheckBox;
	}

	protected JLabel getBaseLineLabel()
	{
		if (baseLineLabel == null)
		{
			baseLineLabel = new JLabel();
			baseLineLabel.setText(GUIResources.getString("DBToolArchivePanel.Button.ChooseBaseline"));
		}
		return baseLineLabel;
	}

	protected JButton getArchiveButton()
	{
		if (archiveButton == null)
		{
			archiveButton = new JButton("Archivierung starten");
			archiveButton.setName("Archive");
			archiveButton.addActionListener(new ActionListener()
			{
				/**
				 * Archivierung der Baseline.
				 * 
				 * @param pE
				 */
				public void actionPerformed(final ActionEvent pE)
				{
					doArchive();
				}
			});
		}
		return archiveButton;
	}

	private boolean canArchive()
	{
		// The checks run in order, and the first failing one shows its dialog and returns false
		// before any work starts.
		BaselineControl baseline = (BaselineControl) getBaseLineComboBox().getSelectedItem();

		if (baseline == null)
		{
			EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "Bitte wählen Sie eine Baseline aus");
			return false;
		}

		if (StringUtilities.isEmpty(baseline.getSchemeName()))
		{
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Ungültige Daten: Schema konnte nicht ermittelt werden !");
			return false;
		}

		if (baseline.getState() != State.RDY)
		{
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Die gewählte Baseline befindet sich in einem nicht-archivierbaren Status !");
			return false;
		}

		// Emptying alone is refused for a master, since in archive mode cleanBaseline is skipped
		// for masters anyway.
		if (getEmptyOnlyCheckBox().isSelected() && baseline.isMaster())
		{
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Eine Master-Baseline darf nur archiviert aber nicht geleert werden !");
			return false;
		}

		StringBuffer sb = new StringBuffer();
		// The confirmation text follows the mode: e.g. archive mode on a non-master gives export
		// text, cleanup text and the question; on a master only export text and the question.
		if (getEmptyOnlyCheckBox().isSelected())
		{
			sb.append("Die gewählte Baseline wird vollständig gesäubert und als 'frei' markiert.\nEine Archivierung wird nicht durchgeführt.\n");
		}
		else
		{
			sb.append("Die Archivierung führt einen vollständigen Datenexport der gewählten Basline durch.\n");
			if (!baseline.isMaster())
			{
				sb.append("Anschließend wird das Schema vollständig gesäubert und als 'frei' markiert.\n");
			}
		}
		sb.append("Möchten Sie fortfahren ?");
		if (EEDBOptionPane.showConfirmDialog(JOptionPane.QUESTION_MESSAGE, sb.toString()) != JOptionPane.YES_OPTION)
		{
			return false;
		}

		return true;
	}

	private void doArchive()
	{
		if (!canArchive())
		{
			return;
		}

		// Disabled before the worker starts so a second click cannot launch a parallel run;
		// initBaselines re-enables it at the end.
		enableArchiveButton(false);
		hasErrors = false;
		// Read on the event thread and captured as final, so the worker keeps the baseline
		// selected at click time even if the combo changes.
		final BaselineControl baseline = (BaselineControl) getBaseLineComboBox().getSelectedItem();

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{

					// run export
					if (!getEmptyOnlyCheckBox().isSelected())
					{
						archiveBaseline(baseline);
					}
				}
				catch (final Exception e)
				{
					// The early return still runs the finally block, where hasErrors now skips
					// cleanup but waiting stops and the list still reloads.
					hasErrors = true;
					LOG.logger().error(e);
					return;
				}
				finally
				{
					// continue with DB cleanup only if the export was successful
					if (!hasErrors && !baseline.isMaster())
					{
						cleanBaseline(baseline);
					}

					// stop waiting and reload the baselines, which re-enables the archive button
					UIController.stopWaiting(DBToolArchivePanel.this);
					initBaselines();
				}
			}

		});
		t.start();

	}

	/**
	 * Method to Archive Baseline
	 * 
	 * @param pBaseline
	 *            Baseline in DB
	 * @throws IOException
	 *             Exception
	 * @throws InterruptedException
	 *             Exception
	 */
	private void archiveBaseline(BaselineControl pBaseline) throws IOException, InterruptedException
	{
		// construct file name => SCHEMANNAME + Day of Month(2-stellig) + Month (2-stellig) + Year(4-stellig) +
		// Hour (1-24) + Minutes + Seconds
		String schema = pBaseline.getSchemeName();
		// The pattern letter k gives hour 1 to 24 without padding, so hour 9 adds one digit and
		// hour 13 two, and file names differ in length.
		String fileName = schema + "_" + new SimpleDateFormat("ddMMyyyykmmss").format(new Date());
		logLine("Starte Archivierung in Zieldatei: " + fileName);

		// run export tool
		String pwd = DBToolProperties.getControlUserPwd();
		String cmd = DBCommand.getCmdExportSchema(pBaseline.getSchemeName(), pwd, DBToolProperties.getDirectory(), fileName);
		// The password is replaced in the copy that goes to the console and log; the unmasked cmd
		// is what gets executed.
		String maskedCmd = cmd.replace(pwd, "*****");
		logLine("Command: " + maskedCmd);
		LOG.logger().info(maskedCmd);
		Process process = Runtime.getRuntime().exec(cmd);

		BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
		BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		// print the error output and determine if the dump was successful
		String currentLine;
		// Reads the error stream until the process closes it; any line starting with "ORA-" marks
		// the export as failed, and non-empty lines are echoed.
		while ((currentLine = stdError.readLine()) != null)
		{
			if (currentLine.startsWith("ORA-"))
			{
				hasErrors = true;
			}
			if (StringUtilities.notEmpty(currentLine))
			{
				logLine(currentLine);
			}
		}
		stdInput.close();
		stdError.close();
		// Called after the error stream is drained; a non-zero exit code also counts as failure,
		// which stops the later cleanup.
		if (process.waitFor() != 0)
		{
			hasErrors = true;
		}

	}

	/**
	 * @param pBaseline
	 */
	private void cleanBaseline(BaselineControl pBaseline)
	{
		Connection conn = null;
		Statement s = null;
		try
		{
			// cleanup schema
			conn = DBConnectionFactory.getConnection(pBaseline.getSchemeName());
			// Returning inside try still runs the finally block, then leaves the method without
			// touching the status table.
			if (conn == null)
			{
				logLine("Fehler: Konnte keine DB-Verbindung zu Schema: " + pBaseline.getSchemeName() + " herstellen !");
				return;
			}
			LOG.logger().info("s");
			logLine("Starte Cleanup von Schema: " + pBaseline.getSchemeName());
			// Runs the clean command and commits, then calls the DELETESCHEMA procedure and drops
			// it; each statement is closed before the next is created.
			s = conn.createStatement();
			s.executeUpdate(DBCommand.CMD_CLEAN_SCHEMA);
			conn.commit();
			s.close();
			s = conn.createStatement();
			s.executeUpdate("{call DELETESCHEMA()}");
			s.close();
			s = conn.createStatement();
			s.executeUpdate("DROP PROCEDURE DELETESCHEMA ");
			s.close();
			conn.commit();
			logLine("Schema: " + pBaseline.getSchemeName() + " wurde erfolgreich bereinigt");
		}
		catch (SQLException e)
		{
			hasErrors = true;
			LOG.logger().error(e);
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e1)
			{
				hasErrors = true;
				LOG.logger().error(e1);
			}
		}

		// Any failure in cleanup or closing leaves the control-table state unchanged, so the
		// schema is not marked EMPTY.
		if (hasErrors)
		{
			return;
		}

		// set schema state to EMPTY in baseline-control-table
		String cmd = String.format("update %s set WORKING_STATE = '%s' where id = %s", "BASELINE_CONTROL",
				State.EMPTY.name(), pBaseline.getId().intValue());
		try
		{
			logLine("Setze Schema: " + pBaseline.getSchemeName() + " auf Status 'EMPTY'");
			// The status row is written as the control user, not through the baseline schema's own
			// connection used above.
			conn = DBConnectionFactory.getConnection(DBToolProperties.getControlUser());
			DBTools.executeQuery(conn, cmd);
			conn.commit();
			hasErrors = false;
			logLine("Fertig");
		}
		catch (SQLException e)
		{
			hasErrors = true;
			LOG.logger().error(e);
			return;
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e1)
			{
				LOG.logger().error(e1);
			}

		}
	}

	private void enableArchiveButton(final boolean enable)
	{
		// Goes through invokeLater because doArchive's worker thread and the combo listener both
		// reach this method, and Swing components must be changed on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getArchiveButton().setEnabled(enable);
			}
		});
	}

	private void logLine(final String pLine)
	{
		// Each line is queued for the event thread, so lines from the worker keep their order in
		// the text area.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getResultTextArea().append(pLine + "\n");
				LOG.logger().info(pLine);
			}
		});
	}

	private JTextArea getResultTextArea()
	{
		if (resultTextArea == null)
		{
			// Five rows by thirty columns set only its preferred size; it is read-only, so the
			// area serves as output console.
			resultTextArea = new JTextArea(5, 30);
			resultTextArea.setEditable(false);

		}
		return resultTextArea;
	}

	/**
	 * Method to populate the combo box with the baselines of the Baselinecontrol table
	 * 
	 * @return
	 */
	protected JComboBox<BaselineControl> getBaseLineComboBox()
	{

		if (baselineComboBox == null)
		{
			// The field is assigned before initBaselines runs, so that method's calls to
			// getBaseLineComboBox return this instance instead of re-entering creation.
			baselineComboBox = new JComboBox<BaselineControl>();
			initBaselines();
			// Added after the first load, so the initial setModel fires no event; initBaselines
			// updates the button itself.
			baselineComboBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(final ItemEvent pItemEvent)
				{
					enableDisableArchiveButton();
				}
			});
		}
		return baselineComboBox;
	}

	private void initBaselines()
	{
		// Only RDY baselines are listed; with e.g. [A, B, C] the second entry B is selected, with
		// one entry the model's first item, and with none nothing, which disables the button.
		List<BaselineControl> baselines = DBTools.getBaselines(State.RDY);
		getBaseLineComboBox().setModel(new DefaultComboBoxModel<BaselineControl>(new Vector<BaselineControl>(baselines)));
		if (baselines.size() > 1)
		{
			getBaseLineComboBox().setSelectedItem(baselines.get(1));
		}

		enableDisableArchiveButton();
	}

	private void enableDisableArchiveButton()
	{
		BaselineControl baseline = (BaselineControl) getBaseLineComboBox().getSelectedItem();
		// The button is enabled only for a selected non-master baseline, so an empty list or a
		// master selection leaves it disabled.
		enableArchiveButton(baseline != null && !baseline.isMaster());
	}

	private JScrollPane getResultScrollPane()
	{
		if (resultScrollPane == null)
		{
			resultScrollPane = new JScrollPane(getResultTextArea());
			// Sets the preferred size of this whole panel, not of the scroll pane.
			setPreferredSize(new Dimension(450, 100));
		}
		return resultScrollPane;
	}

}
