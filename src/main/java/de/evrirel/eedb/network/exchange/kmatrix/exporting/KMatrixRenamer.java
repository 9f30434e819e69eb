package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.NameMapping;

import java.util.SortedSet;
import java.util.TreeSet;

public class KMatrixRenamer {

	private static final String IN_MESSAGE = " in message ";
	private static final String INFO_RENAMING_SIGNAL = "INFO - Renaming signal ";
	private static final String TO = " to ";
	private static final String INFO_RENAMING_MESSAGE = "INFO - Renaming message ";

	/**
	 * A sorted set keeps each rename message once, in alphabetical order.
	 */
	private final SortedSet<String> renamedElements = new TreeSet<String>();

	private final NameMapping mappings;

	public KMatrixRenamer(NameMapping _mappings) {
		// With no mapping given, an empty one is used, so lookups find nothing and the original
		// names are kept.
		mappings = _mappings != null ? _mappings : new NameMapping();
	}

	public SortedSet<String> getRenamedElements() {
		return renamedElements;
	}

	/****************************************************************************
	 * Fuehrt ggf. ein Renaming fuer die uebergebene Message Bezeichnung durch. *
	 * 
	 * @param pMessage -
	 *            die originale Message
	 * @return String - der ggf. ermittelte Name der Message gemaess Mapping
	 *         Datei.
	 ***************************************************************************/
	protected String getMessageName(Message pMessage) {
		// A null message gives an empty name rather than null.
		if (pMessage == null)
			return "";

		String messageName = mappings.getMessage(pMessage.getName());
		if (messageName == null)
			messageName = pMessage.getName();
		else if (pMessage.getName() != null && !pMessage.getName().equals(messageName)) {
			renamedElements.add(INFO_RENAMING_MESSAGE + pMessage.getName() + TO + messageName);
		}

		return messageName;
	}

	/****************************************************************************
	 * Fuehrt ggf. ein Renaming fuer die uebergebene Signal Bezeichnung durch. *
	 * 
	 * @param pMessage -
	 *            die originale Message
	 * @param pSignal -
	 *            das originale Signal
	 * @param pByte -
	 *            Startbyte des Signals
	 * @param pBit -
	 *            Startbit des Signals
	 * @return String - der ggf. ermittelte Name des Signals gemaess Mapping
	 *         Datei.
	 ***************************************************************************/
	protected String getSignalName(Message pMessage, Signal pSignal, Integer pByte, Integer pBit) {
		// The lookup by message, start byte and start bit comes first; the lookup by signal name
		// is used only when that finds nothing or gives the current name.
		String signalName = pMessage != null ? mappings.getSignal(pMessage.getName(), pByte, pBit)
				: null;
		if (signalName != null && !signalName.equals(pSignal.getName())) {
			renamedElements.add(INFO_RENAMING_SIGNAL + '(' + pByte + ',' + pBit + ')'
					+ IN_MESSAGE + (pMessage != null ? pMessage.getName() : "") + TO + signalName);
		} else {
			// With a null message both lookups are skipped and the signal keeps its own name.
			signalName = pMessage != null ? mappings.getSignal(pMessage.getName(), pSignal
					.getName()) : null;
			if (signalName != null) {
				if (!signalName.equals(pSignal.getName()))
					renamedElements.add(INFO_RENAMING_SIGNAL + pSignal.getName() + IN_MESSAGE
							+ (pMessage != null ? pMessage.getName() : "") + TO + signalName);
			} else
				signalName = pSignal.getName();
		}
		return signalName;
	}
}
