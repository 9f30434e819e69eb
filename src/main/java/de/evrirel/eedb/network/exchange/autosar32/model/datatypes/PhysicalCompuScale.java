/*
 * Holds one physical range of a signal encoding, namely its raw bounds plus offset and factor. It
 * writes the range as a COMPUSCALE with those bounds as limits and rational coefficients that
 * describe a linear conversion.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.autosar.x322.COMPUNOMINATORDENOMINATOR;
import org.autosar.x322.COMPURATIONALCOEFFS;
import org.autosar.x322.COMPUSCALE;
import org.autosar.x322.LIMIT;

public class PhysicalCompuScale extends AbstractModelElement
{
   private static final String ONE = "1";

   private final BigInteger minValue;
   private final BigInteger maxValue;
   private final BigDecimal offset;
   private final BigDecimal faktor;

   public PhysicalCompuScale(AutosarExportModel32 model, AbstractModelElement parent, SignalEncodingPhysicalRange physValue)
   {
      super(model, parent, physValue);
      description = physValue.getRangeAsString();
      minValue = physValue.getMinValue();
      maxValue = physValue.getMaxValue();
      offset = physValue.getOffset();
      faktor = physValue.getFactor();
   }

   public void export322(COMPUSCALE element)
   {
      if (description != null)
      {
         setDescription(element.addNewDESC());
      }
      // The limits are written without a null check, so both range bounds must be non-null here,
      // unlike LogicalCompuScale, which checks its value.
      LIMIT lowerLimit = element.addNewLOWERLIMIT();
      setText(lowerLimit, minValue.toString());
      LIMIT upperLimit = element.addNewUPPERLIMIT();
      setText(upperLimit, maxValue.toString());
      COMPURATIONALCOEFFS ratCoeffs = element.addNewCOMPURATIONALCOEFFS();
      COMPUNOMINATORDENOMINATOR numerator = ratCoeffs.addNewCOMPUNUMERATOR();
      // Numerator coefficients are written in ascending power order, offset then factor, over a
      // denominator of 1, giving physical = offset + factor * raw. For offset -40 and factor 0.5,
      // raw 100 gives 10. toPlainString keeps exponent notation out of the XML.
      numerator.addNewV().setStringValue(offset.toPlainString());
      numerator.addNewV().setStringValue(faktor.toPlainString());
      COMPUNOMINATORDENOMINATOR denominator = ratCoeffs.addNewCOMPUDENOMINATOR();
      denominator.addNewV().setStringValue(ONE);

   }
}
