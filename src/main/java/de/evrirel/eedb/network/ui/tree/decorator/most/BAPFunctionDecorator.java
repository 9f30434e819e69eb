/*
 * Presents a BAPFunction in the element tree: its children are the function's optype calls
 * followed by its parameters, and it names six detail panels and the BAPFunction icon.
 * getContainedObjects reads the partial object from PartialElementDecorator and treats it as an
 * AbstractFunction.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.BAPFunctionUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class BAPFunctionDecorator
extends PartialElementDecorator {

    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        BAPFunctionUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };   
    
    /**
     * Builds a new ArrayList on each call, so changing the returned list does not alter the
     * function's own collections. Optype calls, sorted by optype, come before parameters, sorted
     * by name. The partial object must be an AbstractFunction, otherwise the cast throws
     * ClassCastException.
     */
    public Collection getContainedObjects() {
        Collection objs = new ArrayList();
        objs.addAll(((AbstractFunction)getPartialObject()).getOptypeCallsOrderByOptype());
	objs.addAll(((AbstractFunction)getPartialObject()).getAllParametersOrderByName());
	return objs;
    }

    public Class[] getDetailPanels() {
        return detailPanels;
    }

    public Icon getIcon() {
        return ElementResources.getIcon(BAPFunction.class);
    }

    public boolean isContainer() {
        return true;
    }
}
