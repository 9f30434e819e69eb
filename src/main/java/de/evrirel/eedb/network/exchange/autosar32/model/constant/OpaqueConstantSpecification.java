/*
 * Writes a signal's constant as a CONSTANTSPECIFICATION with one OPAQUELITERAL, registering both
 * in the export context. The literal reuses the constant's short name, and its type reference
 * points at the data type element found by signal name. The value is the initial value's text
 * passed through AutosarExportHelper.convertToHexString.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.constant;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.AbstractSignalDataType;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.CONSTANTSPECIFICATION;
import org.autosar.x322.DATATYPESUBTYPESENUM;
import org.autosar.x322.OPAQUELITERAL;
import org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM;

public class OpaqueConstantSpecification extends AbstractConstantSpecification
{

   public OpaqueConstantSpecification(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
   }

   @Override
   public void export322(AutosarExportContext32 _context , ARPACKAGE.ELEMENTS elems)
   {
      CONSTANTSPECIFICATION element = registerForUUID(_context , elems.addNewCONSTANTSPECIFICATION());
      element.setSHORTNAME(getShortName());
      CONSTANTSPECIFICATION.VALUE value = element.addNewVALUE();
      OPAQUELITERAL opLit = registerForUUID(_context , value.addNewOPAQUELITERAL());
      opLit.setSHORTNAME(getValueShortName());
      OPAQUELITERAL.TYPETREF typeRef = opLit.addNewTYPETREF();
      typeRef.setDEST(DATATYPESUBTYPESENUM.OPAQUE_TYPE);
      // The data type element is found by signal name at export time, so it has to be in the model
      // before this export runs.
      typeRef.setStringValue(
         getModel().findElementWithSignalName(AbstractSignalDataType.class, signalName).getPath());
      // BigInteger.toString gives the decimal form, so 255 is passed as "255" to
      // convertToHexString; a missing initial value passes an empty string instead.
      opLit.setVALUE(AutosarExportHelper.convertToHexString((getInitValue() != null) ? getInitValue().toString() : ""));
   }

   @Override
   public org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM.Enum getRefType()
   {
      return VALUESPECIFICATIONSUBTYPESENUM.OPAQUE_LITERAL;
   }
}
