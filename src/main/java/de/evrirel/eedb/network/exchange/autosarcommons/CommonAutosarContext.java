package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.exchange.autosarcommons.uuid.IdentifiableSource;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UUIDExportAdder;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;

/**
 * The Class CommonAutosarContext is the base class for all version specific autosar export context.
 */
public abstract class CommonAutosarContext {

	/** list of UID-to-Xml Object. */

	private final List<IdentifiableSource> identifiableSources = new ArrayList<IdentifiableSource>();

	private final UuidData uuidData;
	private final UUIDExportAdder uuidAdder;

	/**
	 * Creates the context with the given UUID data.
	 * 
	 * @param uuidData
	 *            the UUID data
	 */
	protected CommonAutosarContext(UuidData uuidData) {
		this.uuidData = uuidData;
		this.uuidAdder = new UUIDExportAdder(uuidData);
	}

	/**
	 * Checks if there has been a selection of a specific sub-network in the Autosar-Export settings dialog. E.g. are all sub-networks exported?
	 * 
	 * @return <code>true</code> if <b>not</b> all networks have been selected.
	 */
	public abstract boolean isFiltered();

	/**
	 * Sources failing the isIdentifiable check get no UUID and add a warning instead. Afterwards
	 * one tab-separated warning line is added for each class whose UUIDs the adder could not make
	 * unique.
	 */
	public List<String> addUUIDs() {

		List<String> uuidWarnings = new ArrayList<String>();
		for (IdentifiableSource is : getIdentifiableSources()) {

			if (uuidData.isIdentifiable(is.getXmlObject())) {
				uuidAdder.addUUID(is);
			} else {
				uuidWarnings.add("Falsely added " + is.getXmlObject().getClass() + " to UUID wishlist");
			}
		}
		
		Map<Class<? extends XmlObject>, List<String>> nonUniqadeUuids = this.uuidAdder.getNonuniqueClassesToUUIDs();
		for(Map.Entry<Class<? extends XmlObject>, List<String>> entry : nonUniqadeUuids.entrySet()) {
			StringBuffer warning = new StringBuffer();
			warning.append("Warning: Unable to get definite UUIDs for ").append(entry.getKey()).append(". Values may change in next export: \t");
			for(String string : entry.getValue()) {
				warning.append("\t").append(string);
			}
			
			uuidWarnings.add(warning.toString());
		}
		
		return uuidWarnings;
	}

	/**
	 * Clears the list of identifiable sources.
	 */
	public void clearIdentifiableSources() {
		// Clears the same list that getIdentifiableSources returns, so callers holding that list
		// see it empty.
		getIdentifiableSources().clear();
	}


	/**
	 * Registers the xml object for the algorithm for adding UUIDs.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param xmlObject
	 *            the xml object
	 * @param abstractModelElement
	 *            the abstract model element
	 * @return the given xml object
	 */
	public <T extends XmlObject> T registerForUUID(final T xmlObject, final CommonAutosarElement abstractModelElement) {
		// Duplicates are not checked; the same object registered twice is processed twice by
		// addUUIDs.
		getIdentifiableSources().add(new IdentifiableSource(xmlObject, abstractModelElement));
		return xmlObject;
	}

	public List<IdentifiableSource> getIdentifiableSources() {
		return identifiableSources;
	}

	/**
	 * After cleanup the list is empty, so a later addUUIDs call adds no UUIDs from earlier
	 * registrations.
	 */
	public void cleanup() {
		if(this.uuidData != null) {
			this.uuidData.cleanup();
		}
		if(this.uuidAdder != null) {
			this.uuidAdder.cleanup();
		}
		if(this.identifiableSources != null) {
			this.identifiableSources.clear();
		}
	}

}
