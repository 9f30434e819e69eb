/*
 * Builds the Signal_encoding_types section of an LDF text from the signals chosen by the
 * exporter's SignalDefExporter. It writes two kinds of block. Local blocks are named after each
 * signal that LDFExporter.exportLogicalEncoding selects, once per message when renaming, and hold
 * that signal's own values. One further block is written per global encoding that the signals
 * share. Each block lists logical values first and then physical ranges, each in sorted order.
 * Signals and global encodings are captured once at construction, so the signal exporter must
 * already exist then; the whole section is omitted when nothing is produced.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Generates the section of LDF file named: Signal_encoding_types {..} 
 */
public class SignalEncodingTypeDefExporter implements ILDFExporter
{
    /**
     * Sorted copy of the signal exporter's signals, taken in the constructor, so signals added to
     * the matrix later are not seen.
     */
    private Collection<Signal> signals;
    /**
     * Distinct global encodings of the captured signals, filled once by initSignalEncodingTypes.
     */
    private Collection<SignalEncoding> globalSignalEncodingTypes;

    private LDFExporter exporter;

    public SignalEncodingTypeDefExporter(LDFExporter exporter)
    {
        this.exporter = exporter;
        // This needs getSignalDefExporter to return a usable exporter already, because the signal
        // list is read here rather than at export time.
        this.signals = new TreeSet<Signal>(exporter.getSignalDefExporter().getSignals());
        initSignalEncodingTypes();
    }

    private void initSignalEncodingTypes()
    {
        this.globalSignalEncodingTypes = new HashSet<SignalEncoding>();
        for (Signal signal : signals)
        {
            // Both checks are needed, because a non-null global encoding is ignored unless the
            // signal also marks it as defined.
            if (signal.getGlobalSignalEncoding() != null && signal.isGlobalEncodingDefined())
            {
                globalSignalEncodingTypes.add(signal.getGlobalSignalEncoding());
            }
        }
    }

    /** exports the signal encoding types section of ldf file */
    public String export()
    {
        StringBuffer exportBuffer = new StringBuffer();
        String signalEncodingTypes = exportLocalSignalEncodingTypes() + exportGlobalSignalEncodingTypes();
        // The string is empty only when neither local nor global blocks were written, so no bare
        // section header appears.
        if (signalEncodingTypes.length() > 0)
        {
            exportBuffer.append("Signal_encoding_types {").append(FileUtils.LINE_SEPARATOR).append(signalEncodingTypes).append("}").append(
                    FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private String exportLocalSignalEncodingTypes()
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (Signal signal : signals)
        {
            if (LDFExporter.exportLogicalEncoding(signal))
            {
                if (getExporter().isRenaming())
                {
                    // With renaming, each message gets its own block under the expanded name, so a
                    // signal in two messages yields two blocks with the same values.
                    for (Message msg : getExporter().getMessages(signal))
                    {
                        generateSignalEncodingRow(exportBuffer, signal, msg);
                    }
                }
                else
                {
                    generateSignalEncodingRow(exportBuffer, signal, null);
                }
            }
        }
        return exportBuffer.toString();
    }

    private void generateSignalEncodingRow(StringBuffer exportBuffer, Signal signal, Message msg)
    {
        exportBuffer.append("\t").append(
                LDFExporter.convertName(msg != null ? getExporter().getExpandedName(signal, msg) : StringUtilities.notNull(signal.getName()))).append(
                "_encoding {").append(FileUtils.LINE_SEPARATOR);
        // The signal itself is passed as the encoding attributes, so a local block shows the
        // signal's own values rather than those of a global encoding.
        exportBuffer.append(exportSignalEncodingType(signal)).append("\t}").append(FileUtils.LINE_SEPARATOR);
    }

    private String exportGlobalSignalEncodingTypes()
    {
        StringBuffer exportBuffer = new StringBuffer();
        // The TreeSet gives the unordered HashSet a stable sorted output order.
        SORTED_COLLECTION: for (SignalEncoding signalEncoding : new TreeSet<SignalEncoding>(globalSignalEncodingTypes))
        {
            if (signalEncoding.getLogicalEncodings().size() == 0 && signalEncoding.getPhysicalEncodings().size() == 0)
            {
                // skip encodings without any logical or physical values
                continue SORTED_COLLECTION;
            }
            exportBuffer.append("\t").append(LDFExporter.convertName(signalEncoding.getName())).append(" {").append(FileUtils.LINE_SEPARATOR);
            exportBuffer.append(exportSignalEncodingType(signalEncoding)).append("\t}").append(FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private String getSignalPhysicalEncoding(Collection<SignalEncodingPhysicalRange> physicalEncodings,
            AbstractSignalEncodingAttributes signalEncodingAttributes)
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (SignalEncodingPhysicalRange physicalValue : new TreeSet<SignalEncodingPhysicalRange>(physicalEncodings))
        {
            MOSTUnit unit = physicalValue.getUnit();
            // A missing unit is reported, and the line is still written with an empty quoted unit
            // name.
            if (unit == null)
            {
                getExporter().getLdfErrorReporter().addSignalEncodingAttributesWithPhysicalRangeWithoutUnit(signalEncodingAttributes);
            }
            // The line holds the physical_value keyword, then the minimum, maximum, factor and
            // offset, and finally the quoted unit name, all comma separated.
            exportBuffer.append("\t\tphysical_value, ").append(physicalValue.getMinValueAsInteger()).append(", ").append(
                    physicalValue.getMaxValueAsInteger()).append(", ").append(physicalValue.getFactor()).append(", ").append(physicalValue.getOffset()).append(
                    ", \"").append(unit != null ? unit.getName() : "").append("\";").append(FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private String getSignalLogicalEncoding(Collection<SignalEncodingLogicalValue> logicalEncodings,
            AbstractSignalEncodingAttributes signalEncodingAttributes)
    {
        StringBuffer exportBuffer = new StringBuffer();
        for (SignalEncodingLogicalValue logicalValue : new TreeSet<SignalEncodingLogicalValue>(logicalEncodings))
        {
            // A missing description is reported, but the logical value line is still written.
            if (logicalValue.getDescription() == null)
            {
                getExporter().getLdfErrorReporter().addSignalEncodingAttributesWithLogicalValuesWithoutDescription(signalEncodingAttributes);
            }
            exportBuffer.append("\t\tlogical_value, ").append(logicalValue.getValue()).append(", \"").append(logicalValue.getDescription()).append(
                    "\";").append(FileUtils.LINE_SEPARATOR);
        }
        return exportBuffer.toString();
    }

    private String exportSignalEncodingType(AbstractSignalEncodingAttributes signalEncodingAttributes)
    {
        StringBuffer exportBuffer = new StringBuffer();
        // The logical values here include the error value and always come before the physical
        // ranges within a block.
        exportBuffer.append(getSignalLogicalEncoding(signalEncodingAttributes.getLogicalEncodingsWithErrorValue(), signalEncodingAttributes)).append(
                getSignalPhysicalEncoding(signalEncodingAttributes.getPhysicalEncodings(), signalEncodingAttributes));
        return exportBuffer.toString();
    }

    private LDFExporter getExporter()
    {
        return exporter;
    }
}
