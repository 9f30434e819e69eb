package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.util.IntegerRange;

/**
 * Represents an enumeration case import of parameter.
 * 
 *
 */
public class EnumerationCaseImport extends Import {

	/**
	 * Add the businessobject to it's parent.
	 * 
	 * @param context can be used to collect {@link XMLModelViolation}s
	 * 
	 */
	@Override
	public void appendToParent(ImportContext context) {
		try {
			ParameterEnumerationCase enumerationCase = getEnumerationCase();
			IntegerRange range = getIndicator();
			// A Code that gives no lowest value is only a warning; the case is still added with
			// that range.
			if (range.getLowestValueAsInteger() == null) {
				addModelViolation(context, new XMLModelViolation("MostSpecific.EnumRangeInvalid", ModelViolation.Severity.Warning, (ElementWithPosition) getDocumentNode()));
			}
			// Reached only when the parent is an enumeration property; otherwise the violation
			// below is recorded and the case is not added.
			getEnumerationProperty().addCase(range, enumerationCase);
		} catch (XMLModelViolation modelViolation) {
			addModelViolation(context, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
		}
	}

	/**
	 * Create the businessobject for this enumeration case.
	 * 
	 * @param importContext the context used to instantiate the businessobject
	 * @return the businessobject
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		ParameterEnumerationCase enumCase = instanciateClass(importContext, ParameterEnumerationCase.class);
		enumCase.setDescription(getDescription());
		return enumCase;
	}

	private String getDescription() {
		return getPCdata();
	}

	/**
	 * The businessobject representing a MOST enumeration case. 
	 *
	 * @return the enumeration case represented by this element
	 */
	protected ParameterEnumerationCase getEnumerationCase() {
		// The symbolic name is set here, at append time, not when the object is created.
		ParameterEnumerationCase parameterEnumerationCase = (ParameterEnumerationCase) getBusinessObject();
		parameterEnumerationCase.setSymbolicName(getSymbolicName());
		return parameterEnumerationCase;
	}

	/**
	 * The businessobject representing a MOST parameterproperty. 
	 *
	 * @return the enumeration parameter this enumeration case belongs to
	 * @throws XMLModelViolation if the enumeration case element does not have an enumeration property as direct parent
	 */
	protected ParameterEnumerationProperty getEnumerationProperty() throws XMLModelViolation {
		// "..": the parent element's business object must be the enumeration property.
		Object namedBO = getNamedBusinessObject("..");
		if(namedBO instanceof ParameterEnumerationProperty) {
			return ((ParameterEnumerationProperty) namedBO) ;
		} else {
			throw new XMLModelViolation("Parameter.EnumerationCase", ModelViolation.Severity.Error);
		}
	}

	/**
	 * @return the indicator to determine if the case is applicable
	 */
	protected IntegerRange getIndicator() {
		return IntegerRange.newFrom(getIndicatorString());
	}

	private String getIndicatorString() {
		return getAttributeValue("Code");
	}

	private String getSymbolicName() {
		return getAttributeValue("SymbolicName");
	}

}
