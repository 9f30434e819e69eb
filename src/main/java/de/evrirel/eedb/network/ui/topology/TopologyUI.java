/*
 * Shows a bus topology graph for the current configuration, with a header on top, the BusTopology
 * canvas in the centre and the topology and layout buttons below. A click on the bus-selection
 * button opens a dialog, and computeModel turns the chosen buses into a graph. It collects the
 * ECUs the user may view and the ports each one connects to each bus, then runs an initial layout,
 * a per-cluster layout and a force-based layout before centering and fitting the graph. The load,
 * save and delete buttons hand the stored layout to TopologyHelper for the factory's
 * configuration; setFactory enables them from the factory's edit rights. The fields tips and
 * connectedComponents are shared state: tips supplies both the tooltips and the connections, and
 * connectedComponents stays null until a model is computed, so applyLayout does nothing before
 * that.
 */
package de.evrirel.eedb.network.ui.topology;

import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.bustopologie.BusTopology;
import de.tellevo.bustopologie.ForcedBasedClusterLayout;
import de.tellevo.bustopologie.HorizontalLayout;
import de.tellevo.bustopologie.LayoutHelper;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class TopologyUI extends AbstractHeaderPanel {

	private JButton deleteButton;
	private JButton saveButton;
	private JButton loadButton;
	private javax.swing.JPanel topologyPanel;
	private javax.swing.JPanel layoutPanel;
	private static final Icon ICON;

	static {
		ICON = ResourceUtils.getIcon("visualization.icon");
	}

	private HeaderPanel topPanel = null;
	private JPanel bottomPanel = null;
	private JButton computeButton;
	private JButton layoutButton = null;
	private BusTopology busTopology = null;
	/**
	 * Set by computeModel and reset to null by clearGraph; while it is null the layout button has
	 * no effect.
	 */
	private Collection<LayoutHelper.CC> connectedComponents = null;
	private Factory fct = null;
	/**
	 * Serves as the canvas's tooltip provider, and its ports map, keyed by ECU2Bus, is also the
	 * source of the graph connections built in computeModel.
	 */
	private TopologyToolTips tips = new TopologyToolTips();

	public TopologyUI(final MainModel model) {
		super();
		initialize();
		// Re-applies the stored factory so that the button states are worked out again whenever
		// the model's configuration property changes.
		model.addPropertyChangeListener("configuration", new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				setFactory(getFactory());
			}
		});
	}

	public final Factory getFactory() {
		return this.fct;
	}

	public final void setFactory(final Factory fct) {
		this.fct = fct;

		// With an editable factory, load is always enabled, while save and delete follow the
		// configuration's modify right for the factory's user and default to enabled when there is
		// no configuration. For example, an editable factory whose configuration refuses the user
		// gives load on and save and delete off.
		if (fct != null && fct.isEditable()) {
			getLoadButton().setEnabled(true);
			getSaveButton().setEnabled((fct.getConfiguration() != null ? (fct.getConfiguration().isAllowedToModify(fct.getUser())) : true));
			getDeleteButton().setEnabled((fct.getConfiguration() != null ? (fct.getConfiguration().isAllowedToModify(fct.getUser())) : true));
		} else {
			getLoadButton().setEnabled(false);
			getSaveButton().setEnabled(false);
			getDeleteButton().setEnabled(false);
		}
	}

	/**
	 * Empties the canvas, the port map and the components together, so that no tooltip or later
	 * force layout refers to buses that are gone.
	 */
	public void clearGraph() {
		getBusTopology().clear();
		this.tips.ports.clear();
		this.connectedComponents = null;
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getBusTopology(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		// The canvas must be registered with the shared ToolTipManager, or Swing never asks it for
		// tooltips.
		ToolTipManager.sharedInstance().registerComponent(this.getBusTopology());
	}

	private BusTopology getBusTopology() {
		if (this.busTopology == null) {
			this.busTopology = new BusTopology();
			this.busTopology.setName("busTopology");
			this.busTopology.setToolTipProvider(this.tips);
			this.busTopology.setGrid(10);
			// computeModel later fetches this helper through getLayoutHelper to lay out each
			// cluster.
			this.busTopology.setLayoutHelper(new LayoutHelper(50, 20, 100, 20, 10));
		}
		return this.busTopology;
	}

	private HeaderPanel getTopPanel() {
		if (this.topPanel == null) {
			this.topPanel = new HeaderPanel("Topologie", "Bearbeiten Sie die Topologie der aktuellen Konfiguration.", ICON);
			this.topPanel.setName("topPanel");
		}
		return this.topPanel;
	}

	private JPanel getBottomPanel() {
		if (this.bottomPanel == null) {
			this.bottomPanel = new JPanel();
			this.bottomPanel.setName("bottomPanel");
			this.bottomPanel.setLayout(new FlowLayout());
			this.bottomPanel.add(getTopologyPanel());
			this.bottomPanel.add(getLayoutPanel());
		}
		return this.bottomPanel;
	}

	private JButton getLoadButton() {
		if (this.loadButton == null) {
			this.loadButton = new JButton();
			this.loadButton.setName("loadButton");
			this.loadButton.setText("Laden");
			this.loadButton.addActionListener(new LongRunningActionListener(this) {
				@Override
				public void perform(final ActionEvent e) {
					// fct is read at click time, so the action uses whichever factory setFactory
					// stored last.
					TopologyHelper.loadLayout(fct.getConfiguration(), getBusTopology());
				}
			});
		}
		return this.loadButton;
	}

	private JButton getLayoutButton() {
		if (this.layoutButton == null) {
			this.layoutButton = new JButton();
			this.layoutButton.setName("layoutButton");
			this.layoutButton.setText("Berechnen");
			this.layoutButton.addActionListener(new LongRunningActionListener(this) {
				@Override
				public void perform(final ActionEvent e) {
					// Re-runs only the force-based layout on the existing components, without
					// rebuilding the graph.
					applyLayout();
				}
			});
		}
		return layoutButton;
	}

	private JButton getSaveButton() {
		if (this.saveButton == null) {
			this.saveButton = new JButton();
			this.saveButton.setName("saveButton");
			this.saveButton.setText("Speichern");
			this.saveButton.addActionListener(new LongRunningActionListener(this) {
				@Override
				public void perform(final ActionEvent e) {
					TopologyHelper.saveLayout(fct, fct.getConfiguration(), getBusTopology());
				}
			});
		}
		return this.saveButton;
	}

	private JButton getDeleteButton() {
		if (this.deleteButton == null) {
			this.deleteButton = new JButton();
			this.deleteButton.setName("deleteButton");
			this.deleteButton.setText("Löschen");
			this.deleteButton.addActionListener(new LongRunningActionListener(this) {
				@Override
				public void perform(final ActionEvent e) {
					TopologyHelper.deleteLayout(fct, fct.getConfiguration());
				}
			});
		}
		return this.deleteButton;
	}

	private JButton getComputeButton() {
		if (this.computeButton == null) {
			this.computeButton = new JButton("Busse auswählen...");
			this.computeButton.setName("computeButton");
			this.computeButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					ElementListDialog dialogp = new ElementListDialog(getFactory(), Bus.class, 2, false);
					dialogp.open();
					// A cancelled dialog leaves the current graph as it is.
					if (dialogp.hasBeenCanceled())
						return;

					Collection<Bus> col = dialogp.getSelectedObjects();

					computeModel(col);
				}
			});
		}

		return this.computeButton;
	}

	private void computeModel(final Collection<Bus> busses) {
		// The previous cursor is kept so that the finally block can restore it even when building
		// the graph throws.
		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The graph is emptied first so that buses, ECUs and ports from an earlier selection
			// are not mixed in.
			clearGraph();

			// compute all the available ECUs and ports involved
			Set<ECU> ecus = new HashSet<ECU>();
			UserAsRole role = fct.getUser();
			for (Bus bus : busses) {
				for (ModuleInstance i : bus.getModuleInstances(fct.getConfiguration())) {
					// Instances the user may not view add neither their ECU nor any ports.
					if (i.isAllowedToView(role)) {
						for (Port p : i.getModule().getPorts()) {
							// A port is recorded only when this instance connects it to this very
							// bus. For example, with port p1 on bus A and port p2 on bus B,
							// selecting only A records p1 under the key (owner, A). The owner is
							// still added below even when no port matches.
							if (i.getBusses(fct.getConfiguration(), p).contains(bus)) {
								this.tips.ports.putPartitionElement(new ECU2Bus(i.getOwner(), bus), p);
							}
						}
						// The set keeps an ECU that sits on several selected buses from being
						// added twice.
						ecus.add(i.getOwner());
					}
				}
			}

			// create the busTopologyobjects
			ColorHelper colorHelper = new ColorHelper();
			for (Bus bus : busses) {
				// One ColorHelper is used for all buses and is then reused for the ECUs, so ECU
				// colouring can draw on the bus colours already assigned.
				getBusTopology().addBus(bus, bus.getName(), colorHelper.getColor(bus), BusWidthHelper.busWidth(bus));
			}

			for (ECU ecu : ecus) {
				getBusTopology().addEcu(ecu, ecu.getName());
			}

			// Connections are added only after every bus and ECU exists, one for each distinct key
			// in the port map.
			for (ECU2Bus c : this.tips.ports.keySet()) {
				getBusTopology().addConnection(c.ecu, c.bus);
			}

			// Runs once the whole graph is built, because it works on the complete topology.
			colorHelper.colorEcus(getBusTopology());

			// create the initial layout
			new HorizontalLayout().layout(getBusTopology());

			// calculate connected components
			this.connectedComponents = LayoutHelper.computeConnectedComponents(getBusTopology());

			// The steps from here must stay in this order. The horizontal layout gives starting
			// positions, the components are derived from the finished graph, each cluster is
			// arranged around its bus, and applyLayout needs connectedComponents already set.
			LayoutHelper lh = getBusTopology().getLayoutHelper();
			for (LayoutHelper.CC cc : this.connectedComponents) {
				for (LayoutHelper.CL cl : cc.clusters) {
					lh.layoutCluster(getBusTopology(), cl.bus, cl.ecus, LayoutHelper.Distribution.MIDDLE);
				}
			}

			applyLayout();

			// center
			LayoutHelper.center(getBusTopology());
			// fit to page
			getBusTopology().fitToPage();
		} finally {
			setCursor(cursor);
		}
	}

	private void applyLayout() {
		if (this.connectedComponents != null) {
			new ForcedBasedClusterLayout().layout(getBusTopology(), this.connectedComponents);
		}
	}

	/**
	 * This method initializes layoutPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getLayoutPanel() {
		if (this.layoutPanel == null) {
			this.layoutPanel = new javax.swing.JPanel();
			this.layoutPanel.setName("layoutPanel");
			this.layoutPanel.setBorder(new javax.swing.border.TitledBorder(null, "Layout",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			// Buttons appear in the order they are added.
			this.layoutPanel.add(getLoadButton());
			this.layoutPanel.add(getLayoutButton());
			this.layoutPanel.add(getSaveButton());
			this.layoutPanel.add(getDeleteButton());
		}
		return this.layoutPanel;
	}

	/**
	 * This method initializes topologyPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getTopologyPanel() {
		if (this.topologyPanel == null) {
			this.topologyPanel = new javax.swing.JPanel();
			this.topologyPanel.setName("topologyPanel");
			this.topologyPanel.setBorder(new javax.swing.border.TitledBorder(null, "Topologie",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			this.topologyPanel.add(getComputeButton());
		}
		return this.topologyPanel;
	}

}
