/*
 * Models one FlexRay transport-protocol node of a bus and writes it as a FLEXRAYTPNODE under a
 * physical channel's TP nodes. The constructor captures everything export needs as plain values:
 * the address, the ECU short name, the bus short name and the short names of the connected ECUs.
 * Export then works from those strings rather than from the source TPFRMNode. It resolves
 * references by searching the shared AutosarExportModel32, finding the TP address through
 * TpUtilities.findFrAddress and each connector through findConnector, so those elements have to be
 * in the model before export runs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.AbstractCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.FLEXRAYTPNODE;
import org.autosar.x322.TPADDRESSSUBTYPESENUM;

public class AsrTPFRNode extends AbstractModelElement implements IAutosarBusName
{
   private final Long   address;
   private final String ecuName;
   private final String busName;
   private final List<String> connectionRefs = new ArrayList<>();

   public AsrTPFRNode(AutosarExportModel32 model, AbstractPhysicalChannel parent , Bus bus, TPFRMNode tpNode)
   {
      super(model, parent, bus, tpNode.getEcu(), tpNode.getTPNodeInstance());
      // The short name is built from an empty prefix, the node's address followed by two
      // underscores, the node's ECU and its bus.
      setShortNameFromElement("", tpNode.getAddress() + "__", tpNode.getEcu(), tpNode.getBus());
      // Connected ECUs are kept as short names in the order CollectionsOps.asSortedList yields
      // them, and that order fixes the order of CONNECTORREF entries written later.
      for (ECU ecu : CollectionsOps.asSortedList(tpNode.getConnectionRefs()))
      {
         connectionRefs.add(getShortNameFromElement(ecu));
      }
      ecuName = getShortNameFromElement(tpNode.getEcu());
      address = tpNode.getAddress();
      busName = getShortNameFromElement(bus);
   }

   public void export(AutosarExportContext32 _context, FLEXRAYPHYSICALCHANNEL.TPNODES tpNODES)
   {
      FLEXRAYTPNODE tpNODE = registerForUUID(_context ,tpNODES.addNewFLEXRAYTPNODE());
      tpNODE.setSHORTNAME(getShortName());
      //first find the associated TPADDRESS to set the REF
      AsrTPFRAddress tpAddress = TpUtilities.findFrAddress(getModel(), getBusName(), getAddress());
      FLEXRAYTPNODE.TPADDRESSREF tpAddressRef = tpNODE.addNewTPADDRESSREF();
      tpAddressRef.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);
      // If no AsrTPFRAddress with this bus name and address is in the model, findFrAddress throws
      // before any reference text is set here.
      setText(tpAddressRef, tpAddress.getPath());

      FLEXRAYTPNODE.CONNECTORREFS connREFS = tpNODE.addNewCONNECTORREFS();
      for (String sgName : connectionRefs)
      {
         // iterate the connectionREFs and find the connector
         AbstractCommunicationConnector frCommConnector = findConnector(sgName);

         // One CONNECTORREF is added per stored ECU short name, carrying the path of the connector
         // matched on this node's bus and that ECU.
         FLEXRAYTPNODE.CONNECTORREFS.CONNECTORREF connREF = connREFS.addNewCONNECTORREF();
         connREF.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.FLEX_RAY_COMMUNICATION_CONNECTOR);
         setText(connREF, frCommConnector.getPath());
      }
   }

   public String getEcuName()
   {
      return ecuName;
   }

   public Long getAddress()
   {
      return address;
   }

   /**
    * Scans every AbstractCommunicationConnector in the model and returns the first one whose
    * matches accepts this node's bus short name and the given ECU short name, or null if none
    * does.
    */
   private AbstractCommunicationConnector findConnector(String ecuName)
   {
      for (AbstractCommunicationConnector conn : this.getModel().filterElementsByClass(AbstractCommunicationConnector.class))
      {
         if (conn.matches(getBusName(), ecuName))
         {
            return conn;
         }
      }
      return null;
   }

   @Override
   public String getBusName()
   {
      return busName;
   }

   @Override
   public boolean matches(String bus)
   {
      return StringUtilities.equals(getBusName(),bus);
   }
}
