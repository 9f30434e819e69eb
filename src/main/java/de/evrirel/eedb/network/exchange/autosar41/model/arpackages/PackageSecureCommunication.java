/*
 * Collects the signature (SOK) signals of the messages and LIN frames on the supported buses,
 * leaving out TP messages, CDD frames and structures not valid on their bus. Per signature signal
 * length, it gathers the IDs of the buses and ECUs involved. These maps and the signal set build
 * one ASRSecureCommPropsSet, which is written out only when the schema is 4.3.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.sok.ASRSecureCommPropsSet;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageSecureCommunication extends AbstractPackage {

	private static final String SECURE_COMMUNICATION = "SecureCommunication";

	private ASRSecureCommPropsSet secCommPropsSet;

	public PackageSecureCommunication(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		this.setShortNameFromConstant(SECURE_COMMUNICATION);
		init(model);
	}

	private void init(AutosarExportModel41 model) {
		// Both maps are keyed by signature signal length; the values collect ECU IDs and bus IDs
		// across all buses.
		Map<Integer, HashSet<BigInteger>> signalLengthToEcuID = new HashMap<>();
		Map<Integer, HashSet<BigInteger>> signalLengthToBusID = new HashMap<>();
		Set<Signal> signals = new HashSet<>();
		for (Bus bus : getModel().getSupportedBusses()) {
			Collection<Message> messages = new ArrayList<>();
			// Buses with message triggerings supply their messages, LIN buses supply their frames,
			// and any other bus type adds nothing.
			if (bus instanceof BusWithMessageTriggerings) {
				messages.addAll(((BusWithMessageTriggerings) bus).getMessages(getModel().getCfg()));
			} else if (bus instanceof LINBus) {
				messages.addAll(((LINBus) bus).getLINFrames(getModel().getCfg()));
			}

			// Sorted so that signals and IDs are gathered in a deterministic order.
			for (Message msg : CommonAutosarModel.sort(messages)) {
				if (!msg.isTp() && !msg.isCDDFrame()
						&& getModel().isValidStructureOnBus(msg.getMessageStructure(), bus)) {
					Signal signaturSignal = msg.getMessageStructure().getSOKSignal(getModel().getCfg());
					if (signaturSignal != null) {
						signals.add(signaturSignal);

						// Creating a missing set in both maps keeps the two maps keyed alike. For
						// example, 64-bit signatures on buses A and B give key 64 the bus IDs of A
						// and B and the combined ECU IDs.
						HashSet<BigInteger> ecuIds = signalLengthToEcuID.get(signaturSignal.getLength());
						HashSet<BigInteger> busIds = signalLengthToBusID.get(signaturSignal.getLength());

						if (ecuIds == null) {
							ecuIds = new HashSet<>();
							signalLengthToEcuID.put(signaturSignal.getLength(), ecuIds);
						}
						if (busIds == null) {
							busIds = new HashSet<>();
							signalLengthToBusID.put(signaturSignal.getLength(), busIds);
						}
						ecuIds.addAll(getModel().getEcusByMsgs(Collections.singleton(msg), bus));
						busIds.add(bus.getId());
					}
				}
			}
		}
		secCommPropsSet = new ASRSecureCommPropsSet(model, this, signalLengthToEcuID, signalLengthToBusID, signals);
		signals.clear();
		signalLengthToBusID.clear();
		signalLengthToEcuID.clear();

	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES arpackage) {
		// Outside schema 4.3 nothing is written, not even an empty package.
		if (context.isSchema43()) {
			ARPACKAGE secureCommunicationPackage = this.registerForUUID(context, arpackage.addNewARPACKAGE());
			secureCommunicationPackage.addNewSHORTNAME().setStringValue(this.getShortName());
			secCommPropsSet.export(context, secureCommunicationPackage.addNewELEMENTS());
		}
	}

}
