package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.panels.SBTTransferTreeTableModel;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Common base for port requirement decorators. It narrows the object types, colors nodes by
 * configuration membership and builds the connection tooltip.
 */
public abstract class AbstractPortRequirementDecorator extends AbstractRequirementDecorator
{
    public AbstractPortRequirement getUserObject()
    {
        return (AbstractPortRequirement)super.getUserObject();
    }

    public AbstractPortRequirement getPartialObject()
    {
        return (AbstractPortRequirement)super.getPartialObject();
    }

    public Color getForeground()
    {
        // Without a partial object, the node is drawn in the "not in configuration" color.
        if ( getPartialObject() != null && getPartialObject().isInConfiguration( getFactory().getConfiguration() ) )
        {
            return ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION;
        }
        else
        {
            return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
        }
    }

    /**
     * Liefert den Tool-Text, welcher die Anforderung beschreibt, gemäß der in der AbstractPortRequirement verankerten
     * PortConfigConnection-Liste.
     * @return den Tool-Text, welcher die Anforderung beschreibt
     */
    public String getToolTipText()
    {
        try
        {
            // Loads the partial object first so the tooltip reflects current data. If the element
            // is gone, a fixed text is shown instead of failing.
            readPartialObject();
            return getToolTip( getUserObject() );
        }
        catch ( ElementDeletedException e )
        {
            return "Element has been deleted";    // Kein übersetzter String
        }
    }

    /**
     * Liefert den Tool-Text, welcher die Anforderung beschreibt, gemäß der in der AbstractPortRequirement verankerten
     * PortConfigConnection-Liste.
     * @param requirement Die AbstractPortRequirement
     * @return den Tool-Text, welcher die Anforderung beschreibt
     */
    public static String getToolTip( AbstractPortRequirement requirement )
    {
        StringBuffer buf = new StringBuffer();
        Set<PortConfigConnection> configs = requirement.getConfigConnections();
        // With no config connections, the "Vorgabe" block is omitted and only the base tooltip
        // text remains.
        if ( !configs.isEmpty() )
        {
            buf.append( "</table>" );
            buf.append( "<font size=\"-2\"><b>Vorgabe:</b></font>" );
            buf.append( "<ul>" );
            for ( PortConfigConnection conn : configs )
            {
                String dir = SBTTransferTreeTableModel.getDirectionText( conn );
                buf.append( "<li><font size=\"-2\">" );
                // Only the first character of the direction text is shown. The notEmpty guard
                // keeps charAt(0) from throwing on an empty direction, which then shows "()".
                buf.append( String.format( "%s (%s) %s", conn.getConfigNameRef(), StringUtilities.notEmpty( dir ) ? dir.charAt( 0 ) : "", SBTTransferTreeTableModel.getIncludeText( conn ) ) );
                buf.append( "</font></li>" );
            }
            buf.append( "</ul>" );
        }
        // The assembled HTML fragment is handed to the inherited builder, which combines it with
        // the general requirement text.
        return getToolTipText( requirement, buf.toString() );
    }

    /**
     * Liefert die Elemente, die von der Port-Anforderung umfasst werden: ECUs, FBlocks, Signale und
     * SignalRequirements.
     * @return die Elemente, die von der Port-Anforderung umfasst werden
     */
    public Collection<? extends DBObject> getContainedObjects()
    {
        Collection<DBObject> coll = new ArrayList<DBObject>();
        // Without a user object the list is empty. Otherwise the order is ECUs, FBlocks, signals,
        // then signal requirements, and duplicates across the lookups are kept.
        if ( getUserObject() != null )
        {
            coll.addAll( SBTHelper.findECUs( getFactory(), getUserObject() ) );
            coll.addAll( SBTHelper.findFBlocks( getFactory(), getUserObject() ) );
            coll.addAll( SBTHelper.findSignals( getFactory(), getUserObject() ) );
            coll.addAll( SBTHelper.findSignalRequirements( getFactory(), getUserObject() ) );
        }
        return coll;
    }
}
