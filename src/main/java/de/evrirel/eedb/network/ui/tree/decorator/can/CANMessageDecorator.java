/*
 * Specializes the shared message decorator for CAN messages by adding only a CAN message icon and
 * a list of detail panels. Container status, the "[R]" label marker and the triggering tooltip all
 * come unchanged from MessageDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANMessageUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.Icon;

public class CANMessageDecorator extends MessageDecorator {

    /**
     * Six panel classes, with the CAN message details panel second. The array is static, so it is
     * shared by all instances and handed out as is.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANMessageUIDetails.class,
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
    public Icon getIcon() {
        return ElementResources.getIcon(CANMessage.class);
    }
}
