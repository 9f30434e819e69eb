/*
 * Shows the members of a structure data type in a table with add, remove, up and down controls,
 * plus a hex/dec radio pair that switches how the member value column is shown and edited.
 * updateContent hands the current data type to one shared member table model. The value column
 * renderer, the radio buttons and one shared BigIntegerHexCellEditor all read or change that
 * model, and every one of them is created lazily by its getter. Choosing a radio button changes
 * the model's value format and the editor's hex mode together, so display and input use the same
 * base. Any model change makes the table refresh.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataTypeMember;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveUpDown;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.AbstractElementCellEditor;
import de.tellevo.swing.table.editor.BigIntegerHexCellEditor;
import de.tellevo.util.NumberOps;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Details panel for structure data types.
 * 
 */
public class StructureDataTypeUIDetails extends AbstractDataTypePanel
{
   /**
    * Created lazily in getMemberTableModel; holds the current data type and the value format that
    * the value column renderer reads on every paint.
    */
   private StructureDataTypeMemberTableModel memberTableModel;
   
   private JPanel                       memberHexDecPanel;
   /**
    * One editor instance serves the value column, and both radio buttons switch its hex mode, so
    * its mode follows the selected button.
    */
   private BigIntegerHexCellEditor      cellEditor;
   private JRadioButton                 memberDecRadioButton;
   private JRadioButton                 memberHexRadioButton;
   private PanelTableAddRemoveUpDown<StructureDataTypeMember>            memberPanel;
   
   /**
    * Editor for the member type column that opens a data type list dialog instead of editing text
    * in the cell.
    */
   private static class DataTypeCellEditor extends AbstractElementCellEditor
   {
      public DataTypeCellEditor (Factory pFactory) {
         super(pFactory);
      }

      @Override
      public void invokeDialog(final JTable pTable, final int pRow, final int pColumn)
      {
         // The factory comes from the main controller, and the chosen object is registered with it
         // before it becomes the cell value.
         Factory fct = MainController.getInstance().getFactory();
         ElementListDialog dialog = new ElementListDialog(fct, AbstractDataType.class, false);
         dialog.open();
         // A cancel or an empty selection calls cancelCellEditing, so the cell keeps its old type;
         // otherwise the registered object is stored as the editor value and stopCellEditing
         // commits it to the table.
         if (dialog.hasBeenCanceled()  ||  dialog.getSelectedObject() == null) {
            cancelCellEditing();
         } else {
            value = fct.registerObject(dialog.getSelectedObject());
            stopCellEditing();
         }
      }
   }
   
   /**
    * create the panel.
    */
   public StructureDataTypeUIDetails() {
      initialize();
   }
   
   private void initialize() {

      setName("StructureDataTypeUIDetails");
      setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 10));
      // One growing column with five rows: the separator, a gap, the radio panel, a minimal row
      // that holds no component, and the member table in row 5, which takes the extra height.
      setLayout(new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("fill:default:grow(1.0)"),},
            new RowSpec[] {FormFactory.DEFAULT_ROWSPEC,
                           FormFactory.UNRELATED_GAP_ROWSPEC,
                           FormFactory.DEFAULT_ROWSPEC,
                           FormFactory.MIN_ROWSPEC,
                           RowSpec.decode("fill:default:grow(0.5)")}));
      setCaption("Details");
      setPanelClassification(DETAILS);
      add(DefaultComponentFactory.getInstance().createSeparator("Members"), "1, 1, 1, 1");
      add(getMemberHexDecPanel(), "1, 3, 1, 1, left, center");
      add(getMemberPanel(), new CellConstraints(1, 5, 1, 1));
      // Hex is preselected to match the editor's initial hex mode; setSelected fires no action
      // event, so this call does not change the model's value format.
      getMemberHexRadioButton().setSelected(true);
   }
   
   
   @Override
   protected final StructureDataType getDataType() {
      // Narrows the type; a data type that is not a StructureDataType would throw
      // ClassCastException here.
      return (StructureDataType) super.getDataType ();
   }

   
   @Override
   protected void updateContent() {
      // The model takes the members from the type, and its change event reaches the refresh
      // listener registered in getMemberTableModel.
      getMemberTableModel().setDataType(getDataType());
   }
   
   private PanelTableAddRemoveUpDown<StructureDataTypeMember> getMemberPanel()
   {
      if (memberPanel == null) {
         // The table panel gets an extra button that stays invisible, so only its standard
         // controls show.
         JButton additionalButton = new JButton();
         additionalButton.setName ("additionalButton");
         additionalButton.setVisible (false);
         memberPanel = new PanelTableAddRemoveUpDown<StructureDataTypeMember> (getMemberTableModel (), additionalButton);
         memberPanel.setName("memberPanel");
         // init value column
         TableColumn valColumn = memberPanel.getSortingTable().getColumnModel().getColumn(1);
         valColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
            {
               JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
               BigInteger bigInt = (BigInteger)pValue;
               int valueFormat = getMemberTableModel().getValueFormat();
               // A format of 10 prints the plain decimal string, and any other format goes through
               // NumberOps hex conversion; for example, in decimal mode a value of 255 shows as
               // "255".
               cellRenderer.setText(valueFormat == 10 ? bigInt.toString () : NumberOps.convertToHexString (bigInt, 0));
               return cellRenderer;               
            }
         });
         valColumn.setCellEditor(getCellEditor());
         
         // type column
         memberPanel.getSortingTable().getColumnModel().getColumn(4).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
            {
               JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
               AbstractDataType type = (AbstractDataType)pValue;
               cellRenderer.setText(type != null ? type.getName() : null);
               cellRenderer.setIcon(type != null ? ElementResources.getIcon(type.getClass ()) : null);
               return cellRenderer;
            }
         });
         // The type column is edited through the dialog-based DataTypeCellEditor.
         memberPanel.getSortingTable().setTableCellEditor(4, new DataTypeCellEditor(getFactory()));
      }
      return memberPanel;
   }
   
   
   private StructureDataTypeMemberTableModel getMemberTableModel()
   {
      if (memberTableModel == null) {
         memberTableModel = new StructureDataTypeMemberTableModel ();
         // Every model change, including a change of value format, calls updateUI so the table
         // repaints with the current renderer output.
         memberTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged (TableModelEvent e) {
               getMemberPanel().getSortingTable().updateUI();
            }
         });
      }
      return memberTableModel;
   }
   
   private JRadioButton getMemberDecRadioButton()
   {
       if (memberDecRadioButton == null) {
           // setEnabled is overridden to always enable the button, so the format toggle stays
           // usable even when something calls setEnabled(false) on it.
           memberDecRadioButton = new JRadioButton() {
               public void setEnabled(boolean pEnable) {
                  super.setEnabled(true);
               }
           };
           memberDecRadioButton.setText("dec");
           memberDecRadioButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // Model and editor switch together, so typed input is parsed in the same base
                  // the column displays.
                  getMemberTableModel().setValueFormat(StructureDataTypeMemberTableModel.DECIMAL);
                  getCellEditor().setHexMode (false);
               }
           });           
           memberDecRadioButton.setName("memberDecRadioButton");
       }
       return memberDecRadioButton;
   }
   
   private JRadioButton getMemberHexRadioButton()
   {
       if (memberHexRadioButton == null) {
           memberHexRadioButton = new JRadioButton() {
               public void setEnabled(boolean pEnable) {
                  super.setEnabled(true);
               }
           };
           memberHexRadioButton.setText("hex");
           memberHexRadioButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // Hex counterpart of the dec handler: display and editor parsing both switch to
                  // hexadecimal.
                  getMemberTableModel().setValueFormat(StructureDataTypeMemberTableModel.HEXADECIMAL);
                  getCellEditor().setHexMode(true);
               }
           });
           memberHexRadioButton.setName("memberHexRadioButton");
       }
       return memberHexRadioButton;
   }
   
   private JPanel getMemberHexDecPanel()
   {
      if (memberHexDecPanel == null) {
         FlowLayout flowLayout1 = new FlowLayout();
         memberHexDecPanel = new JPanel();
         memberHexDecPanel.setLayout(flowLayout1);
         flowLayout1.setHgap(4);
         flowLayout1.setVgap(0);
         memberHexDecPanel.add(getMemberHexRadioButton(), null);
         memberHexDecPanel.add(getMemberDecRadioButton(), null);
         // The button group makes hex and dec mutually exclusive.
         ButtonGroup hexDecGroup = new ButtonGroup();
         hexDecGroup.add(getMemberHexRadioButton());
         hexDecGroup.add(getMemberDecRadioButton());
         memberHexDecPanel.setName("enumHexDecPanel");
      }
      return memberHexDecPanel;
   }
   
   private BigIntegerHexCellEditor getCellEditor()
   {
      if (cellEditor == null) {
         // Starts in hex mode, matching the hex radio button selected in initialize.
         cellEditor = new BigIntegerHexCellEditor();
         cellEditor.setHexMode(true);
      }
      return cellEditor;
   }

}
