/*
 * A details panel for editing a review mapping table: it shows the table's entries in a sortable
 * table inside an add/remove panel and can import entries from an Excel file. setModel hands the
 * table to the lazily built table model. Every model change and every setFactory call re-evaluates
 * whether the panel and the import button are enabled. An import runs file chooser, then progress
 * dialog, then importMappings, which merges rows into the table and refreshes the model. After
 * that a log file is written next to the chosen file when the importer collected log lines, and
 * the user is offered to open it; logFile carries that result from importMappings back to the
 * dialog method.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.review.importing.ReviewExcel;
import de.evrirel.eedb.network.exchange.review.importing.ReviewExcelRow;
import de.evrirel.eedb.network.exchange.review.importing.ReviewImporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.MainControllerHelper;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.evrirel.eedb.network.ui.filesystem.XLSFilter;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.review.models.ReviewMappingTableModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * UI fuer die Bearbeitung eines ReviewMappingTable's
 */
public class ReviewMappingTableUI extends CaptionPanel
{
    /**
     * Holds the sortable table, its add/remove buttons and the import button; it is built once on
     * first access.
     */
    private PanelTableAddRemove panelAddRemoveEntries;
    /**
     * The table being edited; set by setModel and changed in place by importMappings, which needs
     * it to be non-null.
     */
    private ReviewMappingTable  reviewMappingTable = null;
    private JComponent          separator          = null;

    /**
     * Created lazily in getTableModel, where its listener ties enablement to every model change.
     */
    private ReviewMappingTableModel tableModel;
    private JButton                 importButton;
    /**
     * Log written by the latest import, or null; reset at the start of each import so an older log
     * is never offered.
     */
    private File                    logFile;

    /**
     * Default-Konstruktor
     */
    public ReviewMappingTableUI()
    {
        super();
        initialize();
        this.setName("ReviewMappingTableUI");
    }

    private void initialize()
    {
        this.setSize(722, 653);
        setCaption("Details");
        setPanelClassification(DETAILS);
        setBorder(Borders.DIALOG_BORDER);
        // One column filling the width; rows are separator, gap and a growing row for the table
        // panel, so the constraints "1,1" and "1,3" skip the gap row 2.
        FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:pref:grow(1.0)"), }, // Columns
                new RowSpec[] {
                // Rows
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)") });
        this.setLayout(layout);
        this.add(getGroupSeparator(), "1,1");
        this.add(getPanelAddRemoveEntries(), "1,3");

    }

    @Override
    public void setModel(Object object)
    {
        // Throws ClassCastException for any object that is not a ReviewMappingTable; a null model
        // clears the field but leaves the table model showing the previous table.
        reviewMappingTable = (ReviewMappingTable) object;

        if (reviewMappingTable != null)
        {
            getTableModel().setMappingTable(reviewMappingTable);
        }
    }

    private ReviewMappingTableModel getTableModel()
    {
        if (tableModel == null)
        {
            tableModel = new ReviewMappingTableModel();
            // Any change to the rows re-runs updateEnablement, so editability and permission are
            // checked again after each import.
            tableModel.addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    updateEnablement();
                }
            });
        }
        return tableModel;
    }

    /**
     * Gruppenanzeige Mapping
     * 
     * @return the JComponent group separator
     */
    private JComponent getGroupSeparator()
    {
        if (separator == null)
        {
            separator = DefaultComponentFactory.getInstance().createSeparator("Mapping");
            separator.setName("groupSeparator");
        }
        return separator;
    }

    /**
     * return a table panel with add and remove buttons and the import button
     * for the mapping entries
     */
    protected PanelTableAddRemove getPanelAddRemoveEntries()
    {
        if (panelAddRemoveEntries == null)
        {
            final JNewSortingTable table = new JNewSortingTable();
            table.setName("table");
            // The import button is passed in so it sits next to the add and remove buttons.
            panelAddRemoveEntries = new PanelTableAddRemove(table, getImportButton(), 4);
            panelAddRemoveEntries.setModel(getTableModel());
            panelAddRemoveEntries.getAddButton().addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {

                }
            });
            panelAddRemoveEntries.getRemoveButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {

                }
            });
            panelAddRemoveEntries.setName("panelAddRemoveEntries");
            panelAddRemoveEntries.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {

                }
            });

            // Column 0 is capped at 150 pixels and column 1 prefers 800; with auto-resize off,
            // columns keep these widths instead of being squeezed to the visible width.
            table.getColumnModel().getColumn(0).setMaxWidth(150);
            table.getColumnModel().getColumn(1).setPreferredWidth(800);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        return panelAddRemoveEntries;
    }

    private JButton getImportButton()
    {
        if (importButton == null)
        {
            importButton = new JButton(GUIResources.getString("SBTImportUIDetails.Title"),
                    SwingResourceManager.getIcon(getClass(), "/Icons/Excel16.gif"));
            importButton.setName("importButton");
            importButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pE)
                {
                    importMappingsWithDialog();
                }
            });
        }
        return importButton;
    }

    private void importMappingsWithDialog()
    {
        final SecureFileChooser dialog = new SecureFileChooser();
        dialog.setName("lFileDialog"); //$NON-NLS-1$ 

        // XLS is offered as an extra filter, while XLSX becomes the active default filter.
        dialog.addChoosableFileFilter(new XLSFilter());
        dialog.setFileFilter(new XLSXFilter());
        // The start directory comes from the properties for the XLS file type, chosen per user and
        // configuration of the current factory.
        dialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS,
                getFactory().getUser(), getFactory().getConfiguration())));
        // open File-Open dialog window

        int lResult = dialog.showOpenDialog(MainController.getDefaultParentStaticFrame());

        // Nothing happens on cancel, on no selection, or when the chosen file does not exist.
        if ((lResult != JFileChooser.APPROVE_OPTION) || (dialog.getSelectedFile() == null) || !dialog.getSelectedFile().exists())
            return;

        // perform runs importMappings while the dialog shows the wait message; errors are reported
        // inside importMappings, and perform returns null.
        NewProgressDialog pDialog = new NewProgressDialog("Import", "Mapping wird importiert - bitte warten...")
        {
            @Override
            protected List<LocalizedException> perform() throws Exception
            {
                importMappings(dialog.getSelectedFile());
                return null;
            }
        };

        pDialog.open();

        // exists() is checked as well, because logFile can be set even when writing it failed.
        if (logFile != null && logFile.exists())
        {
            int result = JOptionPane.showConfirmDialog(this, "Möchten Sie die Logdatei öffnen ?", ApplicationContext
                    .getGlobals().getWindowTitle(), JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION)
            {
                try
                {
                    SecureFileOpener.showFile(logFile.toString());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void importMappings(File file)
    {
        // Cleared first so that an import without log lines does not reopen a previous log.
        logFile = null;
        ReviewExcel reviewExcel = null;

        try
        {
            reviewExcel = ReviewImporter.importMapping(file);
            List<ReviewExcelRow> entries = reviewExcel.getEntries();

            // An imported row replaces any entry with the same identifier, and a warning is
            // logged. Example: if the table holds X and the file has a row X, the old X is removed
            // and the new one added. Two rows X in one file leave the second, with one warning.
            for (ReviewExcelRow reviewExcelRow : entries)
            {
                ReviewMappingTableEntry newEntry = reviewExcelRow.createMappingEntry();
                ReviewMappingTableEntry existingEntry = reviewMappingTable.findEntry(newEntry.getIdentifier());

                if (existingEntry != null)
                {
                    reviewExcel.logWarning(String.format("Mapping exisitiert bereits und wurde ersetzt -> %s", reviewExcelRow.toString()));
                    reviewMappingTable.removeEntry(existingEntry);
                }

                reviewMappingTable.addEntry(newEntry);
            }

            // Reloads the model with the updated table so the view shows the merged entries.
            getTableModel().setMappingTable(reviewMappingTable);
        }
        catch (Exception e)
        {
            // The user is told that the import failed; the error is logged with it.
            MainControllerHelper.showThrowable(e);
        }
        finally
        {
            // Runs even when the merge failed part-way, as long as the file was read; entries
            // added before the failure stay in the table.
            if (reviewExcel != null)
            {
                writeImportLogfile(reviewExcel, file);
            }
        }

    }

    private void writeImportLogfile(ReviewExcel reviewExcel, File file)
    {
        // Nothing is written when there are no log lines; otherwise the log path is derived from
        // the import file with the extension "log".
        List<String> content = reviewExcel.createLogContent();
        if (!content.isEmpty())
        {
            try
            {
                logFile = FileUtils.replaceExtension(file, "log");
                FileUtils.writeFile(logFile.toString(), content, false);
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public void setFactory(Factory factory)
    {
        // The super call comes first so getFactory below already returns the new factory.
        super.setFactory(factory);

        updateEnablement();
    }

    private void updateEnablement()
    {
        // Both the panel's editable state and the user's review-import permission are required;
        // this needs a factory whose user is set.
        boolean enable = isEditable() && getFactory().getUser().isAllowedToImportReview();

        getPanelAddRemoveEntries().setEnabled(enable);
        getImportButton().setEnabled(enable);

    }
}
