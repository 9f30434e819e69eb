/*
 * Holds the slot ID, base cycle and cycle repetition of one absolutely scheduled FlexRay timing
 * and writes them into a frame triggering's timings container. The constructor copies the slot ID
 * as given. It passes the base cycle and cycle repetition through the inherited
 * checkForNullException with the error type and labels naming the source attribute and the AUTOSAR
 * element. On export the cycle repetition number is turned into the schema's enum. Only the powers
 * of two from 1 to 64 have an enum value.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import org.autosar.x322.ABSOLUTELYSCHEDULEDTIMING;
import org.autosar.x322.CYCLEREPETITIONTYPE;
import org.autosar.x322.FLEXRAYFRAMETRIGGERING;

public class FlexRayAbsolutelyScheduledTiming extends AbstractModelElement
{

    /**
     * The two "absolutelyScheduledTable" labels name source attributes; the two
     * "COMMUNICATION-CYCLE" labels name the matching AUTOSAR elements.
     */
    private static final String ABSOLUTELY_SCHEDULED_TABLE_CYCLE_REPETITION = "absolutelyScheduledTable.cycleRepetition";
    private static final String COMMUNICATION_CYCLE_CYCLE_REPETITION = "COMMUNICATION-CYCLE > CYCLE-REPETITION";
    private static final String COMMUNICATION_CYCLE_BASE_CYCLE = "COMMUNICATION-CYCLE > BASE-CYCLE";
    private static final String ABSOLUTELY_SCHEDULED_TABLE_BASE_CYCLE = "absolutelyScheduledTable.baseCycle";
    private Integer baseCycle;
    private Integer cycleRepetition;
    private Integer slotId;

    public FlexRayAbsolutelyScheduledTiming(AutosarExportModel32 model, AbstractModelElement parent, Bus bus, PDUTriggering pduTriggering, AbsolutelyScheduledTiming ast)
    {
        super(model, parent, ast, bus, pduTriggering);

        setSlotId(ast.getSlotId());

        setBaseCycle(checkForNullException(AutosarValidationException.TYPE.ERROR, ast, ABSOLUTELY_SCHEDULED_TABLE_BASE_CYCLE, COMMUNICATION_CYCLE_BASE_CYCLE, ast.getBaseCycle()));
        setCycleRepetition(checkForNullException(AutosarValidationException.TYPE.ERROR, ast, ABSOLUTELY_SCHEDULED_TABLE_CYCLE_REPETITION, COMMUNICATION_CYCLE_CYCLE_REPETITION,
                ast.getCycleRepetition()));

    }

    public void export322(FLEXRAYFRAMETRIGGERING.ABSOLUTELYSCHEDULEDTIMINGS timings)
    {
        ABSOLUTELYSCHEDULEDTIMING ast = timings.addNewABSOLUTELYSCHEDULEDTIMING();

        // The slot ID is optional: SLOT-ID is left out when it is null.
        if (getSlotId() != null)
        {
            ast.setSLOTID(asBigInteger(getSlotId()));
        }
        // COMMUNICATION-CYCLE is always written, even when both values below are missing and it
        // stays empty.
        ABSOLUTELYSCHEDULEDTIMING.COMMUNICATIONCYCLE commCycle = ast.addNewCOMMUNICATIONCYCLE();
        if (getCycleRepetitionAsEnum() != null || getBaseCycle() != null)
        {
            // One CYCLE-REPETITION child is created if either value is present; each value is then
            // set only if it exists.
            commCycle.addNewCYCLEREPETITION();
            if (getCycleRepetitionAsEnum() != null)
            {
                commCycle.getCYCLEREPETITION().setCYCLEREPETITION(getCycleRepetitionAsEnum());
            }
            if (getBaseCycle() != null)
            {
                commCycle.getCYCLEREPETITION().setBASECYCLE(asBigInteger(getBaseCycle()));
            }
        }
    }

    /**
     * Maps the repetition count to the schema enum: 8 gives CYCLE_REPETITION_8, while 3 or 128
     * give null, so no repetition value is written for them.
     */
    private CYCLEREPETITIONTYPE.Enum getCycleRepetitionAsEnum()
    {
        if (getCycleRepetition() == null)
            return null;
        switch (getCycleRepetition())
        {
            case 1:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_1;
            case 2:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_2;
            case 4:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_4;
            case 8:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_8;
            case 16:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_16;
            case 32:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_32;
            case 64:
                return CYCLEREPETITIONTYPE.CYCLE_REPETITION_64;
            default:
                return null;
        }

    }

    public Integer getSlotId()
    {
        return slotId;
    }

    public void setSlotId(Integer slotId)
    {
        this.slotId = slotId;
    }

    public Integer getCycleRepetition()
    {
        return cycleRepetition;
    }

    public void setCycleRepetition(Integer cycleRepetition)
    {
        this.cycleRepetition = cycleRepetition;
    }

    public Integer getBaseCycle()
    {
        return baseCycle;
    }

    public void setBaseCycle(Integer baseCycle)
    {
        this.baseCycle = baseCycle;
    }

}
