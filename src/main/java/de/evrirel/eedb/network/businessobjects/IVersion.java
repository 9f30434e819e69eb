/*
 * Contract for a persistent, named, documented, sortable, visibility-checked and cloneable version
 * object. Besides the diff attribute sets, it exposes author, company and date, and a version
 * number with an overload that depends on the configuration. It also provides combined name forms,
 * a timestamp, its modification records and the users acting as its managers.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Sortable;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface IVersion extends IDBObject, INameable, IDocumented, Sortable, IVisibility, Cloneable, Descriptive {

    String[] getDiffAttributes();

    Set<String> getAllDiffAttributes();

    Set<String> getAllDiffComponents();

    Set<String> getAllDiffKeyAttributes();

    Map<String, Object> getAllDiffArguments();

    String getAuthor();

    String getCompany();

    Date getDate();

    String getDateAsString();

    String getNumber();

    String getNumber(Configuration configuration);

    String getName();

    String getExtendedName();

    String getNameAndNumber();

    String getNameAndNumber(Configuration configuration);

    Date getTimeStamp();

    Collection<? extends Modification> getModifications();

    Set<UserAsRole> getManagers();
}
