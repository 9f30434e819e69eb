package de.evrirel.eedb.network.ui.review.renderer;

import de.evrirel.eedb.network.ui.general.renderer.ElementTableCellRenderer;

/**
 * Renderer of the interface mapping table of an interface: each mapping's Vehicle is shown by its
 * name and icon.
 */
public class InterfaceMappingTableCellRenderer extends ElementTableCellRenderer {

}
