package de.evrirel.eedb.network.ui.gateway.panels;

import javax.swing.table.AbstractTableModel;

/**
 * Type of the table model field that ElementTableModelSignal4Subtransformation declares; nothing
 * reads or assigns that field, so the type has no members of its own.
 */
public abstract class PartialTableModel extends AbstractTableModel {

}
