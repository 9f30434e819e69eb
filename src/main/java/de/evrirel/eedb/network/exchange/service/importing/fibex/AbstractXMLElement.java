package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.evrirel.eedb.network.util.ConfigurationHelper;

import fibex4.net.asam.xml.DESCDocument;

import java.util.Collection;
import java.util.HashSet;

/**
 * Wraps one XML node and the database Version it resolves to, either an existing one or a newly
 * created one.
 */
public abstract class AbstractXMLElement<E, T extends Version> {

	protected static String PARSE_ERROR = "service.importing.UncatchedParseError";

	private String shortName;

	private String id;

	private String description;

	private String version;

	private ServiceImportModel model;

	private AbstractXMLElement<?, ?> parent;

	private E xmlElement;

	private T versionElement;

	private Collection<LocalizedException> elementExceptions = new HashSet<LocalizedException>();

	private boolean isNewElement;

	/**
	 * must call super.
	 */
	public AbstractXMLElement(ServiceImportModel model, E xmlElement, AbstractXMLElement<?, ?> parent) {
		// The element registers with the model before its fields are set. The subclass initXML
		// runs while the subclass's own fields are still uninitialized.
		model.addElement(this);
		this.model = model;
		this.parent = parent;
		this.xmlElement = xmlElement;
		initXML(xmlElement);
	}

	protected abstract void initXML(E xmlElement);

	/**
	 * @return the existing element or null if no valid element is found
	 */
	protected abstract T calculateElement();

	/**
	 * The new/existing decision is fixed here and is needed before registerObject. Children are
	 * set only after this element's own versionElement exists.
	 */
	public void setElement() {
		versionElement = calculateElement();
		if (versionElement == null) {
			isNewElement = true;
			versionElement = getNewElement();
		}
		setChildrenElements();
	}

	protected abstract T getNewElement();

	/**
	 * Must be calculated in setElement(), because it needs to be known when
	 * registering the elements
	 */
	public boolean isNewElement() {
		return isNewElement;
	}

	/**
	 * The checks run in a fixed order: Version fields, then name, then configuration. A version
	 * number is written only when this element or an ancestor has one, so an existing number is
	 * otherwise kept.
	 */
	protected void saveInElement(T dbObject) {
		if (dbObject instanceof Version) {
			Version version = (Version) dbObject;
			version.setDescription(getDescription());
			version.addManager(getModel().getUser());
			if (getVersion() != null) {
				version.setNumber(getVersion());
			}
		}

		if (dbObject instanceof Nameable) {
			dbObject.setName(getShortName());
		}

		if (dbObject instanceof Element) {
			ConfigurationHelper.addElementToConfiguration(getModel().getCfg(), getModel().getFactory(),
					(Element) dbObject);
		}
	}

	public void save() {
		if (versionElement != null) {
			saveInElement(versionElement);
		}
	}

	/**
	 * Reassigns versionElement to the object the factory returns, so getElement refers to that
	 * copy afterwards.
	 */
	public void registerObject() {
		if (isNewElement) {
			versionElement = getModel().getFactory().registerNewObject(versionElement);
		} else {
			versionElement = getModel().getFactory().registerObject(versionElement);
		}
	}

	/**
	 * Called, when whe should check if this element belongs to a service
	 * 
	 * @param service
	 * @return true, if this element belongs to the service
	 */
	public boolean belongsToService(Service service) {
		if (getParent() != null && getParent().getElement() != null) {
			return getParent().getElement().getName().equals(service.getName());
		} else {
			return false;
		}

	}

	/**
	 * Whe should get all third level objects (children objects of the version),
	 * delete the saved children and then log the not resolved but existing
	 * objects.
	 */
	public void deleteObsoletChildrenElements() {

	}

	/**
	 * Save the children elements, i.e. elements of a version with only one
	 * composition level.
	 */
	protected void saveChildrenElements() {
	}

	protected void setChildrenElements() {
	}

	protected void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	protected void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/**
	 * Concatenates all description parts with no separator and skips null values. An empty array
	 * gives "" rather than null.
	 */
	protected void setDescription(DESCDocument.DESC[] descriptions) {
		description = "";
		for (DESCDocument.DESC desc : descriptions) {
			if (desc.getStringValue() != null) {
				description += desc.getStringValue();
			}
		}
	}

	protected String getDescription() {
		return description;
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	/**
	 * A missing version is inherited recursively from the nearest ancestor that has one, and is
	 * null if none does.
	 */
	protected String getVersion() {
		if (version == null && getParent() != null) {
			return getParent().getVersion();
		} else {
			return version;
		}
	}

	/**
	 * Exact, case-sensitive name match that returns the first hit. Any element with a null name
	 * throws.
	 */
	protected <R extends Version> R findObjectWithNameInList(String name, Collection<R> elements) {
		for (R r : elements) {
			if (r.getName().equals(name)) {
				return r;
			}
		}
		return null;
	}

	protected ServiceImportModel getModel() {
		return model;
	}

	/**
	 * The element is valid until the revert method will be called. After the
	 * revert call the element is invalid.
	 * 
	 * @return the calculated or created db object
	 */
	public T getElement() {
		return versionElement;
	}

	protected AbstractXMLElement<?, ?> getParent() {
		return parent;
	}

	protected E getXMLElement() {
		return xmlElement;
	}

	public Collection<LocalizedException> getExceptions() {
		return elementExceptions;
	}

	protected void addException(LocalizedException exception) {
		elementExceptions.add(exception);
	}

	public void removeException(LocalizedException exception) {
		elementExceptions.remove(exception);
	}

	protected void setParent(AbstractXMLElement<?, ?> parent) {
		this.parent = parent;
	}

	public void deleteElement() {
		this.versionElement = null;
	}

}
