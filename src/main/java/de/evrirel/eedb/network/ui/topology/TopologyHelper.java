/*
 * Moves topology elements to positions stored per configuration, writes the current positions back
 * through the factory inside one register and commit cycle, and removes all stored layout entries
 * of a configuration.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.LayoutInfo;
import de.tellevo.bustopologie.BusTopology;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** Layout-Hilfsmethoden fuer Topology */
public class TopologyHelper {

    /** Laedt ein Layout, wenn eins vorhanden ist */
    public static void loadLayout( Configuration c, BusTopology topos ) {
        Configuration cfg = c;
        for( Object n : topos.getBusses() ) {
            // Only Bus and ECU elements can carry stored positions; other objects in the topology
            // are skipped.
            if( n instanceof Bus ) {
                Bus bus = (Bus) n;
                List<Point> points = bus.getLayoutLocation( cfg );
                // A bus without stored points, or an ECU without a stored rectangle, keeps its
                // current position.
                if( points != null ) {
                    topos.setBusLocation( n, points.toArray( new Point[0] ) );
                }
            }
        }
        for( Object n : topos.getEcus() ) {
            if( n instanceof ECU ) {
                ECU ecu = (ECU) n;
                Rectangle r = ecu.getLayoutLocation( cfg );
                if( r != null ) {
                    topos.setEcuLocation( n, r );
                }
            }
        }
    }

    /** Speichert das Layout in der Konfiguration */
    public static void saveLayout( Factory fct, Configuration c, BusTopology topos ) {
        fct.startRegister();
        // Changes go to the objects returned by registerObject, between startRegister and
        // commitAndResume, so they are written back in one commit.
        Configuration cfg = fct.registerObject( c );
        for( Object n : topos.getBusses() ) {
            if( n  instanceof Bus ) {
                Bus bus = fct.registerObject( (Bus) n );
                bus.setLayoutLocation( cfg, topos.getBusLocation( n ) );
            }
        }
        for( Object n : topos.getEcus() ) {
            if( n instanceof ECU ) {
                ECU ecu = fct.registerObject( (ECU) n );
                ecu.setLayoutLocation( cfg, topos.getEcuLocation(n) );
            }
        }
        fct.commitAndResume();
    }

    /** Delete layout */
    public static void deleteLayout( Factory fct, Configuration c ) {
        fct.startRegister();
        Configuration cfg = fct.registerObject( c );
        // Iterates over a copy so that removing entries does not change the collection being
        // walked.
        for (LayoutInfo li : new ArrayList<LayoutInfo>(cfg.getLayoutInfos())) {
        	cfg.removeLayoutInfo(li);
        }
        fct.commitAndResume();
    }
}
