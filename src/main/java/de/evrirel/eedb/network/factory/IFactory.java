/*
 * Read access to business objects of type T: whole classes, only those in the current
 * configuration, or one by ID, plus the configuration, its root elements and the user.
 * readObjectWithID declares its own T, which hides the interface's T and is bounded by IDBObject
 * instead.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IBNObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.Collection;

public interface IFactory<T extends IBNObject> {
    Configuration getConfiguration();

    <TB extends T> Collection<TB> readAllObjects(Class<TB> clazz);

    <TB extends T> Collection<TB> readAllObjectsFromConfiguration(Class<TB> clazz);

    <T extends IDBObject> T readObjectWithID(Class<T> clazz, BigInteger id);

    boolean isFileBased();

    Collection<? extends IElement> getRootVersionsFromConfiguration();

    UserAsRole getUser();
}
