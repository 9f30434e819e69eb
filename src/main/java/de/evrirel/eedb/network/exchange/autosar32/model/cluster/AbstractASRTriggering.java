/*
 * Base for AUTOSAR 3.2 frame triggerings on a physical channel. It keeps the owning channel, a bus
 * kind and the signal triggerings attached to the frame, and decides ECU-extract membership from
 * the message and bus names given at construction.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractASRTriggering extends AbstractBusMessageElement implements IECUFilterable {
    /**
     * Same channel that is passed to the superclass; AbstractFrameTriggering reads it when it
     * creates PDU triggerings.
     */
    AbstractPhysicalChannel channel;

    /**
     * Compared by AbstractPhysicalChannel.getTriggerings and by isLIN and isCAN; this class does
     * not set it.
     */
    TYPE type;

    protected enum TYPE {
        CAN, LIN, FR
    }

    /**
     * Live list returned by getSignalTriggerings; AbstractPhysicalChannel appends signal group
     * triggerings to it directly.
     */
    List<AbstractSignalTriggering> signalTriggerings = new ArrayList<>();

    public AbstractASRTriggering(final AutosarExportModel32 model, final AbstractPhysicalChannel c,
                    final String busName, final String msgName, final IDBObject... idbObjects) {
        super(model, c, busName, msgName, idbObjects);
        channel = c;
    }

    public final List<AbstractSignalTriggering> getSignalTriggerings() {
        return signalTriggerings;
    }

    public void setSignalTriggerings(final List<AbstractSignalTriggering> signalTriggerings) {
        this.signalTriggerings = signalTriggerings;
    }

    @Override
    public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
        // Membership depends on whether the model reports msgName on busName for the context's
        // hashed ECU names.
        return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName, busName);
    }
}
