/*
 * Writes one package of gateway elements, one for each ECU that reports itself as a gateway and is
 * connected to at least one bus supported for ASR32 export. Gateways are collected in the
 * constructor, in the order getAllObjects returns ECUs. export322 writes only those in the current
 * ECU extract into the package's ELEMENTS block.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.gateway.ASRGateway;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * ASR Gateway container package.
 */
public class PackageGateway extends AbstractPackage {

   private static final String GATEWAY = "Gateway";

   List<ASRGateway> gateways = new ArrayList<ASRGateway>();

   /**
    * {@inheritDoc}
    */
   public PackageGateway(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);

      setShortNameFromConstant(GATEWAY);

      // Both conditions must hold, so a gateway ECU whose buses are all unsupported is left out.
      for (ECU ecu : model.getAllObjects(ECU.class)) {
         if (ecu.isGateway(model.getCfg())) {
            // add only if bus available that allows ASR32 export
            if (!model
                  .getSupportedBusses(ecu.getBusses(model.getCfg()), AutosarExportHelper.ASRType.ASR32)
                  .isEmpty()) {
               gateways.add(new ASRGateway(model, this, ecu));
            }
         }
      }

      setUuidDiscriminator(GATEWAY);
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      ARPACKAGE gatewayPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      gatewayPackage.setSHORTNAME(getShortName());

      ARPACKAGE.ELEMENTS elems = gatewayPackage.addNewELEMENTS();

      // The package and its ELEMENTS block are created even when no gateway is written, unlike the
      // E2E package.
      for (ASRGateway gateway : gateways) {
         if (gateway.isInEcuExtract(_context)) {
            gateway.export322(_context, elems);
         }
      }
   }

}
