/*
 * Represents one compu scale for a single logical value, built either from a signal's init value
 * with a given description or from a logical encoding. It writes a COMPUSCALE whose lower and
 * upper limits both equal that value and whose constant text names it.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import java.math.BigInteger;

import org.autosar.x322.COMPUSCALE;
import org.autosar.x322.LIMIT;
import org.autosar.x322.VT;

public class LogicalCompuScale extends AbstractModelElement
{
   private static final String CX = "Cx";

   private final BigInteger value;
   private final String valueDesc;

   public LogicalCompuScale(AutosarExportModel32 model, AbstractModelElement parent, String desc, Signal signal)
   {
      super(model, parent, signal);
      description = desc;
      value = signal.getInitValue(model.getCfg());
      // The text is the prefix, the value in hex and the description, so init 10 with description
      // "Off" gives "Cxa_Off" before getValidString adjusts it.
      valueDesc = CX + signal.getInitValue(model.getCfg()).toString(16) + "_" + desc;
   }

   public LogicalCompuScale(AutosarExportModel32 model, AbstractModelElement parent, SignalEncodingLogicalValue logValue)
   {
      super(model, parent);
      value = logValue.getValue();
      description = logValue.getDescription();
      valueDesc = CX + logValue.getValue().toString(16) + "_" + description;
   }

   public void export322(COMPUSCALE element)
   {
      if (description != null)
      {
         setDescription(element.addNewDESC());
      }
      // Equal lower and upper limits make the scale match exactly one raw value.
      if (value != null)
      {
         LIMIT lowerLimit = element.addNewLOWERLIMIT();
         setText(lowerLimit, value.toString());
         LIMIT upperLimit = element.addNewUPPERLIMIT();
         setText(upperLimit, value.toString());
      }
      VT vt = element.addNewCOMPUCONST().addNewVT();
      setText(vt, getValidString(valueDesc, false));
   }
}
