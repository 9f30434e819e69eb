/*
 * Writes an AUTOSAR 3.2.2 package of end-to-end protection entries for frames whose isE2E flag is
 * set. Unlike the other packages, it gathers its frames from the model at export time rather than
 * in the constructor. It writes nothing at all when no frame is flagged.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * E2E Transformer container package.
 */
public class PackageE2E extends AbstractPackage {

   private static final String E2E = "E2E";

   /**
    * {@inheritDoc}
    */
   public PackageE2E(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);

      setShortNameFromConstant(E2E);
      setUuidDiscriminator(E2E);
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      List<Frame> e2eFrames = new ArrayList<Frame>();
      for (Frame frame : getModel().filterElementsByClass(Frame.class)) {
         if (frame.isE2E) {
            e2eFrames.add(frame);
         }
      }
      // Returning before registerForUUID keeps an empty package out of the top-level packages.
      // Flagged frames that are all outside the ECU extract still produce the package with an
      // empty ELEMENTS block.
      if (e2eFrames.isEmpty()) {
         return;
      }

      // write package
      ARPACKAGE asrPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      asrPackage.setSHORTNAME(getShortName());

      ARPACKAGE.ELEMENTS elems = asrPackage.addNewELEMENTS();
      for (Frame frame : e2eFrames) {
         if (frame.isInEcuExtract(_context)) {
            // Each frame appends its own protection entry to the one shared ELEMENTS container.
            frame.exportEndToEndProtection(_context, elems);
         }
      }
   }

}
