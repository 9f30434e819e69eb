/*
 * Builds PDU groups per ECU, bus and direction, and writes them into one package. For each ECU and
 * each of its sorted ASR32-supported buses, a send set is made when the ECU sends or has a
 * destination transformation on that bus. A receive set is made when it receives or has a source
 * transformation. Each set holds one plain group plus one group per function cluster that contains
 * the ECU. A shared set of name keys stops the same ECU, bus, direction and cluster combination
 * from being added twice.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.pdugroup.PDUGroupPNC;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * IPDU group container package.
 */
public class PackageIPDUGroup extends AbstractPackage {

   /**
    * Stands in the key's cluster position for the plain group that has no function cluster.
    */
   private static final String NOWUS = "nowus";

   private static final String IPDU_GROUP = "IPDUGroup";

   List<PDUGroup> pduGroups = new ArrayList<PDUGroup>();

   /**
    * Joins ECU name, bus name, direction digit and cluster name without separators. For example,
    * ECU "GW" on bus "CAN1" sending with no cluster gives "GWCAN11nowus".
    */
   private String generateGroupName(ECU ecu, Bus bus, WUSFunctionCluster wusCluster,
         int direction) {
      return new StringBuilder(ecu.getName())
            .append(bus.getName())
            .append(direction)
            .append(wusCluster == null ? NOWUS : wusCluster.getName())
            .toString();
   }

   /**
    * {@inheritDoc}
    */
   public PackageIPDUGroup(AutosarExportModel32 model, AbstractModelElement parent) {
      super(model, parent);

      setShortNameFromConstant(IPDU_GROUP);

      // Lives only during construction but spans every ECU and bus, so duplicate keys are detected
      // across the whole package.
      Set<String> alreadyAddedGroups = new HashSet<String>();
      for (ECU ecu : model.getAllObjects(ECU.class)) {
         for (Bus bus : model.getSupportedBusses(
               CommonAutosarModel.sort(ecu.getBusses(model.getCfg())),
               AutosarExportHelper.ASRType.ASR32)) {

            // One bus can produce both send and receive groups. In the keys, direction 1 means
            // send and 2 means receive.
            if (ecu.hasSendingTransfer(model.getCfg(), bus) ||
                  ecu.hasDestinationTransformation(bus, model.getCfg())) {
               generateGroups(model, alreadyAddedGroups, ecu, bus, true);
            }
            if (ecu.hasReceivingTransfer(model.getCfg(), bus) ||
                  ecu.hasSourceTransformation(bus, model.getCfg())) {
               generateGroups(model, alreadyAddedGroups, ecu, bus, false);
            }
         }
      }

      setUuidDiscriminator(IPDU_GROUP);
   }

   /**
    * Adds the PDU groups of the ECU on the bus: one without WUS and one per
    * WUS function cluster contained in the ECU.
    */
   public void generateGroups(AutosarExportModel32 model, Set<String> alreadyAddedGroups,
         ECU ecu, Bus bus, boolean send) {
      // Dummy group if no WUS defined.
      if (alreadyAddedGroups
            .add(generateGroupName(ecu, bus, null, send ? 1 : 2))) {
         // The plain group is a PDUGroup and is created only when Set.add reports its key as new.
         pduGroups.add(new PDUGroup(model, this, bus, ecu, send));
      }

      // Add groups for WUS function clusters
      for (WUSFunctionCluster wusCluster : CommonAutosarModel
            .sortName(ecu.getContainingFunctionClusters(model.getCfg()))) {
         // Each cluster key is checked on its own, so an existing plain group does not block the
         // cluster groups.
         if (alreadyAddedGroups.add(generateGroupName(ecu, bus, wusCluster
               , send ? 1 : 2))) {
            // Cluster groups are PDUGroupPNC instances, stored in the same list as the plain
            // groups.
            pduGroups.add(new PDUGroupPNC(model, this, bus, ecu, wusCluster, send));
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
      // Create package
      ARPACKAGE pduGroupPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
      pduGroupPackage.setSHORTNAME(getShortName());

      ARPACKAGE.ELEMENTS pduGroupsElement = pduGroupPackage.addNewELEMENTS();

      // Export follows creation order: ECUs in getAllObjects order, buses sorted, send before
      // receive, and the plain group before cluster groups sorted by name.
      for (PDUGroup pduGroup : pduGroups) {
         if (pduGroup.isInEcuExtract(_context)) {
            pduGroup.export322(_context, pduGroupsElement);
         }
      }
   }

}
