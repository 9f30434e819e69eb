/*
 * Shows a CAN bus parameter in the element tree as a leaf node with its own icon and six detail
 * panel classes. The panel list starts with the version identity panel and is followed by the
 * parameter details panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANBusParameterUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class CANBusParameterDecorator extends PartialElementDecorator {

    /**
     * This raw Class array is returned from getDetailPanels as Class<CaptionPanel>[] through an
     * unchecked conversion. The same static instance is shared by all parameter nodes and is
     * returned without copying.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANBusParameterUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    /** Returns the class of the detail JPanels.
     */
    public Class<CaptionPanel>[] getDetailPanels() { return detailPanels; }
    
    /** @see super
     */
    public boolean isContainer() { return false; }
    
    /** @see super
     */
    public Icon getIcon() {
        // The icon is looked up by the CANBusParameter class, so every parameter node shows the
        // same icon whatever its state.
        return ElementResources.getIcon(CANBusParameter.class);
    }
}
