/*
 * Exports a database signal as a FIBEX 3.1 SIGNAL element by passing all arguments, including the
 * clamp-15 and CRC8 maps, unchanged to a replaceable SIGNALTYPEExporter and returning the element
 * it creates.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;

import java.util.List;
import java.util.Map;

public class SIGNALSExporter {
	/*
	 * Instance Variables
	 */
	private SIGNALTYPEExporter signalTypeExporter = new SIGNALTYPEExporter();

	// Accessing
	public SIGNALTYPEExporter getSignalTypeExporter() {return signalTypeExporter;}
	/**
	 * A replaced delegate is used by every later export call, so subclasses of SIGNALTYPEExporter
	 * can change how signals are built.
	 */
	public void setSignalTypeExporter(SIGNALTYPEExporter pSignalTypeExporter) {signalTypeExporter = pSignalTypeExporter;}

	/*
	 *  exportieren
	 *
	 * @param _context
	 * @param pElements   Fibex-Zielkontainer
	 * @param pSignal        aus DB zu exportierendes Signal
	 * @param crc8ChecksumSignals  MessageStructure fuer CRC8-Checksummen-Signale
     * @return SIGNALTYPE
	 */
	public SIGNALTYPE
	export(final FIBEX31ExportContext _context, final ELEMENTS pElements
			, final Signal pSignal
			, final Map<Signal, List<SignalMatrixClamp15Path>> clamp15Map
			, final Map<Signal, MessageStructure> crc8ChecksumSignals) {

		return getSignalTypeExporter().export(_context, pElements, pSignal, clamp15Map, crc8ChecksumSignals);
	}
}
