/*
 * Shows the export jobs of one ExportSchedule in a tree table and offers buttons and a context
 * menu to schedule, start, add, edit and delete them. setExportSchedule, or an "exportSchedule"
 * property change, calls initTable, which builds an ExportScheduleTableModel from the schedule and
 * installs it in the table. Selection changes then drive viewSelectionChanged, which enables or
 * disables every button and menu item. Actions first pass check() against the current user and
 * baseline state, then gather filters through getSelectedOrAllExports and hand them to the export
 * controller obtained from MainController. Table, scroll pane, buttons and menu items are created
 * lazily on their first getter call and reused; exportSchedule and model are the state every
 * action reads.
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
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.busnetFilter.JobsDocument;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainMenuBuilder;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.IEditableExportDialog;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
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

/**
 * Implements ClipboardOwner so that the copy-path menu item can pass this panel as owner when it
 * puts a target path on the system clipboard.
 */
public class ExportScheduleUIExports extends CaptionPanel implements ClipboardOwner {

//   #################################################################################################
//   CONSTANTS
//   #################################################################################################
   public static final String ICON_ADD_PATH = "/images/eclipse/add_obj.gif"; //$NON-NLS-1$
   /**
    * Shared by the edit button and the edit menu item; like the other icon paths, it is resolved
    * relative to this class by SwingResourceManager.
    */
   public static final String ICON_EDIT_PATH = "/images/eclipse/gear_yellow.png"; //$NON-NLS-1$
   public static final String ICON_REMOVE_PATH = "/images/eclipse/delete_edit.gif"; //$NON-NLS-1$
   /**
    * Shared by the start button and the start-selected menu item.
    */
   public static final String ICON_START_PATH = "/Icons/exportFromFilterFile.png"; //$NON-NLS-1$
   public static final String ICON_SCHEDULE_PATH = "/Icons/schedule.png"; //$NON-NLS-1$

//   #################################################################################################
//   INSTANCE VARIABLES
//   #################################################################################################
   private ExportScheduleTreeTable table;
   /**
    * Replaced by a new instance on every initTable call and null until the first successful load;
    * getDocument and viewSelectionChanged treat null as "no document" and as an error state.
    */
   private ExportScheduleTableModel model;
   /**
    * Only assigned through setExportSchedule, which never stores null.
    */
   private ExportSchedule exportSchedule;
   private JScrollPane scrollPane;

   private JPanel buttonPanel;
   private JButton scheduleButton;
   private JButton deleteJobButton;
   private JButton addJobButton;
   private JButton editJobButton;
   private JButton startButton;

   private FormLayout formLayout;
   private JMenuItem copyPathMenuItem;
   private JMenuItem editExportMenuItem;
   private JMenuItem startExportMenuItem;
   /**
    * Set on the first initTable call so that the selection, key and mouse listeners are not
    * registered again when the table is rebuilt.
    */
   private boolean tableListenersAdded;

   /**
    * Public Default Constructor
    */
   public ExportScheduleUIExports() {
      super();
      // The layout and components are built before the name is set, so all lazily created children
      // exist once the constructor returns.
      this.initialize();
      this.setName("ExportScheduleUI"); //$NON-NLS-1$
   }

//   #################################################################################################
//   INSTANCE METHODS
//   #################################################################################################
   /**
    * Sets the model, which must be an {@link ExportSchedule}.
    *
    * @param pModel
    */
   @Override
   public void setModel(final Object pModel) {
      // An argument that is not an ExportSchedule throws ClassCastException; null passes the cast
      // and is then ignored by setExportSchedule.
      this.setExportSchedule((ExportSchedule)pModel);
   }

   /**
    * Sets the export schedule shown by this panel.
    *
    * @param pSchedule
    */
   public void setExportSchedule(final ExportSchedule pSchedule) {
      // A null schedule, or the schedule already shown, changes nothing, so the previous table and
      // model stay in place.
      if (pSchedule != null && this.exportSchedule != pSchedule) {
         this.exportSchedule = pSchedule;
         // Without XML data no model is built here; a later "exportSchedule" property change can
         // still build the table once data exists.
         if (this.exportSchedule.getXmlData() != null) {
            // true asks initTable to warn the user if the freshly loaded schedule contains invalid
            // jobs.
            this.initTable(true);
         }
      }
   }


   private ColumnSpec getDynamicSizedColumnSpec() {
      // Reads the visible width of the main page's detail tabbed pane at call time, so the result
      // follows the current window size.
      int maxWidth = MainController.getInstance().getMainPage().getDetailPanel().getDetailTabbedPane().getVisibleRect().width;
      // Leaves 30 px of slack, e.g. a visible width of 830 yields the spec "800px" for column 1.
      return ColumnSpec.decode(maxWidth - 30 + "px");
   }




   /**
    * Initialize this panel
    */
   private void initialize() {
      // Set properties for this panel
      this.setCaption("Details");
      this.setPanelClassification(DETAILS);
      this.setBorder(Borders.DIALOG_BORDER);
      // The FormLayout must be installed before the adds below, because they place components with
      // CellConstraints.
      this.setLayout(this.getFormLayout());

      // The separator spans columns 1 to 3 of row 1; row 2 is a 5dlu gap, row 3 holds the growing
      // table and row 5 the button panel in column 1 only.
      this.add(DefaultComponentFactory.getInstance().createSeparator("Exporte"), new CellConstraints(1, 1, 3, 1));

      // Add table to this panel
      this.add(this.getScrollPane(), new CellConstraints(1, 3, 3, 1));

      // Init the button panel
      this.add(this.getButtonPanel(), new CellConstraints(1, 5));
   }

   /**
    * @return the FormLayout for this Panel.
    */
   private FormLayout getFormLayout() {
      // Built once; paintComponent later swaps the spec of column 1 on this same instance instead
      // of creating a new layout.
      if (this.formLayout == null) {
         // Init the FormLayout
         this.formLayout = new FormLayout(new ColumnSpec[] {this.getDynamicSizedColumnSpec(), FormFactory.RELATED_GAP_COLSPEC,
               ColumnSpec.decode("default:grow(1.0)")}, new RowSpec[] {
               FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("5dlu"), RowSpec.decode("fill:default:grow(1.0)"),
               FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC});
      }
      return this.formLayout;
   }


   /**
    * Provides a buttonpanel for the tab.
    *
    * @return JPanel
    */
   protected JPanel getButtonPanel() {
      // Init the buttonPanel
      if (this.buttonPanel == null)
         this.buttonPanel = this.createButtonPanel();

      return this.buttonPanel;
   }

   /**
    * Creates the button panel.
    *
    * @return JPanel with buttons.
    */
   protected JPanel createButtonPanel() {
      final JPanel bPanel = new JPanel();
      // Five growing button columns are separated by 3px gaps, so the buttons sit in the odd
      // columns 1, 3, 5, 7 and 9.
      final ColumnSpec gap = ColumnSpec.decode("3px");

      bPanel.setLayout(new FormLayout(new ColumnSpec[] {FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC,
            gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC},
            new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));
      bPanel.add(this.getScheduleButton(), new CellConstraints(1, 1));
      bPanel.add(this.getStartButton(), new CellConstraints(3, 1));
      bPanel.add(this.getAddJobButton(), new CellConstraints(5, 1));
      bPanel.add(this.getEditJobButton(), new CellConstraints(7, 1));
      bPanel.add(this.getDeleteJobButton(), new CellConstraints(9, 1));

      bPanel.setName("buttonPanel"); //$NON-NLS-1$
      return bPanel;
   }

   /**
    * Getter method for the Button <code>startButton</code>
    *
    * @return JButton
    */
   protected JButton getStartButton() {
      if (this.startButton == null) {
         this.startButton = new JButton(GUIResources.getString("ExportScheduleUIExports.start"));
         this.startButton.setIcon(SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_START_PATH));
         this.startButton.setName("startButton"); //$NON-NLS-1$
         // Enabled at creation; viewSelectionChanged later enables it only while the model is
         // loaded and has no invalid jobs.
         this.startButton.setEnabled(true);
         this.startButton.addActionListener(new ActionListener() {

            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(final ActionEvent pEvent) {
               // true starts every export of the schedule, not just the selected ones.
               startExports(true);
            }
         });
      }

      return this.startButton;
   }

   /**
    * Getter method for the Button <code>scheduleButton</code>
    *
    * @return JButton
    */
   protected JButton getScheduleButton() {
      if (this.scheduleButton == null) {
         this.scheduleButton = new JButton(GUIResources.getString("ExportScheduleUIExports.plan"));
         this.scheduleButton.setIcon(SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_SCHEDULE_PATH));
         this.scheduleButton.setName("scheduleButton"); //$NON-NLS-1$
         this.scheduleButton.setEnabled(true);
         this.scheduleButton.addActionListener(new ActionListener() {

            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(final ActionEvent pEvent) {
               // scheduleExports runs its own permission, date and emptiness checks before
               // anything reaches the controller.
               scheduleExports();
            }
         });
      }

      return this.scheduleButton;
   }

   /**
    * Getter method for the button <code>deleteJob</code>
    *
    * @return JButton an instance of {@link JButton}.
    */
   protected JButton getDeleteJobButton() {
      // Init the delete button
      if (this.deleteJobButton == null) {
         this.deleteJobButton = new JButton(GUIResources.getString("ExportScheduleUIExports.delete"));
         this.deleteJobButton.setIcon(SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_REMOVE_PATH));
         this.deleteJobButton.setName("deleteJobButton"); //$NON-NLS-1$
         // Starts disabled; viewSelectionChanged enables it once the selection holds valid exports
         // or invalid jobs.
         this.deleteJobButton.setEnabled(false);
         this.deleteJobButton.addActionListener(new ActionListener() {

            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(final ActionEvent pEvent) {
               deleteSelectedExports();
            }
         });
      }
      return this.deleteJobButton;
   }

   /**
    * Getter method to retrieve the <code>addJob</code> button.
    *
    * @return JButton an instance of {@link JButton}
    */
   protected JButton getAddJobButton() {
      if (this.addJobButton == null) {
         this.addJobButton = new JButton(GUIResources.getString("ExportScheduleUIExports.add"));
         this.addJobButton.setIcon(SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_ADD_PATH));
         this.addJobButton.setName("addJobButton"); //$NON-NLS-1$
         this.addJobButton.addActionListener(new ActionListener() {

            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(final ActionEvent pEvent) {
               // Opens the interface menu above this button instead of acting directly.
               popupInterfaceMenu();
            }
         });
      }

      return this.addJobButton;
   }

   /**
    * Getter method to retrieve the <code>editJob</code> button.
    *
    * @return JButton an instance of {@link JButton}
    */
   protected JButton getEditJobButton() {
      if (this.editJobButton == null) {
         this.editJobButton = new JButton(GUIResources.getString("ExportScheduleUIExports.edit"));
         this.editJobButton.setIcon(SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_EDIT_PATH));
         this.editJobButton.setName("editJobButton"); //$NON-NLS-1$
         this.editJobButton.addActionListener(new ActionListener() {

            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(final ActionEvent pEvent) {
               // Works only when exactly one export is selected; editExportJob reports an error
               // otherwise.
               editExportJob();
            }
         });
      }

      return this.editJobButton;
   }

   /**
    * Sets the dynamic size for column 1
    */
   @Override
   protected void paintComponent(final Graphics g) {
      super.paintComponent(g);
      // Every paint recalculates column 1 from the detail pane's current width, so the table keeps
      // following the window as it is resized; revalidate schedules a new layout pass with that
      // width.
      this.getFormLayout().setColumnSpec(1, this.getDynamicSizedColumnSpec());
      this.revalidate();
   }

   /**
    * sets up and activates the interface menu for adding exports to the sharedExportSchedule.
    */
   protected void popupInterfaceMenu() {
      // Blocks administrators and read-only baselines; editable baselines may add exports.
      if (this.check(false, true))
         return;

      final JMenu menu = new JMenu();
      menu.setName("menu"); //$NON-NLS-1$
      // The JMenu only serves as a container: MainMenuBuilder fills it with the factory's
      // interface entries, and its popup is what gets shown.
      MainMenuBuilder.fillInterfaceMenu(this.getFactory(), menu, true);

      final JPopupMenu popup = menu.getPopupMenu();
      popup.addPopupMenuListener(new PopupMenuListener() {

         /**
          * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
          */
         @Override
         public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
            // The add button stays highlighted while the popup is visible and is reset when the
            // popup closes.
            ExportScheduleUIExports.this.getAddJobButton().setBackground(UIManager.getColor("Button.select"));
         }

         /**
          * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
          */
         @Override
         public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
            ExportScheduleUIExports.this.getAddJobButton().setBackground(UIManager.getColor("Button.background"));
         }

         /**
          * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
          */
         @Override
         public void popupMenuCanceled(final PopupMenuEvent event) {
            // Cancelling the popup undoes the setCurrentSchedule call made below, so the
            // controller does not keep this schedule as its target.
            MainController.getInstance().getExportController().resetSchedule();
         }
      });

      // The schedule is registered with the export controller before the popup appears; a
      // cancelled popup resets it again.
      MainController.getInstance().getExportController().setCurrentSchedule(this.exportSchedule);
      // A negative y equal to the popup's preferred height opens it directly above the add button.
      popup.show(this.getAddJobButton(), 0, -popup.getPreferredSize().height);
   }

   // ########################################
   // Scheduling methods
   // ########################################

   private Date askForScheduleDate() {
      // Initialize datePanel
      final DateTimePickerPanel datePanel = new DateTimePickerPanel();
      datePanel.setName("datePanel"); //$NON-NLS-1$

      // Show InputDialog
      if (JOptionPane.showConfirmDialog(this, datePanel, GUIResources.getString("ExportScheduleUIExports.plan"), //$NON-NLS-1$
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
         // The date is read only on OK; cancelling or closing the dialog returns null, which
         // callers treat as an abort.
         return datePanel.getDate();
      }
      else {
         return null;
      }
   }

   /**
    * Will prompt the user for a scheduling date and pass of the SharedExportSchedule and the date to the
    * {@see ExportController}
    */
   @SuppressWarnings("nls")
   private void scheduleExports() {
      // Stricter than starting: both arguments true block administrators and every baseline,
      // editable or not.
      if (this.check(true, true))
         return;

      Date date = this.askForScheduleDate();
      if (date == null) {
         return;
      }

      // The date must lie strictly in the future; a date equal to the current moment is rejected
      // as well.
      if (date.compareTo(new Date()) <= 0) {
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, GUIResources.getString("ExportScheduleUIExports.errorDate"));
         return;
      }


      // Checked after the date prompt, so the user may pick a date before learning that the
      // schedule has no jobs.
      if (this.isEmptySchedule()) {
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der Sammelauftrag " + this.getScheduleName() + " besitzt keine Exporte");
         return;
      }

      // controller
      MainController.getInstance().getExportController().cmdExportFromSchedule(this.exportSchedule, this.getSelectedOrAllExports(true), date);
   }


   /**
    * With all=true the ExportFilterHelper builds filters for the whole schedule; otherwise the
    * current table selection is used. A MissingDataException from building the filters shows an
    * error and yields an empty list, so callers go on with nothing to export.
    */
   protected Collection<AbstractExportFilter> getSelectedOrAllExports(final boolean all) {
      try {
         if (all)
            return ExportFilterHelper.getExportFilter(this.getFactory(), this.exportSchedule);
         else
            return this.getSelectedExports();

      } catch (final MissingDataException e) {
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der Sammelauftrag " + this.getScheduleName() + " enthält ungültige Daten und kann nicht gestartet werden");
         return Collections.emptyList();
      }
   }


   /**
    * Only administrators are blocked here; baselines are allowed but run the export locally.
    */
   protected void startExports(final boolean all) {
      if (this.check(false, false))
         return;

      if (this.isEmptySchedule()) {

         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der Sammelauftrag " + this.getScheduleName() + " besitzt keine Exporte");
         return;
      }

      if (this.getFactory().isBaseline()) {
         // In a baseline the export runs locally and blocks the application, so it starts only
         // after the user confirms with OK.
         if (EEDBOptionPane.showConfirmDialog(JOptionPane.QUESTION_MESSAGE, "Die folgende Aktion started den lokalen Export des Sammelauftrags. \n" + "Während des Exports ist die Anwendung blockiert.\n" + "Export starten ?") == JOptionPane.OK_OPTION) {
            this.startExportsLocal(all);
         }
      }
      else {
         // Outside baselines the work goes to the export controller with null in place of a
         // schedule date.
         MainController.getInstance().getExportController().cmdExportFromSchedule(this.exportSchedule, this.getSelectedOrAllExports(all), null);
      }
   }

   protected void startExportsLocal(final boolean all) {
      // runs the export locally, one filter after the other
      for (final AbstractExportFilter filter : this.getSelectedOrAllExports(all)) {
         // Filters are passed one at a time, in the collection's iteration order, each together
         // with this schedule.
         MainController.getInstance().getExportController().cmdExportLocal(filter, true, this.exportSchedule);
      }
   }

   private String getScheduleName() {
      // "-" is used as the name in messages when no schedule has been set.
      return this.exportSchedule != null ? this.exportSchedule.getName() : "-";
   }


   private boolean isEmptySchedule() {
      // Empty means no XML data, no jobs element, or a jobs array of length zero; the jobs are
      // read from the current model's document.
      return this.exportSchedule.getXmlData() == null || this.getDocument().getJobs() == null || this.getDocument().getJobs().getJobArray().length == 0;
   }

   @Override
   public void lostOwnership(final Clipboard clipboard, final Transferable contents) {

   }

   private JobsDocument getDocument() {
      // Returns null until initTable has loaded a model.
      return this.model != null ? this.model.getDocument() : null;
   }


   private void refreshTree() {
      try {
         // Errors raised while refreshing are only printed to standard error; the user sees no
         // dialog and the tree keeps its old content.
         this.getTable().refreshTree();
      } catch (XmlException e) {
         e.printStackTrace();
      } catch (MissingDataException e) {
         e.printStackTrace();
      }
   }

   private void deleteSelectedExports() {
      // Blocks administrators and read-only baselines, as adding does.
      if (this.check(false, true))
         return;

      // Valid exports and invalid jobs are collected separately because they are removed through
      // different helper calls.
      Set<AbstractExportFilter> exports = this.getSelectedExports();
      Set<JobType> invalidJobs = this.getSelectedInvalidJobs();
      // An empty selection returns silently without a dialog.
      if (exports.isEmpty() && invalidJobs.isEmpty())
         return;

      // The argument is a resource key for the confirmation text; only OK removes anything.
      if (EEDBOptionPane.showConfirmDialog(this, "ExportTreePanel.Dialog.DeleteExportFromSchedule") == JOptionPane.OK_OPTION) {
         // Both removals run against the current model's document, and the table is rebuilt
         // afterwards without the invalid-jobs warning.
         ExportFilterHelper.removeJobs(this.exportSchedule, exports, this.model.getDocument());
         ExportFilterHelper.removeInvalidJobs(this.exportSchedule, invalidJobs, this.model.getDocument());
         this.initTable(false);
      }

   }

   /**
    * Init the treeTable.
    */
   public void initTable(final boolean showInfoDialog) {
      // The selection, key and mouse listeners are added to the lazily created table only on the
      // first call, so each callback runs once per event.
      this.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // The same table instance is reattached on every call; only its model changes further below.
      this.getScrollPane().setViewportView(this.getTable());
      if (!this.tableListenersAdded) {
      this.tableListenersAdded = true;
      getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

         /**
          * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
          */
         @Override
         public void valueChanged(final ListSelectionEvent pEvent) {
            viewSelectionChanged();
         }
      });

      this.getTable().addKeyListener(new KeyAdapter() {

         @Override
         public void keyPressed(final KeyEvent pKeyEvent) {
            // The Delete key triggers the delete button only while that button is enabled;
            // consuming the event keeps the table from handling the key itself.
            if (pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE && getDeleteJobButton().isEnabled()) {
               getDeleteJobButton().doClick();
               pKeyEvent.consume();
            }
         }
      });

      this.getTable().addMouseListener(new MouseAdapter() {

         @Override
         public void mouseClicked(final MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
               final int row = getTable().rowAtPoint(e.getPoint());
               final int col = getTable().columnAtPoint(e.getPoint());

               // Only left clicks on a row in column 1 are handled; rowAtPoint returns -1 below
               // the last row.
               if (row >= 0 && col == 1) {
                  // check if actually mouse fires in both row and column
                  final Point mousePos = getTable().getMousePosition();
                  // The pointer's current position must still map to the clicked cell, otherwise
                  // the click is ignored.
                  if (row != getTable().rowAtPoint(mousePos) || col != getTable().columnAtPoint(mousePos)) {
                     return;
                  }

                  final ExportScheduleTableModel.FilterNode node = getTable().getNodeAtRow(row);
                  if (node != null && node.isInvalid()) {
                     // Clicking an invalid node shows its stored error text.
                     EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, node.getErrorInfoString());
                  }
               }
            }
         }
      });
      }

      // The waiting indicator is stopped in the finally block, so it ends even when loading fails.
      UIController.startWaiting();
      try {
         // If the constructor throws, model keeps its previous value, and the error handler
         // evaluates the buttons against that value.
         this.model = new ExportScheduleTableModel(this.getFactory(), this.exportSchedule);
         this.getTable().setTreeTableModel(this.model);
         // The model is first set as tree-table model and then passed to initModel, in this order.
         this.getTable().initModel(this.model);

         // Button and menu states are recomputed against the new model and the now-empty
         // selection.
         this.viewSelectionChanged();
      } catch (final XmlException e) {
         this.handleXMLError(e);
      } finally {
         UIController.stopWaiting();
      }

      // The warning appears only when the caller asks for it, e.g. true from setExportSchedule,
      // false after delete or edit.
      if (this.model != null && this.model.hasInvalidJobs() && showInfoDialog) {
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der Sammelauftrag " + this.getScheduleName() + " enthält ungültige oder zwischenzeitlich gelöschte Daten.\n" + "Bitte löschen Sie diesen Sammelauftrag oder aktualisiseren Sie die betroffenen Exporte!");
      }
   }

   protected void handleXMLError(final Exception e) {
      EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der Sammelauftrag " + this.getScheduleName() + " ist ungültig und kann nicht geladen werden.\n" + "Bitte löschen Sie diesen Sammelauftrag!");
      // After the error dialog the buttons are re-evaluated, so a missing or invalid model
      // disables scheduling, starting and adding.
      this.viewSelectionChanged();
   }


   private void viewSelectionChanged() {
      // without a loaded model the schedule is treated as erroneous
      final boolean error = this.model == null || this.model.hasInvalidJobs();
      // Counts distinct filters across all selected nodes, so two selected nodes holding the same
      // filter still count as one selected export.
      final boolean oneExportSelected = this.getSelectedExports().size() == 1;

      // enable/disable buttons
      this.getScheduleButton().setEnabled(!error);
      this.getStartButton().setEnabled(!error);
      this.getAddJobButton().setEnabled(!error);
      this.getEditJobButton().setEnabled(oneExportSelected);
      // Delete is enabled when the selection holds at least one valid export or at least one
      // invalid job.
      this.getDeleteJobButton().setEnabled(!this.getSelectedExports().isEmpty() || !this.getSelectedInvalidJobs().isEmpty());

      // enable/disable menu items
      this.getCopyPathMenuItem().setEnabled(oneExportSelected);
      this.getEditExportMenuItem().setEnabled(oneExportSelected);
      // Starting the selection needs at least one export, while copying the path and editing need
      // exactly one.
      this.getStartExportMenuItem().setEnabled(!this.getSelectedExports().isEmpty());
   }

   private Set<AbstractExportFilter> getSelectedExports() {
      Set<AbstractExportFilter> selectedFilter = new HashSet<AbstractExportFilter>();
      // Each selected node contributes all of its exports; the HashSet merges duplicates by
      // equals.
      for (ExportScheduleTableModel.FilterNode node : this.getTable().getSelectedNodes()) {
         selectedFilter.addAll(node.getExports());
      }

      return selectedFilter;
   }


   private Set<JobType> getSelectedInvalidJobs() {
      Set<JobType> selectedFilter = new HashSet<JobType>();
      // Collects the invalid jobs of all selected nodes; deleteSelectedExports and
      // viewSelectionChanged use this next to the valid exports.
      for (ExportScheduleTableModel.FilterNode node : this.getTable().getSelectedNodes()) {
         selectedFilter.addAll(node.getInvalidJobs());
      }

      return selectedFilter;
   }



   /**
    * Getter method to retrieve the <code>scrollPane</code>.
    *
    * @return JScrollPane an instance of {@link JScrollPane}
    */
   private JScrollPane getScrollPane() {
      if (this.scrollPane == null) {
         this.scrollPane = new JScrollPane();
         this.scrollPane.setName("scrollPane"); //$NON-NLS-1$
      }

      return this.scrollPane;
   }

   /**
    * Getter method to retrieve the <code>table</code>.
    *
    * @return ExportScheduleTreeTable an instance of {@link ExportScheduleTreeTable}
    */
   private ExportScheduleTreeTable getTable() {
      // Created once together with its context menu; the three menu items are the same instances
      // that viewSelectionChanged enables and disables.
      if (this.table == null) {
         this.table = new ExportScheduleTreeTable();
         this.table.setName("table");

         JPopupMenu popupMenu = new JPopupMenu();
         popupMenu.setName("popupMenu");
         popupMenu.add(this.getCopyPathMenuItem());
         popupMenu.add(this.getEditExportMenuItem());
         popupMenu.add(this.getStartExportMenuItem());
         this.table.setComponentPopupMenu(popupMenu);
      }

      return this.table;
   }

   /**
    * Getter method to retrieve the <code>copyPathMenuItem</code>.
    *
    * @return JMenuItem an instance of {@link JMenuItem}
    */
   private JMenuItem getCopyPathMenuItem() {
      if (this.copyPathMenuItem == null) {
         this.copyPathMenuItem = new JMenuItem("Zielpfad kopieren");
         this.copyPathMenuItem.setName("copyPathMenuItem");
         this.copyPathMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

               // Copies only when exactly one node is selected; the node's target path goes to the
               // system clipboard as plain text.
               if (getTable().getSelectedNodes().size() == 1) {
                  ExportScheduleTableModel.FilterNode node = getTable().getSelectedNodes().iterator().next();

                  StringSelection stringSelection = new StringSelection(node.getTargetPath());
                  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                  clipboard.setContents(stringSelection, ExportScheduleUIExports.this);
               }
            }
         });
      }

      return this.copyPathMenuItem;
   }

   /**
    * Getter method to retrieve the <code>editExportMenuItem</code>.
    *
    * @return JMenuItem an instance of {@link JMenuItem}
    */
   private JMenuItem getEditExportMenuItem() {
      if (this.editExportMenuItem == null) {
         this.editExportMenuItem = new JMenuItem("Export editieren", SwingResourceManager.getIcon(ExportScheduleUIExports.class, ICON_EDIT_PATH));
         this.editExportMenuItem.setName("editExportMenuItem");
         this.editExportMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
               editExportJob();
            }
         });
      }

      return this.editExportMenuItem;
   }

   /**
    * Getter method to retrieve the <code>startExportMenuItem</code>.
    *
    * @return JMenuItem an instance of {@link JMenuItem}
    */
   private JMenuItem getStartExportMenuItem() {
      if (this.startExportMenuItem == null) {
         this.startExportMenuItem = new JMenuItem("Markierte Ausleitungen starten", SwingResourceManager.getIcon(ExportScheduleUIExports.class,
               ICON_START_PATH));
         this.startExportMenuItem.setName("startExportMenuItem");
         this.startExportMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
               // Repeats the selection check in case the item is triggered with nothing selected.
               if (getSelectedExports().isEmpty()) {
                  EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Bitte einen Export auswählen !");
                  return;
               }

               // false restricts the run to the selected exports.
               startExports(false);
            }
         });
      }

      return this.startExportMenuItem;
   }


   /*
    * (non Javadoc)
    * @see de.evrirel.eedb.network.beansUI.CaptionPanel#propertyChange(java.beans.PropertyChangeEvent)
    */
   @Override
   public void propertyChange(final PropertyChangeEvent evt) {
      // The superclass handles the event first; this panel then reacts only to the
      // "exportSchedule" property.
      super.propertyChange(evt);

      if ("exportSchedule".equals(evt.getPropertyName())) {
         // The table is built here only if a schedule with XML data exists and the table does not
         // yet hold an ExportScheduleTableModel, so an already loaded model is not replaced.
         if (this.exportSchedule != null && this.exportSchedule.getXmlData() != null && !(this.getTable().getTreeTableModel() instanceof ExportScheduleTableModel)) {
            this.initTable(false);
         }

         // The tree is refreshed on every such event, after any table initialisation above.
         this.refreshTree();
      }
   }

   /**
    * Checks whether the action is allowed for the current user and baseline and shows an error message otherwise.
    *
    * @param checkBaseline whether the action is unavailable in baselines
    * @param checkReadOnlyBaseline whether the action is unavailable in read-only baselines
    * @return returns true if the check has at least one fail
    */
   private boolean check(final boolean checkBaseline, final boolean checkReadOnlyBaseline) {
      // check if admin
      if (this.getFactory().getUser().isAdministrator()) {
         // Administrators are checked first and are blocked regardless of the arguments.
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Diese Aktion ist für Administratoren nicht verfügbar");
         return true;
      }

      // check if baseline
      if (checkBaseline && this.getFactory().isBaseline()) {
         // With checkBaseline any baseline fails, e.g. scheduling inside an editable baseline
         // stops here.
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Diese Aktion ist für Baselines nicht verfügbar");
         return true;
      }

      // check if baseline is editable
      if (checkReadOnlyBaseline && this.getFactory().isBaseline() && !this.getFactory().isEditable()) {
         // With checkReadOnlyBaseline only baselines that are not editable fail; an editable
         // baseline passes this check.
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Diese Aktion ist für ReadOnly-Baselines nicht verfügbar");
         return true;
      }

      // everything OK
      return false;
   }

   protected void editExportJob() {
      // Requires exactly one distinct selected export; zero or several show the same error.
      if (this.getSelectedExports().size() != 1) {
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Bitte einen Export auswählen !");
         return;
      }

      // The factory's configuration is saved here and restored in the finally block, whatever
      // happens in the dialog.
      final Configuration originalCfg = this.getFactory().getConfiguration();
      try {

         AbstractExportFilter filter = this.getSelectedExports().iterator().next();

         // A filter without its own configuration temporarily borrows the factory's; a filter with
         // one makes it the factory's current configuration while the dialog is open.
         boolean noCfg = filter.getCfg() == null;
         if (noCfg) {
            filter.setCfg(this.getFactory().getConfiguration());
         }
         else {
            this.getFactory().setConfiguration(filter.getCfg());
         }

         IEditableExportDialog dialog = ExportScheduleHelper.createExportDialog(this.getFactory(), filter);
         // A null dialog means no editor exists for this kind of filter.
         if (dialog == null) {
            EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Dieser Export kann nicht editiert werden !");
         }
         else {
            if (dialog.open(this.getFactory(), filter)) {
               // The borrowed configuration is removed again before processing, so a filter that
               // had none is processed without one.
               if (noCfg) {
                  filter.setCfg(null);
               }

               // processExportDialog yields the edited filter, or null when the result is not
               // valid.
               AbstractExportFilter newFilter = ExportScheduleHelper.processExportDialog(this.getFactory(), dialog, filter);
               if (newFilter != null) {
                  // valid filter
                  if (ExportFilterHelper.replaceJob(this.getFactory(), this.exportSchedule, this.model.getDocument(), filter, newFilter))
                     this.initTable(false);
               }
            }
         }
      } catch (final Exception e) {
         // Any exception during editing shows the same "cannot be edited" message; the
         // configuration is still restored afterwards.
         EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Dieser Export kann nicht editiert werden !");
      } finally {
         this.getFactory().setConfiguration(originalCfg);
      }
   }


}
