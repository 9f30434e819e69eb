/*
 * Shared state of one import run: the factory, the registered user, the GLOBAL configuration and
 * the set of XML element wrappers, which add themselves in the AbstractXMLElement constructor. The
 * importer drives bulk phases over that set: filterAllObjects, then registerAllObjects,
 * deleteObsoletObjects and saveAllObjects. getElementExceptions gathers the errors of each
 * element. Factory deletions that fail with ReleaseException are kept as warnings. Helpers look up
 * existing objects in the factory by name or attribute, and wrappers in the set by class and ID.
 */
package de.evrirel.eedb.network.exchange.service.importing;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;

public class ServiceImportModel {
	private Factory fct;

	private Configuration cfg;

	/**
	 * HashSet, so the order of the bulk phases over elements is not defined.
	 */
	private Collection<AbstractXMLElement<?, ?>> allElements;

	private UserAsRole user;

	/**
	 * Filled only by deleteObject; getWarnings returns this list itself.
	 */
	private List<LocalizedException> warnings;

	private String version;

	public ServiceImportModel(Factory fct, String version) {
		this.fct = fct;
		// The registered user is what saveInElement adds as manager to each saved Version.
		this.user = fct.registerObject(fct.getUser());
		warnings = new ArrayList<LocalizedException>();
		Collection<Configuration> global = fct.readAllObjectsWithName(Configuration.class, "GLOBAL");
		// Only the first GLOBAL configuration is used; a null result leaves cfg null, and getCfg
		// then fails.
		if (global != null) {
			cfg = global.iterator().next();
			cfg = fct.registerObject(cfg);
		}
		allElements = new HashSet<AbstractXMLElement<?, ?>>();
		this.version = version;
	}

	public Configuration getCfg() {
		// JUnit Assert throws an AssertionError when no GLOBAL configuration was found.
		Assert.assertTrue(cfg != null);
		return cfg;
	}

	/**
	 * Compares the version number of the old element with newVersionNumber.
	 */
	public int compareVersionNumbers(Element oldElement, String newVersionNumber) {
		String oldVersionNumber = null;
		// A null element or a null number is passed to CompareTo.compareTo as null.
		if (oldElement != null && oldElement.getNumber(cfg) != null) {
			oldVersionNumber = oldElement.getNumber(cfg);
		}

		return CompareTo.compareTo(oldVersionNumber, newVersionNumber);
	}

	public void addElement(AbstractXMLElement<?, ?> element) {
		allElements.add(element);
	}

	public List<LocalizedException> getElementExceptions() {
		List<LocalizedException> elementExceptions = new ArrayList<LocalizedException>();
		for (AbstractXMLElement<?, ?> abstractXMLElement : allElements) {
			elementExceptions.addAll(abstractXMLElement.getExceptions());
		}
		return elementExceptions;
	}

	public List<LocalizedException> getWarnings() {
		return warnings;
	}

	/**
	 * Searches for objects with the given name in the factory. The objects are
	 * sorted by id, so the order is always the same.
	 * 
	 * @return the objects that have been found or an empty set
	 */
	@SuppressWarnings("unchecked")
	public <E extends DBObject> Collection<E> findObjectsByNameInFactory(Class<E> clazz, String name) {
		// Sorting by id makes the first element stable between calls, which
		// findExistingServiceWithName depends on.
		Collection<E> objects = CollectionsOps.asSortedListSortID(fct.readAllObjectsWithName(clazz, name));
		if (objects != null && !objects.isEmpty()) {
			return objects;
		}
		return Collections.emptySet();
	}

	@SuppressWarnings("unchecked")
	public Service findExistingServiceWithName(String name) {
		Collection<Service> services = findObjectsByNameInFactory(Service.class, name);
		// With several services of the same name, the first in id order wins; none gives null.
		return !services.isEmpty() ? services.iterator().next() : null;
	}

	/**
	 * @return all common data types that have the service set to null
	 */
	public Collection<AbstractDataType> getAllCommonDataTypes() {
		Collection<AbstractDataType> commonDataTypes = new HashSet<AbstractDataType>();
		// Asks the factory for data types whose service attribute is null, meaning they belong to
		// no service.
		for (AbstractDataType abstractDataType : fct.readAllObjectsWithAttribute(AbstractDataType.class, "service",
				null)) {
			commonDataTypes.add(abstractDataType);
		}
		return commonDataTypes;
	}

	@SuppressWarnings("unchecked")
	public <E extends AbstractXMLElement<?, ?>> E findXMLElementByID(Class<E> clazz, String id) {
		// Linear scan; a null id or class gives null. The class check also accepts subclasses, and
		// the first match in set order is returned.
		if (id != null && clazz != null) {
			for (AbstractXMLElement<?, ?> abstractXMLElement : allElements) {
				if (clazz.isAssignableFrom(abstractXMLElement.getClass())) {
					if (id.equals(abstractXMLElement.getID())) {
						return (E) abstractXMLElement;
					}
				}
			}
		}
		return null;
	}

	public boolean deleteObject(Factorable object) {
		try {
			// Only ReleaseException is caught: it becomes a warning and the result is false. Other
			// exceptions reach the caller.
			fct.deleteObject(object);
		} catch (ReleaseException e) {
			warnings.add(e);
			return false;
		}
		return true;
	}

	public Factory getFactory() {
		return fct;
	}

	public UserAsRole getUser() {
		return user;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * True when an already existing (not new) element has a database element with the same name as
	 * version; newly created elements are ignored. Example: an existing wrapper named "A" and a
	 * version named "A" give true.
	 */
	public static boolean versionStillExists(Version version, Collection<? extends AbstractXMLElement<?, ?>> elements) {
		for (AbstractXMLElement<?, ?> xmlElement : elements) {
			if (!xmlElement.isNewElement() && xmlElement.getElement() != null
					&& xmlElement.getElement().getName() != null
					&& xmlElement.getElement().getName().equals(version.getName())) {
				return true;
			}
		}
		return false;
	}

	public void registerAllObjects() {
		for (AbstractXMLElement<?, ?> abstractXMLElement : allElements) {
			abstractXMLElement.registerObject();
		}
	}

	public void filterAllObjects(Service filterService) {
		if (filterService == null) {
			return;
		}
		// Iterates over a copy, so removing from allElements does not break the loop.
		Collection<AbstractXMLElement<?, ?>> allElementsCopy = new HashSet<AbstractXMLElement<?, ?>>(allElements);
		for (AbstractXMLElement<?, ?> abstractXMLElement : allElementsCopy) {
			// belongsToService compares the name of the parent's element with the service name, so
			// elements without a parent element are removed.
			if (!abstractXMLElement.belongsToService(filterService)) {
				allElements.remove(abstractXMLElement);
			}
		}
	}

	public void saveAllObjects() {
		// Runs after registerAllObjects in save, so each element writes into the object registered
		// with the factory.
		for (AbstractXMLElement<?, ?> abstractXMLElement : allElements) {
			abstractXMLElement.save();
		}
	}

	public void deleteObsoletObjects() {
		for (AbstractXMLElement<?, ?> abstractXMLElement : allElements) {
			abstractXMLElement.deleteObsoletChildrenElements();
		}
	}

}
