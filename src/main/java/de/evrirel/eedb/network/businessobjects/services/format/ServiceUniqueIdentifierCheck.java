/*
 * Reports an INT_IDENTIFIER_DUPLICATE warning when a service identifier repeats among objects of
 * an element's runtime class. The objects are read from the Factory. The list-taking overloads
 * append only a non-null warning to newList.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.services.AbstractServiceIdentifier;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ServiceUniqueIdentifierCheck extends AbstractServiceCheck {

    public ServiceUniqueIdentifierCheck(String _name) {
        super(_name);
    }

    public <T extends AbstractServiceIdentifier> void check(Factory fct, T e, Collection<T> elements, List<ServiceWarning> newList) {
        final ServiceWarning warning = check(fct, e, elements);
        if (warning != null) {
            newList.add(warning);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractServiceIdentifier> void check(Factory fct, T e, List<ServiceWarning> newList) {
        check(fct, e, (Collection<T>) fct.readAllPartialObjects(e.getClass()), newList);
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractServiceIdentifier> ServiceWarning check(Factory fct, T e, Collection<T> elements) {
        // ids holds the identifiers seen so far, and the first repeat ends the scan.
        final HashSet<Integer> ids = new HashSet<Integer>();

        for (final T o : (Collection<T>) fct.readAllPartialObjects(e.getClass())) {
            // Objects without an identifier are skipped, so any number of them never count as
            // duplicates.
            if (o.getServiceIdentifier() == null) {
                continue;
            }

            if (ids.contains(o.getServiceIdentifier())) {
                // The warning carries the repeated identifier and e's name and is attached to e,
                // whichever objects actually share the identifier.
                return new ServiceWarning(ServiceWarning.ServiceWarningType.INT_IDENTIFIER_DUPLICATE, new Object[]{o.getServiceIdentifier(), e.getName()}, e);
            } else {
                ids.add(o.getServiceIdentifier());
            }
        }
        // Null means no identifier appeared twice, which includes the case of no objects at all.
        return null;
    }

}
