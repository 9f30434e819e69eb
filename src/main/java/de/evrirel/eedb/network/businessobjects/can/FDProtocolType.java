/*
 * Two protocol constants whose toString gives the display labels "Classical" and "FD" instead of
 * the constant names.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum FDProtocolType {
   CLASSICAL, FD_BRS;
   
   @Override
   public String toString() {
      switch (this) {
         case CLASSICAL:
            return "Classical";
         case FD_BRS:
            return "FD";
         default:
            return "";
      }
   }
}
