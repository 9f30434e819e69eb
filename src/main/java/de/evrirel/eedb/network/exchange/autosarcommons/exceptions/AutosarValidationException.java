package de.evrirel.eedb.network.exchange.autosarcommons.exceptions;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;

/**
 * Extending exception related to AUTOSAR validation. This class is to anchor
 * new abstract methods in different AUTOSAR validation related exception types
 * and immutable class arguments.
 */
public class AutosarValidationException extends RuntimeException {

	/** Enum of singular messages types */
	public enum TYPE {
		/**
		 * Ordered by increasing importance, so ordinal() comparisons follow severity from OK to
		 * ERROR.
		 */
		OK, INFO, WARNING, ERROR
	}


	/** Type of exception */
	private final TYPE type;
	/** Object that wasn't properly decoded during AUTOSAR export */
	private final CommonAutosarElement autosarElement;
	/** Name of BUSNET object to which is related given object of autosarElement */
	private final String busnetObjectName;
	/** Name of attribute of AUTOSAR object */
	private final String autosarFieldName;

	/**
	 * Constructor of AutosarValidationException
	 * 
	 * @param type
	 *            Type of exception. Level of importance. {@link TYPE}
	 * @param autosarElement
	 *            Object that wasn't properly decoded during AUTOSAR export.
	 *            Exception holds only string representation of this object.
	 * @param autosarFieldName
	 *            Name of attribute of AUTOSAR object.
	 * @param busnetObjectName
	 *            Name of BUSNET object to which is related given object of
	 *            autosarElement.
	 */
	public AutosarValidationException(TYPE type, CommonAutosarElement autosarElement, String autosarFieldName, String busnetObjectName) {
		// The constructor accepts nulls without checks. Each getter returns exactly what was
		// passed in, and all fields are final.
		this.type = type;
		this.autosarFieldName = autosarFieldName;
		this.autosarElement = autosarElement;
		this.busnetObjectName = busnetObjectName;
	}

	/**
	 * Returns the type (level of importance) of this exception.
	 * 
	 * @return Type of exception.
	 */
	public TYPE getType() {
		return type;
	}

	/**
	 * Returns message string related to BUSNET fields. By default this is the
	 * name of the BUSNET object.
	 * 
	 * @return Message string related to BUSNET fields.
	 */
	public String getBusnetFieldMsg() {
		// Subclasses override this. The empty-field variant returns an attribute name instead.
		return busnetObjectName;
	}

	/**
	 * Getter for attribute name (of AUTOSAR BArsObject) which is to be update
	 * by BUSNET exchange operations.
	 * 
	 * @return Name of attribute fof BArsObject
	 */
	public String getAutosarFieldName() {
		return autosarFieldName;
	}

	/**
	 * Driver method thad allows to get object which is processed during dumping AUTOSAR
	 * structure in order to create other AUTOSAR objects.  
	 * 
	 * @return	Object processed during AUTOSAR dumping.
	 */
	public final CommonAutosarElement getAutosarElement() {
		// Final so subclasses cannot replace the element that message building dereferences.
		return autosarElement;
	}

	/**
	 * Driver method that allows to get name of BUSNET object connected with AUTOSAR object
	 * exception is related to.
	 * 
	 * @return	Name of BUSNET object connected with AUTOSAR object.
	 */
	public final String getBusnetObjectName() {
		// Final; the returned name is the one used in the logic-error message when no name list is
		// given.
		return busnetObjectName;
	}

}
