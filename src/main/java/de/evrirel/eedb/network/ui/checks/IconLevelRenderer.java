/*
 * Table cell renderer that shows a check result's status as a centred icon with no text.
 */
package de.evrirel.eedb.network.ui.checks;

import de.evrirel.eedb.network.checks.CheckResult;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dieser Renderer zeichnet für die Spezialspalte in der Tabelle im Dialog
 * ein Icon für die Meldungsart
 */
public class IconLevelRenderer extends DefaultTableCellRenderer {

    public IconLevelRenderer() {

        super();
        setHorizontalAlignment( SwingConstants.CENTER );
    }

    @Override
    public Component getTableCellRendererComponent( JTable pTable, Object pValue,
        boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn ) {
        
        // The superclass call still applies the selection and focus colours and border before the
        // text is replaced.
        super.getTableCellRendererComponent( pTable, pValue, pIsSelected,
            pHasFocus, pRow, pColumn );

        // The value must be a non-null CheckResult.Status, since a null value fails in the switch.
        CheckResult.Status status = (CheckResult.Status)pValue;
        
        Icon icon;
        
        // Bestimmt anhand des Status das Icon
        switch( status ) {
            case INFO:
                icon = ConsistencyCheckPanel.ICON_INFORMATION;
                break;

            case WARNING:
                icon = ConsistencyCheckPanel.ICON_WARNING;
                break;

            case ERROR:
                icon = ConsistencyCheckPanel.ICON_ERROR;
                break;

            // Any status other than INFO, WARNING and ERROR gets the failure icon.
            default:
                icon = ConsistencyCheckPanel.ICON_FAILURE;
                break;
        }

        // This clears the text the superclass set from the value, so only the icon shows.
        setText( null );
        setIcon( icon );

        return this;
    }
}
