/*
 * Pairs a generated XML object with the program element it was built from, and collects validation
 * warnings raised while a UUID is assigned to it. UUIDExportAdder reads both halves to build the
 * UUID. It adds a warning when the first candidate UUID was already taken.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;

public class IdentifiableSource {
	private final XmlObject xmlObject;
	
	private final CommonAutosarElement element;
	
	// Exceptions
	private Set<AutosarEmptyFieldValidationException> uuidExceptions;

	public IdentifiableSource(XmlObject xmlObject, CommonAutosarElement element) {
		this.xmlObject = xmlObject;
		this.element = element;
	}
	
	public final XmlObject getXmlObject() {
		return xmlObject;
	}
	
	public final CommonAutosarElement getElement() {
		return element;
	}

	/**
	 * The set is created lazily, so a source that never gets a warning allocates no set.
	 */
	public void addException(AutosarEmptyFieldValidationException exception) {
		if (uuidExceptions == null) {
			uuidExceptions = new HashSet<AutosarEmptyFieldValidationException>();
		}
		uuidExceptions.add(exception);
	}

	/**
	 * Never returns null. Before the first warning it returns a new empty set; after that it
	 * returns the live internal set.
	 */
	public Collection<? extends AutosarEmptyFieldValidationException> getUuidExceptions() {
		if (uuidExceptions == null) {
			return new HashSet<AutosarEmptyFieldValidationException>();
		} else {
			return uuidExceptions;
		}
	}
}
