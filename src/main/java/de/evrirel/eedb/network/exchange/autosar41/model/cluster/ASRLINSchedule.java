/*
 * Builds the AUTOSAR LIN schedule table for one bus from a ScheduleTable and writes it into a
 * physical channel's SCHEDULE-TABLES. The constructor keeps only entries whose frame is usable on
 * the bus. It folds the positions of dropped entries into the kept entry before them. It then
 * creates one ASRLINEntry per kept entry, passing that entry's rank and the positions it covers.
 * exportInternal later writes the table header and lets each ASRLINEntry export itself, in the
 * order the entries were created.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.LINPHYSICALCHANNEL;
import org.autosar.schema.r40.LINSCHEDULETABLE;
import org.autosar.schema.r40.RESUMEPOSITION;
import org.autosar.schema.r40.RUNMODE;
import org.autosar.schema.r40.RUNMODESIMPLE;

public class ASRLINSchedule extends AbstractModelElement<LINPHYSICALCHANNEL.SCHEDULETABLES> implements IAutosarBusName {

    /**
     * Short name of the bus, compared case-insensitively by matches.
     */
    public String busName;

    private RUNMODESIMPLE.Enum runMode;
    
    /**
     * Filled once in the constructor; when it stays empty, no TABLE-ENTRYS element is written.
     */
    private List<ASRLINEntry> tableEntries = new ArrayList<>();

    public ASRLINSchedule(AutosarExportModel41 model, AbstractModelElement<?> parent, Bus bus, ScheduleTable scheduleTable) {
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(bus, model.getCfg()),  FilterFactory.noFilter(), scheduleTable, bus);

        setShortNameFromElement(scheduleTable);
        this.busName = getShortNameFromElement(bus);
        // A null run mode from the source table becomes run-continuous.
        this.setRunMode(computeRunMode(scheduleTable.getRunMode()));

        Map<ScheduleTableEntry, Set<Integer>> validEntries = new HashMap<>();
        OrderedList<ScheduleTableEntry> orderedList = new OrderedList<>();
        initScheduleTableEntries(bus, scheduleTable, validEntries, orderedList);

        for (ScheduleTableEntry scheduleTableEntry : orderedList) {
            
            ScheduleTableFramed message = scheduleTableEntry.getMessage();
            // Rank of the entry among the kept entries, counted as the entries ordered before it,
            // so the first one gets 0.
            int relativePosition = orderedList.headSet(scheduleTableEntry).size();
            // Holds the entry's own position plus the positions of dropped entries that were
            // assigned to it.
            Set<Integer> relevantPositionsForDelay = validEntries.get(scheduleTableEntry);


            // Composed frames get only the LIN frames the model accepts for this bus; all other
            // frames use the constructor without a frame list.
            if (message instanceof LINComposedFrame) {
                tableEntries.add(new ASRLINEntry(model, this, scheduleTableEntry, model.getValidLinFrames(bus, (LINComposedFrame) message), bus, relativePosition, relevantPositionsForDelay));
            } else {
                tableEntries.add(new ASRLINEntry(model, this, scheduleTableEntry, bus, relativePosition, relevantPositionsForDelay));
            }

        }
        // Both collections are only scratch data for building tableEntries.
        validEntries.clear();
        orderedList.clear();
    }


    /**
     * Fills validEntries and orderedList in one pass over the source entries. Example: position 1
     * invalid, 2 valid A, 3 invalid, 4 valid B, 5 invalid gives A {2,3} and B {4,5}. If B sorts
     * last, B also gets 1. So every position lands on some kept entry unless none is kept.
     */
    private void initScheduleTableEntries(Bus bus, ScheduleTable scheduleTable, Map<ScheduleTableEntry, Set<Integer>> validEntries,
            OrderedList<ScheduleTableEntry> orderedList) {
        // Invalid positions seen before the first valid entry, for which no earlier entry exists
        // to take them.
        Set<Integer> initialGapPositions = new HashSet<>();
        ScheduleTableEntry auxEntry = null;
        for (ScheduleTableEntry actualEntry : scheduleTable.getScheduleTableEntries()) {
            Integer actualPosition = actualEntry.getPosition();
            if (isValidStructure(actualEntry.getMessage(), bus)) {
                if (!validEntries.containsKey(actualEntry)) {
                    validEntries.put(actualEntry, new HashSet<>());
                }
                validEntries.get(actualEntry).add(actualPosition);
                // Tracks the most recent valid entry, so the invalid positions that follow attach
                // to it.
                auxEntry = actualEntry;
            } else {
                if (auxEntry == null) {
                    initialGapPositions.add(actualPosition);
                } else {
                    if (validEntries.containsKey(auxEntry)) {
                        validEntries.get(auxEntry).add(actualPosition);
                    }

                }

            }
        }
        // The order of the list comes from OrderedList, not from the map's iteration order.
        orderedList.addAll(validEntries.keySet());

        if (!orderedList.isEmpty()) {
            ScheduleTableEntry lastEntry = orderedList.last();
            // Leading gap positions wrap around to the entry that is last in order; when no entry
            // is valid they are dropped.
            if (!initialGapPositions.isEmpty()) {
                validEntries.get(lastEntry).addAll(initialGapPositions);
            }
        }
    }
    
    /**
     * A plain LIN frame counts when its structure is valid on the bus, and a composed frame when
     * at least one active sub-frame has a valid structure. A diagnostic frame always counts, and
     * anything else, null included, never does.
     */
    private boolean isValidStructure(ScheduleTableFramed frame, Bus bus) {
        if (frame instanceof LINFrame) {
            return getModel().isValidStructureOnBus(((LINFrame) frame).getMessageStructure(), bus);
        } else if (frame instanceof LINComposedFrame) {
            for (LINFrame f : ((LINComposedFrame) frame).getFrames()) {
                if (f.isActive(getModel().getCfg()) && getModel().isValidStructureOnBus(f.getMessageStructure(), bus)) {
                    return true;
                }
            }
        }else if (frame instanceof LINDiagnosticFrame) {
            return true;
        }
        return false;
    }

    private RUNMODESIMPLE.Enum computeRunMode(ScheduleTable.LINRunMode mode) {
        if (mode != null && mode.equals(ScheduleTable.LINRunMode.RUNONCE)) {
            return RUNMODE.RUN_ONCE;
        } else {
            return RUNMODE.RUN_CONTINUOUS;
        }
    }

    @Override
    public void exportInternal(AutosarExportContext41 context, LINPHYSICALCHANNEL.SCHEDULETABLES schedTables) {
        LINSCHEDULETABLE linscheduletable = registerForUUID(context, schedTables.addNewLINSCHEDULETABLE());

        linscheduletable.addNewSHORTNAME().setStringValue(getShortName());

        // The run mode enum is written in its string form.
        linscheduletable.addNewRUNMODE().setStringValue(String.valueOf(getRunMode()));
        // The resume position is always continue-at-its-position, whatever the source table says.
        linscheduletable.addNewRESUMEPOSITION().set(RESUMEPOSITION.CONTINUE_AT_IT_POSITION);

        if (!tableEntries.isEmpty()) {
            LINSCHEDULETABLE.TABLEENTRYS entries = linscheduletable.addNewTABLEENTRYS();
            for (ASRLINEntry e : tableEntries) {
                e.export(context, entries);
            }
        }
    }

    public RUNMODESIMPLE.Enum getRunMode() {
        return runMode;
    }

    public void setRunMode(RUNMODESIMPLE.Enum runMode) {
        this.runMode = runMode;
    }

    @Override
    public boolean matches(String bus) {
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    @Override
    public String getBusName() {
        return busName;
    }
}
