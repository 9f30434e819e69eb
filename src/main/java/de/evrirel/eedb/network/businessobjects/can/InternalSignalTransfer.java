/*
 * Signal transfer marked as internal, with no bus placement: for every configuration and bus it
 * reports no signal position, message triggering, triggered message or LIN frame. Its info and
 * sub-info are narrowed to the internal signal types, and the signal is read from the sub-info.
 * Mapped receive attributes are not kept, so adding or removing them does nothing and lookup
 * always returns an empty set.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collections;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "C_SIGXFER")
@DiscriminatorValue("InternalSignalTransfer")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class InternalSignalTransfer extends SignalTransfer {
   @Override
   public InternalSignalInfo getInfo() {
      return (InternalSignalInfo) super.getInfo();
   }
   
   @Override
   public InternalSignalSubInfo getSubInfo() {
      return (InternalSignalSubInfo) super.getSubInfo();
   }
   
   @Override
   public final SignalPosition getSignalPosition() {
      return null;
   }
   
   @Override
   public final Signal getSignal() {
      // A missing sub-info yields a null signal instead of an exception.
      return getSubInfo() != null ? getSubInfo().getSignal() : null;
   }
   
   @Override
   public String toString() {
      // Produces, for example, "<direction>: <info name>, <sub-info name> INTERNAL".
      return getDirection() + ": " + getInfo().getName() + ", " + getSubInfo().getName() + " INTERNAL";
   }
   
   @Override
   public Set<MappedRxAttribute> findMappedRxAttributes() {
      // Returns the shared immutable empty set, so callers cannot add to it.
      return Collections.emptySet();
   }
   
   @Override
   public void primAddMappedRx(MappedRxAttribute mappedRx) {
   }
   
   @Override
   public void primRemoveMappedRx(MappedRxAttribute mappedRx) {
   }
   
   @Override
   public MessageTriggering getMessageTriggering(Configuration cfg, Bus bus) {
      return null;
   }
   
   @Override
   public TriggeredMessage getMessage(Configuration cfg, Bus bus) {
      return null;
   }
   
   @Override
   public Message getLINFrame(Configuration cfg, Bus bus) {
      return null;
   }
   
   @Override
   public boolean isInternal() {
      return true;
   }
}
