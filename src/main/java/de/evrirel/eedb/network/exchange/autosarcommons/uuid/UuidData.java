/*
 * Base for schema-specific UUID settings. Subclasses supply the identifiable classes with numeric
 * ids, the class names to check, and the schema URL. A static map from each four-hex id part back
 * to its class is filled as ids are rendered. All instances share that map until cleanup clears
 * it.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.xmlbeans.XmlObject;

public abstract class UuidData {
	private static HashMap<String, Class<? extends XmlObject>> tmpMap = new HashMap<String, Class<? extends XmlObject>>();

	public abstract HashMap<Class<? extends XmlObject>, Integer> getIdentifiableClasses();

	public abstract HashSet<String> getClassNamesToCheck();

	public abstract String getSchemaUrl();

	public boolean isIdentifiable(XmlObject obj) {
		return obj != null && getIdentifiableClasses().containsKey(obj.getClass());
	}

	public int getIdentifiableID(XmlObject obj) {
		if (!isIdentifiable(obj)) {
			// Null or unregistered objects give -1. Rendered to four characters, -1 becomes ffff,
			// because ffffffff is truncated.
			return -1;
		}
		return getIdentifiableClasses().get(obj.getClass());
	}

	public String getIdentifiableIDAsString(XmlObject obj) {
		String id = UUIDHelper.toHexString(getIdentifiableID(obj), 4);
		tmpMap.put(id, obj.getClass());
		return id;
	}

	public static Class<? extends XmlObject> getBackClassForIDPart(String idPart) {
		return tmpMap.get(idPart);
	}

	public void cleanup() {
		tmpMap.clear();
	}
}
