/*
 * Builds one ECU instance for each ECU attached to at least one bus that is supported for ASR32
 * export, and writes those instances into a single package. The constructor gathers the instances
 * and runs the LIN parameter consistency check on each ECU it keeps. export322 later writes only
 * the instances in the ECU extract. acceptException decides which validation exceptions count when
 * the export is filtered to selected ECUs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarContext;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * ECU Instance container package.
 */
public class PackageEcu extends AbstractPackage {

   private static final String ECU = "ECU";

   /**
    * Filled once in the constructor, in the order getAllObjects returns ECUs; export keeps that
    * order.
    */
   private final List<EcuInstance> ecuInstances = new ArrayList<EcuInstance>();

   /**
    * {@inheritDoc}
    */
   public PackageEcu(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);

      setShortNameFromConstant(ECU);

      // An ECU with no ASR32-supported bus is skipped entirely, so it gets neither an instance nor
      // the LIN check.
      for (ECU ecu : model.getAllObjects(ECU.class)) {
         // add only if bus available that allows ASR32 export
         if (!model
               .getSupportedBusses(ecu.getBusses(model.getCfg()), AutosarExportHelper.ASRType.ASR32)
               .isEmpty()) {
            ecuInstances.add(new EcuInstance(model, this, ecu));

            performCheck(GlobalChecks.INCONSISTENT_LIN_PARAMETERS.class, ecu);
         }
      }

      setUuidDiscriminator(ECU);
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      ARPACKAGE ecuPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      ecuPackage.setSHORTNAME(getShortName());
      ARPACKAGE.ELEMENTS elems = ecuPackage.addNewELEMENTS();

      // ECU instances:
      for (EcuInstance ecuInst : ecuInstances) {
         if (ecuInst.isInEcuExtract(_context)) {
            ecuInst.export322(_context, elems);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected boolean acceptException(AutosarValidationException ex,
         CommonAutosarContext context) {
      // Precondition: the context must be the ASR32 export context, otherwise the cast throws
      // ClassCastException.
      AutosarExportContext32 ctx = (AutosarExportContext32) context;
      // In a filtered export, a check exception is accepted only if its localized message contains
      // one of the selected ECU names as a plain substring. For example, with names {BCM, GW}, any
      // message containing "GW" is accepted.
      if (ctx.isFiltered() && ex instanceof AutosarCheckException) {
         for (String ecuName : ctx.getEcuNames()) {
            if (ex.getLocalizedMessage().indexOf(ecuName) != -1) {
               return true;
            }
         }
         return false;
      }

      // Without filtering, or for any other exception type, the exception is accepted.
      return true;
   }
}
