package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;
import de.tellevo.util.FileUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Throws this exception if an exported function has invalid constraints.
 *
 */
public class FunctionWithInvalidConstraintsXMLExportException extends XMLExportException {
	private AbstractFunction function;
	private ConstraintCheckResult parameterConstraints;
	private static ResourceBundle res = ConstraintBundle.getBundle();
	
	/**
	 * Public Constructor <br>
	 * Create a Function With Invalid Constraints XML Export Exception by a {@link AbstractFunction} and a {@link ConstraintCheckResult}
	 * 
	 * @param function
	 * @param parameterConstraints
	 */
	public FunctionWithInvalidConstraintsXMLExportException(AbstractFunction function, ConstraintCheckResult parameterConstraints) {
		// Starts as a Warning; the loop below may raise it to Error.
		super(LocalizedException.TYPE.Warning);
		
		setFunction(function);
		setParameterConstraints(parameterConstraints);
		
		// The loop runs only when errors were recorded, and it reads getErrors(); the type becomes
		// Error only if one of those entries starts with "Error".
		if (parameterConstraints.hasErrors()) {
			Collection<String> errors = parameterConstraints.getErrors(res);
			for (String error : errors) {
				// The break stops the loop at the first such entry, so the type changes at most
				// once.
				if (isWarning() && error.startsWith("Error")) {
					setType(LocalizedException.TYPE.Error);
					break;
				}
			}
		}
	}
	
	public AbstractFunction getFunction() {
		return function;
	}

	public void setFunction(AbstractFunction function) {
		this.function = function;
	}

	public ConstraintCheckResult getParameterConstraints() {
		return parameterConstraints;
	}

	public void setParameterConstraints(
			ConstraintCheckResult parameterConstraints) {
		this.parameterConstraints = parameterConstraints;
	}

	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		StringBuffer errorBuffer = new StringBuffer();
		errorBuffer.append(FileUtils.LINE_SEPARATOR);
		
		// Uses the same hasErrors() test as the constructor; warnings are listed only when
		// no error was recorded.
		if (parameterConstraints.hasErrors()) {
			Collection<String> errors = parameterConstraints.getErrors(res);
			for (String error : errors) {
				errorBuffer.append("\u2022 ").append(error).append(FileUtils.LINE_SEPARATOR);
			}
		} else if (parameterConstraints.hasWarnings()) {
			Collection<String> errors = parameterConstraints.getWarnings(res);
			for (String error : errors) {
				// Warnings are relabelled by swapping the "Error: " prefix for "Warning: ".
				error = error.replace("Error: ", "Warning: ");
				errorBuffer.append("\u2022 ").append(error).append(FileUtils.LINE_SEPARATOR);
			}
		}
		
		Object[] args = {
			function.getNameAndNumber(),
			errorBuffer.toString()
		};
		return MessageFormat.format(message,args);
	}

}
