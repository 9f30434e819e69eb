/*
 * Models one gateway route of a PDU on an ECU, from a source bus to a target bus, and writes it as
 * an I-PDU mapping into a GATEWAY's IPDUMAPPINGS. The constructor resolves the PDU triggering on
 * each bus from the transformation's source and destination structures. It records a warning for
 * each side it cannot resolve, and copies each found triggering's message name into the inherited
 * srcMsg or targetMsg. exportInternal later writes references to those two triggerings. equals
 * identifies a route by its bus names and triggerings, and compareTo orders routes by bus and
 * message names.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.gateway;

import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;

import org.autosar.schema.r40.GATEWAY;
import org.autosar.schema.r40.IPDUMAPPING;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.TARGETIPDUREF;

public class PDURouting extends AbstractRouting<GATEWAY.IPDUMAPPINGS> {

    /**
     * Both sides report a missing triggering with this same pair of keys; only the bus passed with
     * the warning tells them apart.
     */
    private static final String TRIGGERINGS_MESSAGE_TRIGGERINGS = "TRIGGERINGS:MessageTriggerings";
    private static final String BUS_MESSAGE_TRIGGERING = "bus.messageTriggering";

    private final PDUASRTriggering srcTriggering;
    private final PDUASRTriggering targetTriggering;
    private final String sourceBus;
    private final String targetBus;

    public PDURouting(AutosarExportModel41 model, ASRGateway parent, Bus _srcBus, Bus _targetBus, ECU ecu, Transformation t) {
        // The filter is built from both buses and both structures before any lookup, so it exists
        // even when neither triggering is found.
        super(model, parent, FilterFactory.createCPUPortFilter(model, _srcBus, _targetBus, t.getSourceStructure(), t.getDestinationStructure()), _srcBus, _targetBus, ecu, t);
        this.sourceBus = getShortNameFromElement(_srcBus);
        this.targetBus = getShortNameFromElement(_targetBus);

        String sourceStruct = getShortNameFromElement(t.getSourceStructure());
        String targetStruct = getShortNameFromElement(t.getDestinationStructure());

        // A null result leaves srcMsg untouched here and later makes exportInternal skip the whole
        // route, so the warning is the only trace.
        this.srcTriggering = findPDUTriggering(sourceStruct, sourceBus);
        if (srcTriggering != null) {
            this.srcMsg = srcTriggering.msgName;
        } else {
            addException(AutosarValidationException.TYPE.WARNING, _srcBus, BUS_MESSAGE_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS);
        }

        this.targetTriggering = findPDUTriggering(targetStruct, targetBus);
        if (targetTriggering != null) {
            this.targetMsg = targetTriggering.msgName;
        } else {
            addException(AutosarValidationException.TYPE.WARNING, _targetBus, BUS_MESSAGE_TRIGGERING, TRIGGERINGS_MESSAGE_TRIGGERINGS);
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, GATEWAY.IPDUMAPPINGS elem) {
        // A mapping needs both triggerings to have been found; one missing side gives no mapping
        // at all, not a half-filled one.
        if (srcTriggering == null || targetTriggering == null) {
            return;
        }

        boolean exportableSrc = srcTriggering.isExportable(context);
        boolean exportableTrg = targetTriggering.isExportable(context);

        // Exportability is checked per side, so a mapping is written when at least one side is
        // exportable; for example, an exportable source with a non-exportable target yields an
        // IPDUMAPPING holding only SOURCEIPDUREF.
        if (!exportableSrc && !exportableTrg) {
            return;
        }

        IPDUMAPPING mapping = elem.addNewIPDUMAPPING();
        if (exportableSrc) {
            IPDUMAPPING.SOURCEIPDUREF srcRef = mapping.addNewSOURCEIPDUREF();
            srcRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
            setText(srcRef, srcTriggering.getPath());
        }
        if (exportableTrg) {
            TARGETIPDUREF.TARGETIPDUREF2 targetRef = mapping.addNewTARGETIPDU().addNewTARGETIPDUREF();
            targetRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
            setText(targetRef, targetTriggering.getPath());
        }
    }

    @Override
    public int hashCode() {
        // Equal routes must first pass super.equals, so reusing the superclass hash keeps equal
        // routes on equal hash codes.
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
        PDURouting other = (PDURouting) obj;
        // Beyond the superclass state, two routes are equal only if the source bus name, source
        // triggering, target bus name and target triggering all match, where null matches only
        // null.
        if (sourceBus == null) {
            if (other.sourceBus != null) {
                return false;
            }
        } else if (!sourceBus.equals(other.sourceBus)) {
            return false;
        }
        if (srcTriggering == null) {
            if (other.srcTriggering != null) {
                return false;
            }
        } else if (!srcTriggering.equals(other.srcTriggering)) {
            return false;
        }
        if (targetBus == null) {
            if (other.targetBus != null) {
                return false;
            }
        } else if (!targetBus.equals(other.targetBus)) {
            return false;
        }
        if (targetTriggering == null) {
            if (other.targetTriggering != null) {
                return false;
            }
        } else if (!targetTriggering.equals(other.targetTriggering)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(CommonAutosarElement element) {
        if (element instanceof PDURouting) {
            PDURouting r = (PDURouting) element;
            // Orders PDU routes by source bus, then target bus, source message and target message;
            // any other element type falls back to the superclass ordering.
            return CompareTo.lexCompareTo(sourceBus, r.sourceBus,
                    targetBus, r.targetBus,
                    srcMsg, r.srcMsg,
                    targetMsg, r.targetMsg);
        }
        return super.compareTo(element);
    }

    public final PDUASRTriggering getSrcTriggering() {
        return srcTriggering;
    }

    public final PDUASRTriggering getTargetTriggering() {
        return targetTriggering;
    }
}
