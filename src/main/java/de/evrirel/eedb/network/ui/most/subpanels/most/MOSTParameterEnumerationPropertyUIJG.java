/*
 * Edits a ParameterEnumerationProperty through a vertical form with five parts: a length subpanel,
 * a hex/dec switch, a table of enumeration cases and a separator above a table of reserved ranges.
 * Each table sits in its own add/remove panel. setModel hands the same property object to both
 * table models and the length panel, then replays the last chosen number format. The radio buttons
 * push radix 16 or 10 into both table models and record the choice through setHexMode, so the next
 * property loaded shows that format. Every change in the enumeration table model makes the length
 * panel refresh.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.most.subpanels.LengthablePanelUI;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultRowSorter;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MOSTParameterEnumerationPropertyUIJG extends CaptionPanel {

  /**
   * Every component field starts null and is built on first use by its getter, so listeners are
   * attached only once; code should reach these fields through the getters, not directly.
   */
  private PanelAddRemove panelAddRemoveEnums;

  private MOSTParameterEnumTableModel enumsTableModel;
  private JNewSortingTable enumsTable;

  private PanelAddRemove panelAddRemoveReservedRanges;
  private MOSTParameterEnumReservedRangesTableModel reservedRangesTableModel;
  private JNewSortingTable reservedRangesTable;

  private LengthablePanelUI lengthablePanel;

  private JComponent reservedEnumRangesDetails;

  private JPanel hexDecPanel;

  private JRadioButton decRadioButton;
  private JRadioButton hexRadioButton;
  private ButtonGroup buttonGroup;

  /**
   * The separator title comes from the GUI resource bundle; the component is built once and reused
   * on later calls.
   */
  protected JComponent getReservedEnumRangesDetails() {
    if (reservedEnumRangesDetails == null) {
      String reservedEnumRangesDetailsString = GUIResources.getBundle().getString("AbstractFunctionUIDetails.separator.enum");
      reservedEnumRangesDetails = DefaultComponentFactory.getInstance().createSeparator(reservedEnumRangesDetailsString);
      reservedEnumRangesDetails.setName("reservedEnumRangesDetails");
    }
    return reservedEnumRangesDetails;
  }

  private LengthablePanelUI getLengthablePanel() {
    if (lengthablePanel == null) {
      lengthablePanel = new LengthablePanelUI();
      lengthablePanel.setName("lengthablePanel");
    }
    return lengthablePanel;
  }

  public MOSTParameterEnumerationPropertyUIJG() {
    super();
    initialize();
    setName("ParameterEnumerationPropertyUIJG");
  }

  /**
   * Expects a ParameterEnumerationProperty, and any other type fails the cast. The column widths
   * of the enumeration table are applied after the models have received the property, each time a
   * model is set.
   */
  @Override
  public void setModel(Object pObject) {
    setEnumerationProperty((ParameterEnumerationProperty) pObject);
    setColumnWidthEnumTable();
  }

  private void setEnumerationProperty(ParameterEnumerationProperty pProperty) {
    getEnumsTableModel().setCasedProperty(pProperty);
    getReservedRangesTableModel().setCasedProperty(pProperty);
    getLengthablePanel().setProperty(pProperty);
    // HEX_MODE holds the last radix written by setHexMode. doClick fires the chosen button's
    // action listener, which reapplies that radix to both freshly loaded models and writes the
    // same value back to HEX_MODE.
    if (HEX_MODE) {
      getHexRadioButton().doClick();
    } else {
      getDecRadioButton().doClick();
    }

  }

  /**
   * Both radio buttons sit side by side with a 4-pixel horizontal gap and no vertical gap, so the
   * row stays as tall as the buttons.
   */
  private JPanel getHexDecPanel() {
    if (hexDecPanel == null) {
      FlowLayout flowLayout = new FlowLayout();
      hexDecPanel = new JPanel();
      hexDecPanel.setLayout(flowLayout);
      flowLayout.setHgap(4);
      flowLayout.setVgap(0);
      hexDecPanel.add(getHexRadioButton());
      hexDecPanel.add(getDecRadioButton());

      ButtonGroup hexDecGroup = new ButtonGroup();
      hexDecGroup.add(getHexRadioButton());
      hexDecGroup.add(getDecRadioButton());

      hexDecPanel.setName("hexDecPanel");
    }
    return hexDecPanel;
  }

  /**
   * Shared group that the hex and dec getters join, so selecting one radio button deselects the
   * other.
   */
  private ButtonGroup getDecHexGroup() {
    if (buttonGroup == null) {
      buttonGroup = new ButtonGroup();
    }
    return buttonGroup;
  }

  private JRadioButton getHexRadioButton() {
    if (hexRadioButton == null) {
      // Overriding setEnabled to always pass true keeps the button enabled whatever argument a
      // caller passes.
      hexRadioButton = new JRadioButton() {

        @Override
        public void setEnabled(boolean pEnable) {
          super.setEnabled(true);
        }
      };
      hexRadioButton.setText("hex");
      hexRadioButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Radix 16 goes to both table models, so enumeration values and reserved ranges always
          // show in the same base.
          getEnumsTableModel().setValueFormat(16);
          getReservedRangesTableModel().setValueFormat(16);
          setHexMode(true);
        }
      });
      hexRadioButton.setName("hexRadioButton");

      getDecHexGroup().add(hexRadioButton);
    }
    return hexRadioButton;
  }

  private JRadioButton getDecRadioButton() {
    if (decRadioButton == null) {
      decRadioButton = new JRadioButton() {

        @Override
        public void setEnabled(boolean pEnable) {
          super.setEnabled(true);
        }
      };
      decRadioButton.setText("dec");
      decRadioButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          getEnumsTableModel().setValueFormat(10);
          getReservedRangesTableModel().setValueFormat(10);
          setHexMode(false);
        }
      });
      decRadioButton.setName("decRadioButton");

      getDecHexGroup().add(decRadioButton);
    }
    return decRadioButton;
  }

  /**
   * Writes the flag that setEnumerationProperty reads to pick which button to click when the next
   * property is loaded.
   */
  protected void setHexMode(boolean hexMode) {
    HEX_MODE = hexMode;

  }

  private void initialize() {
    // One growing column. Components go in the odd rows 1 to 9, with related gaps in the even
    // rows. Rows 5 and 9 fill and grow equally, so the two tables share any extra height while the
    // other rows keep their preferred size.
    setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), }, // columns
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(1.0)"), })); // rows
    this.add(getLengthablePanel(), new CellConstraints(1, 1));
    this.add(getHexDecPanel(), new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
    this.add(getPanelAddRemoveEnums(), new CellConstraints(1, 5));
    this.add(getReservedEnumRangesDetails(), new CellConstraints(1, 7));
    this.add(getPanelAddRemoveReservedRanges(), new CellConstraints(1, 9));
  }

  protected PanelAddRemove getPanelAddRemoveEnums() {
    if (panelAddRemoveEnums == null) {
      panelAddRemoveEnums = new PanelAddRemove();

      panelAddRemoveEnums.getRemoveButton().addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent pEvent) {
          // The view row is read before deletion so moveSelectionIndex can put the selection back
          // near the removed rows once the model has reloaded.
          int index = getEnumsTable().getSelectedRow();

          int[] selectedRowIndexes = getEnumsTable().getSelectedSortedRows();
          // deleteCases reloads the model's rows from the property after removing, so the table
          // redraws without a separate refresh.
          getEnumsTableModel().deleteCases(selectedRowIndexes);
          panelAddRemoveEnums.moveSelectionIndex(index);
        }
      });

      panelAddRemoveEnums.getAddButton().addActionListener(new ActionListener() {

       @Override
       public void actionPerformed(ActionEvent pEvent) {
         // addCase adds a case to the property and reloads the rows, so the new case appears in
         // the table at once.
         getEnumsTableModel().addCase();
       }
      });

      panelAddRemoveEnums.getScrollPane().setViewportView(getEnumsTable());
      panelAddRemoveEnums.setName("panelAddRemove");
    }
    return panelAddRemoveEnums;
  }

  private JNewSortingTable getEnumsTable() {
    if (enumsTable == null) {
      enumsTable = new JNewSortingTable(getEnumsTableModel());
      enumsTable.setName("enumerationPropertyTable");
      ((DefaultRowSorter<?, ?>) enumsTable.getRowSorter()).setComparator(0, new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
          try {
            return CompareTo.lexCompareTo(NumberOps.convertToInteger(o1), NumberOps.convertToInteger(o2));
          } catch (Exception e) {
            return CompareTo.lexCompareTo(o1, o2);
          }
        }
      });
    }
    return enumsTable;
  }

  private MOSTParameterEnumTableModel getEnumsTableModel() {
    if (enumsTableModel == null) {
      enumsTableModel = new MOSTParameterEnumTableModel();
      // Any change to the enumeration cases, whether add, delete or an edit, makes the length
      // panel refresh its display from the property.
      enumsTableModel.addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
          getLengthablePanel().refreshUi();
        }
      });
    }
    return enumsTableModel;
  }

  /**
   * Limits the indicator column to between 100 and 150 pixels wide; the other columns take the
   * rest of the width.
   */
  private void setColumnWidthEnumTable() {
    TableColumnModel columnModel = getEnumsTable().getColumnModel();
    TableColumn column = columnModel.getColumn(0);
    column.setMaxWidth(150);
    column.setMinWidth(100);
  }

  public PanelAddRemove getPanelAddRemoveReservedRanges() {
    if (panelAddRemoveReservedRanges == null) {
      panelAddRemoveReservedRanges = new PanelAddRemove();

      panelAddRemoveReservedRanges.getRemoveButton().addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent pEvent) {
          // Same remove flow as the enumeration table: the selected row is captured, the selected
          // rows are deleted through the model, then the selection is moved.
          int index = getReservedRangesTable().getSelectedRow();

          int[] selectedRowIndexes = getReservedRangesTable().getSelectedSortedRows();
          getReservedRangesTableModel().deleteCases(selectedRowIndexes);
          panelAddRemoveReservedRanges.moveSelectionIndex(index);
        }
      });

      panelAddRemoveReservedRanges.getAddButton().addActionListener(new ActionListener() {

       @Override
       public void actionPerformed(ActionEvent pEvent) {
         getReservedRangesTableModel().addCase();
       }
      });

      panelAddRemoveReservedRanges.getScrollPane().setViewportView(getReservedRangesTable());
      panelAddRemoveReservedRanges.setName("panelAddRemoveReservedRanges");
    }
    return panelAddRemoveReservedRanges;
  }

  /**
   * Unlike the enumeration model, this model has no listener, so changes to reserved ranges do not
   * refresh the length panel.
   */
  public MOSTParameterEnumReservedRangesTableModel getReservedRangesTableModel() {
    if (reservedRangesTableModel == null) {
      reservedRangesTableModel = new MOSTParameterEnumReservedRangesTableModel();
    }
    return reservedRangesTableModel;
  }

  /**
   * No custom comparator is set here, unlike the enumeration table, so this table uses its default
   * sorting.
   */
  public JNewSortingTable getReservedRangesTable() {
    if (reservedRangesTable == null) {
      reservedRangesTable = new JNewSortingTable(getReservedRangesTableModel());
      reservedRangesTable.setName("reservedRangesTable");

    }
    return reservedRangesTable;
  }

}
