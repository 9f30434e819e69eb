/*
 * Panel with four radio buttons above a default-values table; choosing a button loads the
 * default-values element named by that button's text and installs the matching table model for
 * message/frame/PDU, CAN, FlexRay or Ethernet. setModel has to run before any button is used: it
 * stores the Configuration, gives it to the table, and clicks the message/frame/PDU button so the
 * table is filled. The buttons, panels and table are built lazily and cached in fields, and the
 * button group lets only one choice be selected at a time. A left-button double-click on a row
 * runs the table's edit action.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConfigurationDefaultValuesUI extends CaptionPanel {

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	private Configuration configuration;
	
	private JPanel selectPanel;
	
	private JComponent selectSeparator;
	
	private JRadioButton messageFramePduRButton;

	private JRadioButton canRButton;

	private JRadioButton frRButton;

	private JRadioButton ethRButton;
	
	private ButtonGroup tableElementButtonGroup;
	
	private JPanel tablePanel;
	
	private JComponent tableSeparator;
	
	private PanelTableDefaultValues defValuesTable;
	
	private DefaultValuesElement defValueElement;
	
	public ConfigurationDefaultValuesUI() {
		initialize();
		
		setName("DefaultValuesSpecifierUI");
	}
	
	private void initialize(){
		//======== DefaultValuesSpecifierUI ========
		setCaption(resGUI.getString("ConfigurationDefaultValuesUI.tabName"));
		setPanelClassification(DEFAULT_VALUES);	
		setBorder(Borders.DIALOG_BORDER);
		// One stretching column; row 1 holds the selection panel, row 2 is a gap, and row 3 grows
		// to hold the table panel.
		setLayout(new FormLayout(			
			new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)"),
			},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"),
			}));
		
		add(getSelectPanel(), new CellConstraints(1,1));
		
		add(getTablePanel(), new CellConstraints(1,3));
		
		// The getters return the cached buttons already placed in the select panel, so the group
		// and the panel share the same four instances.
		getTableElementButtonGroup().add(getMessageFramePduRButton());
		getTableElementButtonGroup().add(getCanRButton());
		getTableElementButtonGroup().add(getFrRButton());
		getTableElementButtonGroup().add(getEthRButton());
		
	}
		
	protected JPanel getSelectPanel(){
		if (selectPanel == null){
			selectPanel = new JPanel();
			selectPanel.setName("SelectPanel");
			// Nine columns: row 1 is the separator across all of them, and row 3 puts the buttons
			// in columns 3, 5, 7 and 9, leaving column 1 empty as an indent while the last column
			// takes the spare width.
			selectPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.UNRELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),
				},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					}));
			
			selectPanel.add(getSelectSeparator(),new CellConstraints(1,1,9,1));
			
			selectPanel.add(getMessageFramePduRButton(), new CellConstraints(3,3));
			selectPanel.add(getCanRButton(), new CellConstraints(5,3));
			selectPanel.add(getFrRButton(), new CellConstraints(7,3));
			selectPanel.add(getEthRButton(), new CellConstraints(9,3));
			
		}
		return selectPanel;
	}
	
	protected JComponent getSelectSeparator() {
		if (selectSeparator == null) {
			selectSeparator = DefaultComponentFactory.getInstance().createSeparator("Auswahl");
			selectSeparator.setName("selectSeparator");
		}
		return selectSeparator;
	}
	
	private ButtonGroup getTableElementButtonGroup() {
		if ( tableElementButtonGroup == null ) {
			tableElementButtonGroup = new ButtonGroup();
		}
		return tableElementButtonGroup;
	}
	
	protected JRadioButton getMessageFramePduRButton() {
		if (messageFramePduRButton == null) {
			
			messageFramePduRButton = new JRadioButton();
			
			messageFramePduRButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The button label doubles as the element name looked up in the factory, so
					// changing the text changes which element is loaded. The lookup must come
					// first because the new model reads the defValueElement field.
					setDefValueElement(getMessageFramePduRButton().getText());
					MessageDefValuesSetterUITableModel tableModel = new MessageDefValuesSetterUITableModel(configuration, defValueElement);
					setTableModel(tableModel);
					getTable().updateButtons();
				}
			});
			
			messageFramePduRButton.setText("Botschaft/Frame/PDU");
			messageFramePduRButton.setName("messageFramePduRButton");
		}
		return messageFramePduRButton;
	}

	/**
	 * Takes the first element with this name. A data set without one (a file's; the database's
	 * setup makes them) shows an empty table.
	 */
	private void setDefValueElement(String name) {
		Collection<DefaultValuesElement> res =
			getFactory().readAllObjectsWithAttribute(
				DefaultValuesElement.class, DefaultValuesElement.NAME_REF, name);
		// With no match, a new element with this name and initialized associations is used without
		// being registered with the factory.
		if (res.isEmpty()) {
			defValueElement = new DefaultValuesElement();
			defValueElement.setName(name);
			defValueElement.initializeAssociations();
			return;
		}
		// If several match, only the first from the iterator is used, and the object returned by
		// registerObject is the one kept for the table model.
		defValueElement = getFactory().registerObject(res.iterator().next());
	}

	protected JRadioButton getCanRButton() {
		if (canRButton == null) {
			
			canRButton = new JRadioButton();
			
			canRButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same sequence as the message button: look up by label "CAN", build the CAN
					// model, install it, refresh the table's buttons.
					setDefValueElement(getCanRButton().getText());
					CANDefValuesSetterUITableModel tableModel = new CANDefValuesSetterUITableModel(configuration, defValueElement);
					setTableModel(tableModel);
					getTable().updateButtons();
				}
			});
			
			canRButton.setText("CAN");
			canRButton.setName("canRButton");
		}
		return canRButton;
	}

	protected JRadioButton getFrRButton() {
		if (frRButton == null) {
			
			frRButton = new JRadioButton();
			
			frRButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same sequence, with the "FlexRay" label and the FlexRay model.
					setDefValueElement(getFrRButton().getText());
					FlexRayDefValuesSetterUITableModel tableModel = new FlexRayDefValuesSetterUITableModel(configuration, defValueElement);
					setTableModel(tableModel);
					getTable().updateButtons();
				}
			});
			
			frRButton.setText("FlexRay");
			frRButton.setName("frRButton");
		}
		return frRButton;
	}

	protected JRadioButton getEthRButton() {
		if (ethRButton == null) {
			
			ethRButton = new JRadioButton();
			
			ethRButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same sequence, with the "Ethernet" label and the Ethernet model.
					setDefValueElement(getEthRButton().getText());
					EthDefValuesSetterUITableModel tableModel = new EthDefValuesSetterUITableModel(configuration, defValueElement);
					setTableModel(tableModel);
					getTable().updateButtons();
				}
			});
			
			ethRButton.setText("Ethernet");
			ethRButton.setName("ethRButton");
		}
		return ethRButton;
	}

	
	@Override
	public void setModel(Object object) {
		// Any object other than a Configuration fails here with a ClassCastException. The field
		// must be set before the click below, because the listener passes it to the new table
		// model.
		configuration =	(Configuration)object;
		
		getTable().setCfg(configuration);
		
		// doClick runs the action listener, so each call reselects the message/frame/PDU button
		// and rebuilds its table for the new configuration.
		getMessageFramePduRButton().doClick();
	}	
	
	private void setTableModel(DefaultValuesSetterUITableModel tableModel) {
		// The factory goes onto the model before the model is installed, and the table gets the
		// model's refs so its attribute columns match the model's columns.
		tableModel.setFactory(getFactory());
		getTable().setModel(tableModel);
		getTable().setRefs(tableModel.getRefs());
	}
	
	protected JPanel getTablePanel() {
		if (tablePanel == null){
			tablePanel = new JPanel();
			tablePanel.setName("TablePanel");
			// Separator in row 1, table in row 3, which grows to take the remaining height.
			tablePanel.setLayout(new FormLayout(
				new ColumnSpec[] {
					ColumnSpec.decode("default:grow(1.0)"),
				},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
					}));
		}
		
		tablePanel.add(getTableSeparator(),new CellConstraints(1,1,1,1));
		
		tablePanel.add(getTable(),new CellConstraints(1,3));
		
		return tablePanel;
	}
	
	protected JComponent getTableSeparator() {
		if (tableSeparator == null) {
			tableSeparator = DefaultComponentFactory.getInstance().createSeparator("Voreinstellungstabelle");
			tableSeparator.setName("tableSeparator");
		}
		return tableSeparator;
	}
	
	private PanelTableDefaultValues getTable() {
		if (defValuesTable == null) {
			// Created once, so the mouse listener below is registered only at creation.
			defValuesTable = new PanelTableDefaultValues();
			defValuesTable.setName("defValuesTable");
		
			//provide for doubleclick -> call beans editor
			JNewSortingTable table = defValuesTable.getSortingTable();
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a left-button double-click triggers editing; a third rapid click
					// reports a count of 3 and is ignored.
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						defValuesTable.performEditAction();
					}
				}
			});
		}
		return this.defValuesTable;
	}
}
