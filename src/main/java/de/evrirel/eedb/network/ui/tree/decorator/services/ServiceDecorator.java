/*
 * Gives a service element its tree node behavior: a fixed, ordered list of eight detail panel
 * classes, an icon looked up by the Service class, and a container flag that is always true.
 * Unlike the service member decorators, it opens with the general element version panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.services;

import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIAutosarLinksAdaptive;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIAutosarLinksClassic;
import de.evrirel.eedb.network.ui.services.panels.ServiceUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class ServiceDecorator extends PartialElementDecorator {
    
    /**
     * The classic and adaptive AUTOSAR link panels sit directly after the service details and
     * before references. Callers receive this shared array in this order.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        ServiceUIDetails.class,
        ServiceUIAutosarLinksClassic.class,
        ServiceUIAutosarLinksAdaptive.class,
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
        return ElementResources.getIcon(Service.class);
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
