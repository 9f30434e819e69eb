/*
 * Records one selection step by class name and IDs only, so it can be serialized and compared
 * without the database objects. The constructor stores the class of the offered elements and their
 * IDs as choices; the IDs actually picked are set later through setSelections. matches checks the
 * element class, and matchesSelection also requires the given elements to include every picked ID.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collection;

import org.apache.log4j.Logger;

public class SVATodoSelection implements Serializable {

	private static final long serialVersionUID = 733281370916722398L;

	protected static final Logger logger = Logger.getLogger(DBObject.class);

	public String elementClass;
	public Collection<BigInteger> choices;
	public Collection<BigInteger> selections;

	public SVATodoSelection(Collection<? extends DBObject> elementChoices) {
		checkChoices(elementChoices);
		elementClass = getClassName(elementChoices);
		choices = CollectionsOps.collectIDs(elementChoices);
	}

	/**
	 * Only the first element decides, and any Bus instance is recorded as Bus, so different bus
	 * subclasses yield the same class name.
	 */
	private String getClassName(Collection<? extends DBObject> elementChoices) {
		checkChoices(elementChoices);
		if (elementChoices.iterator().next() instanceof Bus) {
			return Bus.class.getName();
		}
		return elementChoices.iterator().next().getClass().getName();
	}

	public boolean hasChoices() {
		return StringUtilities.notEmpty(elementClass) && CollectionsOps.notEmpty(choices);
	}

	public boolean hasSelections() {
		return StringUtilities.notEmpty(elementClass) && CollectionsOps.notEmpty(selections);
	}

	public final boolean matchesSelection(Collection<? extends DBObject> elements) {
		// True only when picks exist, the class matches and the element IDs contain all of them:
		// picks {1,2} against elements {1,2,3} give true, picks {1,4} give false.
		return hasSelections() && matches(elements, null) && CollectionsOps.collectIDs(elements).containsAll(selections);
	}

	public boolean matches(Collection<? extends DBObject> elements, DBObject dependent) {
		return CollectionsOps.notEmpty(elements) && StringUtilities.equals(getClassName(elements), elementClass);
	}

	public final Collection<BigInteger> getSelectionIDs() {
		return selections;
	}

	public final void setSelections(Collection<BigInteger> newSelections) {
		selections = newSelections;
	}

	@Override
	public int hashCode() {
		// Hashes the class name alone, which stays consistent with equals because equal selections
		// share it.
		return elementClass == null ? 0 : elementClass.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Routes to the protected overload so the dependent subclass can add its own ID check.
		if (obj instanceof SVATodoSelection) {
			return equals((SVATodoSelection) obj);
		}
		return super.equals(obj);
	}

	protected boolean equals(SVATodoSelection o) {
		return StringUtilities.equals(elementClass, o.elementClass) && CollectionsOps.equals(choices, o.choices)
				&& CollectionsOps.equals(selections, o.selections);
	}

	public final Class<? extends DBObject> getElementClass() {
		try {
			// Returns null, after logging, when the stored name cannot be loaded.
			return (Class<? extends DBObject>) Class.forName(elementClass);
		} catch (ClassNotFoundException ex) {
			logger.error("SVATodoSelection could not resolve class !", ex);
			return null;
		}
	}

	private void checkChoices(Collection<? extends DBObject> elementChoices) {
		// Null and empty collections both throw, so every selection has at least one choice and a
		// class name.
		if (CollectionsOps.isEmpty(elementChoices)) {
			throw new UnsupportedOperationException("You must provide choices for initialization !");
		}
	}

}
