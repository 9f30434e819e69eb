/*
 * Holds the data of one exported PDU on a bus: short name, length, PDU subtype, mux group and the
 * short names of sending and receiving ECUs. The name-based constructor only names the PDU and
 * sets its UUID discriminator. The set-based constructor copies ECU sets supplied by the caller,
 * and the bus-scan constructor tests every ECU on the bus for SEND and RECV signal transfer or
 * transformation within the mux group. The five-argument constructor first collects the ids of
 * ECUs with traffic in either direction to build the ECU filter, then delegates to the scan.
 * Subclasses set the subtype afterwards through setType.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

public abstract class AbstractPDU<T extends XmlObject> extends AbstractBusMessageElement<T> {
	protected static final String PDU_LENGTH = "PDU:LENGTH";
	protected static final String COMMON_LENGTH = "common.length";

	private Integer length;
	private final List<String> sendingECUs = new ArrayList<String>();
	private final List<String> receivingECUs = new ArrayList<String>();
	private PDUSUBTYPESENUM.Enum pduType;
	/**
	 * Diagnostic PDUs store -1 here; in the set-based constructor a null value means the caller
	 * supplies the length.
	 */
	private final Integer muxGroup;

	/**
	 *
	 * @param p
	 * @param bus
	 * @param msgName
	 * @param muxGroup
	 * @param uuidRelevants
	 *            for uuid generation
	 */
	public AbstractPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, String msgName, IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, int muxGroup, IDBObject... uuidRelevants ) {
		super( model, p, getShortNameFromElement( bus ), msgName, busFilter, ecuFilter, cpuPortFilter, uuidRelevants );
		this.muxGroup = muxGroup;
		// Named from msgName and the bus without a message object.
		setShortNameFromElement( msgName, (String) null, null, bus );
		// Only this constructor sets the discriminator here, using the short name just built.
		setUuidDiscriminator( getShortName() );
	}

	public AbstractPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, IBusFilter busFilter, IEcuFilter ecuFilter, int muxGroup ) {
		super( model, p, getShortNameFromElement( bus ), getShortNameFromElement( msg ),
				busFilter,
				ecuFilter,
				FilterFactory.createCPUPortFilter( model, bus, msg.getMessageStructure() ), msg, bus );
		this.muxGroup = muxGroup;
		// This constructor sets no version or length and leaves both ECU lists empty.
		setShortNameFromElement( (String) null,
				(String) null,
				msg,
				bus );
	}

	/**
	 *
	 * @param model
	 * @param p
	 * @param bus
	 * @param msg
	 * @param ecuFilter
	 * @param muxGroup
	 * @param sendingEcus
	 *            shortnames
	 * @param receivingEcus
	 *            shortnames
	 * @param length
	 */
	public AbstractPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, IEcuFilter ecuFilter, Integer muxGroup, Set<String> sendingEcus, Set<String> receivingEcus, Integer length ) {
		super( model,
			p,
			getShortNameFromElement( bus ),
			getShortNameFromElement( msg ),
			FilterFactory.createBusFilter( bus ),
			ecuFilter,
			FilterFactory.createCPUPortFilter( model, bus, msg.getMessageStructure() ), msg, bus );

		this.muxGroup = muxGroup;
		setShortNameFromElement( (String) null,
				(String) null,
				msg,
				bus );

		initVersion( msg );
		// With a mux group the length comes from the message; without one the caller's value is
		// used and may be null.
		if ( muxGroup != null ) {
			initLength( msg );
		} else {
			setLength( length );
		}

		// sendingEcus must not be null, while a null receivingEcus just leaves the receiving list
		// empty.
		getSendingECUs().addAll( sendingEcus );
		if ( receivingEcus != null ) {
			getReceivingECUs().addAll( receivingEcus );
		}
	}

	/**
	 * Shared constructor for getECUs. method
	 */
	public AbstractPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, IEcuFilter ecuFilter, Integer muxGroup ) {
		super( model,
				p,
				getShortNameFromElement( bus ),
				getShortNameFromElement( msg ),
				FilterFactory.createBusFilter( bus ),
				ecuFilter,
				FilterFactory.createCPUPortFilter( model, bus, msg.getMessageStructure() ), msg, bus );

		this.muxGroup = muxGroup;
		setShortNameFromElement( (String) null,
				(String) null,
				msg,
				bus );

		initVersion( msg );
		initLength( msg );

		// An ECU that both sends and receives lands in both lists; the order follows the bus's ECU
		// order.
		for ( ECU ecu : bus.getECUs( model.getCfg() ) ) {
			if ( AutosarExportHelper.hasSignalTransfer( muxGroup, bus, ecu, msg, model.getCfg(), "SEND", true ) ||
				 AutosarExportHelper.hasTransformation( model, muxGroup, bus, ecu, msg, model.getCfg(), "SEND", true ) ) {
				getSendingECUs().add( getShortNameFromElement( ecu ) );
			}
			if ( AutosarExportHelper.hasSignalTransfer( muxGroup, bus, ecu, msg, model.getCfg(), "RECV", true ) ||
				 AutosarExportHelper.hasTransformation( model, muxGroup, bus, ecu, msg, model.getCfg(), "RECV", true ) ) {
				getReceivingECUs().add( getShortNameFromElement( ecu ) );
			}
		}
	}


	/**
	 * Static because it runs as an argument to this(...) before the object exists. The result is
	 * the union of ECU ids with SEND or RECV transfer or transformation, and the set drops
	 * duplicate ids.
	 */
	private static Set<BigInteger> getEcus( AutosarExportModel41 model, Message msg, Bus bus, Integer muxGroup ) {
		Set<BigInteger> result = new HashSet<BigInteger>();
		for ( ECU ecu : bus.getECUs( model.getCfg() ) ) {
			if ( AutosarExportHelper.hasSignalTransfer( muxGroup, bus, ecu, msg, model.getCfg(), "SEND", true ) ||
				 AutosarExportHelper.hasSignalTransfer( muxGroup, bus, ecu, msg, model.getCfg(), "RECV", true ) ||
				 AutosarExportHelper.hasTransformation( model, muxGroup, bus, ecu, msg, model.getCfg(), "SEND", true ) ||
				 AutosarExportHelper.hasTransformation( model, muxGroup, bus, ecu, msg, model.getCfg(), "RECV", true ) ) {
				result.add( ecu.getId() );
			}
		}
		return result;
	}

	public AbstractPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup ) {
		// The same ECU tests run twice, once here for the filter ids and again in the delegated
		// constructor to fill the short-name lists.
		this( model, p, bus, msg, FilterFactory.createEcuFilter( getEcus( model, msg, bus, muxGroup ) ), muxGroup );
	}

	public void setType( PDUSUBTYPESENUM.Enum pduType ) {
		setPduType( pduType );
	}

	/**
	 * Subclasses may override this to take the length from elsewhere; the two message-based
	 * constructors that set a length call it.
	 */
	protected void initLength( Message msg ) {
		this.setLength( msg.getLength() );
	}

	public Integer getLength() {
		return length;
	}

	public void setLength( Integer length ) {
		this.length = length;
	}

	/**
	 * Returns the live list; the constructors add to it through this getter.
	 */
	public List<String> getReceivingECUs() {
		return receivingECUs;
	}

	public List<String> getSendingECUs() {
		return sendingECUs;
	}

	public PDUSUBTYPESENUM.Enum getPduType() {
		return pduType;
	}

	public void setPduType( PDUSUBTYPESENUM.Enum pduType ) {
		this.pduType = pduType;
	}

	public Integer getMuxGroup() {
		return muxGroup;
	}
}
