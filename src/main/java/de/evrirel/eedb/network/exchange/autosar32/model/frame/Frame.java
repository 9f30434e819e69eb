/*
 * Models one bus frame for AUTOSAR 3.2.2 export, built either from a Message on any bus or from a
 * LIN diagnostic frame. The constructors gather the length, byte order, a PDU type code,
 * end-to-end CRC and counter offsets and, on FlexRay, an update-indication bit. export322 later
 * writes a FRAME with a single PDU-to-frame mapping, whose PDU is looked up by class, bus name and
 * message name. Each frame owns an EndToEndProtectionSet that reads the offsets back, and ECU
 * membership is decided from the frame and bus names.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.frame;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageFrame;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigInteger;
import java.util.Collection;
import java.util.TreeSet;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.BYTEORDERENUM;
import org.autosar.x322.FRAME;
import org.autosar.x322.PDUTOFRAMEMAPPING;

public class Frame extends AbstractBusMessageElement implements IECUFilterable
{
	private static final String	PTF									= "PTF_";
	private static final String	FRAME_FRAME_LENGTH					= "FRAME > FRAME-LENGTH";
	private static final String	COMMON_LENGTH						= "common.length";
	private static final String	PDU_TO_FRAME_MAPPING_UPDATE_INDICATION_BIT_POSITION = "PDU-TO-FRAME-MAPPING > UPDATE-INDICATION-BIT-POSITION";
	private static final String	ABSOLUTELY_SCHEDULED_TIMING_UPDATE_BIT_POSITION = "AbsolutelyScheduledTiming.UpdateBitPosition";
	/**
	 * Export writes FRAME-LENGTH only when this is non-null.
	 */
	private Integer				length;
	/**
	 * Every PDU is mapped at bit zero of its frame.
	 */
	private final java.math.BigInteger	startPos							= java.math.BigInteger.ZERO;
	private BYTEORDERENUM.Enum				byteOrder;
	/**
	 * Code that getPDUClass turns into the PDU class the mapping refers to.
	 */
	private int							pduType;
	/**
	 * True only for messages on a CAN bus whose message structure the model marks as secure; LIN
	 * frames leave it false.
	 */
	public boolean						isE2E;
	/**
	 * Bit position of the CRC signal; it stays zero unless init finds a CRC or CRC8 checksum
	 * signal.
	 */
	public BigInteger					crcOffset							= BigInteger.ZERO;
	/**
	 * Bit position of the message-counter signal; it is zero by default.
	 */
	public BigInteger					bzOffset							= BigInteger.ZERO;
	private final String				frameName;
	/**
	 * Set only for FlexRay channels that carry an absolutely scheduled timing for this message.
	 */
	private Integer						updateindicationbitposition;
	private final EndToEndProtectionSet	endToEndProtectionSet;

	public Frame(final AutosarExportModel32 _model, final PackageFrame framePackage, final Bus _bus, final Message _msg)
	{
		super(_model, framePackage, getShortNameFromElement(_bus), getShortNameFromElement(_msg), _msg, _bus);
		init(_msg, _bus);
		this.frameName = getShortNameFromElement(_msg);
		// The E2E set keeps a reference to this frame and reads its offsets only when it is
		// exported.
		this.endToEndProtectionSet = new EndToEndProtectionSet(_model, framePackage, _bus, _msg, this);
	}

	// LIN
	public Frame(final AutosarExportModel32 _model, final PackageFrame framePackage, final LINBus _bus, final LINDiagnosticFrame _lFrame)
	{
		// LIN diagnostic frames skip init. Their code 3 maps to NPDU, byte order is
		// most-significant-byte-last and length is fixed at 8, while the offsets, isE2E and the
		// update bit keep their defaults.
		super(_model, framePackage, getShortNameFromElement(_bus), getShortNameFromElement(_lFrame), _bus);
		setUuidDiscriminator(getShortNameFromElement(_lFrame));
		setShortNameFromElement(_lFrame, _bus);
		pduType = 3;
		byteOrder = BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST;
		length = Integer.valueOf(8);
		this.frameName = getShortNameFromElement(_lFrame);
		this.endToEndProtectionSet = new EndToEndProtectionSet(_model, framePackage, _bus, _lFrame, this);
	}

	private void init(final Message _msg, final Bus _bus)
	{
		initVersion(_msg);
		initLength(_msg);
		setShortNameFromElement(_msg, _bus);
		pduType = PackagePDU.getPDUType(getModel(), _msg);
		byteOrder = getByteOrder(_msg);
		this.isE2E = (((_bus instanceof CANBus)) && getModel().isSecure(_msg.getMessageStructure()));
		// Offsets are computed for any secure message, not only CAN ones. If several CRC or
		// counter signals exist, the last one iterated sets the value.
		if (getModel().isSecure(_msg.getMessageStructure()))
		{
			for (final SignalPosition pos : _msg.getSignalPositions(getModel().getCfg()))
			{
				if ((pos.getSignal().isCRC()) || (pos.getSignal().isCrc8Checksum()))
				{
					this.crcOffset = asBigInteger(pos.getFirstBitPosition4NoKMatrixExp());
				}
				else if (pos.getSignal().isMessageCounter())
				{
					this.bzOffset = asBigInteger(pos.getFirstBitPosition4NoKMatrixExp());
				}
			}
		}
		
		if (_bus instanceof FlexRayChannel) 
		{
			FlexRayChannel frChan = (FlexRayChannel) _bus;
			Collection<PDUTriggering> trigs = frChan.getMessageTriggerings(getModel().getCfg());
			for (PDUTriggering pduTriggering : trigs)
			{
				Collection<AbsolutelyScheduledTiming> ast = pduTriggering.getAbsolutelyScheduledTimings(getModel().getCfg());
				// Only triggerings of this exact message that have at least one absolutely
				// scheduled timing count; if several qualify, the last one processed sets the bit.
				if (pduTriggering.getMessage() != null && pduTriggering.getMessage().equals(_msg) && ast != null && !ast.isEmpty())
				{
					// Timings are sorted with the domain comparator and the first one supplies the
					// update bit, so the choice does not depend on collection order.
					TreeSet<AbsolutelyScheduledTiming>	sortedAsts	= new TreeSet<>(AbsolutelyScheduledTiming.AbsolutelyScheduledTimingComparator.getInstance());
					sortedAsts.addAll(ast);

					final AbsolutelyScheduledTiming trig = sortedAsts.iterator().next();
					// A missing update bit position is reported with ERROR severity.
					updateindicationbitposition = checkForNullException(AutosarValidationException.TYPE.ERROR, trig, ABSOLUTELY_SCHEDULED_TIMING_UPDATE_BIT_POSITION, PDU_TO_FRAME_MAPPING_UPDATE_INDICATION_BIT_POSITION, trig.getUpdateBitPosition());
				}
			}
		}
	}

	protected void initLength(final Message _msg)
	{
		// A missing length is reported as an ERROR when the message is a PDU, and only as a
		// WARNING otherwise.
		if ((_msg instanceof PDU))
		{
			this.length = checkForNullException(AutosarValidationException.TYPE.ERROR, _msg, COMMON_LENGTH, FRAME_FRAME_LENGTH, _msg.getLength());
		}
		else
		{
			this.length = checkForNullException(AutosarValidationException.TYPE.WARNING, _msg, COMMON_LENGTH, FRAME_FRAME_LENGTH, _msg.getLength());
		}
	}

	public void export322(final AutosarExportContext32 _context, final ARPACKAGE _pkg)
	{
		final FRAME f = registerForUUID(_context, _pkg.getELEMENTS().addNewFRAME());
		f.setSHORTNAME(getShortName());

		if (this.description != null)
		{
			setDescription(f.addNewDESC());
		}

		if (this.length != null)
		{
			f.setFRAMELENGTH(BigInteger.valueOf(length.longValue()));
		}

		// Each frame gets exactly one mapping, named PTF_ plus the frame's short name.
		final PDUTOFRAMEMAPPING m = registerForUUID(_context, f.addNewPDUTOFRAMEMAPPINGS().addNewPDUTOFRAMEMAPPING());
		m.setSHORTNAME(PTF + this.getShortName());

		if (this.byteOrder != null)
		{
			m.setPACKINGBYTEORDER(this.byteOrder);
		}

		m.setSTARTPOSITION(startPos);

		if (updateindicationbitposition != null)
		{
			m.setUPDATEINDICATIONBITPOSITION(BigInteger.valueOf(updateindicationbitposition));
		}

		// The PDU must already be in the model under the same bus and message names, because its
		// type and path are read without a null check.
		final AbstractPDU pdu = getModel().findElementWithBusMsgName(getPDUClass(), busName, msgName);
		final PDUTOFRAMEMAPPING.PDUREF pduRef = m.addNewPDUREF();
		pduRef.setDEST(pdu.getPduType());
		setText(pduRef, pdu.getPath());
	}

	private Class<? extends AbstractPDU> getPDUClass()
	{
		// Codes outside the listed cases fall back to SignalIPDU, the same result as code 5; for
		// example, a LIN frame's code 3 yields NPDU.
		switch (this.pduType)
		{
		case 1:
			return DcmPDU.class;
		case 7:
			return UserDefinedPDU.class;
		case 2:
			return MultiplexedIPDU.class;
		case 3:
			return NPDU.class;
		case 4:
			return NmPDU.class;
		case 5:
			return SignalIPDU.class;
		}
		return SignalIPDU.class;
	}

	@Override
	public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context)
	{
		// Membership is checked by frame name and bus name against the ECU's hashed names.
		return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), frameName, busName);
	}

	/**
	 * Kept apart from export322 because the protection set goes into an ELEMENTS container that
	 * the caller supplies.
	 */
	public void exportEndToEndProtection(final AutosarExportContext32 _context, final org.autosar.x322.ARPACKAGE.ELEMENTS _elements)
	{
		this.endToEndProtectionSet.export322(_context, _elements);
	}
}
