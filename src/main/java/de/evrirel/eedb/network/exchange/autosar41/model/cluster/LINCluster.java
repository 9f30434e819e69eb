/*
 * Builds the AUTOSAR LIN cluster for one LIN bus. The constructor sets the version, the short
 * name, the protocol name LIN, a protocol version read through checkForNullException and a fixed
 * baud rate. exportInternal writes these into a LIN-CLUSTER with a single conditional variant, and
 * that variant holds the physical channels container. The channel exported there is the
 * LINPhysicalChannel created by initChannel and read back through getChannel.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.LINCLUSTER;
import org.autosar.schema.r40.LINCLUSTERCONDITIONAL;

public class LINCluster extends AbstractCluster<LINBus, LINPhysicalChannel> {

    /**
     * Passed to checkForNullException together with the message key below, to identify the
     * protocol version if it is missing.
     */
    private static final String LIN_CLUSTER_PROTOCOL_VERSION = "LIN-CLUSTER:PROTOCOL-VERSION";
    private static final String LIN_BUS_PROTOCOL_VERSION = "autosar.exception.linBus.protocolVersion";
    private static final String LIN = "LIN";
    /**
     * The baud rate is always 19200, whatever the bus, because init assigns this constant
     * unconditionally.
     */
    private static final Integer constant = 19_200;
    private Integer baudrate;

    public LINCluster(AutosarExportModel41 model, PackageCluster c, LINBus linBus) {
        super(model, c, linBus);
        init(linBus);
    }

    private void init(LINBus linBus) {
        initVersion(linBus);
        setShortNameFromElement(linBus);
        protocolName = LIN;
        // Validation is reported as an ERROR for this bus, and export still guards against a null
        // protocol version.
        protocolVersion = checkForNullException(AutosarValidationException.TYPE.ERROR, linBus, LIN_BUS_PROTOCOL_VERSION,
                LIN_CLUSTER_PROTOCOL_VERSION, linBus.getLinProtocolVersionAsString(getModel().getCfg()));
        baudrate = constant;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        LINCLUSTER c = registerForUUID(context, elements.addNewLINCLUSTER());
        c.addNewSHORTNAME().setStringValue(getShortName());
        // The DESC element is written only when a description exists.
        if (description != null) {
            setDescription(c.addNewDESC());
        }
        addClusterVersion(c);
        LINCLUSTER.LINCLUSTERVARIANTS clusterVariants = c.addNewLINCLUSTERVARIANTS();
        LINCLUSTERCONDITIONAL clusterConditional = clusterVariants.addNewLINCLUSTERCONDITIONAL();
        clusterConditional.addNewPROTOCOLNAME().setStringValue(protocolName);
        if (this.protocolVersion != null) {
            clusterConditional.addNewPROTOCOLVERSION().setStringValue(protocolVersion);
        }
        // The baud rate is always written, since init always sets it.
        clusterConditional.addNewBAUDRATE().setStringValue(String.valueOf(baudrate));
        LINCLUSTERCONDITIONAL.PHYSICALCHANNELS channels = clusterConditional.addNewPHYSICALCHANNELS();
        // Exports the one LIN channel into the variant's physical channels container.
        getChannel().export(context, channels);
    }

    @Override
    protected void initChannel(LINBus bus) {
        setChannel(new LINPhysicalChannel(getModel(), this, bus));
    }
}
