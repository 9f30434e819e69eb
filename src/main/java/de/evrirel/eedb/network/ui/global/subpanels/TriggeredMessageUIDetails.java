/*
 * Narrows the inherited getMessage result to TriggeredMessage by cast, so a ClassCastException
 * follows if the base returns another message type.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;

public abstract class TriggeredMessageUIDetails extends MessageUIDetails {

    @Override
    protected TriggeredMessage getMessage() {
        return (TriggeredMessage) super.getMessage();
    }

}
