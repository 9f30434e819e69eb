/*
 * Supplies bus colours from a fixed palette, chosen by bus type or by keywords in the bus name,
 * plus a rotating colour source and a pass that gives single-bus ECUs their bus's background.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.tellevo.bustopologie.BusTopology;

import java.awt.Color;
import java.util.List;

/**
 * Verwaltet die Farben der Busse
 */
public class ColorHelper {
    /**
     * Palette indexed by the rules below: index 0 serves FlexRay, 1 MOST and 9 LIN.
     */
    private static final Color COLORS[] = { new Color(255,153,204), new Color(192,192,192), new Color(255,255,153), new Color(204,255,204), new Color(204,255,255), new Color(255,204,0), new Color(204,255,255), new Color(150,150,150), new Color(204,153,255), new Color( 206, 0, 0 ) };

    /**
     * Position of the next colour that getNextColor hands out, kept per instance.
     */
    int next = 0;
    /** Ermittelt die Farbe anhand der Busbezeichnung */
    public static Color getColorByBusname( String busname ) {
        // Keywords are tested in this order and the first hit wins, so a name like "FlexRay_LIN"
        // gets COLORS[0], not COLORS[9]; matching ignores case, and a null name throws.
        if( busname.toUpperCase().indexOf( "FLEXRAY" ) >= 0 ) {
            return COLORS[0];
        } else if( busname.toUpperCase().indexOf( "MOST" ) >= 0 ) {
            return COLORS[1];
        } else if( busname.toUpperCase().indexOf( "KOMFORT" ) >= 0 ) {
            return COLORS[2];
        } else if( busname.toUpperCase().indexOf( "ANTRIEB" ) >= 0 ) {
            return COLORS[3];
        } else if( busname.toUpperCase().indexOf( "KOMBI" ) >= 0 ) {
            return COLORS[4];
        } else if( busname.toUpperCase().indexOf( "DIAGNOSE" ) >= 0 ) {
            return COLORS[5];
        } else if( busname.toUpperCase().indexOf( "DASHBOARD" ) >= 0 ) {
            return COLORS[6];
        } else if( busname.toUpperCase().indexOf( "INFOTAINMENT" ) >= 0 ) {
            return COLORS[7];
        } else if( busname.toUpperCase().indexOf( "EXT" ) >= 0 ) {
            return COLORS[8];
        } else if( busname.toUpperCase().indexOf( "LIN" ) >= 0 ) {
            return COLORS[9];
        } else {
            return Color.LIGHT_GRAY;
        }
    }

    /** Farbe nach Bustyp, sonst nach Busbezeichnung */
    public static Color getColor(Bus bus) {
        // Type checks win over the name, so a LIN bus gets COLORS[9] even if its name contains
        // "MOST".
        if(bus instanceof FlexRayChannel )
            return COLORS[0];
        if(bus instanceof MOSTBus )
            return COLORS[1];
        if(bus instanceof LINBus )
            return COLORS[9];
        return getColorByBusname(bus.getName());
    }

    public Color getNextColor() {
        // Cycles through the palette: calls 1 to 10 return indices 0 to 9, and the eleventh call
        // returns index 0 again.
        return COLORS[next++ % COLORS.length];
    }

    public void colorEcus( BusTopology topos ) {
        for( Object ecu : topos.getEcus() ) {
            List<Object> busses = topos.getConnectedBusses( ecu );

            // Only an ECU on exactly one bus takes that bus's background; ECUs on several buses or
            // none keep their own.
            if( busses.size() == 1 ) {
                topos.setBg( ecu, topos.getBg( busses.get( 0 ) ) );
            }
        }
    }
}
