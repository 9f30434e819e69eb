/*
 * Swing panel that shows an ECU's DBC settings and the values the ECU computes for one of its
 * buses. setModel hands the ECU to setECU, which loads the two variant fields, resets every
 * computed field to a placeholder and refills the bus combo from the registered configuration.
 * Picking a bus registers it through the factory and runs computeConnectedBussesInfo inside a wait
 * indicator; that method fills the network-management and transport fields for CAN buses and finds
 * or creates the ECU's bus assignment so the gateway combo can show and edit it. The variant group
 * field and the variant default checkbox write straight into the ECU, while every other field is
 * display only. Components come from lazy getters, so each exists once and is shared by layout,
 * loading and listeners.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ECUBusAssignment;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementComboBoxRenderer;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel captioned "dbc" and classified as CAN; its layout is fixed in the constructor and its
 * content follows the ECU passed to setModel.
 */
public class ECUUIDBC extends CaptionPanel {
	/**
	 * Used only as the checkbox text, so the variant default checkbox shows no text beside its
	 * box.
	 */
	private static final String NULL_STRING = "";
	/**
	 * Loaded once for all instances; each getString call below throws MissingResourceException if
	 * its key is absent from the GUI bundle.
	 */
	private static ResourceBundle resGUI = ResourceBundle
			.getBundle("GUI");
	private JLabel connectedBussesLabel;
	private JComboBox connectedBussesComboBox;
	private JCheckBox variantDefaultCheckBox;
	private JLabel variantDefaultLabel;
	private JTextField variantGroupField;
	private JLabel variantGroupLabel;
	private JTextField nodeLayerModulesField;
	private JLabel ilusedLabel;
	private JLabel nmhnodeLabel;
	private JLabel nmnodeLabel;
	private JComponent separator_3_1;
	private JLabel vAGTP20_TargetAddressLabel;
	private JComponent separator_3;
	private JLabel nodeLayerModulesLabel;
	private JComponent separator_2;
	private JLabel nMStationAddressLabel;
	private JIntegerHexField nMStationAddressIntegerField;
	private JLabel nWMStationAddressCommentLabel;
	private JLabel nMNodeCommentLabel;
	private JCheckBox nMNodeCheckBox;
	private JLabel nMHNodeCommentLabel;
	private JCheckBox nMHNodeCheckBox;
	private JIntegerHexField vAGTP20_TargetAddressIntegerHexField;
	private JLabel vAGTP20_TargetAddressCommentLabel;
	/**
	 * Model of the panel, null until setModel is called; read by the bus and gateway listeners and
	 * written by the variant group and variant default listeners.
	 */
	private ECU ecu;
	private JLabel vsdeGatewayLabel;
	private JComboBox vsdeGateWayComboBox;
	private JComponent separatorVSDE;

	/**
	 * Create the panel.
	 */
	public ECUUIDBC() {
		super();
		setCaption("dbc");
		setPanelClassification(CAN);
		setBorder(Borders.DIALOG_BORDER);
		// Seven columns: components sit in columns 1, 3, 5 and 7, and columns 2, 4 and 6 are gaps.
		// The 33 row specs are addressed by position in the CellConstraints below, for example row
		// 17 is the seventeenth spec, so inserting or removing a spec shifts every later row used
		// in initialize.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("90dlu:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("70dlu:grow(1.0)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.MIN_ROWSPEC,
						FormFactory.MIN_ROWSPEC, FormFactory.MIN_ROWSPEC,
						FormFactory.MIN_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC, 
						FormFactory.DEFAULT_ROWSPEC, 
						FormFactory.RELATED_GAP_ROWSPEC,						
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, 
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC }));
		// FormLayout places components by their constraints, not by the order of add calls, so the
		// variant row can be added after initialize without moving anything.
		initialize();
		// Row 5 holds the variant group pair on the left half and the variant default pair on the
		// right half.
		add(getECUVariantGroupLabel(), new CellConstraints(1,5));
		add(getECUVariantGroupField(), new CellConstraints(3,5));
		add(getECUVariantDefaultLabel(), new CellConstraints(5,5));
		add(getECUVariantDefaultCheckBox(), new CellConstraints(7,5));
		setName("ECUUIDBC");
	}

	/**
	 * Initialize the components.
	 */
	private void initialize() {
		// Row 1 uses only the right half, putting the bus chooser beside the empty left columns.
		add(getConnectedBussesLabel(), new CellConstraints(5, 1));
		add(getConnectedBussesComboBox(), new CellConstraints(7,1));
		// A width of 7 makes the separator span from column 1 to column 7 across the whole form.
		add(getSeparator_3(), new CellConstraints(1, 3, 7, 1)); //$hide$
		
		// Network-management rows 17, 19 and 21 put the value in column 3 and let the comment
		// label span columns 5 to 7.
		add(getNMHNodeCheckBox(), new CellConstraints(3, 21));
		add(getNMHNodeCommentLabel(), new CellConstraints(5, 21, 3, 1));
		add(getNMNodeCheckBox(), new CellConstraints(3, 19));
		add(getNMNodeCommentLabel(), new CellConstraints(5, 19, 3, 1));
		add(getNWMStationAddressCommentLabel(), new CellConstraints(5, 17, 3, 1));
		add(getNMStationAddressIntegerField(), new CellConstraints(3, 17));
		// Explicit RIGHT alignment matches the right-aligned default of column 1 that the other
		// labels rely on.
		add(getNMStationAddressLabel(), new CellConstraints(1, 17,
				CellConstraints.RIGHT, CellConstraints.DEFAULT)); 
		add(getSeparator_2(), new CellConstraints(1, 15, 7, 1)); //$hide$
		add(getNodeLayerModulesLabel(), new CellConstraints(1, 7,
				CellConstraints.RIGHT, CellConstraints.DEFAULT)); 
		add(getNodeLayerModulesField(), new CellConstraints(3, 7));
		add(getNmnodeLabel(), new CellConstraints(1, 19));
		add(getNmhnodeLabel(), new CellConstraints(1, 21));
		add(getSeparator_3_1(), new CellConstraints(1, 25, 7, 1)); //$hide$
		add(getVAGTP20_TargetAddressLabel(), new CellConstraints(1, 27,
				CellConstraints.RIGHT, CellConstraints.DEFAULT)); 
		add(getVAGTP20_TargetAddressIntegerHexField(), new CellConstraints(3, 27));
		add(getVAGTP20_TargetAddressCommentLabel(), new CellConstraints(5, 27,3,1));
		
		// The gateway section uses rows 29 and 31, the last occupied rows; row 33 stays empty.
		add(getSeparatorVSDE(), new CellConstraints(1, 29, 7, 1));
		add(getVSDEGateWayLabel(), new CellConstraints(1, 31));
		add(getVSDEGateWayComboBox(), new CellConstraints(3, 31));
	}

	/**
	 * The cast throws ClassCastException for a non-ECU object, while null passes through and is
	 * handled in setECU.
	 */
	@Override
	public void setModel(Object pObject) {
		setECU((ECU) pObject);
	}

	/**
	 * With a null ECU the method only clears the field and returns, leaving whatever the widgets
	 * showed before.
	 */
	private void setECU(ECU pEcu) {
		this.ecu = pEcu;

		if (ecu == null) {
			return;
		}
				
		// Node layer modules are computed per bus, so the field is display only.
		getNodeLayerModulesField().setEnabled(false);
		
		// Programmatic setSelected does not fire an ActionEvent, so loading the value does not run
		// the checkbox listener that writes back to the ECU.
		getECUVariantDefaultCheckBox().setSelected(this.ecu.isDBCECUVariantDefault()); 
		getECUVariantGroupField().setText(this.ecu.getDBCECUVariantGroup());

		// Every computed field starts at 0 or unchecked, disabled, with the placeholder text from
		// ECU.Label.NochNichtBerechnet until a bus is chosen.
		getNMStationAddressIntegerField().setNumber(0);
		getNMStationAddressIntegerField().setEnabled(false);
		getNWMStationAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));

		getNMNodeCheckBox().setSelected(false);
		getNMNodeCheckBox().setEnabled(false);
		getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));

		getNMHNodeCheckBox().setSelected(false);
		getNMHNodeCheckBox().setEnabled(false);
		getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
		
		getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
		getVAGTP20_TargetAddressIntegerHexField().setEnabled(false);
		getVAGTP20_TargetAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
		
		// The combo is cleared and refilled with the buses of the current ECU.
		getConnectedBussesComboBox().removeAllItems();
		// The combo was just emptied, so the item-count check lets this fill run against the new
		// ECU.
		fillConnectedBussesComboBox();
		// The gateway choice stays cleared and disabled until a bus is selected. When this fires
		// the gateway listener, that listener writes nothing because the combo is disabled.
		getVSDEGateWayComboBox().setEnabled(false);
		getVSDEGateWayComboBox().setSelectedItem(null);
	}

	/**
	 * Keeps the bus chooser usable when input is disabled, so computed values can still be browsed
	 * in read-only mode.
	 */
	@Override
	public void disableInput() {
		super.disableInput();
		getConnectedBussesComboBox().setEnabled(true);
	}
	
	/**
	 * Each getter creates its component on first call and returns the same instance afterwards;
	 * the red italic text set here is replaced by setECU and computeConnectedBussesInfo once an
	 * ECU is loaded.
	 */
	protected JLabel getVAGTP20_TargetAddressCommentLabel() {
		if(vAGTP20_TargetAddressCommentLabel == null) {
			vAGTP20_TargetAddressCommentLabel = new JLabel();
			vAGTP20_TargetAddressCommentLabel.setForeground(Color.RED);
			vAGTP20_TargetAddressCommentLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
			vAGTP20_TargetAddressCommentLabel.setText("([gesendete EröffnungsTP-Botschaft].Identifier - 0x200)");
			vAGTP20_TargetAddressCommentLabel.setName("vAGTP20_TargetAddressCommentLabel");
		}
		return vAGTP20_TargetAddressCommentLabel;
	}
	/**
	 * Display field for the transport target address; setECU and computeConnectedBussesInfo set
	 * its number.
	 */
	protected JIntegerHexField getVAGTP20_TargetAddressIntegerHexField() {
		if(vAGTP20_TargetAddressIntegerHexField == null) {
			vAGTP20_TargetAddressIntegerHexField = new JIntegerHexField();
			vAGTP20_TargetAddressIntegerHexField.setName("vAGTP20_TargetAddressIntegerHexField");
		}
		return vAGTP20_TargetAddressIntegerHexField;
	}
	/**
	 * Display-only checkbox; setECU disables it and computeConnectedBussesInfo sets its state.
	 */
	protected JCheckBox getNMHNodeCheckBox() {
		if(nMHNodeCheckBox == null) {
			nMHNodeCheckBox = new JCheckBox();
			nMHNodeCheckBox.setName("nMHNodeCheckBox");
		}
		return nMHNodeCheckBox;
	}
	protected JLabel getNMHNodeCommentLabel() {
		if(nMHNodeCommentLabel == null) {
			nMHNodeCommentLabel = new JLabel();
			nMHNodeCommentLabel.setForeground(Color.RED);
			nMHNodeCommentLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
			nMHNodeCommentLabel.setText("(mindestens eine NMH-Botschaft gesendet)");
			nMHNodeCommentLabel.setName("nMHNodeCommentLabel");
		}
		return nMHNodeCommentLabel;
	}
	protected JCheckBox getNMNodeCheckBox() {
		if(nMNodeCheckBox == null) {
			nMNodeCheckBox = new JCheckBox();
			nMNodeCheckBox.setName("nMNodeCheckBox");
		}
		return nMNodeCheckBox;
	}
	protected JLabel getNMNodeCommentLabel() {
		if(nMNodeCommentLabel == null) {
			nMNodeCommentLabel = new JLabel();
			nMNodeCommentLabel.setForeground(Color.RED);
			nMNodeCommentLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
			nMNodeCommentLabel.setText("(mindestens eine NM-Botschaft gesendet)");
			nMNodeCommentLabel.setName("nMNodeCommentLabel");
		}
		return nMNodeCommentLabel;
	}
	/**
	 * Comment shown beside the station address; its colour switches between red and black
	 * depending on whether a CAN bus is selected.
	 */
	protected JLabel getNWMStationAddressCommentLabel() {
		if(nWMStationAddressCommentLabel == null) {
			nWMStationAddressCommentLabel = new JLabel();
			nWMStationAddressCommentLabel.setForeground(Color.RED);
			nWMStationAddressCommentLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
			nWMStationAddressCommentLabel.setText("([gesendete NM-Botschaft].Identifier - 0x400)");
			nWMStationAddressCommentLabel.setName("nWMStationAddressCommentLabel");
		}
		return nWMStationAddressCommentLabel;
	}
	/**
	 * Holds the station address computed for the selected CAN bus, or 0 otherwise.
	 */
	protected JIntegerHexField getNMStationAddressIntegerField() {
		if(nMStationAddressIntegerField == null) {
			nMStationAddressIntegerField = new JIntegerHexField();
			nMStationAddressIntegerField.setName("nMStationAddressIntegerField");
		}
		return nMStationAddressIntegerField;
	}
	protected JLabel getNMStationAddressLabel() {
		if(nMStationAddressLabel == null) {
			nMStationAddressLabel = new JLabel();
			nMStationAddressLabel.setName("NMStationAddressLabel");
			nMStationAddressLabel.setText("NmStationAddress");
		}
		return nMStationAddressLabel;
	}
	/**
	 * Titled separators are built by the JGoodies factory and sit on rows 3, 15, 25 and 29
	 * spanning all columns.
	 */
	protected JComponent getSeparator_2() {
		if(separator_2 == null) {
			separator_2 = DefaultComponentFactory.getInstance().createSeparator("IL");
			separator_2.setName("separator_2");
		}
		return separator_2;
	}
	protected JLabel getNodeLayerModulesLabel() {
		if(nodeLayerModulesLabel == null) {
			nodeLayerModulesLabel = new JLabel();
			nodeLayerModulesLabel.setText("NodeLayerModules");
			nodeLayerModulesLabel.setName("nodeLayerModulesLabel");
		}
		return nodeLayerModulesLabel;
	}
	protected JComponent getSeparator_3() {
		if(separator_3 == null) {
			separator_3 = DefaultComponentFactory.getInstance().createSeparator("Allgemein");
			separator_3.setName("separator_3");
		}
		return separator_3;
	}
	protected JComponent getSeparatorVSDE() {
		if(separatorVSDE == null) {
			separatorVSDE = DefaultComponentFactory.getInstance().createSeparator("VSDE & AUTOSAR");
			separatorVSDE.setName("separatorVSDE");
		}
		return separatorVSDE;
	}
	protected JLabel getVAGTP20_TargetAddressLabel() {
		if(vAGTP20_TargetAddressLabel == null) {
			vAGTP20_TargetAddressLabel = new JLabel();
			vAGTP20_TargetAddressLabel.setText("VAGTP20_TargetAddress");
			vAGTP20_TargetAddressLabel.setName("vAGTP20_TargetAddressLabel");
		}
		return vAGTP20_TargetAddressLabel;
	}
	protected JComponent getSeparator_3_1() {
		if(separator_3_1 == null) {
			separator_3_1 = DefaultComponentFactory.getInstance().createSeparator("TP");
			separator_3_1.setName("separator_3_1");
		}
		return separator_3_1;
	}
	protected JLabel getNmnodeLabel() {
		if(nmnodeLabel == null) {
			nmnodeLabel = new JLabel();
			nmnodeLabel.setText("NmNode");
			nmnodeLabel.setName("nmnodeLabel");
		}
		return nmnodeLabel;
	}
	protected JLabel getNmhnodeLabel() {
		if(nmhnodeLabel == null) {
			nmhnodeLabel = new JLabel();
			nmhnodeLabel.setText("NmhNode");
			nmhnodeLabel.setName("nmhnodeLabel");
		}
		return nmhnodeLabel;
	}
	protected JLabel getIlusedLabel() {
		if(ilusedLabel == null) {
			ilusedLabel = new JLabel();
			ilusedLabel.setText("ILUsed");
			ilusedLabel.setName("ilusedLabel");
		}
		return ilusedLabel;
	}
	/**
	 * Disabled by setECU; computeConnectedBussesInfo fills it with the string the ECU builds for
	 * the selected CAN bus.
	 */
	protected JTextField getNodeLayerModulesField() {
		if(nodeLayerModulesField == null) {
			nodeLayerModulesField = new JTextField();
			nodeLayerModulesField.setName("nodeLayerModulesField");
		}
		return nodeLayerModulesField;
	}
	protected JLabel getECUVariantGroupLabel() {
		if(variantGroupLabel == null) {
			variantGroupLabel = new JLabel();
			variantGroupLabel.setText("ECUVariantGroup");
			variantGroupLabel.setName("ECUVariantGroupLabel");
		}
		return variantGroupLabel;
	}
	/**
	 * The listener copies the whole field text into the ECU on every key release, so the model
	 * follows the field keystroke by keystroke.
	 */
	protected JTextField getECUVariantGroupField() {
		if(variantGroupField == null) {
			variantGroupField = new JTextField();
			variantGroupField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					ecu.setDBCECUVariantGroup(variantGroupField.getText());
				}
			});
			variantGroupField.setName("ECUVariantGroupField");
		}
		return variantGroupField;
	}
	protected JLabel getECUVariantDefaultLabel() {
		if(variantDefaultLabel == null) {
			variantDefaultLabel = new JLabel();
			variantDefaultLabel.setText("ECUVariantDefault");
			variantDefaultLabel.setName("ECUVariantDefaultLabel");
		}
		return variantDefaultLabel;
	}
	/**
	 * Writes the checkbox state into the ECU only on user action, since the programmatic
	 * setSelected in setECU fires no ActionEvent.
	 */
	protected JCheckBox getECUVariantDefaultCheckBox() {
		if(variantDefaultCheckBox == null) {
			variantDefaultCheckBox = new JCheckBox();
			variantDefaultCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ecu.setDBCECUVariantDefault(variantDefaultCheckBox.isSelected());
				}
			});
			variantDefaultCheckBox.setText(NULL_STRING);
			variantDefaultCheckBox.setName("ECUVariantDefaultCheckBox");
		}
		return variantDefaultCheckBox;
	}
	/**
	 * Items are null or BusWithMessageTriggerings, drawn by ElementComboBoxRenderer.
	 */
	protected JComboBox getConnectedBussesComboBox() {
		if (connectedBussesComboBox == null) {
			connectedBussesComboBox = new JComboBox<>();
			connectedBussesComboBox.setName("connectedBussesComboBox");
			connectedBussesComboBox.setRenderer(new ElementComboBoxRenderer());
			connectedBussesComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stays null when no ECU is loaded or the null entry is selected, which sends
					// computeConnectedBussesInfo into its reset branch.
					BusWithMessageTriggerings regBus = null;
					if ((ecu != null) && (getSelectedBus() != null)) {
						// The object returned by registerObject, not the combo item itself, is
						// what the computation and the bus assignment lookup receive.
						regBus = getFactory().registerObject(getSelectedBus());
					}
					// The finally block ends the wait indicator even when the computation throws.
					try{			
						UIController.startWaiting();	
						computeConnectedBussesInfo(UIController.getConfigurationRegistered(), regBus);
					}finally {
						UIController.stopWaiting();		
					}						
					

				}
			});
		}
		return connectedBussesComboBox;
	}
	protected JLabel getConnectedBussesLabel() {
		if (connectedBussesLabel == null) {
			connectedBussesLabel = new JLabel();
			connectedBussesLabel.setText(resGUI.getString("ECU.Label.ConnectedBusses"));
		}
		return connectedBussesLabel;
	}

	/**
	 * The item-count check skips the fill while items remain; setECU() and contextConfigChanged()
	 * empty the combo to force a new fill.
	 */
	private void fillConnectedBussesComboBox() {
		// nur 1x füllen, und dann bleibts bis zum context switch
		if (getConnectedBussesComboBox().getItemCount() == 0) {
			// The null entry is added first and always, so after any fill the combo holds at least
			// one item and later fills are skipped until something empties it; selecting this
			// entry means no bus.
			getConnectedBussesComboBox().addItem(null);
			// Without a factory only the null entry is offered.
			if (getFactory() == null) {
				return;
			}
			Bus firstBus = null;
			for (Bus bus : this.ecu
					.getBusses(UIController.getConfigurationRegistered())) {
				// Only buses with message triggerings are offered, which is what lets
				// getSelectedBus cast the selected item without a type check.
				if (bus instanceof BusWithMessageTriggerings) {
					if (firstBus == null) {
						firstBus = bus;
					}
					getConnectedBussesComboBox().addItem(bus);
				}
			}
		}
	}

	/**
	 * Returns null when the null entry or nothing is selected.
	 */
	private BusWithMessageTriggerings getSelectedBus() {
		return (BusWithMessageTriggerings) getConnectedBussesComboBox()
				.getSelectedItem();
	}

	/**
	 * Chooses one of three outcomes: no bus resets every field to the placeholder and disables the
	 * gateway combo; a CAN bus shows values the ECU computes for that bus and configuration in
	 * black; any other bus shows zeros and the ECU.Label.NichtFuerDiesenBus text in red. Only the
	 * two branches with a bus touch the bus assignment.
	 */
	private void computeConnectedBussesInfo(Configuration cfg,
			BusWithMessageTriggerings regBus) {
		if (regBus == null) {
			// nichts ausgewählt
			getNodeLayerModulesField().setText("");
			getNMStationAddressIntegerField().setNumber(0);

			getNWMStationAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNWMStationAddressCommentLabel().setForeground(Color.RED);

			getNMNodeCheckBox().setSelected(false);
			getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNMNodeCommentLabel().setForeground(Color.RED);

			getNMHNodeCheckBox().setSelected(false);
			getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNMHNodeCommentLabel().setForeground(Color.RED);

			getVAGTP20_TargetAddressCommentLabel().setForeground(Color.RED);
			getVAGTP20_TargetAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
			
			// Clearing the selection before disabling lets the gateway listener write a null
			// gateway to the assignment of a still-selected bus; disabling first would block that
			// write.
			getVSDEGateWayComboBox().setSelectedItem(null);
			getVSDEGateWayComboBox().setEnabled(false);	
				
		} else {
			// For example, selecting a non-CAN bus on an editable panel zeroes both address fields
			// and clears both checkboxes, yet still enables the gateway combo below.
			if (regBus instanceof CANBus) {

				getNodeLayerModulesField().setText(this.ecu.getDBCNodeLayerModulesAsString(cfg, (CANBus) regBus));
				getNMStationAddressIntegerField().setNumber(this.ecu.getDBCNmStationAddress(cfg, (CANBus) regBus));

				getNWMStationAddressCommentLabel().setText(resGUI.getString("ECU.Label.NWMStationAddressComment"));
				getNWMStationAddressCommentLabel().setForeground(Color.BLACK);

				getNMNodeCheckBox().setSelected(this.ecu.isDBCNmSendNode(cfg, (CANBus) regBus));
				getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NMNodeComment"));
				getNMNodeCommentLabel().setForeground(Color.BLACK);

				getNMHNodeCheckBox().setSelected(this.ecu.isDBCNmhSendNode(cfg, (CANBus) regBus));
				getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NMHNodeComment"));
				getNMHNodeCommentLabel().setForeground(Color.BLACK);
				
				getVAGTP20_TargetAddressCommentLabel().setText(resGUI.getString("ECU.Label.VAGTP20_TargetAddressComment"));
				getVAGTP20_TargetAddressCommentLabel().setForeground(Color.BLACK);
				// Unlike the calls above, this one receives the bus without a CANBus cast.
				getVAGTP20_TargetAddressIntegerHexField().setNumber(this.ecu.getDBCVAGTP20_TargetAddress(cfg, regBus));
				
			} else {
				// für diesen Bustyp ist das alles uninteressant
				getNodeLayerModulesField().setText("");
				getNMStationAddressIntegerField().setNumber(0);

				getNWMStationAddressCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNWMStationAddressCommentLabel().setForeground(Color.RED);

				getNMNodeCheckBox().setSelected(false);
				getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNMNodeCommentLabel().setForeground(Color.RED);

				getNMHNodeCheckBox().setSelected(false);
				getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNMHNodeCommentLabel().setForeground(Color.RED);

				getVAGTP20_TargetAddressCommentLabel().setForeground(Color.RED);
				getVAGTP20_TargetAddressCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
			}					
			
			// The gateway can be edited for any selected bus, CAN or not, as long as the panel is
			// editable.
			getVSDEGateWayComboBox().setEnabled(isEditable());
			// If the ECU has no assignment for this bus, a new one linking ECU and bus is created
			// and registered with the factory as a new object, so later selections of the same bus
			// can look it up.
			ECUBusAssignment busAssignment = ecu.getBusAssignment(regBus);
			if(busAssignment == null) {
				busAssignment = new ECUBusAssignment();
				busAssignment.setEcu(ecu);
				busAssignment.setBus(regBus);
				getFactory().registerNewObject(busAssignment);
			}
			// When this fires the gateway listener while the combo is enabled, the listener writes
			// back the gateway value just read from the assignment.
			getVSDEGateWayComboBox().setSelectedItem(busAssignment.getGateway());
						
		}
	}

	/**
	 * The bus list depends on the registered configuration, so a configuration change empties and
	 * refills the combo for the loaded ECU; the computed fields are not recomputed here.
	 */
	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		if (ecu != null) {
			getConnectedBussesComboBox().removeAllItems();
			// refresh combobox
			fillConnectedBussesComboBox();
		}
	}
	protected JLabel getVSDEGateWayLabel() {
		if(vsdeGatewayLabel == null) {
			vsdeGatewayLabel = new JLabel();
			vsdeGatewayLabel.setText("Gateway Verhalten");
			vsdeGatewayLabel.setName("vsdeGatewayLabel");
		}
		return vsdeGatewayLabel;
	}
	/**
	 * Offers every GatewayMarker enum constant; setSelectedItem(null) clears the selection to show
	 * that no gateway value is displayed.
	 */
	protected JComboBox getVSDEGateWayComboBox() {
		if(vsdeGateWayComboBox == null) {
			vsdeGateWayComboBox = new JComboBox<>(ECUBusAssignment.GatewayMarker.values());
			vsdeGateWayComboBox.setName("vsdeGateWayComboBox");
			vsdeGateWayComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The gateway is written only to an existing assignment for the selected bus.
					// Events fired while the combo is disabled, while no bus is selected, or before
					// an assignment exists, change nothing.
					if (getVSDEGateWayComboBox().isEnabled() && (getSelectedBus() != null) && (ecu.getBusAssignment(getSelectedBus()) != null)) {
						// The selected item is cast without a check because the combo holds only
						// GatewayMarker constants or no selection, and a null selection is stored
						// as a null gateway.
						ECUBusAssignment busAssignment = ecu.getBusAssignment(getSelectedBus());
						busAssignment.setGateway((ECUBusAssignment.GatewayMarker)getVSDEGateWayComboBox().getSelectedItem());
					}
				}
			});
		}
		return vsdeGateWayComboBox;
	}

}
