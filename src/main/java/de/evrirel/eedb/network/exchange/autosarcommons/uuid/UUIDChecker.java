/*
 * Scans an exported XML tree for elements of configured classes that lack a UUID, and reports them
 * in the run's functional log. check selects every descendant in the schema namespace given by
 * UuidData and strips the Impl suffix from each class name. It keeps only configured names and
 * then probes each object by reflection. Missing UUIDs are grouped by class name, mark the run as
 * a warning, and are written one line per class. cleanup releases the UuidData, so it must be
 * called after the last check.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;

public class UUIDChecker<T extends XmlObject> {
	private UuidData uuidData;

	public UUIDChecker(UuidData uuidData) {
		super();
		this.uuidData = uuidData;
	}

	public void check(T mainElement, ExportRunResult result) {
		// The path .//s:* matches every element in that namespace at any depth below the main
		// element.
		XmlObject[] objects = mainElement.selectPath(
				"declare namespace s='" + uuidData.getSchemaUrl() + "' " + ".//s:*");

		HashMap<String, List<String>> invalidElements = new HashMap<String, List<String>>();

		for (XmlObject obj : objects) {
			String name = obj.getClass().getSimpleName();
			// XMLBeans implementation classes end in Impl; a class named XImpl becomes X, so it
			// can match the configured names.
			if (name.endsWith("Impl")) {
				name = name.substring(0, name.lastIndexOf("Impl"));
			}

			if (!uuidData.getClassNamesToCheck().contains(name)) {
				continue;
			}

			if (!hasUUID(obj)) {
				List<String> list = invalidElements.get(name);
				if (list == null) {
					list = new ArrayList<String>();
					invalidElements.put(name, list);
				}
				list.add(name + " - " + getShortName(obj));
			}
		}

		if (!invalidElements.isEmpty()) {
			result.setResult(ExportRunResult.RESULT.WARNING);
			PrintWriter errorStreamWriter = null;
			try {
				// Opening a PrintWriter on the log replaces whatever the log held before.
				errorStreamWriter = new PrintWriter(result.functionalLogFile);
				for (Map.Entry<String, List<String>> entry : invalidElements.entrySet()) {
					errorStreamWriter.write("Identifiable without id: " + entry.getKey() + ": ");
					for (String obj : entry.getValue()) {
						errorStreamWriter.write(obj + ", ");
					}
					errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
				}
			} finally {
				if (errorStreamWriter != null) {
					errorStreamWriter.close();
				}
			}
		}
	}

	private String getShortName(XmlObject obj) {
		try {
			// A missing getSHORTNAME method makes the listed name null instead of stopping the
			// scan.
			Method meth = obj.getClass().getMethod("getSHORTNAME", null);
			return (String) meth.invoke(obj, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private boolean hasUUID(XmlObject obj) {
		try {
			Method meth = obj.getClass().getMethod("getUUID", null);
			Object ret = meth.invoke(obj, (Object[]) null);
			// Any reflection failure, such as a class without getUUID, counts as having no UUID,
			// so that object is reported.
			return StringUtilities.isNotEmpty((String) ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public void cleanup() {
		if (uuidData != null) {
			uuidData.cleanup();
			uuidData = null;
		}
	}
}
