/*
 * Validates an element's name and turns a failure into a ServiceWarning. The list-taking check
 * calls the single check, which first reports a missing element or an empty name and otherwise
 * asks the subclass's isValid for a verdict. Subclasses supply isValid and may override getName or
 * check itself.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.factory.Factory;

import java.util.List;

public abstract class AbstractServiceNameCheck extends AbstractServiceCheck {
    public AbstractServiceNameCheck(String _name) {
        super(_name);
    }

    public void check(Factory fct, INameable element, List<ServiceWarning> newList) {
        // Only a non-null warning is appended, and newList is changed in place.
        final ServiceWarning warning = check(fct, element);
        if (warning != null)
            newList.add(warning);
    }

    /**
     * Returns null when the name passes. The invalid warning carries the offending name, this
     * check's name and the element's simple class name.
     */
    public ServiceWarning check(Factory fct, INameable element) {
        ServiceWarning warning = null;
        if ((element == null) || (getName(element) == null) || (getName(element).isEmpty())) {
            warning = new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_EMPTY, null, element);
        } else {
            // isValid is called here with a null Factory, so an implementation that dereferences
            // fct would throw on this path.
            if (!isValid(null, getName(element))) {
                warning = new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_INVALID, new Object[]{getName(element), name, element.getClass().getSimpleName()}, element);
            }
        }

        return warning;
    }

    public String getName(final INameable element) {
        return element.getName();
    }

    public abstract boolean isValid(Factory fct, String name);
}
