package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.exchange.xml.importing.AutarkyImport;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Import class for an generic XML element, containing a parameter. 
 * 
 */
public class ParameterImport extends AutarkyImport {

	/**
	 * Creates the parameter business object, a MOST or a BAP parameter.
	 * 
	 * @return the parameter business object 
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		// Selects the MOST or the BAP parameter class, matching the protocol of the document.
		if (isMOST()) {
			return instanciateClass(importContext, MOSTParameter.class);
		} else {
			return instanciateClass(importContext, BAPParameter.class);
		}
	}

	@Override
	protected String getNameNodeTag() {
		return "ParamName";
	}

	/**
	 * The businessobject representing this parameter. 
	 *
	 * @return the parameter represented by this element
	 */
	@Override
	public AbstractParameter getParameter() {
		return (AbstractParameter) getBusinessObject();
	}

	/**
	 * @return the index of the parameter, or <code>null</code> if there is none.
	 */
	protected String getParamIdxString() {
		// Throws NullPointerException if there is no ParamName child.
		return getDocumentNode().getChild("ParamName").getAttributeValue("ParamIdx");
	}

	/**
	 * Returns <code>true</code> iff the given import represents a superfluous element.
	 * 
	 * @return <code>True</code> iff the given import represents a superfluous element
	 */
	@Override
	public boolean isSuperflous() {
		// A missing name or the name "-" marks an element that is a placeholder rather than a real
		// parameter.
		return  getUnqualifiedName() == null || getUnqualifiedName().equals("-") ; 
	}

}
