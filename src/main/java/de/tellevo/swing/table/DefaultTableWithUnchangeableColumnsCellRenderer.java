package de.tellevo.swing.table;

import de.evrirel.eedb.network.businessobjects.Activatable;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.ObfuscatedObject;

import java.awt.Color;
import java.awt.Component;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * kleine Änderung des Defaultrenderers
 */
public class DefaultTableWithUnchangeableColumnsCellRenderer extends
    DefaultTableCellRenderer {

  /** color for unchangeable columns */
  public static final Color unchangeableColumnColor = UIManager.getColor("Panel.background");
  
  /** color for the column */
  public static final Color foreGroundColumnColor = UIManager.getColor("Panel.foreground");

  /** renderer for registered columns, otherwise for unregistered */
  private boolean useRegistered = true;

  /**
   * Create the normal (registered) renderer
   */
  public DefaultTableWithUnchangeableColumnsCellRenderer() {
  }

  /**
   * Create a new renderer
   * 
   * @param useRegistered
   *          the mode
   */
  public DefaultTableWithUnchangeableColumnsCellRenderer(boolean useRegistered) {
    this.useRegistered = useRegistered;
  }

  /**
   * gives the renderer for a table cell
   * 
   * @param table
   *          the table
   * @param value
   *          the value to render
   * @param pIsSelected
   *          if the cell is selected
   * @param pIsFocused
   *          if the cell has focus
   * @param tableRow
   *          the row
   * @param pColumn
   *          the column
   * @return the component to be rendered
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean pIsSelected, boolean pIsFocused,
      int tableRow, int pColumn) {
    // This renderer only works in a JTableWithGroupableHeader; any other table causes a
    // ClassCastException.
    JTableWithGroupableHeader tableWithUnchangeableColumns = (JTableWithGroupableHeader) table;
    Component component = super.getTableCellRendererComponent(table, value, pIsSelected, pIsFocused,
        tableRow, pColumn);
    if (table.getModel() instanceof SortableOverColumns) {
      // The sorter changes row order, so the view row must be converted before asking the model
      // for its row object.
      int modelRow = table.convertRowIndexToModel(tableRow);
      Object selObject = ((SortableOverColumns) table.getModel()).getRowObject(modelRow);
      if (selObject instanceof Activatable) {
        Activatable cvp = (Activatable) selObject;
        if (pIsSelected) {
          // Selected Activatable rows are always drawn in white, whatever their activation state.
          this.setForeground(Color.white);
        } else {
          // The mode from the constructor decides which configuration an active row is checked
          // against.
          Configuration cfg = useRegistered ?
              UIController.getConfigurationRegistered() : UIController.getConfiguration(); 
          if (cvp.isActive(cfg)) {
            this.setForeground(foreGroundColumnColor);
          } else {
            this.setForeground(ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
          }
        }
      }
    }
    // Selected cells keep the selection background that super already set.
    if (!pIsSelected) {
      if (tableWithUnchangeableColumns.isUnchangeableColumn(pColumn)) {
        component.setBackground(unchangeableColumnColor);
      } else {
        component.setBackground(UIManager.getColor("Table.background"));
      }
    }

    if (value instanceof ElementDecorator) {
      this.setText(((ElementDecorator) value).getLabel());
    } else if (value instanceof Number) {
      // Numbers are always formatted in English locale, so the decimal separator is a dot whatever
      // the default locale is.
      this.setText(MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(value));
    }

    if (value instanceof Number
        || value instanceof ObfuscatedObject && ((ObfuscatedObject) value).getT() instanceof Number) {
      this.setHorizontalAlignment(RIGHT);
    } else {
      this.setHorizontalAlignment(LEFT);
    }

    return component;
  }
}
