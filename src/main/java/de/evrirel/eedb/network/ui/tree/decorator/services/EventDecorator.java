/*
 * Gives an event element its tree node behavior: a fixed, ordered list of six detail panel
 * classes, an icon looked up by the Event class itself rather than the node's runtime class, and a
 * container flag that is always true.
 */
package de.evrirel.eedb.network.ui.tree.decorator.services;

import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.services.panels.EventUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class EventDecorator extends PartialElementDecorator {
    
    /**
     * Callers get panels in this order, with the event details panel second, after the service
     * version identification panel. The same array instance is returned on every call.
     */
    private static Class[] detailPanels = new Class[] {
        ServiceVersionUIIdent.class,
        EventUIDetails.class,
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
        return ElementResources.getIcon(Event.class);
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
