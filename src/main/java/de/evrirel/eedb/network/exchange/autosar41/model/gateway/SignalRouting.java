/*
 * Models one gateway route of a single signal on an ECU and writes it as an I-signal mapping into
 * a GATEWAY's SIGNALMAPPINGS. The constructor takes the buses, the structures and the signal of
 * each side from a sub-transformation. It looks up the signal triggering for each side by
 * structure, bus and signal, warns for each side not found, and copies the message name of each
 * found triggering into the inherited srcMsg or targetMsg. exportInternal writes a mapping only
 * when both triggerings exist. equals and compareTo identify a route by the bus, message and
 * signal names of both sides.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;

import org.autosar.schema.r40.GATEWAY;
import org.autosar.schema.r40.ISIGNALMAPPING;
import org.autosar.schema.r40.ISIGNALTRIGGERINGSUBTYPESENUM;

public class SignalRouting extends AbstractRouting<GATEWAY.SIGNALMAPPINGS> {

    /**
     * Both sides report a missing signal triggering with this same pair of keys; only the bus
     * passed with the warning differs.
     */
    private static final String TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS = "TRIGGERINGS:MessageTriggerings:SignalTriggerings";
    private static final String BUS_SIGNAL_TRIGGERING = "bus.signalTriggering";

    /**
     * Unlike the other fields these are package-private and not final, so code in this package can
     * read or replace them before exportInternal reads them.
     */
    SignalTriggering sourceTrig;
    SignalTriggering targetTrig;

    private final String sourceSignal;

    private final String targetSignal;

    private final String sourceBus;

    private final String targetBus;

    public SignalRouting(AutosarExportModel41 model, ASRGateway parent, Bus _srcBus, Bus _targetBus, ECU ecu, SubTransformation subTrafo) {
        super(model, parent, FilterFactory.createCPUPortFilter(model, _srcBus, _targetBus, subTrafo.getSourceStructure(), subTrafo.getDestinationStructure()), _srcBus, _targetBus, ecu, subTrafo);
        this.sourceBus = getShortNameFromElement(_srcBus);
        this.targetBus = getShortNameFromElement(_targetBus);

        String sourceStruct = getShortNameFromElement(subTrafo.getSourceStructure());
        String targetStruct = getShortNameFromElement(subTrafo.getDestinationStructure());

        // The signal names come from the sub-info of each side and narrow the triggering lookup
        // beyond structure and bus.
        this.sourceSignal = getShortNameFromElement(subTrafo.getSourceSubInfo().getSignal());
        this.targetSignal = getShortNameFromElement(subTrafo.getDestinationSubInfo().getSignal());

        // On a miss srcMsg is not assigned here, so equals and compareTo see whatever value the
        // superclass holds for it.
        this.sourceTrig = findSignalTriggering(sourceStruct, sourceBus, sourceSignal);
        if (sourceTrig != null) {
            this.srcMsg = sourceTrig.msgName;
        } else {
            addException(AutosarValidationException.TYPE.WARNING, _srcBus, BUS_SIGNAL_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS);
        }

        this.targetTrig = findSignalTriggering(targetStruct, targetBus, targetSignal);
        if (targetTrig != null) {
            this.targetMsg = targetTrig.msgName;
        } else {
            addException(AutosarValidationException.TYPE.WARNING, _targetBus, BUS_SIGNAL_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS_SIGNAL_TRIGGERINGS);
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, GATEWAY.SIGNALMAPPINGS signalMappings) {
        // There is no exportability check as in PDURouting: once both triggerings exist, both
        // references are written, each typed as I_SIGNAL_TRIGGERING and pointing at the
        // triggering's path.
        if (sourceTrig == null || targetTrig == null) {
            return;
        }

        ISIGNALMAPPING mapping = signalMappings.addNewISIGNALMAPPING();

        ISIGNALMAPPING.SOURCESIGNALREF sourceRef = mapping.addNewSOURCESIGNALREF();
        sourceRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
        setText(sourceRef, sourceTrig.getPath());

        ISIGNALMAPPING.TARGETSIGNALREF targetRef = mapping.addNewTARGETSIGNALREF();
        targetRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
        setText(targetRef, targetTrig.getPath());
    }

    @Override
    public int hashCode() {
        // equals requires super.equals first, so the superclass hash stays consistent for routes
        // that are equal here.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SignalRouting other = (SignalRouting) obj;
        // Equality compares names, not triggering objects: bus, message and signal on each side,
        // with null matching only null; two routes with the same names but distinct
        // SignalTriggering instances are equal.
        if (sourceBus == null) {
            if (other.sourceBus != null) {
                return false;
            }
        } else if (!sourceBus.equals(other.sourceBus)) {
            return false;
        }
        if (srcMsg == null) {
            if (other.srcMsg != null) {
                return false;
            }
        } else if (!srcMsg.equals(other.srcMsg)) {
            return false;
        }
        if (sourceSignal == null) {
            if (other.sourceSignal != null) {
                return false;
            }
        } else if (!sourceSignal.equals(other.sourceSignal)) {
            return false;
        }
        if (targetBus == null) {
            if (other.targetBus != null) {
                return false;
            }
        } else if (!targetBus.equals(other.targetBus)) {
            return false;
        }
        if (targetMsg == null) {
            if (other.targetMsg != null) {
                return false;
            }
        } else if (!targetMsg.equals(other.targetMsg)) {
            return false;
        }
        if (targetSignal == null) {
            if (other.targetSignal != null) {
                return false;
            }
        } else if (!targetSignal.equals(other.targetSignal)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(CommonAutosarElement element) {
        if (element instanceof SignalRouting) {
            SignalRouting r = (SignalRouting) element;
            // Pairs are passed in the order source bus, target bus, source message, target
            // message, source signal, target signal; routes sharing buses and messages, such as
            // signals A and B between the same two messages, are told apart only by the signal
            // names.
            return CompareTo.lexCompareTo(sourceBus, r.sourceBus,
                    targetBus, r.targetBus,
                    srcMsg, r.srcMsg,
                    targetMsg, r.targetMsg,
                    sourceSignal, r.sourceSignal,
                    targetSignal, r.targetSignal);
        }

        return super.compareTo(element);
    }

    /**
     * Returns null when the lookup in the constructor failed; the same holds for getTargetTrig.
     */
    public final SignalTriggering getSourceTrig() {
        return sourceTrig;
    }

    public final SignalTriggering getTargetTrig() {
        return targetTrig;
    }
}
