/*
 * Reports a NAME_EXISTS warning when an element's name occurs more than once among elements of its
 * type. Those elements are either passed in by the caller or read from the Factory using the
 * element's runtime class.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.List;

public class ServiceUniqueElementsCheck extends AbstractServiceCheck {

    public ServiceUniqueElementsCheck(String _name) {
        super(_name);
    }

    public <T extends Element> void check(Factory fct, T e, Collection<T> elements, List<ServiceWarning> newList) {
        final ServiceWarning warning = check(fct, e, elements);
        if (warning != null) {
            newList.add(warning);
        }
    }

    public <T extends Element> void check(Factory fct, T e, List<ServiceWarning> newList) {
        // The cast is unchecked: the Factory is asked for e's runtime class, which may be a
        // subclass of T.
        check(fct, e, (Collection<T>) fct.readAllPartialObjects(e.getClass()), newList);
    }

    public <T extends Element> ServiceWarning check(Factory fct, T e, Collection<T> elements) {

        // With a threshold above 1, a name counts as taken only when the filter returns at least
        // two entries for it.
        if (ObjectUtilities.filterByName(elements, e.getName()).size() > 1) {
            return new ServiceWarning(ServiceWarning.ServiceWarningType.NAME_EXISTS, new Object[]{e.getName()}, e);
        }
        return null;

    }

}
