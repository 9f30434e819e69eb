/*
 * Exports a boolean signal as a BOOLEAN-TYPE element whose data properties reference the model's
 * "boolean" base type and, when the model holds one for the same signal name, the signal's compu
 * method. Both references are written as paths, so those elements must already be in the model
 * when export322 runs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.BOOLEANTYPE;
import org.autosar.x322.COMPUMETHODSUBTYPESENUM;
import org.autosar.x322.PRIMITIVETYPESUBTYPESENUM;
import org.autosar.x322.SWBASETYPESUBTYPESENUM;
import org.autosar.x322.SWDATADEFPROPS;

public class BooleanSignalDataType extends AbstractSignalDataType
{
   public BooleanSignalDataType(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
      this.type = PRIMITIVETYPESUBTYPESENUM.BOOLEAN_TYPE;
   }

   @Override
   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elems)
   {
      BOOLEANTYPE dataType = registerForUUID(_context, elems.addNewBOOLEANTYPE());
      dataType.setSHORTNAME(getShortName());

      // The description element is skipped when the signal description is null or empty, so no
      // empty DESC is written.
      if (StringUtilities.isNotEmpty(description))
      {
         setDescription(dataType.addNewDESC());
      }

      SWDATADEFPROPS swDataProps = dataType.addNewSWDATADEFPROPS();

      // Looked up by the fixed short name rather than derived from the signal length.
      BaseType baseType = (getModel()).getElementByClassAndShortName(BaseType.class,"boolean");

      SWDATADEFPROPS.BASETYPEREF baseTypeRef = swDataProps.addNewBASETYPEREF();
      baseTypeRef.setDEST(SWBASETYPESUBTYPESENUM.SW_BASE_TYPE);
      baseTypeRef.setStringValue(baseType.getPath());


      // The compu method is optional, so signals without one get no COMPU-METHOD-REF.
      SignalCompuMethod compuMethod = getModel().findElementWithSignalName(SignalCompuMethod.class, signalName);
      if (compuMethod != null)
      {
         SWDATADEFPROPS.COMPUMETHODREF compuMethodRef = swDataProps.addNewCOMPUMETHODREF();
         compuMethodRef.setDEST(COMPUMETHODSUBTYPESENUM.COMPU_METHOD);
         compuMethodRef.setStringValue(compuMethod.getPath());
      }
   }
}
