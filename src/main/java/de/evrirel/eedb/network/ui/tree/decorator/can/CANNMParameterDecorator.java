/*
 * Shows a CAN network management parameter in the element tree as a leaf node with its own icon
 * and six detail panel classes. The CAN NM parameter details panel comes right after the version
 * identity panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANNMParameterUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class CANNMParameterDecorator extends PartialElementDecorator {

    /**
     * One static array is shared by every NM parameter node and is returned as
     * Class<CaptionPanel>[] through an unchecked conversion. Callers must not modify it, because
     * the change would reach all such nodes.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANNMParameterUIDetails.class,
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
        return ElementResources.getIcon(CANNMParameter.class);
    }
}
