/*
 * Builds the Schedule_tables section of an LDF text from the schedule tables of the owning
 * LDFExporter's LIN bus, filtered by the exporter's configuration. export wraps the table blocks.
 * Each table becomes a named block of entry lines, and each entry becomes one frame-and-delay
 * line. Entries without a frame are reported to the exporter's error reporter but are still
 * written. The section header and closing brace are written even when no table produces output.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.tellevo.util.FileUtils;

import java.util.Collection;

/**
 * Class to generate the section: Schedule_tables {.. }
 * 
 */
public class ScheduleTableDefExporter implements ILDFExporter
{
    /**
     * Owning exporter, which supplies the bus, the configuration and the error reporter, so every
     * export step depends on it being set.
     */
    private LDFExporter exporter;

    public ScheduleTableDefExporter(LDFExporter exporter)
    {
        setExporter(exporter);
    }

    /** exports the schedule table's definitions section */
    public String export()
    {
        StringBuffer exportBuffer = new StringBuffer();
        exportBuffer.append("Schedule_tables {").append(FileUtils.LINE_SEPARATOR).append(exportScheduleTables()).append("}").append(
                FileUtils.LINE_SEPARATOR);
        return exportBuffer.toString();
    }

    private String exportScheduleTables()
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (ScheduleTable scheduleTable : getScheduleTables())
        {
            String exportScheduleTable = exportScheduleTable(scheduleTable);
            // A table without entries yields an empty string and is left out, so no empty named
            // block appears in the section.
            if (exportScheduleTable.length() != 0)
            {
                exportBuffer.append("\t").append(LDFExporter.convertName(scheduleTable.getName())).append(" {").append(
                        FileUtils.LINE_SEPARATOR);
                exportBuffer.append(exportScheduleTable).append("\t}").append(FileUtils.LINE_SEPARATOR);
            }
        }
        return exportBuffer.toString();
    }

    private String exportScheduleTable(ScheduleTable scheduleTable)
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (ScheduleTableEntry scheduleTableEntry : scheduleTable.getScheduleTableEntries())
        {
            exportBuffer.append(exportScheduleTable(scheduleTableEntry));
        }
        return exportBuffer.toString();
    }

    private String exportScheduleTable(ScheduleTableEntry scheduleTableEntry)
    {
        StringBuffer exportBuffer = new StringBuffer();
        // The missing frame is only reported here; the line below is still written with an empty
        // name passed to convertName, so the entry keeps its place and delay in the table.
        if (scheduleTableEntry.getMessage() == null)
        {
            getExporter().getLdfErrorReporter().addScheduleTableEntryWithoutFrame(scheduleTableEntry);
        }
        // The line is two tabs, the converted frame name, " delay ", the delay time and " ms;";
        // for example, a delay time of 10 gives "... delay 10 ms;".
        exportBuffer.append("\t\t").append(
                LDFExporter.convertName(scheduleTableEntry.getMessage() != null ? scheduleTableEntry.getMessage().getName() : "")).append(
                " delay ").append(scheduleTableEntry.getDelayTime()).append(" ms;").append(FileUtils.LINE_SEPARATOR);
        return exportBuffer.toString();
    }

    public Collection<? extends ScheduleTable> getScheduleTables()
    {
        return getLinBus().getScheduleTables(exporter.getConfiguration());
    }

    public LINBus getLinBus()
    {
        return getExporter().getLinBus();
    }

    private LDFExporter getExporter()
    {
        return exporter;
    }

    private void setExporter(LDFExporter exporter)
    {
        this.exporter = exporter;
    }

}
