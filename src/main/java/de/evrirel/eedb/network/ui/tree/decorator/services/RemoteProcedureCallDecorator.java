/*
 * Gives a remote procedure call element its tree node behavior: a fixed, ordered list of six
 * detail panel classes, an icon looked up by the RemoteProcedureCall class rather than the node's
 * runtime class, and a container flag that is always true.
 */
package de.evrirel.eedb.network.ui.tree.decorator.services;

import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.services.panels.RemoteProcedureCallUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class RemoteProcedureCallDecorator extends PartialElementDecorator {
    
    /**
     * Callers get panels in this order, with the call's details panel second, after the service
     * version identification panel. Returning this shared array means a change to it affects every
     * such node.
     */
    private static Class[] detailPanels = new Class[] {
        ServiceVersionUIIdent.class,
        RemoteProcedureCallUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,     
        AuthorizationUI.class,    
    };
    
    @Override
    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    @Override
    public Icon getIcon() {
        return ElementResources.getIcon(RemoteProcedureCall.class);
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
