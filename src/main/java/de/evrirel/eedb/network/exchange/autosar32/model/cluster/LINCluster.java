/*
 * Builds the export object for one LIN bus and writes it as an AUTOSAR 3.2 LIN-CLUSTER element.
 * The constructor passes the bus to the base class. init then fills the inherited cluster fields
 * and builds one ASRLINSchedule per schedule table of the bus, in sorted order. export322 runs
 * later with an export context. It writes the stored values and the schedules that belong to the
 * ECU extract, then hands over to the physical channel that initChannel set.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.LINCLUSTER;

public class LINCluster extends AbstractCluster<LINBus, LINPhysicalChannel> {
    // Prefixes and constants
    private static final String LIN = "LIN";
    private static final String LIN_BUS_PARAMETER_SPEED = "linBusParameter.speed";
    private static final String LIN_CLUSTER_SPEED = "LIN-CLUSTER > SPEED";

    /**
     * init fills this list during construction. Field initializers run after the super constructor
     * returns, so the list already exists when init adds to it.
     */
    List<ASRLINSchedule> schedules = new ArrayList<>();

    public LINCluster(
        AutosarExportModel32 model,
        PackageCluster c,
        LINBus linBus
    ) {
        super(model, c, linBus);
        init(linBus);
    }

    private void init(LINBus linBus) {
        // Compute the maximum frame length (it is the longest of the simple or multiplexed frames).
        // A simple Frame is assume to have a size of 0 if no length is specified.
        maxFrameLength = computeMaxFrameLength(linBus);
        protocolName = LIN;

        // Parameters are looked up for the model's configuration. Without a parameter object,
        // speed and protocol version are not assigned here, and export322 skips null values.
        LINBusParameter p = linBus.getLINBusParameter(getModel().getCfg());
        if (p != null) {
            // A missing speed is reported as an ERROR against linBusParameter.speed and
            // LIN-CLUSTER > SPEED. The returned value may still be null, hence the check that
            // follows.
            speed = checkForNullException(
                AutosarValidationException.TYPE.ERROR,
                p,
                LIN_BUS_PARAMETER_SPEED,
                LIN_CLUSTER_SPEED,
                p.getSpeed()
            );
            if (speed != null) {
                // The value is scaled by 1000, so 19.2 becomes 19200. export322 later drops any
                // remaining fraction with toBigInteger.
                speed = speed.multiply(BigDecimal.valueOf(1000));
            }
            protocolVersion = p.getProtocolVersionAsString();
        }
        // Each schedule table becomes an ASRLINSchedule that refers back to this cluster. The
        // sorted order is the order in which export322 writes them.
        for (ScheduleTable schedule : CommonAutosarModel.sort(linBus.getScheduleTables(getModel().getCfg()))) {
            schedules.add(new ASRLINSchedule(getModel(), this, linBus, schedule));
        }
    }

    /**
     * Compute the maximum frame length (it is the longest of the simple or multiplexed frames).
     * A simple Frame is assume to have a size of 0 if no length is specified.
     */
    private Integer computeMaxFrameLength(LINBus linBus) {
        // Starting at 0 means a bus without schedule entries, or without any lengths, gives 0
        // rather than null, and export322 then writes 0.
        Integer length = 0;
        for (ScheduleTable t : linBus.getScheduleTables(getModel().getCfg())) {
            for (ScheduleTableEntry e : t.getScheduleTableEntries()) {
                // A plain frame replaces the maximum only when its length is set and strictly
                // greater. Each frame inside a composed entry is compared the same way. Example: a
                // frame of length 2, a composed frame holding lengths 4 and 8, and a frame with no
                // length give 8.
                if (e.getMessage() instanceof LINFrame
                    && ((LINFrame) e.getMessage()).getLength() != null
                    && ((LINFrame) e.getMessage()).getLength().intValue() > length.intValue()) {
                    length = ((LINFrame) e.getMessage()).getLength();
                } else if (e.getMessage() instanceof LINComposedFrame) {
                    for (LINFrame msg : ((LINComposedFrame) e.getMessage()).getFrames()) {
                        if (msg.getLength() != null && msg.getLength().intValue() > length.intValue()) {
                            length = msg.getLength();
                        }
                    }
                }
            }
        }
        return length;
    }

    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
        // The element returned by registerForUUID is the one filled below, so every child is added
        // to the registered LIN-CLUSTER.
        LINCLUSTER c = registerForUUID(_context, elements.addNewLINCLUSTER());

        c.setSHORTNAME(getShortName());
        // A LONG-NAME element is added only when longName is not empty; otherwise setLongName
        // receives null.
        setLongName(StringUtilities.notEmpty(longName) ? c.addNewLONGNAME() : null);

        if (protocolName != null) {
            c.setPROTOCOLNAME(protocolName);
        }
        if (protocolVersion != null) {
            c.setPROTOCOLVERSION(protocolVersion);
        }
        if (description != null) {
            setDescription(c.addNewDESC());
        }
        if (speed != null) {
            c.setSPEED(speed.toBigInteger());
        }
        if (maxFrameLength != null) {
            c.setMAXFRAMELENGTH(BigInteger.valueOf(maxFrameLength.intValue()));
        }

        // The SCHEDULE-TABLES container is added whenever any schedule exists. Each schedule is
        // written only if it belongs to the current ECU extract.
        if (!schedules.isEmpty()) {
            LINCLUSTER.SCHEDULETABLES schedTables = c.addNewSCHEDULETABLES();
            for (ASRLINSchedule schedule : schedules) {
                if (schedule.isInEcuExtract(_context)) {
                    schedule.export322(_context, schedTables);
                }
            }
        }
        // The physical channel is written last, after the cluster attributes and the schedule
        // tables.
        getChannel().export322(_context, c);
    }

    @Override
    protected void initChannel(LINBus bus) {
        setChannel(new LINPhysicalChannel(getModel(), this, bus));
    }
}
