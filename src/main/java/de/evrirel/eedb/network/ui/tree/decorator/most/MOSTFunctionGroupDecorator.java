/*
 * Shows a MOSTFunctionGroup in the tree with six detail panels, the MOSTFunctionGroup icon, and
 * children taken from the child versions of the partial object when it is an Element. Everything
 * not overridden here, including the label, comes from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTFunctionGroupUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class MOSTFunctionGroupDecorator
extends PartialElementDecorator {

    /**
     * Static array that getDetailPanels returns as is, so every group node shares it.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        MOSTFunctionGroupUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };

    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    public Icon getIcon() {
        return ElementResources.getIcon(MOSTFunctionGroup.class);
    }
    
    public boolean isContainer() {
        return true;
    }
    
    public Collection<? extends Element> getContainedObjects() {
        // A partial object that is not an Element, or is null, gets the immutable empty list
        // instead of child versions.
        if(getPartialObject() instanceof Element) {
        	return ((Element)getPartialObject()).getChildrenVersions();
        }
        return Collections.emptyList();
    }    
}
