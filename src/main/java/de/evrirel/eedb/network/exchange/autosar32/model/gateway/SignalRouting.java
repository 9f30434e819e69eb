/*
 * One signal mapping of a gateway. For a sub-transformation and a source and target bus pair, it
 * finds the signal triggering on each side that matches the structure, bus and signal names. A
 * missing triggering raises a warning and leaves that side null, in which case export322 writes
 * nothing. The message names taken from the triggerings feed equality, ordering and the
 * ECU-extract check, together with the bus and signal names.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;

import org.autosar.x322.GATEWAY;
import org.autosar.x322.ISIGNALTRIGGERINGSUBTYPESENUM;
import org.autosar.x322.SIGNALMAPPING;

public class SignalRouting extends AbstractRouting implements IECUFilterable {

    private static final String TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS = "TRIGGERINGS > MessageTriggerings > SignalTriggerings";
    private static final String BUS_SIGNAL_TRIGGERING = "bus.signalTriggering";
    /**
     * Set once in the constructor and null when no matching triggering exists; both are
     * package-private and not final, unlike the name fields below.
     */
    SignalTriggering sourceTrig;
    SignalTriggering targetTrig;
    /**
     * Signal short names taken from the sub-transformation's source and destination info; they are
     * part of equality, hashing and ordering.
     */
    private final String sourceSignal;
    private final String targetSignal;
    private final String sourceBus;
    private final String targetBus;

    public SignalRouting(AutosarExportModel32 model, ASRGateway parent, Bus _srcBus, Bus _targetBus, ECU ecu,
            SubTransformation subTrafo) {
        super(model, parent,_srcBus,_targetBus,ecu,subTrafo);
        this.sourceBus = this.getShortNameFromElement(_srcBus);
        this.targetBus = this.getShortNameFromElement(_targetBus);
        String sourceStruct = this.getShortNameFromElement(subTrafo.getSourceStructure());
        String targetStruct = this.getShortNameFromElement(subTrafo.getDestinationStructure());
        // The sub-infos are non-null here because ASRGateway skips sub-transformations that lack
        // either one.
        this.sourceSignal = this.getShortNameFromElement(subTrafo.getSourceSubInfo().getSignal());
        this.targetSignal = this.getShortNameFromElement(subTrafo.getDestinationSubInfo().getSignal());

        // A match needs structure, bus and signal together, so the same signal on a different bus
        // gives a different triggering or none at all.
        this.sourceTrig = this.findSignalTriggering(sourceStruct, this.sourceBus, this.sourceSignal);
        if (this.sourceTrig != null) {
            this.srcMsg = this.sourceTrig.msgName;
        } else {
            this.addException(AutosarValidationException.TYPE.WARNING, _srcBus, BUS_SIGNAL_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS);
        }
        this.targetTrig = this.findSignalTriggering(targetStruct, this.targetBus, this.targetSignal);
        if (this.targetTrig != null) {
            this.targetMsg = this.targetTrig.msgName;
        } else {
            this.addException(AutosarValidationException.TYPE.WARNING, _targetBus, BUS_SIGNAL_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS);
        }
    }

    /**
     * Adds one signal mapping whose source and target references are typed as I_SIGNAL_TRIGGERING
     * and carry the triggering paths; nothing is added unless both triggerings were found.
     */
    public void export322(GATEWAY.SIGNALMAPPINGS signalMappings) {
        if (this.sourceTrig != null && this.targetTrig != null) {
            SIGNALMAPPING mapping = signalMappings.addNewSIGNALMAPPING();
            SIGNALMAPPING.SOURCESIGNALREF sourceRef = mapping.addNewSOURCESIGNALREF();
            sourceRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
            setText(sourceRef, this.sourceTrig.getPath());
            SIGNALMAPPING.TARGETSIGNALREF targetRef = mapping.addNewTARGETSIGNALREF();
            targetRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
            setText(targetRef, this.targetTrig.getPath());
        }

    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // Each side must be found among the extract's hashed ECU names by signal, message and bus.
        // Unlike PDURouting, no null check guards the message names, so a null name from a failed
        // lookup goes straight to isEcuContains.
        boolean result1 = getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(),
            this.sourceSignal, this.srcMsg, this.sourceBus);
        boolean result2 = getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(),
            this.targetSignal, this.targetMsg, this.targetBus);

        return result1 && result2;
    }

    public final SignalTriggering getSourceTrig() {
        return this.sourceTrig;
    }

    public final SignalTriggering getTargetTrig() {
        return this.targetTrig;
    }

    /**
     * Mixes the bus and signal names into the superclass hash; equals compares these fields as
     * well as the message names.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.sourceBus == null ? 0 : this.sourceBus.hashCode());
        result = prime * result + (this.sourceSignal == null ? 0 : this.sourceSignal.hashCode());
        result = prime * result + (this.targetBus == null ? 0 : this.targetBus.hashCode());
        result = prime * result + (this.targetSignal == null ? 0 : this.targetSignal.hashCode());
        return result;
    }

    /**
     * After the identity, superclass and runtime-class checks, compares source bus, message and
     * signal, then target bus, message and signal, each null-safe; the triggerings themselves are
     * not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SignalRouting other = (SignalRouting) obj;
        if (this.sourceBus == null) {
            if (other.sourceBus != null) {
                return false;
            }
        } else if (!this.sourceBus.equals(other.sourceBus)) {
            return false;
        }
        if (this.srcMsg == null) {
            if (other.srcMsg != null) {
                return false;
            }
        } else if (!this.srcMsg.equals(other.srcMsg)) {
            return false;
        }
        if (this.sourceSignal == null) {
            if (other.sourceSignal != null) {
                return false;
            }
        } else if (!this.sourceSignal.equals(other.sourceSignal)) {
            return false;
        }
        if (this.targetBus == null) {
            if (other.targetBus != null) {
                return false;
            }
        } else if (!this.targetBus.equals(other.targetBus)) {
            return false;
        }
        if (this.targetMsg == null) {
            if (other.targetMsg != null) {
                return false;
            }
        } else if (!this.targetMsg.equals(other.targetMsg)) {
            return false;
        }
        if (this.targetSignal == null) {
            if (other.targetSignal != null) {
                return false;
            }
        } else if (!this.targetSignal.equals(other.targetSignal)) {
            return false;
        }
        return true;
    }

    /**
     * The sort key is source bus, target bus, source message, target message, source signal and
     * target signal in that order, so mappings between the same pair of messages sort together and
     * are ordered by signal name; other element types use the superclass order.
     */
    @Override
    public int compareTo(CommonAutosarElement element) {
        if (element instanceof SignalRouting) {
            SignalRouting r = (SignalRouting) element;
            return CompareTo.lexCompareTo(this.sourceBus, r.sourceBus, this.targetBus, r.targetBus, this.srcMsg, r.srcMsg,
                this.targetMsg, r.targetMsg, this.sourceSignal, r.sourceSignal, this.targetSignal, r.targetSignal);
        }
        return super.compareTo(element);
    }

}
