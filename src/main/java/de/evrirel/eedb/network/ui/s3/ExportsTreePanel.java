/*
 * Swing panel that lists export requests and their jobs in a tree table and lets the current user
 * cancel, save or complete (remove) them. The constructor builds the layout, installs the table
 * model and a selection listener, then sets the initial button states through
 * tableSelectionChanged, which runs again on every selection change and enables each button from
 * the canSave, canCancel and canComplete checks against the factory's current user. The action
 * handlers re-read the chosen objects from the database, register them with fct, change their
 * status and commit through commitAndResume, then refresh the tree or repaint the table. Refreshes
 * come from the refresh-now button, the two radio buttons, or a five-second timer that the refresh
 * toggle starts and stops.
 */
package de.evrirel.eedb.network.ui.s3;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.s3.AbstractServerExport;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.util.DateUtils;
import de.tellevo.util.StringUtilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.persistence.exceptions.DatabaseException;

public class ExportsTreePanel extends JPanel {

	/**
	 * The remove button shows REMOVE when exports are selected and REMOVE_ALL when nothing is
	 * selected; tableSelectionChanged switches between them.
	 */
	private static final String REMOVE = GUIResources.getString("ExportTreePanel.Button.RemoveExport");
	private static final String REMOVE_ALL = GUIResources.getString("ExportTreePanel.Button.RemoveExportAll");
	/**
	 * updateServerStatus puts one of these two icons on the server status label.
	 */
	private final static ImageIcon STATUS_OK = SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/serverStatusOK.png");
	private final static ImageIcon STATUS_DEAD = SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/serverStatusDead.png");

	// shared across panel instances so the zipped choice is remembered
	private static boolean zippedState = false;

	/**
	 * Parent for the confirm and message dialogs; the close button hides it.
	 */
	private final ExportOverviewDialog owner;
	private ExportsTreeTable table;
	private JScrollPane scrollPane;
	private JToggleButton refreshButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton saveButton;
	private JButton saveNewButton;
	private JButton removeButton;
	private JButton closeButton;
	private JCheckBox zippedSaveBox;
	/**
	 * Gives the current user, server and database times, and the refresh, register and commit
	 * calls every action handler relies on.
	 */
	protected Factory fct;
	private Timer timer;
	private JLabel serverStatusLabel;
	private JButton refreshNowButton;
	private JPanel radioButtonPanel;
	private JRadioButton ownExportsRadioButton;
	private JRadioButton svaPilotRadioButton;

	/**
	 * fct must be assigned before initialize, because building the status label calls
	 * updateServerStatus and building the radio panel reads fct.getUser(). initTable must run
	 * before tableSelectionChanged so the selection model and table model exist when the button
	 * states are first computed.
	 */
	public ExportsTreePanel(ExportOverviewDialog owner, Factory fct) {
		super();
		this.fct = fct;
		this.owner = owner;
		initialize();
		setName("ExportsTreePanel");
		initTable();
		tableSelectionChanged();
	}

	private void initialize() {
		// Seven columns with only column 3 growing: the status label, radio panel, refresh toggle
		// and refresh-now button fill columns 1, 3, 5 and 7 of row 1. The table spans all seven
		// columns in the growing row 3, and the button panel sits in row 5.
		FormLayout fl = new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
		                                                  FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC });
		setLayout(fl);
		add(getServerStatusLabel(), new CellConstraints(1, 1));
		add(getRadioButtonPanel(), new CellConstraints(3, 1));
		add(getRefreshButton(), new CellConstraints(5, 1));
		add(getRefreshNowButton(), new CellConstraints(7, 1));
		add(getScrollPane(), new CellConstraints(1, 3, 7, 1));
		add(getButtonPanel(), new CellConstraints(1, 5, 7, 1));
	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
		}
		return scrollPane;
	}

	/**
	 * Create the button panel
	 *
	 * @return the button panel
	 */
	protected JPanel getButtonPanel() {
		// Built once through the overridable createButtonPanel and cached.
		if (buttonPanel == null) {
			buttonPanel = createButtonPanel();
		}
		return buttonPanel;
	}

	protected JPanel createButtonPanel() {
		JPanel bPanel = new JPanel();
		ColumnSpec gap = ColumnSpec.decode("15px");
		// Eleven columns that alternate 15px gaps with growing button columns, so the five buttons
		// go in columns 2, 4, 6, 8 and 10. The zipped checkbox on row 3 spans columns 2 to 9.
		bPanel.setLayout(new FormLayout(new ColumnSpec[] {
				gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap,
				FormFactory.GROWING_BUTTON_COLSPEC, gap },
		    new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

		bPanel.add(getCancelButton(), new CellConstraints(2, 1));
		bPanel.add(getSaveButton(), new CellConstraints(4, 1));
		bPanel.add(getSaveNewButton(), new CellConstraints(6, 1));
		bPanel.add(getRemoveButton(), new CellConstraints(8, 1));
		bPanel.add(getCloseButton(), new CellConstraints(10, 1));

		bPanel.add(getZippedSaveBox(), new CellConstraints(2, 3, 8, 1));
		bPanel.setName("buttonPanel");
		return bPanel;
	}

	protected JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(GUIResources.getString("ExportTreePanel.Button.CancelExport")); //$NON-NLS-1$
			cancelButton.setName("cancelButton");
			// Starts disabled; tableSelectionChanged enables it only while the selection holds at
			// least one job the user can cancel.
			cancelButton.setEnabled(false);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					cancelSelectedJob();
				}
			});
		}
		return cancelButton;
	}

	protected JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(GUIResources.getString("ExportTreePanel.Button.SaveExport")); //$NON-NLS-1$
			saveButton.setName("saveButton");
			// Starts disabled; it is enabled only when exactly one export is selected and canSave
			// accepts it.
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					saveSelectedJob(false);
				}
			});
		}
		return saveButton;
	}

	protected JCheckBox getZippedSaveBox() {
		if (zippedSaveBox == null) {
			zippedSaveBox = new JCheckBox(GUIResources.getString("ExportTreePanel.CheckBox.Zipped"));
			zippedSaveBox.setName("zippedSaveBox");
			// Starts from the shared static flag and writes back on every click, so the next panel
			// opens with the last choice. saveSelectedJobs reads the box, not the flag.
			zippedSaveBox.setSelected(zippedState);
			zippedSaveBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zippedState = zippedSaveBox.isSelected();
				}
			});
		}
		return zippedSaveBox;
	}

	protected JButton getSaveNewButton() {
		if (saveNewButton == null) {
			saveNewButton = new JButton(GUIResources.getString("ExportTreePanel.Button.SaveNewExport")); //$NON-NLS-1$
			saveNewButton.setName("saveNewButton");
			saveNewButton.setEnabled(false);
			saveNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					saveSelectedJob(true);
				}
			});
		}
		return saveNewButton;
	}

	protected JButton getRemoveButton() {
		if (removeButton == null) {
			// Starts with the REMOVE_ALL label because nothing is selected when the panel is
			// built; completeJobs handles both the all and the selection case.
			removeButton = new JButton(REMOVE_ALL); //$NON-NLS-1$
			removeButton.setName("removeButton");
			removeButton.setEnabled(false);

			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					completeJobs();
				}
			});
		}
		return removeButton;
	}

	protected JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(GUIResources.getString("ExportTreePanel.Button.Close")); //$NON-NLS-1$
			closeButton.setName("closeButton");
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					// dispose stops the timer and drops the table before the owner dialog is
					// hidden.
					dispose();
					owner.setVisible(false);
				}
			});
		}
		return closeButton;
	}

	protected JToggleButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = new JToggleButton("Aktualisieren", SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportDownload.png")); //$NON-NLS-1$
			refreshButton.setName("refreshButton");

			// The toggle is visible only in development mode. Selecting it starts the five-second
			// timer, and deselecting it stops the timer.
			if (ApplicationContext.isDevelopment()) {
				refreshButton.setVisible(true);

			} else {
				refreshButton.setVisible(false);
			}

			refreshButton.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent ie) {
					if (refreshButton.isSelected()) {
						getTimer().start();

					} else {
						getTimer().stop();
					}
				}
			});
		}
		return refreshButton;
	}

	protected JButton getRefreshNowButton() {
		if (refreshNowButton == null) {
			refreshNowButton = new JButton("", SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportDownload.png")); //$NON-NLS-1$
			refreshNowButton.setName("refreshNowButton");
			refreshNowButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(final java.awt.event.ActionEvent e) {
					// Passing true lets the table refresh also update the database time; the
					// status icon is recomputed afterwards.
					refreshTree(true);
					updateServerStatus();
				}
			});
		}
		return refreshNowButton;
	}

	protected JLabel getServerStatusLabel() {
		if (serverStatusLabel == null) {
			serverStatusLabel = new JLabel("Server-Status:");
			serverStatusLabel.setName("refreshButton");
			serverStatusLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			// Called only after serverStatusLabel is assigned, because updateServerStatus sets the
			// icon on that field directly.
			updateServerStatus();
		}
		return serverStatusLabel;
	}

	private JPanel getRadioButtonPanel() {
		if (radioButtonPanel == null) {
			radioButtonPanel = new JPanel();
			// Shown only when a factory exists and its user is not an administrator. Both radio
			// buttons share one ButtonGroup so only one is selected at a time, and the SVAPilot
			// button's state is what refreshTree and refreshFromDatabase pass on.
			radioButtonPanel.setVisible(fct != null && !fct.getUser().isAdministrator());
			radioButtonPanel.setName("logicalEncodingHexDecPanel"); //$NON-NLS-1$
			FlowLayout flowLayout1 = new FlowLayout();
			radioButtonPanel.setLayout(flowLayout1);
			flowLayout1.setHgap(20);
			flowLayout1.setVgap(0);
			radioButtonPanel.add(getOwnExportsRadioButton(), null);
			radioButtonPanel.add(getSVAPilotRadioButton(), null);
			ButtonGroup hexDecGroup = new ButtonGroup();
			hexDecGroup.add(getOwnExportsRadioButton());
			hexDecGroup.add(getSVAPilotRadioButton());
		}
		return radioButtonPanel;
	}

	protected JRadioButton getSVAPilotRadioButton() {
		if (svaPilotRadioButton == null) {
			svaPilotRadioButton = new JRadioButton("SVAPilot");
			svaPilotRadioButton.setName("svaPilotRadioButton");
			svaPilotRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshTree(true);
				}
			});
		}
		return svaPilotRadioButton;
	}

	protected JRadioButton getOwnExportsRadioButton() {
		if (ownExportsRadioButton == null) {
			ownExportsRadioButton = new JRadioButton("Meine Exporte");
			// Selected by default, so the first refreshes pass false for the SVAPilot flag until
			// the user switches.
			ownExportsRadioButton.setSelected(true);
			ownExportsRadioButton.setName("ownExportsRadioButton");
			ownExportsRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshTree(true);
				}
			});
		}
		return ownExportsRadioButton;
	}

	protected void exportFilterChanged() {
	}

	private void updateServerStatus() {
		// The icon is OK only when a server time exists and diffInSeconds(databaseTime,
		// serverTime) is at most 300. For example, a result of 240 shows OK and 360 shows dead; a
		// null server time always shows dead.
		Timestamp serverTime = fct.getServerTime();
		if (serverTime != null && DateUtils.diffInSeconds(fct.getDatabaseTime(), serverTime) <= 5 * 60) {
			serverStatusLabel.setIcon(STATUS_OK);
		} else {
			serverStatusLabel.setIcon(STATUS_DEAD);
		}
	}

	protected Timer getTimer() {
		if (timer == null) {
			// Fires every 5000 ms. Coalescing merges queued ticks when a refresh runs long, and
			// the zero initial delay refreshes at once when the toggle is switched on.
			timer = new Timer(1000 * 5,
			                  new ActionListener() {
				                  public void actionPerformed(final ActionEvent e) {
					                  refreshTree(true);
					                  updateServerStatus();
				                  }
			                  });
			timer.setCoalesce(true);
			timer.setInitialDelay(0);
		}
		return timer;
	}

	public void initTable() {
		final ExportTableModel treeModel = createTableModel();
		// Multiple-interval selection lets several exports be chosen; getSelectedJobs and
		// getRemovableExports work across all of them.
		this.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getScrollPane().setViewportView(getTable());

		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent pEvent) {
				tableSelectionChanged();
			}
		});

		// The waiting indicator wraps the model load, and the finally block clears it even if
		// initModel throws.
		UIController.startWaiting();
		try {
			getTable().initModel(treeModel);
		} finally {
			UIController.stopWaiting();
		}
	}

	protected ExportTableModel createTableModel() {
		return new ExportTableModel(fct);
	}

	protected ExportsTreeTable createTable() {
		return new ExportsTreeTable();
	}

	public ExportsTreeTable getTopoTreeTable() {
		return getTable();
	}

	public ExportTableModel getTopoTreeModel() {
		// Casts the table's model to ExportTableModel, which holds once initTable has installed
		// the model from createTableModel.
		return (ExportTableModel) getTopoTreeTable().getTreeTableModel();
	}

	protected List<AbstractServerExport> getSelectedExports() {
		List<AbstractServerExport> exports = new ArrayList<AbstractServerExport>();
		// Nodes without an element are skipped, so the result lists only real exports.
		for (ExportTableModel.AbstractExportNode asn : getTable().getSelectedNodes()) {
			if (asn.getElement() != null) {
				exports.add(asn.getElement());
			}
		}
		return exports;
	}

	protected List<ExportJob> getSelectedJobs() {
		List<ExportJob> exports = new ArrayList<ExportJob>();
		for (AbstractServerExport exp : getSelectedExports()) {
			// Flattens the active jobs of every selected export into one list, in selection order.
			exports.addAll(exp.getActiveExportJobs());
		}
		return exports;
	}

	protected List<ExportJob> getSelectedCancelableJobs() {
		List<ExportJob> cancelableJobs = new ArrayList<ExportJob>();
		for (ExportJob job : getSelectedJobs()) {
			if (canCancel(job)) {
				cancelableJobs.add(job);
			}
		}
		return cancelableJobs;
	}

	/**
	 * @return a collection of {@link ExportJob}s that can be completed
	 */
	private Collection<ExportJob> getRemovableExports() {
		// The HashSet keeps each job once. With nothing selected, every table row is scanned and
		// job rows the user can complete are kept; otherwise only the active jobs of the selected
		// exports are checked.
		Collection<ExportJob> removables = new HashSet<ExportJob>();
		if (getSelectedExports().isEmpty()) {
			for (int i = 0; i < getTable().getRowCount(); i++) {
				AbstractServerExport e = getTopoTreeTable().getNodeAtRow(i).getElement();
				if (e.isJob()) {
					if (canComplete(e)) {
						removables.add((ExportJob) e);
					}
				}
			}
		} else {
			for (ExportJob exportJob : getSelectedJobs()) {
				if (canComplete(exportJob)) {
					removables.add(exportJob);
				}
			}
		}
		return removables;
	}

	private void refreshFromDatabase(AbstractServerExport e) {
		try {
			fct.refreshObject(e);
			if (!e.isJob()) {
				// For a request, each active job (filtered by the SVAPilot radio state) is
				// refreshed as well. A DatabaseException is printed and swallowed, so callers go
				// on to check the object as it stands.
				for (ExportJob job : ((ExportRequest) e).getActiveExportJobs(getSVAPilotRadioButton().isSelected())) {
					fct.refreshObject(job);
				}
			}
		} catch (DatabaseException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called after ANY selection change of the table
	 */
	protected void tableSelectionChanged() {
		List<AbstractServerExport> selectedExports = getSelectedExports();
		boolean nothingSelected = selectedExports.isEmpty();
		// For example, selecting one row changes the label from REMOVE_ALL to REMOVE.
		getRemoveButton().setText(nothingSelected ? REMOVE_ALL : REMOVE);
		// With nothing selected, any completable job anywhere in the table enables removal.
		getRemoveButton().setEnabled(!getRemovableExports().isEmpty());
		// canSave on the list accepts only a one-element list, so the save buttons stay disabled
		// for multi-selections.
		getSaveButton().setEnabled(!nothingSelected && canSave(selectedExports));
		getSaveNewButton().setEnabled(!nothingSelected && canSave(selectedExports));
		getCancelButton().setEnabled(!getSelectedCancelableJobs().isEmpty());
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canComplete(AbstractServerExport e) {
		// Only the export's owner, compared with equals against the factory user, may complete it,
		// and the export itself must also allow completion.
		return e.getUser().equals(fct.getUser()) && e.canBeCompleted();
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canComplete(List<AbstractServerExport> exports) {
		// Every export must pass; an empty list returns true.
		for (AbstractServerExport abstractServerExport : exports) {
			if (!canComplete(abstractServerExport)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canSave(AbstractServerExport e) {
		// Unlike complete and cancel, saving also allows exports owned by an SVAPilot user.
		return (e.getUser().isSVAPilot() || e.getUser().equals(fct.getUser())) && e.canBeSaved();
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canSave(List<AbstractServerExport> exports) {
		// For example, a list of two savable exports still returns false, and an empty list
		// returns false.
		return exports.size() == 1 && canSave(exports.get(0));
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canCancel(AbstractServerExport e) {
		return e.getUser().equals(fct.getUser()) && e.canBeCanceled();
	}

	/**
	 * !! EXPECTS freshly loaded or refreshed objects !
	 */
	protected boolean canCancel(List<ExportJob> jobs) {
		// Every job must pass; an empty list returns true.
		for (ExportJob abstractServerExport : jobs) {
			if (!canCancel(abstractServerExport)) {
				return false;
			}
		}
		return true;
	}

	protected void completeJobs() {
		@SuppressWarnings("nls")
		final String key = getSelectedExports().isEmpty() ? "ExportTreePanel.Dialog.DeleteAllExport" : "ExportTreePanel.Dialog.DeleteExport";
		if (EEDBOptionPane.showConfirmDialog(owner, key) != (JOptionPane.OK_OPTION)) {
			return;
		}
		UIController.startWaiting(this);
		try {
			// Each job is re-read first. If it is no longer completable, the waiting indicator is
			// cleared before the info dialog and that job is skipped while the rest go on.
			// Completed jobs are changed on the object returned by registerObject, and one commit
			// follows the loop.
			for (ExportJob e : getRemovableExports()) {
				refreshFromDatabase(e);
				if (!canComplete(e)) {
					UIController.stopWaiting(this);
					EEDBOptionPane.showInfoDialog("ExportTreePanel.Dialog.JobInconsistent");
					continue;
				}
				e = fct.registerObject(e);
				e.completeJob();
			}
			fct.commitAndResume();
			// false skips the database-time update; the button states are then recomputed because
			// completed jobs are no longer removable.
			this.refreshTree(false);
			tableSelectionChanged();
		} finally {
			UIController.stopWaiting(this);
		}
	}

	protected void cancelSelectedJob() {
		List<ExportJob> exports = getSelectedCancelableJobs();
		if (exports.isEmpty()) {
			return;
		}
		if (EEDBOptionPane.showConfirmDialog(owner, "ExportTreePanel.Dialog.CancelExport") != (JOptionPane.OK_OPTION)) {
			return;
		}

		// All or nothing: if any job fails the fresh cancel check, nothing is changed and the tree
		// is refreshed. Only when every job passes does the second loop mark them CANCELED,
		// followed by a single commit.
		for (AbstractServerExport e : exports) {
			refreshFromDatabase(e);
			if (!canCancel(e)) {
				EEDBOptionPane.showInfoDialog("ExportTreePanel.Dialog.JobInconsistent");
				refreshTree(false);
				return;
			}
		}
		for (AbstractServerExport e : exports) {
			e = fct.registerObject(e);
			e.setStatus(ExportStatus.CANCELED);
		}
		fct.commitAndResume();
		// Only repaints the table instead of reloading the tree, then recomputes the button
		// states.
		getTable().updateUI();
		tableSelectionChanged();
	}

	protected void saveSelectedJob(boolean withNewPath) {
		if (getSelectedExports().size() == 1) {
			// Only a single selected export is saved; its savable jobs are passed on.
			saveSelectedJobs(getSelectedExports().get(0).getSavableExportJobs(), withNewPath);
		}
	}

	protected void saveSelectedJobs(Collection<ExportJob> jobs, boolean withNewPath) {
		ExportRunResult result = null;
		ExportRunResult savedResult = null;
		Collection<ExportJob> savedJobs = new ArrayList<ExportJob>();
		for (ExportJob j : jobs) {
			UIController.startWaiting(this);

			try {
				// Jobs without a result are skipped. Log data, when present, is written to the
				// result's SVA to-do log file before the result is saved.
				result = ExportRunResult.createFromExportResult(j.getExportResult());
				if (result == null) {
					continue;
				}

				if (!StringUtilities.isEmpty(j.getLogData())) {
					PrintWriter errorStreamWriter = null;
					try {
						errorStreamWriter = new PrintWriter(result.getSvaToDosLogsFile());
						errorStreamWriter.write(j.getLogData());
					} finally {
						if (errorStreamWriter != null) {
							errorStreamWriter.close();
						}
					}
				}

				// Saves with the new-path choice and the current zipped checkbox. A false return
				// skips the job without changing its status.
				if (!MainController.getInstance().getExportController().saveExportResult(result, owner, withNewPath, getZippedSaveBox().isSelected(), fct.getConfiguration(), fct, false)) {
					continue;
				}
				// Each saved job is marked SAVED and committed on its own, so jobs saved before a
				// later failure stay saved.
				j = fct.registerObject(j);
				j.setStatus(ExportStatus.SAVED);
				fct.commitAndResume();
				savedJobs.add(j);
				savedResult = result;

			} catch (Exception ex) {
				// Any exception stops the whole loop, and the summary dialog below is not shown.
				ex.printStackTrace();
				UIController.stopWaiting(this);
				EEDBOptionPane.showMessageDialog(owner, ex);
				return;

			} finally {
				UIController.stopWaiting(this);
			}
		}

		// Exactly one saved job reports its file path, for example "out/data" becomes
		// "out/data.zip" when zipped is selected. Several saved jobs get a generic message, and
		// none saved shows no dialog.
		if (savedJobs.size() == 1) {
			// report the path of the job that was actually saved
			String path = savedResult.filePath + (getZippedSaveBox().isSelected() ? ".zip" : "");
			EEDBOptionPane.showInfoDialog("ExportTreePanel.Dialog.JobSaved", new Object[] { path });
		} else if (!savedJobs.isEmpty()) {
			EEDBOptionPane.showInfoDialog("ExportTreePanel.Dialog.JobsSaved");
		}
	}

	public ExportsTreeTable getTable() {
		if (this.table == null) {
			this.table = createTable();
			this.table.setName("table");
		}
		return this.table;
	}

	public void dispose() {
		// Pending edits are cancelled before the table reference is cleared; a later getTable call
		// builds a fresh table through createTable.
		if (this.getTable().getCellEditor() != null) {
			this.getTable().getCellEditor().cancelCellEditing();
		}
		getTimer().stop();
		this.table = null;
	}

	protected void refreshTree(final boolean updateDBTime) {
		UIController.startWaiting(this);
		try {
			// The SVAPilot radio state decides which exports the table reloads; the waiting
			// indicator is cleared in finally even if the refresh throws.
			this.getTable().refreshTree(updateDBTime, getSVAPilotRadioButton().isSelected());
		} finally {
			UIController.stopWaiting(this);
		}
	}

}
