/*
 * Base for PDUs that carry signals. Each constructor picks an AbstractPDU constructor and then
 * records the PDU subtype, USER_DEFINED_PDU when none is given. initSignalMappings, called by
 * subclasses, creates one SignalToPDUMapping per signal position that passes both the model's
 * filter and its validity check. It stores these mappings in signalMappings and returns the signal
 * triggerings they provide.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

public abstract class AbstractSignalPDU<T extends XmlObject> extends AbstractPDU<T> {
	/**
	 * Filled only by initSignalMappings; each call appends, so calling it twice duplicates
	 * mappings.
	 */
	protected List<AbstractSignalToPDUMapping> signalMappings = new ArrayList<AbstractSignalToPDUMapping>();

	public AbstractSignalPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, IEcuFilter iEcuFilter, PDUSUBTYPESENUM.Enum pduType, Integer muxGroup, Set<String> sendingEcus, Set<String> receivingEcus, Integer length ) {
		super( model, p, bus, msg, iEcuFilter, muxGroup, sendingEcus, receivingEcus, length );
		setType( pduType );
	}

	public AbstractSignalPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, IEcuFilter iEcuFilter, PDUSUBTYPESENUM.Enum pduType, Integer muxGroup ) {
		super( model, p, bus, msg, iEcuFilter, muxGroup );
		// The message length is passed to checkForNullException with ERROR severity and the length
		// keys before the type is set.
		checkForNullException( AutosarValidationException.TYPE.ERROR, msg.getMessageStructure(), COMMON_LENGTH,
				PDU_LENGTH,
				msg.getLength() );
		setType( pduType );
	}

	public AbstractSignalPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, PDUSUBTYPESENUM.Enum pduType, Integer muxGroup ) {
		super( model, p, bus, msg, muxGroup );
		setType( pduType );
	}

	public AbstractSignalPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup ) {
		// The ECU filter here comes from model.getEcusByMsg rather than the per-mux-group scan
		// used by the five-argument AbstractPDU constructor.
		super( model, p, bus, msg, FilterFactory.createEcuFilter( model.getEcusByMsg( msg, bus ) ), muxGroup );
		setType( PDUSUBTYPESENUM.USER_DEFINED_PDU );
	}

	protected List<AbstractSignalTriggering> initSignalMappings( Bus bus, Message msg, Collection<SignalPosition> sigPos ) {
		List<AbstractSignalTriggering> validTriggerings = new ArrayList<AbstractSignalTriggering>();
		for ( SignalPosition s : ( getModel() ).filterValidSignals( bus, sigPos ) ) {
			if ( !( getModel() ).isValidSignal( bus, s.getMessageStructure(), s.getSignal() ) ) {
				// wie bei Frame (hasSignalPositionWithValidSignal()), dass nur Signale verwendet werden, die auch
				// tatsächlich auf ein Frame gemapped werden
				continue;
			}

			SignalToPDUMapping m = new SignalToPDUMapping<XmlObject>( getModel(), this, bus, msg, s );
			// Each mapping takes this PDU's current UUID discriminator, so the discriminator
			// should be set before this method runs.
			m.setUuidDiscriminator( getUuidDiscriminator() );
			signalMappings.add( m );

			AbstractSignalTriggering signalTriggering = m.getSignalTriggering();
			// A mapping without a triggering is still kept in signalMappings but adds nothing to
			// the returned list.
			if ( signalTriggering != null ) {
				validTriggerings.add( signalTriggering );
			}
		}
		return validTriggerings;
	}
}
