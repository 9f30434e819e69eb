package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Exports a <code>FunctionClassification</code> of the type Unclassified.
 * 
 */
class UnclassifiedFunctionClassificationExport extends
		FunctionClassificationExport {

	/**
	 * Adds the attribute <code>"Length"</code> to paramCollectionNode by value of the function element itself,
	 * unless the classification is an unclassified method.
	 */
	protected Element createLocalXml(ExportContext context) {
		Element paramCollectionNode = super.createLocalXml(context);
		
		// The exported element here is the classification itself, not the function.
		AbstractFunctionClassification classification = (AbstractFunctionClassification) getElement();
		
		// Length is written only for classifications other than Unclassified Method and only when
		// the length is not null.
		if (!classification.getName().equals("Unclassified Method") && getFunction().getLength() != null) {
			paramCollectionNode.setAttribute("Length", getFunction().getLength().toString());
		}
		
		return paramCollectionNode;
	}

	/**
	 * Returns unchanged the parameter <code>root</code>
	 */
	protected Element createTailXml(Element root, ExportContext context) {
		// Overrides the base method so that no position description is added.
		return root;
	}

}
