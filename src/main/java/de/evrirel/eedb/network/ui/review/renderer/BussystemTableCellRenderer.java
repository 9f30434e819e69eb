package de.evrirel.eedb.network.ui.review.renderer;

import de.evrirel.eedb.network.ui.general.renderer.ElementTableCellRenderer;

/**
 * Renderer of the bussystem table of an interface mapping: the Bussystem in column 0 is shown by
 * its name and icon, the bus type name in column 1 as it is.
 */
public class BussystemTableCellRenderer extends ElementTableCellRenderer {

}
