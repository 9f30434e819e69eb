package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.util.IntegerRange;

/**
 * Representation of a 1bit boolean position in a Most parameter.
 * 
 *
 */
public class BoolFieldImport extends Import {

	/**
	 * Add the businessobject to it's parent.
	 * 
	 * @param context can be used to collect {@link XMLModelViolation}s
	 * 
	 */
	@Override
	public void appendToParent(ImportContext context) {
		// The business object was built by createBusinessObject, so it is always a
		// BitFieldPosition here.
		BitFieldPosition  fieldPosition = (BitFieldPosition) getBusinessObject();
		try {
			// The position is registered as a case of the parent boolean property, keyed by its
			// own indicator.
			getBooleanProperty().addCase(fieldPosition.getIndicator(), fieldPosition);
		} catch (XMLModelViolation modelViolation) {
			// A missing boolean-property parent is reported rather than thrown, so the import of
			// the remaining elements goes on.
			addModelViolation(context, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
		}
	}

	/**
	 * Create the businessobject for this bitfield position.
	 * 
	 * @param importContext the context used to instantiate the businessobject
	 * @return the businessobject
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		BitFieldPosition bitFieldPosition = instanciateClass(importContext, BitFieldPosition.class);
		bitFieldPosition.setPosition(getPosition());
		bitFieldPosition.setTrueDescription(getTrueDescription());
		bitFieldPosition.setFalseDescription(getFalseDescription());
		return bitFieldPosition;
	}

	/**
	 * The businessobject representing a MOST parameterproperty. 
	 *
	 * @return the boolean property this bitfield position belongs to
	 * @throws XMLModelViolation if the bitfieldposition element does not have a boolean property as direct parent
	 */
	public ParameterBooleanProperty getBooleanProperty() throws XMLModelViolation {
		Object namedBO = getNamedBusinessObject("..");
		if(namedBO instanceof ParameterBooleanProperty) {
			return ((ParameterBooleanProperty) namedBO) ;
		} else {
			throw new XMLModelViolation("Parameter.BooleanProperty", ModelViolation.Severity.Error);
		}
	}

	/**
	 * A missing BitFalseDesc element gives an empty description, never null.
	 */
	private String getFalseDescription() {
		String desc = getNamedPCdata("BitFalseDesc");
		if (desc == null) {
			desc = "";
		}
		return desc;
	}

	/**
	 * BitPos is parsed as a range, so one attribute can name either a single bit or several.
	 */
	protected IntegerRange getPosition() {
		return IntegerRange.newFrom(getAttributeValue("BitPos"));
	}

	/**
	 * A missing BitTrueDesc element gives an empty description, never null.
	 */
	private String getTrueDescription() {
		String desc = getNamedPCdata("BitTrueDesc");
		if (desc == null) {
			desc = "";
		}
		return desc;
	}  

}
