/*
 * Specializes the shared message decorator for PDUs, supplying a PDU icon and six detail panels
 * with the PDU details panel second. Both overrides are final; label, tooltip and container status
 * come from MessageDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.PDUUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.Icon;

public class PDUDecorator extends MessageDecorator{

    /**
     * This static array is shared by all PDU nodes and returned as Class<CaptionPanel>[] through
     * an unchecked conversion, without copying.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        PDUUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    /** Returns the class of the detail JPanels.
     */
    public final Class<CaptionPanel>[] getDetailPanels() { return detailPanels; }
    
    /** Returns the icon.
     */
    public final Icon getIcon() {
        return ElementResources.getIcon(PDU.class);
    }
}
