/*
 * Exports a property function as a "Property" element that, beyond the base attributes, carries
 * heartbeatOn for function LSG configs or cacheAvailable for others, each written as "true" or
 * "false".
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.BAPALsgTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsgTransferFunction;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/** Class used for exporting a property function of a BAP SSW configuration.
 * 
 * 
 */
public class SSWFunctionPropertyExport extends SSWFunctionExport {


	/** {@inheritDoc} */
    @Override
    protected Element createTypeNode(final Element aParentNode, final ExportContext aCtx) {
        Element typeNode = super.createTypeNode(aParentNode, aCtx); // first create default node
        // This test matches the one in the base class, so for non-function configs the node also
        // carries maxRetryCounter and maxRetryTimer, read from the same first transfer function.
        if (getLsgConfig().isFunctionLsgConfig()) {
            BAPFLsgTransferFunction tf = (BAPFLsgTransferFunction) getTransferFunction();
			typeNode.setAttribute("heartbeatOn", Boolean.toString(tf.isHeartbeatOn()));
        } else {
            BAPALsgTransferFunction tf = (BAPALsgTransferFunction) getTransferFunction();
            typeNode.setAttribute("cacheAvailable", Boolean.toString(tf.isCacheAvailable()));
        }
        return typeNode;
    }

	/** {@inheritDoc} */
    protected String getType() {
		return "Property";
    }

}
