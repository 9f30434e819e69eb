/*
 * Gives a WUS function cluster its tree node behavior: five detail panels, an icon looked up by
 * the WUSFunctionCluster class, a container flag that is true and a contained flag that is false.
 * getUserObject narrows the stored user object to WUSFunctionCluster for callers.
 */
package de.evrirel.eedb.network.ui.tree.decorator.wus;

import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;
import de.evrirel.eedb.network.ui.wus.WUSDetailsUI;

import javax.swing.Icon;

public class WUSFunctionClusterDecorator extends PartialElementDecorator {
    
    /**
     * This list has no consistency checks panel, unlike the service decorators, so five panels are
     * returned in this order.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        WUSDetailsUI.class,
        ElementUIReferences.class,
        DocumentLinkUI.class,     
        AuthorizationUI.class,    
    };
    
    @Override
    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    @Override
    public Icon getIcon() {
        return ElementResources.getIcon(WUSFunctionCluster.class);
    }

    @Override
    public boolean isContainer() {
        return true;
    }
    
    @Override
    public boolean isContained() {
        return false;
    }
    
    @Override
    public WUSFunctionCluster getUserObject() {
        // The cast throws ClassCastException if the stored object is of another type; a null user
        // object passes through as null.
        return (WUSFunctionCluster)super.getUserObject();
    }
}
