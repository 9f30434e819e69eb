/*
 * Presents a MOSTFBlock tree node with six detail panels, where MOSTFBlockVersionUIIdent takes the
 * slot the other decorators give to ElementVersionUIIdent. Its children depend on the runtime type
 * of the partial object: the function instances of a MOSTFBlock, otherwise the child versions of
 * an Element, otherwise nothing.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.most.panels.MOSTFBlockUIDetails;
import de.evrirel.eedb.network.ui.most.panels.MOSTFBlockVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class MOSTFBlockDecorator
extends PartialElementDecorator {

    private static Class[] detailPanels = new Class[] {
        MOSTFBlockVersionUIIdent.class,
        MOSTFBlockUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };

    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    public Icon getIcon() {
        return ElementResources.getIcon(MOSTFBlock.class);
    }
    
    public boolean isContainer() {
        return true;
    }
    
    public Collection<?> getContainedObjects() {
        // The MOSTFBlock test runs first, so a partial object that passes it gets its function
        // instances and never reaches the Element branch.
        if(getPartialObject() instanceof MOSTFBlock) {
            return ((MOSTFBlock)getPartialObject()).getFunctionInstances();
        } else  if(getPartialObject() instanceof Element) {
        	return ((Element)getPartialObject()).getChildrenVersions();
        }
        // Any other partial object, including null, gets an immutable empty list, since instanceof
        // is false for null.
        return Collections.emptyList();
    }     
}
