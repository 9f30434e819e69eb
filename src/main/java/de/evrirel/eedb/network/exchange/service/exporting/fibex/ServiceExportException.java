/*
 * Wraps one calculated service warning as an exception of warning type whose localized message is
 * the warning's text. Two such exceptions are equal when those texts match, and any other object
 * falls back to the superclass comparison.
 */
package de.evrirel.eedb.network.exchange.service.exporting.fibex;

import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

public class ServiceExportException extends LocalizedException {
    ServiceWarning warning;

    public ServiceExportException(ServiceWarning warning) {
        this.warning = warning;
        setType(TYPE.Warning);
    }

    @Override
    public String getLocalizedMessage() {
        return warning.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ServiceExportException)
            return getLocalizedMessage().equals(((ServiceExportException)obj).getLocalizedMessage());

        return super.equals(obj);
    }
}
