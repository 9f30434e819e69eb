/*
 * A warning-level parameter exception whose localized text is a per-class message pattern filled
 * with the parameter's name and number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FIBEXMOSTParameterException;

import java.text.MessageFormat;

public class StreamCaseWithoutParametersAndSignals extends FIBEXMOSTParameterException {
	public StreamCaseWithoutParametersAndSignals(AbstractParameter pParameter) {
		super(LocalizedException.TYPE.Warning, pParameter);
	}

	/** {@inheritDoc} */
	@Override
	public String getLocalizedMessage() {
		// The pattern is looked up by this class, and {0} in it receives the parameter's name and
		// number.
		String message = getLocalizedMessage(this.getClass());
		Object arguments[] = { getParameter().getNameAndNumber() };
		return MessageFormat.format(message, arguments);
	}
}
