/*
 * Base for the per-signal data type elements: the constructor fixes the short name and description
 * from the signal, and each subclass sets type and writes its own AUTOSAR element into a package's
 * elements through export322.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractSignalElement;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PRIMITIVETYPESUBTYPESENUM;

public abstract class AbstractSignalDataType extends AbstractSignalElement
{
   private static final String DT = "DT_";


   /**
    * Primitive type kind, set by each subclass constructor after the super call; it stays null
    * until then.
    */
   public PRIMITIVETYPESUBTYPESENUM.Enum type;

   public AbstractSignalDataType(AutosarExportModel32 model, AbstractModelElement parent,
         Signal signal)
   {
      super(model, parent, signal);
      setShortNameFromElement(DT, (String) null, signal);
      description = signal.getDescription();
   }

   public abstract void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements);

}
