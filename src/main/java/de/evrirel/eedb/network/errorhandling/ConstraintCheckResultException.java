/*
 * Exception for one constraint check finding: its message is the busnetModel text under the given
 * key, with the stored arguments filled in by MessageFormat.
 */
package de.evrirel.eedb.network.errorhandling;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ConstraintCheckResultException extends LocalizedException {
	
	private static final ResourceBundle res = ConstraintBundle.getBundle();
	
	private String resKey;
	private Object[] args;
	
	public ConstraintCheckResultException(String resKey, Object[] args) {
		this.resKey = resKey;
		this.args = args;
		setType(TYPE.Error);
	}

	@Override
	public String getLocalizedMessage() {
		return  MessageFormat.format(res.getString(resKey), args);
	}

}
