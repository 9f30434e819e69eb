/*
 * Builds the AUTOSAR "E2E" package from the secure messages on the supported busses. initMaps
 * walks CAN, Ethernet, FlexRay and LIN busses. It keeps messages whose structure is valid on the
 * bus and that are active secure messages, and isValidSecureMessage also records the secure-P4
 * ones in a second map. Each non-empty map yields one set, given the IDs of the ECUs active for
 * those messages: an EndToEndProtectionSet for all secure messages and a DataTransformationSet for
 * the P4 subset. exportInternal writes whichever sets exist.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.e2e.DataTransformationSet;
import de.evrirel.eedb.network.exchange.autosar41.model.e2e.EndToEndProtectionSet;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageE2E extends AbstractPackage {
    private static final String ETOE = "E2E";
    /**
     * Null when no bus carries a valid secure message; export then skips it.
     */
    private EndToEndProtectionSet e2eProtectionSet;
    /**
     * Null when no secure P4 message was found. Every P4 message it covers is also in the
     * protection set's map.
     */
    private DataTransformationSet dataTrafoSet;

    public PackageE2E(AutosarExportModel41 model, AbstractModelElement<?> parent) {
        super(model, parent);
        setShortNameFromConstant(ETOE);
        setUuidDiscriminator(ETOE);

        Map<Bus, Set<Message>> busToSecureMsg = new HashMap<>();
        Map<Bus, Set<Message>> busToSecureP4Messages = new HashMap<>();
        // A single pass fills both maps, and every message in the P4 map is also in the main map.
        initMaps(busToSecureMsg, busToSecureP4Messages);

        if (!busToSecureMsg.isEmpty()) {
            e2eProtectionSet = new EndToEndProtectionSet(model, this, busToSecureMsg, getEcusIds(busToSecureMsg));
        }
        if (!busToSecureP4Messages.isEmpty()) {
            dataTrafoSet = new DataTransformationSet(model, this, busToSecureP4Messages, getEcusIds(busToSecureP4Messages));
        }

        busToSecureMsg.clear();
        busToSecureP4Messages.clear();

    }

    /**
     * Unions the ECU IDs the model reports as active for each bus and message pair; an ECU found
     * on several busses appears once.
     */
    private Set<BigInteger> getEcusIds(Map<Bus, Set<Message>> busToMessages) {
        Set<BigInteger> ecusIds = new HashSet<>();
        for (Bus bus : busToMessages.keySet()) {
            for (Message msg : busToMessages.get(bus)) {
                ecusIds.addAll(getModel().getActiveEcusBySecureMsg(msg, bus));

            }
        }
        return ecusIds;
    }

    private void initMaps(Map<Bus, Set<Message>> busToSecureMsg, Map<Bus, Set<Message>> busToSecureP4Messages) {
        for (Bus bus : getModel().getSupportedBusses()) {
            // CAN and Ethernet busses are both read through BusWithMessageTriggerings; bus types
            // other than the four handled here are ignored.
            if (bus instanceof CANBus || bus instanceof EthernetBus) {
                for (Message msg : ((BusWithMessageTriggerings) bus).getMessages(getModel().getCfg())) {
                    if (isValidSecureMessage(bus, msg, busToSecureP4Messages)) {
                        updateMap(busToSecureMsg, bus, msg);
                    }
                }
            } else if (bus instanceof FlexRayChannel) {
                // For FlexRay, the timings of each triggering with a valid structure are pooled.
                // MinimalUniqueFrameMap then derives frames for channel A or B, and the PDUs of
                // those frames are tested in place of messages.
                Collection<AbsolutelyScheduledTiming> asts = new HashSet<>();
                for (PDUTriggering pduTriggering : ((FlexRayChannel) bus).getMessageTriggerings(getModel().getCfg())) {
                    if (getModel().isValidStructureOnBus(pduTriggering.getMessageStructure(), bus)) {
                        asts.addAll(pduTriggering.getAbsolutelyScheduledTimings(getModel().getCfg()));
                    }
                }
                MinimalUniqueFrameMap frameMap = new MinimalUniqueFrameMap(
                        MinimalUniqueFrameMap.PduAst.create(asts),
                        ((FlexRayChannel) bus).isChannelB() ? MinimalUniqueFrameMap.ChannelType.B : MinimalUniqueFrameMap.ChannelType.A
                );
                for (TransientFlexRayFrame tFrame : frameMap.getFrames()) {
                    for (PDU pdu : tFrame.getPDUs()) {
                        if (isValidSecureMessage(bus, pdu, busToSecureP4Messages)) {
                            updateMap(busToSecureMsg, bus, pdu);
                        }
                    }
                }
            } else if (bus instanceof LINBus) {
                // LIN uses getRealMessages instead of the full message list.
                for (Message msg : ((LINBus) bus).getRealMessages(getModel().getCfg())) {
                    if (isValidSecureMessage(bus, msg, busToSecureP4Messages)) {
                        updateMap(busToSecureMsg, bus, msg);
                    }
                }
            }
        }
    }

    /**
     * Creates the bus's set on first use; adding the same message twice leaves the set unchanged.
     */
    private void updateMap(Map<Bus, Set<Message>> busToSecureMsg, Bus bus, Message msg) {
        if (!busToSecureMsg.containsKey(bus)) {
            busToSecureMsg.put(bus, new HashSet<>());
        }
        busToSecureMsg.get(bus).add(msg);
    }

    /**
     * Side effect: a valid message whose structure is secure P4 is added to busToSecureP4Messages
     * here, so callers only add the result to the main map.
     */
    private boolean isValidSecureMessage(Bus bus, Message msg, Map<Bus, Set<Message>> busToSecureP4Messages) {
        // Because of &&, the active-secure test runs only for structures valid on the bus, and it
        // is passed the bus as a one-element collection.
        boolean validSecureMsg = getModel().isValidStructureOnBus(msg.getMessageStructure(), bus) && AutosarExportHelper.isActiveSecureMessage(getModel(), Collections.singleton(bus), msg, null, null);
        if (validSecureMsg && getModel().isSecureP4(msg.getMessageStructure())) {
            updateMap(busToSecureP4Messages, bus, msg);
        }
        return validSecureMsg;
    }

    @Override
    public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
        // The package element is always written, even when both sets are null, leaving an empty
        // ELEMENTS.
        ARPACKAGE asrPackage = registerForUUID(context, packages.addNewARPACKAGE());
        asrPackage.addNewSHORTNAME().setStringValue(getShortName());
        ARPACKAGE.ELEMENTS elements = asrPackage.addNewELEMENTS();
        if (e2eProtectionSet != null){
            e2eProtectionSet.export(context, elements);
        }
        if (dataTrafoSet != null) {
            dataTrafoSet.export(context, elements);
        }
    }
}
