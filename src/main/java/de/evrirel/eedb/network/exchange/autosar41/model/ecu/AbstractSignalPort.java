/*
 * Base for ECU signal ports, exported as I-SIGNAL-PORT elements under the port-instance list of a
 * CAN, FlexRay, LIN or Ethernet connector. Subclasses call computeTimeout to fill the timeout from
 * the signal transfer before export. exportInternal then writes the short name and direction, the
 * timeout for receiving ports and, when a K-matrix symbol was given, admin data carrying that
 * symbol.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.ISIGNALPORT;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;

public abstract class AbstractSignalPort<T extends XmlObject> extends AbstractEcuPort<T> {

	/**
	 * Written only for IN ports; it is 0 unless computeTimeout sets it.
	 */
	protected double timeout;

	private static final String KMATRIX = "KMatrix_Sende_Empfangs_verhalten";
	private static final String VALUE = "Wert";

	/**
	 * May be null; then no admin data is written and isZeroSignalPort returns false.
	 */
	private final KMatrixSymbol symbol;

	@SuppressWarnings("rawtypes")
	public AbstractSignalPort(AutosarExportModel41 model, AbstractModelElement parent, ECU ecu, String busName, 
			String msgName, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s,
			IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... idbObjects) {
		super(model, parent, ecu, busName, msgName, dir, busFilter, ecuFilter, cpuPortFilter, idbObjects);
		symbol = s;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void exportInternal(AutosarExportContext41 context, T t) {
		ISIGNALPORT sPort = null;
		// The element type of t shows which bus connector the port belongs to, and each type has
		// its own addNewISIGNALPORT.
		if (t instanceof CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
			sPort = ((CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewISIGNALPORT();

		} else if (t instanceof FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
			sPort = ((FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewISIGNALPORT();

		} else if (t instanceof LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
			sPort = ((LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewISIGNALPORT();

		} else if (t instanceof ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
			sPort = ((ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewISIGNALPORT();
		}

		ISIGNALPORT signalPort = registerForUUID(context, sPort);
		signalPort.addNewSHORTNAME().setStringValue(getShortName());

		signalPort.addNewCOMMUNICATIONDIRECTION().set(dir);

		// Sending ports carry no timeout.
		if (dir.equals(COMMUNICATIONDIRECTIONTYPE.IN)) {
			signalPort.addNewTIMEOUT().setDoubleValue(timeout);
		}
		
		if (symbol != null) {
			createAdminDataForSignalPort(signalPort, symbol);
		}
	}

	/**
	 * With no signal transfer, the timeout is left unchanged.
	 */
	protected void computeTimeout(AutosarExportModel41 model, Bus bus, ECU ecu, Message msg, SignalTransfer sigTrans) {
		if (sigTrans != null) {
			// A LIN frame received on a LIN bus gets a fixed 3.5, which is not scaled below.
			if (bus instanceof LINBus && msg instanceof LINFrame && getDirection() == COMMUNICATIONDIRECTIONTYPE.IN) {
				timeout = 3.5;
			} else {
				// Otherwise the value is built in milliseconds: the transfer's own timeout time if
				// it is timeout-controlled, else ten times the message cycle time clamped to
				// 500..5000. A cycle of 20 gives 200, which is raised to 500 and becomes 0.5 after
				// scaling. A cycle of 100 gives 1000, so 1.0. A cycle of 1000 gives 10000, which
				// is capped to 5000, so 5.0.
				if (sigTrans.isTimeOutControlled(model.getCfg(), ecu)
						&& sigTrans.getTimeOutTime(model.getCfg(), ecu) != null) {
					timeout = sigTrans.getTimeOutTime(model.getCfg(), ecu).doubleValue();
				} else {
					MessageTriggering trig = sigTrans.getMessageTriggering(model.getCfg(), bus);
					if (trig != null && trig.getDBCGenMsgCycleTime(model.getCfg()) != null) {
						timeout = Math.min(5000.0, Math.max(500.0, trig.getDBCGenMsgCycleTime(model.getCfg()).doubleValue() * 10.0));
					}
				}
				// Applied after both non-LIN branches, so if neither branch found a value, the
				// previous timeout (0 for a new port) is divided as well.
				timeout /= 1000.0;
			}
		}
	}

	private void createAdminDataForSignalPort(ISIGNALPORT signalPort, KMatrixSymbol s) {
		AutosarExportHelper.addAdminData(signalPort, KMATRIX, VALUE, AutosarExportHelper.getSymbol(s));
	}

	public KMatrixSymbol getKMatrixSymbol() {
		return symbol;
	}

	/**
	 * True for NO_SYMBOL or ZERO; a null symbol gives false.
	 */
	public boolean isZeroSignalPort() {
		return symbol == KMatrixSymbol.NO_SYMBOL || symbol == KMatrixSymbol.ZERO;
	}
}
