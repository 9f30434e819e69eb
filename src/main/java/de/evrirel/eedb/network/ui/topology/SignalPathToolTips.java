/*
 * Builds HTML tooltips for a signal path graph: buses and ECUs use the shared decorator text,
 * while a connection lists the infos and sub-infos carried between that ECU and bus, taken from
 * the nodes map that the drawing code fills.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;
import de.tellevo.bustopologie.ToolTipProvider;
import de.tellevo.util.PartitionMap;

/** Generiert Tooltips fuer einen Kommunikationsgrafen */
public class SignalPathToolTips implements ToolTipProvider{

    /** Verbindet ECUs und Bussen mit den Kommunikationsknoten */
    public final PartitionMap<ECU2Bus,CommNode> nodes = new PartitionMap<ECU2Bus,CommNode>();

    /** {@inheritDoc} */
    public String getToolTipTextForBus( Object bus ) {
        return PartialObjectDecorator.getToolTipText( bus );
    }

    /** {@inheritDoc} */
    public String getToolTipTextForConnection( Object e, Object b ) {
        StringBuilder buf = new StringBuilder();
        Bus bus = (Bus) b;
        // These casts throw ClassCastException unless the topology passes an ECU and a Bus.
        ECU ecu = (ECU) e;

        PartitionMap<AbstractInfo.InfoWrap,SubInfoWrapper> infos = new PartitionMap<AbstractInfo.InfoWrap,SubInfoWrapper>();
        // Groups the sub-infos of this pair's nodes under their info, so each info is printed once
        // however many nodes carry it.
        for( CommNode node : nodes.getPartition( new ECU2Bus( ecu , bus ) ) ) {
            infos.putPartitionElement(new AbstractInfo.InfoWrap( node.getInfo(), null ), new SubInfoWrapper( node.getSubInfo() ));
        }

        buf.append( "<html><table cellpadding=\"1\">" );
        for( AbstractInfo.InfoWrap iw : infos.keySet() ) {
            buf.append( "<tr bgcolor=\"#333333\">" );
            buf.append( "<td><font size=\"-2\"><b><font color=\"white\">" );
            buf.append( iw.info.getName() );
            buf.append( "</td></tr>" );
            // Lists every possible sub-info of the info and bolds those found among the pair's
            // nodes, so used entries stand out among all possible ones.
            for( AbstractSubInfo subInfo : iw.info.createAllPossibleSubInfos( null) ) {
                buf.append( "<tr><td><font size=\"-2\">" );
                if( infos.getPartition( iw ).contains( new SubInfoWrapper( subInfo) ) ) {
                    buf.append( "<b>" );
                }
                buf.append( subInfo.getNameWithPosition() );
                buf.append( "</td></tr>" );
            }
        }
        buf.append( "</table></html>" );
        return buf.toString();
    }

    /** {@inheritDoc} */
    public String getToolTipTextForEcu( Object ecu ) {
        return PartialObjectDecorator.getToolTipText( ecu );
    }
}
