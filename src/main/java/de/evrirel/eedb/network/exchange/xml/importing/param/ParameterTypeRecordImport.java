/*
 * Imports a record parameter type: after the inherited collection handling, it copies the record's
 * description and name from child text elements onto the record business object. It also resolves
 * the XML parameter type in either the MOST or the BAP family. Type resolution is lenient: a
 * failed lookup by base type name and type id becomes a warning-level violation, and the family's
 * plain "Record" type is used instead.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class ParameterTypeRecordImport extends ParameterTypeCollectionImport
{

	/**
	 * Description and name of the record will be set.
	 */
	@Override
	public void appendToParent(ImportContext context)
	{
		// The inherited append runs first; only then are the record's own text fields set on this
		// node's business object.
		super.appendToParent(context);

		// get the current business object as ParameterRecordProperty
		ParameterRecordProperty recordProperty = (ParameterRecordProperty) getNamedBusinessObject(".");
		// set description of the record
		recordProperty.setRecordDescription(getNamedPCdata("TRecordDesc"));

		// set the name of the record
		recordProperty.setRecordName(getNamedPCdata("TRecordName"));
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		// A failed lookup by the fixed name is not reported as a model violation but rethrown
		// unchecked, which ends the import step.
		try {
			return XmlParameterTypeMOST.forName("Record");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		try {
			return XmlParameterTypeBAP.forName("Record");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}
	/**
	 * Returns the {@link XmlParameterType} for the current type.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;

		// isMOST selects the MOST lookup; every other case goes to the BAP lookup.
		try {
			if (isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("Record", getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("Record", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			// The lookup failure is downgraded to a warning and tied to this document node, and
			// the import continues with the default type of the same family.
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
}
