/*
 * Exception signalling an illegal removal of a TP channel instance, passing the offending instance
 * to the association error base.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class IllegalRemoveTPChannelInstanceException extends IllegalAssociationException {

    public IllegalRemoveTPChannelInstanceException(TPChannelInstance channelInstance) {
        super(channelInstance);
    }
}
