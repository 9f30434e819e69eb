package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Imports a field of a record parameter; the field index comes from "FieldIdx".
 */
public class RecordFieldImport extends ParameterImport
{

	/**
	 * Adds the parameter as a field of the parent record.
	 */
	@Override
	public void appendToParent(ImportContext context)
	{
		try {
			// A rejected field is reported on this element and does not end the import.
			getRecordProperty().addField(getPosition(), getParameter());
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			addModelViolation(context, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
		}
	}

	/**
	 * This element is never superfluous.
	 */
	@Override
	public boolean isSuperflous()
	{
		return false;
	}

	@Override
	protected String getNameNodeTag() {
		return "TRecordFieldName";
	}

	/**
	 * Position is taken from attribute "FieldIdx".
	 */
	private int getPosition()
	{
		// Integer.decode accepts decimal, "0x" hexadecimal and leading-zero octal. The value is
		// cut to 16 bits, so "65537" gives 1; a missing attribute throws.
		return Integer.decode(getAttributeValue("FieldIdx")).shortValue();
	}
	
	
	/**
	 * The record property is the parent node.
	 */
	protected ParameterRecordProperty getRecordProperty() {
		return (ParameterRecordProperty) getNamedBusinessObject("..");
	}
}
