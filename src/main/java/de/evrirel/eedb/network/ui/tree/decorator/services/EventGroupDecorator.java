/*
 * Gives an event group element its tree node behavior: a fixed, ordered list of six detail panel
 * classes, an icon looked up by the EventGroup class rather than the node's runtime class, and a
 * container flag that is always true.
 */
package de.evrirel.eedb.network.ui.tree.decorator.services;

import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.services.panels.EventGroupUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class EventGroupDecorator extends PartialElementDecorator {
    
    /**
     * Callers get panels in this order, with the event group details panel second, after the
     * service version identification panel. The same array instance is returned on every call.
     */
    private static Class[] detailPanels = new Class[] {
        ServiceVersionUIIdent.class,
        EventGroupUIDetails.class,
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
        return ElementResources.getIcon(EventGroup.class);
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
