/*
 * Builds and exports a CAN cluster for one CAN bus. The constructor reads the protocol data and
 * baud rates from the bus and the configuration. exportInternal writes these into a CAN-CLUSTER
 * element with one conditional variant and then hands over to the CANPhysicalChannel to write its
 * channel inside that variant. Missing baud rates are reported through checkForNullException with
 * type ERROR.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.CANCLUSTER;
import org.autosar.schema.r40.CANCLUSTERCONDITIONAL;

public class CANCluster extends AbstractCluster<CANBus, CANPhysicalChannel> {
    private static final String _2_0 = "2.0";
    private static final String CAN = "CAN";
    private static final String BAUDRATE_KEY = "CAN-CLUSTER:BAUDRATE";
    private static final String BAUDRATE_MSG = "autosar.exception.canCluster.baudrate";
    /**
     * The classic rate comes from getDbcBaudrate; fdBaudrate is set from getDbBaudrate only for FD
     * buses and otherwise stays null.
     */
    private Integer baudrate;
    private Integer fdBaudrate;

    public CANCluster(AutosarExportModel41 model, PackageCluster c, CANBus canBus) {
        super(model, c, canBus);
        init(canBus);
    }

    @Override
    protected void initChannel(CANBus bus) {
        // The channel is created with this cluster as its parent; exportInternal later exports it
        // through getChannel().
        setChannel(new CANPhysicalChannel(getModel(), this, bus));
    }

    private void init(CANBus canBus) {
        initVersion(canBus);

        setShortNameFromElement(canBus);
        Configuration cfg = getModel().getCfg();
        // The protocol is fixed to CAN 2.0 for every bus, whether it is FD or not.
        this.protocolName = CAN;
        this.protocolVersion = _2_0;
        // Both baud-rate checks use the same key and message, so the reported error does not show
        // which of the two rates was missing.
        baudrate = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus, BAUDRATE_MSG,
                BAUDRATE_KEY, canBus.getDbcBaudrate(cfg));
        if (canBus.isBusTypeFD(cfg)) {
            fdBaudrate = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus, BAUDRATE_MSG,
                    BAUDRATE_KEY, canBus.getDbBaudrate(cfg));
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems) {
        CANCLUSTER c = registerForUUID(context, elems.addNewCANCLUSTER());
        c.addNewSHORTNAME().setStringValue(getShortName());
        // DESC is written only when a description is set, and the cluster version follows right
        // after it.
        if (description != null) {
            setDescription(c.addNewDESC());
        }
        addClusterVersion(c);

        CANCLUSTERCONDITIONAL conditional = c.addNewCANCLUSTERVARIANTS().addNewCANCLUSTERCONDITIONAL();

        conditional.addNewPROTOCOLNAME().setStringValue(protocolName);
        if (protocolVersion != null) {
            conditional.addNewPROTOCOLVERSION().setStringValue(protocolVersion);
        }
        // Each optional value that is null is left out, e.g. a non-FD bus exports BAUDRATE but no
        // CAN-FD-BAUDRATE.
        if (baudrate != null) {
            conditional.addNewBAUDRATE().setStringValue(baudrate.toString());
        }
        if (fdBaudrate != null) {
            conditional.addNewCANFDBAUDRATE().setStringValue(fdBaudrate.toString());
        }
        CANCLUSTERCONDITIONAL.PHYSICALCHANNELS channels = conditional.addNewPHYSICALCHANNELS();
        // The channels are written last, inside the PHYSICAL-CHANNELS element of the variant.
        getChannel().export(context, channels);
    }
}
