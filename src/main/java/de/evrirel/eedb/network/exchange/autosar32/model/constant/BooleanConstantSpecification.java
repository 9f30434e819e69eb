/*
 * Writes a signal's constant as a CONSTANTSPECIFICATION holding one BOOLEANLITERAL, which is
 * registered in the export context like the specification itself. The literal reuses the
 * constant's short name and points its type reference at the data type element found for the same
 * signal name. Its value is derived from the inherited initial value.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.constant;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.AbstractSignalDataType;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.BOOLEANLITERAL;
import org.autosar.x322.CONSTANTSPECIFICATION;
import org.autosar.x322.DATATYPESUBTYPESENUM;
import org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM;

public class BooleanConstantSpecification extends AbstractConstantSpecification
{

   public BooleanConstantSpecification(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
   }

   @Override
   public void export322(AutosarExportContext32 _context , ARPACKAGE.ELEMENTS elems)
   {
      CONSTANTSPECIFICATION element = registerForUUID(_context , elems.addNewCONSTANTSPECIFICATION());
      element.setSHORTNAME(getShortName());
      CONSTANTSPECIFICATION.VALUE value = element.addNewVALUE();
      BOOLEANLITERAL boolLit = registerForUUID(_context ,value.addNewBOOLEANLITERAL());
      boolLit.setSHORTNAME(getValueShortName());
      BOOLEANLITERAL.TYPETREF typeRef = boolLit.addNewTYPETREF();
      typeRef.setDEST(DATATYPESUBTYPESENUM.BOOLEAN_TYPE);
      // The data type is looked up by signal name in the model at export time, so the matching
      // AbstractSignalDataType has to be registered before this export runs.
      typeRef.setStringValue(
         getModel().findElementWithSignalName(AbstractSignalDataType.class, signalName).getPath());
      // Only an initial value whose intValue is 1 yields true, while null, 0 or 2 give false;
      // intValue keeps the low 32 bits, so 4294967297 (2^32 + 1) also yields true.
      boolLit.setVALUE((getInitValue() != null) ? getInitValue().intValue() == 1 : false);
   }

   @Override
   public org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM.Enum getRefType()
   {
      return VALUESPECIFICATIONSUBTYPESENUM.BOOLEAN_LITERAL;
   }
}
