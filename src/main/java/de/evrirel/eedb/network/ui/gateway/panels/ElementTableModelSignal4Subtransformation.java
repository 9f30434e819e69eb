/*
 * Lists signal positions in two columns, the signal name and a marker that is empty when the
 * transformation already has a subtransformation for that signal in the registered configuration
 * and "F" when it does not. The cell renderer built per column paints such rows green and picks
 * the text color by whether the position is active in the registered configuration. Both checks
 * read the registered configuration on every call, so the display follows the current
 * configuration.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ElementTableModelSignal4Subtransformation extends ElementTableModel {
  /**
   * Background for rows whose signal already has a subtransformation.
   */
  public static final Color GREEN_COLOR = new Color(190, 255, 190);

  PartialTableModel    model;
  Transformation trafo;

  /** Creates a new instance of ElementTableModelSignal4Subtransformation */
  public ElementTableModelSignal4Subtransformation(Transformation trafo) {
    this.trafo = trafo;
  }

  /**
   * Every row object is taken to be a SignalPosition; a column other than 0 or 1 throws
   * IllegalStateException.
   */
  public Object getValueAt(int row, int col) {
    Object object = getObject(row);

    switch (col) {
      case 0:
        return ((SignalPosition) object).getSignal().getName();
      case 1:
        return getExistsString((SignalPosition) object);
      default:
        throw new IllegalStateException();
    }
  }
  
  private String getExistsString(SignalPosition sigPos) {
    return hasTrafo(sigPos)?"":"F";
  }

  private boolean hasTrafo(SignalPosition sigPos) {
    // Looks up a subtransformation for the position's signal in the currently registered
    // configuration; a non-null result counts as present.
    return trafo.findSubTransformation(sigPos.getSignal(), UIController.getConfigurationRegistered(), false) != null;
  }

  public String[] getColumnNames() {
    return new String[] { "Signal", "Vorhanden" };
  }

  public Class<?>[] getColumnClasses() {
    return new Class<?>[] {
      String.class, String.class
    };
  }

  public int[] getPreferredColumnSizes() {
    return new int[] { 200, 40 };
  }

  @Override
  protected void adjustTableColumns(JNewSortingTable table) {
    super.adjustTableColumns(table);
    table.setColumnWidths(getPreferredColumnSizes());
    // Each column gets its own renderer; column 1 with the marker is centered, column 0 left at
    // the leading edge.
    for (int i = 0; i < table.getColumnCount(); i++) {
      DefaultTableCellRenderer cellRenderer = createCellRenderer();
      cellRenderer.setHorizontalAlignment(i == 1 ? SwingConstants.CENTER : SwingConstants.LEADING);
      table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
    }
  }

  private DefaultTableCellRenderer createCellRenderer() {
    return new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(
          table, value, isSelected, hasFocus, row, column);
        // Selected cells keep the selection colors. The view row is converted to the model row
        // because the table may be sorted, and a null background falls back to the inherited one.
        if (!isSelected) {
          c.setBackground(hasTrafo((SignalPosition) getRowObject(table.convertRowIndexToModel(row))) ? GREEN_COLOR : null);
          if (!((SignalPosition) getRowObject(table.convertRowIndexToModel(row))).isActive(UIController.getConfigurationRegistered())) {
            c.setForeground(ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
          }
          // Foreground is the in-configuration color for active positions and the
          // not-in-configuration color for inactive ones.
          c.setForeground(((SignalPosition) getRowObject(table.convertRowIndexToModel(row))).isActive(UIController.getConfigurationRegistered())
              ? ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION
              : ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
        }
        return c;
      }
    };
  }
}
