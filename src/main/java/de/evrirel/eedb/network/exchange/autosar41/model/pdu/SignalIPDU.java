/*
 * Builds the I-SIGNAL-I-PDU element for a message, or for a subset of its signal positions, in an
 * AUTOSAR 4.x export. Each constructor gives an ECU filter and the PDU subtype to the parent; init
 * then sets a zero unused-bit pattern and creates the signal mappings. For a triggered message
 * with at least one valid triggering, it also builds a timing requirement and reads the service
 * signal length. exportInternal writes the name, description, unused bits, length, timing and each
 * mapping, and setUuidDiscriminator passes its value on to the mappings.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.timing.PDUTimingRequirement;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ISIGNALIPDU;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

/**
 * Implementation of an ISignalIPDU for the autosar ar40 specification.
 */
public class SignalIPDU extends AbstractSignalPDU<ARPACKAGE.ELEMENTS> {
	private PDUTimingRequirement timing;
	protected BigInteger unusedbitpattern;
	private Integer serviceSignalLengthInBytes;

	public SignalIPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, boolean isSecure) {
		// A secure message is filtered by the ECUs that are passive for the secured message;
		// otherwise the ECUs come from the message's signal positions.
		this(model, p, bus, msg, msg.getSignalPositions(model.getCfg()), -1, isSecure ? FilterFactory.createEcuFilter(model.getPassiveEcusBySecureMsg(msg, bus)) : FilterFactory.createEcuFilter(model.getEcusBySignalPositions(msg.getSignalPositions(model.getCfg()), bus)));
	}
	
	
	public SignalIPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, Collection<SignalPosition> sigPos, Integer muxGroup, IEcuFilter iEcuFilter) {
		super(model, p, bus, msg, iEcuFilter, PDUSUBTYPESENUM.I_SIGNAL_I_PDU, muxGroup);
		init(bus, msg, sigPos);
	}
	
	/**
	 * Takes explicit sending and receiving ECU sets and a length; the ECU filter is built from the
	 * given signal positions, not from the whole message.
	 */
	public SignalIPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, Collection<SignalPosition> sigPos, Integer muxGroup, Set<String> sendingEcus, Set<String> receivingEcus, Integer length) {
		super(model, p, bus, msg, FilterFactory.createEcuFilter(model.getEcusBySignalPositions(sigPos, bus)), PDUSUBTYPESENUM.I_SIGNAL_I_PDU, muxGroup, sendingEcus, receivingEcus, length);
		init(bus, msg, sigPos);
	}
	
	private void init(Bus bus, Message msg, Collection<SignalPosition> sigPos) {
		unusedbitpattern = BigInteger.ZERO;
		initSignalMappings(bus, msg, sigPos);
	}
	
	@Override
	protected List<AbstractSignalTriggering> initSignalMappings(Bus bus, Message msg, Collection<SignalPosition> sigPos) {
		List<AbstractSignalTriggering> validTriggerings = super.initSignalMappings(bus, msg, sigPos);
		// Timing and service signal length are set only for a TriggeredMessage with at least one
		// valid triggering; otherwise timing stays null and no timing specification is exported.
		if (!validTriggerings.isEmpty() && msg instanceof TriggeredMessage) {
			timing = new PDUTimingRequirement(getModel(), this, bus, msg, validTriggerings);
			this.serviceSignalLengthInBytes = msg.getServiceSignalLengthInBytes(this.getModel().getCfg());
		}
		return validTriggerings;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context,
			ARPACKAGE.ELEMENTS elements) {
		ISIGNALIPDU signal = registerForUUID(context, elements.addNewISIGNALIPDU());
		signal.addNewSHORTNAME().setStringValue(this.getShortName());

		// Longname DESC
		if(this.description != null)
			this.setDescription(signal.addNewDESC());
		signal.addNewUNUSEDBITPATTERN().setStringValue(String.valueOf(this.unusedbitpattern));
		// The service signal length, when known, takes precedence over the PDU's own length; with
		// neither, LENGTH is omitted.
		if(serviceSignalLengthInBytes != null)
			signal.addNewLENGTH().setStringValue(String.valueOf(this.serviceSignalLengthInBytes));
		else if(this.getLength() != null)
			signal.addNewLENGTH().setStringValue(String.valueOf(this.getLength()));
		
		if (timing != null) {
			ISIGNALIPDU.IPDUTIMINGSPECIFICATIONS specifications = signal.addNewIPDUTIMINGSPECIFICATIONS(); 
			timing.export(context, specifications.addNewIPDUTIMING());
		}

		// All mappings share one container, which is created only when there is at least one
		// mapping.
		if(!this.signalMappings.isEmpty()) {
			ISIGNALIPDU.ISIGNALTOPDUMAPPINGS m = signal.addNewISIGNALTOPDUMAPPINGS();
			for(AbstractSignalToPDUMapping sigMap : this.signalMappings) {
				sigMap.export(context, m);
			}
		}
	}

	
	@Override
	public void setUuidDiscriminator(String uuidDiscriminator) {
		// Forwarded to every mapping so that each one registers its UUID with the same
		// discriminator as this PDU.
		super.setUuidDiscriminator(uuidDiscriminator);
		for(AbstractSignalToPDUMapping m : this.signalMappings) {
			m.setUuidDiscriminator(uuidDiscriminator);
		}
	}
}
