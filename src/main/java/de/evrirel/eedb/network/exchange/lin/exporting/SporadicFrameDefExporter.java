/*
 * Builds the Sporadic_frames section of an LDF text. It writes one line per sporadic composed
 * frame on the exporter's LIN bus, filtered by the exporter's configuration, followed by the names
 * of its member frames. Frames are selected by composed-frame type and then written in sorted
 * order, with their member names sorted and comma separated. The section is omitted when no
 * sporadic frame exists.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.tellevo.util.FileUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Generates the section of LDF file named: Sporadic_frames {...} 
 */
public class SporadicFrameDefExporter implements ILDFExporter
{
    /**
     * Owning exporter, which supplies the LIN bus and the configuration used to select composed
     * frames.
     */
    private LDFExporter exporter;

    public SporadicFrameDefExporter(LDFExporter exporter)
    {
        setExporter(exporter);
    }

    /** exports the sporadic frames definitions section */
    public String export()
    {
        StringBuffer exportBuffer = new StringBuffer();
        String exportSporadicFrames = exportSporadicFrames();
        if (exportSporadicFrames.length() > 0)
        {
            exportBuffer.append("Sporadic_frames {").append(FileUtils.LINE_SEPARATOR).append(exportSporadicFrames).append("}").append(
                    FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private String exportSporadicFrames()
    {
        StringBuffer exportBuffer = new StringBuffer();
        // Re-sorting is needed because getSporadicFrames returns a HashSet with no defined order.
        for (LINComposedFrame composedFrame : new TreeSet<LINComposedFrame>(getSporadicFrames()))
        {
            exportBuffer.append("\t").append(LDFExporter.convertName(composedFrame.getName())).append(": ");
            for (Iterator<LINFrame> iterator = new TreeSet<LINFrame>(composedFrame.getFrames()).iterator(); iterator.hasNext();)
            {
                LINFrame frame = iterator.next();
                exportBuffer.append(LDFExporter.convertName(frame.getName()));
                // A comma goes only between names, so members A and B give "A, B" before the
                // closing semicolon.
                if (iterator.hasNext())
                {
                    exportBuffer.append(", ");
                }
            }
            exportBuffer.append(";").append(FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private Collection<LINComposedFrame> getSporadicFrames()
    {
        // Collecting into a HashSet drops the order of the sorted loop below, so export has to
        // sort again.
        Collection<LINComposedFrame> linSporadicFrames = new HashSet<LINComposedFrame>();
        Collection<LINComposedFrame> linComposedFrames = getExporter().getLinBus().getComposedFrames(exporter.getConfiguration());
        for (LINComposedFrame linComposedFrame : new TreeSet<LINComposedFrame>(linComposedFrames))
        {
            // type 2 marks a sporadic frame
            if (linComposedFrame.getType() == LINComposedFrame.TYPE_SPORADIC_FRAME)
            {
                linSporadicFrames.add(linComposedFrame);
            }
        }
        return linSporadicFrames;
    }

    private LDFExporter getExporter()
    {
        return exporter;
    }

    private void setExporter(LDFExporter exporter)
    {
        this.exporter = exporter;
    }
}
