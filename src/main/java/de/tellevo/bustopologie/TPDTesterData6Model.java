/*
 * Fixed sample topology given as ECU/bus name pairs. add registers each distinct bus and ECU once,
 * passing the name as both arguments, then adds one connection per pair. Because the names go
 * through HashMaps, buses and ECUs are added in hash order rather than table order.
 */
package de.tellevo.bustopologie;

import java.util.HashMap;
import java.util.Map;

public class TPDTesterData6Model {
	/**
	 * Gateway_D4C7 is the only ECU listed on more than one bus, seven in all, so it is the single
	 * gateway that joins every bus into one component. The Dummie bus carries no other ECU, which
	 * gives a cluster with no ECUs of its own.
	 */
	static final String[][] CONNS = {
		{"MEM_BFS_Fo_D4","D4_CAN_Komfort"},
		{"RearView_D4","D4_CAN_Kombi"},
		{"DAB_SDARS_Tuner","MOST_CAN_TP20"},
		{"FLA_D4","D4_CAN_Extended"},
		{"MEM_FS_Fo_D4","D4_CAN_Komfort"},
		{"SWA_D4","D4_CAN_Extended"},
		{"MFG_D4","D4_CAN_Komfort"},
		{"DSP","MOST_CAN_TP20"},
		{"SMLS_D4","D4_CAN_Kombi"},
		{"SCU_D4","D4_CAN_Antrieb"},
		{"MEM_FS_D4","D4_CAN_Komfort"},
		{"Media_Player_3","MOST_CAN_TP20"},
		{"Navigation","MOST_CAN_TP20"},
		{"HeadUnitFond","MOST_CAN_TP20"},
		{"Gateway_D4C7","MOST_CAN_TP20"},
		{"Gateway_D4C7","D4_CAN_Kombi"},
		{"Media_Player_2","MOST_CAN_TP20"},
		{"Media_Player_4","MOST_CAN_TP20"},
		{"RSE","MOST_CAN_TP20"},
		{"TSG_BT_D4","D4_CAN_Komfort"},
		{"Gateway_D4C7","D4_CAN_Extended"},
		{"STS_D4","D4_CAN_Komfort"},
		{"Tester_D4","D4_CAN_Diagnose"},
		{"TSG_HL_D4","D4_CAN_Komfort"},
		{"Gateway_D4C7","D4_CAN_Antrieb"},
		{"Gateway_D4C7","D4_CAN_Diagnose"},
		{"Telefon","MOST_CAN_TP20"},
		{"RadioUnit","MOST_CAN_TP20"},
		{"TV_Tuner","MOST_CAN_TP20"},
		{"Media_Player_1","MOST_CAN_TP20"},
		{"TSG_FT_D4","D4_CAN_Komfort"},
		{"MEM_BFS_D4","D4_CAN_Komfort"},
		{"AAG_D4","D4_CAN_Komfort"},
		{"TSG_HR_D4","D4_CAN_Komfort"},
		{"HeadUnitBasic","MOST_CAN_TP20"},
		{"HeadUnitHigh","MOST_CAN_TP20"},
		{"FBS_Diag_D4","D4_CAN_Komfort"},
		{"MainUnit","MOST_CAN_TP20"},
		{"STH_D4","D4_CAN_Kombi"},
		{"BCM1_D4","D4_CAN_Komfort"},
		{"BCM2_D4","D4_CAN_Komfort"},
		{"SBS","MOST_CAN_TP20"},
		{"Gateway_D4C7","D4_CAN_Komfort"},
		{"Gateway_D4C7","Dummie"},//$NON-NLS-1$ $NON-NLS-2$
	};

	public static void add(BusTopology t) {
		Map<String,String> busses = new HashMap<String,String>();
		Map<String,String> ecus = new HashMap<String,String>();
		// Objekte erzeugen:
		for(String[] c: CONNS) {
			ecus.put(c[0], c[0]);
			busses.put(c[1], c[1]);
		}
		for(String bus: busses.values())
			t.addBus(bus, bus);
		for(String ecu: ecus.values())
			t.addEcu(ecu, ecu);
		// Verbindungen:
		for(String[] c: CONNS)
			t.addConnection(ecus.get(c[0]), busses.get(c[1]));
	}
}
