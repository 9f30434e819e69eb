/*
 * Signals that a PDU position may not be removed from some object; the message arguments are the
 * PDU's name followed by that object.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

import java.util.Arrays;
import java.util.Collection;

public class IllegalRemovePDUPositionException extends IllegalAssociationException {
   private Object fromObject;
   
   public IllegalRemovePDUPositionException(PDUPosition pos, Object fromObject) {
      super(pos);
      this.fromObject = fromObject;
   }
   
   private Object getFromObject() {
      return fromObject;
   }
   
   @Override
   public PDUPosition getNamedObject() {
      // The cast holds because the only constructor takes a PDUPosition.
      return (PDUPosition) super.getNamedObject();
   }
   
   @Override
   protected Collection<Object> getMsgArgs() {
      return Arrays.<Object> asList(getNamedObject().getPdu().getName(), getFromObject());
   }
}
