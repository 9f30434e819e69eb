/*
 * Builds a panel split into two halves: the top lists checks that can be selected, and the bottom
 * lists the results of running them. setData fills the checks table from CheckRegistry and empties
 * the results. The check button runs the selected checks locally in a progress dialog that fills
 * the results model. The server button hands the selected checks to the export controller, and the
 * save button writes the current results to an xlsx workbook. The factory and object stored by
 * setData are read later by the combo listener, the local run, the server run and the export, so
 * setData has to be called before any of these. Each component is built lazily by its getter on
 * the first call.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.AbstractGlobalCheck;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.checks.IElementTypeFactory;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.excel.exporting.ConsistencyChecksWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.TableColumn;

public class ConsistencyCheckPanel extends JPanel
{
    /**
     * The level icons are public and loaded once, when the class is loaded.
     */
    public static final ResourceBundle RES_GUI = GUIResources.getBundle();
    public static final Icon ICON_INFORMATION = ResourceUtils.getIcon("quality.level.information.icon");

    public static final Icon ICON_WARNING = ResourceUtils.getIcon("quality.level.warning.icon");
    public static final Icon ICON_ERROR = ResourceUtils.getIcon("quality.level.error.icon");
    public static final Icon ICON_FAILURE = ResourceUtils.getIcon("quality.level.failure.icon");

    /**
     * These texts are read from the bundle during class initialisation, so a missing key makes the
     * class fail to load.
     */
    private static final String TITLE = RES_GUI.getString("ConsistencyChecksDetailsUI.dialog.title");
    private static final String MESSAGE = RES_GUI.getString("ConsistencyChecksDetailsUI.dialog.msg");
    private static final String GLOBAL_CHECKS = RES_GUI.getString("ConsistencyChecksDetailsUI.dialog.label.globalChecks");
    private static final String ALL_CHECKS = RES_GUI.getString("ConsistencyChecksDetailsUI.dialog.label.allChecks");
    private static final String CONSISTENCY_CHECK_PANEL_TITLE = RES_GUI.getString("ConsistencyCheckPanel.title");
    /**
     * Holds the ALL_CHECKS and GLOBAL_CHECKS string instances themselves, so globalChecksOnly can
     * compare the selection by identity.
     */
    private JComboBox globalSelectionBox;
    
    /**
     * Decides whether the global/all combo is placed in the button row and whether its selection
     * counts in globalChecksOnly.
     */
    private final boolean showGlobalSelection;
    
    
    private JButton buttonSave;
    private JPanel panelButtonResults;
    private CheckResultsTable tableResults;
    private JScrollPane scrollPaneResults;
    private JLabel labelResults;
    private JButton buttonCheck;
    private JButton buttonCheckServer;
    private JButton buttonDeselectAll;
    private JButton buttonSelectAll;
    private JPanel panelButtonChecks;
    private JNewSortingTable tableChecks;
    private JScrollPane scrollPaneChecks;
    private JLabel labelChecks;
    private JPanel panelResults;
    private JPanel panelCheks;
    private JSplitPane splitPane;

    private final ConsistencyChecksTableModel checksTableModel = new ConsistencyChecksTableModel();
    /**
     * Assigned in the constructor because it needs the MOST-editor flag from ApplicationContext.
     */
    private final CheckResultsTableModel resultsTableModel;
    /**
     * Wraps a class in an ElementResources.ElementType. It is shared by the displayed results
     * model and the model built for export.
     */
    private final IElementTypeFactory elementTypeFactory = new IElementTypeFactory()
    {
		@Override
		public AbstractElementType createElementType(Class type) {
			return new ElementResources.ElementType(type);
		}
    };
    
    /**
     * Set by setData and read by the combo listener, the check dialog, the server run and the
     * export. The Collection overload of setData updates only fct and leaves obj as it was.
     */
    private Factory fct;
    private DBObject obj;

    
    public ConsistencyCheckPanel(boolean showGlobalSelection)
    {
        super();
        this.showGlobalSelection = showGlobalSelection;
        // The second flag is true unless the application runs as the MOST editor.
        resultsTableModel = new CheckResultsTableModel(elementTypeFactory, ! ApplicationContext.isMOSTEditor());
        // A single growing cell holds the split pane.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] { RowSpec.decode("default:grow(1.0)") }));
        add(getSplitPane(), new CellConstraints("1,1"));
    }

    protected JSplitPane getSplitPane()
    {
        if (splitPane == null)
        {
            splitPane = new JSplitPane();
            splitPane.setName("splitPane");
            // Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the "left" component sits on top and
            // the "right" one below. A weight of 0.5 shares extra height equally between them.
            splitPane.setResizeWeight(0.5D);
            splitPane.setOneTouchExpandable(true);
            splitPane.setOrientation(0);
            splitPane.setLeftComponent(getPanelCheks());
            splitPane.setRightComponent(getPanelResults());
        }

        return splitPane;
    }

    protected JPanel getPanelCheks()
    {
        if (panelCheks == null)
        {
            panelCheks = new JPanel();
            panelCheks.setName("panelCheks");
            // The layout has a gap, a growing column and a gap across, and down it has gap, label,
            // gap, growing table, gap and buttons. The components go to column 2 in rows 2, 4 and
            // 6. The results panel uses the same grid.
            panelCheks.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC }, new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
            panelCheks.add(getLabelChecks(), new CellConstraints(2, 2));
            panelCheks.add(getScrollPaneChecks(), new CellConstraints(2, 4));
            panelCheks.add(getPanelButtonChecks(), new CellConstraints(2, 6));
        }

        return panelCheks;
    }

    protected JPanel getPanelResults()
    {
        if (panelResults == null)
        {
            panelResults = new JPanel();
            panelResults.setName("panelResults");
            panelResults.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC }, new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
            panelResults.add(getLabelResults(), new CellConstraints(2, 2));
            panelResults.add(getScrollPaneResults(), new CellConstraints(2, 4));
            panelResults.add(getPanelButtonResults(), new CellConstraints(2, 6));
        }

        return panelResults;
    }

    protected JLabel getLabelChecks()
    {
        if (labelChecks == null)
        {
        	final boolean isMOSTEditor = ApplicationContext.isMOSTEditor();
        	// In the MOST editor the checks title is left empty.
        	labelChecks = DefaultComponentFactory.getInstance().createTitle(isMOSTEditor ? "" : CONSISTENCY_CHECK_PANEL_TITLE);
        }
        return labelChecks;
    }

    protected JScrollPane getScrollPaneChecks()
    {
        if (scrollPaneChecks == null)
        {
            scrollPaneChecks = new JScrollPane();
            scrollPaneChecks.setName("scrollPaneChecks");
            scrollPaneChecks.setViewportView(getTableChecks());
        }
        return scrollPaneChecks;
    }

    protected JNewSortingTable getTableChecks()
    {
        if (tableChecks == null)
        {
            tableChecks = new JNewSortingTable();
            tableChecks.setModel(checksTableModel);
            tableChecks.setName("tableChecks");
            
            // Column 1 of the checks model shows an object type without header text.
            TableColumn col = tableChecks.getColumnModel().getColumn(1);
            col.setHeaderValue(null);
            col.setCellRenderer(new ObjectTypeRenderer());
            
            tableChecks.setColumnSizeToFit(0,2,1);
            tableChecks.setToolTipProvider(new ToolTips());
        }
        return tableChecks;
    }

    protected JPanel getPanelButtonChecks()
    {
        if (panelButtonChecks == null)
        {
            panelButtonChecks = new JPanel();
            panelButtonChecks.setName("panelButtonChecks");
            // The combo is placed here only when showGlobalSelection is true. Its getter can still
            // create it from elsewhere, for example from setData or disableInput.
            if (showGlobalSelection)
            	panelButtonChecks.add(getGlobalSelectionBox());
            panelButtonChecks.add(getButtonSelectAll());
            panelButtonChecks.add(getButtonDeselectAll());
            panelButtonChecks.add(getButtonCheck());
            panelButtonChecks.add(getButtonCheckServer());
        }
        return panelButtonChecks;
    }

    protected JComboBox getGlobalSelectionBox()
    {
        if (globalSelectionBox == null)
        {
        	// The items are the constant strings, not copies, which globalChecksOnly relies on.
        	globalSelectionBox = new JComboBox(new Object[] { ALL_CHECKS, GLOBAL_CHECKS });
        	globalSelectionBox.setName("globalSelectionBox");
        	globalSelectionBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Changing the selection reloads the check list for the stored factory and
					// object, and this also empties the results.
					setData(fct, obj);
				}
        	});
        }
        return globalSelectionBox;
    }

    protected JButton getButtonSelectAll()
    {
        if (buttonSelectAll == null)
        {
            buttonSelectAll = new JButton();
            buttonSelectAll.setName("buttonSelectAll");
            buttonSelectAll.setText(RES_GUI.getString("ConsistencyCheckPanel.button.selectAll"));
            buttonSelectAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					checksTableModel.selectAll();
				}
            });
        }
        return buttonSelectAll;
    }

    protected JButton getButtonDeselectAll()
    {
        if (buttonDeselectAll == null)
        {
            buttonDeselectAll = new JButton();
            buttonDeselectAll.setName("buttonDeselectAll");
            buttonDeselectAll.setText(RES_GUI.getString("ConsistencyCheckPanel.button.deselectAll"));
            buttonDeselectAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					checksTableModel.clearAll();
				}
            });
        }
        return buttonDeselectAll;
    }

    protected JButton getButtonCheck()
    {
        if (buttonCheck == null)
        {
            buttonCheck = new JButton();
            buttonCheck.setName("buttonCheck");
            buttonCheck.setText(RES_GUI.getString("ConsistencyCheckPanel.button.check"));
            buttonCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					performSelectedChecks();
				}
            });
        }
        return buttonCheck;
    }

    protected JButton getButtonCheckServer()
    {
        if (buttonCheckServer == null)
        {
            buttonCheckServer = new JButton();
            buttonCheckServer.setName("buttonCheckServer");
            // The server button is hidden in the MOST editor.
            buttonCheckServer.setVisible(!ApplicationContext.isMOSTEditor());
            buttonCheckServer.setText(RES_GUI.getString("ConsistencyCheckPanel.button.checkServer"));
            buttonCheckServer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					performSelectedChecksOnServer();
				}
            });
        }
        return buttonCheckServer;
    }

    protected JLabel getLabelResults()
    {
        if (labelResults == null)
        {
        	labelResults = DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("ConsistencyCheckPanel.label.results"));
        }
        return labelResults;
    }

    protected JScrollPane getScrollPaneResults()
    {
        if (scrollPaneResults == null)
        {
            scrollPaneResults = new JScrollPane();
            scrollPaneResults.setName("scrollPaneResults");
            scrollPaneResults.setViewportView(getTableResults());
        }
        return scrollPaneResults;
    }

    protected CheckResultsTable getTableResults()
    {
        if (tableResults == null)
        {
            tableResults = new CheckResultsTable(resultsTableModel, ! ApplicationContext.isMOSTEditor());
            tableResults.setName("tableResults");
        }
        return tableResults;
    }

    protected JPanel getPanelButtonResults()
    {
        if (panelButtonResults == null)
        {
            panelButtonResults = new JPanel();
            panelButtonResults.setName("panelButtonResults");
            panelButtonResults.add(getButtonSave());
        }
        return panelButtonResults;
    }

    protected JButton getButtonSave()
    {
        if (buttonSave == null)
        {
            buttonSave = new JButton();
            buttonSave.setName("buttonSave");
            buttonSave.setText(RES_GUI.getString("ConsistencyCheckPanel.button.save"));
            buttonSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					export();
				}
            });
        }
        return buttonSave;
    }

    public boolean globalChecksOnly()
    {
    	// This is false whenever the combo is not shown. Because of short-circuit evaluation, the
    	// combo is not even created in that case.
    	return showGlobalSelection && getGlobalSelectionBox().getSelectedItem() == GLOBAL_CHECKS;
    }
    
    public void setData(Factory fct, DBObject o)
    {
    	this.fct = fct;
        this.obj = o;
        
        // With no object, an XMLFactory gets the MOST checks and the combo is hidden. Otherwise
        // the combo picks global checks or all checks. With an object, only the checks the
        // registry finds appropriate for it are listed. Each list is copied into a new ArrayList
        // before it is handed to the model.
        if (o == null)
        {
            if ( fct instanceof XMLFactory)
            {
            	checksTableModel.setRowObjects(new ArrayList(CheckRegistry.getInstance().getMOSTChecks()));
            	getGlobalSelectionBox().setVisible(false);
            }
            else
            	if (globalChecksOnly())
            	{
                	checksTableModel.setRowObjects(new ArrayList(CheckRegistry.getInstance().getAllGlobalChecks()));
            	}
            	else
            	{
                	checksTableModel.setRowObjects(new ArrayList(CheckRegistry.getInstance().getAllChecks()));
            	}
        }
        else
            checksTableModel.setRowObjects(new ArrayList(CheckRegistry.getInstance().getAllAppropriateChecks(obj)));
        
        // The results are reset on every call, so old results never stay next to a different check
        // list.
        List<CheckResult> results = new ArrayList<CheckResult>();                
        resultsTableModel.setRowObjects( results);
    }

    /**
     * Shows a given set of checks instead of asking the registry, and clears the results.
     */
    public void setData(Factory fct, Collection<AbstractCheck> checks)
    {
    	this.fct = fct;
        checksTableModel.setRowObjects(checks);
        resultsTableModel.setRowObjects( new ArrayList<CheckResult>());
    }

    public void performSelectedChecks()
    {
        // The results are emptied before the run, and the dialog then fills this same model.
        resultsTableModel.setRowObjects(new ArrayList<CheckResult>());
        startPerformChecksDialog(resultsTableModel);
    }

    public void performSelectedChecksOnServer()
    {
    	// Only a Version object is passed on. Any other object, or none, gives null.
    	final Version v = obj instanceof Version ? (Version) obj : null;
    	MainController.getInstance().getExportController().cmdExportChecks(checksTableModel.getSelectedChecks(), v);
    }

    private void startPerformChecksDialog(CheckResultsTableModel resTableModel)
    {
        PerformChecksDialog dialog = new PerformChecksDialog(TITLE, MESSAGE, resTableModel)
        {
            @Override
            protected void performChecks()
            {
                // Selected checks run one at a time. The abort flag is checked before each one, so
                // cancelling stops the run between checks. An Aborted exception thrown inside a
                // check ends the loop without any message.
                for (AbstractCheck c : checksTableModel.getSelectedChecks())
                {
                    if (monitor.abbort)
                        break;

                    try
                    {
                    	// With an object, each check runs against it. Without one, global mode
                    	// casts to AbstractGlobalCheck, which assumes the list came from
                    	// getAllGlobalChecks; otherwise the check runs on the whole factory.
                    	if ( obj != null)
                    		c.check(monitor, fct, obj);
                    	else
                    		if ( globalChecksOnly())
                    			((AbstractGlobalCheck)c).checkGlobally(monitor, fct);
                    		else
                    			c.check(monitor, fct);
                    }
                    catch (FlushCheckMonitor.Aborted e)
                    {
                    	// ok... no message required
                        break;
                    }
                }
            }
        };
        dialog.open();
    }

    public void clear()
    {
        // Empties both tables but keeps fct and obj.
        resultsTableModel.clearRowObjects();
        checksTableModel.clearRowObjects();
    }

    private void export()
    {
        try
        {
            SecureFileChooser fileDialog = new SecureFileChooser();
            fileDialog.setName("fileDialogChooser");
            // The start directory comes from the XLS setting for the user and configuration of the
            // stored factory, so fct must already be set. Exceptions thrown while preparing the
            // chooser reach the catch below.
            fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS, fct.getUser(), fct.getConfiguration())));
            fileDialog.setFileFilter(new XLSXFilter());
            
            int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
            File file = fileDialog.getSelectedFile();
    		
    		// If the user cancels or no file is chosen, the method returns without writing
    		// anything.
    		if (result != JFileChooser.APPROVE_OPTION || file == null)
    			return;
    		
    		NewProgressDialog pDialog = new NewProgressDialog("Export Konsistenzprüfungen", "Ergebnisse werden gespeichert - bitte warten...")
    		{
    			@Override
    			protected List<LocalizedException> perform() throws Exception
    			{
        			// The output file is built from the chosen file together with the "xlsx"
        			// extension.
        			final File excelFile = FileUtils.completeExtension(file, "xlsx");

        			// A separate model is built for the workbook, carrying the SVA-history flag
        			// and the rows of the displayed results, so the shown table is left untouched.
        			final CheckResultsTableModel resultsModel = new CheckResultsTableModel(elementTypeFactory, ! ApplicationContext.isMOSTEditor(), isSvaHistoryCheck());
        			resultsModel.setRowObjects( resultsTableModel.getRowObjects());
        			
        			final ConsistencyChecksWorkbook wb = new ConsistencyChecksWorkbook(fct, resultsModel);
        			wb.write(excelFile);
        			
        			return null;
    			}
    		};
    		pDialog.open();
        }
        catch (Exception ex)
        {
            // Failures while setting up the chooser or the dialog are passed to the GUI error
            // handler.
            GUIErrorHandler.getInstance().error(null, ex);
        }
    }
    
    private boolean isSvaHistoryCheck(){
    	// Returns true as soon as a selected check's class is exactly
    	// GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES. Because classes are compared with ==, a
    	// subclass does not match. With no checks selected it returns false.
    	if(checksTableModel.getSelectedChecks().size() >0){
    		for(AbstractCheck selectedCheck : checksTableModel.getSelectedChecks()){
    			if(selectedCheck.getClass() == GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES.class){
    				return true;
    			}
    		}
    	}
    	return false;
    }
}
