/*
 * Defines DBC attributes attached to a node–signal relation, with one concrete attribute that
 * reports a calculated signal timeout. printlnValue only prints when the signal transfer's message
 * is a CANMessage and getValue is non-null; it then delegates to printValue and ends the line.
 * printValue builds a BA_REL_ line from the ECU name, the message's DBC protocol id and the
 * mapped, converted signal name. The context's mapping, configuration and bus must be set before
 * printing, because printValue dereferences the mapping.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;

import java.io.PrintWriter;

public abstract class DBCMappedRxAttribute extends DBCTypedAttribute {

	/*
	 * Constants
	 */
	public static final String TAG = "BA_DEF_REL_ BU_SG_REL_";
	public static final String DEFAULT_VALUE_TAG_REL = "BA_DEF_DEF_REL_";
	public static final String MAPPEDRX_VALUE_TAG = "BU_SG_REL_";
	public static final String SIGNAL_TAG = "SG_";

	
	/*
	 * DBC Attributes in alphabetical order
	 */

	public static final class GenSigTimeoutTime extends DBCMappedRxAttribute {
		public GenSigTimeoutTime() {
			// Integer type bounded to 0..65535, so exported timeouts must fit in 16 unsigned bits.
			super("GenSigTimeoutTime", new DBCTypeInt(0, 65535));
		}

		@Override
		public Object getValue(DBCExportContext _context, MappedRxAttribute signalTransferTimeout) {
			// The timeout depends on the configuration and bus held by the context, so the same
			// relation can yield different values per bus.
			return signalTransferTimeout.getCalculatedTimeOutTime(_context.configuration, _context.bus);
		}

		@Override
		public Object getDefaultValue() {
			return 0;
		}
	}

	/*
	 * CONSTRUCTOR
	 * 
	 * __________________________________________________________
	 * 
	 * @param name
	 *            String
	 * @param type
	 *            DBCType
	 */
	public DBCMappedRxAttribute(String name, DBCType type) {
		// Every relation attribute shares TAG as its definition keyword, so only name and type
		// vary per subclass.
		super(TAG, name, type);
	}

	/*
	 * ABSTRACT
	 * 
	 * __________________________________________________________
	 * 
	 * @param _context
	 *            DBCExportContext
	 * 
	 * @param signalTransferTimeout
	 *            MappedRxAttribute
	 */
	public abstract Object getValue(DBCExportContext _context, MappedRxAttribute signalTransferTimeout);

	/*
	 * TOOLS
	 * 
	 * __________________________________________________________
	 * 
	 * @param out
	 *            PrintWriter
	 * 
	 * @param object
	 *            Object
	 * 
	 * @param _context
	 *            DBCExportContext
	 */
	@Override
	public void printlnValue(PrintWriter out, Object object, DBCExportContext _context) {
		MappedRxAttribute sto = (MappedRxAttribute) object;
		Message msg = sto.getSignalTransfer().getMessage(_context.configuration, _context.bus);
		if ((msg instanceof CANMessage)) {
			Object value = getValue(_context, sto);
			if (value != null) {
				printValue(out, object, _context);
				out.println();
			}
		}
	}

	@Override
	public void printValue(PrintWriter out, Object object, DBCExportContext _context) {
		MappedRxAttribute signalTransferTimeout = (MappedRxAttribute) object;
		String nodeName = signalTransferTimeout.getEcu().getName();
		Signal signal = signalTransferTimeout.getSignalTransfer().getSignal();
		Message msg = signalTransferTimeout.getSignalTransfer().getMessage(_context.configuration, _context.bus);
		if ((msg instanceof CANMessage)) {
			CANMessage cMsg = (CANMessage) msg;
			// The DBC protocol id, not the message name, identifies the message in the output
			// line.
			Long msgId = cMsg.getProtocolIdForDbc();
			Object value = convertValue(getValue(_context, signalTransferTimeout));
			if (value != null && msgId != null) {
				// The mapping may rename the signal and log the rename. convertName then sanitizes
				// the result and may shorten it to 32 characters with a three-digit counter
				// suffix.
				String signalName = _context.mapping.getSignal(msg.getName(), signal.getName());
				out.print("BA_REL_ " + quote(getName()) + " " + MAPPEDRX_VALUE_TAG + " " + nodeName + " " + SIGNAL_TAG + " " + msgId
						+ " " + _context.convertName(signalName) + " " + value + ";");
			}
		}
	}

	@Override
	public void printDefaultValue(PrintWriter out) {
		// The default is passed through convertDefaultValue, so GenSigTimeoutTime emits its 0 in
		// the type's format.
		out.print(DEFAULT_VALUE_TAG_REL + "  " + quote(getName()) + " " + convertDefaultValue(getDefaultValue()) + ";");
	}

}
