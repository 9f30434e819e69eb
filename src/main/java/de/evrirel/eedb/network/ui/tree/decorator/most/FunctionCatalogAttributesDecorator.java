/*
 * Shows FunctionCatalogAttributes as a leaf in the tree: it names one detail panel,
 * FunctionCatalogAttributesUI, uses the matching icon from ElementResources and reports no
 * children.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.most.panels.FunctionCatalogAttributesUI;
import de.evrirel.eedb.network.ui.tree.decorator.NameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class FunctionCatalogAttributesDecorator
extends NameDecorator {

    private static Class[] detailPanels = new Class[] {
        FunctionCatalogAttributesUI.class
    };

    public Collection getContainedObjects() {
        return Collections.EMPTY_LIST;
    }

    public Class[] getDetailPanels() {
        return detailPanels;
    }

    public Icon getIcon() {
        return ElementResources.getIcon(FunctionCatalogAttributes.class);
    }

    /**
     * False, matching getContainedObjects, which always returns the immutable empty list.
     */
    public boolean isContainer() {
        return false;
    }   
}
