/*
 * Shows a MOST bus in the element tree as a container with its own icon and seven detail panels.
 * No children are listed here, so the contained objects come from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTBusUIKMatrix;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class MOSTBusDecorator extends PartialElementDecorator {

    /**
     * The general bus details panel from the CAN panels package is reused here. It is followed by
     * the MOST K-matrix panel in third place, ahead of the common reference, check, document and
     * authorization panels.
     */
    private static Class<?>[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANBusUIDetails.class,
        MOSTBusUIKMatrix.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    /** Returns the class of the detail JPanels.
     */
    public Class[] getDetailPanels() { return detailPanels; }
    
    /** Returns the icon.
     */
    public Icon getIcon() {
        return ElementResources.getIcon(MOSTBus.class);
    }
    
    /** Return true; the bus is shown as a container in the tree.
     */
    public boolean isContainer() { return true; }
}
