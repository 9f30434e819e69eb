package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.BAPFLsgTransferFunction;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/** Class used for exporting a method function in a BAP SSW configuration.
 * 
 * 
 */
public class SSWFunctionMethodExport extends SSWFunctionExport {


	/** {@inheritDoc} */
    protected String getType() {
		return "Method";
    }
	   /** {@inheritDoc} */
    @Override
    protected Element createTypeNode(final Element aParentNode, final ExportContext aCtx) {
        Element typeNode = super.createTypeNode(aParentNode, aCtx); // first create default node
        // processingTimer is added only for function-LSG configs, after the base attributes have
        // been set.
        if (getLsgConfig().isFunctionLsgConfig()) {
            BAPFLsgTransferFunction tf = (BAPFLsgTransferFunction) getTransferFunction();
			typeNode.setAttribute("processingTimer", valueOrZero(tf.getProcessingTimer()));
        }
        return typeNode;
    }
}
