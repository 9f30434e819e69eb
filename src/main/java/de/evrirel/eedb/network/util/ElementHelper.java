/*
 * Static helpers for business elements. They create, register and name new elements and fill in
 * defaults from a default-values table, and they count objects by exact class. They check which
 * receive transfers a processing module has for a message on a port, and they collect active SOK
 * signals and send transfers that differ in KL15Aus or init value. searchNodesBehindTModules picks
 * matching transforming nodes in a communication graph and hands each neighbour to a recursive
 * walk, which shares one set of handled busses across the whole search.
 */
package de.evrirel.eedb.network.util;

import de.evrirel.eedb.network.businessobjects.IDefaultValues;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ElementHelper {
    
    /**
     * @param pFactory Die für dieses Objekt zu verwendende Factory
     * @param objectName Der Name des neuen Elements
     * @param pObjectClass Die Klasse des neuen Elements
     * @return das registrierte neue Element oder null, falls kein (bzw. ein leerer) Name angegeben wurde
     */
    public static Object createElement( Factory pFactory, String objectName, Class pObjectClass){
        
        // A null name returns before anything is created. An empty name is rejected only later,
        // for Nameable objects, after the new instance has already been registered.
        if(objectName == null)
            return null;
        
        final Object newObject = pFactory.newInstance(pObjectClass);
        
        // From here on only the object returned by registerObject is used, named and returned; the
        // instance from newInstance is not touched again.
        Object newObjectClone = pFactory.registerObject(newObject);
        
        // Objects that are not Nameable are returned registered but unnamed and without default
        // values.
        if(newObjectClone instanceof Nameable) { 
            if( objectName.isEmpty()) return null;
            ((Nameable)newObjectClone).setName(objectName);
            if( newObjectClone instanceof IDefaultValues ){
                // Defaults always come from the table named "Botschaft/Frame/PDU", whatever the
                // class of the new object.
                setIniValues( (IDefaultValues) newObjectClone ,  pFactory , "Botschaft/Frame/PDU");
            }
        }
        
        return newObjectClone;
    }
    
    /**
     * Setzt die Default-Werte der passenden Einträge der angegebenen Default-Werte-Tabelle
     * 
     * @param newObjectClone
     *            Das Objekt das mit defaultValues  versehen werden soll
     */
    public static void setIniValues(IDefaultValues newObjectClone ,Factory factory  , String table ){
        // The configuration is registered once and the same registered object is passed to every
        // initDefaultValues call below.
        final Configuration cfg = factory.registerObject( factory.getConfiguration() );
        
        // Finds the DefaultValuesElement objects whose NAME_REF attribute equals the given table
        // name.
        final Collection<DefaultValuesElement> valuesElement =
            factory.readAllObjectsWithAttribute( DefaultValuesElement.class, DefaultValuesElement.NAME_REF, table);
        
        // Only the first table element with this name is used; without one there are no defaults to set.
        if (valuesElement.isEmpty()) return;
        // When several tables share the name, only the one the collection's iterator yields first
        // is used.
        final Set<DefaultValuesEntry> valuesEntries = valuesElement.iterator().next().getDefValuesEntries();
        
        // Every entry that matchesEntry accepts is registered and applied in turn, so several
        // matching entries are all applied, in the set's iteration order.
        for( DefaultValuesEntry entry : valuesEntries){
            if( newObjectClone.matchesEntry( entry ) ){
                newObjectClone.initDefaultValues(cfg, factory.registerObject(entry));
            } 
        }
    }
    

    
    /**
     * Compares classes with ==, so subclasses are not counted. For example, with objects of class
     * A, B and A, where B extends A, and pClazz A, the result is 2.
     */
    public static int countObjectsOfClass( Collection pObjects, Class pClazz){
        int count = 0;
        Iterator iter = pObjects.iterator();
        while( iter.hasNext()){
            if( iter.next().getClass() == pClazz)
                count ++;
        }
        return count;
    }
    
    /**
     * Prüft ob das Zusammenspiel von CRK-Signal und Botschaftszähler im
     * empfangenden FBlock berücksichtigt wurde
     * 
     * @param pStructure
     *            Die Botschaft
     * @param pFBlock
     *            Der empfangende FBlock
     * @param pPort
     *            Der Port, über den empfangen wird
     * @param pCfg
     *            Die Konfiguration
     * @return
     */
    public static boolean hasReceivingCrcAndBzSignalInFBlock(final MessageStructure pStructure,
            final ProcessingModule pFBlock, final Port pPort, final Configuration pCfg) {
        // Any null argument gives false without querying the module.
        if (pStructure == null || pFBlock == null || pCfg == null || pPort == null)
            return false;
        
        boolean hasCustomCRK_node = false;
        boolean hasCustomBZ_node = false;
        
        // Only transfers returned for "RECV" and this structure are looked at, and among them only
        // those on pPort.
        for( final SignalTransfer aTrans : pFBlock.getSignalTransfers( pCfg, "RECV", pStructure ) ) {
            if( !pPort.equals( aTrans.getPort() ) )
                continue;
            
            // Because of the else-if, a signal that is both CRC8 and message counter sets only the
            // CRC flag.
            if( aTrans.getSignal().isCRC8())
                hasCustomCRK_node = true;
            else if( aTrans.getSignal().isMessageCounter() )
               hasCustomBZ_node = true;
            
            // Stops early once both flags are set. If the CRC8 transfer is on pPort but the
            // message counter arrives only on another port, the result stays false.
            if( hasCustomCRK_node && hasCustomBZ_node)
                break;
        }
        
        return (hasCustomCRK_node && hasCustomBZ_node);
    }
    
    /**
     * Prüft ob das Zusammenspiel von SOK-Signal und Botschaftszähler im
     * empfangenden FBlock berücksichtigt wurde
     * 
     * @param pStructure
     *            Die Botschaft
     * @param pFBlock
     *            Der empfangende FBlock
     * @param pPort
     *            Der Port, über den empfangen wird
     * @param pCfg
     *            Die Konfiguration
     * @return
     */
    public static boolean hasReceivingSOKAndBzSignalInFBlock(final MessageStructure pStructure,
            final ProcessingModule pFBlock, final Port pPort, final Configuration pCfg) {
        // Any null argument gives false without querying the module.
        if (pStructure == null || pFBlock == null || pCfg == null || pPort == null)
            return false;
        
        boolean hasCustomSOK_node = false;
        boolean hasCustomBZ_node = false;
        
        for( final SignalTransfer aTrans : pFBlock.getSignalTransfers( pCfg, "RECV", pStructure ) ) {
            if( !pPort.equals( aTrans.getPort() ) )
                continue;
            
            // As in the CRC check, the else-if means a signal that is both SOK and message counter
            // counts only as SOK.
            if( aTrans.getSignal().isSOK())
                hasCustomSOK_node = true;
            else if( aTrans.getSignal().isMessageCounter() )
               hasCustomBZ_node = true;
            
            if( hasCustomSOK_node && hasCustomBZ_node)
                break;
        }
        
        // True only when both an SOK and a message-counter transfer were found on pPort.
        return (hasCustomSOK_node && hasCustomBZ_node);
    }
    
    /**
     * Prüft ob das Zusammenspiel von BZ-Signal im
     * empfangenden FBlock berücksichtigt wurde
     * 
     * @param pStructure
     *            Die Botschaft
     * @param pFBlock
     *            Der empfangende FBlock
     * @param pPort
     *            Der Port, über den empfangen wird
     * @param pCfg
     *            Die Konfiguration
     * 
     * @return
     */
    public static boolean hasReceivingBzSignalInFBlock(final MessageStructure pStructure, final ProcessingModule pFBlock,
            final Port pPort, final Configuration pCfg) {
        if (pStructure == null || pFBlock == null || pCfg == null || pPort == null)
            return false;
        
        // Returns on the first receive transfer whose signal is a message counter and which
        // arrives on pPort.
        for( final SignalTransfer aTrans : pFBlock.getSignalTransfers( pCfg, "RECV", pStructure ) ) {
            if( aTrans.getSignal().isMessageCounter() && pPort.equals( aTrans.getPort() ) )
                return true;
        }
        
        return false;
    }
    
    /**
     * @param pStructure
     * @param pCfg
     * @return
     */
    public static boolean hasCrcAndBzSignal(MessageStructure pStructure, Configuration pCfg) {
        if(pStructure == null || pCfg == null)
            return false;
        
        // Both conditions must hold; isCRC8 is not called when isMessageCounter is already false.
        return pStructure.isMessageCounter(pCfg) && pStructure.isCRC8(pCfg);
    }
    
    /**
     * @param pStructure
     * @param pCfg
     * @return
     */
    public static boolean hasBzSignal(MessageStructure pStructure, Configuration pCfg) {
        if(pStructure == null || pCfg == null)
            return false;
        
        // Unlike hasCrcAndBzSignal, only the message-counter property is checked.
        return pStructure.isMessageCounter(pCfg);
    }
    
    /**
     * @param pFBlock
     * @param pStructure
     * @param pPort
     * @param pCfg
     * @return
     */
    public static boolean hasReceivingFuSi(final ProcessingModule pFBlock,
            final MessageStructure pStructure, final Port pPort,
            final Configuration pCfg) {
        
        // Only pPort is checked for null here; the other arguments go straight to
        // getSignalTransfers.
        if (pPort == null)
            return false;
        
        for( final SignalTransfer aTrans : pFBlock.getSignalTransfers(pCfg, "RECV", pStructure)) {
            if( !pPort.equals( aTrans.getPort() ) )
                continue;

            // Counts a transfer on pPort whose signal is neither CRC8 nor message counter and for
            // which isFusi holds in pCfg; returns at the first such transfer.
            if( !aTrans.getSignal().isCRC8() && !aTrans.getSignal().isMessageCounter() && aTrans.isFusi(pCfg) )
                return true;
        }
        
        return false;
    }
    
    /**
     * @param pFBlock
     * @param pStructure
     * @param pPort
     * @param pCfg
     * @return
     */
    public static boolean hasReceivingSOK(final ProcessingModule pFBlock,
            final MessageStructure pStructure, final Port pPort,
            final Configuration pCfg) {
        
        if (pPort == null)
            return false;
        
        for( final SignalTransfer aTrans : pFBlock.getSignalTransfers(pCfg, "RECV", pStructure)) {
            if( !pPort.equals( aTrans.getPort() ) )
                continue;

            // Matches a transfer on pPort whose own signal is neither SOK nor message counter, but
            // for which isSok holds in pCfg.
            if( !aTrans.getSignal().isSOK() && !aTrans.getSignal().isMessageCounter() && aTrans.isSok(pCfg) )
                return true;
        }
        
        return false;
    }

    /**
     * @param fct
     * @param cfg
     * @return all available SOK Signals in the given configuration
     */
    public static Collection<Signal> getSOKSignals(
            final Factory fct, final Configuration cfg) {
        // Collecting into a HashSet drops duplicate signals.
        Collection<Signal> result = new HashSet<Signal>();
        // Reads every Signal whose "dbcGenSigFuncType" attribute is SOK; only those active in cfg
        // are kept below.
        Collection<Signal> sokSignals = fct.readAllObjectsWithAttribute(Signal.class,
                "dbcGenSigFuncType",
                Signal.DbcGenSigFuncType.SOK);
        for (Signal signal : sokSignals) {
            if (signal.isActive(cfg)) {
                result.add(signal);
            }
        }
        return result;
    }
    
    /**
     * @param signalTransfer
     * @param cfg
     * @return the SignalTransfers of the given Signal with a different KL15Aus as the given SignalTransfer
     */
    public static Collection<SignalTransfer> getSignalTransferWithDifferentKL15Aus(
            final SignalTransfer signalTransfer, final Configuration cfg){            
            
            // The transfer's own signal and its KL15Aus value in cfg become the reference for the
            // comparison.
            return  getSignalTransferWithDifferentKL15Aus(signalTransfer.getSignal(), 
            		signalTransfer.getKl15Aus(cfg).getValue(), cfg);
         
    }

    /**
     * @param signal
     * @param kl15Aus
     * @param cfg
     * @return the SignalTransfers of the given Signal with a different KL15Aus as the given KL15AUS
     */
    public static Collection<SignalTransfer> getSignalTransferWithDifferentKL15Aus(
        final Signal signal, final AbstractTransfer.KLEMME15AUS kl15Aus, final Configuration cfg){
    	Collection<SignalTransfer> signalTransfers = new HashSet<SignalTransfer>();
    	
	    // Only "SEND" transfers of the signal are compared. Each one whose KL15Aus value is not
	    // equal to kl15Aus according to CompareTo.compareTo is kept.
	    for(SignalTransfer trans:signal.getSignalTransfers(cfg, "SEND")) {
	    	if(CompareTo.compareTo(kl15Aus, trans.getKl15Aus(cfg).getValue()) != 0) {
	    		signalTransfers.add(trans);
	    	}
	    }
	    return signalTransfers;
}
    
    /**
     * @param signalTransfer
     * @param cfg
     * @return the SignalTransfers of the given Signal with a different InitValue as the given SignalTransfer
     */
    public static Collection<SignalTransfer> getSignalTransferWithDifferentInitValue(
            final SignalTransfer signalTransfer, final Configuration cfg){            
        	if(signalTransfer.getSignal().getName().equals("AAU_Aussentemp_gef"))
        		System.out.println("");
            // The transfer's own signal and its init value in cfg become the reference for the
            // comparison.
            return  getSignalTransferWithDifferentInitValue(signalTransfer.getSignal(), 
            		signalTransfer.getInitValue(cfg).getValue(), cfg);   
    }

    /**
     * @param signal
     * @param initVal
     * @param cfg
     * @return the SignalTransfers of the given Signal with a different InitValue as the given InitValue
     */
    public static Collection<SignalTransfer> getSignalTransferWithDifferentInitValue(
        final Signal signal, final BigInteger initVal, final Configuration cfg){
    	Collection<SignalTransfer> signalTransfers = new HashSet<SignalTransfer>();
    	
	    // Only "SEND" transfers of the signal are compared. Each one whose init value is not equal
	    // to initVal according to CompareTo.compareTo is kept.
	    for(SignalTransfer trans:signal.getSignalTransfers(cfg, "SEND")) {
	    	
	    	if(CompareTo.compareTo(initVal, trans.getInitValue(cfg).getValue()) != 0) {
	    		signalTransfers.add(trans);
	    	}
	    }
	    return signalTransfers;
}
    
    public static Collection<CommNode> searchNodesBehindTModules(
    		Configuration cfg, HashMap<Signal, Collection<MessageStructure>> signals, 
    		Collection<TransformationModule> tModules, Bus sourceBus, 
    		CommNode.Direction dir, Class<? extends Bus> busNetworkClass) {
    	
    	// The graph is built for every signal that is a key of the map, and all of its nodes are
    	// scanned below.
    	CommunicationAnalyzer analyzer = new CommunicationAnalyzer(cfg, signals.keySet());
    	Collection<CommNode> foundModules = new HashSet<CommNode>();
    	Collection<Bus> handledBusses = new HashSet<Bus>();
    	
    	// Marking the source bus as handled first keeps the recursive walk from entering it again.
    	handledBusses.add(sourceBus);
    	
        for (CommNode node : analyzer.getGraph().getNodes()) {                        
            // A node qualifies only if it transforms, has the requested direction, lies on
            // sourceBus, belongs to one of tModules, and its signal is a key whose mapped
            // structures include the node's structure. For example, with signals {S -> {M1}}, a
            // node for S with structure M2 is skipped.
            if ((node.isTransforming()) && 
            		(node.getDir() == dir) && 
            		(sourceBus.equals(node.getBus())) &&
            		(tModules.contains(node.getInfo().getOwner().getOwningModule())) &&
                    (signals.keySet().contains(node.getSubInfo().getSignal())) &&
            			(signals.get(node.getSubInfo().getSignal()).contains(node.getInfo().getStructure()))){                
                // Direction IN follows children and any other direction follows parents; the
                // recursive walk uses the same rule.
                Collection<CommNode> rootTModuleNodes = dir == CommNode.Direction.IN ? node.getChildren() : node
                        .getParents();
                for (CommNode rootTModuleNode : rootTModuleNodes) {
                	
                	//TModule at the end
                	if((busNetworkClass != null) && !(busNetworkClass.equals(rootTModuleNode.getBus().getClass()))) {
                		// When a bus class is given and the neighbour's bus has a different class,
                		// the chain ends here, so the transforming node itself is recorded instead
                		// of the neighbour.
                		foundModules.add(node);
                		continue;
                	} else {
                		// Otherwise the walk continues from the neighbour, following the
                		// neighbour's own structure rather than the structure matched above.
                		foundModules.addAll(searchNodesFromRootNodeWithDirection(
                           rootTModuleNode, dir, rootTModuleNode.getInfo().getStructure(), 
                           handledBusses, busNetworkClass));
                	}
                }
            }
        }
    	
        return foundModules;
    }
    
    public static Collection<CommNode> searchNodesBehindTModules(
            Configuration cfg, Signal signal, MessageStructure struct,
            Collection<TransformationModule> tModules, Bus sourceBus, 
            CommNode.Direction dir, Class<? extends Bus> busNetworkClass) {
    	
    	// Builds a one-entry map of the signal to a single-element structure collection, so the
    	// result equals a call to the map overload with that entry.
    	HashMap<Signal, Collection<MessageStructure>> signals = new HashMap<Signal, Collection<MessageStructure>>();
    	signals.put(signal, Collections.singleton(struct));
    	
    	return searchNodesBehindTModules(cfg, signals, tModules, sourceBus, dir, busNetworkClass);    	
    }

    /**
     * Returns the processing nodes reachable from rootNode in direction dir that carry struct. It
     * passes through transforming nodes with the same structure and recurses from their neighbours
     * on busses not yet handled.
     */
    private static Collection<CommNode> searchNodesFromRootNodeWithDirection(
            final CommNode rootNode, final CommNode.Direction dir, final MessageStructure struct, 
            final Collection<Bus> handledBusses, final Class<? extends Bus> busNetworkClass) {
    	
        Collection<CommNode> foundModules = new HashSet<CommNode>();
        Collection<CommNode> nodes = dir == CommNode.Direction.IN ? 
                rootNode.getChildren() : rootNode.getParents();
        for (CommNode secondNode : nodes) {
        	// A processing node with the same direction and structure ends this branch. If a bus
        	// class is given, the node's bus class must match it exactly.
        	if ((secondNode.isProcessing()) && 
        			(secondNode.getDir() == dir) && 
        			((busNetworkClass == null) || 
        					(busNetworkClass == secondNode.getBus().getClass())) &&
        			(struct.equals(secondNode.getInfo().getStructure()))) {
                foundModules.add(secondNode); 
                continue;
            } else if ((secondNode.isTransforming()) && 
        			(secondNode.getDir() == dir) && 
        			(struct.equals(secondNode.getInfo().getStructure()))) {
                // A transforming node carrying the same structure is not a result by itself; its
                // neighbours further along dir are examined.
                Collection<CommNode> thirdNodes = dir == CommNode.Direction.IN ? 
                        secondNode.getChildren() : secondNode.getParents();
                for (CommNode thirdNode : thirdNodes) {
                	// handledBusses is shared by all recursive calls, so within the walk each bus
                	// is entered at most once, which also ends cycles in the graph.
                	if(handledBusses.contains(thirdNode.getBus()))
                		continue;
                	
                    // An exact class mismatch marks the end of the chain, so the transforming node
                    // is recorded rather than anything behind it.
                    if((busNetworkClass != null) && 
                            (busNetworkClass != thirdNode.getBus().getClass())) {
                        // TModule am Ende der Kette
                        foundModules.add(secondNode);
                        continue;
                    } else {
                    	// The bus is marked before recursing so that deeper calls skip it. Because
                    	// the set is shared and changed in place, the traversal order decides
                    	// which path reaches a bus first.
                    	handledBusses.add(thirdNode.getBus());
                        foundModules.addAll(
                                searchNodesFromRootNodeWithDirection(
                            		thirdNode, dir, thirdNode.getInfo().getStructure(),
                            		handledBusses, busNetworkClass));
                    }
                }
            }
        }        
        // The result set may be empty when no branch reaches a matching processing node or chain
        // end.
        return foundModules;
    }    
}
