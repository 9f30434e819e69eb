/*
 * Base for exporting one signal triggering of a frame into AUTOSAR XML: exportInternal picks the
 * channel-specific ISIGNALTRIGGERINGS container by its runtime type, adds one ISIGNAL-TRIGGERING
 * to it, registers that element for a UUID and then fills it. The content comes from the inherited
 * short name and two subclass hooks: getISignal supplies the signal or signal-group reference and
 * getSignalPortRefs supplies the port paths. Timing requirements and the owning frame triggering
 * are only stored here and exposed through accessors for other code.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.timing.SignalTimingRequirement;

import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANPHYSICALCHANNEL;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNEL;
import org.autosar.schema.r40.FLEXRAYPHYSICALCHANNEL;
import org.autosar.schema.r40.ISIGNALGROUPSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALPORTSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALTRIGGERING;
import org.autosar.schema.r40.LINPHYSICALCHANNEL;

/**
 * base clase for signal triggering of an frame
 */
public abstract class AbstractSignalTriggering<T extends XmlObject> extends AbstractBusMessageElement<T> {
    /**
     * Frame triggering this signal triggering is attached to; it is only set and read through the
     * accessors below and is not written during export in this class.
     */
    private AbstractFrameTriggering frameTriggering;

    /**
     * The two timing requirements, the plain one and the Abgesichert one, are held for other code;
     * fillISignalTriggering writes neither of them.
     */
    private SignalTimingRequirement timing;
    private SignalTimingRequirement timingAbgesichert;

    public AbstractSignalTriggering(AutosarExportModel41 model, AbstractModelElement parent, String busName, String msgName,
            IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... idbObjects) {
        super(model, parent, busName, msgName, busFilter, ecuFilter, cpuPortFilter, idbObjects);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, T sigTriggerings) {
        // Stays null when the container is none of the four channel types checked below, and that
        // null is handed on to registerForUUID as it is.
        ISIGNALTRIGGERING sigTriggering = null;
        if (sigTriggerings instanceof CANPHYSICALCHANNEL.ISIGNALTRIGGERINGS) {
            sigTriggering = ((CANPHYSICALCHANNEL.ISIGNALTRIGGERINGS) sigTriggerings).addNewISIGNALTRIGGERING();
        }
        else if (sigTriggerings instanceof FLEXRAYPHYSICALCHANNEL.ISIGNALTRIGGERINGS) {
            sigTriggering = ((FLEXRAYPHYSICALCHANNEL.ISIGNALTRIGGERINGS) sigTriggerings).addNewISIGNALTRIGGERING();
        }
        else if (sigTriggerings instanceof LINPHYSICALCHANNEL.ISIGNALTRIGGERINGS) {
            sigTriggering = ((LINPHYSICALCHANNEL.ISIGNALTRIGGERINGS) sigTriggerings).addNewISIGNALTRIGGERING();
        }
        else if (sigTriggerings instanceof ETHERNETPHYSICALCHANNEL.ISIGNALTRIGGERINGS) {
            sigTriggering = ((ETHERNETPHYSICALCHANNEL.ISIGNALTRIGGERINGS) sigTriggerings).addNewISIGNALTRIGGERING();
        }
        // Registration happens before any content is written, and the reference returned by
        // registerForUUID is the one that gets filled.
        ISIGNALTRIGGERING sigTrigg = registerForUUID(context, sigTriggering);
        fillISignalTriggering(context, sigTrigg);
    }

    /**
     * Writes SHORT-NAME first, then the signal or group reference, then the sorted port
     * references, in that element order.
     */
    private void fillISignalTriggering(AutosarExportContext41 context, ISIGNALTRIGGERING sigTriggering) {
        // SHORT-NAME
        sigTriggering.addNewSHORTNAME().setStringValue(getShortName());

        // ISIGNAL-REF
        AbstractASRISignal iSignal = getISignal();
        // A null signal writes no reference at all, so the triggering then has only its name and
        // any port refs.
        if (iSignal != null) {
            // Groups get an ISIGNAL-GROUP-REF with DEST I_SIGNAL_GROUP, and every other signal
            // kind gets an ISIGNAL-REF with DEST I_SIGNAL; both carry the signal's path as text.
            if (iSignal instanceof ASRISignalGroup) {
                ISIGNALTRIGGERING.ISIGNALGROUPREF sigRef = sigTriggering.addNewISIGNALGROUPREF();
                sigRef.setDEST(ISIGNALGROUPSUBTYPESENUM.I_SIGNAL_GROUP);
                setText(sigRef, iSignal.getPath());
            }
            else {
                ISIGNALTRIGGERING.ISIGNALREF sigRef = sigTriggering.addNewISIGNALREF();
                sigRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
                setText(sigRef, iSignal.getPath());
            }
        }

        // ISIGNAL-PORT-REFS
        List<String> signalPortRefs = getSignalPortRefs(context);
        // Sorted in place so the output order does not depend on the order the subclass returns,
        // e.g. ["/B/p2", "/A/p1"] is written as "/A/p1" then "/B/p2"; the returned list must be
        // modifiable, or Collections.sort throws UnsupportedOperationException.
        Collections.sort(signalPortRefs);
        // The ISIGNAL-PORT-REFS wrapper is created only when at least one ref exists, so no empty
        // wrapper element is written.
        if (!signalPortRefs.isEmpty()) {
            ISIGNALTRIGGERING.ISIGNALPORTREFS sigPortRefs = sigTriggering.addNewISIGNALPORTREFS();
            for (String portRef : signalPortRefs) {
                ISIGNALTRIGGERING.ISIGNALPORTREFS.ISIGNALPORTREF sigPortRef = sigPortRefs.addNewISIGNALPORTREF();
                sigPortRef.setDEST(ISIGNALPORTSUBTYPESENUM.I_SIGNAL_PORT);
                setText(sigPortRef, portRef);
            }
        }
    }

    /**
     * Subclass hook returning the port paths for this triggering; the list may be empty and is
     * sorted in place by fillISignalTriggering.
     */
    protected abstract List<String> getSignalPortRefs(AutosarExportContext41 context);

    /**
     * Subclass hook for the referenced signal or signal group; returning null leaves the reference
     * out.
     */
    protected abstract AbstractASRISignal getISignal();

    /**
     * Name of the triggered signal, supplied by each subclass.
     */
    public abstract String getSignalName();

    public SignalTimingRequirement getTiming() {
        return timing;
    }

    public void setTiming(SignalTimingRequirement timing) {
        this.timing = timing;
    }

    public SignalTimingRequirement getTimingAbgesichert() {
        return timingAbgesichert;
    }

    public void setTimingAbgesichert(SignalTimingRequirement timing) {
        this.timingAbgesichert = timing;
    }

    public AbstractFrameTriggering getFrameTriggering() {
        return frameTriggering;
    }

    public void setFrameTriggering(AbstractFrameTriggering frameTriggering) {
        this.frameTriggering = frameTriggering;
    }
}
