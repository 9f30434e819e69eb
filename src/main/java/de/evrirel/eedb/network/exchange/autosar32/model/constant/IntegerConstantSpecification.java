/*
 * Writes a signal's constant as a CONSTANTSPECIFICATION with one INTEGERLITERAL, registering both
 * in the export context. The literal shares the constant's short name, and its type reference
 * carries the path of the data type element found by signal name. Its value is the signal's
 * initial value.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.constant;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.AbstractSignalDataType;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.CONSTANTSPECIFICATION;
import org.autosar.x322.DATATYPESUBTYPESENUM;
import org.autosar.x322.INTEGERLITERAL;
import org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM;

public class IntegerConstantSpecification extends AbstractConstantSpecification
{

   public IntegerConstantSpecification(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
   }

   @Override
   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elems)
   {
      CONSTANTSPECIFICATION element = registerForUUID(_context, elems.addNewCONSTANTSPECIFICATION());
      element.setSHORTNAME(getShortName());
      CONSTANTSPECIFICATION.VALUE value = element.addNewVALUE();
      INTEGERLITERAL integerLit = registerForUUID(_context, value.addNewINTEGERLITERAL());
      integerLit.setSHORTNAME(getValueShortName());
      INTEGERLITERAL.TYPETREF typeRef = integerLit.addNewTYPETREF();
      typeRef.setDEST(DATATYPESUBTYPESENUM.INTEGER_TYPE);
      // The lookup happens by signal name when export runs, so the AbstractSignalDataType for this
      // signal has to be in the model already.
      typeRef.setStringValue(getModel().findElementWithSignalName(AbstractSignalDataType.class, signalName).getPath());
      // The initial value is handed over as the BigInteger read in the constructor, without any
      // conversion.
      integerLit.setVALUE(getInitValue());
   }

   /**
    * Reports INTEGER_LITERAL as the kind of value this constant holds, matching the literal
    * written by export322.
    */
   @Override
   public VALUESPECIFICATIONSUBTYPESENUM.Enum getRefType()
   {
      return VALUESPECIFICATIONSUBTYPESENUM.INTEGER_LITERAL;
   }
}
