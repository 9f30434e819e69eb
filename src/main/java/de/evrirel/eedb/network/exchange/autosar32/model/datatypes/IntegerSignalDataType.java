/*
 * Exports an integer signal as an INTEGER-TYPE whose base type is chosen from the signal's length
 * and signedness. The constructor picks the base type name and computes closed lower and upper
 * limits over the init value and all encodings. export322 then resolves the base type, compu
 * method and data constraint from the model by name and writes them along with the limits. A
 * lookup that finds nothing just drops that reference.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;

import org.autosar.x322.ARLIMIT;
import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.COMPUMETHODSUBTYPESENUM;
import org.autosar.x322.DATACONSTRSUBTYPESENUM;
import org.autosar.x322.INTEGERTYPE;
import org.autosar.x322.INTERVALTYPEENUM;
import org.autosar.x322.PRIMITIVETYPESUBTYPESENUM;
import org.autosar.x322.SWBASETYPESUBTYPESENUM;
import org.autosar.x322.SWDATADEFPROPS;

public class IntegerSignalDataType extends AbstractSignalDataType
{
   /**
    * Short name of the base type to reference, one of the uint or sint names ending in 8, 16 or
    * 32.
    */
   private String baseTypeSearchStr;
   private final BigInteger lowerLimit;
   private final BigInteger upperLimit;

   public IntegerSignalDataType(AutosarExportModel32 model, AbstractModelElement parent, Signal signal)
   {
      super(model, parent, signal);

      // Lengths up to 8 pick the 8 variant and lengths up to 16 the 16 variant; longer lengths and
      // a null length fall to 32. Example: unsigned length 12 gives "uint16", and signed length 20
      // gives "sint32".
      if (signal.getLength() != null && signal.getLength().intValue() <= 8)
      {
         baseTypeSearchStr = signal.isSigned() ? "sint8" : "uint8";
      }
      else if (signal.getLength() != null && signal.getLength().intValue() <= 16)
      {
         baseTypeSearchStr = signal.isSigned() ? "sint16" : "uint16";
      }
      else
      {
         baseTypeSearchStr = signal.isSigned() ? "sint32" : "uint32";
      }
      this.type = PRIMITIVETYPESUBTYPESENUM.INTEGER_TYPE;

      // Computed once from the model's configuration over the same candidates DataConstraintRule
      // uses, so the type limits and the constraint limits come from one set of values.
      lowerLimit = computeMinValue(signal, model.getCfg());
      upperLimit = computeMaxValue(signal, model.getCfg());
   }

   @Override
   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elems)
   {
      INTEGERTYPE dataType = registerForUUID(_context, elems.addNewINTEGERTYPE());
      dataType.setSHORTNAME(getShortName());

      if (StringUtilities.isNotEmpty(description))
      {
         setDescription(dataType.addNewDESC());
      }

      SWDATADEFPROPS swDataProps = dataType.addNewSWDATADEFPROPS();

      BaseType baseType = (getModel()).getElementByClassAndShortName(BaseType.class,baseTypeSearchStr);

      // A missing base type only drops the reference; the INTEGER-TYPE is still written.
      if (baseType != null)
      {
         SWDATADEFPROPS.BASETYPEREF baseTypeRef = swDataProps.addNewBASETYPEREF();
         baseTypeRef.setDEST(SWBASETYPESUBTYPESENUM.SW_BASE_TYPE);
         baseTypeRef.setStringValue(baseType.getPath());
      }

      SignalCompuMethod compuMethod = getModel().findElementWithSignalName(SignalCompuMethod.class, signalName);
      if (compuMethod != null)
      {
         SWDATADEFPROPS.COMPUMETHODREF compuMethodRef = swDataProps.addNewCOMPUMETHODREF();
         compuMethodRef.setDEST(COMPUMETHODSUBTYPESENUM.COMPU_METHOD);
         compuMethodRef.setStringValue(compuMethod.getPath());
      }
      // The constraint is found by signal name, so it exists only if a DataConstraintRule was
      // built for this signal.
      DataConstraintRule dataConst = getModel().findElementWithSignalName(DataConstraintRule.class, signalName);
      if (dataConst != null)
      {
         SWDATADEFPROPS.DATACONSTRREF dataConstRef = swDataProps.addNewDATACONSTRREF();
         dataConstRef.setDEST(DATACONSTRSUBTYPESENUM.DATA_CONSTR);
         dataConstRef.setStringValue(dataConst.getPath());
      }

      // The limits are written directly on the type as closed intervals, and a null limit leaves
      // that side out.
      if (lowerLimit != null)
      {
         ARLIMIT lowerLimitXO = dataType.addNewLOWERLIMIT();
         lowerLimitXO.setINTERVALTYPE(INTERVALTYPEENUM.CLOSED);
         lowerLimitXO.setStringValue(lowerLimit.toString());
      }
      if (upperLimit != null)
      {
         ARLIMIT upperLimitXO = dataType.addNewUPPERLIMIT();
         upperLimitXO.setINTERVALTYPE(INTERVALTYPEENUM.CLOSED);
         upperLimitXO.setStringValue(upperLimit.toString());
      }
   }

   /**
    * Starts from the init value and widens over every encoding; a null max is replaced by the next
    * encoding's value. Null encoding attributes are tolerated, as in DataConstraintRule; unlike
    * there, a null encoding max throws.
    */
   private BigInteger computeMaxValue(Signal signal, Configuration cfg)
   {
      BigInteger max = signal.getInitValue(cfg);
      if (signal.getEncodingAttributes() != null)
      {
         for (SignalEncodingLogicalValue enc : signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())
         {
            // A null running max, which comes from a missing init value, takes the first encoding
            // max outright.
            if ((max == null) || ((enc.getMaxValue().compareTo(max) > 0)))
            {
               max = enc.getMaxValue();
            }
         }
         for (SignalEncodingPhysicalRange enc : signal.getEncodingAttributes().getPhysicalEncodings())
         {
            if ((max == null) || ((enc.getMaxValue().compareTo(max) > 0)))
            {
               max = enc.getMaxValue();
            }
         }
      }
      return max;
   }

   /**
    * Same walk as computeMaxValue with the comparison reversed: it starts at the init value and
    * lowers to any smaller encoding minimum. Example: init 7, logical minima 0 and 15 and physical
    * minimum 3 give 7, then 0, and the result stays 0.
    */
   private BigInteger computeMinValue(Signal signal, Configuration cfg)
   {
      BigInteger min = signal.getInitValue(cfg);
      if (signal.getEncodingAttributes() != null)
      {
         for (SignalEncodingLogicalValue enc : signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())
         {
            if ((min == null) || ((enc.getMinValue().compareTo(min) < 0)))
            {
               min = enc.getMinValue();
            }
         }
         for (SignalEncodingPhysicalRange enc : signal.getEncodingAttributes().getPhysicalEncodings())
         {
            if ((min == null) || ((enc.getMinValue().compareTo(min) < 0)))
            {
               min = enc.getMinValue();
            }
         }
      }
      return min;
   }

}
