/*
 * Builds HTML tooltips for a topology: buses and ECUs use the shared decorator text, and a
 * connection lists the ports stored for that ECU and bus under a header naming both.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;
import de.tellevo.bustopologie.ToolTipProvider;
import de.tellevo.util.PartitionMap;

import java.util.TreeSet;

/** Tooltip provider mit Portverfolgung */
class TopologyToolTips implements ToolTipProvider {

    /**
     * Ports per ECU and bus pair; this class only reads it when a connection tooltip is built.
     */
    public final PartitionMap<ECU2Bus,Port> ports = new PartitionMap<ECU2Bus,Port>();

    public String getToolTipTextForBus( Object bus ) {
        return PartialObjectDecorator.getToolTipText( bus );
    }

    public String getToolTipTextForConnection( Object e, Object b ) {
        StringBuilder buf = new StringBuilder();
        Bus bus = (Bus) b;
        ECU ecu = (ECU) e;

        buf.append( "<html><table cellpadding=\"1\">" );
        buf.append( "<tr bgcolor=\"#333333\">" );
        buf.append( "<td><font size=\"-2\"><b><font color=\"white\">" );
        buf.append( ecu.getName() );
        buf.append( " - " );
        buf.append( bus.getName() );
        buf.append( "</td></tr>" );

        // The TreeSet sorts the ports by their natural order and also drops ports that compare
        // equal.
        for( Port p : new TreeSet<Port>( ports.getPartition( new ECU2Bus( ecu, bus ) ) ) )
        {
            buf.append( "<tr><td><font size=\"-2\">" );
            buf.append( p.getModule().getName() );
            // An empty or missing port name prints the module alone, so module M with port rx
            // shows as M.rx, and with no name as M.
            if(p.getName()!=null && !p.getName().isEmpty())
                buf.append( "."+p.getName() );
            buf.append( "</td></tr>" );
        }

        buf.append( "</table></html>" );
        return buf.toString();
    }

    public String getToolTipTextForEcu( Object ecu ) {
        return PartialObjectDecorator.getToolTipText( ecu );
    }
}
