/*
 * Contract for objects that can be initialized from a default-values entry under a configuration
 * and can tell whether an entry applies to them.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public interface IDefaultValues {
    void initDefaultValues(Configuration configuration, DefaultValuesEntry entry);
    boolean matchesEntry(DefaultValuesEntry entry);
}
