package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.util.Collection;

/**
 * Lookup and registration of objects, independent of how they are stored.
 */
public interface ObjectRegistry {
	/**
	 * Sucht ein Objekt, das eine Referenz auf das übergebene Objekt enthält.
	 * 
	 * @param obj
	 * @return Das Objekt, an dem die Referenz gefunden wurde, oder null, wenn keine vorhanden ist oder sie nicht ermittelt
	 *         werden konnte.
	 */
	Object hasAnyReferenceTo(Object obj);

	/**
	 * @return true wenn diese factory von Filen gebacken wird
	 */
	boolean isFileBased();

	/**
	 * The data of the given class in this factory may be changed.
	 * 
	 * @param clazz
	 */
	boolean isEditable(Class<? extends DBObject> clazz);

	/**
	 * The data in this factory may be changed in general. Single classes may not be editable. See {@link #isEditable(Class)}
	 */
	boolean isEditable();

	<T> Collection<T> registerAllObjects(Collection<T> objs);

	<T> T registerNewObject(T obj);

	<T> T registerObject(T obj);
}
