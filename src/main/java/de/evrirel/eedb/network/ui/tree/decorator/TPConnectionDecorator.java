/*
 * Tree decorator for TP connection elements. It supplies version ident, TP connection details,
 * references, consistency checks, document links and authorization panels. It uses the TP
 * connection icon and always reports itself as a container. Loading, tooltips and colors come from
 * PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.TPConnectionUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.Icon;

public class TPConnectionDecorator extends PartialElementDecorator {

    /**
     * Shared by every instance and returned as is. The connection details panel sits second, after
     * the version ident panel.
     */
    private static Class[] detailPanels = { ElementVersionUIIdent.class, TPConnectionUIDetails.class, ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class,
            AuthorizationUI.class };

    @Override
    public final Class<CaptionPanel>[] getDetailPanels() {
        return detailPanels;
    }

    @Override
    public final Icon getIcon() {
        return ElementResources.getIcon(TPConnection.class);
    }

    @Override
    public final boolean isContainer() {
        return true;
    }
}
