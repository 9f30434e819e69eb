/*
 * Exports an opaque signal as an OPAQUE-TYPE that always references the model's "uint8" base type,
 * whatever the signal's length, with no compu method or constraint attached. The "uint8" base type
 * must be in the model before export322 runs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.OPAQUETYPE;
import org.autosar.x322.PRIMITIVETYPESUBTYPESENUM;
import org.autosar.x322.SWBASETYPESUBTYPESENUM;
import org.autosar.x322.SWDATADEFPROPS;

public class OpaqueSignalDataType extends AbstractSignalDataType
{
   public OpaqueSignalDataType(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
      this.type = PRIMITIVETYPESUBTYPESENUM.OPAQUE_TYPE;
   }

   @Override
   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elems)
   {
      OPAQUETYPE dataType = registerForUUID(_context, elems.addNewOPAQUETYPE());
      dataType.setSHORTNAME(getShortName());

      // A null or empty description produces no DESC element.
      if (StringUtilities.isNotEmpty(description))
      {
         setDescription(dataType.addNewDESC());
      }

      SWDATADEFPROPS swDataProps = dataType.addNewSWDATADEFPROPS();
      // Unlike the integer type, the base type here depends on neither the signal's length nor its
      // sign, so one lookup serves every opaque signal.
      SWDATADEFPROPS.BASETYPEREF baseTypeRef = swDataProps.addNewBASETYPEREF();
      baseTypeRef.setDEST(SWBASETYPESUBTYPESENUM.SW_BASE_TYPE);
      BaseType baseType = (getModel()).getElementByClassAndShortName(BaseType.class, "uint8");
      baseTypeRef.setStringValue(baseType.getPath());
   }
}
