/*
 * Writes a SIGNAL-PORT into a CAN, FlexRay or generic communication connector. The three export322
 * overloads share one fill routine: it registers the port for a UUID, sets its name and direction,
 * writes a timeout only for incoming ports, and adds admin data when a K-matrix symbol was
 * supplied. Subclasses set the timeout through computeTimeout before export.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.autosar.x322.ADMINDATA;
import org.autosar.x322.CANCOMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.x322.SD;
import org.autosar.x322.SDG;
import org.autosar.x322.SIGNALPORT;

public abstract class AbstractSignalPort extends AbstractEcuPort {
	/**
	 * Stays 0 unless computeTimeout sets it. After computeTimeout it holds seconds.
	 */
	protected double							timeout;

	/**
	 * GID labels of the special-data group that carries the K-matrix symbol.
	 */
	private static final String					KMATRIX					= "KMatrix_Sende_Empfangs_verhalten";
	private static final String					VALUE					= "Wert";
	final private KMatrixSymbol s;

	public AbstractSignalPort(AutosarExportModel32 model, final AbstractModelElement parent, final String busName, final String msgName, COMMUNICATIONDIRECTIONTYPE.Enum dir, KMatrixSymbol s, final IDBObject ... idbObjects) {
		super(model, parent, busName, msgName, dir, idbObjects);
		this.s = s;
	}

	public void export322(AutosarExportContext32 _context, final COMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		fillSignalPort(_context, ecuPorts.addNewSIGNALPORT());
	}

	public void export322(AutosarExportContext32 _context, final FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		fillSignalPort(_context, ecuPorts.addNewSIGNALPORT());
	}

	public void export322(AutosarExportContext32 _context, final CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		fillSignalPort(_context, ecuPorts.addNewSIGNALPORT());
	}

	private void fillSignalPort(AutosarExportContext32 _context, final SIGNALPORT signalPort) {
		registerForUUID(_context, signalPort);
		signalPort.setSHORTNAME(getShortName());
		signalPort.setCOMMUNICATIONDIRECTION(dir);

		// Outgoing ports carry no TIMEOUT.
		if (dir.equals(COMMUNICATIONDIRECTIONTYPE.IN)) {
			signalPort.setTIMEOUT(timeout);

		}
		// Without a symbol the port gets no ADMIN-DATA.
		if(s != null)
			createAdminDataForSignalPort(signalPort, s);
	}

	/**
	 * Builds ADMIN-DATA > SDGS > SDG (with the KMATRIX GID) > SD (with the VALUE GID), and the SD
	 * holds the symbol text.
	 */
	private void createAdminDataForSignalPort(SIGNALPORT signalPort, KMatrixSymbol s) {
		ADMINDATA admindata = signalPort.addNewADMINDATA();
		ADMINDATA.SDGS sdgs = admindata.addNewSDGS();

		SDG	sdgContext = sdgs.addNewSDG();
		sdgContext.setGID(KMATRIX);

		SD sd = sdgContext.addNewSD();
		sd.setGID(VALUE);
		setText(sd, AutosarExportHelper.getSymbol(s));
	}

	/**
	 * An explicit timeout wins when timeout control is on for this ECU: 100 ms gives 0.1 s.
	 * Otherwise the message cycle time is used: 20 ms × 10 = 200, raised to 500, giving 0.5 s.
	 * Call it at most once per port, because every call divides the field by 1000 again.
	 */
	protected void computeTimeout(final AutosarExportModel32 model, final Bus bus, final ECU ecu, final Message msg, final SignalTransfer sigTrans) {
		if (sigTrans != null) {
			if (sigTrans.isTimeOutControlled(model.getCfg(), ecu) && sigTrans.getTimeOutTime(model.getCfg(), ecu) != null) {
				this.timeout = sigTrans.getTimeOutTime(model.getCfg(), ecu).doubleValue();
			} else {
				// Falls back to the triggering of the message on this bus. If no cycle time is
				// found, the field keeps its earlier value.
				final MessageTriggering trig = sigTrans.getMessageTriggering(model.getCfg(), bus);
				if (trig != null && trig.getDBCGenMsgCycleTime(model.getCfg()) != null) {
					// ten cycle times, kept between 500 and 5000 ms
					this.timeout = Math.min(5000.0, Math.max(500.0, trig.getDBCGenMsgCycleTime(model.getCfg()).doubleValue() * 10.0));
				}
			}
			// milliseconds to seconds
			this.timeout /= 1000.;
		}
	}

}
