/*
 * A Swing details panel that shows the exports of one reference export in a tree table and lets
 * the user add, delete, run and save them. setModel or setReferenceExport registers the reference
 * with the factory, and initTable then builds a ReferenceExportTableModel for the lazily created
 * table. viewSelectionChanged sets the buttons and the unschedule item from three things: whether
 * the model has invalid jobs, the current table selection, and the jobs' diff statuses. Adding,
 * deleting and starting exports first pass check_right, and most actions work on the selected jobs
 * or, with nothing selected, on all jobs of the reference. Runs are handed to the main
 * controller's export controller, while saveDiffs writes an xlsx overview plus per-job result
 * files into one zip.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.baselining.ScheduledExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportRequest;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.excel.exporting.ReferenceExportWorkbook;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.DirectByteArrayOutputStream;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainMenuBuilder;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.IgnoreExtensionFileFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleTableModel.FilterNode;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.xmlbeans.XmlException;

public class ReferenceExportUI extends CaptionPanel {

    /**
     * Format text for startExports when the selection yields reference jobs; %s becomes
     * "Test-Dateien" or "Referenz-Dateien".
     */
    private static final String CONFIRM_SELECTED = "Diese Aktion erzeugt die %s für die selektierten Exporte des Referenzexports.\n" +
                                                   "Evtl. vorhandene Dateien werden überschrieben. \n"+
                                                   "Möchten Sie fortfahren?";
    /**
     * Format text for startExports when no reference job is selected, so the run covers every job
     * of the reference.
     */
    private static final String CONFIRM_ALL = "Diese Aktion erzeugt die %s für alle Exporte des Referenzexports.\n" +
                                              "Evtl. vorhandene Dateien werden überschrieben. \n"+
                                              "Möchten Sie fortfahren?";

    /**
     * Shown by startExports when the selected nodes, or all nodes if none are selected, have at
     * least one scheduled export job.
     */
    private static final String WARNING_SCHEDULED = "Die Aktion kann für die gewählten Exporte nicht durchgeführt werden, weil Exporte bereits am Server eingeplant sind.\n" +
                                                    "Bitte wählen Sie nur nicht-geplante Exporte aus oder setzen Sie die geplanten Ausleitungen am Server zurück.";

    private static final String ICON_SAVE_PATH = "/images/eclipse/save_edit.gif";
    private static final String ICON_REF_PATH = "/Icons/exportReference.png";
    private static final String ICON_TEST_EXPORT_PATH = "/Icons/exportFromFilterFile.png";
    private static final String ICON_REMOVE_PATH = "/images/eclipse/delete_edit.gif";
    private static final String ICON_ADD_PATH = "/images/eclipse/add_obj.gif";
    /**
     * Static, so it is shared by every panel instance; computerErrorMessage returns null when the
     * new message equals this one, so the same text is not shown twice in a row.
     */
    private static String LAST_ERROR_MSG = null; //hack -> dialog should be shown only once

    /**
     * Created lazily by getTable; setReferenceExport sets it to null for a reference without XML
     * data, so the next getTable call builds a fresh table with new listeners and popup.
     */
    private ReferenceExportTreeTable table;
    /**
     * Stays null until initTable builds it, and is set back to null for a reference without XML
     * data; viewSelectionChanged checks for null before asking it about invalid jobs.
     */
    private ReferenceExportTableModel model;
    private ReferenceExport referenceExport;
    private JScrollPane scrollPane;
    private JPanel buttonPanel;

    private JButton deleteExportButton;
    private JButton addExportButton;
    private JButton refExportStartButton;
    private JButton testExportStartButton;
    private JButton saveDiffButton;
    private JMenuItem unscheduleMenuItem;
    private JMenuItem refreshMenuItem;

    /**
     * Only builds the layout; no reference is shown until setModel or setReferenceExport is
     * called.
     */
    public ReferenceExportUI() {
        initialize();
        this.setName("ExportReferenceUI"); //$NON-NLS-1$
    }

    @Override
    public void setModel(Object pModel) {
        // Any argument that is not a ReferenceExport fails here with a ClassCastException.
        setReferenceExport((ReferenceExport)pModel); 
    }

    public void setReferenceExport(ReferenceExport pReference){
        // Passing the reference that is already shown, or null, is ignored. This keeps the current
        // table and selection and avoids rebuilding them in initTable.
        if (pReference != null && referenceExport != pReference){
            // Whatever registerObject returns is the instance kept and edited from here on, not
            // necessarily the argument itself.
            this.referenceExport = getFactory().registerObject(pReference);
            // A reference without XML data gets no table model. The model field and the table are
            // cleared, and viewSelectionChanged treats a null model as having no error.
            if (referenceExport.getXmlData() != null) {
                initTable();
            }
            else {
                model = null;
                table = null;
                getScrollPane().setViewportView(null);
            }
            // Runs in both branches, so the buttons always match the newly shown reference.
            viewSelectionChanged();
        }
    }
    
    private void initialize() {
        super.setCaption("Details"); //$NON-NLS-1$
        super.setPanelClassification(DETAILS);
        this.setBorder(Borders.DIALOG_BORDER);

        // Layout
        FormLayout layout = new FormLayout(
                new ColumnSpec[] {
                        // column 1
                        ColumnSpec.decode("right:default"), //$NON-NLS-1$
                        FormFactory.RELATED_GAP_COLSPEC,
                        // column 2
                        ColumnSpec.decode("100dlu"), //$NON-NLS-1$
                        FormFactory.RELATED_GAP_COLSPEC,
                        // column 3
                        ColumnSpec.decode("default:grow(1.0)") }, //$NON-NLS-1$
                        new RowSpec[] {
                                // row 1
                                FormFactory.DEFAULT_ROWSPEC,
                                // row 2
                                RowSpec.decode("5dlu"), //$NON-NLS-1$
                                // row 3
                                RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
                                // row 4
                                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                                // row 5
                                FormFactory.DEFAULT_ROWSPEC
                        }
                );

        // Row 3 is the only growing row, so the table's scroll pane takes all spare height; rows 2
        // and 4 are fixed gaps.
        this.setLayout(layout);

        // Create the components
        this.add(DefaultComponentFactory.getInstance().createSeparator(
                "Exporte"), new CellConstraints(1, 1, 5, 1)); //$NON-NLS-1$

        // Scroll pane and button panel span columns 3 to 5, while the "Exporte" separator spans
        // all five columns.
        this.add(getScrollPane(), new CellConstraints(3, 3, 3, 1));
        this.add(getButtonPanel(), new CellConstraints(3, 5, 3, 1));
    }


    protected JPanel getButtonPanel() {
        if(buttonPanel == null) {
            buttonPanel = createButtonPanel();
        }
        return buttonPanel;
    }

    /**
     * Five equally growing button columns separated by 5px gaps; the buttons go into the odd
     * columns 1, 3, 5, 7 and 9 in the order add, delete, reference run, test run, save.
     */
    protected JPanel createButtonPanel() {
        /*
         * Create the button panel.
         */
        JPanel bPanel = new JPanel();
        ColumnSpec gap = ColumnSpec.decode("5px");

        bPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.GROWING_BUTTON_COLSPEC,
                gap,
                FormFactory.GROWING_BUTTON_COLSPEC,
                gap,
                FormFactory.GROWING_BUTTON_COLSPEC,
                gap,
                FormFactory.GROWING_BUTTON_COLSPEC,
                gap,
                FormFactory.GROWING_BUTTON_COLSPEC },
                new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC }));

        bPanel.add(getAddExportButton(), new CellConstraints(1,1));
        bPanel.add(getDeleteExportButton(), new CellConstraints(3,1));
        bPanel.add(getRefExportStartButton(), new CellConstraints(5,1));
        bPanel.add(getTestExportStartButton(), new CellConstraints(7,1));
        bPanel.add(getSaveDiffButton(), new CellConstraints(9,1));

        bPanel.setName("buttonPanel"); //$NON-NLS-1$
        return bPanel;
    }


    /**
     * Opens the interface popup menu; viewSelectionChanged disables it while the model reports
     * invalid jobs.
     */
    protected JButton getAddExportButton() {
        if (addExportButton == null){
            addExportButton = new JButton(GUIResources.getString("ExportReferenceUI.add"));
            addExportButton.setIcon(SwingResourceManager.getIcon(ReferenceExportUI.class, ICON_ADD_PATH));
            addExportButton.setName("addExportButton");
            addExportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pEvent) {
                    popupInterfaceMenu();
                }
            });
        }
        return addExportButton;
    }

    /**
     * Starts disabled and is enabled only when the selected nodes hold exports or invalid jobs;
     * the Delete key in the table triggers it through doClick.
     */
    protected JButton getDeleteExportButton() {
        if (deleteExportButton == null){
            deleteExportButton = new JButton(GUIResources.getString("ExportReferenceUI.delete"));
            deleteExportButton.setIcon(SwingResourceManager.getIcon(ReferenceExportUI.class, ICON_REMOVE_PATH));
            deleteExportButton.setName("deleteExportButton");
            deleteExportButton.setEnabled(false);
            deleteExportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pEvent) {
                    deleteSelectedExports();
                }
            });
        }
        return deleteExportButton;
    }


    /**
     * Runs the reference exports (isTest false); enabled only when the reference has jobs and no
     * invalid jobs are reported.
     */
    protected JButton getRefExportStartButton() {
        if (refExportStartButton == null){
            refExportStartButton = new JButton(GUIResources.getString("ExportReferenceUI.refStart"));
            refExportStartButton.setIcon(SwingResourceManager.getIcon(ReferenceExportUI.class, ICON_REF_PATH));
            refExportStartButton.setName("refExportStartButton");
            refExportStartButton.setEnabled(false);
            refExportStartButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pEvent) {
                    startExports(false);
                }
            });
        }
        return refExportStartButton;
    }

    /**
     * Runs the test exports (isTest true); enabled only when areReferenceExportsReady holds for
     * the selected or all jobs.
     */
    protected JButton getTestExportStartButton() {
        if (testExportStartButton == null){
            testExportStartButton = new JButton(GUIResources.getString("ExportReferenceUI.testStart"));
            testExportStartButton.setIcon(SwingResourceManager.getIcon(ReferenceExportUI.class, ICON_TEST_EXPORT_PATH));
            testExportStartButton.setName("testExportStartButton");
            testExportStartButton.setEnabled(false);
            testExportStartButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pEvent) {
                    startExports(true);
                }
            });
        }
        return testExportStartButton;
    }

    /**
     * Declared to return Component, although the field holds a JButton; it is enabled only when
     * the reference has jobs that are not new.
     */
    protected Component getSaveDiffButton() {
        if (saveDiffButton == null){
            saveDiffButton = new JButton(GUIResources.getString("ExportReferenceUI.save"));
            saveDiffButton.setIcon(SwingResourceManager.getIcon(ReferenceExportUI.class, ICON_SAVE_PATH));
            saveDiffButton.setName("saveButton");
            saveDiffButton.setEnabled(false);
            saveDiffButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent pEvent) {
                    saveDiffs();
                }
            });
        }
        return saveDiffButton;
    }

    /**
     * Fills a menu with the interface entries, drops the first entry whose text is "Review", and
     * shows it as a popup above the add button.
     */
    protected void popupInterfaceMenu() {
        if (!check_right()){
            return;
        }

        JMenu menu = new JMenu();
        menu.setName("menu");
        MainMenuBuilder.fillInterfaceMenu(getFactory(), menu, true);
        // The loop stops after the first removal, because removing an item shifts the indices of
        // the ones after it.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getText().equals("Review")){
                menu.remove(menu.getItem(i));
                break;
            }
        }

        JPopupMenu popup = menu.getPopupMenu();
        popup.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent pEvent) {
                // Highlights the add button while its popup is open and restores the normal
                // background when it closes.
                getAddExportButton().setBackground(UIManager.getColor("Button.select"));
            }

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent pEvent) {
                getAddExportButton().setBackground(UIManager.getColor("Button.background"));
            }

            @Override
            public void popupMenuCanceled(final PopupMenuEvent pEvent) {
                // Only a cancelled popup clears the current schedule; when a menu entry is chosen,
                // the schedule set below is left for that entry's handler.
                MainController.getInstance().getExportController().resetSchedule();
            }
        });

        // Set before the popup is shown, so that any chosen entry adds its export to this
        // reference export.
        MainController.getInstance().getExportController().setCurrentSchedule(referenceExport);
        // The negative y offset puts the popup's bottom edge at the button's top; a popup 120px
        // tall is shown at y = -120.
        popup.show(getAddExportButton(), 0, -popup.getPreferredSize().height);
    }

    /**
     * The checks run in a fixed order: rights, jobs present, nothing scheduled on the server,
     * confirmation, then the job dialog; any failed check ends the call without starting anything.
     */
    protected void startExports(final boolean isTest) {
        if (!check_right()){
            return;
        }

        // getJobs returns the selected jobs, or all jobs of the reference when none are selected.
        if (getJobs().isEmpty()) {
            EEDBOptionPane.showDialog(JOptionPane.OK_OPTION, "Der Referenzexport " + getReferenceName() + " besitzt keine Exporte");
            return;
        }
        // Both kinds of run are refused while any affected job is scheduled on the server; the
        // user must unschedule first.
        if (!getScheduledJobs().isEmpty()) {
            EEDBOptionPane.showDialog(JOptionPane.OK_OPTION, WARNING_SCHEDULED);
            return;
        }


        // With nothing selected and isTest true, the dialog reads CONFIRM_ALL with "Test-Dateien"
        // filled in.
        String confirmFormat = getSelectedReferenceJobs().isEmpty() ? CONFIRM_ALL : CONFIRM_SELECTED;
        String kind = isTest ? "Test-Dateien" : "Referenz-Dateien";

        if (EEDBOptionPane.showConfirmDialog(JOptionPane.QUESTION_MESSAGE, String.format(confirmFormat, kind)) != JOptionPane.OK_OPTION){
            return;
        }

        // The dialog decides between a local run and a server schedule, and supplies the server
        // date for the latter.
        ReferenceExportJobDialog dialog = new ReferenceExportJobDialog(isTest);
        dialog.open();
        if (dialog.hasBeenCanceled()) {
            return;
        }

        if (dialog.exportLocal()){
            MainController.getInstance().getExportController().cmdCreateReferenceExportsLocal(getJobs(), isTest);
        }
        else{
            // After scheduling on the server, the model's scheduled jobs are reset and the tree is
            // redrawn, so the new schedules become visible.
            MainController.getInstance().getExportController().cmdCreateReferenceExportsServer(getJobs(), isTest,dialog.getServerDate());
            model.resetScheduledJobs();
            refreshTree();
        }

        // Redraws the tree and recomputes the buttons, for example the unschedule item, after
        // either kind of run.
        refreshTree();
        viewSelectionChanged();
    }

    /**
     * Falls back to "-" so that messages can still be built when no reference is set.
     */
    private String getReferenceName(){
        return referenceExport != null ? referenceExport.getName() : "-";
    }

    /**
     * Needs a non-null referenceExport; viewSelectionChanged calls it unguarded.
     */
    private boolean isEmptyReference() {
        return referenceExport.getReferenceExportJobs().isEmpty();
    }

    /**
     * Any exception from redrawing is printed and swallowed, so callers still go on to update
     * buttons.
     */
    private void refreshTree() {
        try{
            getTable().refreshTree();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the selected exports and invalid jobs from the reference after the user confirms,
     * and detaches the matching reference jobs from their requests.
     */
    private void deleteSelectedExports() {
        if (!check_right()){
            return;
        }

        Set<AbstractExportFilter> exports = getSelectedExports();
        Set<JobType> invalidJobs = getSelectedInvalidJobs();
        Set<ReferenceExportJob> jobs = getSelectedReferenceJobs();
        // Jobs of the reference that no table node maps to are deleted along with the selection.
        jobs.addAll(getObsoleteInvalidReferenceJobs()); //removing invalid jobs also...
        // Returns without asking when the selection holds no exports and no invalid jobs, even if
        // obsolete jobs were found.
        if (exports.isEmpty() && invalidJobs.isEmpty()){
            return;
        }

        if (EEDBOptionPane.showConfirmDialog(this, "ExportTreePanel.Dialog.DeleteExportFromReference") != JOptionPane.OK_OPTION){ //$NON-NLS-1$
            return;
        }

        for (ReferenceExportJob referenceExportJob : jobs) {
            // The requests are copied into a new set per job, so removing an emptied request from
            // referenceExport does not disturb the loop over them.
            Collection<ReferenceExportRequest> referenceExportRequests = new HashSet<ReferenceExportRequest>(referenceExport.getReferenceExportRequests());
            for (ReferenceExportRequest referenceRequest : referenceExportRequests) {
                if(referenceRequest.getReferenceExportJobs().contains(referenceExportJob)) {
                    // Each request is registered with the factory before it is changed; a request
                    // left with no jobs is removed from the reference.
                    ReferenceExportRequest referenceExportRequest = getFactory().registerObject(referenceRequest);
                    referenceExportRequest.removeReferenceExportJob(referenceExportJob);
                    if(referenceExportRequest.getReferenceExportJobs().isEmpty()) {
                        referenceExport.removeReferenceExportRequest(referenceExportRequest);
                    }
                }
            }
        }

        // The helpers edit the reference through the model's current document, which is why they
        // run before initTable replaces the model.
        ExportFilterHelper.removeJobs(referenceExport, exports, model.getDocument());
        ExportFilterHelper.removeInvalidJobs(referenceExport, invalidJobs, model.getDocument());
        // Rebuilds the model and table from the edited reference, because the old model still
        // holds the removed nodes.
        initTable();
        viewSelectionChanged();
    }


    /**
     * Builds a zip named from the reference name, an underscore, today's date as yyyyMMdd and
     * ".zip", holding an xlsx overview and the result files of every job that is not NEW.
     */
    private void saveDiffs() {

        final Collection<ReferenceExportJob> jobsList = referenceExport.getReferenceExportJobs();
        final SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
        String date = dt.format(new Date());
        final String zipPath = getZipPath(referenceExport.getName() + "_" + date + ".zip");
        FileOutputStream fZipOut = null;
        // A cancelled file dialog ends the save before any file is opened.
        if (zipPath == null) {
            return;
        }
        try {
            fZipOut = new FileOutputStream(zipPath);
        }
        catch (FileNotFoundException e1) {
            LOG.logger().warn(e1.getMessage());
        }
        // When the file cannot be opened, for example because another program holds it, the
        // warning is logged and an info dialog with the path is shown.
        if (fZipOut == null) {
            EEDBOptionPane.showInfoDialog("ReferenceExportUI.Dialog.ZipOpened",new Object[]{zipPath});
            FileUtils.closeSilent(fZipOut);
            return;
        }
        // The zip stream wraps a buffered file stream; it is closed inside the progress dialog's
        // perform, which writes out the zip's final directory.
        final ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(fZipOut));
        DirectByteArrayOutputStream baos = new DirectByteArrayOutputStream();
        // The workbook covers only jobs that are not new; it is rendered into memory first and
        // then copied into one zip entry.
        ReferenceExportWorkbook wb = new ReferenceExportWorkbook(model.fct, referenceExport.getNotNewReferenceExportJobs());
        try {
            wb.write(baos);
            writeFileToZip(zout, baos, referenceExport.getName() + "_Ergebnisuebersicht.xlsx");
        }
        catch (IOException e) {
            LOG.logger().error(e.getMessage());
        }
        finally {
            FileUtils.closeSilent(baos);
        }
        // Every non-NEW job's files are written inside the progress dialog, and the zip is closed
        // afterwards; perform returns null, so it reports no exceptions to the dialog.
        NewProgressDialog pDialog = new NewProgressDialog("Ergebnisse speichern", "Ergebnisse werden gezippt und gespeichert") {

            @Override
            protected List<LocalizedException> perform() throws Exception {
                for (ReferenceExportJob referenceExportJob : jobsList) {
                    // NEW jobs have no results to compare and are left out of the zip.
                    if (!referenceExportJob.getDiffStatus().equals(ExportReferenceStatus.NEW)) {
                        writeExportResultToZip(zout, referenceExportJob);
                    }
                }

                try {
                    if (zout != null) {
                        zout.close();
                    }
                }
                catch (IOException e) {
                    LOG.logger().error(e.getMessage());
                }
                return null; //list of exceptions
            }
        };
        pDialog.open();
        // Closes the file stream once more after the dialog; if zout was already closed, the
        // stream it wraps is closed too and this extra close has no further effect.
        FileUtils.closeSilent(fZipOut);
        EEDBOptionPane.showInfoDialog("ReferenceExportUI.Dialog.DiffsSaved", new Object[]{zipPath});
    }

    /**
     * Writes up to five entries for one job into a folder named after the reference file. For
     * "orders.csv" with a fileType value printing as "CSV", the folder is "orders_CSV". The
     * reference file name must contain a dot, or substring throws.
     */
    private void writeExportResultToZip(final ZipOutputStream zout, final ReferenceExportJob referenceExportJob) {
        ExportRunResult refResult = null;
        ExportRunResult testResult = null;
        try {
            // A job without reference result data adds nothing to the zip.
            if (referenceExportJob.getReferenceExportResult() == null || referenceExportJob.getReferenceExportResult().getData() == null) {
                return; // no reference result
            }

            refResult = ExportRunResult.createFromExportResult(referenceExportJob.getReferenceExportResult().getData());
            // The test data can yield a null result; the checks below handle that case.
            testResult = ExportRunResult.createFromExportResult(referenceExportJob.getReferenceExportResult().getTestData());

            String folderName = refResult.getFilename().substring(0,  refResult.getFilename().lastIndexOf("."))+ "_" +refResult.fileType;
            DirectByteArrayOutputStream refFile = refResult.getExportFile();

            DirectByteArrayOutputStream errorRefFile = refResult.getTechnicalLogFile();
            DirectByteArrayOutputStream errorTestFile = null;

            DirectByteArrayOutputStream testFile = null;
            DirectByteArrayOutputStream diffFile = null;

            // The reference file is written only when a test result exists, and it takes the test
            // result's file name after the REF_ prefix, the environment part and the job id.
            if(testResult != null) {
                String refEnv = StringUtilities.concatIfNotEmpty(refResult.environment, "_");

                errorTestFile = testResult.getTechnicalLogFile();
                testFile = testResult.getExportFile();
                diffFile = testResult.getValidationFile();

                writeFileToZip(zout, refFile, folderName + File.separator + "REF_" + refEnv + referenceExportJob.getJobIdString() + testResult.getFilename());
            }

            // testFile can only be non-null when testResult exists, so testResult is safe to use
            // here.
            if(testFile != null) {
                String testEnv = StringUtilities.concatIfNotEmpty(testResult.environment, "_");
                writeFileToZip(zout, testFile, folderName + File.separator + "TEST_" + testEnv + referenceExportJob.getJobIdString() + testResult.getFilename());
            }


            if(errorTestFile != null) {
                writeFileToZip(zout, errorTestFile, folderName + File.separator +  referenceExportJob.getJobIdString() + "ERROR_TEST.txt");
            }

            // The reference error log is written even when no test result exists.
            if(errorRefFile != null) {
                writeFileToZip(zout, errorRefFile, folderName + File.separator +  referenceExportJob.getJobIdString() + "ERROR_REF.txt");
            }

            // A diff file is added only for the TEST_DIFF and TEST_OK statuses, and only when a
            // validation file exists.
            if((referenceExportJob.getDiffStatus() == ExportReferenceStatus.TEST_DIFF || referenceExportJob.getDiffStatus() == ExportReferenceStatus.TEST_OK) && diffFile != null) {
                writeFileToZip(zout, diffFile, folderName + File.separator +  referenceExportJob.getJobIdString() + "DIFF.txt");
            }
        }
        catch (ClassNotFoundException e) {
            LOG.logger().error(e.getMessage());
        }
        catch (IOException e) {
            LOG.logger().error(e.getMessage());
        }
    }

    /**
     * Offers the user's export directory plus the suggested file name; returns the chosen absolute
     * path, or null unless the user approves the dialog.
     */
    private String getZipPath(final String fileName) {
        final SecureFileChooser fileDialog = new SecureFileChooser();
        fileDialog.setName("fileDialog");
        fileDialog.setFileFilter(new IgnoreExtensionFileFilter());

        fileDialog.setSelectedFile(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.NONE, getFactory().getUser(), null) + File.separator + fileName));
        int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());

        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fileDialog.getSelectedFile().getAbsolutePath();
    }

    /**
     * An empty buffer adds no entry at all. A ZipException, such as a duplicate entry name, is
     * logged; other IOExceptions propagate. The entry is always closed in the finally block.
     */
    protected void writeFileToZip(final ZipOutputStream zout, final DirectByteArrayOutputStream baos, final String entryName) throws IOException {
        if(baos.size() > 0) {
            try {
                zout.putNextEntry(new ZipEntry(entryName));
                baos.writeTo(zout);
            }
            catch (ZipException ex) {
                LOGGER.error("ZIP format error has occurred", ex);
            }
            finally {
                zout.closeEntry();
            }
        }
    }

    /**
     * The selection listener and the key listener are added once when the table is created. The
     * model is then rebuilt from the reference. The waiting cursor is always
     * cleared in the finally block.
     */
    public void initTable() {
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getScrollPane().setViewportView(getTable());
        // The model is built between startWaiting and stopWaiting, because reading the XML can
        // take time.
        UIController.startWaiting();
        try {
            // Constructing the model can throw XmlException, which leads to handleXMLError instead
            // of the checks below.
            model = new ReferenceExportTableModel(getFactory(), referenceExport);
            getTable().setTreeTableModel(model);
            getTable().initModel(model);
            viewSelectionChanged(); //one more time, after we set the model
            // Each distinct error text is shown at most once in a row across all panels.
            String errorMsg = computerErrorMessage();
            if (errorMsg != null) {
                EEDBOptionPane.showDialog(JOptionPane.OK_OPTION, errorMsg);
            }
        }
        catch (XmlException e) {
            handleXMLError(e);
        }
        finally{
            UIController.stopWaiting();
        }
    }

    /**
     * Obsolete jobs, meaning jobs no node maps to, take precedence over invalid jobs. Example:
     * loading reference "A" with invalid jobs twice in a row shows the message once. Loading "B"
     * with the same problem shows it again, because the name differs. A reference without problems
     * stores null and resets the cycle.
     */
    private String computerErrorMessage() {
        String msg = null;
        if (!getObsoleteInvalidReferenceJobs().isEmpty()) {
            msg = "Der Referenzexport " + getReferenceName() + " verweist auf Referenzjobs die nicht vollständig gelöscht worden sind.\n" +
                  "Bitte löschen Sie diesen Referenzexport!";
        }
        else if (model.hasInvalidJobs()) {
            msg = "Der Referenzexport " + getReferenceName() + " verweist auf ungültige oder zwischenzeitlich gelöschte Daten und\n" + //$NON-NLS-1$ //$NON-NLS-2$
                  "kann nicht geladen werden. Bitte löschen Sie diesen Referenzexport!"; //$NON-NLS-1$
        } 
        if (StringUtilities.equals(msg, LAST_ERROR_MSG)) {
            return null;
        }
        else {
            LAST_ERROR_MSG = msg;
            return msg;
        }
    }


    /**
     * Shows the invalid-reference message for any XML failure during initTable and then updates
     * the buttons.
     */
    protected void handleXMLError(final Exception e) {
        EEDBOptionPane.showDialog(JOptionPane.OK_OPTION, "Der Referenzexport " + getReferenceName() + " ist ungültig und kann nicht geladen werden.\n" +
                "Bitte löschen Sie diesen Referenzexport!"); //$NON-NLS-1$ //$NON-NLS-2$
        viewSelectionChanged();
    }

    /**
     * An invalid-jobs model disables add, both run buttons, save and unschedule. Delete depends
     * only on the selection. referenceExport must not be null here.
     */
    private void viewSelectionChanged() {
        boolean error = model != null && model.hasInvalidJobs();
        getAddExportButton().setEnabled(!error);
        getDeleteExportButton().setEnabled(!getSelectedExports().isEmpty() || !getSelectedInvalidJobs().isEmpty());
        getRefExportStartButton().setEnabled(!error && !isEmptyReference());
        getTestExportStartButton().setEnabled(!error && areReferenceExportsReady());
        getSaveDiffButton().setEnabled(!error && !referenceExport.areOnlyNewJobs());
        getUnscheduleMenuItem().setEnabled(!error && !getScheduledJobs().isEmpty());
    }

    /**
     * Returns false for an empty reference, and otherwise checks the selected jobs, or all jobs if
     * none are selected. A single job with REF_ERROR or NEW makes it false, while a null status
     * counts as ready. Example: jobs with TEST_OK and NEW give false; selecting only the TEST_OK
     * job gives true.
     */
    private boolean areReferenceExportsReady() {
        Collection<ReferenceExportJob> jobsList = referenceExport.getReferenceExportJobs();

        if(jobsList.isEmpty()){
            return false;
        }
        else if(!getSelectedReferenceJobs().isEmpty()){
            jobsList = getSelectedReferenceJobs();
        }

        for (ReferenceExportJob referenceExportJob : jobsList) {
            if (referenceExportJob.getDiffStatus() != null && (referenceExportJob.getDiffStatus().equals(ExportReferenceStatus.REF_ERROR) || referenceExportJob.getDiffStatus().equals(ExportReferenceStatus.NEW))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fallback also applies when the selected nodes map to no jobs at all.
     */
    private Collection<ReferenceExportJob> getJobs() {
        return getSelectedReferenceJobs().isEmpty() ? referenceExport.getReferenceExportJobs() : getSelectedReferenceJobs();
    }

    /**
     * The union of the exports of all selected nodes; the set drops exports that several nodes
     * share.
     */
    private Set<AbstractExportFilter> getSelectedExports() {
        Set<AbstractExportFilter> selectedFilter = new HashSet<AbstractExportFilter>();
        for (FilterNode node : getTable().getSelectedNodes()) {
            selectedFilter.addAll(node.getExports());
        }
        return selectedFilter;
    }

    /**
     * Starts from every job of the reference and removes each job that some table node maps to;
     * the remainder is referenced by no node.
     */
    private Set<ReferenceExportJob> getObsoleteInvalidReferenceJobs() { 
        Set<ReferenceExportJob> obsoleteJobs = new HashSet<ReferenceExportJob>(referenceExport.getReferenceExportJobs());
        for (FilterNode node : getTable().getAllNodes()) {
            obsoleteJobs.removeAll(model.findJobs(node));
        }
        return obsoleteJobs;
    }

    /**
     * Looks at the selected nodes, or at all nodes when nothing is selected, and collects each
     * job's scheduled job; jobs without a schedule are skipped.
     */
    private Set<ScheduledExportJob> getScheduledJobs() {
        Set<ScheduledExportJob> scheduledJobs = new HashSet<ScheduledExportJob>();

        Collection<? extends FilterNode> nodes = getTable().getSelectedNodes().isEmpty() ? getTable().getAllNodes() : getTable().getSelectedNodes();
        for (FilterNode node : nodes) {
            for (ReferenceExportJob job : model.findJobs(node)) {
                ScheduledExportJob scheduledJob = model.findScheduledJob(job);
                if(scheduledJob != null) {
                    scheduledJobs.add(scheduledJob);
                }
            }
        }
        return scheduledJobs;
    }

    /**
     * The set of reference jobs found for the selected nodes; it is empty when nothing is
     * selected.
     */
    private Set<ReferenceExportJob> getSelectedReferenceJobs() {
        Set<ReferenceExportJob> selectedJobs = new HashSet<ReferenceExportJob>();
        for (FilterNode node : getTable().getSelectedNodes()) {
            selectedJobs.addAll(model.findJobs(node));
        }
        return selectedJobs;
    }

    /**
     * The invalid job types of the selected nodes, used for deleting and for enabling the delete
     * button.
     */
    private Set<JobType> getSelectedInvalidJobs() {
        Set<JobType> selectedFilter = new HashSet<JobType>();
        for (FilterNode node : getTable().getSelectedNodes()) {
            selectedFilter.addAll(node.getInvalidJobs());
        }
        return selectedFilter;
    }

    private JScrollPane getScrollPane() {
        if(scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane"); //$NON-NLS-1$
        }
        return scrollPane;
    }

    /**
     * Builds the table once, together with its context menu (unschedule and refresh status), a
     * selection listener that updates the buttons, and the Delete key shortcut.
     */
    private ReferenceExportTreeTable getTable() {
        if(table == null) {
            table = new ReferenceExportTreeTable();
            table.setName("table"); //$NON-NLS-1$

            final JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.setName("popupMenu");//$NON-NLS-1$
            popupMenu.add(getUnscheduleMenuItem());
            popupMenu.add(getRefreshStatusMenuItem());
            table.setComponentPopupMenu(popupMenu);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent pEvent) {
                    viewSelectionChanged();
                }
            });
            table.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent pKeyEvent) {
                    // The key is handled only while the delete button is enabled, and is then
                    // consumed so the table does not also act on it.
                    if(pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE && getDeleteExportButton().isEnabled()) {
                        getDeleteExportButton().doClick();
                        pKeyEvent.consume();
                    }
                }
            });
        }
        return table;
    }

    /**
     * On "exportSchedule" or "repaintTree", builds the table model if the reference has XML data
     * and the table does not yet hold a ReferenceExportTableModel, then redraws the tree.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName() == "exportSchedule" || evt.getPropertyName() == "repaintTree") { //$NON-NLS-1$ //$NON-NLS-2$
            if(referenceExport != null && referenceExport.getXmlData() != null && !(getTable().getTreeTableModel() instanceof ReferenceExportTableModel)) {
                initTable();
            }
            refreshTree();
        }
    }

    /**
     * Shows a message and returns false when the user may not manage reference exports; callers
     * stop on false.
     */
    private boolean check_right(){
        if (!getFactory().getUser().isAllowedToManageReferenceExports()){
            EEDBOptionPane.showDialog(JOptionPane.OK_OPTION, "Sie besitzen nicht das Recht um Referenzexporte zu verwalten.");
            return false;
        }
        return true;
    }

    /**
     * Enabled by viewSelectionChanged only when there are scheduled jobs and no invalid jobs are
     * reported.
     */
    private JMenuItem getUnscheduleMenuItem() {
        if (unscheduleMenuItem == null){
            unscheduleMenuItem = new JMenuItem("Geplante Ausleitung(en) am Server zurücksetzen");
            unscheduleMenuItem.setName("unscheduleMenuItem");
            unscheduleMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    unscheduleExportJobs();
                    return;
                }
            });
        }
        return unscheduleMenuItem;
    }

    /**
     * Reloads the model's scheduled jobs and jobs and redraws the tree; the waiting cursor on this
     * panel is cleared in finally even if the refresh fails.
     */
    private JMenuItem getRefreshStatusMenuItem() {
        if (refreshMenuItem == null){
            refreshMenuItem = new JMenuItem("Status aktualisieren");
            refreshMenuItem.setName("refreshMenuItem");
            refreshMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    UIController.startWaiting(ReferenceExportUI.this);
                    try{
                        model.resetScheduledJobs();
                        model.refreshJobs();
                        refreshTree();
                    }
                    finally{
                        UIController.stopWaiting(ReferenceExportUI.this);
                    }
                    return;
                }
            });
        }
        return refreshMenuItem;
    }

    /**
     * Each scheduled job is reloaded from the database first, so that its status is current; only
     * jobs still in status new are deleted, and the rest stay scheduled.
     */
    protected void unscheduleExportJobs() { 
        for (ScheduledExportJob scheduleJob : getScheduledJobs()){
            UIController.getDbFactoryControl().refreshObject(scheduleJob);
            if (scheduleJob.isStatusNew()){
                UIController.getDbFactoryControl().deleteObject(scheduleJob);
            }
        }
        model.resetScheduledJobs();
        refreshTree();
    }

}
