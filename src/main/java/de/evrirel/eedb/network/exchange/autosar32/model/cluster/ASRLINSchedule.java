/*
 * Converts one LIN schedule table of a bus into an AUTOSAR 3.2 LIN-SCHEDULE-TABLE element. The
 * constructor reads the short names, priority, run mode and scheduled frame names from the
 * schedule once. export322 later writes the stored values into the cluster's schedule tables. The
 * collected frame names, together with the bus name, decide whether the schedule belongs to an ECU
 * extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.autosar.x322.LINCLUSTER;
import org.autosar.x322.LINSCHEDULETABLE;
import org.autosar.x322.RUNMODE;

public class ASRLINSchedule extends AbstractModelElement implements IAutosarBusName, IECUFilterable {
    /**
     * Both labels are handed to the priority check in the constructor together with the schedule.
     */
    private static final String LIN_SCHEDULE_TABLE_PRIORITY = "LIN-SCHEDULE-TABLE > PRIORITY";

    private static final String SCHEDULE_TABLE_PRIORITY = "scheduleTable.priority";

    public String busName;

    private Integer priority;

    private RUNMODE.Enum runMode;

    /**
     * Short names of the messages scheduled in this table; the set keeps each name once even when
     * a frame appears in several entries.
     */
    private final Set<String> frameNames = new HashSet<>();

    public ASRLINSchedule(final AutosarExportModel32 model, final AbstractModelElement parent,
                    final Bus bus, final ScheduleTable schedule) {
        super(model, parent, schedule, bus);
        setShortNameFromElement(schedule);
        busName = getShortNameFromElement(bus);
        // The priority value goes through checkForNullException with type ERROR and both labels
        // before it is stored.
        setPriority(
                        checkForNullException(AutosarValidationException.TYPE.ERROR, schedule, SCHEDULE_TABLE_PRIORITY,
                                        LIN_SCHEDULE_TABLE_PRIORITY, schedule.getPriority()));
        setRunMode(computeRunMode(schedule.getRunMode()));
        for (final ScheduleTableEntry scheduleTableEntry : schedule.getScheduleTableEntries()) {
            // Entries without a message are skipped, so a schedule with no messages leaves
            // frameNames empty.
            if (scheduleTableEntry.getMessage() != null) {
                frameNames.add(getShortNameFromElement(scheduleTableEntry.getMessage()));
            }
        }
    }

    /**
     * Only RUNONCE maps to RUN_ONCE; null and every other source mode give RUN_CONTINUOUS.
     */
    private RUNMODE.Enum computeRunMode(final ScheduleTable.LINRunMode runMode32) {
        if (runMode32 != null) {
            if (runMode32.equals(ScheduleTable.LINRunMode.RUNONCE)) {
                return RUNMODE.RUN_ONCE;
            } else {
                return RUNMODE.RUN_CONTINUOUS;
            }
        }
        return RUNMODE.RUN_CONTINUOUS;
    }

    public void export322(final AutosarExportContext32 _context, final LINCLUSTER.SCHEDULETABLES schedTables) {
        // The new table is created inside schedTables and registered for a UUID before any
        // attribute is set.
        final LINSCHEDULETABLE table = registerForUUID(_context, schedTables.addNewLINSCHEDULETABLE());
        table.setSHORTNAME(getShortName());
        // Priority is written only when present, converted from Integer to BigInteger, so 3
        // becomes BigInteger 3.
        if (getPriority() != null) {
            table.setPRIORITY(BigInteger.valueOf(getPriority().intValue()));
        }
        table.setRUNMODE(getRunMode());
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(final Integer integer) {
        priority = integer;
    }

    public RUNMODE.Enum getRunMode() {
        return runMode;
    }

    public void setRunMode(final RUNMODE.Enum runMode) {
        this.runMode = runMode;
    }

    @Override
    public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
        // Returns true at the first frame name the model reports as contained on this bus for the
        // context's hashed ECU names; with no frame names the result is false.
        for (final String frameName : frameNames) {
            if (getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(), frameName,
                            busName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matches(final String bus) {
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    @Override
    public String getBusName() {
        return busName;
    }

}
