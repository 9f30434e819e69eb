package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;

/**
 * <p>
 * Common baseClass for all <code>ModelViolations</code> discovered while
 * exporting or importing a XML MOST Databse
 * </p>
 */
public class XMLModelViolation extends ModelViolation
{
	/**
	 * constructs a <code>XMLModelViolation</code>
	 * 
	 * @param key
	 *            the violation's key
	 * @param severity
	 *            the violation's severity
	 * @param element
	 *            the element that causes the violation, may by
	 *            <code>null</code>
	 */
	public XMLModelViolation(String key, Severity severity, ElementWithPosition element)
	{
		// The position is copied after the base class is built, so line and column come from the
		// element rather than the defaults of ModelViolation.
		super(key, severity);
		setElement(element);
	}

	/**
	 * constructs a <code>XMLModelViolation</code>
	 * 
	 * @param key
	 *            the violation's key
	 * @param element
	 *            the element that causes the violation, may by
	 *            <code>null</code>
	 */
	public XMLModelViolation(String key, ElementWithPosition element)
	{
		// Same as above but keeps the default severity of ModelViolation.
		super(key);
		setElement(element);
	}

	/**
	 * constructs a <code>XMLModelViolation</code>
	 * 
	 * @param key
	 *            the violation's key
	 * @param severity
	 *            the violation's severity
	 * @param element
	 *            the element that causes the violation, may by
	 *            <code>null</code>
	 * @param cause
	 *            The causing <code>Exception</code> object.
	 */
	public XMLModelViolation(String key, Severity severity, ElementWithPosition element, Exception cause)
	{
		super(key, severity, cause);

		setElement(element);
	}

	/**
	 * Constructs a new <code>XMLModelViolation</code> instance.
	 * 
	 * @param key
	 *            The resource bundle key.
	 * @param severity
	 *            <code>ModelViolation.Severity</code>
	 */
	public XMLModelViolation(String key, Severity severity)
	{
		// No element is given, so line and column keep whatever ModelViolation sets by default.
		super(key, severity);
	}

	/**
	 * Constructs a new <code>XMLModelViolation</code> instance.
	 * 
	 * @param key
	 *            The resource bundle key.
	 * @param severity
	 *            <code>ModelViolation.Severity</code>
	 * @param cause
	 *            The causing <code>Exception</code> object.
	 */
	public XMLModelViolation(String key, Severity severity, Exception cause)
	{
		super(key, severity, cause);
	}

	/**
	 * Copy-Constructor, takes over key and severity
	 */
	public XMLModelViolation(ModelViolation mv)
	{
		// Only key and severity are taken over; line, column and any cause of the source violation
		// are not copied.
		this(mv.getKey(), mv.getSeverity());
	}

	/**
	 * Sets the position of the element, which violation is reported
	 * 
	 */
	public void setElement(ElementWithPosition element)
	{
		// A null element leaves the current line and column untouched, so calling this with null
		// never clears a position set earlier.
		if (element != null)
		{
			setColumnNumber(element.getColumnNumber());
			setLineNumber(element.getLineNumber());
		}
	}
}
