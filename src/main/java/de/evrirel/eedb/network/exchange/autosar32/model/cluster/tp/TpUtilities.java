/*
 * Static lookups for FlexRay TP address and node elements already held in an AutosarExportModel32.
 * Each lookup first narrows the candidates by bus name, then compares values with
 * ObjectUtilities.areObjectsEqual and returns the first hit. When nothing matches, it throws a
 * NullPointerException whose message carries the search keys.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.tellevo.util.ObjectUtilities;

public class TpUtilities
{

   public static AsrTPFRAddress findFrAddress(AutosarExportModel32 model, String busName, Long address)
   {
      for (AsrTPFRAddress tpAddress : model.filterElementsWithBusname(AsrTPFRAddress.class, busName))
      {
         if (ObjectUtilities.areObjectsEqual(tpAddress.getAddress(),address))
         {
            return tpAddress;
         }
      }
      throw new NullPointerException("Cant find Address for Bus: " + busName + " address: " + address);
   }

   /**
    * A node qualifies only when both its ECU short name and its address equal the given ones, so
    * two nodes of one ECU on the same bus are told apart by address.
    */
   public static AsrTPFRNode findFrNode(AutosarExportModel32 model, String busName, String ecuName, Long address)
   {
      for (AsrTPFRNode tpNode : model.filterElementsWithBusname(AsrTPFRNode.class, busName))
      {
         if (ObjectUtilities.areObjectsEqual(tpNode.getEcuName(), ecuName) && ObjectUtilities.areObjectsEqual(tpNode.getAddress(),address))
         {
            return tpNode;
         }
      }
      throw new NullPointerException("Cant find Node for Bus: " + busName + " ECU: " + ecuName + " address: " + address);
   }
}
