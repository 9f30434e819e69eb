/*
 * Builds a signal I-PDU for a message, for a chosen subset of its signal positions, or for one
 * multiplexer group, and writes it as a SIGNAL-I-PDU element. Each constructor fixes the unused
 * bit pattern by bus type and then builds the signal mappings. The overridden mapping step also
 * creates a timing requirement for triggered messages. setMuxConfig can later replace the exported
 * length, and setUuidDiscriminator passes its value on to every mapping.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.timing.PDUTimingRequirement;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PDUSUBTYPESENUM;
import org.autosar.x322.SIGNALIPDU;

public class SignalIPDU extends AbstractSignalPDU {

	/** Timing requirement of triggered messages */
	private PDUTimingRequirement timing;

	private Integer muxGroup;
	/**
	 * LIN buses fill unused bits with 255, i.e. all ones in a byte; every other bus type uses 0.
	 */
	protected BigInteger unusedbitpattern;
	private Integer muxLength;

	/**
	 * Export constructor using all signal positions of the message
	 */
	public SignalIPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
		this(model, p, bus, msg, msg.getSignalPositions(model.getCfg()));
	}

	/**
	 * Export constructor for the given signal positions
	 */
	public SignalIPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Collection<? extends SignalPosition> sigPos) {
		super(model, p, bus, msg, PDUSUBTYPESENUM.SIGNAL_I_PDU);
		if (bus instanceof LINBus) {
			unusedbitpattern = BigInteger.valueOf(255);
		} else {
			unusedbitpattern = BigInteger.ZERO;
		}

		initSignalMappings(bus, msg, sigPos);
	}

	/**
	 * Export constructor with mux group and sending/receiving ECUs
	 */
	public SignalIPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup, Collection<? extends SignalPosition> sigPos, Set<String> sendingEcus, Set<String> receivingEcus) {
		// Same as the previous constructor, but the superclass also receives the mux group and the
		// sending and receiving ECU names.
		super(model, p, bus, msg, muxGroup, PDUSUBTYPESENUM.SIGNAL_I_PDU, sendingEcus, receivingEcus);
		if (bus instanceof LINBus) {
			unusedbitpattern = BigInteger.valueOf(255);
		} else {
			unusedbitpattern = BigInteger.ZERO;
		}

		initSignalMappings(bus, msg, sigPos);
	}

	/** {@inheritDoc} */

	@Override
	protected List<AbstractSignalTriggering> initSignalMappings(Bus bus, Message msg, Collection<? extends SignalPosition> sigPos) {
		// A timing requirement is only created when the message is a TriggeredMessage and at least
		// one triggering was valid. Otherwise timing stays null and export omits the timing
		// specification.
		List<AbstractSignalTriggering> validTriggerings = super.initSignalMappings(bus, msg, sigPos);
		if (!validTriggerings.isEmpty() && msg instanceof TriggeredMessage) {
			timing = new PDUTimingRequirement(getModel(), this, bus, msg, validTriggerings);
		}
		return validTriggerings;
	}

	/**
	 * Records the mux group and a length that export322 prefers over the PDU length; _bitLength
	 * must be non-null, since adding 0 unboxes it.
	 */
	public void setMuxConfig(Integer _muxGroup, Integer _bitLength) {
		muxGroup = _muxGroup;
		muxLength = _bitLength + 0;
	}

	/** {@inheritDoc} */

	@Override
	public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
		SIGNALIPDU e = registerForUUID(_context, elements.addNewSIGNALIPDU());
		e.setSHORTNAME(getShortName());
		e.setUNUSEDBITPATTERN(unusedbitpattern);

		// A mux length set through setMuxConfig wins: a mux length of 16 is exported even if the
		// PDU length is 64.
		if (this.muxLength != null) {
			e.setLENGTH(BigInteger.valueOf(this.muxLength));
		} else if (getLength() != null) {
			e.setLENGTH(BigInteger.valueOf(getLength()));
		}

		if (timing != null) {
			timing.export322(_context, e.addNewIPDUTIMINGSPECIFICATION(), true);
		}

		if (!signalMappings.isEmpty()) {
			SIGNALIPDU.SIGNALTOPDUMAPPINGS m = e.addNewSIGNALTOPDUMAPPINGS();
			for (AbstractSignalToPDUMapping sigMap : signalMappings) {
				if (sigMap.isInEcuExtract(_context)) {
					sigMap.export322(_context, m);
				}
			}
		}
	}

	/** {@inheritDoc} */

	@Override
	public void setUuidDiscriminator(String uuidDiscriminator) {
		super.setUuidDiscriminator(uuidDiscriminator);
		for (AbstractSignalToPDUMapping m : signalMappings) {
			m.setUuidDiscriminator(uuidDiscriminator);
		}
	}

	/**
	 * @return muxGroup
	 */
	public Integer getMuxGroup() {
		return muxGroup;
	}

}
