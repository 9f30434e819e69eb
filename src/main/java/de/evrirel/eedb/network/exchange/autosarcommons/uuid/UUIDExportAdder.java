/*
 * Assigns each identifiable XML object a UUID-shaped string and writes it back through the
 * object's setUUID method. The string is built from the configured or default prefix, the class id
 * from UuidData, a four-digit hex counter, a discriminator field and an element part. The element
 * part is the element's database part or hashes of its path and short name. A per-instance set of
 * strings already handed out makes the counter rise on collisions. Each collision is recorded per
 * class and flagged on the source as a warning. cleanup empties both stores.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public class UUIDExportAdder {
	private static final String DELIMITER = "-";

	private static final String DEFAULT_PREFIX = "626c";

	private static final int FIRST_CONSTANT_OFFSET = 0;
	private static final int FIRST_DBOBJECT_OFFSET = 0x80;

	private final HashMap<Class<? extends XmlObject>, List<String>> nonuniqueClassesToUUIDs = new HashMap<Class<? extends XmlObject>, List<String>>();
	private final HashSet<String> uuidCache = new HashSet<String>();
	private String prefix;
	private final UuidData uuidData;

	public UUIDExportAdder(UuidData uuidData) {
		this.uuidData = uuidData;
		prefix = ApplicationContext.getUuidPrefix();
		if (StringUtilities.isEmpty(prefix)) {
			prefix = DEFAULT_PREFIX;
		}
	}

	public void cleanup() {
		if (uuidCache != null) {
			uuidCache.clear();
		}
		if (nonuniqueClassesToUUIDs != null) {
			nonuniqueClassesToUUIDs.clear();
		}
	}

	/**
	 * An element without a database part must have a short name, because addConstantUUID throws
	 * IllegalArgumentException otherwise.
	 */
	public void addUUID(IdentifiableSource is) {
		if (StringUtilities.isEmpty(is.getElement().getUUIDDBPart())) {
			addConstantUUID(is);
		} else {
			addDBObjectUUID(is);
		}
	}

	private void addDBObjectUUID(IdentifiableSource is) {
		final String idDBPart = is.getElement().getUUIDDBPart();
		final String asrPart = uuidData.getIdentifiableIDAsString(is.getXmlObject());

		final String additionalStringPart;
		if (is.getElement().getUuidDiscriminator() != null) {
			// The discriminator is reduced to four hex characters. Without one the field is 0000,
			// so the layout keeps the same number of fields.
			additionalStringPart = UUIDHelper.toHexString(is.getElement().getUuidDiscriminator(), 4);
		} else {
			additionalStringPart = "0000";
		}

		final String uuid = buildUnique(is, idDBPart, asrPart, additionalStringPart, true);
		is.getElement().addUuid(uuid);
		writeUUID(is.getXmlObject(), uuid);
	}

	private void addConstantUUID(IdentifiableSource is) {
		if (StringUtilities.isEmpty(is.getElement().getShortName())) {
			throw new IllegalArgumentException(is.getElement().getClass() + " has no shortname, but wants constant UUID... nonono");
		}

		// Twelve hex characters from the SHA-1 of the short name and four from the path form the
		// element part path-shortname. Equal short names under different paths therefore usually
		// still differ.
		final String idDBPart = UUIDHelper.toHexString(is.getElement().getShortName(), 12);
		final String idDBPart2 = UUIDHelper.toHexString(is.getElement().getPath(), 4);
		final String asrPart = uuidData.getIdentifiableIDAsString(is.getXmlObject());

		final String additionalStringPart;
		if (is.getElement().getUuidDiscriminator() != null) {
			additionalStringPart = UUIDHelper.toHexString(is.getElement().getUuidDiscriminator(), 4);
		} else {
			additionalStringPart = "0000";
		}

		final String uuid = buildUnique(is, idDBPart2 + DELIMITER + idDBPart, asrPart, additionalStringPart, true);
		is.getElement().addUuid(uuid);
		writeUUID(is.getXmlObject(), uuid);
	}

	private void writeUUID(XmlObject key, String uuid) {
		try {
			Method method;
			method = key.getClass().getMethod("setUUID", new Class[] { String.class });
			method.invoke(key, uuid);
			// A string enters the cache only after setUUID succeeds, so a failed write leaves that
			// string free for a later object.
			uuidCache.add(uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildUnique(IdentifiableSource is, String bothIDParts, String asrPart, String additionalStringPart, boolean isConstant) {
		int offset = isConstant ? FIRST_CONSTANT_OFFSET : FIRST_DBOBJECT_OFFSET;
		// Layout is prefix + classId - counter - discriminator - elementPart. For example, with
		// prefix 626c and class id 3, the first candidate starts 626c0003-0000-.
		final String uuidSuffix = DELIMITER + additionalStringPart + DELIMITER + bothIDParts;
		final String uuidPrefix = prefix + asrPart + DELIMITER;
		String uuid = uuidPrefix + UUIDHelper.toHexString(offset, 4) + uuidSuffix;
		// count the offset up until the UUID has not been handed out yet
		while (uuidCache.contains(uuid)) {
			++offset;
			uuid = uuidPrefix + UUIDHelper.toHexString(offset, 4) + uuidSuffix;
		}

		// A counter above zero means an identical string was already handed out. For example, the
		// third identical candidate ends up with counter 0002 and is recorded as non-unique.
		if (offset > 0) {
			// The class is looked up from UuidData's static map by the four-hex class id, so it is
			// the last class rendered with that id.
			List<String> list = getNonuniqueClassesToUUIDs().get(UuidData.getBackClassForIDPart(asrPart));
			if (list == null) {
				list = new ArrayList<String>();
				getNonuniqueClassesToUUIDs().put(UuidData.getBackClassForIDPart(asrPart), list);
			}
			list.add(uuid);

			is.addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.WARNING, is.getElement(), is.getElement()
					.getShortName(), "common.protocolId", "UUID"));
		}

		return uuid;
	}

	public HashMap<Class<? extends XmlObject>, List<String>> getNonuniqueClassesToUUIDs() {
		return nonuniqueClassesToUUIDs;
	}
}
