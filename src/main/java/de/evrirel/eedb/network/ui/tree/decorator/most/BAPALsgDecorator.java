/*
 * Supplies the tree node settings for a BAPALsg element: a fixed list of six detail panel classes,
 * the icon registered in ElementResources for BAPALsg, and a container flag. Children come from
 * the getContainedObjects inherited from PartialElementDecorator, since this class does not
 * override it.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.BAPASgUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class BAPALsgDecorator
extends PartialElementDecorator {

    /**
     * One static array serves every instance, so getDetailPanels hands out this same array, and
     * any change to it shows up for all BAPALsg nodes.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        BAPASgUIDetails.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };    

    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    public Icon getIcon() {
        return ElementResources.getIcon(BAPALsg.class);
    }
    
    public boolean isContainer() {
        return true;
    }    
}
