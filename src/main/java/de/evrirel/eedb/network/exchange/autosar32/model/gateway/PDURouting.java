/*
 * One I-PDU mapping of a gateway. For a one-to-one transformation and one source and target bus
 * pair, it looks up the PDU triggerings of the source and destination structures on those buses. A
 * missing triggering raises a warning and leaves that side null, and export322 then writes nothing
 * for this routing. equals and hashCode use bus names and triggerings, while ordering uses bus and
 * message names; ASRGateway relies on both to sort routings and drop duplicates.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;

import org.autosar.x322.GATEWAY;
import org.autosar.x322.IPDUMAPPING;
import org.autosar.x322.IPDUTRIGGERINGSUBTYPESENUM;
import org.autosar.x322.SOURCEIPDUREF;
import org.autosar.x322.TARGETIPDUREF;

public class PDURouting extends AbstractRouting implements IECUFilterable {

    /**
     * Fixed arguments passed with each missing-triggering warning below.
     */
    private static final String TRIGGERINGS_MESSAGE_TRIGGERINGS = "TRIGGERINGS > MessageTriggerings";
    private static final String BUS_MESSAGE_TRIGGERING = "bus.messageTriggering";
    private final PDUASRTriggering srcTriggering;
    private final PDUASRTriggering targetTriggering;
    private final String sourceBus;
    private final String targetBus;

    public PDURouting(AutosarExportModel32 model, ASRGateway parent, Bus _srcBus, Bus _targetBus, ECU ecu,
            Transformation t) {
        super(model, parent,_srcBus,_targetBus,ecu,t);
        this.sourceBus = this.getShortNameFromElement(_srcBus);
        this.targetBus = this.getShortNameFromElement(_targetBus);
        final String sourceStruct = this.getShortNameFromElement(t.getSourceStructure());
        final String targetStruct = this.getShortNameFromElement(t.getDestinationStructure());

        // Source and target are looked up independently, so one side can succeed while the other
        // only adds a warning; srcMsg and targetMsg are set only when their lookup succeeds.
        this.srcTriggering = this.findPDUTriggering(sourceStruct, this.sourceBus);
        if (this.srcTriggering != null) {
            this.srcMsg = this.srcTriggering.msgName;
        } else {
            this.addException(AutosarValidationException.TYPE.WARNING, _srcBus, BUS_MESSAGE_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS);
        }
        this.targetTriggering = this.findPDUTriggering(targetStruct, this.targetBus);
        if (this.targetTriggering != null) {
            this.targetMsg = this.targetTriggering.msgName;
        } else {
            this.addException(AutosarValidationException.TYPE.WARNING, _targetBus, BUS_MESSAGE_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS);
        }
    }

    /**
     * Writes one I-PDU mapping whose source and target references are typed as I_PDU_TRIGGERING
     * and hold the triggering paths; it is skipped entirely unless both triggerings were found.
     */
    public void export322(GATEWAY.IPDUMAPPINGS elem) {
        if (this.srcTriggering != null && this.targetTriggering != null) {
            final IPDUMAPPING mapping = elem.addNewIPDUMAPPING();
            SOURCEIPDUREF.SOURCEIPDUREF2 srcRef = mapping.addNewSOURCEIPDU().addNewSOURCEIPDUREF();
            srcRef.setDEST(IPDUTRIGGERINGSUBTYPESENUM.I_PDU_TRIGGERING);
            setText(srcRef, this.srcTriggering.getPath());
            TARGETIPDUREF.TARGETIPDUREF2 targetRef = mapping.addNewTARGETIPDU().addNewTARGETIPDUREF();
            targetRef.setDEST(IPDUTRIGGERINGSUBTYPESENUM.I_PDU_TRIGGERING);
            setText(targetRef, this.targetTriggering.getPath());
        }
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // In the extract only if both message names are known and the model places each message on
        // its bus among the extract's hashed ECU names; the null checks short-circuit before any
        // model call.
        return this.srcMsg != null
            && this.targetMsg != null
            && getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(), this.srcMsg,
                this.sourceBus)
            && getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(), this.targetMsg,
                this.targetBus);
    }

    public final PDUASRTriggering getSrcTriggering() {
        return this.srcTriggering;
    }

    public final PDUASRTriggering getTargetTriggering() {
        return this.targetTriggering;
    }

    /**
     * Folds the same four fields that equals compares into the superclass hash, using 31 as the
     * multiplier and 0 for null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.sourceBus == null ? 0 : this.sourceBus.hashCode());
        result = prime * result + (this.srcTriggering == null ? 0 : this.srcTriggering.hashCode());
        result = prime * result + (this.targetBus == null ? 0 : this.targetBus.hashCode());
        result = prime * result + (this.targetTriggering == null ? 0 : this.targetTriggering.hashCode());
        return result;
    }

    /**
     * Requires superclass equality and the same runtime class, then null-safe equality of the
     * source bus, source triggering, target bus and target triggering; message names are not
     * compared.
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
        final PDURouting other = (PDURouting) obj;
        if (this.sourceBus == null) {
            if (other.sourceBus != null) {
                return false;
            }
        } else if (!this.sourceBus.equals(other.sourceBus)) {
            return false;
        }
        if (this.srcTriggering == null) {
            if (other.srcTriggering != null) {
                return false;
            }
        } else if (!this.srcTriggering.equals(other.srcTriggering)) {
            return false;
        }
        if (this.targetBus == null) {
            if (other.targetBus != null) {
                return false;
            }
        } else if (!this.targetBus.equals(other.targetBus)) {
            return false;
        }
        if (this.targetTriggering == null) {
            if (other.targetTriggering != null) {
                return false;
            }
        } else if (!this.targetTriggering.equals(other.targetTriggering)) {
            return false;
        }
        return true;
    }

    /**
     * Orders PDU routings by source bus, then target bus, source message and target message, so
     * two routings on the same buses are ordered by source message name; other element types use
     * the superclass order.
     */
    @Override
    public int compareTo(CommonAutosarElement element) {
        if (element instanceof PDURouting) {
            PDURouting r = (PDURouting) element;
            return CompareTo.lexCompareTo(this.sourceBus, r.sourceBus, this.targetBus, r.targetBus, this.srcMsg, r.srcMsg,
                this.targetMsg, r.targetMsg);
        }
        return super.compareTo(element);
    }

}
