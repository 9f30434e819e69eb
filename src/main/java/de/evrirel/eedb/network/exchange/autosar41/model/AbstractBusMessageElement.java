/*
 * Base for model elements bound to one message on one bus. It stores the bus and message names
 * interned, matches them ignoring case, and derives the AUTOSAR byte order from the message's
 * signals. When the signals mix byte orders, getByteOrder records a logic error with the caller's
 * errorInfo and returns null.
 */
package de.evrirel.eedb.network.exchange.autosar41.model;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageName;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.BYTEORDERENUM;
import org.autosar.schema.r40.BYTEORDERENUMSIMPLE;

public abstract class AbstractBusMessageElement<T extends XmlObject> extends AbstractModelElement<T> implements IAutosarBusMessageName {

	/**
	 * Public and writable directly, but the constructor and the setters intern the value.
	 */
	public String msgName;
	public String busName;

	public AbstractBusMessageElement(AutosarExportModel41 model, AbstractModelElement parent, String busName, String msgName, IBusFilter busFilter, IEcuFilter ecuFilter,
			ICPUPortFilter cpuPortFilter, IDBObject... idbObjects) {
		super(model, parent, busFilter, ecuFilter, cpuPortFilter, idbObjects);
		setBusName(busName);
		setMsgName(msgName);
	}

	@Override
	public boolean matches(String busName, String pMsgName) {
		return StringUtilities.equalsIgnoreCase(this.busName, busName) && StringUtilities.equalsIgnoreCase(this.msgName, pMsgName);
	}

	protected BYTEORDERENUMSIMPLE.Enum getByteOrder(Message msg, String errorInfo) {
		return getByteOrder(msg, errorInfo, false);
	}

	/**
	 * The three flags start true, and each signal clears the flags of the other kinds. A signal
	 * whose own flag is already false means the message mixes orders. For example, an Intel signal
	 * followed by a Motorola one clears isMotorolaOnly first, so the second signal triggers the
	 * error and null is returned. When withCabSignals is false, CAB signals are classified only by
	 * isWordTypeIntel.
	 */
	protected BYTEORDERENUMSIMPLE.Enum getByteOrder(Message msg, String errorInfo, boolean withCabSignals) {
		boolean isIntelOnly = true;
		boolean isMotorolaOnly = true;
		boolean isCabOnly = true;

		for (final Signal s : msg.getSignals(getModel().getCfg())) {
			if (withCabSignals && s.isCabSignal()) {
				if (!isCabOnly) {
					addLogicException(AutosarValidationException.TYPE.ERROR, msg, errorInfo, null);
					return null;
				}
				isIntelOnly = false;
				isMotorolaOnly = false;
			} else if (s.isWordTypeIntel()) {
				if (!isIntelOnly) {
					addLogicException(AutosarValidationException.TYPE.ERROR, msg, errorInfo, null);
					return null;
				}
				isCabOnly = false;
				isMotorolaOnly = false;
			} else {
				if (!isMotorolaOnly) {
					addLogicException(AutosarValidationException.TYPE.ERROR, msg, errorInfo, null);
					return null;
				}
				isCabOnly = false;
				isIntelOnly = false;
			}
		}
		// A message without signals keeps all flags true, so it yields OPAQUE when CAB signals are
		// considered and MOST_SIGNIFICANT_BYTE_LAST otherwise. All-Intel gives
		// MOST_SIGNIFICANT_BYTE_LAST, and all-Motorola gives MOST_SIGNIFICANT_BYTE_FIRST.
		return withCabSignals && isCabOnly ? BYTEORDERENUM.OPAQUE : isIntelOnly ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST : BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;
	}

	@Override
	public String getBusName() {
		return busName;
	}

	@Override
	public String getMsgName() {
		return msgName;
	}

	@Override
	public boolean matches(String pusName) {
		return StringUtilities.equalsIgnoreCase(this.busName, pusName);
	}

	/**
	 * Interning makes equal names share one String instance, and null is kept as null.
	 */
	protected final void setMsgName(String pMsgName) {
		this.msgName = (pMsgName != null) ? pMsgName.intern() : null;
	}

	protected final void setBusName(String pBusName) {
		this.busName = (pBusName != null) ? pBusName.intern() : null;
	}

}
