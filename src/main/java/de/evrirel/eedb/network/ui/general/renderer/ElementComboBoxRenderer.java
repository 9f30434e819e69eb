package de.evrirel.eedb.network.ui.general.renderer;

/**
 * Shows elements in a combo box with their name and icon; an empty selection shows no text.
 */
public class ElementComboBoxRenderer extends ElementListCellRenderer {
}
