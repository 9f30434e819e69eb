/*
 * Decorates CAN frame versions in the tree with a fixed list of six detail panel classes and the
 * CANFrame icon from ElementResources. Frames always report themselves as containers. Text,
 * tooltip and children come from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANFrameUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.Icon;

@SuppressWarnings("unchecked")
public class CANFrameDecorator extends PartialElementDecorator {
    /**
     * One static array is shared by every instance, and getDetailPanels returns this same array;
     * its order is the order in which the panels are listed.
     */
    private static Class[] detailPanels = {
            ElementVersionUIIdent.class,
            CANFrameUIDetails.class,
            ElementUIReferences.class,
            ConsistencyChecksDetailsUI.class,
            DocumentLinkUI.class,
            AuthorizationUI.class
    };

    @Override
    public final Class<CaptionPanel>[] getDetailPanels() {
        return detailPanels;
    }

    @Override
    public final Icon getIcon() {
        return ElementResources.getIcon(CANFrame.class);
    }

    /**
     * Always true, so ExplorerTreeNode.getAllowsChildren lets frame nodes hold children.
     */
    @Override
    public final boolean isContainer() {
        return true;
    }
}
