package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;

import org.autosar.schema.r40.COUPLINGPORTFIFO;

/**
 * Diese Klasse ist eine Abstraktion eines COUPLINGPORTFIFO Elements innerhalb
 * des AUTOSAR XML Schemas.
 */
public class CouplingPortFifo extends AbstractModelElement<COUPLINGPORTFIFO> implements INumberElement
{

	private final static String FIFO = "Fifo_";

	private final Integer trafficClass;

	private final Integer queueNr;

	/**
	 * Konstruktor.
	 * 
	 * @param model
	 *            Export Model.
	 * @param couplingPort
	 *            das CouplingPort für welches die FIFO erzeugt wird.
	 * @param port
	 *            Port auf welches sich dieses Element bezieht
	 * @param queueNumber
	 *            {@link Integer}
	 * @param cpTrafficClassAss
	 *            {@link CouplingPortTrafficClassAssignment}
	 * @param uuids
	 *            {@link IDBObject} Die UUIDs auf welche sich dieses Element
	 *            bezieht.
	 */
	public CouplingPortFifo(AutosarExportModel41 model, CouplingPort couplingPort, Port port, Integer queueNumber,
			CouplingPortTrafficClassAssignment cpTrafficClassAss, IDBObject[] uuids)
	{
		super(model, couplingPort, couplingPort.getBusFilter(), couplingPort.getEcuFilter(),
				couplingPort.getCPUPortFilter(), uuids);
		// The short name is "Fifo_" plus the port name and "_" plus the queue number, for example
		// suffix "_2" for queue 2.
		setShortNameFromElement(FIFO, "_" + queueNumber, port);
		this.queueNr = queueNumber;
		// The traffic class is taken from the assignment number, and stays null for CPU-port
		// FIFOs.
		this.trafficClass = cpTrafficClassAss != null ? cpTrafficClassAss.getNumber() : null;
	}

	@Override
	public Integer getNumber()
	{
		return queueNr;
	}

	@Override
	public boolean matches(Integer queueNumber)
	{
		// Unboxes both sides, so a null queue number on either side fails.
		return Integer.compare(getNumber(), queueNumber) == 0;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, COUPLINGPORTFIFO element)
	{
		COUPLINGPORTFIFO f = registerForUUID(context, element);
		f.addNewSHORTNAME().setStringValue(getShortName());
		// The assigned traffic class element is omitted when there is no traffic class.
		if(this.trafficClass != null)
		{
			f.addNewASSIGNEDTRAFFICCLASSS().addNewASSIGNEDTRAFFICCLASS().setStringValue(this.trafficClass.toString());
		}
	}

}
