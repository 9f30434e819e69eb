/*
 * Describes one named software base type, such as the "boolean" and "uint8" entries that the
 * signal data types look up by short name, and writes it as an SW-BASE-TYPE element with
 * fixed-length category, size and encoding.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.SWBASETYPE;

public class BaseType extends AbstractModelElement
{
   private static final String FIXED_LENGTH = "FIXED_LENGTH";

   /**
    * Each constant carries the literal string written as the base type encoding, so export uses
    * val rather than the enum name; TWO_C, for example, is written as "2C".
    */
   public enum BASETYPE_ENCONDIG
   {
      NONE("NONE"),
      TWO_C("2C"),
      IEEE754("IEEE754");
      String val;

      BASETYPE_ENCONDIG(String val)
      {
         this.val = val;
      }
   }

   private final BigInteger basetypesize;

   private final BASETYPE_ENCONDIG basetypeencoding;

   public BaseType(AutosarExportModel32 model,
         AbstractModelElement parent, String shortname, int basetypesize,
         BASETYPE_ENCONDIG basetypeencoding)
   {
      super(model, parent);
      setShortNameFromConstant(shortname);
      this.description = shortname;

      // Stored as a BigInteger because the generated size setter takes one.
      this.basetypesize = BigInteger.valueOf(basetypesize);
      this.basetypeencoding = basetypeencoding;
   }

   public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements)
   {
      SWBASETYPE baseType = registerForUUID(_context, elements.addNewSWBASETYPE());
      baseType.setSHORTNAME(getShortName());
      setDescription(baseType.addNewDESC());
      baseType.setCATEGORY(FIXED_LENGTH);
      baseType.setBASETYPESIZE(basetypesize);
      baseType.setBASETYPEENCODING(basetypeencoding.val);
   }
}
