/*
 * Tree decorator for TP channel type elements. It supplies a fixed set of detail panels: version
 * ident, references, consistency checks, document links and authorization. It shows the TP channel
 * type icon and marks the node as a container. All other behaviour comes from
 * PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.Icon;

public class TPChannelTypeDecorator extends PartialElementDecorator {
    /**
     * Shared by every instance and returned as is from getDetailPanels. The array order is the
     * order callers receive.
     */
    private static Class[] detailPanels = { ElementVersionUIIdent.class, ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class,
            AuthorizationUI.class };

    @Override
    public final Class<CaptionPanel>[] getDetailPanels() {
        return detailPanels;
    }

    @Override
    public final Icon getIcon() {
        return ElementResources.getIcon(TPChannelType.class);
    }

    @Override
    public final boolean isContainer() {
        return true;
    }
}
