/*
 * Wraps one message text as a LocalizedException and returns it as the only message argument. The
 * importer uses this type for every error it records itself.
 */
package de.evrirel.eedb.network.exchange.architecturedata.importing;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.Arrays;
import java.util.Collection;

public class ArchitecturedataInvalidException extends LocalizedException
{
    String error;

    public ArchitecturedataInvalidException(String _error)
    {
        this.error = _error;
    }

    @Override
    protected Collection< ? > getMsgArgs()
    {
        return Arrays.asList(this.error);
    }

}
