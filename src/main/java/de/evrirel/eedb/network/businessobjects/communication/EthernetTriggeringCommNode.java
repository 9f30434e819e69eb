/*
 * Narrows a message-triggering node to Ethernet types: the overridden getters cast the superclass
 * values to the Ethernet bus, PDU and triggering, and getPDUAndFrameName builds a "frame.pdu"
 * label for display.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;

public class EthernetTriggeringCommNode extends MessageTriggeringCommNode {
  public EthernetTriggeringCommNode(ECU ecu, CommNode.Direction dir, EthernetTriggering triggering, StructureInfo info, MessageSubInfo subInfo, EthernetBus bus) {
    super(ecu, dir, triggering, info, subInfo, bus);
  }

  public EthernetTriggeringCommNode(ModuleInstance moduleInstance, CommNode.Direction dir, EthernetTriggering triggering, StructureInfo info, MessageSubInfo subInfo, EthernetBus bus) {
    super(moduleInstance, dir, triggering, info, subInfo, bus);
  }

  @Override
  public EthernetBus getBus() {
    return (EthernetBus)super.getBus();
  }
  
  @Override
  public EthernetPDU getMessage() {
    return (EthernetPDU)super.getMessage();
  }
  
  @Override
  public EthernetTriggering getTriggering() {
    return (EthernetTriggering)super.getTriggering();
  }
  
  public EthernetFrameInstance getFrameInstance() {
    // Returns null instead of failing when the node has no triggering.
    return (EthernetFrameInstance)((getTriggering() != null) ? getTriggering().getFrameInstance() : null);
  }
  
  /**
   * Prefers the info's PDU position, then the triggering's frame instance and message, giving e.g.
   * "F.P" for frame F and PDU P; returns null when neither the info nor a triggering is present.
   */
  public String getPDUAndFrameName(){
	  if (getInfo() == null) return null;
	  if (getInfo().getPduPosition() != null) {
		  PDUPosition pduPosition = getInfo().getPduPosition();
		  return pduPosition.getFrame().getName() + "." + pduPosition.getPdu().getName();
	  } else if (getTriggering()!= null){
		  return getTriggering().getFrameInstance().getFrame().getName() + "."+  getTriggering().getMessage().getName();
	  } else {
		  return null;
	  }
  }
}
