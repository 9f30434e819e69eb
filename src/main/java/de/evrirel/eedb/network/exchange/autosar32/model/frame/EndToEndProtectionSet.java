/*
 * Builds the AUTOSAR 3.2.2 end-to-end protection set for one frame. It reads the CRC and counter
 * offsets the owning Frame computed, then links each signal group and signal IPDU in the model
 * that has the same message and bus names. The owning Frame creates one instance in its
 * constructor and starts the export through exportEndToEndProtection. Matching runs at export
 * time, so the groups and PDUs must already be registered in the model by then.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.frame;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageFrame;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.ENDTOENDDESCRIPTION;
import org.autosar.x322.ENDTOENDPROTECTION;
import org.autosar.x322.ENDTOENDPROTECTIONISIGNALIPDU;
import org.autosar.x322.ENDTOENDPROTECTIONSET;
import org.autosar.x322.ISIGNALSUBTYPESENUM;
import org.autosar.x322.SIGNALIPDUSUBTYPESENUM;

public class EndToEndProtectionSet extends AbstractModelElement
{
	private static final String				E2E_PROTECTION								= "E2E_Protection";
	private static final String				E2E_PROTECTION_SET							= "E2E_ProtectionSet_";
	/**
	 * Owning frame; it supplies the message and bus names and the offsets, which are read from it
	 * at export time.
	 */
	private final Frame						frame;

	/**
	 * The short name is built from the message and bus, and that short name also serves as the
	 * UUID discriminator.
	 */
	public EndToEndProtectionSet(final AutosarExportModel32 _model, final PackageFrame framePackage, final Bus _bus, final Message _msg, final Frame _frame)
	{
		super(_model, framePackage, _msg, _bus);
		this.frame = _frame;

		setShortNameFromElement(E2E_PROTECTION_SET, null, _msg, _bus);
		setUuidDiscriminator(getShortName());
	}

	/**
	 * LIN diagnostic frames have no Message, so the LIN frame's name is used as the UUID
	 * discriminator instead of the short name.
	 */
	public EndToEndProtectionSet(final AutosarExportModel32 _model, final PackageFrame framePackage, final LINBus _bus, final LINDiagnosticFrame _frame, final Frame _lframe)
	{
		super(_model, framePackage, _bus);
		this.frame = _lframe;

		setShortNameFromElement(E2E_PROTECTION_SET, null, _frame, _bus);
		setUuidDiscriminator(_frame.getName());
	}

	public void export322(final AutosarExportContext32 _context, final ARPACKAGE.ELEMENTS _elems)
	{
		final ENDTOENDPROTECTIONSET e2ePack = registerForUUID(_context, _elems.addNewENDTOENDPROTECTIONSET());
		// Overwrites the constructor's short name with the prefix, message name, a double
		// underscore and bus name; for example, message M1 on bus B1 gives
		// E2E_ProtectionSet_M1__B1.
		e2ePack.setSHORTNAME(E2E_PROTECTION_SET + frame.getMsgName() + "__" + frame.getBusName());

		final ENDTOENDPROTECTION e2eProtect = registerForUUID(_context, e2ePack.addNewENDTOENDPROTECTIONS().addNewENDTOENDPROTECTION());
		e2eProtect.setSHORTNAME(E2E_PROTECTION);
		final ENDTOENDDESCRIPTION e2eProfile = e2eProtect.addNewENDTOENDPROFILE();
		// Both offsets stay zero unless the frame found CRC or counter signals in a secure message
		// structure.
		e2eProfile.setCRCOFFSET(frame.crcOffset);
		e2eProfile.setCOUNTEROFFSET(frame.bzOffset);

		final List<ASRISignalGroup> groups = findSignalGroups(frame);
		final List<SignalIPDU> pdus = findPDUs(frame);
		// Groups and PDUs share one protected-IPDU entry. It is added when any candidate exists
		// but before the ECU filter runs, so if every candidate is outside the extract, the entry
		// is written with no references.
		if ((!groups.isEmpty()) || (!pdus.isEmpty()))
		{
			final ENDTOENDPROTECTION.ENDTOENDPROTECTIONISIGNALIPDUS signalIPDUs = e2eProtect.addNewENDTOENDPROTECTIONISIGNALIPDUS();
			final ENDTOENDPROTECTIONISIGNALIPDU signalIPDU = signalIPDUs.addNewENDTOENDPROTECTIONISIGNALIPDU();

			for (final ASRISignalGroup group : groups)
			{
				// Only elements inside the current ECU extract are referenced, so exports for
				// different ECUs can list different subsets.
				if (group.isInEcuExtract(_context))
				{
					final ENDTOENDPROTECTIONISIGNALIPDU.ISIGNALGROUPREF groupRef = signalIPDU.addNewISIGNALGROUPREF();
					groupRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
					setText(groupRef, group.getPath());
				}
			}
			for (final SignalIPDU pdu : pdus)
			{
				if (pdu.isInEcuExtract(_context))
				{
					final ENDTOENDPROTECTIONISIGNALIPDU.ISIGNALIPDUREF pduRef = signalIPDU.addNewISIGNALIPDUREF();
					pduRef.setDEST(SIGNALIPDUSUBTYPESENUM.SIGNAL_I_PDU);
					setText(pduRef, pdu.getPath());
				}
			}
		}
	}

	/**
	 * Scans every signal group in the model and keeps those whose message name and bus name both
	 * match the frame.
	 */
	private List<ASRISignalGroup> findSignalGroups(final Frame _frame)
	{
		final List<ASRISignalGroup> groups = new ArrayList<>();
		for (final ASRISignalGroup group : getModel().filterElementsByClass(ASRISignalGroup.class))
		{
			if (StringUtilities.equals(_frame.msgName, group.msgName) && StringUtilities.equals(_frame.busName, group.busName))
			{
				groups.add(group);
			}
		}

		return groups;
	}

	/**
	 * Uses the same matching as findSignalGroups, but for signal IPDUs, whose names come from
	 * getters.
	 */
	private List<SignalIPDU> findPDUs(final Frame _frame)
	{
		final List<SignalIPDU> pdus = new ArrayList<>();
		for (final SignalIPDU pdu : getModel().filterElementsByClass(SignalIPDU.class))
		{
			if (StringUtilities.equals(_frame.msgName, pdu.getMsgName()) && StringUtilities.equals(_frame.busName, pdu.getBusName()))
			{
				pdus.add(pdu);
			}
		}

		return pdus;
	}
}
