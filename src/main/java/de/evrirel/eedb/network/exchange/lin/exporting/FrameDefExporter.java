/*
 * Builds the Frames block from the messages of the exporter's LDF matrix. The constructor copies
 * these messages once into a sorted set. Each frame line holds the name, protocol id, publishing
 * node and size, followed by one line per signal with its first bit position. Missing values are
 * written as placeholders such as "<frame_id>". A missing size or a publisher count other than one
 * is also reported to the exporter's error reporter. The exporter must already hold its matrix
 * when this object is constructed.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Export frame definition
 */
public class FrameDefExporter implements ILDFExporter {

	private TreeSet<Message> linFrames;
	private LDFExporter exporter;

	/**
	 * Constructor
	 * 
	 * @param pExporter, the LDFExporter must be initialized
	 */
	public FrameDefExporter(LDFExporter pExporter) {
		exporter = pExporter;
		// The sorted copy is taken at construction, so messages added to the matrix afterwards are
		// not exported.
		linFrames = new TreeSet<Message>(getExporter().getLdfMatrix().getMessages());
	}

	/**
	 * Export Frames
	 */
	@Override
	public String export() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("Frames {").append(FileUtils.LINE_SEPARATOR).append(exportFrames())
				.append("}").append(FileUtils.LINE_SEPARATOR);
		return exportBuffer.toString();
	}

	private String exportFrames() {
		StringBuffer exportBuffer = new StringBuffer();
		for (Message frame : linFrames) {

			String frameName = StringUtilities.notNull(frame.getName());
			// A frame F with id 17, publisher N and size 2 opens as "\tF: 17, N, 2 {". Its signal
			// lines and the closing brace follow. An empty or null name becomes "<frame_name>"
			// before the name conversion.
			exportBuffer.append("\t").append(LDFExporter.convertName(frameName.isEmpty() ? "<frame_name>" : frameName)).append(": ")
					.append(frame.getProtocolId() == null ? "<frame_id>" : frame.getProtocolId().toString()).append(", ")
					.append(exportPublishedBy(frame)).append(", ").append(exportFrameSize(frame)).append(" {")
					.append(FileUtils.LINE_SEPARATOR).append(exportSignals(frame)).append("}")
					.append(FileUtils.LINE_SEPARATOR);
		}
		return exportBuffer.toString();
	}

	private String exportFrameSize(Message pFrame) {

		// Without a length the size slot gets a placeholder and the frame is handed to the error
		// reporter.
		if (pFrame.getLengthAsString() != null) {
			return pFrame.getLengthAsString().toString();
		} else {
			getExporter().getLdfErrorReporter().addFrameWithIncorrectSenders(pFrame);
			return "<frame_size>";
		}
	}

	private String exportSignals(Message pFrame) {
		StringBuffer exportBuffer = new StringBuffer();
		// sort with TreeSet
		TreeSet<SignalPosition> signalPositions = new TreeSet<SignalPosition>(pFrame.getSignalPositions(exporter.getConfiguration()));
		for (SignalPosition sigPos : signalPositions) {
			// The signal name is expanded relative to this frame before conversion; an empty
			// result is written as "<signal_name>".
			String signalName = LDFExporter.convertName(getExporter().getExpandedName(sigPos.getSignal(), pFrame));
			exportBuffer.append("\t\t").append(signalName.isEmpty() ? "<signal_name>" : signalName).append(", ")
					.append(sigPos.getFirstBitPosition4NoKMatrixExp()).append(";").append(FileUtils.LINE_SEPARATOR);
		}
		return exportBuffer.toString();
	}

	private String exportPublishedBy(Message pFrame) {

		// Entries are removed directly from the set returned by getSenders.
		Set<ECU> ecus = getExporter().getLdfMatrix().getSenders(pFrame);
		final ECU master = getExporter().getMaster();
		if (master != null) {
			// drop other LIN masters than the current one
			Iterator<ECU> iterator = ecus.iterator();
			while (iterator.hasNext()) {
				ECU ecu = iterator.next();
				// Null entries, non-masters and the current master are kept; only other LIN
				// masters are removed. With master M, senders {M, M2 (another master), S} become
				// {M, S}. That still leaves two senders, so the placeholder is written.
				if (ecu == null || !ecu.isLinMaster() || ecu.isSame(master)) {
					continue;
				}
				iterator.remove();
			}
		}

		// Exactly one publisher is required; zero or several give "<published_by>" and an error
		// report.
		if (ecus.size() == 1) {
			return LDFExporter.convertName(getExporter().getBusMasterOrEcuName(ecus.iterator().next()));
		} else {
			getExporter().getLdfErrorReporter().addFrameWithIncorrectSenders(pFrame);
			return "<published_by>";
		}
	}

	private LDFExporter getExporter() {
		return exporter;
	}
}
