/*
 * Shows a MOSTOptype as a named tree node with a single OpTypeUI detail panel and the MOSTOptype
 * icon.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.most.panels.OpTypeUI;
import de.evrirel.eedb.network.ui.tree.decorator.NameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class MOSTOptypeDecorator
extends NameDecorator {

    private static Class[] detailPanels = new Class[] {
        OpTypeUI.class
    };
    
    /**
     * The immutable shared empty list means no children are shown, even though isContainer returns
     * true.
     */
    public Collection getContainedObjects() {
        return Collections.EMPTY_LIST;
    }

    public Class[] getDetailPanels() {
        return detailPanels;
    }

    public Icon getIcon() {
        return ElementResources.getIcon(MOSTOptype.class);
    }

    public boolean isContainer() {
        return true;
    }
}
