package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A node in the communication graph
 */
public abstract class CommNode implements Cloneable {
  /** messages can be received or sent */
  public enum Direction { IN, OUT }
  
  private ModuleInstance modInstance;
  
  private ECU ecu;
  
  /** Direction of this node */
  private Direction dir;
  
  /** Info object represented by this node */
  private final AbstractInfo info;
  
  /** SubInfo represented by this node */
  private final AbstractSubInfo subInfo; 
  
  private final Bus bus;
  
  /** Child nodes of this node */
  private Collection<CommNode> children = new ArrayList<CommNode>();
  private Collection<CommNode> parents = new ArrayList<CommNode>();
  
  private boolean processing = false;
  private boolean transforming = false;
  
  private boolean served = false;
  
  /**
   * Creates a node for the given module instance; the ECU is taken from its owner.
   */
  public CommNode(ModuleInstance modInstance, Direction dir, AbstractInfo info, AbstractSubInfo subInfo, Bus bus) {
    this.modInstance = modInstance;
    this.ecu = modInstance.getOwner();
    this.dir = dir;
    this.info = info;
    this.subInfo = subInfo;
    this.bus = bus;
  }
  
  public CommNode(ECU ecu, Direction dir, AbstractInfo info, AbstractSubInfo subInfo, Bus bus) {
    this.ecu = ecu;
    this.dir = dir;
    this.info = info;
    this.subInfo = subInfo;
    this.bus = bus;
  }
  
  /**
   * The clone keeps all fields but gets empty child and parent lists, so it is not linked into any
   * graph.
   */
  @Override
  public CommNode clone(){
    try {
      CommNode res = (CommNode) super.clone();
      res.children = new ArrayList<CommNode>();
      res.parents = new ArrayList<CommNode>();
      return res;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Clone with a new ECU and direction; the module instance is kept.
   */
  public CommNode copy(ECU ecu, Direction dir){
    CommNode res = clone();
    res.ecu = ecu;
    res.dir = dir;
    return res;
  }
  
  /**
   * The last line is an alternative to the subInfo check only: with a subInfo, info must also
   * allow the role for this subInfo, in addition to the other checks.
   */
  public boolean isAllowedToView(UserAsRole role){
    Module mod = (info != null) ? (info.getOwningModule()) : (null);
    
    return ((ecu == null) || ecu.isAllowedToView(role)) &&
      ((bus == null) || bus.isAllowedToView(role)) &&
      ((mod == null) || mod.isAllowedToView(role)) &&
      ((info == null) || info.isAllowedToView(role)) &&
      (((info == null) || (subInfo == null)) ||
        (info != null) && (info.isAllowedToView(role, subInfo)));
  }
  
  public ECU getECU(){
    return this.ecu;
  }

  public ModuleInstance getModuleInstance(){
    return this.modInstance;
  }
  
  public Module getModule(){
    return (modInstance != null) ? modInstance.getModule() : null;
  }
  
  public Direction getDir() {
    return dir;
  }
  
  /** {@returns if this node is used to send data} */ 
  public boolean isSender() {
    return dir == Direction.OUT;
  }

  /** {@returns if this node is used to receive data} */
  public boolean isReceiver() {
    return dir == Direction.IN;
  }
  
  public boolean hasOppositeDirection(CommNode node){
    return isSender() != node.isSender();
  }
  
  public AbstractInfo getInfo() {
    return this.info;
  }

  public AbstractSubInfo getSubInfo() {
    return this.subInfo;
  }
  
  public Bus getBus() {
    return this.bus;
  }
  
  public AbstractTriggering getTriggering(){
    return null;
  }
  
  public Message getMessage(){
    return null;
  }
  
  public Collection<CommNode> getParents() {
    return Collections.unmodifiableCollection(parents);
  }
  
  /**
   * @returns a list of all parents to this node and all subparents
   */
  public List<CommNode> getDeepParents() {
    List<CommNode> deepParents = getDeepParents(new ArrayList<CommNode>());
    deepParents.remove(this);
    return deepParents;
  }
  
  public List<CommNode> getDeepParents(List<CommNode> deepParents) {
    if (!deepParents.contains(this)){
      deepParents.add(this);
      for(CommNode c : getParents()){
        c.getDeepParents(deepParents);
      }
    }
    return deepParents;
  }
  
  /**
   * @returns a list of all children to this node and all subchildren
   */
  public List<CommNode> getDeepChildren() {
    List<CommNode> deepChildren = getDeepChildren(new ArrayList<CommNode>());
    deepChildren.remove(this);
    return deepChildren;
  }

  public List<CommNode> getDeepChildren(List<CommNode> deepChildren) {
    if (!deepChildren.contains(this)){
      deepChildren.add(this);
      for(CommNode c : getChildren()){
        c.getDeepChildren(deepChildren);
      }
    }
    return deepChildren;
  }
  
  public Collection<CommNode> getChildren() {
    return Collections.unmodifiableCollection(children);
  }
  
  /**
   * Only processing senders count, so intermediate nodes without their own sending are skipped.
   */
  public Collection<CommNode> getRealSenders() {
    Collection<CommNode> senders = new HashSet<CommNode>();
    for (CommNode n : getDeepParents()){
      if (n.isSender() && n.isProcessing())
        senders.add(n);
    }
    return senders;
  }
  
  public Collection<CommNode> getRealReceivers() {
    Collection<CommNode> receiver = new HashSet<CommNode>();
    for (CommNode n : getDeepChildren()){
      if (n.isReceiver() && n.isProcessing())
        receiver.add(n);
    }
    return receiver;
  }  

  /** Adds a child to this node */
  public void addChild(CommNode node) {
    if (!children.contains(node)) {
      children.add(node);
      node.parents.add(this);
      if(isServed())
        node.setServed();
    }
  }
  
  /**
   * @return a flag indicating whether this node represents a real (physical) sender/receiver of the corresponding info or not
   */
  public boolean isProcessing() {
    return processing;
  }
  
  public void setProcessing() {
    processing = true;
  }

  public void setTransforming(){
    transforming = true;
  }
  public boolean isTransforming(){
    return transforming;
  }
  
  /** 
   * @return a flag indicating whether this node is not only processing but also 'using' the received data.
   * Receiving and sending data is always 'using' it 
   */
  public boolean isServed() {
    return served;
  }
  
  /**
   * Spreads served to all descendants; the flag check stops the recursion on nodes already served
   * and so on cycles.
   */
  public void setServed(){
    if(!served){
      served = true;
      for(CommNode node : getChildren()){
        node.setServed();
      }
    }
  }
  
  /**
   * Unlike KeyNode, both hashCode and equals include the module instance, so nodes on the same ECU
   * but different instances stay apart in the graph.
   */
  @Override
  public int hashCode(){
    int res = 0;
    
    if (this.modInstance != null) res = this.modInstance.hashCode();
    if (this.ecu != null) res ^= this.ecu.hashCode();
    if (this.bus != null) res ^= this.bus.hashCode();
    if (this.info != null) res ^= this.info.hashCodeForIsEqual();
    if (this.subInfo != null) res ^= this.subInfo.hashCodeForIsEqual();
    if (this.dir != null) res ^= this.dir.hashCode();
    return res;
  }
  
  @Override
  public boolean equals(Object o){
    if (!(o instanceof CommNode)) return false;
    CommNode rhs = (CommNode) o;
    
    return (modInstance==rhs.modInstance || (modInstance!=null && modInstance.equals(rhs.modInstance))) &&
           (ecu==rhs.ecu || (ecu!=null && ecu.equals(rhs.ecu))) &&
           (dir==rhs.dir) &&
           (bus==rhs.bus || (bus!=null && bus.equals(rhs.bus))) &&
           (info==rhs.info || (info!=null && info.isEqual(rhs.info))) &&
           (subInfo==rhs.subInfo || (subInfo!=null && subInfo.isEqual(rhs.subInfo)));
  }
  
  @Override
  public String toString(){
    return String.format("%s %s%s%s%s %s : %s / %s", 
      (ecu != null) ? ecu.getName() : null,
      (dir != null) ? dir.toString() : null,
      (served)?"+":"-",
      (processing)?"p":"",
      (transforming)?"t":"",
      (bus != null) ? bus.getName() : null,
      (info != null) ? info.getName() : null,
      (subInfo != null) ? subInfo.getNameWithPosition() : null);
    
  }

  /**
   * Needs a non-null info.
   */
  public String getInfoName() {
    return getInfo().getName();
  }
}
