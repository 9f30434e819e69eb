package de.evrirel.eedb.network.businessobjects.most;

import java.util.Comparator;

/**
 * Interface fuer Objekte mit einer ProtocolId.
 */
public interface IApplicationProtocolable
{
   /**
    * Comparator fuer Klassen, die das Interface IApplicationProtocolable implementieren. Sortiert nach der
    * ProtocolId; Objekte ohne ProtocolId kommen zuerst.
    * 
    */
   public static ProtocolableComparator PROTOCOLABLE_COMPARATOR = new ProtocolableComparator();
   
   /**
    * Objects without a protocol ID sort first, and distinct objects with equal IDs are ordered by identity hash code.
    */
   public static class ProtocolableComparator implements Comparator <IApplicationProtocolable>
   {
      public int compare(IApplicationProtocolable o1, IApplicationProtocolable o2)
      {
         int result = 0;

         if (o1.getProtocolId() == null) {
            if (o2.getProtocolId() != null)
               result = -1;
         } else if (o2.getProtocolId() == null) {
            result = 1;
         } else {
            result = o1.getProtocolId().compareTo(o2.getProtocolId());
         }
         
         // Distinct objects with the same ID are ordered by identity hash code, so sorted sets keep both
         // and the order between them is consistent.
         if (result != 0) {
        	 return result;
         }
         if (o1 == o2) {
        	 return 0;
         }
         // Damit verschiedene Objekte mit gleicher ProtocolId _nicht_ gleich sind 
         return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
      }
   }



	/**
	 * Liefert den Integer-Wert fuer die ProtocolId.
	 *  
	 * @see #getProtocolIdAsHexString()
	 * @return integer-Wert der ProtocolId.
	 */
	public Integer getProtocolId();
	
	/**
	 * Liefert einen String, in dem die ProtocolId als Hexadezimal-String dargestellt wird.
	 */
	public String getProtocolIdAsHexString();
	
	
}
