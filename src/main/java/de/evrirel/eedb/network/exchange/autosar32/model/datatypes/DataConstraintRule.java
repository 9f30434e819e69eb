/*
 * Builds a data constraint for a signal. Its closed lower and upper physical limits are the
 * smallest and largest values among the signal's init value and the bounds of its logical
 * encodings (error values included) and physical encodings. The limits are computed once in the
 * constructor from the model's configuration and written by export322 as a DATACONSTR with one
 * rule. The static calculate methods are public, so other code can get the same span without
 * building an element.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractSignalElement;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.DATACONSTR;
import org.autosar.x322.DATACONSTRRULE;
import org.autosar.x322.INTERVALTYPEENUM;
import org.autosar.x322.LIMIT;
import org.autosar.x322.PHYSCONSTRS;

public class DataConstraintRule extends AbstractSignalElement
{
   private static final String DC = "DC_";

   private final BigInteger minValue;
   private final BigInteger maxValue;

   public DataConstraintRule(AutosarExportModel32 model,
         AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);

      // The limits are fixed at construction, so later changes to the signal's encodings do not
      // show up in export.
      minValue = calculateMinValue(signal, model.getCfg());
      maxValue = calculateMaxValue(signal, model.getCfg());

      setShortNameFromElement(DC, (String) null, signal);
   }

   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements)
   {
      DATACONSTR dataCons = registerForUUID(_context, elements.addNewDATACONSTR());
      dataCons.setSHORTNAME(getShortName());

      DATACONSTR.DATACONSTRRULES rules = dataCons.addNewDATACONSTRRULES();
      DATACONSTRRULE rule = rules.addNewDATACONSTRRULE();
      PHYSCONSTRS physicConstr = rule.addNewPHYSCONSTRS();
      // A null limit, which occurs when the init value and every encoding bound on that side are
      // null, leaves that side out of the PHYSCONSTRS.
      if (minValue != null)
      {
         LIMIT lowerlimit = physicConstr.addNewLOWERLIMIT();
         lowerlimit.setINTERVALTYPE(INTERVALTYPEENUM.CLOSED);
         setText(lowerlimit, minValue.toString());
      }
      if (maxValue != null)
      {
         LIMIT upperLimit = physicConstr.addNewUPPERLIMIT();
         upperLimit.setINTERVALTYPE(INTERVALTYPEENUM.CLOSED);
         setText(upperLimit, maxValue.toString());
      }
   }

   /**
    * Min Wert kann sein: min value aus den encodigs
    * init value
    * error encodings
    */
   public static BigInteger calculateMinValue(Signal signal, Configuration cfg)
   {
      // Collects every candidate, nulls included, then scans them. Nulls are skipped, so missing
      // bounds never throw, and the result is null only if all candidates are null. Example: init
      // 5, a logical encoding from 0 and a physical range from 10 give candidates 5, 0 and 10, and
      // the result 0.
      List<BigInteger> possibleValues = new ArrayList<BigInteger>();
      possibleValues.add(signal.getInitValue(cfg));
      if (signal.getEncodingAttributes() != null)
      {
         for (SignalEncodingLogicalValue value : signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())
         {
            possibleValues.add(value.getMinValue());
         }
         for (SignalEncodingPhysicalRange value : signal.getEncodingAttributes().getPhysicalEncodings())
         {
            possibleValues.add(value.getMinValue());
         }
      }

      BigInteger compareValue = null;
      for (BigInteger bigInteger : possibleValues)
      {
         if (bigInteger != null)
         {
            // compareTo > 0 means the current pick is larger than the candidate, so the candidate
            // replaces it; equal values keep the first one.
            if (compareValue == null || compareValue.compareTo(bigInteger) > 0)
            {
               compareValue = bigInteger;
            }
         }
      }
      return compareValue;
   }

   /**
    * Mirror of calculateMinValue that takes each encoding's maximum and keeps the largest; for
    * init 5, logical max 3 and physical max 200 the result is 200.
    */
   public static BigInteger calculateMaxValue(Signal signal, Configuration cfg)
   {
      List<BigInteger> possibleValues = new ArrayList<BigInteger>();
      possibleValues.add(signal.getInitValue(cfg));
      if (signal.getEncodingAttributes() != null)
      {
         for (SignalEncodingLogicalValue value : signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())
         {
            possibleValues.add(value.getMaxValue());
         }
         for (SignalEncodingPhysicalRange value : signal.getEncodingAttributes().getPhysicalEncodings())
         {
            possibleValues.add(value.getMaxValue());
         }
      }

      BigInteger compareValue = null;
      for (BigInteger bigInteger : possibleValues)
      {
         if (bigInteger != null)
         {
            if (compareValue == null || compareValue.compareTo(bigInteger) < 0)
            {
               compareValue = bigInteger;
            }
         }
      }
      return compareValue;
   }
}
