/*
 * Defines the 22-column Excel table for LIN transport-protocol routing. It is laid out like the
 * Ethernet routing table but drops the IP address and port columns and adds an NAD column on each
 * side. The constructor passes the names and classes to GatewayTPRoutingTableModel and calls init.
 * getValueAt blanks columns that isEmptyColumn rejects and dispatches the rest to the shared
 * helpers, passing isTX false for Rx and true for Tx. getNAD reads the configured NAD from the LIN
 * slave parameter of that side's ECU and renders it in hex.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

/**
 * TableModel for LIN routing
 *
 */
public class GatewayTPLinRoutingTableModel extends GatewayTPRoutingTableModel
{

   // Column indices for LIN routing
   private static final int COL_LIN_POS                = 0;
   /**
    * Indices equal positions in COL_NAMES; Rx columns 1 to 9 and Tx columns 13 to 21 mirror each
    * other with an offset of 12, e.g. COL_LIN_RX_NAD 7 and COL_LIN_TX_NAD 19.
    */
   private static final int COL_LIN_RX_ECU             = 1;
   private static final int COL_LIN_RX_BUS             = 2;
   private static final int COL_LIN_RX_CHANNEL         = 3;
   private static final int COL_LIN_RX_CONN            = 4;
   private static final int COL_LIN_RX_IDENTIFIER      = 5;
   private static final int COL_LIN_RX_PDU             = 6;
   private static final int COL_LIN_RX_NAD             = 7;
   private static final int COL_LIN_RX_SOURCE_ADR      = 8;
   private static final int COL_LIN_RX_TARGET_ADR      = 9;
   /**
    * The separators have no case in getValueAt, so their cells are always null.
    */
   private static final int COL_LIN_BLACK_1            = 10;
   private static final int COL_LIN_PARAM              = 11;
   private static final int COL_LIN_BLACK_2            = 12;
   private static final int COL_LIN_TX_ECU             = 13;
   private static final int COL_LIN_TX_BUS             = 14;
   private static final int COL_LIN_TX_CHANNEL         = 15;
   private static final int COL_LIN_TX_CONN            = 16;
   private static final int COL_LIN_TX_IDENTIFIER      = 17;
   private static final int COL_LIN_TX_PDU             = 18;
   private static final int COL_LIN_TX_NAD             = 19;
   private static final int COL_LIN_TX_SOURCE_ADR      = 20;
   private static final int COL_LIN_TX_TARGET_ADR      = 21;

   // In LIN, IP address and port are not used
   private static final String[] COL_NAMES = new String[]
   {
      "Pos. Nr.",
      "Rx Steuerger\u00e4t",
      "Rx Bus",
      "Rx Channel",
      "Rx Connection",
      "Rx Identifier",
      "Rx PDU",
      "Rx NAD",
      "Rx Source Adress",
      "Rx Target Adress",
      "",
      "Parameter",
      "",
      "Tx Steuerger\u00e4t",
      "Tx Bus",
      "Tx Channel",
      "Tx Connection",
      "Tx Identifier",
      "Tx PDU",
      "Tx NAD",
      "Tx Source Adress",
      "Tx Target Adress"
   };

   /**
    * Sized from COL_NAMES.length; the position column is declared Integer and all others String.
    */
   private static final Class<?>[] COL_CLASSES = new Class[COL_NAMES.length];
   static
   {
      for (int i = 0; i < COL_NAMES.length; i++)
      {
         COL_CLASSES[i] = (i == COL_LIN_POS) ? Integer.class : String.class;
      }
   }

   public GatewayTPLinRoutingTableModel(Factory factory, Configuration configuration, ECU pGw, ECU.TPType type,
         AbstractGatewayMatrixTableModel gwMatrixModel)
   {
      super(COL_NAMES, COL_CLASSES);

      init(factory, configuration, pGw, type, gwMatrixModel);
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      GatewayTPRoutingTableEntry entry = getRowObject(row);

      // no empty anytime except position column
      if (col != COL_LIN_POS && isEmptyColumn(col, entry))
         return null;

      switch (col)
      {
         // Only the position column skips the isEmptyColumn check, so every row stays numbered.
         case COL_LIN_POS:
            return getRowNr(row);

         case COL_LIN_RX_ECU:
            return getECU(entry, false);
         case COL_LIN_RX_BUS:
            return getBus(entry, false);
         case COL_LIN_RX_CHANNEL:
            return getChannel(entry, false);
         case COL_LIN_RX_CONN:
            return getConnection(entry, false);
         case COL_LIN_RX_IDENTIFIER:
            return getIdentifier(entry, false);
         case COL_LIN_RX_PDU:
            return getPDU(entry, false);
         case COL_LIN_RX_NAD:
            // The NAD is computed here rather than in the base helpers, since only the LIN table
            // has this column.
            return getNAD(entry, false);
         case COL_LIN_RX_SOURCE_ADR:
            return getAdress(entry, false, TPChannelInstance.Side.SRC);
         case COL_LIN_RX_TARGET_ADR:
            return getAdress(entry, false, TPChannelInstance.Side.TRG);

         case COL_LIN_PARAM:
            return getRoutingComment(entry);

         // The Tx ECU uses getTxECU, while the Rx ECU uses getECU(entry, false).
         case COL_LIN_TX_ECU:
            return getTxECU(entry);
         case COL_LIN_TX_BUS:
            return getBus(entry, true);
         case COL_LIN_TX_CHANNEL:
            return getChannel(entry, true);
         case COL_LIN_TX_CONN:
            return getConnection(entry, true);
         case COL_LIN_TX_IDENTIFIER:
            return getIdentifier(entry, true);
         case COL_LIN_TX_PDU:
            return getPDU(entry, true);
         case COL_LIN_TX_NAD:
            return getNAD(entry, true);
         case COL_LIN_TX_SOURCE_ADR:
            return getAdress(entry, true, TPChannelInstance.Side.SRC);
         case COL_LIN_TX_TARGET_ADR:
            return getAdress(entry, true, TPChannelInstance.Side.TRG);
      }

      // Reached for the separators and any index not covered by the cases.
      return null;
   }

   /**
    * Passes the routing's isSameSourceAndTarget flag with the side to entry.getECU, and returns
    * null when that ECU or its LIN slave parameter is missing.
    */
   private String getNAD(GatewayTPRoutingTableEntry entry, boolean isTX)
   {
      boolean isSameSourceAndTarget = entry.getTPRouting().isSameSourceAndTarget();
      ECU ecu = entry.getECU(isTX, isSameSourceAndTarget);
      if (ecu != null && ecu.getLinSlaveParameter() != null)
         return StringUtilities.toHexString(ecu.getLinSlaveParameter().getConfiguredNAD());
      return null;
   }

   @Override
   public boolean isBlackColumn(int column)
   {
      // Both separators count as black, while getBlackColumn returns only the first.
      return (column == COL_LIN_BLACK_1) || (column == COL_LIN_BLACK_2);
   }

   @Override
   protected int getParameterColumn()
   {
      // Tells the base class which column holds the routing parameter.
      return COL_LIN_PARAM;
   }

   @Override
   public boolean isWideColumn(int column)
   {
      // ECU, bus, channel, connection and PDU columns on each side are wide; NAD, identifier and
      // address columns keep the default width.
      return (column == COL_LIN_RX_BUS)
            || (column == COL_LIN_RX_ECU)
            || (column == COL_LIN_RX_CHANNEL)
            || (column == COL_LIN_RX_CONN)
            || (column == COL_LIN_RX_PDU)
            || (column == COL_LIN_TX_ECU)
            || (column == COL_LIN_TX_BUS)
            || (column == COL_LIN_TX_CHANNEL)
            || (column == COL_LIN_TX_CONN)
            || (column == COL_LIN_TX_PDU);
   }

   @Override
   public int getBlackColumn()
   {
      // Only the first separator is returned, although isBlackColumn reports both.
      return COL_LIN_BLACK_1;
   }

}
