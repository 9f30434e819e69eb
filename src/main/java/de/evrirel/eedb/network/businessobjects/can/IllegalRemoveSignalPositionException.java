/*
 * Signals that a signal position may not be removed from some object; the message arguments are
 * the position itself and that object.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.util.Arrays;
import java.util.Collection;

public class IllegalRemoveSignalPositionException extends IllegalAssociationException {
   private Object fromObject;
   
   public IllegalRemoveSignalPositionException(SignalPosition signalPosition, Object fromObject) {
      super(signalPosition);
      this.fromObject = fromObject;
   }
   
   protected Object getFromObject() {
      return fromObject;
   }
   
   @Override
   protected Collection<Object> getMsgArgs() {
      // The first argument is the position object itself, not a name, so its string form decides
      // what the message shows.
      return Arrays.<Object> asList(getNamedObject(), getFromObject());
   }
}
