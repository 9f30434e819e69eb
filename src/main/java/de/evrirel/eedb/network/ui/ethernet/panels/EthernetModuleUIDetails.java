/*
 * Shows an Ethernet module as a Swing details panel with three stacked sections: CPU ports, IP
 * addresses and switch ports. setModel stores the module and rebuilds all three tables from its
 * port collections. The add and remove buttons change the module first and then rebuild the
 * affected table. Each rebuild of the switch-port table also refreshes the target-port choices in
 * column 3 of the CPU-port table. The panels, tables and models are created lazily by their
 * getters, and the constructor builds all of them. This matters because the reset methods read the
 * ecuPortsPanel, switchPortsPanel and ipAddressTable fields directly.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.TransientBusPort;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedSwitchPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedVModuleException;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementCellEditor;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.RegExpIPv6CellEditor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EthernetModuleUIDetails extends CaptionPanel {

	/**
	 * Loaded once when the class is initialised; button labels and column tooltips are looked up
	 * in it by key.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Matches only a full, uncompressed IPv6 address of eight groups of exactly four hex digits,
	 * e.g. "0000:0000:0000:0000:0000:0000:0000:0001" matches but "::1" does not.
	 */
	public static final Pattern IP_PATTERN = Pattern.compile("^([0-9A-Fa-f]{4}:){7}[0-9A-Fa-f]{4}$");
	/**
	 * Matches six colon-separated pairs of hex digits, e.g. "00:1A:2B:3C:4D:5E"; dashes or missing
	 * leading zeros are rejected.
	 */
	public static final Pattern MAC_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");

	private PanelTableAddRemove ecuPortsPanel;
	private EthernetModuleECUPortsTableModel ecuPortTableModel;

	private PanelTableAddRemove switchPortsPanel;
	private EthernetModule module;
	private JComponent sepECUPorts;
	private JComponent sepSwitchPorts;
	private EthernetModuleSwitchPortsTableModel switchPortTableModel;

	private JPanel ipAddressPanel;
	private JNewSortingTable ipAddressTable;
	private EthernetModuleIPAddressTableModel ipAddressTableModel;

	public EthernetModuleUIDetails() {
		super();
		setName("ModuleUPorts");
		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);
		setPanelClassification(DETAILS);
		// Odd rows hold content and even rows are related gaps: row 1 CPU separator, 3 CPU table
		// (grows), 5 IP panel (fixed 120dlu), 7 switch separator, 9 switch table (grows).
		setLayout(
				new FormLayout(
						new ColumnSpec[] {
								ColumnSpec.decode("default:grow(1.0)")
                        },
						new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.RELATED_GAP_ROWSPEC,
								RowSpec.decode("fill:default:grow(1.0)"),
								FormFactory.RELATED_GAP_ROWSPEC,
								RowSpec.decode("fill:120dlu"),
								FormFactory.RELATED_GAP_ROWSPEC,
								RowSpec.decode("default"),
								FormFactory.RELATED_GAP_ROWSPEC,
								RowSpec.decode("fill:default:grow(1.0)") }));
		add(getSepECUPorts(), new CellConstraints(1, 1));
		add(getECUPortsPanel(), new CellConstraints(1, 3));

		
		add(getIPAddressPanel(), new CellConstraints(1, 5));
		
		add(getSepSwitchPorts(), new CellConstraints(1, 7));
		add(getSwitchPortsPanel(), new CellConstraints(1, 9));
		// Replaces the name set at the top of the constructor, so the component ends up named
		// "EthernetModuleUIDetails".
		setName("EthernetModuleUIDetails");
	}

	private JComponent getSepECUPorts() {
		if (sepECUPorts == null) {
			sepECUPorts = DefaultComponentFactory.getInstance().createSeparator("CPU Ports");
			sepECUPorts.setName("sepECUPorts");
		}
		return sepECUPorts;
	}

	private JComponent getSepSwitchPorts() {
		if (sepSwitchPorts == null) {
			sepSwitchPorts = DefaultComponentFactory.getInstance().createSeparator("Switch Ports");
			sepSwitchPorts.setName("sepSwitchPorts");
		}
		return sepSwitchPorts;
	}

	@Override
	public void setModel(final Object pModel) {
		setModule((EthernetModule) pModel);

		// list for entries in column Ziel-Port
		final List<Port> sortedSwitchPorts = new ArrayList<Port>(getModule().getSwitchPorts());
		Collections.sort(sortedSwitchPorts);

		final JNewSortingTable sortingTable = ecuPortsPanel.getSortingTable();
		// Column 3 of the CPU-port table chooses a target switch port from this sorted list.
		sortingTable.setTableCellEditor(3, new ElementCellEditor(getFactory(), sortedSwitchPorts));
	}

	/**
	 * All three tables are rebuilt from the new module; resetSwitchPortTable also replaces the
	 * column 3 editor of the CPU-port table.
	 */
	private void setModule(final EthernetModule pEthernetModule) {
		module = pEthernetModule;
		resetECUPortTable();
		resetSwitchPortTable();
		resetIPAddressTable();
	}

	public EthernetModule getModule() {
		return module;
	}

	/**
	 * Column 2 is made read-only. The remove handler removes each selected port in turn and
	 * rebuilds the table once at the end.
	 */
	protected PanelAddRemove getECUPortsPanel() {
		if (ecuPortsPanel == null) {
			final int[] unchangeableColumns;

			ecuPortsPanel = new PanelTableAddRemoveEdit(new ConfigurableAttributeRef[] { Port.ECU_PORT_PARAMETER_PRIM_REF });
			ecuPortsPanel.setModel(getECUPortTableModel());
			unchangeableColumns = new int[] { 2 };
			ecuPortsPanel.setUnchangeableColumns(unchangeableColumns);
			ecuPortsPanel.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					// Rows are converted to Port objects before any removal, so the view indices
					// still match the model when they are read.
					final Collection<Port> portsToBeRemoved = getSelectedECUPorts();
					// Remove all selected ports from the module
					for (final Port lPort : portsToBeRemoved) {
						// A refused removal shows a dialog and the loop goes on with the remaining
						// selected ports, so a partial removal is possible.
						try {
							getModule().removePort(lPort);
						}
						catch (final IllegalRemoveConnectedPortException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
						catch (final IllegalRemoveConnectedSwitchPortException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
						catch (final IllegalRemoveConnectedVModuleException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
					}
					resetECUPortTable();
				}
			});
			ecuPortsPanel.getRemoveButton().setText(resGUI.getString("ModulePortsPanel.Button.RemovePort"));
			ecuPortsPanel.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					final Port newPort = getModule().addECUPort();
					// The suffix comes from the port count after adding, e.g. a module with 2 CPU
					// ports gets a new port named "CPUPort3".
					newPort.setName("CPUPort" + getModule().getECUPorts().size());
					getFactory().registerNewObject(newPort);
					resetECUPortTable();
				}
			});
			ecuPortsPanel.getAddButton().setText(resGUI.getString("ModulePortsPanel.Button.AddPort"));
			ecuPortsPanel.setName("ecuPortsPanel");
			EthernetHelper.autoResizeColumnWidths(ecuPortsPanel.getSortingTable());
			// With this Swing client property set to false, typing on a selected cell does not
			// start an edit by itself.
			ecuPortsPanel.getSortingTable().putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		}
		return ecuPortsPanel;
	}

	/**
	 * Built like the CPU-port panel, with column 2 read-only, but without the autoStartsEdit
	 * property.
	 */
	protected PanelTableAddRemove getSwitchPortsPanel() {
		if (switchPortsPanel == null) {
			final int[] unchangeableColumns;

			switchPortsPanel = new PanelTableAddRemoveEdit(new ConfigurableAttributeRef[]{Port.SWITCH_PORT_PARAMETER_PRIM_REF});
			switchPortsPanel.setModel(getSwitchPortTableModel());
			unchangeableColumns = new int[] { 2 };
			switchPortsPanel.setUnchangeableColumns(unchangeableColumns);
			switchPortsPanel.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					final Collection<Port> portsToBeRemoved = getSelectedSwitchPorts();
					for (final Port lPort : portsToBeRemoved) {
						try {
							getModule().removePort(lPort);
						}
						catch (final IllegalRemoveConnectedPortException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
						catch (IllegalRemoveConnectedSwitchPortException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
						catch (final IllegalRemoveConnectedVModuleException e) {
							EEDBOptionPane.showMessageDialog(e);
						}
					}
					// Rebuilding the switch table also pushes the new switch-port list into the
					// CPU table's target-port editor.
					resetSwitchPortTable();
				}
			});
			switchPortsPanel.getRemoveButton().setText(resGUI.getString("ModulePortsPanel.Button.RemovePort"));
			switchPortsPanel.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pEvent) {
					final Port newPort = getModule().addSwitchPort();
					// Named from the count after adding, e.g. a fourth switch port becomes
					// "SwitchPort4".
					newPort.setName("SwitchPort" + getModule().getSwitchPorts().size());
					getFactory().registerNewObject(newPort);
					resetSwitchPortTable();
				}
			});
			switchPortsPanel.getAddButton().setText(resGUI.getString("ModulePortsPanel.Button.AddPort"));
			switchPortsPanel.setName("switchPortsPanel");
			EthernetHelper.autoResizeColumnWidths(switchPortsPanel.getSortingTable());
		}
		return switchPortsPanel;
	}
	
	protected JPanel getIPAddressPanel() {
		if (ipAddressPanel == null) {
			ipAddressPanel = new JPanel();
			ipAddressPanel.setName("ipAddressPanel");
			// Adds 10 pixels above and 20 pixels below the label and table; there is no side
			// padding.
			ipAddressPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
			// The label takes its preferred width, and the table column after the gap takes all
			// remaining width.
			ipAddressPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") },
					new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)") }));
			
			final JLabel ipLabel = new JLabel("IP-Adressen:");
			ipLabel.setName("ipLabel");
			ipLabel.setFont(ipLabel.getFont().deriveFont(Font.BOLD));
			ipAddressPanel.add(ipLabel, new CellConstraints(1, 1, CellConstraints.LEFT, CellConstraints.TOP));
			
			final JScrollPane adressPane = new JScrollPane();
			adressPane.setName("adressPane");
			adressPane.setViewportView(getIPAddressTable());
			
			ipAddressPanel.add(adressPane, new CellConstraints(3, 1));
		}
		return ipAddressPanel;
	}
	
	/**
	 * Columns 2 and 3 hold IPv6 addresses: they are edited through a regex-checked IPv6 editor and
	 * displayed compressed. Columns 0 and 1 are read-only.
	 */
	protected JNewSortingTable getIPAddressTable() {
		if (ipAddressTable == null) {
			ipAddressTable = new JNewSortingTable(getIPAddressTableModel());
			ipAddressTable.setName("ipAddressTable");			
			ipAddressTable.getColumnModel().getColumn(2).setCellEditor(new RegExpIPv6CellEditor());
			ipAddressTable.getColumnModel().getColumn(3).setCellEditor(new RegExpIPv6CellEditor());
			
			ipAddressTable.getColumnModel().getColumn(2).setCellRenderer(newCompressedIPCellRenderer());
			ipAddressTable.getColumnModel().getColumn(3).setCellRenderer(newCompressedIPCellRenderer());
			
			final int [] unchangeableCol = { 0, 1 };
			ipAddressTable.setUnchangeableColumns(unchangeableCol);
			
			// Shortcut, um Dialog für Auswahl des IP-Objektes zu öffnen
			final MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					
					// Only a left double-click opens the dialog, and only when column 4 is the
					// selected column and exactly one row is selected.
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {						
						if (ipAddressTable.getSelectedColumn() != 4 || getIPAddressTable().getSelectedRowCount() != 1) {
							return;
						}
						
						final int rowAtPoint = ipAddressTable.rowAtPoint(e.getPoint());
						// rowAtPoint gives a view index, and sorting can reorder rows, so it is
						// converted before asking the model for the port.
						final int modelIndex = ipAddressTable.convertRowIndexToModel(rowAtPoint);
						final TransientBusPort port = getIPAddressTableModel().getPort(modelIndex);
						
						if (getModule() != null) {
							// Opens the dialog for the module's DO_IP relation and passes the
							// clicked row's ecuPort and bus to its tree model; nothing happens
							// without a module.
							final ConfigurableRelationDialog d = new ConfigurableRelationDialog(getModule(), new ConfigurableAttributeRef[]{EthernetModule.DO_IP_REF});
							
							ConfigTreeTableModel treeTableModel = d.getConfigTree().getTreeTableModel();
							treeTableModel.setAdditionalArguments(port.ecuPort, port.bus);
							
							d.open();
						}
					}
				}
			};
			ipAddressTable.addMouseListener(mouseAdapter);
			
			// Tooltip Text für Spaltenüberschriften der Quell- bzw. Gateway-IP-Adresse anzeigen
			final JNewSortingTable.ToolTipProvider toolTipProvider = new JNewSortingTable.ToolTipProvider() {
				// Returning null for every column other than 2 and 3 leaves those cells without a
				// tooltip.
				public String getToolTip(final JNewSortingTable table, final int row, final int col) {
					if (col == 2) {
						return resGUI.getString("EthernetModuleUIDetails.Column.ToolTipText.SourceIPAddress");
					}
					if (col == 3) {
						return resGUI.getString("EthernetModuleUIDetails.Column.ToolTipText.DefaultRouterIPAddress");
					}
					return null;
				}
			};
			ipAddressTable.setToolTipProvider(toolTipProvider);
		}
		return ipAddressTable;
	}
	
	/**
	 * Returns a fresh renderer on each call, so columns 2 and 3 each get their own instance.
	 */
	private DefaultTableWithUnchangeableColumnsCellRenderer newCompressedIPCellRenderer() {
		final DefaultTableWithUnchangeableColumnsCellRenderer compressedIPCellRenderer = new DefaultTableWithUnchangeableColumnsCellRenderer() {
			
			@Override
			public Component getTableCellRendererComponent(final JTable table, 
					final Object value, 
					final boolean isSelected, 
					final boolean hasFocus, 
					final int row, 
					final int column) {
				// The base renderer turns the value into text first; only that displayed text is
				// compressed, and the stored value stays as it was.
				final JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setText(EthernetHelper.compressIPaddress(label.getText()));
				return label;
			}
		};
		
		return compressedIPCellRenderer;
	}

	/**
	 * Converts each selected view row into a model row and collects its Port; with no selection
	 * the list is empty and the remove handler does nothing.
	 */
	private Collection<Port> getSelectedECUPorts() {
		final Collection<Port> result = new ArrayList<Port>();
		final int[] selectedropwsIndex = ecuPortsPanel.getSortingTable().getSelectedRows();
		for (int selectedRow : selectedropwsIndex) {
			result.add(getECUPortTableModel().getRowObject(ecuPortsPanel.getSortingTable().convertRowIndexToModel(selectedRow)));
		}
		return result;
	}

	private Collection<Port> getSelectedSwitchPorts() {
		final Collection<Port> result = new ArrayList<Port>();
		final int[] selectedropwsIndex = getSwitchPortsPanel().getSortingTable().getSelectedRows();
		for (int selectedRow : selectedropwsIndex) {
			result.add(getSwitchPortTableModel().getRowObject(getSwitchPortsPanel().getSortingTable().convertRowIndexToModel(selectedRow)));
		}
		return result;
	}

	/**
	 * The editable flag is read from isEditable() only when the model is first created; later
	 * changes to it do not reach an existing model.
	 */
	public EthernetModuleECUPortsTableModel getECUPortTableModel() {
		if (ecuPortTableModel == null) {
			ecuPortTableModel = new EthernetModuleECUPortsTableModel(
					isEditable());
		}
		return ecuPortTableModel;
	}

	public EthernetModuleSwitchPortsTableModel getSwitchPortTableModel() {
		if (switchPortTableModel == null) {
			switchPortTableModel = new EthernetModuleSwitchPortsTableModel(
					isEditable());
		}
		return switchPortTableModel;
	}
	
	public EthernetModuleIPAddressTableModel getIPAddressTableModel() {
		if (ipAddressTableModel == null) {
			ipAddressTableModel = new EthernetModuleIPAddressTableModel(
					isEditable());
		}
		return ipAddressTableModel;
	}

	/**
	 * Copies and sorts the module's CPU ports, loads them into the model, then recalculates column
	 * widths for the new contents.
	 */
	private void resetECUPortTable() {
		final List<Port> ports = new ArrayList<Port>(getModule().getECUPorts());
		Collections.sort(ports);
		getECUPortTableModel().resetPortItems(ports);
		EthernetHelper.recalculateColumnWidths(ecuPortsPanel.getSortingTable());
	}

	private void resetSwitchPortTable() {
		final List<Port> ports = new ArrayList<Port>(getModule().getSwitchPorts());
		Collections.sort(ports);
		getSwitchPortTableModel().resetPortItems(ports);
		EthernetHelper.recalculateColumnWidths(switchPortsPanel.getSortingTable());
		// Keep the target port choices of the CPU port table in step with the switch ports.
		ecuPortsPanel.getSortingTable().setTableCellEditor(3, new ElementCellEditor(getFactory(), new ArrayList<Port>(ports)));
	}
	
	private void resetIPAddressTable() {
		// The model is given the whole module and derives its rows from it; afterwards only the
		// two address columns, 2 and 3, are resized.
		getIPAddressTableModel().resetItems(module);
		EthernetHelper.autoResizeColumnWidths(ipAddressTable, 2, 3);
	}

	@Override
	protected void contextConfigChanged() {
		// After the base class reacts to the configuration change, only the CPU-port table is
		// repainted through updateUI.
		super.contextConfigChanged();
		ecuPortsPanel.getSortingTable().updateUI();
	}

	@Override
	public void disableInput() {
		super.disableInput();
		getECUPortsPanel().setUnchangeableColumns(new int[] {0,1,2,3});
		getSwitchPortsPanel().setUnchangeableColumns(new int[] {0,1,2,3});
		getIPAddressTable().setUnchangeableColumns(new int[] {0,1,2,3,4});
	}
}
