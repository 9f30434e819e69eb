/*
 * Builds a directed graph in which each sender points to the receivers that share its bus, info
 * and subinfo, and a receiver feeding a transformation points to the sender that the
 * transformation produces. addNode keeps one canonical instance per equal node and wires it to
 * partners already found through the senders and receivers partitions. It also keeps roots and
 * leaves up to date, with the same result whichever side of a pair is added first. The sendAll
 * methods then report paths and unmatched ends to a PathReceiver, and checkConsistency asserts the
 * invariants these structures keep.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.PartitionMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements an interface that makes it possible to create a communication
 * graph. The topology is represented by nodes connected to links.
 */
public class CommGraph implements CommCollector {

  /**
   * Partition key whose equality uses only bus, info and subinfo, ignoring ECU, module instance
   * and direction, so a sender and a receiver for the same info on the same bus share a partition;
   * hashCode uses hashCodeForIsEqual to agree with the isEqual checks in equals.
   */
  static private class Key {
    
    Key(CommNode n) {
      bus = n.getBus();
      info = n.getInfo();
      subInfo = n.getSubInfo();
    }
    
    final Bus bus;
    final AbstractInfo info;
    final AbstractSubInfo subInfo; 
       
    @Override
    public final int hashCode(){
      int res = 0;
      if (this.bus != null) res = this.bus.hashCode();
      if (this.info != null) res ^= this.info.hashCodeForIsEqual();
      if (this.subInfo != null) res ^= this.subInfo.hashCodeForIsEqual();
      return res;
    }
    
    @Override
    public final boolean equals(Object o){
      if (!(o instanceof Key)) return false;
      Key rhs = (Key) o;
      
      return (bus==rhs.bus || (bus!=null && bus.equals(rhs.bus))) &&
             (info==rhs.info || (info!=null && info.isEqual(rhs.info))) &&
             (subInfo==rhs.subInfo || (subInfo!=null && subInfo.isEqual(rhs.subInfo)));
    }
    
  }
  
  
  /**
   * Search probe made with the ECU constructor, so its module instance is null; its equals ignores
   * the module instance and accepts any CommNode, matching by ECU, direction, bus, info and
   * subinfo alone.
   */
  static class KeyNode extends CommNode {
    public KeyNode(ECU e, Direction d, AbstractInfo info, AbstractSubInfo subInfo, Bus b) {
      super(e, d, info, subInfo, b);
    }
    
    @Override
    public final int hashCode(){
      int res = 0;
      
      if (this.getECU() != null) res = this.getECU().hashCode();
      if (this.getDir() != null) res ^= this.getDir().hashCode();
      if (this.getBus() != null) res ^= this.getBus().hashCode();
      if (this.getInfo() != null) res ^= this.getInfo().hashCode();
      if (this.getSubInfo() != null) res ^= this.getSubInfo().hashCode();
      return res;
    }
    
    @Override
    public boolean equals(Object o){
      if (!(o instanceof CommNode)) return false;
      CommNode rhs = (CommNode) o;
      
      return (this.getECU()==rhs.getECU() || (this.getECU()!=null && this.getECU().equals(rhs.getECU()))) &&
             (this.getDir()==rhs.getDir()) &&
             (this.getBus()==rhs.getBus() || (this.getBus()!=null && this.getBus().equals(rhs.getBus()))) &&
             (this.getInfo()==rhs.getInfo() || (this.getInfo()!=null && this.getInfo().isEqual(rhs.getInfo()))) &&
             (this.getSubInfo()==rhs.getSubInfo() || (this.getSubInfo()!=null && this.getSubInfo().isEqual(rhs.getSubInfo())));
    }
    
  }

  
  /** Stores all nodes of the graph */
  final Map<CommNode, CommNode> nodes = new HashMap<CommNode, CommNode>();
  /** Stores the root nodes of this graph for faster access */
  final Set<CommNode> roots = new HashSet<CommNode>();
  /** Stores the leaves of this graph for faster access */
  final Set<CommNode> leaves = new HashSet<CommNode>();
  
  /** Stores all sender nodes per key for faster access  */
  final PartitionMap<Key, CommNode> senders = new PartitionMap<Key, CommNode>();

  /** Stores all receiver nodes per key for faster access  */
  final PartitionMap<Key, CommNode> receivers = new PartitionMap<Key, CommNode>();
  
  /** 
   * Searches a communication graph node for the specified properties.
   * @param ecu the ECU of the node to search for
   * @param dir the direction of the node to search for
   * @param info the info of the node to search for
   * @param subInfo the subinfo of the node to search for
   * @param bus the bus of the node to search for
   * @return the found node or null
   */
  public CommNode lookUp(ECU ecu, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo, Bus bus){
    KeyNode keyNode = new KeyNode(ecu, dir, info, subInfo, bus);
    // A linear scan is needed because the map uses CommNode equality, which also compares module
    // instances; if several nodes differ only there, the first in HashMap iteration order wins.
    for(CommNode node : nodes.keySet()){
      if(keyNode.equals(node))
        return node;
    }
    return null;
  }
  
  /** {@returns all nodes of this communication graph} */
  public Collection<CommNode> getNodes() {
    return Collections.unmodifiableCollection(nodes.keySet());
  }

  /** {@returns the root nodes of this graph} */
  public Collection<CommNode> getRoots() {
    return Collections.unmodifiableCollection(roots);
  }

  /** {@returns the leave nodes of this graph} */
  public Collection<CommNode> getLeaves() {
    return Collections.unmodifiableCollection(leaves);
  }

  /**
   * For a node equal to one already stored, only the served, processing and transforming flags are
   * switched on in the stored node, no links change, and the stored node is returned.
   */
  public CommNode addNode(CommNode node) {
    CommNode lookup = this.nodes.get(node);
    if(lookup != null){
      if(node.isServed())
        lookup.setServed();
      if(node.isProcessing()){
        lookup.setProcessing();
      }
      if(node.isTransforming()){
        lookup.setTransforming();
      }
      return lookup;
    }
    
    nodes.put(node, node);

    // A new sender links to every receiver already known under this key, on any ECU, and a new
    // receiver to every known sender, so each pair is linked by whichever side arrives later.
    Key k = new Key(node);
    if (node.isSender()){
      // A new sender always starts as a root; only addTransformation removes it.
      roots.add(node);
      
      senders.putPartitionElement(k, node);
      Set<CommNode> localPartners = receivers.getPartition(k); 
      
      if (localPartners.isEmpty()){
        leaves.add(node);
      } else {
        for(CommNode n : localPartners){
          node.addChild(n);
          roots.remove(n);
        }
      }
    } else {
      // A receiver starts as a leaf; only addTransformation gives it children.
      leaves.add(node);
      
      receivers.putPartitionElement(k, node);
      Set<CommNode> localPartners = senders.getPartition(k); 
      
      if (localPartners.isEmpty()){
        roots.add(node);
      } else {
        for(CommNode n : localPartners){
          n.addChild(node);
          leaves.remove(n);
        }
      }      
      
    }
    return node;      
  }

  /**
   * The senders and receivers partitions are emptied here as well.
   */
  public void clear() {    
    nodes.clear();
    roots.clear();
    leaves.clear();
    for (Set<CommNode> s : senders.partitionElementValues()){
      s.clear();
    }
    for (Set<CommNode> s : receivers.partitionElementValues()){
      s.clear();
    }
  }
  
  /**
   * Both nodes are made canonical first, which may also link them to bus partners. Example:
   * receiver R on bus A and sender S on bus B give R the child S, remove R from leaves and S from
   * roots, so paths run from senders on A through R and S to receivers on B.
   */
  public void addTransformation (CommNode in, CommNode out){
    Assert.isTrue(in.isReceiver());
    Assert.isTrue(out.isSender());
    
    CommNode newIn = addNode(in);
    CommNode newOut = addNode(out);

    newIn.addChild(newOut);
    
    leaves.remove(newIn);
    roots.remove(newOut);
  }
  
  public interface PathReceiver {
    public void receivePath(CommNode src, CommNode dst);
  }

  
  /**
   * A fresh done set per start sender means each receiver is reported at most once per start
   * sender.
   */
  public void sendAllPaths(PathReceiver r) {
    for (CommNode snd : nodes.values()){
      if (snd.isSender()){
        sendAllPaths(r, snd, snd, new HashSet<CommNode>());
      }
    }
  }
  
  /**
   * Depth-first walk alternating sender to receiver and receiver to transformation output; snd
   * stays fixed while curr advances, and done stops loops. Example: S1 -> R1 -> S2 -> R2 reports
   * (S1,R1) and (S1,R2), and (S2,R2) when S2 is the start.
   */
  private void sendAllPaths(PathReceiver r, CommNode snd, CommNode curr, Set<CommNode> done){
    Assert.isTrue(snd.isSender());
    Assert.isTrue(curr.isSender());
    
    for(CommNode rec : curr.getChildren()){
      Assert.isTrue(rec.isReceiver());
      if (done.add(rec)){
        r.receivePath(snd, rec);
        for(CommNode s : rec.getChildren()){
          sendAllPaths(r, snd, s, done);
        }
      }
    }
  }
  
  /**
   * A sender still in leaves has no receiver, so it is reported with a null destination.
   */
  public void sendAllSendersWithoutReceivers(PathReceiver r){
    for(CommNode n : leaves){
      if (n.isSender()){
        r.receivePath(n, null);
      }
    }
  }

  /**
   * A receiver still in roots has no sender, so it is reported with a null source.
   */
  public void sendAllReceiversWithoutSenders(PathReceiver r){
    for(CommNode n : roots){
      if (n.isReceiver()){
        r.receivePath(null, n);
      }
    }
  }
  
  public Collection<CommNode> getSenders(CommNode node) {
    return Collections.unmodifiableCollection(senders.getPartition(new Key(node)));
  }

  public Collection<CommNode> getReceivers(CommNode node) {
    return Collections.unmodifiableCollection(receivers.getPartition(new Key(node)));
  }

  
  /**
   * Asserts: roots, leaves and partitions hold only graph nodes; each entry maps a node to itself;
   * leaf exactly when childless; each node is in its direction's partition; no child is a root;
   * edges join opposite directions; served reaches children; sender edges keep one Key; receiver
   * edges stay on one ECU.
   */
  public void checkConsistency(){
    
    Assert.isTrue(nodes.values().containsAll(roots));
    Assert.isTrue(nodes.values().containsAll(leaves));

    
    for (Set<CommNode> s : receivers.partitionElementValues()){
      Assert.isTrue(nodes.values().containsAll(s));
    }
    for (Set<CommNode> s : senders.partitionElementValues()){
      Assert.isTrue(nodes.values().containsAll(s));
    }

    
    for (Map.Entry<CommNode, CommNode> e : nodes.entrySet()){
      Assert.isIdentical(e.getKey(), e.getValue());
      
      CommNode n = e.getKey();
      Assert.isEqual(n.getChildren().isEmpty(), leaves.contains(n));

      Assert.isNotNull(n.getDir());
      
      Key k = new Key(n);
      
      if (n.getDir() == CommNode.Direction.IN){
        Assert.isTrue(receivers.getPartition(k).contains(n));        
      } else {
        Assert.isTrue(senders.getPartition(k).contains(n));
      }
      
      for (CommNode c : n.getChildren()){
        Assert.isFalse(roots.contains(c));
        Assert.isNotEqual(n.getDir(), c.getDir());
        
        if (n.isServed()){
          Assert.isTrue(c.isServed());
        }
        
        if (n.getDir() == CommNode.Direction.OUT){
          Assert.isEqual(k, new Key(c));
        } else {
          Assert.isEqual(n.getECU(), c.getECU());
        }
        
      }
    }
  }


  /**
   * These collector lookups go straight to the port or module instance for the given
   * configuration.
   */
  @Override
  public Collection<ModuleInstance> getModuleInstances(Configuration cfg, Port p) {
    return p.getModuleInstances(cfg);
  }

  @Override
  public Collection<Bus> getBusses(Configuration cfg, Port p, ModuleInstance i) {
    return i.getBusses(cfg, p);
  }

  @Override
  public Collection<Bus> getBusses(Configuration cfg, Port p, ECU ecu) {
    return p.getBusses(cfg, ecu);
  }
}
