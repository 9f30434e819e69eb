/*
 * Base for constant specifications built from a signal: it names the element with the "C_" prefix
 * from the signal and reads the signal's initial value once, using the model's configuration.
 * Subclasses write the concrete literal in export322 and report its kind through getRefType.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.constant;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractSignalElement;

import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.VALUESPECIFICATIONSUBTYPESENUM;

public abstract class AbstractConstantSpecification extends AbstractSignalElement
{
   private static final String  C       = "C_";
   /**
    * Read in the constructor and may be null; the Boolean and Opaque subclasses check for that
    * before use.
    */
   private final BigInteger   initValue;

   public AbstractConstantSpecification(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);
      setShortNameFromElement(C, (String)null, signal);
      this.initValue = signal.getInitValue(model.getCfg());
   }

   public abstract void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements);

   public abstract VALUESPECIFICATIONSUBTYPESENUM.Enum getRefType();

   public String getValueShortName()
   {
      return getShortName();
   }

   /**
    * Joins the element path and the value short name with a slash; since the value short name is
    * the element's own short name, a path "/A/C_S" gives "/A/C_S/C_S".
    */
   public String getValueRef()
   {
      return new StringBuilder(getPath()).append("/").append(getValueShortName()).toString();
   }

   public BigInteger getInitValue()
   {
      return initValue;
   }
}
