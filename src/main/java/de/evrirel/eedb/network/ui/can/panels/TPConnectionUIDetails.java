/*
 * Swing details panel for editing one TPConnection. It shows the connection's source modules and
 * its target modules, each with add and remove buttons. On the target side it also shows the
 * functional (multicast) address. Above these sit a TP channel type combo box, and below them a
 * table of TPGUIMatrix entries with radio buttons that set the table model's filter. The
 * constructor builds every component through lazy getters. setModel then sets the connection, and
 * updateContent and initializeLists copy its data into the lists, the hex field and the matrix.
 * Selecting rows in either module list or in the table mirrors the selection into the other views,
 * with the selectionMode field stopping the listeners from calling one another in a loop.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.TPConnectionTableModel;
import de.evrirel.eedb.network.ui.treetable.InheritedIntegerHexCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * details panel for entities of type {@link TPConnection}
 *
 */
public class TPConnectionUIDetails extends CaptionPanel 
{
   /**
    * Connection being edited; null until setModel passes a TPConnection, and most handlers call
    * getConnection() on it without a null check.
    */
   private TPConnection connection;
   
   private JComponent sourceSeparator;
   private JComponent targetSeparator;
   
   private PanelAddRemove targetPanel;
   private PanelAddRemove sourcePanel;
   private JScrollPane tpScrollPane;
   private JIntegerHexField targetAdressField;
   private JList targetList;
   private JList sourceList;
   private JLabel targetAdressLabel;
   private TPConnectionTableModel tpTableModel;
   private JNewSortingTable tpTable;
   private JComboBox<TPChannelType> tpChannelComboBox;
   private JLabel tpChannelLabel;
   private JSplitPane splitPane;
   private JPanel panelRight;
   private JPanel panelLeft;
   private JPanel filterPanel;
   private JComponent filterSeparator;
   private ButtonGroup filterGroup;
   private JRadioButton allRadioButton;
   private JRadioButton requestRadioButton;
   private JRadioButton bothRadioButton;
   private JRadioButton responseRadioButton;
   private JRadioButton otherRadioButton;
   
   /**
    * Names the view whose selection listener is currently driving the synchronisation: PDU is the
    * table, TRG the target list and SRC the source list.
    */
   enum SelectionMode { PDU, TRG, SRC };
   /**
    * Null while no synchronisation runs. A handler sets it to its own mode before changing the
    * other views and resets it to null afterwards, so the selection events it causes in those
    * views are ignored.
    */
   private SelectionMode selectionMode = null;
   
   public TPConnectionUIDetails()
   {
      // initialize creates all child components, including the table model and the filter button
      // group that updateTPMatrix and disableInput later use directly through their fields.
      super();
      initialize();
      setPanelClassification(DETAILS);
   }
   
   /**
    * Returns data.
    * @return the data for this panel
    */
   private TPConnection getConnection() {
      return connection;
   }
   
   private void initialize() {
      setName("TpCanConnectionUIDetails");
      setCaption("Details");
      setPreferredSize(new Dimension(500, 500));
      // Seven columns (gap, right-aligned label, fixed 180dlu field, growing column, gap) and
      // eleven rows. Of the rows, only 4 (split pane, grow weight 0.6) and 6 (table, weight 0.4)
      // take extra height. For example, 100 extra pixels give the module lists 60 and the table
      // 40.
      FormLayout layout = new FormLayout(
         new ColumnSpec[] {
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("right:default"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("180dlu"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("default:grow(1.0)"),
            FormFactory.RELATED_GAP_COLSPEC,
         },
         new RowSpec[] {
            FormFactory.RELATED_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(0.6)"),
            FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(0.4)"),
            FormFactory.RELATED_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("45dlu"),
            FormFactory.RELATED_GAP_ROWSPEC,
         }
      );

      setLayout(layout);
      add(getTPChannelLabel(), new CellConstraints(2, 2));
      add(getTPChannelComboBox(), new CellConstraints(4, 2));
      // The split pane spans all seven columns, 1 to 7, while the table, separator and filter
      // panel below it span columns 2 to 6 and so keep the outer gaps.
      add(getSplitPane(), new CellConstraints(1, 4, 7, 1));
      add(getTPScrollPane(), new CellConstraints(2, 6, 5, 1));
      add(getFilterSeparator(), new CellConstraints(2, 8, 5, 1));
      // The filter row is a fixed 45dlu high, and its panel is pinned to the top of that cell
      // instead of being stretched.
      add(getTPFilterPanel(), new CellConstraints(2, 10, 5, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
   }

   /**
    * gets split pane
    */
   protected JSplitPane getSplitPane()
   {
      if (splitPane == null)
      {
         splitPane = new JSplitPane();
         splitPane.setDividerLocation(0.5);
         // A resize weight of 0.5 hands half of any extra width to the source side and half to the
         // target side.
         splitPane.setResizeWeight(0.5);
         splitPane.setBorder(null);
         splitPane.setName("splitPane"); //$NON-NLS-1$
         splitPane.setOneTouchExpandable(true);
         splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
         splitPane.setLeftComponent(getPanelLeft());
         splitPane.setRightComponent(getPanelRight());
      }
      return splitPane;
   }
   
   /**
    * gets left panel (source)
    */
   protected JPanel getPanelLeft()
   {
      if (panelLeft == null)
      {
         panelLeft = new JPanel();
         panelLeft.setName("panelLeft"); //$NON-NLS-1$
         // Separator in row 1, then the source list panel in row 3, which takes all extra height;
         // both span columns 2 to 4.
         panelLeft.setLayout(new FormLayout(
            new ColumnSpec[] {
               FormFactory.RELATED_GAP_COLSPEC,
               ColumnSpec.decode("right:default"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_COLSPEC,
               ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_COLSPEC,
            },
            new RowSpec[] {
               FormFactory.DEFAULT_ROWSPEC,
               FormFactory.RELATED_GAP_ROWSPEC,
               RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_ROWSPEC,
            }
         ));
         panelLeft.add(getSourceSeparator(), new CellConstraints(2, 1, 3, 1));
         panelLeft.add(getSourcePanel(), new CellConstraints(2, 3, 3, 1));
      }
      return panelLeft;
   }
   
   /**
    * gets right panel (target)
    */
   protected JPanel getPanelRight()
   {
      if (panelRight == null)
      {
         panelRight = new JPanel();
         panelRight.setName("panelRight"); //$NON-NLS-1$
         // Unlike the left panel, this has an extra row (3) for the multicast address label and
         // hex field. The target list panel therefore sits in row 5.
         panelRight.setLayout(new FormLayout(
            new ColumnSpec[] {
               FormFactory.RELATED_GAP_COLSPEC,
               ColumnSpec.decode("right:default"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_COLSPEC,
               ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_COLSPEC,
            },
            new RowSpec[] {
               FormFactory.DEFAULT_ROWSPEC,
               FormFactory.RELATED_GAP_ROWSPEC,
               FormFactory.DEFAULT_ROWSPEC,
               FormFactory.RELATED_GAP_ROWSPEC,
               RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
               FormFactory.RELATED_GAP_ROWSPEC,
            }
         ));
         panelRight.add(getTargetSeparator(), new CellConstraints(2, 1, 3, 1));
         panelRight.add(getTargetAdressLabel(), new CellConstraints(2, 3));
         panelRight.add(getTargetAdressHexField(), new CellConstraints(4, 3));
         panelRight.add(getTargetPanel(), new CellConstraints(2, 5, 3, 1));
      }
      
      return panelRight;
   }

   
   /**
    * gets ScrollPane for tpTable
    * @return Returns  JScrollPane
    */
   protected JScrollPane getTPScrollPane()
   {
      if (tpScrollPane == null)
      {
         tpScrollPane = new JScrollPane();
         tpScrollPane.setName("tpScrollPanel"); //$NON-NLS-1$
         tpScrollPane.setViewportView(getTPTable());
         tpScrollPane.getViewport().setBackground(Color.WHITE);
         tpScrollPane.setPreferredSize(new Dimension(800, 50));
      }
      return tpScrollPane;
   }
   
   /**
    * gets TPTable
    */
   protected JNewSortingTable getTPTable()
   {
      if (tpTable == null)
      {
         tpTable = new JNewSortingTable(getTPTableModel());
         tpTable.setName("tpTable"); //$NON-NLS-1$
         tpTable.setColumnSizeToFit(0, 2);
         // Every table selection change is routed into the shared synchronisation logic, which
         // selects the matching modules in both lists.
         tpTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
               pduSelectionChanged(e);
            }
         });
      }
      return tpTable;
   }
   
   /**
    * creates tpTableModel
    * @return  TPConnectionTableModel
    */
   private TPConnectionTableModel getTPTableModel()
   {
      if (tpTableModel == null)
      {
         // Created once and shared by the table, the radio buttons and updateTPMatrix, which
         // replaces only its matrix and not the model itself.
         tpTableModel = new TPConnectionTableModel();
      }
      return tpTableModel;
   }
   
   /**
    * creates targetList (assigned modules side TRG)
    * @return Returns the targetList.
    */
   private JList getTargetList() {
      if (targetList == null) {
         targetList = new JList();
         targetList.setCellRenderer(ElementListCellRenderer.getInstance());
         targetList.setName("targetList"); //$NON-NLS-1$
         targetList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               trgSelectionChanged(e);
            }
         });
      }
      return targetList;
   }
   
   /**
    * Selects every table row whose target-side modules share at least one module with the target
    * list's selection. Example: if module M is selected and only model row 1 lists M on the TRG
    * side, row 1 is converted to its view index, say 0 after sorting, and then selected. Events
    * still adjusting are skipped, and the handler runs only when no other view is mid-sync.
    */
   void trgSelectionChanged(ListSelectionEvent ev) {
      if (!ev.getValueIsAdjusting() && (selectionMode==null || selectionMode==SelectionMode.TRG)) {
         selectionMode = SelectionMode.TRG;
         // This clearSelection and the row selections below fire table selection events.
         // pduSelectionChanged ignores them because selectionMode is TRG, so the target list is
         // not cleared again.
         getTPTable().clearSelection();
         Set<ProcessingModule> selected = new HashSet<ProcessingModule>();
         addSelectedModules(getTargetList(), selected);
         // The loop walks model indices, so each match must go through convertRowIndexToView
         // before it is selected in the possibly sorted table.
         for (int idx=0; idx<getTPTableModel().getRowCount(); idx++) {
            TPGUIMatrix.Entry e = getTPTableModel().getRowObject(idx);
            if (!Collections.disjoint(selected, e.getModules(TPChannelInstance.Side.TRG))) {
               int sIdx = getTPTable().convertRowIndexToView(idx);
               getTPTable().addRowSelectionInterval(sIdx, sIdx);
            }
         }
         // Reset so that the next user selection in any view is handled again.
         selectionMode = null;
      }
   }

   /**
    * creates sourceList (assigned modules side SRC)
    * @return Returns the sourceList.
    */
   private JList getSourceList() {
      if (sourceList == null) {
         sourceList = new JList();
         sourceList.setCellRenderer(ElementListCellRenderer.getInstance());
         sourceList.setName("sourceList"); //$NON-NLS-1$
         sourceList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               srcSelectionChanged(e);
            }
         });
      }
      return sourceList;
   }

   /**
    * Mirror of trgSelectionChanged for the source side: rows are selected when their SRC modules
    * intersect the source list's selection, and table events raised meanwhile are ignored because
    * selectionMode is SRC.
    */
   void srcSelectionChanged(ListSelectionEvent ev) {
      if (!ev.getValueIsAdjusting() && (selectionMode==null || selectionMode==SelectionMode.SRC)) {
         selectionMode = SelectionMode.SRC;
         getTPTable().clearSelection();
         Set<ProcessingModule> selected = new HashSet<ProcessingModule>();
         addSelectedModules(getSourceList(), selected);
         for (int idx=0; idx<getTPTableModel().getRowCount(); idx++) {
            TPGUIMatrix.Entry e = getTPTableModel().getRowObject(idx);
            if (!Collections.disjoint(selected, e.getModules(TPChannelInstance.Side.SRC))) {
               int sIdx = getTPTable().convertRowIndexToView(idx);
               getTPTable().addRowSelectionInterval(sIdx, sIdx);
            }
         }
         selectionMode = null;
      }
   }


   /**
    * creates targetPanel (box with add and remove addAndRemoveDevicesButton)
    * @return Returns the targetPanel.
    */
   protected PanelAddRemove getTargetPanel() {
      // Builds the target box. Remove detaches the selected modules from the connection, Add
      // attaches modules picked in a dialog, and both then rebuild the lists and the matrix.
      if (targetPanel == null) {
         targetPanel = new PanelAddRemove(this);
         targetPanel.getRemoveButton().addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e){               
                  // Takes a snapshot array first, so that removing targets from the connection
                  // cannot disturb the values being iterated.
                  Object modules[] = getTargetList().getSelectedValues();
                  for (Object module : modules) {
                     ProcessingModule m = (ProcessingModule)module;
                     getConnection().removeTarget(m);
                  }
                  // Rebuilding redraws both lists and the TP table, so removed modules disappear
                  // from the matrix as well.
                  initializeLists();
               }
            }    
         );
         targetPanel.getAddButton().addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e){               
                  // Multiple-interval selection lets one dialog add several modules at once. The
                  // results are read straight after open(), so the code relies on open() returning
                  // only once the dialog has been closed.
                  ElementListDialog dialog = new ElementListDialog(getFactory(), ProcessingModule.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
                  dialog.open();
                  if (dialog.hasBeenCanceled()) return;
                  Collection<ProcessingModule> modules = dialog.getSelectedObjects();
                  for (ProcessingModule processingModule : modules) {
                     // Each picked module is passed through the factory's registerObject, and the
                     // object it returns, not the one from the dialog, is what gets attached to
                     // the connection.
                     getConnection().addTarget(getFactory().<ProcessingModule>registerObject(processingModule));
                  }
                  initializeLists();
               }
            }           
         );
         targetPanel.getScrollPane().setViewportView(getTargetList());
         targetPanel.setName("targetPanel"); //$NON-NLS-1$
      }
      return targetPanel;
   }

   /**
    * creates sourcePanel (box with add and remove addAndRemoveDevicesButton)
    * @return Returns the sourcePanel.
    */
   protected PanelAddRemove getSourcePanel() {
      if (sourcePanel == null) {
         // Same structure as the target panel, but it edits the connection's sources through
         // removeSource and addSource.
         sourcePanel = new PanelAddRemove(this);
         sourcePanel.getRemoveButton().addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e){               
                  Object modules[] = getSourceList().getSelectedValues();
                  for (Object module : modules) {
                     ProcessingModule m = (ProcessingModule)module;
                     getConnection().removeSource(m);
                  }
                  initializeLists();
               }
            }    
         );
         sourcePanel.getAddButton().addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e){               
                  ElementListDialog dialog = new ElementListDialog(getFactory(), ProcessingModule.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
                  dialog.open();
                  if (dialog.hasBeenCanceled()) return;
                  Collection<ProcessingModule> modules = dialog.getSelectedObjects();
                  for (ProcessingModule processingModule : modules) {
                     getConnection().addSource(getFactory().<ProcessingModule>registerObject(processingModule));
                  }
                  initializeLists();
               }
            }           
         );
         sourcePanel.getScrollPane().setViewportView(getSourceList());
         sourcePanel.setName("sourcePanel"); //$NON-NLS-1$
      }
      return sourcePanel;
   }
   
   /**
    * gets Source separator label
    * @return Returns JComponent
    */
   private JComponent getSourceSeparator()
   {
      if (sourceSeparator == null)
      {
         sourceSeparator = DefaultComponentFactory.getInstance().createSeparator("Quellseite"); //$NON-NLS-1$
         sourceSeparator.setName("sourceSeparator"); //$NON-NLS-1$
      }
      return sourceSeparator;
   }    
   
   /**
    * gets Target separator label
    * @return Returns JComponent
    */
   private JComponent getTargetSeparator()
   {
      if (targetSeparator == null)
      {
         targetSeparator = DefaultComponentFactory.getInstance().createSeparator("Zielseite"); //$NON-NLS-1$
         targetSeparator.setName("targetSeparator"); //$NON-NLS-1$
      }
      return targetSeparator;
   }    
   
   /**
    * gets Filter separator label
    * @return Returns JComponent
    */
   private JComponent getFilterSeparator()
   {
      if (filterSeparator == null)
      {
         filterSeparator = DefaultComponentFactory.getInstance().createSeparator("Filter"); //$NON-NLS-1$
         filterSeparator.setName("filterSeparator"); //$NON-NLS-1$
      }
      return filterSeparator;
   }    
   
   /**
    * gets address hex field for multicast address
    *  
    */
   protected JIntegerHexField getTargetAdressHexField() {
      if (targetAdressField == null) {
         targetAdressField = new JIntegerHexField();
         targetAdressField.setName("targetAdressField"); //$NON-NLS-1$
         // The text field gets no action and cannot take focus, so the address cannot be typed in.
         // It changes only through the dialog opened by a mouse click.
         targetAdressField.getIntegerTextField().setAction(null);
         targetAdressField.getIntegerTextField().setFocusable(false);
         targetAdressField.getIntegerTextField().addMouseListener(
               new MouseListener() {
                  public void mouseClicked(MouseEvent e) {
                     // Clicks do nothing unless the panel is editable.
                     if (isEditable())
                     {
                        // Stores the field's current hex or decimal mode in the shared map under
                        // the functional-address reference before the dialog opens, so code
                        // reading that map for this reference uses the same number base.
                        InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put(TPConnection.FUNCTIONAL_ADDRESS_REF, targetAdressField.isHexMode());
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog(
                              connection, new ConfigurableAttributeRef[] { TPConnection.FUNCTIONAL_ADDRESS_REF });
                        d.open();
                        // Reloads the field from the connection afterwards, because the dialog may
                        // have changed the address value.
                        updateAddressHexField();
                     }
                  }

                  // Only clicks matter; the other mouse callbacks are required by MouseListener
                  // and left empty.
                  public void mouseReleased(MouseEvent e) {
                  }

                  public void mousePressed(MouseEvent e) {
                  }

                  public void mouseExited(MouseEvent e) {
                  }

                  public void mouseEntered(MouseEvent e) {
                  }
               });
      }
      return targetAdressField;
   }
   
   /**
    * method to initialize right data
    */
   public void setModel(Object object) {
      
      setConnection((TPConnection)object);
   }
   
   /**
    * rebuilds the TP matrix of the table model
    */
   private void updateTPMatrix()
   {
      // The matrix is computed for the currently registered configuration, so it has to be rebuilt
      // whenever that configuration changes (see configAssignmentChanged and
      // contextConfigChanged).
      Configuration cfg = UIController.getConfigurationRegistered();
      TPGUIMatrix matrix = new TPGUIMatrix(cfg, connection);
      // Uses the field directly; it is non-null because initialize created it through getTPTable.
      tpTableModel.setTPMatrix(matrix);
   }

   /**
    * sets connection and updates content
    * @param conn
    */
   private void setConnection(TPConnection conn) {
      connection = conn;
      if (connection != null) {
         updateContent();
      }
   }
   
   /**
    * updates contents of connection
    */
   private void updateContent() {
      if (connection == null) {
         return;
      }
      updateAddressHexField();
      // A connection with no channel type gets the combo's first entry, so once any types are
      // registered, every displayed connection ends up with a type.
      if (getConnection().getTPChannelType() == null && getTPChannelComboBox().getItemCount() > 0) {
         getConnection().setTPChannelType(getFactory().<TPChannelType>registerObject(getTPChannelComboBox().getItemAt(0)));
      }
      // If this changes the combo's selection, its item listener writes the type back to the
      // connection and rebuilds the matrix; initializeLists below rebuilds it again in either
      // case.
      getTPChannelComboBox().setSelectedItem(getConnection().getTPChannelType());
      initializeLists();
   }

   /**
    * updates the content of the hex field
    */
   private void updateAddressHexField() {
      // The functional address is resolved against the registered configuration, so the same
      // connection can show different values in different configurations.
      getTargetAdressHexField().setNumber(getConnection().getFunctionalAddress(UIController.getConfigurationRegistered()));
   }
   
   /**
    * A change of configuration assignment can change the functional address and the matrix, so all
    * content is refreshed after the superclass has handled it.
    */
   protected void configAssignmentChanged(Object configurable, Object source) { 
      super.configAssignmentChanged(configurable, source);
      updateContent(); 
   }
   
   /**
    * gets label for address hex field multicast address
    * @return multicast address label
    */
   public JLabel getTargetAdressLabel() {
      if (targetAdressLabel == null) {
         targetAdressLabel = DefaultComponentFactory.getInstance().createLabel("Multicastadresse"); //$NON-NLS-1$
      }
      return targetAdressLabel;
   }    
   
   /**
    * get target/source and assigned TP to module channels
    * -> Matrix
    */
   private void initializeLists() {
      // update source module list
      getSourceList().setListData(new TreeSet(getConnection().getSources()).toArray());
      //update target module list
      getTargetList().setListData(new TreeSet(getConnection().getAllTargets()).toArray());
      // Rebuilt after the lists so that table rows reflect the current sources and targets. The
      // TreeSet copies sort modules by their natural ordering, and modules that compare equal
      // collapse into one list entry.
      updateTPMatrix();
   }
   
   /**
    * gets the TPChannelType list including register
    * @return Returns a JComboBox
    */
   protected JComboBox<TPChannelType> getTPChannelComboBox()
   {
      if (tpChannelComboBox == null)
      {
         // The item list is read once, when the combo box is first created. Channel types created
         // later do not appear until a new panel is built.
         tpChannelComboBox = new JComboBox<TPChannelType>(getRegisteredTPChannelTypes());
         tpChannelComboBox.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               // SELECTED events only; the DESELECTED event fired for the previous item would
               // otherwise also write a type to the connection.
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                  // Registers the chosen type with the factory before storing it, then rebuilds
                  // the matrix, because the matrix depends on the channel type.
                  getConnection().setTPChannelType(getFactory().<TPChannelType>registerObject((TPChannelType)getTPChannelComboBox().getSelectedItem()));
                  updateTPMatrix();
               }
            } 
         });
         tpChannelComboBox.setName("tpChannelComboBox"); //$NON-NLS-1$
         // Up to 20 entries are shown before the popup scrolls.
         tpChannelComboBox.setMaximumRowCount(20);
      }
      return tpChannelComboBox;
   }
   
   /**
    * gets registered TPChannelTypes for combobox
    * @return channel types
    */
   private Vector<TPChannelType> getRegisteredTPChannelTypes() {
      Vector<TPChannelType> channelTypes = new Vector<TPChannelType>();
      Factory factory = UIController.getUIController().getFactory();
      // Each type read from the factory is replaced by the object registerObject returns, and that
      // object is what the combo holds.
      for (TPChannelType tpChannelType : factory.readAllObjects(TPChannelType.class)) {
         channelTypes.add(factory.registerObject(tpChannelType));
      }
      return channelTypes;
   }

   /**
    * gets label for combo box TPChannelType
    * @return label
    */
   protected JLabel getTPChannelLabel() {
      if (tpChannelLabel == null) {
         tpChannelLabel = new JLabel();
         tpChannelLabel.setText("TP-Channel-Typ"); //$NON-NLS-1$
         tpChannelLabel.setName("tpChannelLabel"); //$NON-NLS-1$
      }
      return tpChannelLabel;
   }
   
   /**
    * creates panel with radio buttons for selecting filter modes
    * 
    * @return tpFilterPanel
    */
   protected JPanel getTPFilterPanel() {
      if (filterPanel == null) {
         filterPanel = new JPanel();
         // Five default-width columns separated by gaps, one per radio button, in the order All,
         // Request, Both, Response, Other.
         filterPanel.setLayout(new FormLayout(
               new ColumnSpec[] {
                     FormFactory.DEFAULT_COLSPEC,
                     FormFactory.RELATED_GAP_COLSPEC,
                     FormFactory.DEFAULT_COLSPEC,
                     FormFactory.RELATED_GAP_COLSPEC,
                     FormFactory.DEFAULT_COLSPEC,
                     FormFactory.RELATED_GAP_COLSPEC,
                     FormFactory.DEFAULT_COLSPEC,
                     FormFactory.RELATED_GAP_COLSPEC,
                     FormFactory.DEFAULT_COLSPEC,
                     FormFactory.RELATED_GAP_COLSPEC,
                  },
                  new RowSpec[] { 
                     RowSpec.decode("top:default") //$NON-NLS-1$
                  }));
         filterPanel.add(getAllRadioButton(), new CellConstraints(1, 1));
         filterPanel.add(getRequestRadioButton(), new CellConstraints(3, 1));
         filterPanel.add(getBothRadioButton(), new CellConstraints(5, 1));
         filterPanel.add(getResponseRadioButton(), new CellConstraints(7, 1));
         filterPanel.add(getOtherRadioButton(), new CellConstraints(9, 1));
         // Grouping the buttons keeps exactly one filter selected. disableInput also walks this
         // group to re-enable the buttons, so the group must exist before it is called.
         filterGroup = new ButtonGroup();
         filterGroup.add(getAllRadioButton());
         filterGroup.add(getRequestRadioButton());
         filterGroup.add(getBothRadioButton());
         filterGroup.add(getResponseRadioButton());
         filterGroup.add(getOtherRadioButton());
         filterPanel.setName("filterPanel"); //$NON-NLS-1$
      }
      return filterPanel;
   }
   
   /**
    * gets a radio button to filter for request
    * 
    * @return request button
    */
   protected JRadioButton getRequestRadioButton() {
      if (requestRadioButton == null) {
         requestRadioButton = new JRadioButton();
         requestRadioButton.setText("Request"); //$NON-NLS-1$
         // The initial state mirrors the model's current filter. It is set before the listener is
         // added, so no event fires and the model is not changed here.
         requestRadioButton.setSelected(getTPTableModel().getTpFilter() == TPConnectionTableModel.Filter.REQUEST);
         requestRadioButton.addItemListener(new ItemListener() {
            // Runs on deselection as well as selection. When the user switches buttons, the group
            // deselects the old button first and then selects the new one, so the new button's
            // filter is the one that stays set.
            public void itemStateChanged(ItemEvent arg0) {
               getTPTableModel().setTpFilter(TPConnectionTableModel.Filter.REQUEST);
            }
         });
         requestRadioButton.setName("requestRadioButton"); //$NON-NLS-1$
      }
      return requestRadioButton;
   }

   /**
    * gets a radio (checkbox) button to show both
    * 
    * @return both button
    */
   protected JRadioButton getBothRadioButton() {
      if (bothRadioButton == null) {
         bothRadioButton = new JRadioButton();
         bothRadioButton.setText("Beide"); //$NON-NLS-1$
         // Preselected only when the table model already filters on BOTH.
         bothRadioButton.setSelected(getTPTableModel().getTpFilter() == TPConnectionTableModel.Filter.BOTH);
         bothRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               getTPTableModel().setTpFilter(TPConnectionTableModel.Filter.BOTH);
            }
         });
         bothRadioButton.setName("bothRadioButton"); //$NON-NLS-1$
      }
      return bothRadioButton;
   }

   /**
    * gets a radio (checkbox) button to show response
    * 
    * @return response button
    */
   protected JRadioButton getResponseRadioButton() {
      if (responseRadioButton == null) {
         responseRadioButton = new JRadioButton();
         responseRadioButton.setText("Response"); //$NON-NLS-1$
         // Preselected only when the table model already filters on RESPONSE.
         responseRadioButton.setSelected(getTPTableModel().getTpFilter() == TPConnectionTableModel.Filter.RESPONSE);
         responseRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent arg0) {
               getTPTableModel().setTpFilter(TPConnectionTableModel.Filter.RESPONSE);
            }
         });
         responseRadioButton.setName("responseRadioButton"); //$NON-NLS-1$
      }
      return responseRadioButton;
   }

   /**
    * gets a radio (checkbox) button to show other TPs
    * 
    * @return other button
    */
   protected JRadioButton getOtherRadioButton() {
      if (otherRadioButton == null) {
         otherRadioButton = new JRadioButton();
         otherRadioButton.setText("Andere"); //$NON-NLS-1$
         // Preselected only when the table model already filters on OTHER.
         otherRadioButton.setSelected(getTPTableModel().getTpFilter() == TPConnectionTableModel.Filter.OTHER);
         otherRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               getTPTableModel().setTpFilter(TPConnectionTableModel.Filter.OTHER);
            }
         });
         otherRadioButton.setName("otherRadioButton"); //$NON-NLS-1$
      }
      return otherRadioButton;
   }

   /**
    * gets a radio (checkbox) button to show all
    * 
    * @return all button
    */
   protected JRadioButton getAllRadioButton() {
      if (allRadioButton == null) {
         allRadioButton = new JRadioButton();
         allRadioButton.setText("Alle"); //$NON-NLS-1$
         // Preselected only when the table model already filters on ALL.
         allRadioButton.setSelected(getTPTableModel().getTpFilter() == TPConnectionTableModel.Filter.ALL);
         allRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               getTPTableModel().setTpFilter(TPConnectionTableModel.Filter.ALL);
            }
         });
         allRadioButton.setName("allRadioButton"); //$NON-NLS-1$
      }
      return allRadioButton;
   }

   /**
    * Adds the list's currently selected values, cast to ProcessingModule, to the given collection;
    * an empty selection adds nothing.
    */
   private static void addSelectedModules(JList list, Collection<ProcessingModule> selection) {
      for (Object o : list.getSelectedValues()) {
         selection.add((ProcessingModule)o);
      }
   }

   /**
    * Selects every list row that holds one of the given objects. The match is by reference (==),
    * so an equal but distinct instance is not selected. Each object is checked against the whole
    * list, which costs objects times rows comparisons.
    */
   private static void addSelection(JList list, Collection<?> selection) {
      ListModel m = list.getModel();
      for (Object o : selection) {
         for (int idx=0; idx<m.getSize(); idx++) {
            if (o == m.getElementAt(idx)) {
               list.addSelectionInterval(idx, idx);
            }
         }
      }
   }

   /**
    * Rebuilds both list selections from the selected table rows: each row's SRC modules are
    * selected in the source list and its TRG modules in the target list. Events raised by the
    * lists meanwhile are ignored, because selectionMode is PDU.
    */
   void pduSelectionChanged(ListSelectionEvent ev) {
      if (!ev.getValueIsAdjusting() && (selectionMode==null || selectionMode==SelectionMode.PDU)) {
         selectionMode = SelectionMode.PDU;
         getTargetList().clearSelection();
         getSourceList().clearSelection();
         // The indices from getSelectedSortedRows are passed straight to getRowObject as model row
         // indices.
         for (int idx : getTPTable().getSelectedSortedRows()) {
            TPGUIMatrix.Entry e = getTPTableModel().getRowObject(idx);
            // Uses the list fields directly; they exist because initialize built both list panels.
            addSelection(sourceList, e.getModules(TPChannelInstance.Side.SRC));
            addSelection(targetList, e.getModules(TPChannelInstance.Side.TRG));
         }
         selectionMode = null;
      }
   }

   @Override
   protected void contextConfigChanged() {
      super.contextConfigChanged();
      // Refreshes the address, the channel type and the matrix after the context configuration
      // changes, because all three are read from the registered configuration.
      updateContent();
   }

   @Override
   public void disableInput() {
      // The superclass disables the inputs first; the filter buttons are then switched back on so
      // that the table can still be filtered while the panel is read-only.
      super.disableInput();
      // special case: keep tp filter enabled also for "read only" tab
      Enumeration<AbstractButton> filterButtons = filterGroup.getElements();
      while (filterButtons.hasMoreElements()) {
         filterButtons.nextElement().setEnabled(true);
      }
   }

}
