/*
 * Builds the ELEMENTS section of a FIBEX document from a set of FlexRay clusters. It gathers the
 * distinct channels, computes one SignalMatrixFlexRay per channel, and exports each cluster with
 * its channels A and B. From the matrices it collects PDUs, clamp-15 paths, ECUs and processing
 * modules. It then exports the ECUs, and for each PDU its signals and frame, and finally each
 * signal once on its own. All collected sets are instance fields that export only adds to, so a
 * second call on the same instance also exports what earlier calls gathered.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.COMPOSITESExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ELEMENTSExporter {

    /**
     * Holds the strings returned by the signal exporter and the PDU renaming notes built in
     * export; a HashSet, so repeated entries collapse and there is no order.
     */
    private Set<String> renamedElements = new HashSet<String>();

    /**
     * Filled in export before any cluster, channel or ECU is written, so each later step can look
     * up the matrix of a channel; the ECU exporter gets the whole map.
     */
    private Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap = new HashMap<FlexRayChannel, SignalMatrixFlexRay>();
    /**
     * Filled by SignalMatrixClamp15Path.computeMap from every matrix before any signal is
     * exported; both signal export calls read it.
     */
    private HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map = new HashMap<Signal, List<SignalMatrixClamp15Path>>();

    /**
     * TreeSets order their elements by natural ordering and merge duplicates, so a channel, ECU or
     * PDU reached from several clusters or matrices is exported once.
     */
    private Collection<ProcessingModule> processingModules = new TreeSet<ProcessingModule>();
    private Collection<ECU> ecus = new TreeSet<ECU>();
    private Collection<PDU> pdus = new TreeSet<PDU>();
    private Collection<FlexRayChannel> channels = new TreeSet<FlexRayChannel>();
    private Collection<MessageStructure> frames = new TreeSet<MessageStructure>();

    /**
     * Each sub-exporter can be replaced through its setter; export always reaches them through the
     * getters, so a replacement takes effect on the next export.
     */
    private CHANNELSExporter channelsExporter = new CHANNELSExporter();
    private CLUSTERSExporter clustersExporter = new CLUSTERSExporter();
    private COMPOSITESExporter compositesExporter = new COMPOSITESExporter();
    private ECUSExporter ecusExporter = new ECUSExporter();
    private FRAMESExporter framesExporter = new FRAMESExporter();
    private SIGNALSExporter signalsExporter = new SIGNALSExporter();

    public CHANNELSExporter getChannelsExporter()
    {
        return channelsExporter;
    }

    public void setChannelsExporter(CHANNELSExporter pExporter)
    {
        channelsExporter = pExporter;
    }

    public CLUSTERSExporter getClustersExporter()
    {
        return clustersExporter;
    }

    public void setClustersExporter(CLUSTERSExporter pExporter)
    {
        clustersExporter = pExporter;
    }

    public COMPOSITESExporter getCompositesExporter()
    {
        return compositesExporter;
    }

    public void setCompositesExporter(COMPOSITESExporter pExporter)
    {
        compositesExporter = pExporter;
    }

    public ECUSExporter getEcusExporter()
    {
        return ecusExporter;
    }

    public void setEcusExporter(ECUSExporter pExporter)
    {
        ecusExporter = pExporter;
    }

    public FRAMESExporter getFramesExporter()
    {
        return framesExporter;
    }

    public void setFramesExporter(FRAMESExporter pExporter)
    {
        framesExporter = pExporter;
    }

    public SIGNALSExporter getSignalsExporter()
    {
        return signalsExporter;
    }

    public void setSignalsExporter(SIGNALSExporter pExporter)
    {
        signalsExporter = pExporter;
    }

    /**
     * pFibex, _context and _mappings are dereferenced without checks and must not be null. The
     * ELEMENTS element is created once per call.
     */
    public void export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX pFibex, Collection<? extends FlexRayCluster> pClusters, NameMapping _mappings)
    {
        // A null cluster collection returns before any ELEMENTS element is added. An empty
        // collection still adds an empty ELEMENTS.
        if (pClusters == null) {
            return;
        }
        FIBEXDocument.FIBEX.ELEMENTS elements = pFibex.addNewELEMENTS();
        Configuration cfg = _context.config;
        // Two clusters sharing a channel object add it once, because channels is a set.
        for (FlexRayCluster cluster : pClusters) {
            if (cluster.getFlexRayChannelA() != null) {
                channels.add(cluster.getFlexRayChannelA());
            }
            if (cluster.getFlexRayChannelB() != null) {
                channels.add(cluster.getFlexRayChannelB());
            }
        }

        // Each distinct channel gets exactly one matrix, calculated before it is stored, so the
        // lookups below see finished results.
        for (FlexRayChannel channel : channels) {
            SignalMatrixFlexRay signalMatrix = new SignalMatrixFlexRay(_context.factory, _context.config, channel);
            signalMatrix.calculate(cfg);
            signalMatrixMap.put(channel, signalMatrix);
        }
        for (FlexRayCluster cluster : pClusters) {
            // The cluster is written before its channels, and channel A before channel B, which
            // sets the element order in ELEMENTS.
            getClustersExporter().export(_context, elements, cluster);
            if (cluster.getFlexRayChannelA() != null) {
                // The lookup finds a matrix because this same channel was put into channels, and
                // so into signalMatrixMap, in the first loop.
                SignalMatrixFlexRay signalMatrixForChannelA = signalMatrixMap.get(cluster.getFlexRayChannelA());
                getChannelsExporter().export(_context, elements, cluster.getFlexRayChannelA(), "A", signalMatrixForChannelA.getMessageTriggerings());
            }
            if (cluster.getFlexRayChannelB() != null) {
                SignalMatrixFlexRay signalMatrixForChannelB = signalMatrixMap.get(cluster.getFlexRayChannelB());
                getChannelsExporter().export(_context, elements, cluster.getFlexRayChannelB(), "B", signalMatrixForChannelB.getMessageTriggerings());
            }
        }

        for (SignalMatrixFlexRay signalMatrixFlexRay : signalMatrixMap.values()) {
            // PDUs from all matrices are merged into one set, so a PDU carried on channels A and B
            // is handled once below.
            pdus.addAll(signalMatrixFlexRay.getPDUs());
        	
        	//build hash map with extrapolated clamp 15 information
            SignalMatrixClamp15Path.computeMap(signalMatrixFlexRay, clamp15Map);
        }

        for (FlexRayChannel channel : channels) {
            // ECUs and processing modules are taken from the channels, not from the clusters, and
            // are deduplicated by their sets.
            processingModules.addAll(channel.getProcessingModules(cfg));
            ecus.addAll(channel.getECUs(cfg));
        }
        for (ECU ecu : ecus) {
            // Runs after every matrix exists, since each ECU export receives the full
            // channel-to-matrix map.
            getEcusExporter().export(_context, elements, ecu, signalMatrixMap);
        }

        // Sorted and deduplicated, so a signal placed in several frames is exported only once in
        // the final loop.
        Set<Signal> allSignals = new TreeSet<Signal>();

        for (PDU pdu : pdus) {
            if (pdu.getMessageStructure() != null) {
                // XCP and TPL frames contribute no signal positions and no entry in frames, but
                // their FRAME element is still written below.
                if (!pdu.isXCP_OR_TPLFrame()) {
                    MessageStructure frame = pdu.getMessageStructure();
                    frames.add(frame);
                    for (SignalPosition sp : frame.getSignalPositions(cfg)) {
                        // A null result queues the signal for the final loop. Any other result is
                        // stored as a renamed-element note, and this position does not queue the
                        // signal, although another position of it may.
                        String renamedSignal = getSignalsExporter().export(_context, pFibex, elements, pdu, sp, clamp15Map, _mappings);
                        if (renamedSignal == null) {
                            allSignals.add(sp.getSignal());
                        } else {
                            addRenamed(renamedSignal);
                        }
                    }
                }
            }
            // A note is added only when the mapping yields a name that differs from the PDU name;
            // a null mapping adds nothing.
            String pduNewName = _mappings.getMessage(pdu.getName());
            if (pduNewName != null && !pduNewName.equals(pdu.getName())) {
                addRenamed("INFO - Renaming PDU " + pdu.getName() + " to " + pduNewName);
            }

            if (pdu.getMessageStructure() != null) {
                // Every PDU with a message structure gets a FRAME, including XCP and TPL frames.
                getFramesExporter().export(_context, elements, pdu, _mappings);
            }
        }
        for (Signal signal : allSignals) {
            // This is the other export overload, taking just the signal and the clamp-15 map, and
            // it runs once per distinct signal collected above.
            getSignalsExporter().export(_context, elements, signal, clamp15Map);

        }
    }

    private void addRenamed(String renamedElement)
    {
        renamedElements.add(renamedElement);
    }

    /**
     * These getters return the fields themselves, so callers see, and can change, the sets that
     * export fills.
     */
    public Collection<FlexRayChannel> getChannels()
    {
        return channels;
    }

    /**
     * Replacing a collection before export changes where that call collects its items; export adds
     * to whatever collection is set.
     */
    public void setChannels(Collection<FlexRayChannel> pChannels)
    {
        channels = pChannels;
    }

    public Collection<ECU> getEcus()
    {
        return ecus;
    }

    public void setEcus(Collection<ECU> pEcus)
    {
        ecus = pEcus;
    }

    public Collection<MessageStructure> getFrames()
    {
        return frames;
    }

    public void setFrames(Collection<MessageStructure> pFrames)
    {
        frames = pFrames;
    }

    public Collection<PDU> getPdus()
    {
        return pdus;
    }

    public void setPdus(Collection<PDU> pPdus)
    {
        pdus = pPdus;
    }

    public Collection<ProcessingModule> getProcessingModules()
    {
        return processingModules;
    }

    public void setProcessingModules(Collection<ProcessingModule> pProcessingModules)
    {
        processingModules = pProcessingModules;
    }

	/**
	 * Meaningful only after export has run; holds the notes of every export call made on this
	 * instance.
	 */
	public Set<String> getRenamedElements() {
		return renamedElements;
	}
}
