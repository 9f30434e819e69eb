/*
 * Collects, once per export, the services, signals, ECUs and Ethernet VLANs to be written, each as
 * a sorted list, from an export filter and the configuration it reports. The constructor fills
 * them in a fixed chain: services come from the filter, signals from those services, ECUs from the
 * filter or the signals' communication graphs, VLANs from the ECUs' buses, and a calculated signal
 * matrix per VLAN comes last. The public query methods then read these fields. getServices looks
 * up frame traffic in the matrices, and getNetworkEndpoints is built on getServices.
 */
package de.evrirel.eedb.network.exchange.service.exporting.fibex;

import static de.tellevo.collection.CollectionsOps.addIfNotNull;
import static de.tellevo.collection.CollectionsOps.asSortedList;
import static de.tellevo.collection.CollectionsOps.notEmpty;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ServiceExportContext {
    
    public Factory fct;
    public ExportFilterService filter;
    
    /**
     * These hold sorted lists once the constructor has run, and the query methods read them
     * directly. Replacing one later does not recompute the fields derived from it.
     */
    public Collection<Service> services;
    public Collection<Signal> signals;
    public Collection<ECU> ecus;
    public Collection<EthernetBus> vlans;
    
    /**
     * Holds one already calculated matrix per VLAN in vlans. getServices looks up the frame's
     * owner bus here.
     */
    public HashMap<EthernetBus, SignalMatrix> signalMatrixMap;
    
    public ServiceExportContext(Factory fct, ExportFilterService f){
        this.fct = fct;
        filter = f;
        // The order matters because signals are drawn from services, ECUs may be derived from
        // services, VLANs from ecus and the matrices from vlans. Moving a call ahead of its source
        // would read a null field.
        services = computeServices();
        signals = computeSignals();
        ecus = computeECUs();
        vlans = computeVLANs();
        initKMatrixMap();
    }
    
    /**
     * Takes the first non-empty source: the services chosen in the filter, else the union of the
     * filtered ECUs' services, else every service in the configuration. The HashSet keeps a
     * service shared by several ECUs once.
     */
    private List<Service> computeServices() {
        if(notEmpty(filter.services))
            return asSortedList(filter.services);
        
        if(notEmpty(filter.ecus)){
            HashSet<Service> coll = new HashSet<Service>();
            
            for(ECU ecu : filter.ecus){
                coll.addAll(ecu.getServices(filter.getCfg()));
            }
            
            return asSortedList(coll);
        }
        
        return asSortedList(fct.readAllObjectsFromConfiguration(filter.getCfg(), Service.class));
    }
    
    /**
     * Collects the distinct non-null signals of the chosen services, so services without a signal
     * add nothing.
     */
    private List<Signal> computeSignals() {
        HashSet<Signal> coll = new HashSet<Signal>();
        
        for(Service service : services){
            if(service.getSignal() != null)
                coll.add(service.getSignal());
        }
        
        return asSortedList(coll);
    }
    
    private List<ECU> computeECUs() {
        if(notEmpty(filter.ecus))
            return asSortedList(filter.ecus);
        
        HashSet<ECU> coll = new HashSet<ECU>();
        // With services chosen in the filter, builds a communication graph per service signal and
        // keeps the ECUs of processing nodes that send or receive it. Services without a signal
        // are skipped.
        if(notEmpty(filter.services)){
            for(Service s : services) {
                if(s.getSignal() == null)
                    continue;

                CommunicationAnalyzer a = new CommunicationAnalyzer(getCfg(), Collections.singleton(s.getSignal()));

                for(CommNode n : a.getGraph().getNodes()){
                    if(n.isProcessing() && (n.isSender() || n.isReceiver()))
                        coll.add(n.getECU());
                }
            }
        }
        else {
            // With neither ECUs nor services in the filter, every ECU that has at least one
            // Ethernet module is taken.
            for(ECU ecu : fct.readAllObjectsFromConfiguration(getCfg(), ECU.class)){
                if(!ecu.getEthernetModules(getCfg()).isEmpty())
                    coll.add(ecu);
            }
        }
        
        return asSortedList(coll);
    }
    
    /**
     * Keeps only the Ethernet buses among the chosen ECUs' buses, so a bus shared by two ECUs
     * appears once.
     */
    private List<EthernetBus> computeVLANs(){
        HashSet<EthernetBus> coll = new HashSet<EthernetBus>();
        
        for(ECU ecu : ecus) {
            for(Bus bus : ecu.getBusses(getCfg())) {
                if(bus instanceof EthernetBus)
                    coll.add((EthernetBus) bus);
            }
        }
        
        return asSortedList(coll);
    }
    
    private void initKMatrixMap(){
        signalMatrixMap = new HashMap<EthernetBus, SignalMatrix>();
        for (EthernetBus vlan : vlans) {
            SignalMatrix sigMatrix = new SignalMatrix(fct, getCfg(), vlan);
            // Each matrix is calculated once here, so getServices can query its entries for every
            // frame without recalculating.
            sigMatrix.calculate(getCfg());

            signalMatrixMap.put(vlan, sigMatrix);
        }
    }
    
    public List<EthernetCluster> getCluster(){
        HashSet<EthernetCluster> coll = new HashSet<EthernetCluster>();
        
        for(EthernetBus vlan : vlans) {
            coll.addAll(vlan.getCluster(getCfg()));
        }
        
        return asSortedList(coll);
    }
    
    /**
     * Returns the chosen services carried by the frame's triggered messages that the ECU sends
     * (send true) or receives (send false). Because && binds tighter than ||, a sender entry
     * qualifies without the signals check, while a receiver entry also needs its signal among the
     * chosen signals. retainAll then drops any service outside the chosen ones.
     */
    public Collection<Service> getServices(ECU ecu, EthernetFrameInstance efi, boolean send){
        HashSet<Service> coll = new HashSet<Service>();
        
        for(EthernetTriggering t : efi.getTriggerings(getCfg())) {
            for(SignalMatrixEntry e : signalMatrixMap.get(efi.getOwner()).getEntries(t.getMessage())) {
                if(e.isSender(ecu) && send || (e.isReceiver(ecu) && !send && signals.contains(e.getSignal())))
                    coll.addAll(e.getSignal().getServices());
            }
        }
        
        coll.retainAll(services);
        
        return asSortedList(coll);
    }
    
    /**
     * For each frame on the VLAN, adds the source IP when the ECU sends a chosen service in it and
     * the target IP when it receives one. The TreeSet sorts the addresses and keeps each once, so
     * two frames from the same source yield one entry.
     */
    public TreeSet<String> getNetworkEndpoints(ECU ecu, EthernetBus vlan){
        TreeSet<String> ips = new TreeSet<String>();
        
        for (EthernetFrameInstance efi : vlan.getFrameInstances(getCfg())) {
            if(notEmpty(getServices(ecu, efi, true)))
                addIfNotNull(ips, efi.getSourceIpAddress(getCfg()));
            if(notEmpty(getServices(ecu, efi, false)))
                addIfNotNull(ips, efi.getTargetIpAddress(getCfg()));
        }
        
        return ips;
    }
    
    /**
     * Gathers the MOST units of all chosen services, each once, and returns them as a sorted list.
     */
    public Collection<MOSTUnit> getUnits() {
        HashSet<MOSTUnit> coll = new HashSet<MOSTUnit>();
        
        for(Service s : services){
            coll.addAll(s.getAllMostUnits());
        }
        
        return asSortedList(coll);
    }

    public Configuration getCfg() {
		// The configuration is read through the filter on every call rather than stored.
		return filter.getCfg();
	}

}
