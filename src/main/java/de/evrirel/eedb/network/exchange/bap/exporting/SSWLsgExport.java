/*
 * Exports one BAP LSG as an "FLsg" or "ALsg" element whose id is its 1-based position in the
 * parent configuration export's F or A list. Its children are the LSG's configs, each exported by
 * an SSWLsgConfigExport that has this export as its parent, and the parent here must be an
 * SSWConfigurationExport.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

/** Class used for exporting an LSG of a BAP SSW configuration.
 * 
 * 
 */
class SSWLsgExport extends SSWExport {


    /** {@inheritDoc} */
	@Override
	protected Element createLocalXml(final ExportContext aCtx) {
    	SSWConfigurationExport ex = (SSWConfigurationExport) getParent();
    	String lsgName;
    	int idx;
    	// For example, a configuration export built from a single BAPFLsg holds it at index 0,
    	// giving id "1"; an LSG missing from the list gets indexOf -1 and thus id "0".
    	if (getLsg().isFunctionLSG()) {
    		lsgName = "FLsg";
    		idx = ex.getFLSGs().indexOf(getLsg());
        } else {
        	lsgName = "ALsg";
        	idx = ex.getALSGs().indexOf(getLsg());
        }
        Element lsg = new Element(lsgName);
        lsg.setAttribute("id", Integer.toString(idx + 1));
        return lsg;
    }
    
    /** {@inheritDoc} */
    @Override
	protected Collection getChildElements(final ExportContext aCtx) {
    	// Copying into a HashSet drops duplicate configs, and the child order follows the set's
    	// iteration order.
    	Collection answer = new HashSet(); 
    	answer.addAll(getLsg().getLSGConfigs());
    	return answer;
    }

    /**
     * Gets the bap lsg.
     * 
     * @return the bap lsg
     */
    protected AbstractBAPLsg getLsg() {
        return (AbstractBAPLsg) getElement();
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractExport newChildExport(final Element aChildElementNode, final Object aChildElement) {
        // Setting the parent lets the config export reach this export later through getParent.
        SSWExport sswLsgConfExport = (SSWExport) newLsgConfigExport();
        sswLsgConfExport.setElement(aChildElement);
        sswLsgConfExport.setParent(this);
        return sswLsgConfExport;
    }
    
    /**
     * Returns a new lsg config export node.
     */
    protected SSWLsgConfigExport newLsgConfigExport() {
        return new SSWLsgConfigExport();
    }
}
