/*
 * Imports a void parameter type, which carries no attributes of its own. It only checks that the
 * inherited factory produced a void property and resolves the XML type in the MOST or BAP family.
 * A failed detailed lookup is recorded as a warning and replaced by the family's plain "Void"
 * type.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class ParameterTypeVoidImport extends ParameterTypeImport
{

	@Override
	public Object createBusinessObject(ImportContext importContext)
	{
		Object bo = super.createBusinessObject(importContext);
		if (bo instanceof ParameterVoidProperty) {
			// The cast only confirms the type; the same object is returned unchanged.
			return (ParameterVoidProperty) bo;
		} else {
			// For the wrong object kind, a violation is recorded and a replacement is created
			// through instanciateClass with the import context, unlike the sibling importers that
			// call a constructor directly.
			addModelViolation(importContext,new XMLModelViolation("Parameter.TypeVoid", (ElementWithPosition)getDocumentNode()));
			return instanciateClass(importContext, ParameterVoidProperty.class);
		}
	}

	/**
	 * Returns the {@link XmlParameterType} for the current type.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;

		try {
			if (isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("Void", getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("Void", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			// On a failed lookup, a warning is tied to this node, followed by a fallback to the
			// default of the same family.
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			if (isMOST()) {
				xmlType = getDefaultXmlParameterTypeMOST();
			} else {
				xmlType = getDefaultXmlParameterTypeBAP();
			}
		}

		return xmlType;
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		try {
			// A failure of this name-only lookup is rethrown unchecked.
			return XmlParameterTypeMOST.forName("Void");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		try {
			return XmlParameterTypeBAP.forName("Void");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}	
}
