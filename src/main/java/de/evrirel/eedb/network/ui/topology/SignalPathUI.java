/*
 * Shows how chosen signals travel through the network: the user picks signals in a dialog, a
 * CommunicationAnalyzer is built for them under a progress dialog, and its graph is drawn into a
 * BusTopology as buses, ECUs and coloured connections, then laid out. The tooltip provider shares
 * the node map that drawGraph fills, and clearGraph empties both before each new graph. The load
 * button restores stored positions from the current configuration and is enabled only while the
 * factory has one. The layout button reruns the force-based layout on the components kept from the
 * last drawing.
 */
package de.evrirel.eedb.network.ui.topology;

import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.bustopologie.BusTopology;
import de.tellevo.bustopologie.ForcedBasedClusterLayout;
import de.tellevo.bustopologie.HorizontalLayout;
import de.tellevo.bustopologie.LayoutHelper;
import de.tellevo.collection.CollectionsOps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;

/**
 * GUI zur Visualisierung von Signalpfaden (CAN, FR, MOST, LIN).
 * Man waehlt ein oder mehrere Signale aus; danach wird deren Verlauf
 * durch das Netzwerk berechnet und angezeigt.
 */
public class SignalPathUI extends AbstractHeaderPanel {

	/** Farben fuer bediente und nicht bediente Busse und Verbindungen */
    private static final Color SENDER_V = new Color( 0, 150, 0 );
    /**
     * The _T colours paint connections that are not processing and the inner part of those that
     * both process and transform; SENDER colours are used when served, UNSERVED ones otherwise.
     */
    private static final Color SENDER_T = new Color( 60,230,60);
    private static final Color UNSERVED_V = Color.DARK_GRAY;
    private static final Color UNSERVED_T = Color.LIGHT_GRAY;
    private static final Icon ICON = ResourceUtils.getIcon("visualization.icon");
    private JButton loadButton;
    private JPanel layoutPanel;
    private JPanel signalPathPanel;
    private static String headDescription = "Verfolgen Sie den Verlauf von Signalen:";
    private HeaderPanel topPanel = null;
    private JPanel bottomPanel = null;
    private javax.swing.JButton computeButton;
    private JButton layoutButton = null;
    private BusTopology busTopology = null;
    /**
     * Connected components from the last drawGraph; null until a graph is drawn and again after
     * clearGraph, which makes applyLayout do nothing.
     */
    private Collection<LayoutHelper.CC> connectedComponents = null;
    /**
     * Factory whose configuration drives the analyzer and the load button; it is assigned only in
     * setFactory.
     */
    private Factory fct = null;
    /**
     * Tooltip provider handed to the topology; its node map is filled in drawGraph.
     */
    private SignalPathToolTips tips = new SignalPathToolTips();

    public SignalPathUI(MainModel model) {
        initialize();
    	model.addPropertyChangeListener(
    	         "configuration",
    	         new PropertyChangeListener(){
    	           // Re-runs setFactory with the current factory whenever the configuration
    	           // changes, so the load button's enabled state follows the factory's
    	           // configuration.
    	           public void propertyChange(PropertyChangeEvent evt){ setFactory( getFactory() );}
    	         });
    }

    public final Factory getFactory() {
        return fct;
    }

    /** Enables/disables loadButton */
    public final void setFactory(Factory factory) {
    	fct = factory;
		// The load button needs a configuration to read positions from, so it is enabled only when
		// both the factory and its configuration are present.
		if ( fct != null && fct.getConfiguration() != null ) {
	    	getLoadButton().setEnabled( true );
		}
		else {
	    	getLoadButton().setEnabled( false );
		}
    }

    /** Loescht den alten Graph */
    public void clearGraph() {
        // Must run before a new graph is drawn, because drawGraph adds to the shared node map
        // rather than replacing it; resetting connectedComponents stops the layout button from
        // moving a graph that is gone.
        getBusTopology().clear();
        tips.nodes.clear();
        connectedComponents = null;
    }

    private void initialize() {
        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBusTopology(), BorderLayout.CENTER );
        add( getBottomPanel(), BorderLayout.SOUTH );
        // Registration makes Swing ask the topology for tooltips, which it gets from the tips
        // provider.
        ToolTipManager.sharedInstance().registerComponent( getBusTopology() );
    }

    private HeaderPanel getTopPanel() {
        if( topPanel == null ) {
            topPanel = new HeaderPanel("Signalpfade", headDescription, ICON);
            topPanel.setName( "topPanel" );
        }
        return topPanel;
    }

    private JPanel getBottomPanel() {
        if( bottomPanel == null ) {
            bottomPanel = new JPanel();
            bottomPanel.setName( "bottomPanel" );
            bottomPanel.setLayout( new FlowLayout() );
            bottomPanel.add( getSignalPathPanel() );
            bottomPanel.add( getLayoutPanel() );
        }
        return bottomPanel;
    }

    private JButton getLayoutButton() {
        if( layoutButton == null ) {
        	// Relies on layoutPanel already existing, as it does when called from getLayoutPanel;
        	// adding the load button here places it before the layout button in that panel.
        	layoutPanel.add(getLoadButton());
            layoutButton = new JButton();
            layoutButton.setName( "layoutButton" );
            layoutButton.setText( "Berechnen" );
            layoutButton.addActionListener( new ActionListener(){
                public void actionPerformed( ActionEvent e ) {
                    // Only rearranges an already drawn graph; nothing happens before the first
                    // drawGraph or after clearGraph.
                    applyLayout();
                }
            } );
        }
        return layoutButton;
    }

    private BusTopology getBusTopology() {
        if( busTopology == null ) {
            busTopology = new BusTopology();
            busTopology.setName( "busTopology" );
            busTopology.setToolTipProvider( tips );
            busTopology.setLayoutHelper( new LayoutHelper( 100, 20, 100, 40, 10 ) );
        }
        return busTopology;
    }

    private javax.swing.JButton getComputeButton() {
        if( computeButton == null ) {
            computeButton = new javax.swing.JButton("Signale ausw\u00e4hlen ...");
            computeButton.setName("computeButton");
            computeButton.addActionListener( new ActionListener(){
                public void actionPerformed( ActionEvent e ) {
                    // Multi-selection dialog listing Signal objects from the factory; cancelling
                    // leaves the current graph untouched.
                    ElementListDialog dialogp = new ElementListDialog( getFactory(), Signal.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false );
                    dialogp.open();
                    if( dialogp.hasBeenCanceled() ) return;
                    Collection<Signal> col = dialogp.getSelectedObjects();
                    // The header shows the chosen signals after the fixed prompt, and its tooltip
                    // repeats the list.
                    getTopPanel().getDescriptionArea().setText( headDescription + " " + CollectionsOps.commaSeparatedList(col));
                    getTopPanel().getDescriptionArea().setToolTipText( CollectionsOps.commaSeparatedList(col));
                    computeModel(col);
                }
            } );
        }
        return computeButton;
    }

    /** Waits (shows dialog) on calculation of model */
    private static class Dialog extends NewProgressDialog {
        final Configuration cfg;
        final Collection<Signal> sigs;
        /**
         * Set by perform; it stays null unless perform got as far as building the analyzer.
         */
        CommunicationAnalyzer ca;

        public Dialog(Configuration cfg, Collection<Signal> sigs) {
            super(resGUI.getString("VisualizationUI.createGraph.signalCourse"),
                      resGUI.getString("VisualizationUI.createGraph.signalCourseIsBeingCalculated"));
            this.cfg = cfg;
            this.sigs = sigs;
        }

        @Override
        protected List<LocalizedException> perform() throws Exception {
            ca = new CommunicationAnalyzer( cfg, sigs );
            // The analysis runs here while the progress dialog is shown; no list of localized
            // errors is returned.
            return null;
        }
    }

    /** Berechnet den Graphen neu und zeigt ihn an. */
    private void computeModel(Collection<Signal> sigs) {
    	// Clears first, so the old graph and its tooltip nodes disappear even if the new analysis
    	// yields nothing.
    	clearGraph();
        Dialog dialog = new Dialog( getFactory().getConfiguration(), sigs );
        dialog.open();
        // Draws only when the dialog produced an analyzer; otherwise the view stays empty.
        if( dialog.ca != null ) drawGraph(dialog.ca.getGraph());
    }

    /** Draws graph into busTopology */
    private void drawGraph(CommGraph graph) {
        Map<Bus,Boolean> busses = new HashMap<Bus,Boolean>();
        Set<ECU> ecus = new HashSet<ECU>();
        for( CommNode n : graph.getNodes() ) {
        	// Nodes the current user may not view contribute no ECU, bus or tooltip entry.
        	if ( n.isAllowedToView( getFactory().getUser() )) {
	            ecus.add( n.getECU() );
	            // A bus counts as served if any visible node on it is served: nodes giving false
	            // and then true leave true, and the bus is drawn in SENDER_V.
	            Boolean served = busses.get( n.getBus() );
	            if( served == null ) {
	                served = n.isServed();
	            } else {
	                served = served || n.isServed();
	            }
	            busses.put( n.getBus(), served );
	            // Several nodes can share one ECU and bus; they collect in one partition that is
	            // used below and by the tooltips.
	            tips.nodes.putPartitionElement( new ECU2Bus( n.getECU(), n.getBus() ), n );
        	}
        }

        for( Map.Entry<Bus,Boolean> e : busses.entrySet() ) {
            Bus bus = e.getKey();
            Color color = e.getValue() ? SENDER_V : UNSERVED_V;
            getBusTopology().addBus( bus, bus.getName(), color, 5 );
        }

        for( ECU ecu : ecus ) {
            getBusTopology().addEcu( ecu, ecu.getName() );
        }

        for( ECU2Bus c : tips.nodes.keySet() ) {
            // Flags are ORed over all nodes of the pair, so one sending node marks the whole
            // connection as sender.
            boolean sender = false, receiver = false, served = false, processing = false, transforming = false;

            for( CommNode node : tips.nodes.getPartition( c ) ) {
                if( node.isSender() )      sender = true;
                if( node.isReceiver() )    receiver = true;
                if( node.isServed() )      served = true;
                if( node.isProcessing() )  processing = true;
                if( node.isTransforming() )transforming = true;
            }
            Color trans = served ? SENDER_T : UNSERVED_T;
            Color proc = served ? SENDER_V : UNSERVED_V;
            Color inner, border;
            // A connection that both processes and transforms gets the light colour inside a dark
            // border; processing alone gives solid dark, anything else solid light. Served pairs
            // use the green colours, the others grey.
            if( processing && transforming )
            {
                inner = trans;
                border = proc;
            } else
            {
                if( processing ) border = inner = proc;
                else             border = inner = trans;
            }
            getBusTopology().addConnection( c.ecu, c.bus, 1, receiver, sender, border, inner );
        }

        // Compute layout
        new HorizontalLayout(100).layout( getBusTopology() );
        // Components are computed after the horizontal pre-layout and kept in the field, so the
        // layout button can rerun the force-based step later.
        connectedComponents = LayoutHelper.computeConnectedComponents( busTopology );
        LayoutHelper lh = getBusTopology().getLayoutHelper();
        for( LayoutHelper.CC cc : connectedComponents ) {
            // Each cluster's ECUs are arranged around its bus with MIDDLE distribution before the
            // force-based cluster pass runs on the components.
            for( LayoutHelper.CL cl : cc.clusters )
                lh.layoutCluster( getBusTopology(), cl.bus, cl.ecus, LayoutHelper.Distribution.MIDDLE );
        }

        // The layout runs before centering and fitting, so the final view frames the arranged
        // graph.
        applyLayout();
        LayoutHelper.center( getBusTopology());

        getBusTopology().fitToPage();
    }

    private void applyLayout() {
        // Needs the components from drawGraph; with none stored the call does nothing.
        if( connectedComponents != null )
            new ForcedBasedClusterLayout().layout(getBusTopology(), connectedComponents);
    }

    private JPanel getSignalPathPanel() {
        if( signalPathPanel == null ) {
            signalPathPanel = new JPanel();
            signalPathPanel.setName( "signalPathPanel" );
            signalPathPanel.setBorder( new TitledBorder( null, "Signalpfade", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null ) );
            signalPathPanel.add( getComputeButton() );
        }
        return signalPathPanel;
    }

    private JPanel getLayoutPanel() {
        if( layoutPanel == null ) {
            layoutPanel = new JPanel();
            layoutPanel.setName( "layoutPanel" );
            layoutPanel.setBorder( new TitledBorder( null, "Layout", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null ) );
            layoutPanel.add( getLayoutButton() );
        }
        return layoutPanel;
    }

    /**
     * This method initializes loadButton
     *
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getLoadButton() {
        if(loadButton == null) {
            loadButton = new javax.swing.JButton();
            loadButton.setName("loadButton");
            loadButton.setText("Laden");
            loadButton.addActionListener( new LongRunningActionListener(this){
            void perform( ActionEvent e ) {
                    // Runs under this panel's wait cursor and moves the drawn buses and ECUs to
                    // the positions stored in the factory's configuration.
                    TopologyHelper.loadLayout(fct.getConfiguration(), getBusTopology());
                }
            } );
        }
        return loadButton;
    }
}
