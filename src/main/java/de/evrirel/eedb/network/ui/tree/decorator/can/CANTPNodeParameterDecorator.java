/*
 * Shows a CAN transport protocol node parameter in the element tree as a leaf with its own icon
 * and six detail panels. Subclasses cannot override the panel list or the leaf status because
 * those methods are final.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANTPNodeParameterUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class CANTPNodeParameterDecorator extends PartialElementDecorator {

    /**
     * The node parameter details panel sits second. All instances share this static array, and
     * getDetailPanels returns it directly through an unchecked conversion to
     * Class<CaptionPanel>[].
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANTPNodeParameterUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    /** Returns the class of the detail JPanels.
     */
    public final Class<CaptionPanel>[] getDetailPanels() { return detailPanels; }
    
    /** @see super
     */
    public Icon getIcon() {
        // The icon is keyed on TPCANNodeParameter, so all node parameter entries look alike in the
        // tree.
        return ElementResources.getIcon(TPCANNodeParameter.class);
    }
    
    /** @see super
     */
    public final boolean isContainer() { return false; }
}
