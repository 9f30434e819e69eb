/*
 * Builds the Signals section of an LDF text, one line per signal giving its converted name, bit
 * length, initial value, publisher and receivers. Signals come from the LDF matrix as the union of
 * everything sent or received and are written in their natural sorted order. When the owning
 * exporter is renaming, each message carrying a signal yields its own line under an expanded name,
 * with receivers narrowed to that message if there are several. Otherwise a single line merges
 * receivers across all the signal's messages. Anomalies such as no signals, no sender, several
 * senders or no receivers go to the exporter's error reporter while output continues.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 *  Generates the section of LDF file named: Signals{..} 
 */
public class SignalDefExporter implements ILDFExporter
{
    /**
     * Owning exporter, which is the source of the LDF matrix, the master ECU, the message lookup,
     * the name expansion and the error reporter.
     */
    private LDFExporter exporter;

    public SignalDefExporter(LDFExporter pExporter)
    {
        setExporter(pExporter);
    }

    /** exports the signals section of ldf file */
    public String export()
    {
        StringBuffer exportBuffer = new StringBuffer();
        exportBuffer.append("Signals {").append(FileUtils.LINE_SEPARATOR).append(getSignalDefs()).append("}").append(FileUtils.LINE_SEPARATOR);
        return exportBuffer.toString();
    }

    /** @return signal definition lines, one per signal (or per signal and message when renaming) */
    private String getSignalDefs()
    {
        StringBuffer exportBuffer = new StringBuffer();
        Set<Signal> allSignals = getSignals();
        // This only flags the condition; export still produces the section wrapper with an empty
        // body.
        if (allSignals.isEmpty())
        {
            getExporter().getLdfErrorReporter().setNoSignals(true);
        }
        // The TreeSet copy fixes the output order, since getSignals returns an unordered HashSet.
        for (Signal signal : new TreeSet<Signal>(allSignals))
        {
            Collection<Message> messages = getExporter().getMessages(signal);
            if (getExporter().isRenaming())
            {
                for (Message msg : messages)
                {
                    String name = getExporter().getExpandedName(signal, msg);
                    if (messages.size() > 1) // we have to rename in signaldef as well - signal name is not unique
                    {
                        getExporter().getLdfErrorReporter().addSignalWithMoreThanOneMessage(name);
                    }
                    generateSignalAndSenderString(exportBuffer, signal, name);
                    generateReceiversString(exportBuffer, signal, msg);
                    // Each line is a tab, the name, a colon, the length, the initial value, the
                    // publisher and any receivers, closed by this semicolon.
                    exportBuffer.append(";").append(FileUtils.LINE_SEPARATOR);
                }
            }
            else
            // no renaming: occurences in LIN frames will not be dealt with
            {
                String name = StringUtilities.notNull(signal.getName());
                generateSignalAndSenderString(exportBuffer, signal, name);
                generateReceiversString(exportBuffer, signal, messages);
                exportBuffer.append(";").append(FileUtils.LINE_SEPARATOR);
            }
        }
        return exportBuffer.toString();
    }

    private void generateReceiversString(StringBuffer exportBuffer, Signal signal, Message msg)
    {
        // Wrapping the single message lets the per-message path share the merging and error
        // reporting of the collection variant.
        generateReceiversString(exportBuffer, signal, Collections.singleton(msg));
    }

    private void generateReceiversString(StringBuffer exportBuffer, Signal signal, Collection<Message> messages)
    {
        TreeSet<String> receivers = new TreeSet<String>();
        for (Message msg : messages)
        {
            // the sorted set removes duplicate receiver names
            receivers.addAll(getReceivers(signal, msg));
        }
        // With no receivers nothing is appended, so the line ends right after the publisher and
        // the signal is reported instead.
        if (!receivers.isEmpty())
        {
            exportBuffer.append(", ").append(CollectionsOps.commaSeparatedList(receivers));
        }
        else
        {
            getExporter().getLdfErrorReporter().addSignalWithoutReceivers(signal);
        }
    }

    private void generateSignalAndSenderString(StringBuffer exportBuffer, Signal signal, String name)
    {
        exportBuffer.append("\t").append(LDFExporter.convertName(name)).append(": ").append(signal.getLength()).append(", ").append(
                getInitValue(signal)).append(", ");
        // getPublishedBy falls back to a placeholder, so the sender slot of the line is never left
        // empty.
        String publishedBy = getPublishedBy(signal);
        exportBuffer.append(publishedBy);
    }

    /**
     * Collects the converted, non-empty names of receiving ECUs that are the exporter's master or
     * LIN slaves, dropping all other ECUs, in a sorted set without duplicates.
     */
    private TreeSet<String> getReceivers(Signal pSignal, Message msg)
    {
        TreeSet<String> result = new TreeSet<String>();
        Set<? extends ECU> receivers = getExporter().getLdfMatrix().getReceivers(pSignal);
        // Only a signal carried in more than one message has its receivers intersected with those
        // of the given message; a single-message signal keeps every receiver from the matrix.
        if (getExporter().getMessages(pSignal).size() > 1)
        // more than one message: restrict to the receivers of the given message
        {
            receivers.retainAll(getExporter().getLdfMatrix().getReceivers(msg));
        }

        if (receivers != null && receivers.size() > 0)
        {
            receivers = new TreeSet<ECU>(receivers); // iterate in sorted order
            Iterator<? extends ECU> iter = receivers.iterator();
            while (iter.hasNext())
            {
                ECU receiver = iter.next();
                // Only the exporter's master or a LIN slave passes this check.
                if (exporter != null && (receiver.equals(exporter.getMaster()) || receiver.isLinSlave()))
                {
                    String ecuName = LDFExporter.convertName(getExporter().getBusMasterOrEcuName(receiver));
                    if (StringUtilities.notEmpty(ecuName))
                    {
                        result.add(ecuName);
                    }
                }
            }
        }

        return result;
    }

    private String getPublishedBy(Signal pSignal)
    {
        Collection<ECU> senders = getSenders(pSignal);
        // Exactly one sender gives its converted name. Zero or several senders are reported and
        // fall through to the literal "<published_by>" placeholder.
        if (senders.size() == 1)
        {
            return LDFExporter.convertName(getExporter().getBusMasterOrEcuName(senders.iterator().next()));
        }
        else if (senders.isEmpty())
        {
            getExporter().getLdfErrorReporter().addSignalWithoutSenders(pSignal);
        }
        else
        {
            getExporter().getLdfErrorReporter().addSignalWithMoreThanOneSender(pSignal);
        }
        return "<published_by>";
    }

    private Collection<ECU> getSenders(Signal signal)
    {
        Set<ECU> senders = new HashSet<ECU>();
        for (ECU ecu : getExporter().getLdfMatrix().getSenders(signal))
        {
            // When the exporter's master is a LIN master, any other LIN-master sender is dropped,
            // so only the configured master can appear as a master publisher. Senders that are not
            // LIN masters are always kept.
            if (exporter != null && exporter.getMaster() != null && exporter.getMaster().isLinMaster() && ecu.isLinMaster())
            {
                if (ecu.equals(exporter.getMaster()))
                {
                    senders.add(ecu);
                }
            }
            else
            {
                senders.add(ecu); // we do not restrict signals with more than one sender
            }
        }
        return senders;
    }

    /**
     * Signals of up to 16 bits use the integer initial value; longer ones become a brace list of
     * bytes, least significant first, one per started group of 8 bits.
     */
    private String getInitValue(Signal pSignal)
    {
        // A signal without a length exports an initial value of 0 and skips the configuration
        // lookup.
        if (pSignal.getLength() == null)
            return "0";

        Configuration cfg = getExporter().getLdfMatrix().getConfiguration();

        if (pSignal.getLength().intValue() <= 16)
        {
            return pSignal.getInitValueAsInteger(cfg).toString();
        }
        else
        {
            StringBuilder buf = new StringBuilder();
            buf.append('{');
            // For example, a length of 24 with an initial value of 66051 runs for i = 0, 8 and 16.
            // It emits 3, shifts to 258, emits 2, shifts to 1, emits 1, and gives "{3,2,1}".
            int value = (int) (long) pSignal.getInitValueAsDouble(cfg);
            for (int i = 0; i < pSignal.getLength(); i += 8)
            {
                if (i > 0)
                {
                    buf.append(",");
                }
                buf.append(value & 0xFF);
                value = value >>> 8;
            }
            buf.append('}');
            return buf.toString();
        }
    }

    private LDFExporter getExporter()
    {
        return exporter;
    }

    private void setExporter(LDFExporter pExporter)
    {
        exporter = pExporter;
    }

    /** @return all signals received or sent in the LDF matrix */
    public Set<Signal> getSignals()
    {
        // The HashSet merges signals that are both received and sent, so each one appears once.
        Set<Signal> signals = new HashSet<Signal>();
        signals.addAll(getExporter().getLdfMatrix().getAllReceivedSignals());
        signals.addAll(getExporter().getLdfMatrix().getAllSentSignals());
        return signals;
    }

}
