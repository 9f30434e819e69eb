/*
 * Builds the FlexRay connector that links an ECU instance to one FlexRay channel. The constructor
 * reads the ECU's FlexRay controller parameter and keeps a wakeup flag for channel A and one for
 * channel B. Each flag applies only when the bus is that channel. exportInternal writes the
 * connector with its controller reference and ports, plus a single WAKE-UP-CHANNEL flag taken from
 * those two flags.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;

import org.autosar.schema.r40.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;

public class FlexRayCommunicationConnector extends AbstractCommunicationConnector implements IAutosarBusEcuName {

    /**
     * Identifier and label passed to the null check of the controller parameter.
     */
    private static final String ECU_FLEX_RAY_CONTROLLER_PARAMETER = "ecu.flexRayControllerParameter";
    private static final String FLEXRAY_CONTROLLER_LOK_FR_PARAMETER = "FLEXRAY-CONTROLLER > lokFrParameter";
    /**
     * Both flags stay false unless the ECU has a FlexRay controller parameter.
     */
    private boolean wakeUpChannelA;
    private boolean wakeUpChannelB;

    public FlexRayCommunicationConnector(final AutosarExportModel41 model, final EcuInstance parent, final ECU ecu, final Bus bus,
            final AbstractCommunicationController controller) {
        super(model, parent, ecu, bus, controller);

        // The parameter goes through checkForNullException, and a null result is handled below by
        // leaving both wakeup flags false.
        FlexRayControllerParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, ecu, ECU_FLEX_RAY_CONTROLLER_PARAMETER,
                FLEXRAY_CONTROLLER_LOK_FR_PARAMETER, ecu.getLokFRParameter(model.getCfg()));
        if (param != null) {
            // The bus must be a FlexRayChannel, or the cast throws ClassCastException. If the
            // parameter marks both channels as wakeup and the bus is channel B, only
            // wakeUpChannelB becomes true. At most one flag can ever be true.
            wakeUpChannelA = param.isWakeupChannelA() && !((FlexRayChannel) bus).isChannelB();
            wakeUpChannelB = param.isWakeupChannelB() && ((FlexRayChannel) bus).isChannelB();
        }
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ECUINSTANCE.CONNECTORS connectors) {
        FLEXRAYCOMMUNICATIONCONNECTOR conn = connectors.addNewFLEXRAYCOMMUNICATIONCONNECTOR();
        FLEXRAYCOMMUNICATIONCONNECTOR connector = registerForUUID(context, conn);
        connector.addNewSHORTNAME().setStringValue(getShortName());
        // The controller reference uses the FlexRay controller subtype and the path of the
        // controller passed to the constructor.
        FLEXRAYCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
        controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.FLEXRAY_COMMUNICATION_CONTROLLER);
        controllerRef.setStringValue(controller.getPath());
        FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
        exportPorts(context, ecuPorts);
        // Because at most one channel flag is set, the result states whether this connector's own
        // channel is a wakeup channel.
        boolean wakeUpChannel = false;
        if (wakeUpChannelA || wakeUpChannelB) {
            wakeUpChannel = true;
        }
        connector.addNewWAKEUPCHANNEL().setStringValue(String.valueOf(wakeUpChannel));
    }

}
