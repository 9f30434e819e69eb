/*
 * Holds the state shared by one import run. Imports add business objects, units keyed by id and
 * model violations here, and the caller reads them back at the end. Each call to
 * getNewElementDateTime returns a distinct, increasing timestamp. The optional class and user sets
 * decide which authorized objects get managers added when instanciateClass creates them.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IdentityArrayList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImportContext {

	// static final fields

	private static final String START_DATE = "2000-01-01";

	// instance fields

	private Collection<ModelViolation> modelViolations = new ArrayList<ModelViolation>();

	/**
	 * registerUniqueBusinessObject adds each non-superfluous import's object here.
	 */
	private Collection<Object> businessobjects = new IdentityArrayList<Object>();

	/**
	 * addUnit with an id already present replaces the earlier unit.
	 */
	private Map<String, MOSTUnit> unitMap = new HashMap<String, MOSTUnit>();

	private Factory factory;

	private boolean xmlImport;

	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Counts the timestamps handed out, so each one is one millisecond later than the previous.
	 */
	private int elementNumber;

	private Set<Class<? extends Authorized>> classesToAuthorize = new HashSet<Class<? extends Authorized>>();
	
	private Set<UserAsRole> usersToAuthorize = new HashSet<UserAsRole>();
	
	private boolean foundRedundantFunctionSection;
	
	// constructors

	public ImportContext(Factory pFactory, boolean pXmlImport) {
		factory = pFactory;
		xmlImport = pXmlImport;
	}

	/**
	 * Leaves the factory null and xmlImport false until the setters are called.
	 */
	public ImportContext() {

	}

	/**
	 * Method getNewElementDateTime.
	 * 
	 * @return Date
	 */
	public Date getNewElementDateTime() {
		Date startTime = null;
		try {
			// The start date is parsed again on every call; if parsing fails, the current time
			// becomes the base instead.
			startTime = df.parse(START_DATE);
		} catch (ParseException e) {
			startTime = new Date();
			e.printStackTrace();
		}
		elementNumber++;
		// The first call returns the start plus 1 ms and the second plus 2 ms, so elements keep
		// their creation order.
		return new Date(startTime.getTime() + elementNumber);
	}

	// instance methods

	public Collection<Object> getBusinessobjects() {
		return businessobjects;
	}

	/**
	 * @return Collection
	 */
	public Collection<ModelViolation> getModelViolations() {
		return modelViolations;
	}

	/**
	 * Method addModelViolation.
	 * 
	 * @param modelViolation
	 */
	public void addModelViolation(ModelViolation modelViolation) {
		modelViolations.add(modelViolation);
	}

	/**
	 * Method getUnit.
	 * 
	 * @param id
	 * @return MOSTUnit
	 */
	public MOSTUnit getUnit(String id) {
		return unitMap.get(id);
	}

	/**
	 * Method addUnit.
	 * 
	 * @param id
	 * @param unit
	 */
	public void addUnit(String id, MOSTUnit unit) {
		unitMap.put(id, unit);
	}

	public Collection<MOSTUnit> getUnits() {
		// Returns the map's live values view, in no fixed order.
		return unitMap.values();
	}

	/**
	 * Method getFactory.
	 * 
	 * @return Factory
	 */
	public Factory getFactory() {
		return factory;
	}

	/**
	 * Method setFactory.
	 * 
	 * @param pFactory
	 */
	public void setFactory(Factory pFactory) {
		factory = pFactory;
	}

	/**
	 * Method isXmlImport.
	 * 
	 * @return boolean
	 */
	public boolean isXmlImport() {
		return xmlImport;
	}

	/**
	 * Method setXmlImport.
	 * 
	 * @param xmlImport
	 */
	public void setXmlImport(boolean xmlImport) {
		this.xmlImport = xmlImport;
	}

	public boolean isFoundRedundantFunctionSection() {
		return foundRedundantFunctionSection;
	}

	public void setFoundRedundantFunctionSection(boolean pFoundRedundantFunctionSection) {
		foundRedundantFunctionSection = pFoundRedundantFunctionSection;
	}

	/**
	 * Keeps the given set itself; changes the caller makes to it later affect authorizeElement.
	 */
	public void setClassesToAuthorize(Set<Class<? extends Authorized>> classesToAuthorize) {
		this.classesToAuthorize = classesToAuthorize;
	}

	public void setUsersToAuthorize(Set<UserAsRole> usersToAuthorize) {
		this.usersToAuthorize = usersToAuthorize;
	}
	
	public void authorizeElement(Authorized elem) {
	    // Does nothing unless the element is non-null and both sets are non-empty, so passing null
	    // or an empty set turns authorization off.
	    if (elem!=null && classesToAuthorize!=null && !classesToAuthorize.isEmpty() && usersToAuthorize!=null && !usersToAuthorize.isEmpty()) {
	        for (Class<? extends Authorized> clazz : classesToAuthorize) {
				// Every configured class the element is an instance of adds all users again; an
				// element matching two classes calls addManager twice for each user.
				if (clazz.isAssignableFrom(elem.getClass())) {
					for (UserAsRole user : usersToAuthorize) {
						elem.addManager(user);
					}
				}
			}
	    }
	}
}
