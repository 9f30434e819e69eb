/*
 * Edits an IDRangeTable element through a name field, a hex/dec radio pair and a sortable
 * add/remove table of range entries, all backed by one IDRangeTableModel. setModel binds the
 * element, gives it to the shared table model and resets the display format to hexadecimal. The
 * radio buttons change only that model's format, which the custom renderer on the first two
 * columns reads on every paint. When the current user may modify the table, double-clicking a row
 * opens EditIDRangeDialog on that entry, redraws the row and commits through the factory. Renaming
 * writes to the element and to its cached partial copy.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.EditIDRangeDialog;
import de.evrirel.eedb.network.ui.general.panels.NameAndDescriptionPanel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class IDRangeTableUI extends NameAndDescriptionPanel {

   /**
    * Created on first use by getTableModel and shared by the table, the renderer and both radio
    * buttons, so every user goes through that getter rather than this field.
    */
   private IDRangeTableModel tableModel;
   /**
    * Set by setModel; the double-click check and setElementName dereference it, so both expect
    * setModel to have run with a non-null element.
    */
   private IDRangeTable idRangeTable;
   private PanelTableAddRemove idRangeTablePanel;
   private JPanel namePanel;
   private JRadioButton encodingHexButton;
   private JRadioButton encodingDecButton;
   private JPanel encodingHexDecPanel;

   public IDRangeTableUI() {
      super();
      // initialize builds every child and installs the renderers before the name is set; the table
      // model they need is created on demand by getTableModel.
      this.initialize();
      this.setName("IDRangeTableUI");
   }

   public IDRangeTableModel getTableModel() {
      if (this.tableModel == null) {
         this.tableModel = new IDRangeTableModel();
      }
      return this.tableModel;
   }

   private void initialize() {
      this.setSize(722, 653);
      this.setCaption("Details");
      this.setPanelClassification(DETAILS);
      this.setBorder(Borders.DIALOG_BORDER);

      // Three columns with only the middle one growing. Rows 2, 4 and 6 hold the name, format and
      // table panels, and row 6 is the only growing row, so extra height goes to the table.
      FormLayout layout = new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:pref:grow(1.0)"),
            FormFactory.DEFAULT_COLSPEC },
            new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:pref:none"), FormFactory.DEFAULT_ROWSPEC,
                  RowSpec.decode("fill:pref:none"), FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)"),
                  FormFactory.DEFAULT_ROWSPEC });
      this.setLayout(layout);
      this.add(this.getNamePanel(), "2,2");
      this.add(this.getEncodingHexDecPanel(), "2,4");
      this.add(this.getIdRangeTablePanel(), "2,6");

      // Renderers can only be installed after getIdRangeTablePanel has created the table and given
      // it the model, so this step comes after the adds.
      this.setCellEditors(this.getIdRangeTablePanel());
   }

   private void setCellEditors(PanelTableAddRemove idRangeTablePanel) {
      TableColumnModel model = idRangeTablePanel.getSortingTable().getColumnModel();
      Enumeration<TableColumn> columns = model.getColumns();
      TableColumn column;
      while (columns.hasMoreElements()) {
         column = columns.nextElement();
         // Model indexes 0 and 1 hold the range bounds; switching on the model index keeps the
         // match even if columns are moved in the view.
         switch (column.getModelIndex()) {
         case 0:
         case 1:
            // Range bounds are shown in the currently selected number format
            column.setCellRenderer(new DefaultTableCellRenderer() {
               @Override
               public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                     boolean hasFocus, int row, int column) {
                  // The cast expects these two columns to hold BigInteger values or null.
                  BigInteger i = (BigInteger) value;
                  int valueFormat = IDRangeTableUI.this.getTableModel().getValueFormat();
                  String text = "";
                  // Format 10 prints the decimal BigInteger text, 16 passes longValue to
                  // StringUtilities.toHexString, and any other format falls back to toString. For
                  // example, 255 with format 10 shows "255"; a null cell shows an empty string.
                  if (value != null && (valueFormat == 10)) {
                     text = i.toString();
                  } else if (value != null && (valueFormat == 16)) {
                     text = StringUtilities.toHexString(i.longValue());
                  } else if (value != null) {
                     text = value.toString();
                  }
                  // The formatted string is passed in place of the value, so the default renderer
                  // still applies its selection and focus styling.
                  return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
               }
            });
            break;
         default:
            break;
         }
      }
   }

   private JPanel getEncodingHexDecPanel() {
      if (this.encodingHexDecPanel == null) {
         this.encodingHexDecPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
         this.encodingHexDecPanel.setName("EncodingHexDecPanel");
         this.encodingHexDecPanel.add(this.getEncodingHexButton());
         this.encodingHexDecPanel.add(this.getEncodingDecButton());
         // The group makes the two buttons mutually exclusive; it is built only once because the
         // panel is cached.
         ButtonGroup bg = new ButtonGroup();
         bg.add(this.getEncodingDecButton());
         bg.add(this.getEncodingHexButton());
      }
      return this.encodingHexDecPanel;
   }

   private JRadioButton getEncodingHexButton() {
      if (this.encodingHexButton == null) {
         this.encodingHexButton = new JRadioButton();
         this.encodingHexButton.setName("EncodingHexButton");
         this.encodingHexButton.setText("hex");
         this.encodingHexButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // Only the display format of the bounds changes; the entries themselves are
               // untouched.
               IDRangeTableUI.this.getTableModel().setValueFormat(IDRangeTableModel.HEXADECIMAL);
            }
         });
      }
      return this.encodingHexButton;
   }

   private JRadioButton getEncodingDecButton() {
      if (this.encodingDecButton == null) {
         this.encodingDecButton = new JRadioButton();
         this.encodingDecButton.setName("EncodingDecButton");
         this.encodingDecButton.setText("dec");
         this.encodingDecButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               IDRangeTableUI.this.getTableModel().setValueFormat(IDRangeTableModel.DECIMAL);
            }
         });
      }
      return this.encodingDecButton;
   }

   private PanelTableAddRemove getIdRangeTablePanel() {
      if (this.idRangeTablePanel == null) {
         this.idRangeTablePanel = new PanelTableAddRemove();
         this.idRangeTablePanel.setName("idRangeTablePanel");

         this.idRangeTablePanel.setModel(this.getTableModel());
         this.idRangeTablePanel.getSortingTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
               // The release is ignored unless it is a double click and the factory's current user
               // may modify the bound table.
               if ((e.getClickCount() == 2)
                     && IDRangeTableUI.this.idRangeTable.isAllowedToModify(IDRangeTableUI.this.getFactory().getUser())) {
                  int rowView = IDRangeTableUI.this.idRangeTablePanel.getSortingTable().rowAtPoint(e.getPoint());
                  // The table can be sorted, so the view row must be converted before it is used
                  // as an index into the model.
                  int modelRow = IDRangeTableUI.this.idRangeTablePanel.getSortingTable().convertRowIndexToModel(rowView);

                  IDRangeTableEntry entry = IDRangeTableUI.this.getTableModel().getRowObject(modelRow);
                  EditIDRangeDialog dialog = new EditIDRangeDialog(MainController.getDefaultParentStaticFrame(), entry);
                  dialog.open();
                  // Once open returns, the edited row is redrawn and the change committed; the
                  // commit goes through MainController's factory rather than getFactory.
                  IDRangeTableUI.this.getTableModel().fireTableRowsUpdated(modelRow, modelRow);
                  MainController.getInstance().getFactory().commitAndResume();
               }
            }
         });
      }
      return this.idRangeTablePanel;
   }

   private JPanel getNamePanel() {
      if (this.namePanel == null) {
         this.namePanel = new JPanel();
         this.namePanel.setName("NamePanel");
         FormLayout layout = new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("left:pref:none"),
               FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:pref:grow(1.0)"), FormFactory.DEFAULT_COLSPEC },
               new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:pref:none"), FormFactory.DEFAULT_ROWSPEC });
         this.namePanel.setLayout(layout);

         // Name label and field
         this.namePanel.add(this.getNameLabel(), "2,2");
         this.namePanel.add(this.getNameField(), "4,2");
      }
      return this.namePanel;
   }

   @Override
   protected void setElementName(String name) {
      this.idRangeTable.setName(name);

      // If a cached partial copy of the same element exists, it receives the same name so both
      // copies agree.
      IDRangeTable pElement = ElementCache.getPartialElement(this.idRangeTable, this.getFactory());
      if (pElement != null) {
         pElement.setName(this.idRangeTable.getName());
      }
   }

   @Override
   protected void setElementDescription(String desc) {
   }

   @Override
   public void setModel(Object object) {
      // A null argument is ignored, and the previously bound element stays in place.
      if (object != null) {
         this.idRangeTable = (IDRangeTable) object;
         this.setElement(this.idRangeTable);
         this.getTableModel().setIDRangeTable(this.idRangeTable);
         // setSelected on a radio button fires no ActionEvent, so the hex format is also set
         // directly on the model; each newly bound element therefore starts in hex.
         this.getEncodingHexButton().setSelected(true);
         this.getTableModel().setValueFormat(IDRangeTableModel.HEXADECIMAL);
      }
   }

   @Override
   public void disableInput() {
      super.disableInput();
      // After the superclass disables input, the format buttons are enabled again because they
      // change only the display, not the element.
      this.getEncodingDecButton().setEnabled(true);
      this.getEncodingHexButton().setEnabled(true);
   }

}
