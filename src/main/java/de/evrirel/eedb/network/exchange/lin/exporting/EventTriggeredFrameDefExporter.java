/*
 * Builds the Event_triggered_frames block from the LIN bus's composed frames whose type is
 * TYPE_EVENT_TRIGGERED_FRAME under the exporter's configuration. getEventTriggeredFrames filters
 * them, and exportEventTriggeredFrames sorts them and writes one line per frame. Each line holds
 * the frame name, its id and its sorted sub-frame names. Ids outside 0..59 are passed to the
 * exporter's error reporter. The exporter must be set before export, since it supplies the bus,
 * configuration and reporter.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.tellevo.util.FileUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Export event triggered frames of the LIN bus
 */
public class EventTriggeredFrameDefExporter implements ILDFExporter {

	private LDFExporter exporter;

	/**
	 * Constructor
	 * 
	 * @param pExporter, the LDFExporter must be initialized
	 */
	public EventTriggeredFrameDefExporter(LDFExporter pExporter) {
		setExporter(pExporter);
	}

	/**
	 * Export Event_triggered_frames
	 */
	@Override
	public String export() {
		StringBuffer exportBuffer = new StringBuffer();
		String exportedEventTriggeredFrames = exportEventTriggeredFrames();
		// An empty body means no event triggered frame was found, and export then returns an empty
		// string instead of an empty block.
		if (exportedEventTriggeredFrames.length() > 0) {
			// export only if exist one or more event triggered frames
			exportBuffer.append("Event_triggered_frames {").append(FileUtils.LINE_SEPARATOR)
					.append(exportedEventTriggeredFrames).append("}").append(FileUtils.LINE_SEPARATOR);
		}
		return exportBuffer.toString();
	}

	/**
	 * Export event triggered frames
	 */
	private String exportEventTriggeredFrames() {
		StringBuffer exportBuffer = new StringBuffer();

		// The filtered result is an unordered HashSet, so it is copied into a TreeSet to get the
		// natural order of LINComposedFrame; frames that compare equal collapse into one.
		Collection<LINComposedFrame> eventTriggeredFrames = new TreeSet<LINComposedFrame>(getEventTriggeredFrames());
		for (LINComposedFrame linComposedFrame : eventTriggeredFrames) {
			// A frame named E with id 12 and sub-frames A and B becomes "\tE: 12, A, B;".
			exportBuffer.append("\t").append(LDFExporter.convertName(linComposedFrame.getName())).append(": ")
					.append(linComposedFrame.getLinFrameId());
			// sort with TreeSet
			for (Object element : new TreeSet<LINFrame>(linComposedFrame.getFrames())) {
				LINFrame subFrame = (LINFrame) element;
				exportBuffer.append(", ").append(LDFExporter.convertName(subFrame.getName()));
			}
			exportBuffer.append(";");
			exportBuffer.append(FileUtils.LINE_SEPARATOR);

			// The line is already written when this check runs, so a frame with a bad id still
			// appears in the output. The null test comes first so the range comparisons never
			// unbox a null id. Ids 60 and 61, used for the diagnostic frames, fall outside the
			// accepted range.
			if (linComposedFrame.getLinFrameId() == null || linComposedFrame.getLinFrameId() < 0 || linComposedFrame.getLinFrameId() > 59) {
				getExporter().getLdfErrorReporter().addEventTriggeredFrameWithWrongId(linComposedFrame);
			}
		}

		return exportBuffer.toString();
	}

	/**
	 * @return the event triggered frames of the LIN bus
	 */
	private Collection<LINComposedFrame> getEventTriggeredFrames() {
		Collection<LINComposedFrame> eventTriggeredFrames = new HashSet<LINComposedFrame>();
		// Composed frames are requested for the exporter's current configuration, so the same bus
		// can yield different sets.
		Collection<LINComposedFrame> linComposedFrames = getExporter().getLinBus().getComposedFrames(exporter.getConfiguration());
		for (LINComposedFrame linComposedFrame : new TreeSet<LINComposedFrame>(linComposedFrames)) {
			// type 1 marks an event triggered frame
			if (linComposedFrame.getType() == LINComposedFrame.TYPE_EVENT_TRIGGERED_FRAME) {
				eventTriggeredFrames.add(linComposedFrame);
			}
		}
		return eventTriggeredFrames;
	}

	private LDFExporter getExporter() {
		return exporter;
	}

	private void setExporter(LDFExporter pExporter) {
		exporter = pExporter;
	}

}
