/*
 * A Swing panel where the user picks infos in a tree and gets, for the selected infos, every
 * sub-info the factory's user may view, shown as UnservedSubInfo rows in a sortable table. Callers
 * read back the selected rows, the direction radio choice and, when the module has exactly one
 * port, that port. The forMost flag is fixed at construction and picks one of two layouts: in the
 * forMost case the tree and table sit side by side above a direction section; otherwise a vertical
 * split puts them on top and direction, a hidden port section and a triggering check table below.
 * Child components are built lazily by getters and cached in fields, so each getter always returns
 * the same instance. Tree selection drives infoSelectionChanged, while config mode changes and
 * structure mode changes empty the sub-info table.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.UnservedSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.IConfigModeListener;
import de.evrirel.eedb.network.ui.can.subpanels.AvailableTriggeringTableModel;
import de.evrirel.eedb.network.ui.can.subpanels.UnservedSubInfoTableModel;
import de.evrirel.eedb.network.ui.common.ITreeStructureModeListener;
import de.evrirel.eedb.network.ui.common.StructureFilterPanel;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringColumnCellRenderer;
import de.evrirel.eedb.network.ui.infotree.InfoTreeModel;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class SubInfoSelectorPanel extends javax.swing.JPanel implements
		IConfigModeListener, ITreeStructureModeListener {

	/**
	 * Component fields stay null until their getter first builds them, so code should go through
	 * the getters rather than read these fields directly.
	 */
	private JRadioButton jReceiverButton = null;
	private JRadioButton jSendButton = null;
	private ButtonGroup directionButtonGroup = new ButtonGroup();
	private JPanel jDirectionPanel;
	private JComponent jDirectionSeparator;
	private JNewSortingTable jSubInfoTable;
	private JScrollPane jSubInfoScrollPane;
	private InfoSelectorPanel jInfoSelectorPanel;
	private JSplitPane jSplitPane;
	private JPanel topPanel;
	private JPanel bottomPanel;
	private JComponent AvailableTriggeringCheckSeparator;
	private JScrollPane AvailableTriggeringCheckScrollPane;
	private JNewSortingTable availableTriggeringCheckTable;
	/**
	 * Built only when forMost is false, or as an empty model by the no-argument constructor; with
	 * forMost true it stays null and is never reached, because infoSelectionChanged returns before
	 * it and the bottom panel is not built.
	 */
	private AvailableTriggeringTableModel availableTriggeringCheckTableModel;

	private Factory fct;
	private AbstractProcessingModule<? extends AbstractTransfer> module;
	private InfoTreeModel infoTreeModel;
	private UnservedSubInfoTableModel subInfoTableModel;
	/**
	 * Read by initialize and the getters to pick the layout and listeners, so it must be set
	 * before initialize runs.
	 */
	private boolean forMost;
	private JComponent portSeparator;
	private JLabel portLabel;
	private JPanel portPanel;
	private JComboBox<Port> portCombo;

	public SubInfoSelectorPanel() {
		// Without factory and module the panel is built empty: no sub-infos, buses or ports.
		this.subInfoTableModel = new UnservedSubInfoTableModel(forMost);
		this.availableTriggeringCheckTableModel = new AvailableTriggeringTableModel(null, new ArrayList<Bus>());
		initialize();
	}

	/**
	 * When forMost is false the module must be a ProcessingModule, because the cast below would
	 * fail otherwise.
	 */
	public SubInfoSelectorPanel(Factory factory, boolean forMost, AbstractProcessingModule<? extends AbstractTransfer> module) {
		this.fct = factory;
		this.module = module;
		this.forMost = forMost;
		// The three flags are all derived from forMost: false gives (true, false, true) and true
		// gives (false, true, false).
		this.infoTreeModel = new InfoTreeModel(factory, !forMost, forMost, !forMost);
		this.subInfoTableModel = new UnservedSubInfoTableModel(forMost);
		// The same user is checked again in infoSelectionChanged through isAllowedToView, which
		// decides which sub-infos become rows.
		subInfoTableModel.setUser(fct.getUser());
		
		if (!forMost) {
			// reduce by configuration
			Configuration cfg = UIController.getConfigurationRegistered();
			// Only buses connected to the module in the registered configuration are offered to
			// the triggering check model.
			this.availableTriggeringCheckTableModel = new AvailableTriggeringTableModel(cfg, ((ProcessingModule)module).getConnectedBusses(cfg));
		}
		
		// Must come last, because the lazy getters it triggers read infoTreeModel,
		// subInfoTableModel, module and the triggering model set above.
		initialize();		
	}

	private void initialize() {
		// One growing column and seven rows (content, gap, content, gap, content, gap, content),
		// where only the first row grows to take spare height.
		this.setLayout(new FormLayout(
			new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)")},
			new RowSpec[] {
				RowSpec.decode("fill:default:grow(1.0)"),
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC}));
		this.setName("SubInfoSelecotrPanel");
		
		// The separator and direction panel are cached single instances, and a Swing component has
		// one parent, so they are added here only for forMost; otherwise getBottomPanel adds them
		// and the split pane spans all seven rows.
		if (forMost) {
			add(getSplitPane(), new CellConstraints(1, 1));
			add(getSeparator(), new CellConstraints(1, 3));			
			add(getDirectionPanel(), new CellConstraints(1, 5));
		} else {
			add(getSplitPane(), new CellConstraints(1, 1, 1, 7));
		}
		
		// The port panel is built here even when hidden, so getPorts() on the module, if there is
		// one, is called once in this step.
		getPortPanel().setVisible(showPortPanel());
		// showPortPanel always returns false, so the port separator and panel are built but stay
		// hidden in both layouts.
		getPortSeparator().setVisible(showPortPanel());
	}
	
	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		if (jSplitPane == null) {
			// A plain JSplitPane is horizontal by default, so for forMost the tree is on the left
			// and the sub-info table on the right.
			if (forMost) {
				jSplitPane = new javax.swing.JSplitPane();
				jSplitPane.setLeftComponent(getInfoSelectorPanel());
				jSplitPane.setRightComponent(getSubInfoScrollPane());
			} else {
				// The top panel holds tree and table; the bottom panel holds direction, port and
				// triggering check controls.
				jSplitPane = UIFactory.createStrippedSplitPane(
						JSplitPane.VERTICAL_SPLIT, getTopPanel(),
						getBottomPanel(), 0.8d);
			}
			jSplitPane.setName("splitPane");
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jInfoSelectorPanel	
	 * 	
	 * @return de.evrirel.eedb.network.ui.dialog.element.InfoSelectorPanel	
	 */
	private InfoSelectorPanel getInfoSelectorPanel() {
		if (jInfoSelectorPanel == null) {
			jInfoSelectorPanel = new InfoSelectorPanel();
			// Structure mode changes are only listened to in the non-forMost layout; for forMost
			// the structure filter is hidden instead.
			if (!forMost) {
				jInfoSelectorPanel.getStructureFilterPanel().addTreeStructureModeListener(this);
			} else {
				jInfoSelectorPanel.getStructureFilterPanel().setVisible(false);
			}
			jInfoSelectorPanel.setName("infoSelectorPanel");
			jInfoSelectorPanel.getInfoTree().setModel(infoTreeModel);
			// Every selection change in the tree rebuilds the sub-info table through
			// infoSelectionChanged.
			jInfoSelectorPanel.getInfoTree().addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					infoSelectionChanged(e);
				}
			});
			
			// Registered in both layouts, so a config filter change always empties the sub-info
			// table via configModeChanged.
			jInfoSelectorPanel.getConfigFilterPanel().addConfigModeListener(this);
		}
		return jInfoSelectorPanel;
	}

	/**
	 * This method initializes jSubInfoScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSubInfoScrollPane() {
		if (jSubInfoScrollPane == null) {
			jSubInfoScrollPane = new JScrollPane();
			jSubInfoScrollPane.setName("subInfoScrollPane");
			jSubInfoScrollPane.setViewportView(getSubInfoTable());
		}
		return jSubInfoScrollPane;
	}

	/**
	 * This method initializes jSubInfoTable	
	 * 	
	 * @return de.tellevo.swing.table.JNewSortingTable	
	 */
	private JNewSortingTable getSubInfoTable() {
		if (jSubInfoTable == null) {
			jSubInfoTable = new JNewSortingTable();
			jSubInfoTable.setName("subInfoTable");
			jSubInfoTable.setModel(subInfoTableModel);
			jSubInfoTable.setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer(false));
			jSubInfoTable.setColumnSizeToFit(2, 3);
		}
		return jSubInfoTable;
	}

	/**
	 * This method initializes jDirectionSeparator	
	 * 	
	 * @return javax.swing.JComponent	
	 */
	private JComponent getSeparator() {
		if (jDirectionSeparator == null) {
			jDirectionSeparator = DefaultComponentFactory.getInstance().createSeparator("Richtung");
			jDirectionSeparator.setName("separator");
		}
		return jDirectionSeparator;
	}
	
	/**
	 * This method initializes portSeparator	
	 * 	
	 * @return javax.swing.JComponent	
	 */
	private JComponent getPortSeparator() {
		if (portSeparator == null) {
			portSeparator = DefaultComponentFactory.getInstance().createSeparator("Port");
			portSeparator.setName("portSeparator");
		}
		return portSeparator;
	}

	/**
	 * This method initializes jDirectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */	
	private JPanel getDirectionPanel() {
		if (jDirectionPanel == null) {
			jDirectionPanel = new JPanel();
			jDirectionPanel.setName("directionPanel");
			jDirectionPanel.add(getSendButton());
			jDirectionPanel.add(getReceiverButton());
		}
		return jDirectionPanel;
	}
	
	/**
	 * This method initializes portPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */	
	private JPanel getPortPanel() {
		if (portPanel == null) {
			portPanel = new JPanel();
			portPanel.setName("portPanel");
			portPanel.add(getPortLabel());
			portPanel.add(getPortCombo());
		}
		return portPanel;
	}
	
	/**
	 * This method initializes portLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */	
	private JLabel getPortLabel() {
		if (portLabel == null) {
			portLabel = new JLabel("Port");
			portLabel.setName("portLabel");
		}
		return portLabel;
	}
	
	/**
	 * This method initializes portCombo with the ports of the module	
	 * 	
	 * @return javax.swing.JComboBox	
	 */	
	private JComboBox<Port> getPortCombo() {
		if (portCombo == null) {
			portCombo = new JComboBox<Port>();
			portCombo.setName("portCombo");
			// With no module, as from the no-argument constructor, the combo stays empty.
			for (Port port : module == null ? new ArrayList<Port>() : module.getPorts()) {
				portCombo.addItem(port);
			}
		}
		return portCombo;
	}

	/**
	 * This method initializes jSendButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getSendButton() {
		if (jSendButton == null) {
			jSendButton = new JRadioButton();
			jSendButton.setName("sendButton");
			jSendButton.setText("Sender");
			// Send is preselected and shares a button group with receiver, so exactly one
			// direction is selected and isSenderDirection returns true until the user picks
			// receiver.
			jSendButton.setSelected(true);
			directionButtonGroup.add(jSendButton);
		}
		return jSendButton;
	}

	/**
	 * This method initializes jReceiverButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getReceiverButton() {
		if (jReceiverButton == null) {
			jReceiverButton = new JRadioButton();
			jReceiverButton.setName("receiverButton");
			jReceiverButton.setText("Empf\u00e4nger");
			directionButtonGroup.add(jReceiverButton);
		}
		return jReceiverButton;
	}
	
	// elementary listener methods
	
	private void infoSelectionChanged(TreeSelectionEvent e) {
		// detect unserved subInfos
		List<UnservedSubInfo> unserved = new ArrayList<UnservedSubInfo>();
		// Holds the isInternal value of the last sub-info added, so with several rows only the
		// final one decides whether all rows get selected below.
		boolean internal = false;
		Collection<AbstractInfo> selectedInfos = getInfoSelectorPanel().getInfoTree().getSelectedInfos();
		for (AbstractInfo info : selectedInfos) {
			// Each possible sub-info the user may view becomes one row, paired with its info and a
			// null first argument.
			for (AbstractSubInfo subInfo : info.createAllPossibleSubInfos(null)) {
				if (info.isAllowedToView(fct.getUser(), subInfo)) {
					unserved.add(new UnservedSubInfo(null, info, subInfo));
					internal = subInfo.isInternal();
				}
			}
		}
		// ... and display them
		subInfoTableModel.setRowObjects(unserved);
		// In the forMost layout only the sub-info table is refreshed; the triggering check and
		// select-all steps apply only to the other layout.
		if (forMost) return;
		
		// Cleared on every selection change and refilled only for exactly one selected info that
		// has a structure; selecting two infos, or one without a structure, leaves it empty.
		availableTriggeringCheckTableModel.clearRowObjects();
		if (selectedInfos.size() == 1) {
			AbstractInfo info = selectedInfos.iterator().next();
			if (info.getStructure() != null) {
				availableTriggeringCheckTableModel.setData(info.getStructure().getMessages());
			}
		}
		
		// if internal -> select all
		if (internal) {
			// internal only becomes true inside the loop where a row is added, so unserved has at
			// least one row here and the interval 0 to size-1 is never empty; with three rows it
			// selects rows 0 to 2.
			getSubInfoTable().getSelectionModel().setSelectionInterval(0, unserved.size() - 1);
		}
	}
	
	public Collection<UnservedSubInfo> getSelectedSubInfos() {
		List<UnservedSubInfo> res = new ArrayList<UnservedSubInfo>();
		// Builds a new list on each call, one entry per index returned by getSelectedSortedRows,
		// looked up in the sub-info model; with nothing selected the list is empty.
		for (int i : getSubInfoTable().getSelectedSortedRows()) {
			res.add(subInfoTableModel.getRowObject(i));
		}
		return res;
	}

	public boolean isSenderDirection() {
		return getSendButton().isSelected();
	}

	public void configModeChanged(ConfigMode mode) {
		// reset subInfo list
		subInfoTableModel.setRowObjects(new ArrayList<UnservedSubInfo>());
	}

	public void treeStructureModeChanged(StructureFilterPanel.TreeStructureMode mode) {
		// reset subInfo list
		subInfoTableModel.setRowObjects(new ArrayList<UnservedSubInfo>());
	}

	public void setFocusToSearchField() {
		getInfoSelectorPanel().getFilterText().requestFocusInWindow();
	}

	/**
	 * Separates the <code>AvailableTriggeringCheckScrollPane</code>
	 */
	private JComponent getAvailableTriggeringCheckSeparator() {
		if (AvailableTriggeringCheckSeparator == null) {
			AvailableTriggeringCheckSeparator = DefaultComponentFactory.getInstance().createSeparator("Pr\u00fcfung");
			AvailableTriggeringCheckSeparator.setName("availableTriggeringCheckSeparator");
		}
		return AvailableTriggeringCheckSeparator;
	}

	/**
	 * Initializes AvailableTriggeringCheckScrollPane	
	 */	
	private JScrollPane getAvailableTriggeringCheckScrollPane() {
		if (AvailableTriggeringCheckScrollPane == null) {
			AvailableTriggeringCheckScrollPane = new JScrollPane();
			AvailableTriggeringCheckScrollPane.setName("availableTriggeringCheckScrollPane");
			AvailableTriggeringCheckScrollPane.setViewportView(getAvailableTriggeringCheckTable());
		}
		return AvailableTriggeringCheckScrollPane;
	}

	/**
	 * Initializes AvailableTriggeringCheckTable	
	 */	
	public JNewSortingTable getAvailableTriggeringCheckTable() {
		if (availableTriggeringCheckTable == null) {
			availableTriggeringCheckTable = new JNewSortingTable();
			availableTriggeringCheckTable.setName("availableTriggeringCheckTableModel");
			availableTriggeringCheckTable.setModel(availableTriggeringCheckTableModel);
			// Column 1 uses the shared triggering renderer, so the triggering model must provide
			// at least two columns.
			availableTriggeringCheckTable.getColumnModel().getColumn(1).setCellRenderer(TriggeringColumnCellRenderer.getInstance());
			availableTriggeringCheckTable.setColumnSizeToFit(2, 3);
		}
		return availableTriggeringCheckTable;
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setName("topPanel");
			// The tree column starts at 130 dialog units and takes 0.3 of extra width, while the
			// sub-info table column takes 0.7 of it.
			topPanel.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("130dlu:grow(0.3)"),
							FormFactory.RELATED_GAP_COLSPEC,
							ColumnSpec.decode("default:grow(0.7)")},
					new RowSpec[] {
						RowSpec.decode("fill:default:grow(1.0)")}));
			topPanel.add(getInfoSelectorPanel(), new CellConstraints(1, 1));
			topPanel.add(getSubInfoScrollPane(), new CellConstraints(3, 1));
		}
		return topPanel;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setName("BottomPanel");
			// Left column stacks direction and port sections in rows 1 to 7; right column has the
			// check separator in row 1 and the triggering table spanning rows 3 to 9, and only the
			// last row grows.
			bottomPanel.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("130dlu:grow(0.3)"),
							FormFactory.UNRELATED_GAP_COLSPEC,
							ColumnSpec.decode("default:grow(0.7)")},
					new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)") }));
			bottomPanel.add(getSeparator(), new CellConstraints(1, 1));
			bottomPanel.add(getDirectionPanel(), new CellConstraints(1, 3,
					CellConstraints.LEFT, CellConstraints.TOP));
			bottomPanel.add(getPortSeparator(), new CellConstraints(1, 5));
			bottomPanel.add(getPortPanel(), new CellConstraints(1, 7,
					CellConstraints.LEFT, CellConstraints.CENTER));
			bottomPanel.add(getAvailableTriggeringCheckSeparator(),
					new CellConstraints(3, 1));
			bottomPanel.add(getAvailableTriggeringCheckScrollPane(),
					new CellConstraints(3, 3, 1, 7));
		}
		return bottomPanel;
	}
	
	private boolean showPortPanel() {
		// Always false, so the port section built in initialize is never shown and getPort is the
		// only way the port reaches callers.
		return false;
	}

	public Port getPort() {
		// Returns the single port only when the module has exactly one. With no module, or zero or
		// several ports, it gives null.
		return module != null && module.getPorts().size() == 1? module.getPort(): null;
	}
}
