/*
 * Keeps an ordered list of selection steps that is stored as Java-serialized bytes. serialize and
 * deserialize convert the whole object and return null instead of throwing on failure.
 * setTodoSelections records picks for a collection of elements and optional dependent, creating a
 * step the first time that class and dependent combination appears; getTodoSelections later
 * filters a fresh collection down to the IDs picked before.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.collection.CollectionsOps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class SVATodoSelections implements Serializable {

	private static final long serialVersionUID = 2435546480022709855L;

	private static final Logger logger = Logger.getLogger(DBObject.class);

	public List<SVATodoSelection> selections;

	public static SVATodoSelections deserialize(byte[] bytes) {
		// Null or empty bytes mean nothing was stored; any other failure is logged and also yields
		// null.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			// Every class in the stream is checked before it is loaded, so unexpected types stop
			// reading with InvalidClassException.
			ObjectInputStream s = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					if (!isSelectionDataClass(c)) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in SVATodoSelections data");
					}
					return c;
				}
			};
			return (SVATodoSelections) s.readObject();
		} catch (Exception ex) {
			logger.error("SVATodoSelection could not be deserialized !", ex);
			return null;
		}
	}

	private static boolean isSelectionDataClass(Class<?> c) {
		Class<?> type = c;
		// Arrays are judged by their element type, e.g. BigInteger[][] by BigInteger.
		while (type.isArray()) {
			type = type.getComponentType();
		}
		if (type.isPrimitive() || SVATodoSelections.class.equals(type) || SVATodoSelection.class.isAssignableFrom(type)
				|| DBObject.class.isAssignableFrom(type)) {
			return true;
		}
		String name = type.getName();
		int idx = name.lastIndexOf('.');
		String pkg = idx < 0 ? "" : name.substring(0, idx);
		// Only these exact packages pass: java.util.ArrayList has package "java.util" and is
		// accepted, java.util.concurrent.ConcurrentHashMap has "java.util.concurrent" and is
		// rejected.
		return "java.lang".equals(pkg) || "java.util".equals(pkg) || "java.math".equals(pkg);
	}

	/**
	 * Returns null if writing fails; both streams are closed either way and close errors are
	 * ignored.
	 */
	public static byte[] serialize(SVATodoSelections entry) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] result = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(entry);
			result = baos.toByteArray();
		} catch (Exception ex) {
			logger.error("SVATodoSelection could not be serialized !", ex);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				// Nothing to do !
			}
		}
		return result;
	}

	public static SVATodoSelection createSelection(Collection<? extends DBObject> choices, DBObject dependent) {
		return dependent == null ? new SVATodoSelection(choices) : new SVATodoDependentSelection(dependent, choices);
	}

	private List<SVATodoSelection> getSelections() {
		// Created on demand because a deserialized or fresh object may hold a null list.
		if (selections == null) {
			selections = new ArrayList<>();
		}
		return selections;
	}

	public boolean hasChoices() {
		// Only the most recent step is considered.
		return hasSelections() && getLastSelection().hasChoices();
	}

	public boolean hasSelections() {
		return CollectionsOps.notEmpty(getSelections());
	}

	public SVATodoSelection getLastSelection() {
		return hasSelections() ? getSelections().get(getSelections().size() - 1) : null;
	}

	public final Collection<BigInteger> getLastSelectionIDs() {
		return getLastSelection() == null ? null : getLastSelection().getSelectionIDs();
	}

	public final void addSelection(SVATodoSelection newSelection) {
		// Steps equal to an existing one are skipped, so repeated calls do not grow the list.
		if (newSelection != null && !getSelections().contains(newSelection)) {
			getSelections().add(newSelection);
		}
	}

	public final SVATodoSelection findTodoSelection(Collection<? extends DBObject> elements, DBObject dependent) {
		// The first matching step in list order wins.
		for (SVATodoSelection e : getSelections()) {
			if (e.matches(elements, dependent)) {
				return e;
			}
		}
		return null;
	}

	private final SVATodoSelection findOrCreateTodoSelection(Collection<? extends DBObject> elements, DBObject dependent) {
		if (!CollectionsOps.notEmpty(elements)) {
			throw new UnsupportedOperationException("You need to provide elements !");
		}
		SVATodoSelection sel = findTodoSelection(elements, dependent);
		if (sel == null) {
			sel = createSelection(elements, dependent);
			addSelection(sel);
		}
		return sel;
	}

	/**
	 * Returns only elements whose ID was picked before; e.g. picks {2,3} and elements with IDs
	 * 1,2,3 give the elements 2 and 3, otherwise an empty list.
	 */
	public final <T extends DBObject> List<T> getTodoSelections(Collection<T> elements, DBObject dependent) {
		if (CollectionsOps.notEmpty(elements)) {
			SVATodoSelection sel = findTodoSelection(elements, dependent);
			if (sel != null && sel.matchesSelection(elements)) {
				List<T> coll = new ArrayList<>();
				for (T e : elements) {
					if (sel.getSelectionIDs().contains(e.getId())) {
						coll.add(e);
					}
				}
				return coll;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * All given elements become the picks; an empty or null collection instead clears the picks of
	 * the last step, whichever that is.
	 */
	public final void setTodoSelections(Collection<? extends DBObject> elements, DBObject dependent) {
		if (CollectionsOps.notEmpty(elements)) {
			SVATodoSelection sel = findOrCreateTodoSelection(elements, dependent);
			sel.setSelections(CollectionsOps.collectIDs(elements));
		} else if (getLastSelection() != null) {
			getLastSelection().setSelections(null);
		}

	}

}
