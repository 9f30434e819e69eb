/*
 * Builds the Signal_representation section of an LDF text, which ties encoding types to the
 * signals that use them. Local rows map each signal selected by LDFExporter.exportLogicalEncoding,
 * once per message when renaming, to its own name with an "_encoding" suffix. Global rows list,
 * per global encoding name, every expanded signal name that uses it. Signals are read once at
 * construction from the exporter's SignalDefExporter, and the section is left out when no row is
 * produced.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.tellevo.util.FileUtils;
import de.tellevo.util.PartitionMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Generates the section of LDF file named: Signal_representation {...} 
 */
public class SignalRepresentationDefExport implements ILDFExporter
{
    /**
     * Sorted copy of the signal exporter's signals, taken in the constructor; the order of the
     * local rows follows it.
     */
    private TreeSet<Signal> signals;

    private LDFExporter exporter;

    public SignalRepresentationDefExport(LDFExporter exporter)
    {
        this.exporter = exporter;
        this.signals = new TreeSet<Signal>(getExporter().getSignalDefExporter().getSignals());
    }

    public String export()
    {
        StringBuffer exportBuffer = new StringBuffer();
        String exportSignalRepresentations = exportSignalRepresentations();
        if (exportSignalRepresentations.length() > 0)
        {
            exportBuffer.append("Signal_representation {").append(FileUtils.LINE_SEPARATOR).append(exportSignalRepresentations).append("}").append(
                    FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private PartitionMap<String, String> getGlobalEncodingName2SignalNames(Collection<Signal> signals)
    {

        PartitionMap<String, String> globalEncodingName2SignalNames = new PartitionMap<String, String>();

        for (Signal signal : signals)
        {
            // A global row needs the encoding to be marked defined, non-null encoding attributes
            // with at least one logical or physical value, and a non-null global encoding.
            if (signal.isGlobalEncodingDefined() && signal.getEncodingAttributes() != null)
            {
                if ((!signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue().isEmpty()
                        || !signal.getEncodingAttributes().getPhysicalEncodings().isEmpty())
                        && signal.getGlobalSignalEncoding() != null)
                {
                    // Expanded names are built per message here whatever the renaming flag says,
                    // so a signal in two messages adds two names and a signal without messages
                    // adds none.
                    for (Message msg : getExporter().getMessages(signal))
                    {
                        String globalEncodingName = LDFExporter.convertName(signal.getGlobalSignalEncoding().getName());
                        String signalName = LDFExporter.convertName(getExporter().getExpandedName(signal, msg));
                        globalEncodingName2SignalNames.putPartitionElement(globalEncodingName, signalName);
                    }
                }
            }
        }

        return globalEncodingName2SignalNames;
    }

    private String exportSignalRepresentations()
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (Signal signal : signals)
        {
            if (LDFExporter.exportLogicalEncoding(signal))
            {
                if (getExporter().isRenaming())
                {
                    for (Message msg : getExporter().getMessages(signal))
                    {
                        generateLocalEncodingRow(exportBuffer, signal, msg);
                    }
                }
                else
                {
                    generateLocalEncodingRow(exportBuffer, signal, null);
                }
            }
        }

        // Global rows come after all the local rows and are keyed by encoding name in sorted
        // order.
        PartitionMap<String, String> globalEncodingName2SignalNames = getGlobalEncodingName2SignalNames(signals);
        Set<String> globalEncodingNamesSorted = new TreeSet<String>(globalEncodingName2SignalNames.keySet());
        for (Iterator iterator = globalEncodingNamesSorted.iterator(); iterator.hasNext();)
        {
            String globalEncodingName = (String) iterator.next();

            Collection<String> signalNames = globalEncodingName2SignalNames.getPartition(globalEncodingName);
            exportBuffer.append("\t").append(globalEncodingName).append(": ");
            // The TreeSet sorts and removes duplicate names; for example, signals B and A sharing
            // encoding Enc give "Enc: A, B;".
            Set<String> signalNamesSorted = new TreeSet<String>(signalNames);
            for (Iterator<String> names = signalNamesSorted.iterator(); names.hasNext();)
            {
                String signalName = names.next();
                exportBuffer.append(signalName);
                if (names.hasNext())
                {
                    exportBuffer.append(", ");
                }
            }
            exportBuffer.append(";").append(FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private void generateLocalEncodingRow(StringBuffer exportBuffer, Signal signal, Message msg)
    {
        // Without renaming, msg is null here, so the name is expanded without a message. The same
        // converted name appears on both sides, so name X gives "X_encoding: X;".
        String name = LDFExporter.convertName(getExporter().getExpandedName(signal, msg));
        exportBuffer.append("\t").append(name).append("_encoding: ").append(name).append(";").append(FileUtils.LINE_SEPARATOR);
    }

    private LDFExporter getExporter()
    {
        return exporter;
    }

}
