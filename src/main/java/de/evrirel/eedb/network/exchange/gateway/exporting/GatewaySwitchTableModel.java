/*
 * Supplies the rows and column values of the gateway switch sheet. initEntries builds a
 * GatewayMatrixEthernet from the gateway, configuration, modules and bus name mappings, then
 * copies its entries. It sorts them, removes duplicates, assigns positions and collects renamed
 * elements. Each row is read back as a GatewayMatrixEthernetTransformationEntry. getValueAt maps
 * the column constants, which GatewaySwitchSheet also uses for widths and styles, onto that
 * entry's Rx and Tx getters.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;
import de.evrirel.eedb.network.exchange.GatewayMatrixEthernet;
import de.evrirel.eedb.network.exchange.GatewayMatrixEthernetTransformationEntry;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.List;
import java.util.Map;

/**
 * TableModel for the gateway switch configuration held in
 * {@link de.evrirel.eedb.network.exchange.gateway.exporting.GatewaySwitchSheet
 * GatewaySwitchSheet}.
 *
 */
public class GatewaySwitchTableModel extends GatewayMatrixTableModel
{
   /**
    * Column indices; they must match positions in COL_NAMES, whose length gives the column count,
    * and the switch statements in GatewaySwitchSheet.
    */
   public static final int     COL_POSNR        = 0;
   public static final int     COL_RX_SWITCHPORT= 1;
   public static final int     COL_RX_VLAN      = 2;
   public static final int     COL_RX_VLAN_ID   = 3;
   public static final int     COL_RX_FRAME     = 4;
   public static final int     COL_RX_PRIO      = 5;
   public static final int     COL_BLACK        = 6;
   public static final int     COL_TX_SWITCHPORT= 7;
   public static final int     COL_TX_VLAN      = 8;
   public static final int     COL_TX_VLAN_ID   = 9;
   public static final int     COL_TX_FRAME     = 10;
   public static final int     COL_TX_PRIO      = 11;
   public static final int     COL_TX_MULTICAST = 12;

   /**
    * Columns the base class uses when sorting and eliminating duplicates; COL_POSNR and COL_BLACK
    * are left out, since the position comes from the row index and the separator holds no data.
    */
   private static final int[]    SORTING_COLUMNS      = new int[]
   {
      COL_RX_SWITCHPORT,
      COL_RX_VLAN,
      COL_RX_VLAN_ID,
      COL_RX_FRAME,
      COL_RX_PRIO,
      COL_TX_SWITCHPORT,
      COL_TX_VLAN,
      COL_TX_VLAN_ID,
      COL_TX_FRAME,
      COL_TX_PRIO,
      COL_TX_MULTICAST
   };

   /**
    * Header texts indexed by the column constants; the empty name at index 6 belongs to the
    * separator column.
    */
   private static final String[] COL_NAMES = new String[]
   {
      "Pos.Nr.",
      "Rx SwitchPort",
      "Rx VLAN",
      "Rx VLAN-ID",
      "Rx Frame",
      "Rx Priority",
      "",
      "Tx SwitchPort",
      "Tx VLAN",
      "Tx VLAN-ID",
      "Tx Frame",
      "Tx Priority",
      "Tx Ziel IP-Adresse"
   };

   public GatewaySwitchTableModel(ECU gw, Factory ff, Configuration cfg, List<? extends Module> pModules,
         Map<? extends Bus, NameMapping> pBus2NameMapping, ExcelExportOptions configExportType)
   {
      super(gw, ff, cfg, pModules, pBus2NameMapping, configExportType);
   }

   @Override
   public String getColumnName(int column)
   {
      // A column outside 0..12 throws ArrayIndexOutOfBoundsException.
      return COL_NAMES[column];
   }

   @Override
   public int getColumnCount()
   {
      return COL_NAMES.length;
   }

   @Override
   public Object getValueAt(int row, final int column)
   {
      // The position is computed, not stored, so row 0 shows 1; every other column goes to the
      // entry-based overload.
      return column == COL_POSNR ? Integer.valueOf(row + 1) : getValueAt(getRowObject(row), column);
   }

   @Override
   public Object getValueAt(AbstractGatewayMatrixEntry e, int column)
   {
      // initEntries fills the entries from GatewayMatrixEthernet; an entry of any other type would
      // fail this cast with ClassCastException.
      return getValueAt((GatewayMatrixEthernetTransformationEntry) e, column);
   }

   /**
    * Returns null for COL_POSNR and COL_BLACK, so the separator stays empty; the position is
    * filled only by the row-based overload.
    */
   public Object getValueAt(GatewayMatrixEthernetTransformationEntry e, int column)
   {
      switch (column)
      {
         case COL_RX_SWITCHPORT:
            return e.getRxSwitchPort();
         case COL_RX_VLAN:
            return e.getRxBus();
         case COL_RX_VLAN_ID:
            return e.getRxBusID();
         case COL_RX_FRAME:
            return e.getRxFrame();
         case COL_RX_PRIO:
            return e.getRxPrio();
         case COL_TX_SWITCHPORT:
            return e.getTxSwitchPort();
         case COL_TX_VLAN:
            return e.getTxBus();
         case COL_TX_VLAN_ID:
            return e.getTxBusID();
         case COL_TX_FRAME:
            return e.getTxFrame();
         case COL_TX_PRIO:
            return e.getTxPrio();
         case COL_TX_MULTICAST:
            // Only the multicast address is reformatted, through EthernetHelper.compressIPaddress;
            // the other columns return the entry's values as they are.
            return EthernetHelper.compressIPaddress(e.getTxMulticast());
         default:
            return null;
      }
   }

   @Override
   protected int[] getSortingColumnsForDuplicates()
   {
      return SORTING_COLUMNS;
   }

   @Override
   protected void initEntries(ECU gw, Factory ff, Configuration cfg, List<? extends Module> pModules,
         Map<? extends Bus, NameMapping> pBus2NameMapping)
   {
      GatewayMatrixEthernet gatewayMatrix = new GatewayMatrixEthernet(gw, ff, cfg, pModules, pBus2NameMapping);
      // Sorting and duplicate removal run before initializePositions, so positions are assigned to
      // the final row order.
      entries.addAll(gatewayMatrix.getEntries());
      sortAndEliminateDuplicates();

      initializePositions();

      // Renamed elements reported by the gateway matrix are kept in the base class's list
      // alongside the entries.
      renamedElements.addAll(gatewayMatrix.getRenamedElements());
   }

   @Override
   public GatewayMatrixEthernetTransformationEntry getRowObject(int rowIndex)
   {
      // The narrowed return type makes getValueAt(int, int) resolve straight to the
      // GatewayMatrixEthernetTransformationEntry overload, without going through the cast in the
      // AbstractGatewayMatrixEntry overload.
      return (GatewayMatrixEthernetTransformationEntry) super.getRowObject(rowIndex);
   }

}
