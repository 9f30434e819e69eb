/*
 * Localized exception for a model rule violation. The constructor argument is a resource key: it
 * is looked up through the exception resource for the message and also kept for getKey. Severity
 * defaults to Warning and decides what isWarning and isError return. Optional line and column
 * numbers and a position text are put in front of the message.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

public class ModelViolation extends LocalizedException {

    public ModelViolation(String message) {
        // The key is resolved into the localized text before the object exists, and the raw key is
        // stored afterwards for getKey.
        super(getLocalizedMessage(message));
        key = message;
    }

    public ModelViolation(String message, Exception cause) {
        super(getLocalizedMessage(message), cause);
        key = message;
    }

    public ModelViolation(String message, Severity severity, Exception cause) {
        super(getLocalizedMessage(message), cause);
        setSeverity(severity);
        key = message;
    }

    public ModelViolation(String message, Severity severity) {
        super(getLocalizedMessage(message));
        setSeverity(severity);
        key = message;
    }

    //holds the exception key
    private String key;

    public static String getLocalizedMessage(String message) {
        return getExceptionResource().getString(message);
    }

    @Override
	public String getMessage() {
		if (getPosition() != null) {
			return getLinePosition() + " " + getPosition() + ": " + super.getMessage();
		} else {
			return getLinePosition() + " " + super.getMessage();
		}
	}

	private String position;

    /**
     * Stays Warning unless a constructor with a severity or setSeverity changes it.
     */
    private Severity severity = Severity.Warning;

	public String getPosition() {
		return position;
	}

	public void setPosition(String pPos) {
		position = pPos;
	}

    public enum Severity {
        Warning, Error
    };

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity pSeverity) {
        severity = pSeverity;
    }

    @Override
    public boolean isWarning() {
        return getSeverity() == Severity.Warning;
    }

    @Override
    public boolean isError() {
        return getSeverity() == Severity.Error;
    }

    private Integer columnNumber;
    private Integer lineNumber;

    public Integer getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(Integer pColumnNumber) {
        columnNumber = pColumnNumber;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer pLineNumber) {
        lineNumber = pLineNumber;
    }

    /**
     * Returns an empty string unless both numbers are set; a line number without a column number
     * is not shown.
     */
    public String getLinePosition() {
        if (getLineNumber() != null && getColumnNumber() != null) {
            StringBuilder result = new StringBuilder();
            result.append("[");
            result.append(getLineNumber());
            result.append(", ");
            result.append(getColumnNumber());
            result.append("]");
            return result.toString();
        }
        return "";
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    public String getKey(){
        return key;
    }
}
