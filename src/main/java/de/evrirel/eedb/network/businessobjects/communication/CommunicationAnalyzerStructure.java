/*
 * Limits the parent's signal chase to signal positions inside one message structure, or to any
 * structure when none is given.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public class CommunicationAnalyzerStructure extends CommunicationAnalyzer {
  private MessageStructure struct = null;
  
  public CommunicationAnalyzerStructure(Configuration c, Collection<Signal> sigs, MessageStructure structure){
    // Uses the constructor without signals and adds them only after struct is set, since addSignal
    // reads struct and would see null if run from the parent constructor.
    super(c);
    struct = structure;
    for(Signal sig : sigs){
      addSignal(sig);
    }
  }
  
  /**
   * Like the base implementation, but only considers signal positions within the configured structure, if any.
   * @param sig the signal to add
   */
  @Override
  public void addSignal(Signal sig) {
    for(SignalPosition pos : sig.getSignalPositions(myCfg)){
      MessageSubInfo subInfo = new MessageSubInfo(pos);
      MessageStructure owner = pos.getOwner();
      // isSame decides membership; a null struct keeps every position.
      if(struct != null && !struct.isSame(owner))
        continue;
      for(StructureInfo info : owner.getInfos()){
        if(info.getOwner() != null &&
           info.getOwner().isActive(myCfg)){

          CommNode node = new CommGraph.KeyNode(null, null, info, subInfo, null);

          chase(node);
        }
      }
    }
    
  }
}
