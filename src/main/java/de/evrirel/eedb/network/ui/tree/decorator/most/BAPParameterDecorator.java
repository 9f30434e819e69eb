/*
 * Configures the tree node of a BAPParameter: six detail panel classes with BAPParameterUIProtocol
 * in the second slot, the BAPParameter icon from ElementResources, and a container flag.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.BAPParameterUIProtocol;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class BAPParameterDecorator
extends PartialElementDecorator {

    /**
     * The same static array is returned to every caller, and callers receive the panel classes in
     * the order written here.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        BAPParameterUIProtocol.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };

    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    public Icon getIcon() {
        return ElementResources.getIcon(BAPParameter.class);
    }
    
    /**
     * Returns true without overriding getContainedObjects, so any children come from
     * PartialElementDecorator.
     */
    public boolean isContainer() {
        return true;
    }
}
