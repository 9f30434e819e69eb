/*
 * Fills a CommGraph by chasing signals through the configuration: each signal position becomes a
 * probe with no ECU, and chase turns the info's send and receive transfers into sender and
 * receiver nodes on concrete buses. The info's transformations go through a filtering collector,
 * and each one touching the probe starts a new chase on its other side, so the graph grows across
 * transformations until no new probe appears. acceptNode and getTransfers are hooks for
 * subclasses.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CommunicationAnalyzer extends AbstractCommCollector {
  final CommGraph graph = new CommGraph();
  
  /**
   * Probes already chased; an equal probe returns at once from chase, ending chains of
   * transformations that lead back to an earlier probe.
   */
  Set<CommNode> alreadyAdded = new HashSet<CommNode>();
  
  public CommunicationAnalyzer(Configuration c, Collection<Signal> sigs){
    super(c);
    for(Signal sig : sigs){
      addSignal(sig);
    }
  }
  
  public CommunicationAnalyzer(Configuration c){
    super(c);
  }
  
  public CommGraph getGraph(){
    return graph;
  }
  
  /**
   * Chases the communication of the given signal for every active structure info it is placed in.
   * @param sig the signal to add
   */
  public void addSignal(Signal sig) {
    for(SignalPosition pos : sig.getSignalPositions(myCfg)){
      MessageSubInfo subInfo = new MessageSubInfo(pos);
      for(StructureInfo info : pos.getOwner().getInfos()){
        if(info.getOwner() != null &&
           info.getOwner().isActive(myCfg)){

          // With no ECU, direction or bus, the probe lets chase consider send and receive
          // transfers on every bus.
          CommNode node = new CommGraph.KeyNode(null, null, info, subInfo, null);

          chase(node);
        }
      }
    }
    
  }
  
  /** Creates a new CommNode without ECU an a flipped direction by the specified one*/
  public static CommNode createNodeWithoutEcuAndFlippedDir(CommNode node) {
    // The copy keeps bus, info and subinfo, so the new chase stays on that bus.
    return node.copy(null, (node.getDir() == CommNode.Direction.IN) ? CommNode.Direction.OUT : CommNode.Direction.IN);
  }

  /** Iterate over all communication nodes and find possible sender and receiver candidates */
  public void chase(CommNode node){
    Assert.isIdentical(node.getECU(), null);
    if(alreadyAdded.add(node)){      
      for(AbstractTransfer t : getTransfers(node)){
        if(t.getPort() == null)
          continue;
        // A null probe direction passes both checks. Each module instance and bus of the port
        // yields a sender, limited to the probe's bus when set; it is served only when the
        // transfer carries the probe's own subinfo.
        if(node.getDir() != CommNode.Direction.IN && t.isDirectionSend()){
          for(ModuleInstance i : getModuleInstances(myCfg, t.getPort())){
            Collection<Bus> busses = getBusses(myCfg, t.getPort(), i);
            for(Bus bus : busses){
              if((node.getBus() == null) || (node.getBus() == bus)){
                CommNode newNode = bus.createCommNode(myCfg, i, CommNode.Direction.OUT, node.getInfo(), node.getSubInfo()); 
                if(newNode != null){
                  newNode.setProcessing();
                  if(t.getSubInfo().isEqual(node.getSubInfo()))
                    newNode.setServed();
                  addNode(newNode);
                }
              }
            }
          }
        }
        // Unlike senders, receivers are created only for transfers carrying the probe's subinfo.
        if(node.getDir() != CommNode.Direction.OUT && t.isDirectionReceive() && t.getSubInfo().isEqual(node.getSubInfo())){
          for(ModuleInstance i : getModuleInstances(myCfg, t.getPort())){
            for(Bus bus : getBusses(myCfg, t.getPort(), i)){
              if((node.getBus() == null) || (node.getBus() == bus)){
                CommNode newNode = bus.createCommNode(myCfg, i, CommNode.Direction.IN, node.getInfo(), node.getSubInfo());
                if(newNode != null){
                  newNode.setProcessing();
                  addNode(newNode);
                }
              }
            }
          }
        }        
      }

      // Passes on only nodes matching the probe in info and subinfo, and in direction and bus
      // where the probe sets them.
      CommCollector cc = new CommCollector() {
        final boolean fits(CommNode n){
          return ((node.getDir() == null) || (node.getDir() == n.getDir())) &&
            ((node.getBus() == null) || (node.getBus() == n.getBus())) &&
            node.getInfo().isEqual(n.getInfo()) &&
            node.getSubInfo().isEqual(n.getSubInfo());
        }
        
        
        @Override
        public CommNode addNode(CommNode n) {
          if(fits(n))
            return CommunicationAnalyzer.this.addNode(n);
          else
            return null;
        }
        
        @Override
        public void addTransformation(CommNode in, CommNode out) {
          // A matching input chases the output side as a receiver-direction probe on its bus; a
          // matching output chases the input side as a sender-direction probe; the link is stored
          // before the chase.
          if(fits(in)){
            CommunicationAnalyzer.this.addTransformation(in, out);
            CommunicationAnalyzer.this.chase(createNodeWithoutEcuAndFlippedDir(out));
          }else if(fits(out)){
            CommunicationAnalyzer.this.addTransformation(in, out);
            CommunicationAnalyzer.this.chase(createNodeWithoutEcuAndFlippedDir(in));
          }
        }
        
        @Override
        public Collection<ModuleInstance> getModuleInstances(Configuration pCfg, Port p) {
          return CommunicationAnalyzer.this.getModuleInstances(pCfg, p);
        }
        @Override
        public Collection<Bus> getBusses(Configuration pCfg, Port p, ModuleInstance i) {
          return CommunicationAnalyzer.this.getBusses(pCfg, p, i);
        }
        @Override
        public Collection<Bus> getBusses(Configuration pCfg, Port p, ECU ecu) {
          return CommunicationAnalyzer.this.getBusses(pCfg, p, ecu);
        }
      };
      
      for(Transformation t : node.getInfo().getTransformations(myCfg)){
        t.addToCommCollector(cc, myCfg);
      }

    }
  }

  /**
   * Returns the node the graph holds, or null when acceptNode rejects it.
   */
  private CommNode addNode(CommNode node){
    if(acceptNode(node))
      return graph.addNode(node);
    else
      return null;
  }

  private void addTransformation(CommNode in, CommNode out){
    // Both ends must be accepted, otherwise the link is dropped.
    if(acceptNode(in) && acceptNode(out))
      graph.addTransformation(in, out);
  }

  protected boolean acceptNode(CommNode node){
    return true;
  }
  
  protected Collection<AbstractTransfer> getTransfers(CommNode node){
    return node.getInfo().getTransfers(myCfg);
  }    
}
