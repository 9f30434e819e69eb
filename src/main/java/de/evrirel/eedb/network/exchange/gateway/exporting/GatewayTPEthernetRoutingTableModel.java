/*
 * Defines the 28-column Excel table for Ethernet transport-protocol routing. Each row holds a
 * receive side, a parameter column and a transmit side, with two separator columns between them.
 * The constructor hands the column names and classes to GatewayTPRoutingTableModel and then calls
 * init. getValueAt looks up the row entry, blanks columns that isEmptyColumn rejects, and
 * otherwise dispatches to the base helpers, passing isTX false for Rx and true for Tx. The IP
 * address and port columns instead resolve the entry's Ethernet frame instance and read a
 * configurable attribute from it under the current configuration.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;

/**
 * TableModel for Ethernet routing
 *
 */
public class GatewayTPEthernetRoutingTableModel extends GatewayTPRoutingTableModel
{
   // Column indices for Ethernet routing
   private static final int COL_ETHERNET_POS                = 0;
   /**
    * Indices equal positions in COL_NAMES; Rx columns 1 to 12 and Tx columns 16 to 27 mirror each
    * other with an offset of 15, e.g. COL_ETHERNET_RX_ECU 1 and COL_ETHERNET_TX_ECU 16.
    */
   private static final int COL_ETHERNET_RX_ECU             = 1;
   private static final int COL_ETHERNET_RX_BUS             = 2;
   /**
    * This column is headed "Rx VLAN-ID" in COL_NAMES but is filled by getChannel; the Tx
    * counterpart at index 18 is set up the same way.
    */
   private static final int COL_ETHERNET_RX_CHANNEL         = 3;
   private static final int COL_ETHERNET_RX_CONN            = 4;
   private static final int COL_ETHERNET_RX_IDENTIFIER      = 5;
   private static final int COL_ETHERNET_RX_PDU             = 6;
   private static final int COL_ETHERNET_RX_SOURCE_ADR      = 7;
   private static final int COL_ETHERNET_RX_TARGET_ADR      = 8;
   private static final int COL_ETHERNET_RX_SOURCE_IP_ADR   = 9;
   private static final int COL_ETHERNET_RX_SOURCE_IP_PORT  = 10;
   private static final int COL_ETHERNET_RX_TARGET_IP_ADR   = 11;
   private static final int COL_ETHERNET_RX_TARGET_IP_PORT  = 12;
   /**
    * getValueAt has no case for the two separators or the columns between them other than the
    * parameter column, so the separators always yield null.
    */
   private static final int COL_ETHERNET_BLACK_1            = 13;
   private static final int COL_ETHERNET_PARAM              = 14;
   private static final int COL_ETHERNET_BLACK_2            = 15;
   private static final int COL_ETHERNET_TX_ECU             = 16;
   private static final int COL_ETHERNET_TX_BUS             = 17;
   private static final int COL_ETHERNET_TX_CHANNEL         = 18;
   private static final int COL_ETHERNET_TX_CONN            = 19;
   private static final int COL_ETHERNET_TX_IDENTIFIER      = 20;
   private static final int COL_ETHERNET_TX_PDU             = 21;
   private static final int COL_ETHERNET_TX_SOURCE_ADR      = 22;
   private static final int COL_ETHERNET_TX_TARGET_ADR      = 23;
   private static final int COL_ETHERNET_TX_SOURCE_IP_ADR   = 24;
   private static final int COL_ETHERNET_TX_SOURCE_IP_PORT  = 25;
   private static final int COL_ETHERNET_TX_TARGET_IP_ADR   = 26;
   private static final int COL_ETHERNET_TX_TARGET_IP_PORT  = 27;

   // In Ethernet all columns are used
   private static final String[] COL_NAMES = new String[]
   {
      "Pos. Nr.",
      "Rx Steuerger\u00e4t",
      "Rx Bus",
      "Rx VLAN-ID",
      "Rx Connection",
      "Rx Identifier",
      "Rx PDU",
      "Rx Source Adress",
      "Rx Target Adress",
      "Rx Quell-IP-Adresse",
      "Rx Quell-Port",
      "Rx Ziel-IP-Adresse",
      "Rx Ziel-Port",
      "",
      "Parameter",
      "",
      "Tx Steuerger\u00e4t",
      "Tx Bus",
      "Tx VLAN-ID",
      "Tx Connection",
      "Tx Identifier",
      "Tx PDU",
      "Tx Source Adress",
      "Tx Target Adress",
      "Tx Quell-IP-Adresse",
      "Tx Quell-Port",
      "Tx Ziel-IP-Adresse",
      "Tx Ziel-Port"
   };

   /**
    * Built from COL_NAMES.length so both arrays have the same size; the position column is
    * declared Integer and every other column String.
    */
   private static final Class<?>[] COL_CLASSES = new Class[COL_NAMES.length];
   static
   {
      for (int i = 0; i < COL_NAMES.length; i++)
      {
         COL_CLASSES[i] = (i == COL_ETHERNET_POS) ? Integer.class : String.class;
      }
   }

   public GatewayTPEthernetRoutingTableModel(Factory factory, Configuration configuration, ECU pGw, ECU.TPType type,
         AbstractGatewayMatrixTableModel gwMatrixModel)
   {
      // The column layout reaches the base class first; init then receives the factory,
      // configuration, gateway, TP type and gateway matrix model.
      super(COL_NAMES, COL_CLASSES);

      init(factory, configuration, pGw, type, gwMatrixModel);
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      GatewayTPRoutingTableEntry entry = getRowObject(row);

      // no empty anytime except position column
      if (col != COL_ETHERNET_POS && isEmptyColumn(col, entry))
         return null;

      // Rx cases pass isTX false and Tx cases pass true, except the Tx ECU, which goes through
      // getTxECU instead of getECU(entry, true).
      switch (col)
      {
         case COL_ETHERNET_POS:
            // getRowNr supplies the number for the Integer-typed position column and is never
            // blanked by isEmptyColumn.
            return getRowNr(row);

         case COL_ETHERNET_RX_ECU:
            return getECU(entry, false);
         case COL_ETHERNET_RX_BUS:
            return getBus(entry, false);
         case COL_ETHERNET_RX_CHANNEL:
            return getChannel(entry, false);
         case COL_ETHERNET_RX_CONN:
            return getConnection(entry, false);
         case COL_ETHERNET_RX_IDENTIFIER:
            return getIdentifier(entry, false);
         case COL_ETHERNET_RX_PDU:
            return getPDU(entry, false);
         case COL_ETHERNET_RX_SOURCE_ADR:
            // Source and target address columns differ only in the TPChannelInstance.Side they
            // request.
            return getAdress(entry, false, TPChannelInstance.Side.SRC);
         case COL_ETHERNET_RX_TARGET_ADR:
            return getAdress(entry, false, TPChannelInstance.Side.TRG);
         case COL_ETHERNET_RX_SOURCE_IP_ADR:
            // IP and port columns yield null when the bus is not an EthernetBus, the message is
            // not an EthernetPDU, no triggering is found, or the attribute has no inherited value.
            return getValue(entry, false, EthernetFrameInstance.SOURCE_IP_ADDRESS_REF);
         case COL_ETHERNET_RX_SOURCE_IP_PORT:
            return getValue(entry, false, EthernetFrameInstance.SOURCE_PORT_REF);
         case COL_ETHERNET_RX_TARGET_IP_ADR:
            return getValue(entry, false, EthernetFrameInstance.TARGET_IP_ADDRESS_REF);
         case COL_ETHERNET_RX_TARGET_IP_PORT:
            return getValue(entry, false, EthernetFrameInstance.TARGET_PORT_REF);

         case COL_ETHERNET_PARAM:
            return getRoutingComment(entry);

         case COL_ETHERNET_TX_ECU:
            return getTxECU(entry);
         case COL_ETHERNET_TX_BUS:
            return getBus(entry, true);
         case COL_ETHERNET_TX_CHANNEL:
            return getChannel(entry, true);
         case COL_ETHERNET_TX_CONN:
            return getConnection(entry, true);
         case COL_ETHERNET_TX_IDENTIFIER:
            return getIdentifier(entry, true);
         case COL_ETHERNET_TX_PDU:
            return getPDU(entry, true);
         case COL_ETHERNET_TX_SOURCE_ADR:
            return getAdress(entry, true, TPChannelInstance.Side.SRC);
         case COL_ETHERNET_TX_TARGET_ADR:
            return getAdress(entry, true, TPChannelInstance.Side.TRG);
         case COL_ETHERNET_TX_SOURCE_IP_ADR:
            return getValue(entry, true, EthernetFrameInstance.SOURCE_IP_ADDRESS_REF);
         case COL_ETHERNET_TX_SOURCE_IP_PORT:
            return getValue(entry, true, EthernetFrameInstance.SOURCE_PORT_REF);
         case COL_ETHERNET_TX_TARGET_IP_ADR:
            return getValue(entry, true, EthernetFrameInstance.TARGET_IP_ADDRESS_REF);
         case COL_ETHERNET_TX_TARGET_IP_PORT:
            return getValue(entry, true, EthernetFrameInstance.TARGET_PORT_REF);
      }

      // Reached for both separator columns and any index not covered by the cases.
      return null;
   }

   /**
    * Resolves the frame instance for the chosen side, reads the attribute through the reference
    * using the model's configuration cfg, and unwraps the InheritedValue; a missing frame instance
    * or value gives null.
    */
   private Object getValue(GatewayTPRoutingTableEntry entry, boolean isTX, ConfigurableAttributeRef<?, ?> ref)
   {
      EthernetFrameInstance frameInstance = getFrameInstance(entry, isTX);
      if (frameInstance != null)
      {
         InheritedValue<?> inhValue = ref.get(frameInstance, cfg);
         return (inhValue != null) ? inhValue.getValue() : null;
      }
      return null;
   }

   private EthernetFrameInstance getFrameInstance(GatewayTPRoutingTableEntry entry, boolean isTX)
   {
      // Both the message and the bus come from the same side of the entry, and both must be
      // Ethernet types before a triggering lookup is attempted.
      Message msg = entry.getMsg(isTX);
      Bus bus = entry.getBus(isTX);

      if ((bus instanceof EthernetBus) && (msg instanceof EthernetPDU))
      {
         // The bus finds the triggering for this message, and that triggering's frame instance is
         // cast to EthernetFrameInstance; a null triggering short-circuits to null before the
         // cast.
         EthernetTriggering triggering = ((EthernetBus) bus).findTriggeringFor(msg);
         return (EthernetFrameInstance) (triggering != null ? triggering.getFrameInstance() : null);
      }
      return null;
   }

   @Override
   public boolean isBlackColumn(int column)
   {
      // Both separators count as black, while getBlackColumn returns only the first.
      return (column == COL_ETHERNET_BLACK_1) || (column == COL_ETHERNET_BLACK_2);
   }

   @Override
   protected int getParameterColumn()
   {
      // Tells the base class which column holds the routing parameter.
      return COL_ETHERNET_PARAM;
   }

   @Override
   public boolean isWideColumn(int column)
   {
      // ECU, bus, channel, connection and PDU columns on each side are wide; identifier, address
      // and port columns keep the default width.
      return (column == COL_ETHERNET_RX_BUS)
            || (column == COL_ETHERNET_RX_ECU)
            || (column == COL_ETHERNET_RX_CHANNEL)
            || (column == COL_ETHERNET_RX_CONN)
            || (column == COL_ETHERNET_RX_PDU)
            || (column == COL_ETHERNET_TX_ECU)
            || (column == COL_ETHERNET_TX_BUS)
            || (column == COL_ETHERNET_TX_CHANNEL)
            || (column == COL_ETHERNET_TX_CONN)
            || (column == COL_ETHERNET_TX_PDU);
   }

   @Override
   public boolean isExtraWideColumn(int column)
   {
      // Only the four IP address columns are extra wide; the port columns are not.
      return (column == COL_ETHERNET_RX_SOURCE_IP_ADR)
            || (column == COL_ETHERNET_RX_TARGET_IP_ADR)
            || (column == COL_ETHERNET_TX_SOURCE_IP_ADR)
            || (column == COL_ETHERNET_TX_TARGET_IP_ADR);
   }

   @Override
   public int getBlackColumn()
   {
      // Only the first separator is returned, although isBlackColumn reports both.
      return COL_ETHERNET_BLACK_1;
   }

}
