/*
 * Fills a BusTopology with a fixed sample network given as a table of ECU-to-bus connections. add
 * first collects the distinct names from the table, then registers every bus, then every ECU, and
 * only then every connection, so each name has been added before a connection refers to it.
 * Calling add twice on the same topology passes every name and connection to it a second time; the
 * effect of that depends on BusTopology.
 */
package de.tellevo.bustopologie;

import java.util.HashMap;
import java.util.Map;

public class Audi_D4
{
    /**
     * Each row is {ECU name, bus name} and stands for one connection. An ECU appearing in several
     * rows is attached to several buses, so the same ECU node joins each of them. Names are used
     * verbatim as identifiers, so spelling must match between rows, including suffixes in
     * parentheses. One row occurs twice, and add passes it to addConnection twice.
     */
    static final String[][] CONNS = new String[][] {
        new String[] {"Gateway_D4C7", "D4_CAN_Diagnose"},
        new String[] {"ALM_D4", "D4_CAN_Komfort"},
        new String[] {"HeadUnitFond", "MOST_CAN_TP20"},
        new String[] {"LFDR_D4", "D4_FlexRay"},
        new String[] {"IVB_BFS_Fond_D4", "D4_CAN_Komfort"},
        new String[] {"TV-hybrid_Hirschmann_AU641", "D4_MOST"},
        new String[] {"HUD_C7", "D4_CAN_Kombi"},
        new String[] {"MEM_FS_Fo_D4", "D4_CAN_Komfort"},
        new String[] {"Motor_MED17_SIMOS8_D4", "D4_CAN_Antrieb"},
        new String[] {"Waehlhebel_D4", "D4_CAN_Getriebe"},
        new String[] {"QSP_D4", "D4_CAN_Antrieb"},
        new String[] {"MainUnit", "MOST_CAN_TP20"},
        new String[] {"Klima_D4_C7", "D4_CAN_Kombi"},
        new String[] {"RGS_VR_D4", "D4_CAN_Extended"},
        new String[] {"RMC_Dephi_AU57x", "D4_MOST"},
        new String[] {"Gateway_D4C7", "D4_FlexRay"},
        new String[] {"TSG_FT_D4", "D4_CAN_Komfort"},
        new String[] {"TV_Tuner", "MOST_CAN_TP20"},
        new String[] {"SMLS_D4", "D4_CAN_Kombi"},
        new String[] {"HeadUnitHigh", "MOST_CAN_TP20"},
        new String[] {"SCU_D4", "D4_CAN_Antrieb"},
        new String[] {"EPB_D4", "D4_CAN_Antrieb"},
        new String[] {"SWA_D4", "D4_CAN_Extended"},
        new String[] {"WFS_Gateway_D4", "D4_CAN_Komfort"},
        new String[] {"Gateway_D4C7", "MOST_CAN_TP20"},
        new String[] {"MEM_FS_D4", "D4_CAN_Komfort"},
        new String[] {"Getriebe_AL551_951_D4_C7", "D4_CAN_Getriebe"},
        new String[] {"SBS", "MOST_CAN_TP20"},
        new String[] {"Kombi_D4", "D4_CAN_Kombi"},
        new String[] {"Airbag_D4", "D4_CAN_Antrieb"},
        new String[] {"TSG_BT_D4", "D4_CAN_Komfort"},
        new String[] {"TSG_HR_D4", "D4_CAN_Komfort"},
        new String[] {"Navigation", "MOST_CAN_TP20"},
        new String[] {"Gateway_D4C7", "D4_CAN_Antrieb"},
        new String[] {"Getriebe_AL551_951_D4_C7", "D4_CAN_Antrieb"},
        new String[] {"WFS_Gateway_D4", "D4_CAN_Antrieb (WFS)"},
        new String[] {"RGS_VL_D4", "D4_CAN_Extended"},
        new String[] {"QSP_D4", "D4_FlexRay"},
        new String[] {"Kamera_D4", "D4_CAN_Extended"},
        new String[] {"Kombi_DM_D4", "D4_CAN_Kombi"},
        new String[] {"STH_D4", "D4_CAN_Kombi"},
        new String[] {"LH_EPS_C7", "D4_FlexRay"},
        new String[] {"RSE", "MOST_CAN_TP20"},
        new String[] {"BCM2_D4", "D4_CAN_Komfort"},
        new String[] {"TSG_HL_D4", "D4_CAN_Komfort"},
        new String[] {"ACC_Master_D4", "D4_FlexRay"},
        new String[] {"Motor_ME17_BY", "D4_CAN_Antrieb"},
        new String[] {"LWS_D4", "D4_CAN_Antrieb"},
        new String[] {"Motor_Slave_D4", "D4_CAN_Antrieb"},
        new String[] {"IVB_FS_D4", "D4_CAN_Komfort"},
        new String[] {"Getriebe_VL381_C7", "D4_CAN_Antrieb"},
        new String[] {"Gateway_D4C7", "D4_CAN_Kombi"},
        new String[] {"AAG_D4", "D4_CAN_Komfort"},
        new String[] {"Klima_Fond_D4_C7", "D4_CAN_Kombi"},
        new String[] {"HeadUnitBasic", "MOST_CAN_TP20"},
        new String[] {"SAK_C7", "D4_CAN_Antrieb"},
        new String[] {"APS_D4", "D4_CAN_Kombi"},
        new String[] {"STS_D4", "D4_CAN_Komfort"},
        new String[] {"SARA_D4", "D4_FlexRay"},
        new String[] {"MU-MMI3G+_HBAS_AU641", "D4_MOST"},
        new String[] {"FLA_D4", "D4_CAN_Extended"},
        new String[] {"SCR_C7", "D4_CAN_Antrieb"},
        new String[] {"FBS_Diag_D4", "D4_CAN_Komfort"},
        new String[] {"IVB_FS_Fond_D4", "D4_CAN_Komfort"},
        new String[] {"Telefon", "MOST_CAN_TP20"},
        new String[] {"LWR_D4", "D4_CAN_Extended"},
        new String[] {"DSP-6000NXT-V2_Bose_AU641", "D4_MOST"},
        new String[] {"RadioUnit", "MOST_CAN_TP20"},
        new String[] {"HDSG_D4", "D4_CAN_Komfort"},
        new String[] {"MEM_BFS_D4", "D4_CAN_Komfort"},
        new String[] {"RDK_High_D4", "D4_CAN_Kombi"},
        new String[] {"Media_Player_1", "MOST_CAN_TP20"},
        new String[] {"VSG_BY", "D4_CAN_Komfort"},
        new String[] {"Armlehne_BY", "D4_CAN_Komfort"},
        new String[] {"DSP-Advanced_BO_AU641", "D4_MOST"},
        new String[] {"NightVision_D4", "D4_CAN_Extended"},
        new String[] {"ESP_D4", "D4_FlexRay"},
        new String[] {"Tester_D4", "D4_CAN_Diagnose"},
        new String[] {"Gateway_D4C7", "D4_CAN_Extended"},
        new String[] {"Getriebe_DL501_C7", "D4_CAN_Antrieb"},
        new String[] {"IVB_BFS_D4", "D4_CAN_Komfort"},
        new String[] {"ESP_D4", "D4_CAN_Antrieb"},
        new String[] {"BVS_D4", "D4_FlexRay"},
        new String[] {"DSP", "MOST_CAN_TP20"},
        new String[] {"RearView_D4", "D4_CAN_Kombi"},
        new String[] {"Media_Player_3", "MOST_CAN_TP20"},
        new String[] {"DVDC_Alpine_AU641", "D4_MOST"},
        new String[] {"Gateway_D4C7", "D4_CAN_Komfort"},
        new String[] {"Media_Player_2", "MOST_CAN_TP20"},
        new String[] {"Media_Player_4", "MOST_CAN_TP20"},
        new String[] {"Gateway_D4C7", "D4_CAN_Komfort"},
        new String[] {"BCM1_D4", "D4_CAN_Komfort"},
        new String[] {"MFG_D4", "D4_CAN_Komfort"},
        new String[] {"MEM_BFS_Fo_D4", "D4_CAN_Komfort"},
        new String[] {"DAB_SDARS_Tuner", "MOST_CAN_TP20"},
        new String[] {"RU_HBAS_AU641", "D4_MOST"},
        new String[] {"Gateway_D4C7", "D4_CAN_Antrieb (WFS)"},
        new String[] {"AFS_D4", "D4_CAN_Extended"},
        new String[] {"Motor_EDC17_D4", "D4_CAN_Antrieb"},
        new String[] {"Gateway_D4C7", "MOST"},
    };

    public static void add(final BusTopology t)
    {
        // The maps serve as sets that keep one entry per distinct name, with key and value the
        // same string, so each bus and ECU is added once however many rows mention it.
        final Map<String, String> busses = new HashMap<String, String>();
        final Map<String, String> ecus = new HashMap<String, String>();
        for (final String[] c : CONNS)
        {
            ecus.put(c[0], c[0]);
            busses.put(c[1], c[1]);
        }
        // HashMap iteration order is unspecified, so buses and ECUs reach the topology in an order
        // unrelated to the table rows.
        for (final String bus : busses.values())
        {
            // The name is passed as both arguments to addBus; addEcu below does the same.
            t.addBus(bus, bus);
        }
        for (final String ecu : ecus.values())
        {
            t.addEcu(ecu, ecu);
        }
        // Connections follow table order, one call per row, duplicates included. The map lookups
        // return the same strings as c[0] and c[1], since every name was put with itself as value.
        for (final String[] c : CONNS)
        {
            t.addConnection(ecus.get(c[0]), busses.get(c[1]));
        }
    }
}
