package de.evrirel.eedb.network.ui.checks;

import de.evrirel.eedb.network.businessobjects.AbstractElementType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dieser Renderer zeichnet für die Typ-Spalte in den Tabellen der Prüfungen das Icon des
 * Objekttyps; der Name des Typs steht im Tooltip (siehe ToolTips).
 */
public class ObjectTypeRenderer extends DefaultTableCellRenderer {

    public ObjectTypeRenderer() {

        super();
        setHorizontalAlignment( SwingConstants.CENTER );
    }

    @Override
    public Component getTableCellRendererComponent( JTable pTable, Object pValue,
        boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn ) {

        // The superclass sets colours, focus border and the value's text first. The lines below
        // only replace text and icon.
        super.getTableCellRendererComponent( pTable, pValue, pIsSelected,
            pHasFocus, pRow, pColumn );

        // Only the icon is shown, with no type name; other values keep their text.
        if( pValue instanceof AbstractElementType ) {
            setText( null );
            setIcon( ( (AbstractElementType)pValue ).icon() );
        } else {
            // One renderer paints every cell, so the icon left from an earlier type cell must be
            // cleared here.
            setIcon( null );
        }

        return this;
    }
}
