package de.evrirel.eedb.network.exchange.autosarcommons.exceptions;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;

import java.util.ResourceBundle;

/**
 * Exception thrown when AUTOSAR file is decoded but field of object is not
 * presented. Non-critical exception for informational warning.
 */
public class AutosarEmptyFieldValidationException extends AutosarValidationException {

	/** Resource bundle for getting propertie values */
	private static final ResourceBundle RES_BUNDLE = ResourceBundle.getBundle("busnetExchange");
	/** Resource bundle for getting BUSNET attrinutes name key values */
	private static final ResourceBundle ATTRIBUTES_BUNDLE = ResourceBundle.getBundle("busnetExchange");
	/** Message key to get correct message key with auxiliary message */
	private static final String MSG_KEY = "autosar.exception";

	/** Key to get BUSNET attribute name in ATTRIBUTES_BUNDLE */
	private final String busnetFieldMsgKey;

	/**
	 * Protected constructor for subclasses.
	 */
	protected AutosarEmptyFieldValidationException() {
		// Defaults to WARNING with every field null, so subclasses only get a non-critical
		// exception with no element, names or key.
		this(AutosarValidationException.TYPE.WARNING, null, null, null, null);
	}

	/**
	 * Constructor of AutosarEmptyFieldValidationException
	 * 
	 * @param type
	 *            Type of exception. Level of importance. See
	 *            {@link AutosarValidationException.TYPE} for details.
	 * @param autosarElement
	 *            Object that wasn't properly decoded during AUTOSAR import.
	 *            Exception holds only string representation of this object.
	 * @param busnetObjectName
	 *            Name of BUSNET object to which is related given object of
	 *            autosarElement.
	 * @param busnetFieldMsgKey
	 *            Key to get BUSNET attribute name in ATTRIBUTES_BUNDLE.
	 * @param autosarFieldName
	 *            Name of attribute of AUTOSAR object.
	 */
	public AutosarEmptyFieldValidationException(AutosarValidationException.TYPE type, CommonAutosarElement autosarElement,
			String busnetObjectName, String busnetFieldMsgKey, String autosarFieldName) {
		// Call superclass constructor
		super(type, autosarElement, busnetObjectName, autosarFieldName);

		// Assign also field specific arguments
		this.busnetFieldMsgKey = busnetFieldMsgKey;
	}

	/**
	 * Returns the attribute name looked up in ATTRIBUTES_BUNDLE rather than the BUSNET object name
	 * the base class returns. A null key gives an empty string, so it never yields null. A key
	 * missing from the bundle makes ResourceBundle.getString throw MissingResourceException.
	 */
	@Override
	public String getBusnetFieldMsg() {
		// Check if given BUSNET field msg key is valid
		if (busnetFieldMsgKey == null) {
			// Return empty string in case of no attribute msg key presented
			return "";
		}
		// Return BUSNET attribute name from ATTRIBUTES_BUNDLE according to this
		// msg key
		return ATTRIBUTES_BUNDLE.getString(busnetFieldMsgKey);
	}

	/**
	 * Fills the "autosar.exception" pattern with five arguments in this order: type, AUTOSAR field
	 * name, element UUIDs, BUSNET object name and BUSNET field message. Changing the order or
	 * count has to match the bundle text. The element is dereferenced here, so it must be non-null
	 * by the time the message is built.
	 */
	@Override
	public String getLocalizedMessage() {
		// Return String with proper exception message with corresponding
		// variables needed to send to describe exception more properly
		return String.format(RES_BUNDLE.getString(MSG_KEY), this.getType().toString(), this.getAutosarFieldName(),
				this.getAutosarElement().getUuidsString(), this.getBusnetObjectName(), this.getBusnetFieldMsg());
	}
}
