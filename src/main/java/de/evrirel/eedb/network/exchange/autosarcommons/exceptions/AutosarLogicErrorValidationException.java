package de.evrirel.eedb.network.exchange.autosarcommons.exceptions;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This validation exception is used to relate information and errors that are
 * connected with AUTOSAR export and "restrictions" that are resulting from
 * subjective BUSNET structure and specific export implementation.
 */
public class AutosarLogicErrorValidationException extends AutosarValidationException {

	/** Resource bundle for getting properties values */
	private static final ResourceBundle RES_BUNDLE = ResourceBundle.getBundle("busnetExchange");
	/** Key of message identifying its type */
	private String msg_key;
	/** Additional message that is connected with BUSNET entity */
	private String additionalMsg;
	/** List of names of BUSNET objects related to this instance message */
	private List<String> busnetObjectNames = new ArrayList<>();

	/**
	 * Constructor taking single BUSNET object name.
	 * 
	 * @param type
	 *            Type of exception. Level of importance. See
	 *            {@link AutosarValidationException.TYPE} for details.
	 * @param autosarElement
	 *            Object that wasn't properly decoded during AUTOSAR export.
	 *            Exception holds only string representation of this object.
	 * @param busnetObjectName
	 *            Name of BUSNET object to which is related given object of
	 *            autosarElement.
	 * @param msg_key
	 *            Key of message identifying its type.
	 * @param additionalMsg
	 *            Additional message that is connected with BUSNET entity.
	 */
	public AutosarLogicErrorValidationException(TYPE type, CommonAutosarElement autosarElement, String busnetObjectName,
			String msg_key, String additionalMsg) {

		// Call superclass constructor
		super(type, autosarElement, busnetObjectName, busnetObjectName);

		// Assign also specific arguments
		this.msg_key = msg_key;
		// The single-name constructor leaves busnetObjectNames empty. The message then falls back
		// to getBusnetObjectName().
		this.additionalMsg = additionalMsg;
	}

	/**
	 * Constructor taking multiple BUSNET objects names.
	 * 
	 * @param type
	 *            Type of exception. Level of importance. See
	 *            {@link AutosarValidationException.TYPE} for details.
	 * @param autosarElement
	 *            Object that wasn't properly decoded during AUTOSAR export.
	 *            Exception holds only string representation of this object.
	 * @param busnetObjectName
	 *            Name of BUSNET object to which is related given object of
	 *            autosarElement.
	 * @param busnetObjectNames
	 *            Names of BUSNET objects related to this message.
	 * @param msg_key
	 *            Key of message identifying its type.
	 */
	public AutosarLogicErrorValidationException(TYPE type, CommonAutosarElement autosarElement, String busnetObjectName,
			Collection<String> busnetObjectNames, String msg_key) {

		// Call superclass constructor
		super(type, autosarElement, busnetObjectName, busnetObjectName);

		// Add all BUSNET object names
		this.busnetObjectNames.addAll(busnetObjectNames);
		// Then assign also msg key
		this.msg_key = msg_key;
	}

	/**
	 * Get key of message identifying entity.
	 * 
	 * @return Key of message identifying entity.
	 */
	public String getMessageKey() {
		// The key is resolved against the "busnetExchange" bundle only when the message is built.
		// Null is accepted here.
		return msg_key;
	}

	/**
	 * Get additional message that is connected with BUSNET entity
	 * 
	 * @return String of additional message
	 */
	public String getAdditionalMessage() {
		// May be null when the list constructor was used or nothing was ever set.
		return additionalMsg;
	}

	/**
	 * Set additional message that is connected with BUSNET entity
	 * 
	 * @param msg
	 *            String of additional message
	 */
	public void setAdditionalMessage(String msg) {
		// Replaces the previous text outright; updateAdditionalMessage appends instead.
		this.additionalMsg = msg;
	}

	/**
	 * Update additional message with new one.
	 * 
	 * @param msg
	 *            Additional message to be added to already existing additional
	 *            message.
	 */
	public void updateAdditionalMessage(String msg) {
		// Declare and initialize string builder used to generate additional
		// message
		StringBuilder message = new StringBuilder();

		// Check if given message is valid (not null)
		if (msg != null) {
			// Then check if additional msg already exists
			if (this.getAdditionalMessage() != null) {
				// Then message is refereed to already existing message
				message.append(this.getAdditionalMessage() + ", ");
			}
			// Append new msg to existing one (see check above)
			message.append(msg);
			// Last, set constructed msg as new additional message
			this.setAdditionalMessage(message.toString());
		}
	}

	/**
	 * Builds "TYPE:names(uuids)label" followed by the optional additional message. For example,
	 * WARNING with names [A, B] gives "WARNING:A, B, (uuids)" plus the label. With an empty list,
	 * the single BUSNET object name is used, and "null(" appears if that name is null. msg_key
	 * must exist in the bundle or getString throws. The AUTOSAR element must be non-null.
	 */
	@Override
	public String getLocalizedMessage() {
		// Declare and initialize text error message
		StringBuilder errorMessage = new StringBuilder();

		// Add first element
		errorMessage.append(this.getType().toString() + ":");
		// Then add busnet element names
		// Check whether list of BUSNET object names is empty
		if (busnetObjectNames.isEmpty()) {
			// Then append default BUSNET name (single one) and add '('
			errorMessage.append(this.getBusnetObjectName() + "(");
		} else {
			// Trigger here each element and append it accordingly
			for (String o : busnetObjectNames) {
				// Every name, including the last, is followed by ", ", so the separator stays
				// right before "(".
				errorMessage.append(o + ", ");
			}
			// Append '(' after the names
			errorMessage.append("(");
		}
		// Then add uuid of AUTOSAR element
		errorMessage.append(this.getAutosarElement().getUuidsString() + ")");
		// Then append labe for specific message
		errorMessage.append(RES_BUNDLE.getString(msg_key));
		// Last, append additional msg if exists
		if (this.additionalMsg != null) {
			// A null additional message is skipped, so "null" never appears in the text.
			errorMessage.append(this.additionalMsg);
		}

		// Finally return completed error message
		return errorMessage.toString();
	}

}
