/*
 * Panel showing timeout-related data for one ECU. A checkbox is bound to the ECU's
 * COMPUTE_UNSPECIFIED_REF property, a combo lists the buses the ECU has in the factory's
 * configuration, and a table lists mapped Rx attributes without add or remove buttons. Choosing a
 * bus in the combo registers it with the factory and hands it to the table model. setModel and a
 * context-configuration change rebind the combo, the model and the checkbox to the ECU. Each fill
 * puts a null entry first and then selects the first bus found, so the table starts on that bus.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.common.ConfigurableCheckBox;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementComboBoxRenderer;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.global.panels.subpanels.MappedRxAttributeTableModel;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMappedRxAttribute;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ECUUITimeout extends CaptionPanel {
	
	/**
	 * Loaded once when the class initializes. A missing "GUI" bundle makes class initialization
	 * fail with MissingResourceException.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	private JLabel connectedBussesLabel;
	private JComboBox connectedBussesComboBox;
	private JLabel ruleLabel;
	private PanelTableEditMappedRxAttribute mappedRxTable;
	private ConfigurableCheckBox ruleCheckBox;	
	private ECU ecu;
	private MappedRxAttributeTableModel mappedRxAttributeTableModel;

	public ECUUITimeout() {
		super();	
		this.setPanelClassification(TRIGGERINGS);
		
		setCaption(resGUI.getString("ECU.TabPane.Timeout"));
		
		this.setBorder(Borders.DIALOG_BORDER);		
		// The layout is set before initialize because initialize adds components with cell
		// constraints. Rows 1 and 3 hold label and control pairs, and row 5 holds the table and
		// takes all extra height.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("left:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)")}, 
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,							
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,						
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)")}));	
		
		initialize();
		
		setName("ECUUIDBC");
	}

	/**
	 * This method initialize this panel
	 * 
	 */
	private void initialize() {
		// An empty CellConstraints defaults to cell 1,1. The checkbox sits in column 3,
		// left-aligned, so it does not stretch across the growing column.
		add(getRuleLabel(), new CellConstraints());
		add(getRuleCheckBox(), new CellConstraints(3,1, CellConstraints.LEFT, CellConstraints.DEFAULT));
		
		add(getConnectedBussesLabel(), new CellConstraints(1, 3));
		add(getConnectedBussesComboBox(), new CellConstraints(3, 3));
		
		add(getMappedRxTable(), new CellConstraints(1, 5, 3, 1));		
	}
	
	/**
	 * Initialize the ecu to be shown
	 * 
	 * @param pObject
	 */
	public void setModel(Object pObject) {
		setECU((ECU) pObject);
	}
	
	/**
	 * Initialize the ecu to be shown
	 * 
	 * @param pEcu The ecu to be shown in this tab
	 */
	private void setECU(ECU pEcu) {
		// References are compared before ecu is overwritten. That comparison decides whether the
		// bus list is kept or rebuilt.
		boolean otherEcu = pEcu != ecu;
		this.ecu = pEcu;
		if (ecu == null)
			return;
		// Showing the tab again sets the same ECU and keeps the chosen bus; another ECU gets its
		// own buses.
		if (otherEcu)
			getConnectedBussesComboBox().removeAllItems();
		// For the same ECU the combo still holds items, so this call changes nothing and the
		// chosen bus survives.
		fillConnectedBussesComboBox();
		// Binds the checkbox to the ECU property COMPUTE_UNSPECIFIED_REF, and the model is
		// re-pointed at the ECU.
		getRuleCheckBox().init(ecu, ECU.COMPUTE_UNSPECIFIED_REF);
		getMappedRxAttributeTableModel().setEcu(ecu);
	}
	
	public void disableInput() {
	    super.disableInput();
	    // Re-enabled after the superclass call, so the bus choice stays usable whatever the
	    // superclass switched off.
	    getConnectedBussesComboBox().setEnabled(true);
	}

	/**
	 * returns the mapped attribute table
	 * @return table
	 */
	private PanelTableEditMappedRxAttribute getMappedRxTable() {
		if (mappedRxTable == null) {
			mappedRxTable = new PanelTableEditMappedRxAttribute();
			mappedRxTable.setModel(getMappedRxAttributeTableModel());	
			JNewSortingTable table = mappedRxTable.getSortingTable();
			// Columns are rebuilt from the model before widths are set. Indices 3 to 6 therefore
			// refer to that model's columns, which must number at least seven.
			table.createDefaultColumnsFromModel();
			table.getColumnModel().getColumn(4).setPreferredWidth(50);
			table.getColumnModel().getColumn(5).setPreferredWidth(48);
			table.getColumnModel().getColumn(6).setPreferredWidth(20);
			TableColumn defaultTimeoutCol = table.getColumnModel().getColumn(3);
			defaultTimeoutCol.setPreferredWidth(50);
			defaultTimeoutCol.setCellRenderer(new DefaultTableCellRenderer() {
								
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// DefaultTableCellRenderer returns itself, so setHorizontalAlignment on this
					// renderer also right-aligns the returned label. Every value in the
					// default-timeout column is drawn in the not-in-configuration color.
					JLabel cellRenderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					cellRenderer.setForeground(ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
					
					setHorizontalAlignment(SwingConstants.RIGHT);
					
					return cellRenderer;
				}
			});
			
			mappedRxTable.setName("mappedRxTable");
			// hide add and remove buttons
			mappedRxTable.getAddButton().setVisible(false);
			mappedRxTable.getRemoveButton().setVisible(false);
		}
		return mappedRxTable;
		
	}
	
	public MappedRxAttributeTableModel getMappedRxAttributeTableModel() {
		if (mappedRxAttributeTableModel == null) {
			mappedRxAttributeTableModel = new MappedRxAttributeTableModel();
		}
		return mappedRxAttributeTableModel;
	}
	
	
	private JLabel getRuleLabel() {
		if (ruleLabel == null) {
			ruleLabel = new JLabel();
			ruleLabel.setText("Default-Wert für \"Rx-Mapped Attribute\" im dbc:");
			ruleLabel.setName("ruleLabel");
		}
		return ruleLabel;
	}
		
	private JComboBox<Bus> getConnectedBussesComboBox() {
		if (connectedBussesComboBox == null) {
			connectedBussesComboBox = new JComboBox<Bus>();
			connectedBussesComboBox.setName("connectedBussesComboBox");
			connectedBussesComboBox.setRenderer(new ElementComboBoxRenderer());
			connectedBussesComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Bus sel = (Bus)(((JComboBox)e.getSource()).getSelectedItem());
					// Selections made before an ECU or factory is available are ignored.
					if (ecu == null || getFactory() == null)
						return;
					try {
						// The finally block ends the waiting state even when registering the bus
						// or setting it on the model throws.
						UIController.startWaiting();			
						// The bus is registered with the factory before it reaches the table
						// model. The leading null entry instead passes null, which clears the
						// model's bus.
						computeConnectedBussesInfo(sel != null ? getFactory().registerObject(sel) : null);
					} finally {
						UIController.stopWaiting();
					}
				}
			});
		}
		return connectedBussesComboBox;
	}
		
	private JLabel getConnectedBussesLabel() {
		if (connectedBussesLabel == null) {
			connectedBussesLabel = new JLabel();
			connectedBussesLabel.setText(resGUI.getString("ECU.Label.ConnectedBusses"));
		}
		return connectedBussesLabel;
	}
	
	private void fillConnectedBussesComboBox() {
		// The combo is only filled when empty. setECU, for another ECU, and contextConfigChanged
		// empty it before refilling it.
		if (getConnectedBussesComboBox().getItemCount() == 0 ) {
			// The null entry is added before the factory check, so it is always the first item in
			// the list.
			getConnectedBussesComboBox().addItem(null);
			if (getFactory() == null) 
				return;
			// Buses are read from the factory's original version of the ECU for the factory's
			// current configuration.
			final ECU orgECU = getFactory().getOriginalVersionOfObject(ecu);
			Bus firstBus = null;
			for (Bus bus : orgECU.getBusses(getFactory().getConfiguration())) {
				if (firstBus == null) 
					firstBus = bus;
				getConnectedBussesComboBox().addItem(bus);
			}
			if(firstBus != null) 
				getConnectedBussesComboBox().setSelectedItem(firstBus);
		}
	}
			
	private void computeConnectedBussesInfo(Bus bus) {
		getMappedRxAttributeTableModel().setBus(bus);
	}

	protected void contextConfigChanged() {		
		super.contextConfigChanged();
		if (ecu != null) {
			// The bus list depends on the configuration, so the combo is emptied to make
			// fillConnectedBussesComboBox rebuild it. The model and checkbox are then refreshed
			// for the same ECU.
			getConnectedBussesComboBox().removeAllItems();
			fillConnectedBussesComboBox();			
			getMappedRxAttributeTableModel().setEcu(ecu);
			getRuleCheckBox().updateUI();
		} 
	}
	
	private ConfigurableCheckBox getRuleCheckBox() {
		if (ruleCheckBox == null) {
			ruleCheckBox = new ConfigurableCheckBox();
			ruleCheckBox.setName("ruleCheckBox");
			ruleCheckBox.setText("LAH-Regel (kein Haken: Befüllung mit 0)");
		}
		return ruleCheckBox;
	}
}
