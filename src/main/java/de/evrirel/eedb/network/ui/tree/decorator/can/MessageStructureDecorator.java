/*
 * Shows a message structure in the tree as a container. Its children are its signals in position
 * order, followed by the static and then the dynamic PDU constant when present. The list of
 * containing objects is filtered so that busses are dropped. getPartialObject is narrowed to
 * MessageStructure so the other methods can call structure methods without casts.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIConstants;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class MessageStructureDecorator
    extends
        PartialElementDecorator {
    
    /**
     * Seven panel classes; the structure details and structure constants panels come second and
     * third. The array is shared as a static field.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
	CANMessageStructureUIDetails.class,
	CANMessageStructureUIConstants.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    // Signals ordered by position, followed by the PDU constants if present.
    public Collection getContainedObjects() {
        List<Object> coll = new ArrayList<Object>();
        
        // Children are rebuilt on each call. For example, three signals and only a dynamic
        // constant give four entries, with the constant last.
        coll.addAll(getPartialObject().getSignalsOrderByPos());
        
        // Null constants are skipped, so the list never holds null entries from these two getters.
        if(getPartialObject().getStaticPDUConstant() != null){
            coll.add(getPartialObject().getStaticPDUConstant());
        }
        if(getPartialObject().getDynamicPDUConstant() != null){
            coll.add(getPartialObject().getDynamicPDUConstant());
        }
        
        return coll;
    }
    
    public Class[] getDetailPanels() { return detailPanels; }
    
    public boolean isContainer() { return true; }
    
    public Collection<?> getContainingObjects(){
        // Busses are removed in place through the iterator, so the collection from the superclass
        // must support removal. It is that same collection that is returned, not a copy.
        Collection<?> res = super.getContainingObjects();
        
        Iterator<?> i = res.iterator();
        while(i.hasNext()){
            if (i.next() instanceof Bus){
                i.remove();
            }
        }
        
        return res;
        }
    public Icon getIcon() { return ElementResources.getIcon(MessageStructure.class); }
    
    
    /**
     * The cast throws ClassCastException if the decorated object is not a MessageStructure; every
     * other method of this class relies on it.
     */
    public MessageStructure getPartialObject() {
        return (MessageStructure)super.getPartialObject();
    }
}
