/*
 * Holds the slot id, base cycle and cycle repetition of one FlexRay frame and writes them as a
 * single absolutely scheduled timing entry inside a frame triggering's timings container. The
 * constructor reads the three values once from the transient frame. exportInternal, reached
 * through the inherited export, then builds a timing with a communication cycle and
 * cycle-repetition block and adds each value only when it is present. Cycle repetition is first
 * translated into a schema enum, so counts that have no enum constant are left out of the output.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.List;

import org.autosar.schema.r40.CYCLEREPETITION;
import org.autosar.schema.r40.CYCLEREPETITIONTYPE;
import org.autosar.schema.r40.CYCLEREPETITIONTYPESIMPLE;
import org.autosar.schema.r40.FLEXRAYABSOLUTELYSCHEDULEDTIMING;
import org.autosar.schema.r40.FLEXRAYFRAMETRIGGERING;

public class FlexRayAbsolutelyScheduledTiming
        extends AbstractModelElement<FLEXRAYFRAMETRIGGERING.ABSOLUTELYSCHEDULEDTIMINGS> {
    private Integer baseCycle;
    private Integer cycleRepetition;
    private Integer slotId;

    public FlexRayAbsolutelyScheduledTiming(AutosarExportModel41 model, FlexRayFrameASRTriggering parent, Bus bus,
            TransientFlexRayFrame tFrame, List<IDBObject> uuids) {
        // The filters are built from the bus, from the parent triggering (for the ECU filter) and
        // from FilterFactory.noFilter(); the uuids list is turned into an array, so it must not be
        // null.
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createParentEcuFilter(parent), FilterFactory.noFilter(), uuids.toArray(new IDBObject[0]));
        // The values are read once here, so the timing exports whatever tFrame held at
        // construction unless a setter changes it later.
        setSlotId(tFrame.getSlotId());
        setBaseCycle(tFrame.getBaseCycle());
        setCycleRepetition(tFrame.getCycleRepetition());
    }

    @Override
    protected void exportInternal(@SuppressWarnings("unused") AutosarExportContext41 context,
            FLEXRAYFRAMETRIGGERING.ABSOLUTELYSCHEDULEDTIMINGS astsElement) {
        FLEXRAYABSOLUTELYSCHEDULEDTIMING astElement = astsElement.addNewFLEXRAYABSOLUTELYSCHEDULEDTIMING();
        // The communication cycle and its cycle-repetition container are created unconditionally,
        // so they are present in the output even when both the base cycle and the repetition are
        // null.
        FLEXRAYABSOLUTELYSCHEDULEDTIMING.COMMUNICATIONCYCLE commCycle = astElement.addNewCOMMUNICATIONCYCLE();
        CYCLEREPETITION cycleRepetitionElement = commCycle.addNewCYCLEREPETITION();
        if (getBaseCycle() != null) {
            cycleRepetitionElement.addNewBASECYCLE()
                    .setStringValue(String.valueOf(getBaseCycle()));
        }
        // A null here covers both a missing repetition and an unsupported one: a repetition of 3
        // drops this child, while a base cycle of 0 is still written.
        if (getCycleRepetitionAsEnum() != null) {
            cycleRepetitionElement.addNewCYCLEREPETITION()
                    .setStringValue(String.valueOf(getCycleRepetitionAsEnum()));
        }
        if (getSlotId() != null) {
            astElement.addNewSLOTID().setStringValue(String.valueOf(getSlotId()));
        }
    }

    /**
     * Maps a repetition count to the schema enum by exact match: 1, 2, 4, 5, 8, 10, 16, 20, 32,
     * 40, 50 and 64 each have a constant, so 16 gives CYCLE_REPETITION_16; null and any other
     * count give null.
     */
    private CYCLEREPETITIONTYPESIMPLE.Enum getCycleRepetitionAsEnum() {
        if (getCycleRepetition() == null) {
            return null;
        }
        // The switch unboxes the Integer, which is why the null case must return before this
        // point.
        switch (getCycleRepetition()) {
            case 1:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_1;
            case 2:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_2;
            case 4:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_4;
            case 5:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_5;
            case 8:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_8;
            case 10:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_10;
            case 16:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_16;
            case 20:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_20;
            case 32:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_32;
            case 40:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_40;
            case 50:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_50;
            case 64:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_64;
            default:
                return null;
        }
    }

    public Integer getSlotId() {
        return slotId;
    }

    /**
     * The setters are public, so a caller can change a value between construction and export, and
     * export writes the latest value.
     */
    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }

    public Integer getCycleRepetition() {
        return cycleRepetition;
    }

    public void setCycleRepetition(Integer cycleRepetition) {
        this.cycleRepetition = cycleRepetition;
    }

    public Integer getBaseCycle() {
        return baseCycle;
    }

    public void setBaseCycle(Integer baseCycle) {
        this.baseCycle = baseCycle;
    }
}
