/*
 * Shows default-value entries in a sortable table panel with add, remove and edit actions. Editing
 * opens a relation dialog tied to the configuration given through setCfg, and that same
 * configuration decides which rows get a bold first column. Setting a model refreshes the button
 * panel, so the add action, which casts the model to MessageDefValuesSetterUITableModel, can only
 * be reached while such a model is installed.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table panel for default value entries using a {@link DefaultValuesSetterUITableModel}.
 */
@SuppressWarnings("serial")
public class PanelTableDefaultValues extends PanelTableAddRemoveEdit {
   /**
    * Active configuration: null until setCfg is called, then read on every dialog creation and
    * every cell render.
    */
   private Configuration configuration;

   @Override
   protected ConfigurableRelationDialog createDialog( Collection<Configurable> rowObjects, boolean editable ) {
      Factory fct = UIController.getUIController().getFactory();
      // Only the first selected object supplies the attribute refs and acts as the dialog's main
      // row. rowObjects must not be empty, or next() throws NoSuchElementException.
      Configurable rowObject = rowObjects.iterator().next();
      return new ConfigurableRelationDialog( fct,
                                             fct.registerObject( configuration ),
                                             rowObjects,
                                             rowObject,
                                             getAttributeRefs( rowObject ),
                                             editable );
   }
   
   /**
    * Sets the currently active configuration
    * @param configuration
    */
   public void setCfg( Configuration configuration ) {
      this.configuration = configuration;
   }
   
   /** Shows the first column in bold for entries assigned to the active configuration */
   private class DefaultValuesEntryRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer {
      
      @Override
      public Component getTableCellRendererComponent( final JTable table, final Object value,
                                                      final boolean pIsSelected, final boolean pIsFocused,
                                                      final int tableRow, final int pColumn ) {
         Component component = super.getTableCellRendererComponent( table, value, pIsSelected, pIsFocused,
                                                                    tableRow, pColumn );
         // View and model row order differ once the table is sorted, so the view row must be
         // converted before the entry is looked up; for example, view row 0 may map to model row
         // 3.
         int index = getSortingTable().convertRowIndexToModel( tableRow );
         DefaultValuesEntry t = ( ( DefaultValuesSetterUITableModel ) getSortingTable().getModel() ).getEntry( index );
         // Only column 0 is bolded, and only when the entry has at least one assignment to the
         // active configuration. Null entries keep the plain font.
         if( ( pColumn == 0 ) && (t != null ) && !t.getConfigurationAssignments( configuration ).isEmpty() ){
            // deriveFont keeps the font's family and size and changes only the style.
            component.setFont( component.getFont().deriveFont( Font.BOLD ) );
         }
         return component;
      }
   }

   @Override
   protected void initializeTable() {
      super.initializeTable();
      getSortingTable().setCellRenderer( new DefaultValuesEntryRenderer() );
   }

   @Override
   protected void performAddAction() {
      ( ( MessageDefValuesSetterUITableModel ) getModel() ).addRow( null );
   }

   @Override
   public DefaultValuesSetterUITableModel getModel() {
      return ( DefaultValuesSetterUITableModel )super.getModel();
   }

   @Override
   public void setModel( final TableModel model ) {
      super.setModel( model );
      // Runs on every model change so the button visibility follows the type of the new model.
      updateButtons();
   }
   
   /** Shows the button panel only for a MessageDefValuesSetterUITableModel */
   public void updateButtons() {
      getButtonPanel().setVisible( getModel() instanceof MessageDefValuesSetterUITableModel );
   }
}
