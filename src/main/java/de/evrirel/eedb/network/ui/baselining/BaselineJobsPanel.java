/*
 * Lists the baseline jobs held by the control factory in a sortable single-selection table and
 * offers buttons to run consistency checks, create a job, remove a deletable job, save the log of
 * a failed job and hide the owning dialog. The constructor builds the layout and buttons, wires
 * the table, loads the rows and then sets each button's enabled state. Creating or removing a job
 * reloads the table and re-evaluates the New button, while each selection change re-evaluates
 * Remove and Save. The check collection is static, so all panels share it, and it is filled once
 * when the class loads.
 */
package de.evrirel.eedb.network.ui.baselining;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class BaselineJobsPanel extends JPanel {

	
    /**
     * Shared by every panel instance; the static block at the end of the class fills it with five
     * check instances, and openConsistencyChecks passes it on each time the dialog opens.
     */
    private static final Collection<AbstractCheck> CHECKS = new ArrayList<AbstractCheck>();
    
    
    /**
     * The order matters: initialize() creates the buttons through createButtonPanel, so newButton
     * exists before updateNewButton dereferences it without a null check. initTable puts the table
     * into the scroll pane and adds the selection listener before refreshTable loads the rows.
     * tableSelectionChanged then sets Remove and Save for the current selection.
     */
    public BaselineJobsPanel(final BaselineJobsDialog owner, Factory fct) {
		super();
		this.fct = fct;
		this.owner = owner;
		initialize();
		setName("BaselineJobsPanel");
		initTable();
		refreshTable();
		tableSelectionChanged();
		updateNewButton();
	}
    
    /**
     * This method initializes this
     * 
     */
    private void initialize() {

        // One growing column; row 1 holds the job table and takes the spare height, row 2 is a
        // gap, and row 3 holds the button bar.
        FormLayout formLayout = new FormLayout(
                new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)")},
                new RowSpec[] {
                        RowSpec.decode("fill:default:grow(1.0)"),
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                });
        setLayout(formLayout);
        add(getScrollPane(), new CellConstraints(1, 1));
        add(getButtonPanel(), new CellConstraints(1, 3));
    }
    
    /**
     * This method initializes scrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */    
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane");
        }
        return scrollPane;
    }
    
    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = createButtonPanel();
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

    /**
     * This method creates the button panel
     * @return buttonPanel
     */
    protected JPanel createButtonPanel() {
        final JPanel bPanel = new JPanel();
        final ColumnSpec gap = ColumnSpec.decode("15px");
        // Odd columns 1 to 11 are fixed 15px gaps and even columns 2 to 10 are growing button
        // columns, which is why the buttons below sit in columns 2, 4, 6, 8 and 10 of row 1.
        bPanel.setLayout(
                new FormLayout(new ColumnSpec[] {
                        gap,
                        FormFactory.GROWING_BUTTON_COLSPEC, 
                        gap, 
                        FormFactory.GROWING_BUTTON_COLSPEC, 
                        gap, 
                        FormFactory.GROWING_BUTTON_COLSPEC, 
                        gap,
                        FormFactory.GROWING_BUTTON_COLSPEC,
                        gap,
                        FormFactory.GROWING_BUTTON_COLSPEC,
                        gap 
                }, new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                }));
        bPanel.add(getCheckButton(), new CellConstraints(2, 1));
        bPanel.add(getNewButton(), new CellConstraints(4, 1));
        bPanel.add(getRemoveButton(), new CellConstraints(6, 1));
        bPanel.add(getSaveButton(), new CellConstraints(8, 1));
        bPanel.add(getCloseButton(), new CellConstraints(10, 1));
        bPanel.setName("buttonPanel");
        return bPanel;
    }

    protected JButton getNewButton() {
        if (newButton == null) {
            newButton = new JButton(GUIResources.getString("Baseline.Control.New"));
            newButton.setName("newButton");
            newButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    createNewJob();
                }
            });
        }
        return newButton;
    }

    protected JButton getSaveButton() {
        if (saveLogButton == null) {
            saveLogButton = new JButton(GUIResources.getString("Baseline.Control.SaveLog"));
            saveLogButton.setName("saveButton");
            // Starts disabled; only tableSelectionChanged enables it, and only when the selected
            // job is in state FAILED.
            saveLogButton.setEnabled(false);
            saveLogButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    saveSelectedJob();
                }
            });
        }
        return saveLogButton;
    }

    protected JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton(GUIResources.getString("Baseline.Control.Remove"));
            removeButton.setName("removeButton");
            // Starts disabled; tableSelectionChanged enables it only for a selected job that
            // reports itself deletable.
            removeButton.setEnabled(false);
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    removeSelectedJob();
                }
            });
        }
        return removeButton;
    }

    protected JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(GUIResources.getString("Baseline.Control.Close"));
            closeButton.setName("closeButton");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    // Only hides the owner dialog and does not dispose it, so the same dialog and
                    // panel can be shown again.
                    owner.setVisible(false);
                }
            });
        }
        return closeButton;
    }
    
    protected JButton getCheckButton() {
        if (checkButton == null) {
            checkButton = new JButton("Konsistenzprüfung");
            checkButton.setName("checkButton");
            checkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                	openConsistencyChecks();
                }
            });
        }
        return checkButton;
    }
    
    protected void openConsistencyChecks() {
		ConsistencyChecksDetailsUI panel = new ConsistencyChecksDetailsUI();
		panel.setName("panel");
		// The checks run against the factory passed to the constructor, not against the control
		// factory that supplies the table rows.
		panel.getConsistencyCheckPanel().setData(fct, CHECKS);
		JDialog dialog = new JDialog(owner, "Baseline Konsistenzprüfungen");
		dialog.setSize(owner.getSize());
		dialog.getContentPane().add(panel);
		// Modal, so setVisible blocks until the user closes the check dialog; the dialog takes the
		// owner's size and is centred over it.
		dialog.setModal(true);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
    
    protected void removeSelectedJob() {
        // Repeats the rule that enables the Remove button, so the method does nothing if it is
        // called without a deletable selection.
        if (getSelectedJob() == null || !getSelectedJob().isDeletable())
            return;
        // Only a YES answer deletes. After that the table is reloaded and the New button is
        // re-evaluated, because the deletion can change the counts that updateNewButton compares.
        if (EEDBOptionPane.showConfirmDialog(owner, "Baseline.Control.RemoveJob") == JOptionPane.YES_OPTION) {
            getControlFactory().deleteObject(getSelectedJob());
            refreshTable();
            updateNewButton();
            }
    }
    
    protected void createNewJob() {
        DBFactoryControl controlFct = getControlFactory();
        NewBaselineJobDialog dialog =
            new NewBaselineJobDialog(owner, controlFct);
        // NewBaselineJobDialog is modal, so open returns only after it closes; getBaseline is
        // non-null only if the user accepted, since the job is built in doAccept.
        dialog.open();
        BaselineJob newJob = dialog.getBaseline();
        if (newJob != null) {
            controlFct.add(newJob);
            refreshTable();
            updateNewButton();
            
        }
    }

    /**
     * Zeichnet den Newbutton (grau, wenn nicht aufrufbar/weiß, wenn aufrufbar)
     * <ul>
     * 	<li>Holt sich aus CB alle Leerollen</li>
     * 	<li>Holt sich aus CB alle BCs mit aktivem BJ und zaehlt diese</li>
     * 	<li>Wenn #leeren Eintraege &lt;= #BCs mit aktivem BJ → false</li>
     * </ul>
     * 
     * 
     */
    private void updateNewButton() {
    	// Enabled only while the empty controls outnumber the new jobs. For example, 3 empty
    	// controls and 2 new jobs give 1 > 0, so it is enabled; 2 and 2 give 0, so it is disabled.
    	newButton.setEnabled(getControlFactory().getEmptyControls().size() - getControlFactory().getNewJobs().size() > 0);
	}

	protected DBFactoryControl getControlFactory() {
        // Reads the factory from the static UI controller on each call, separately from the fct
        // field that is used for the checks and the log directory.
        return UIController.getDbFactoryControl();
    }
    
    private void refreshTable() {
        // The model is cleared first, so that reloading replaces the rows instead of adding
        // duplicates.
        getJobTableModel().clearRowObjects();
        getJobTableModel().addRowObjects(getControlFactory().getAllJobs());
    }

    protected void saveSelectedJob() {
        // Same condition that enables the Save button: a log is written only for a selected job in
        // state FAILED.
        if (getSelectedJob() == null || getSelectedJob().getState() != BaselineJob.WorkingState.FAILED)
            return;
        try {
            File logfile = writeErrorLog(getSelectedJob());
            // Null means either that there was no log data (already reported inside writeErrorLog)
            // or that the user cancelled the file choice; neither case shows the saved message.
            if (logfile == null) {
                return;
            }
            EEDBOptionPane.showInfoDialog("Baseline.Control.LogSaved", new Object[] {logfile.toString()});
        }
        catch (IOException ex) {
            // An IOException from opening or writing the file is shown to the user in a message
            // dialog and printed.
            EEDBOptionPane.showMessageDialog(owner, ex);
            ex.printStackTrace();
        }
    }
    
    private File writeErrorLog(BaselineJob job) throws IOException {
        
        // For empty log data, the user is told that there is no error log and null is returned, so
        // the file chooser never opens.
        if (StringUtilities.isEmpty(job.getLogData())) {
            EEDBOptionPane.showInfoDialog("Baseline.Control.NoErrorLogFound");
            return null;
        }
        File target = askForTarget();
        if (target == null)
            return null;
        FileOutputStream fos = null;
        try {
            // Each newline in the stored log becomes the platform line separator before the text
            // is turned into bytes with the platform default charset.
            String s = job.getLogData().replaceAll("\n", FileUtils.LINE_SEPARATOR);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = s.getBytes();
            out.write(bytes,0,bytes.length);
            fos = new FileOutputStream(target);
            fos.write(out.toByteArray());
        }
        finally {
            // Closing in finally releases the file even when the write throws; fos stays null if
            // opening the file failed, so there is nothing to close.
            if (fos != null)
                fos.close();
        }
        return target;
    }
    
    /**
     * Stellt einen Filedialog bereit, in dem die Zieldatei ausgewählt werden kann.
     * 
     * @return <code>File</code>, die Datei, in die geschrieben werden darf.
     */
    private File askForTarget() {
        // The chooser proposes error.txt in the exception directory that EEDBProperties resolves
        // for the user and configuration of fct.
        final String filename = "error.txt";
        SecureFileChooser d = new SecureFileChooser();
        d.setName("askForTarget.SecureFileChooser");
    
        d.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.EXCEPTION, fct.getUser(), fct.getConfiguration())));
        d.setSelectedFile(new File(d.getCurrentDirectory().toString(), filename));
        // Cancelling the dialog, or approving with no file selected, returns null, and
        // writeErrorLog then returns without writing.
        if (d.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || d.getSelectedFile() == null) {
            return null;
        }
        if (d.getSelectedFile().exists()) {
            // If the user declines to overwrite, the chooser opens again through recursion, until
            // the user accepts the overwrite, picks a file that does not exist or cancels.
            if (!EEDBOptionPane.confirmReplaceFileDialog(this, d.getSelectedFile().getName())) {
                return askForTarget();
            }
        }
        return d.getSelectedFile();
    }

    public void initTable() {
        // With single selection, getSelectedRow is the only selected row, so getSelectedJob never
        // has to choose among several.
        getJobList().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getScrollPane().setViewportView(getJobList());
        getJobList().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent pEvent) {
                tableSelectionChanged();
            }
        });
    }

    protected void tableSelectionChanged() {
        getRemoveButton().setEnabled(getSelectedJob() != null && getSelectedJob().isDeletable());
        getSaveButton().setEnabled(getSelectedJob() != null && getSelectedJob().getState() == BaselineJob.WorkingState.FAILED);
    }

    public JNewSortingTable getJobList() {
        if (jobList == null) {
            jobList = new JNewSortingTable(getJobTableModel());
            // One renderer centres every column and formats column 0 as dd.MM.yyyy; it casts the
            // value in view column 0 to Date, so that column is expected to hold dates.
            DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {
                private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    return super.getTableCellRendererComponent(table, column == 0 ? sdf.format((Date) value) : value, isSelected, hasFocus, row, column);
                }
            };
            centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            centerRenderer.setName("centerRenderer");
            // The same renderer instance is installed on every column, so all cells share one date
            // format and one alignment.
            for (int i = 0; i < jobList.getColumnCount(); i++) {
            	jobList.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
            }
            jobList.setColumnSizeToFitWithResizability(0, 1, 2, 3, 4);
            jobList.setName("jobList");
            // Toggling the sort once on column 0 makes the table open sorted by the date column.
            jobList.getRowSorter().toggleSortOrder(0);
        }
        return jobList;
    }
    
    private BaselineJobTableModel getJobTableModel() {
        if (jobTableModel == null) {
            jobTableModel = new BaselineJobTableModel();
        }
        return jobTableModel;
    }
    
    private BaselineJob getSelectedJob() {
        if (getJobList().getSelectedRowCount() > 0) {
            // The view index is converted to a model index because the table is sorted; without
            // the conversion, a re-sorted view would return the wrong job.
            return getJobTableModel().getRowObject(getJobList().convertRowIndexToModel(getJobList().getSelectedRow()));
        }
        return null;
    }
    
    /**
     * Parent of the child dialogs and the window that the Close button hides.
     */
    private final BaselineJobsDialog owner;
    private JScrollPane scrollPane;
    private JPanel buttonPanel;
    private JButton newButton;
    private JButton saveLogButton;
    private JButton removeButton;
    private JButton closeButton;
    private JButton checkButton;
    /**
     * Supplies the data for the consistency checks and the user and configuration for the log
     * directory.
     */
    protected Factory fct;
    private BaselineJobTableModel jobTableModel;
    private JNewSortingTable jobList;
	
    static {
    	// Runs once when the class loads; each check instance is created through CheckRegistry
    	// from its class.
    	CHECKS.add(CheckRegistry.createCheckInstance(GlobalChecks.CONFIG_ASSIGNMENT_CHECK.class));
    	CHECKS.add(CheckRegistry.createCheckInstance(GlobalChecks.ELEMENT_NOT_USED.class));
    	CHECKS.add(CheckRegistry.createCheckInstance(GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.class));
    	CHECKS.add(CheckRegistry.createCheckInstance(GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.class));
    	CHECKS.add(CheckRegistry.createCheckInstance(GlobalChecks.INVALID_EXPORT_REQUESTS.class));
    }

}
