/*
 * Swing panel that shows and edits the network settings of one ECU model object. It has a general
 * section and three collapsible sections for CAN, LIN and FlexRay. setModel passes the ECU to
 * setECU, which resets the computed CAN fields, rebuilds the connected-bus list and loads the LIN
 * and FlexRay values. setECU then opens or collapses each section depending on whether the ECU has
 * buses of that kind in the registered configuration. Picking a bus registers it with the factory
 * and recomputes the CAN-only fields and the gateway choice for that ECU and bus. Widgets are
 * built lazily by getters and cached in fields, and most listeners write user edits straight into
 * the ECU.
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
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.ConfigurableCheckBoxAndTextPanel;
import de.evrirel.eedb.network.ui.common.ConfigurableToOnePanel;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementComboBoxRenderer;
import de.tellevo.swing.CollapsablePanel;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Caption panel holding one ECU. Every widget below is created once by its getter and reused, so
 * getters may be called freely from layout code and from update methods.
 */
public class ECUUINetwork extends CaptionPanel {

	private static final String NULL_STRING = "";

	/**
	 * Loaded once per class from the "GUI" bundle. getString throws MissingResourceException for
	 * any key the bundle lacks, so each key used below must exist there.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * ECU being shown. It stays null until setModel is called and is read by the update methods
	 * and most listeners.
	 */
	private ECU ecu;

	private JPanel generalPanel;

	private JComponent separatorGeneral;

	private JTextField variantGroupField;

	private JLabel variantGroupLabel;

	private JCheckBox variantDefaultCheckBox;

	private JLabel variantDefaultLabel;

	private JLabel connectedBussesLabel;

	private JComboBox connectedBussesComboBox;

	private JComponent separatorVSDE;

	private JLabel vsdeGatewayLabel;

	private JComboBox vsdeGateWayComboBox;

	private CollapsablePanel canCollapsablePanel;

	private JComponent separatorIL;

	private JLabel nMStationAddressLabel;

	private JIntegerHexField nMStationAddressIntegerField;

	private JLabel nWMStationAddressCommentLabel;

	private JLabel nmnodeLabel;

	private JLabel nMNodeCommentLabel;

	private JCheckBox nMNodeCheckBox;

	private JLabel nmhnodeLabel;

	private JLabel nMHNodeCommentLabel;

	private JCheckBox nMHNodeCheckBox;

	private JLabel nodeLayerModulesLabel;

	private JTextField nodeLayerModulesField;

	private JComponent separatorTP;

	private JLabel vAGTP20_TargetAddressLabel;

	private JIntegerHexField vAGTP20_TargetAddressIntegerHexField;

	private JLabel vAGTP20_TargetAddressCommentLabel;

	/**
	 * Built once, but its content panel is refilled on each getLinPanel call.
	 */
	private CollapsablePanel linCollapsablePanel;

	private JLabel slaveLabel = null;

	private JCheckBox slaveCheckBox = null;

	private ConfigurableCheckBoxAndTextPanel wusPanel;

	private JTextField parameterTextField;

	private JButton parameterButton;

	private JLabel parameterLabel;

	private JLabel wusLabel;

	private CollapsablePanel frCollapsablePanel;

	/**
	 * FlexRay parameter editor, refilled with the current ECU by updateContent.
	 */
	private ConfigurableToOnePanel parameterPanel;

	/**
	 * The whole layout is built eagerly here, so every section and widget exists before any model
	 * is set.
	 */
	public ECUUINetwork() {
		super();
		initialize();
		setName("ECUUINetwork");
	}

	/**
	 * Uses a one-column grid of five rows. Row 2 gets no component and stays an empty
	 * default-height row between the general section and the CAN section.
	 */
	private void initialize() {
		setCaption("Netzwerk");
		setPanelClassification(BUSSES);
		setBorder(Borders.DIALOG_BORDER);
		setLayout(new FormLayout(
			new ColumnSpec[] {
								ColumnSpec.decode("fill:default:grow(1.0)"),},
			new RowSpec[] {
								RowSpec.decode("fill:default:grow(0.0)"),
								FormFactory.DEFAULT_ROWSPEC,
								RowSpec.decode("fill:default:grow(0.0)"),
								RowSpec.decode("fill:default:grow(0.0)"),
								RowSpec.decode("fill:default:grow(0.0)"),}));
		this.add(getGeneralPanel(), new CellConstraints(1, 1));
		this.add(getCanPanel(), new CellConstraints(1, 3));
		this.add(getLinPanel(), new CellConstraints(1, 4));
		this.add(getFrPanel(), new CellConstraints(1, 5));
	}

	/**
	 * Any object that is not an ECU makes the cast throw ClassCastException.
	 */
	@Override
	public void setModel(Object pObject) {
		setECU((ECU) pObject);
	}

	public final ECU getECU() {
		return this.ecu;
	}

	/**
	 * Order matters here: the computed CAN fields are reset before the bus list is rebuilt, and
	 * the LIN and FlexRay values are loaded before the sections are opened or collapsed. A null
	 * ECU returns at once and leaves every widget showing the previous ECU's values.
	 */
	private void setECU(ECU pEcu) {
		this.ecu = pEcu;
		if(this.ecu == null) {
			return;
		}

		// Node layer modules are only displayed, and computeConnectedBussesInfo fills them per
		// selected bus.
		getNodeLayerModulesField().setEnabled(false);
		//
		getECUVariantDefaultCheckBox().setSelected(this.ecu.isDBCECUVariantDefault());
		getECUVariantGroupField().setText(this.ecu.getDBCECUVariantGroup());
		//
		getNMStationAddressIntegerField().setNumber(0);
		getNMStationAddressIntegerField().setEnabled(false);
		getNWMStationAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
		//
		getNMNodeCheckBox().setSelected(false);
		getNMNodeCheckBox().setEnabled(false);
		getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
		//
		getNMHNodeCheckBox().setSelected(false);
		getNMHNodeCheckBox().setEnabled(false);
		getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
		//
		getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
		getVAGTP20_TargetAddressIntegerHexField().setEnabled(false);
		getVAGTP20_TargetAddressCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));

		// The combo box is cleared and refilled with the buses of the current ECU.
		getConnectedBussesComboBox().removeAllItems();
		// fillConnectedBussesComboBox adds items only when the combo is empty. Without the
		// removeAllItems call above, the previous ECU's buses would stay listed.
		fillConnectedBussesComboBox();
		// No bus is selected after a refill, so the gateway combo is blanked and disabled.
		// computeConnectedBussesInfo enables it again once a bus is chosen.
		getVSDEGateWayComboBox().setSelectedItem(null);
		getVSDEGateWayComboBox().setEnabled(false);

		// updateValues dereferences the ECU and relies on the null return above.
		updateValues();
		updateContent();

		// Each section ends up expanded only if the ECU has at least one bus of the given class.
		// For example, an ECU with one CAN bus and no LIN or FlexRay buses shows only the CAN
		// section open.
		updateSplitPane(getFrPanel(), FlexRayChannel.class); // FlexRay-Section
		updateSplitPane(getLinPanel(), LINBus.class); // LIN-Section
		updateSplitPane(getCanPanel(), CANBus.class); // CAN-Section
	}

	/**
	 * After the base class disables input, the bus selector alone is enabled again, so buses can
	 * still be switched to view their computed values.
	 */
	@Override
	public void disableInput() {
		super.disableInput();
		getConnectedBussesComboBox().setEnabled(true);
	}

	/**
	 * Seven-column grid. Both separators span all seven columns, the variant group and default
	 * pairs share row 3, the bus selector sits on row 5 and the gateway selector on row 9.
	 */
	protected JPanel getGeneralPanel() {
		if(generalPanel == null) {
			generalPanel = new JPanel();
			generalPanel.setName("generalPanel");
			generalPanel.setBorder(null);
			generalPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("150dlu"),
									ColumnSpec.decode("20dlu"),
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("30dlu:grow(1.0)"),},
				new RowSpec[] {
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
									FormFactory.RELATED_GAP_ROWSPEC,}));
			generalPanel.add(getSeparatorGeneral(), new CellConstraints(1, 1, 7, 1));
			generalPanel.add(getECUVariantGroupLabel(), new CellConstraints(1, 3));
			generalPanel.add(getECUVariantGroupField(), new CellConstraints(3, 3));
			generalPanel.add(getECUVariantDefaultLabel(), new CellConstraints(5, 3));
			generalPanel.add(getECUVariantDefaultCheckBox(), new CellConstraints(7, 3));
			generalPanel.add(getConnectedBussesLabel(), new CellConstraints(1, 5));
			generalPanel.add(getConnectedBussesComboBox(), new CellConstraints(3, 5));
			generalPanel.add(getSeparatorVSDE(), new CellConstraints(1, 7, 7, 1));
			generalPanel.add(getVSDEGateWayLabel(), new CellConstraints(1, 9));
			generalPanel.add(getVSDEGateWayComboBox(), new CellConstraints(3, 9));
		}
		return generalPanel;
	}

	protected JComponent getSeparatorGeneral() {
		if(separatorGeneral == null) {
			separatorGeneral = createBlueSeparator("Allgemein");
			separatorGeneral.setName("separatorGeneral");
		}
		return separatorGeneral;
	}

	protected JLabel getECUVariantGroupLabel() {
		if(variantGroupLabel == null) {
			variantGroupLabel = new JLabel();
			variantGroupLabel.setText("ECUVariantGroup");
			variantGroupLabel.setName("ECUVariantGroupLabel");
		}
		return variantGroupLabel;
	}

	protected JTextField getECUVariantGroupField() {
		if(variantGroupField == null) {
			variantGroupField = new JTextField();
			// Every key release copies the whole text into the ECU, so the model follows each
			// keystroke without a separate commit step.
			variantGroupField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					ECUUINetwork.this.ecu.setDBCECUVariantGroup(variantGroupField.getText());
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

	protected JCheckBox getECUVariantDefaultCheckBox() {
		if(variantDefaultCheckBox == null) {
			variantDefaultCheckBox = new JCheckBox();
			// Each click on the check box copies its new state into the ECU.
			variantDefaultCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ECUUINetwork.this.ecu
					.setDBCECUVariantDefault(variantDefaultCheckBox.isSelected());
				}
			});
			variantDefaultCheckBox.setText(NULL_STRING);
			variantDefaultCheckBox.setName("ECUVariantDefaultCheckBox");
		}
		return variantDefaultCheckBox;
	}

	protected JComboBox getConnectedBussesComboBox() {
		if(connectedBussesComboBox == null) {
			connectedBussesComboBox = new JComboBox();
			connectedBussesComboBox.setName("connectedBussesComboBox");
			connectedBussesComboBox.setRenderer(new ElementComboBoxRenderer());
			// With an ECU and a non-empty entry selected, the factory returns the registered
			// counterpart of the bus. Only that object, never the combo item, is passed on. Any
			// other case leaves regBus null, which resets the CAN fields.
			connectedBussesComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					BusWithMessageTriggerings regBus = null;
					if((ecu != null) && (getSelectedBus() != null)) {
						regBus = getFactory().registerObject(getSelectedBus());
					}
					// stopWaiting sits in finally, so the waiting state ends even if the
					// computation throws.
					try {
						UIController.startWaiting();
						computeConnectedBussesInfo(UIController.getConfigurationRegistered(),
							regBus);
					} finally {
						UIController.stopWaiting();
					}
				}
			});
		}
		return connectedBussesComboBox;
	}

	protected JLabel getConnectedBussesLabel() {
		if(connectedBussesLabel == null) {
			connectedBussesLabel = new JLabel();
			connectedBussesLabel.setText(resGUI.getString("ECU.Label.ConnectedBusses"));
		}
		return connectedBussesLabel;
	}

	/**
	 * Refills only an empty combo. The first entry is always null, and it stands for "no bus
	 * selected".
	 */
	private void fillConnectedBussesComboBox() {
		if(getConnectedBussesComboBox().getItemCount() == 0) {
			// add empty entry
			getConnectedBussesComboBox().addItem(null);
			// Without a factory, the list holds only the empty entry.
			if(getFactory() == null) { return; }

			Bus firstBus = null;

			// Only BusWithMessageTriggerings buses are listed. getSelectedBus casts the selected
			// item to that type, so other bus kinds must not be added.
			for(Bus bus : ecu.getBusses(UIController.getConfigurationRegistered())) {
				// avoid unwanted dependencies in combo-box
				if(bus instanceof BusWithMessageTriggerings) {
					if(firstBus == null) {
						firstBus = bus;
					}
					getConnectedBussesComboBox().addItem((BusWithMessageTriggerings) bus);
				}
			}
		}
	}

	/**
	 * Items are only null or BusWithMessageTriggerings, so the cast holds. The empty entry yields
	 * null.
	 */
	private BusWithMessageTriggerings getSelectedBus() {
		return (BusWithMessageTriggerings) getConnectedBussesComboBox().getSelectedItem();
	}

	/**
	 * Sets the CAN-only fields for the chosen bus in one of three ways. A null bus resets them
	 * with red "not yet computed" notes. A CAN bus fills them from the ECU for the given
	 * configuration, with black notes. Any other bus, such as a LIN bus, zeroes them with red "not
	 * for this bus" notes. For any non-null bus it then finds or creates the ECU-bus assignment
	 * and shows its gateway setting.
	 */
	private void computeConnectedBussesInfo(Configuration cfg, BusWithMessageTriggerings regBus) {

		if(regBus == null) {
			// reset fields
			getNodeLayerModulesField().setText(NULL_STRING);
			getNMStationAddressIntegerField().setNumber(0);
			getNWMStationAddressCommentLabel().setText(
				resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNWMStationAddressCommentLabel().setForeground(Color.RED);
			// ----------
			getNMNodeCheckBox().setSelected(false);
			getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNMNodeCommentLabel().setForeground(Color.RED);
			// ----------
			getNMHNodeCheckBox().setSelected(false);
			getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getNMHNodeCommentLabel().setForeground(Color.RED);
			// ----------
			getVAGTP20_TargetAddressCommentLabel().setForeground(Color.RED);
			getVAGTP20_TargetAddressCommentLabel().setText(
				resGUI.getString("ECU.Label.NochNichtBerechnet"));
			getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
			// ----------
			getVSDEGateWayComboBox().setSelectedItem(null);
			getVSDEGateWayComboBox().setEnabled(false);

		} else {
			// test which type of bus is selected
			if(regBus instanceof CANBus) {
				// bus is CAN -> no fields are blocked
				getNodeLayerModulesField().setText(
					this.ecu.getDBCNodeLayerModulesAsString(cfg, (CANBus) regBus));
				getNMStationAddressIntegerField().setNumber(
					this.ecu.getDBCNmStationAddress(cfg, (CANBus) regBus));
				getNWMStationAddressCommentLabel().setText(
					resGUI.getString("ECU.Label.NWMStationAddressComment"));
				getNWMStationAddressCommentLabel().setForeground(Color.BLACK);
				// -----------
				getNMNodeCheckBox().setSelected(this.ecu.isDBCNmSendNode(cfg, (CANBus) regBus));
				getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NMNodeComment"));
				getNMNodeCommentLabel().setForeground(Color.BLACK);
				// -----------
				getNMHNodeCheckBox().setSelected(this.ecu.isDBCNmhSendNode(cfg, (CANBus) regBus));
				getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NMHNodeComment"));
				getNMHNodeCommentLabel().setForeground(Color.BLACK);
				// -----------
				getVAGTP20_TargetAddressCommentLabel().setText(
					resGUI.getString("ECU.Label.VAGTP20_TargetAddressComment"));
				getVAGTP20_TargetAddressCommentLabel().setForeground(Color.BLACK);
				getVAGTP20_TargetAddressIntegerHexField().setNumber(
					this.ecu.getDBCVAGTP20_TargetAddress(cfg, regBus));
			} else {
				// bus has another type than CAN -> fields are blocked
				getNodeLayerModulesField().setText(NULL_STRING);
				getNMStationAddressIntegerField().setNumber(0);
				getNWMStationAddressCommentLabel().setText(
					resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNWMStationAddressCommentLabel().setForeground(Color.RED);
				// ----------
				getNMNodeCheckBox().setSelected(false);
				getNMNodeCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNMNodeCommentLabel().setForeground(Color.RED);
				// ----------
				getNMHNodeCheckBox().setSelected(false);
				getNMHNodeCommentLabel().setText(resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getNMHNodeCommentLabel().setForeground(Color.RED);
				// ----------
				getVAGTP20_TargetAddressCommentLabel().setForeground(Color.RED);
				getVAGTP20_TargetAddressCommentLabel().setText(
					resGUI.getString("ECU.Label.NichtFuerDiesenBus"));
				getVAGTP20_TargetAddressIntegerHexField().setNumber(0);
			}

			// The gateway combo is enabled for every non-null bus, CAN or not, but only while the
			// panel is editable.
			getVSDEGateWayComboBox().setEnabled(isEditable());
			ECUBusAssignment busAssignment = ecu.getBusAssignment(regBus);
			// An ECU-bus pair without an assignment gets a new one, linked to both sides and
			// registered as a new object with the factory. This way the gateway listener always
			// finds an assignment for the selected bus.
			if(busAssignment == null) {
				busAssignment = new ECUBusAssignment();
				busAssignment.setEcu(this.ecu);
				busAssignment.setBus(regBus);

				getFactory().registerNewObject(busAssignment);
			}
			// Shows the stored gateway. A null gateway leaves the combo without a selection.
			getVSDEGateWayComboBox().setSelectedItem(busAssignment.getGateway());
		}
	}

	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		updateContent();// ParameterPanel
		if(ecu != null) {
			getConnectedBussesComboBox().removeAllItems();
			fillConnectedBussesComboBox();
		}
	}

	protected JComponent getSeparatorVSDE() {
		if(separatorVSDE == null) {
			separatorVSDE = DefaultComponentFactory.getInstance().createSeparator("VSDE & AUTOSAR");
			separatorVSDE.setName("separatorVSDE");
		}
		return separatorVSDE;
	}

	protected JLabel getVSDEGateWayLabel() {
		if(vsdeGatewayLabel == null) {
			vsdeGatewayLabel = new JLabel();
			vsdeGatewayLabel.setText("Gateway Verhalten");
			vsdeGatewayLabel.setName("vsdeGatewayLabel");
		}
		return vsdeGatewayLabel;
	}

	protected JComboBox getVSDEGateWayComboBox() {
		if(vsdeGateWayComboBox == null) {
			// The choices are the GatewayMarker enum constants.
			vsdeGateWayComboBox = new JComboBox(ECUBusAssignment.GatewayMarker.values());
			vsdeGateWayComboBox.setName("vsdeGateWayComboBox");
			vsdeGateWayComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Writes only when a bus is selected and an assignment already exists for it.
					// computeConnectedBussesInfo creates that assignment when the bus is selected.
					if((getSelectedBus() != null) && (ecu.getBusAssignment(getSelectedBus()) != null)) {
						ECUBusAssignment busAssignment = ecu.getBusAssignment(getSelectedBus());
						busAssignment.setGateway((ECUBusAssignment.GatewayMarker) getVSDEGateWayComboBox()
							.getSelectedItem());
					}
				}
			});
		}
		return vsdeGateWayComboBox;
	}

	/**
	 * Thirteen-column grid wrapped in a collapsible "CAN" section. Both separators span all
	 * thirteen columns, and each value field has a comment label to its right that starts red.
	 */
	protected CollapsablePanel getCanPanel() {
		if(canCollapsablePanel == null) {
			JPanel canPanel = new JPanel();
			canPanel.setName("canPanel");
			canPanel.setBorder(null);
			canPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("15dlu"),
									ColumnSpec.decode("85dlu"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("48dlu"),
									ColumnSpec.decode("20dlu"),
									ColumnSpec.decode("20dlu"),
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("15dlu"),
									ColumnSpec.decode("100dlu"),
									ColumnSpec.decode("fill:default:grow(1.0)"),},
				new RowSpec[] {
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
									FormFactory.RELATED_GAP_ROWSPEC,}));
			canPanel.add(getSeparatorIL(), new CellConstraints(1, 1, 13, 1));
			canPanel.add(getNMStationAddressLabel(), new CellConstraints(1, 3));
			canPanel.add(getNMStationAddressIntegerField(), new CellConstraints(3, 3, 2, 1));
			canPanel.add(getNWMStationAddressCommentLabel(), new CellConstraints(6, 3, 7, 1));
			canPanel.add(getNmnodeLabel(), new CellConstraints(1, 5));
			canPanel.add(getNMNodeCheckBox(), new CellConstraints(3, 5));
			canPanel.add(getNMNodeCommentLabel(), new CellConstraints(4, 5, 3, 1));
			canPanel.add(getNmhnodeLabel(), new CellConstraints(9, 5));
			canPanel.add(getNMHNodeCheckBox(), new CellConstraints(11, 5));
			canPanel.add(getNMHNodeCommentLabel(), new CellConstraints(12, 5, 2, 1));
			canPanel.add(getNodeLayerModulesLabel(), new CellConstraints(1, 7));
			canPanel.add(getNodeLayerModulesField(), new CellConstraints(3, 7, 4, 1));
			canPanel.add(getSeparatorTP(), new CellConstraints(1, 9, 13, 1));
			canPanel.add(getVAGTP20_TargetAddressLabel(), new CellConstraints(1, 11));
			canPanel.add(getVAGTP20_TargetAddressIntegerHexField(),
				new CellConstraints(3, 11, 2, 1));
			canPanel.add(getVAGTP20_TargetAddressCommentLabel(), new CellConstraints(6, 11, 7, 1));

			canCollapsablePanel = new CollapsablePanel("CAN", canPanel);
			canCollapsablePanel.setName("canCollapsablePanel");
		}
		return canCollapsablePanel;
	}

	/**
	 * Each call decodes a new spec. Both hex fields are built from the same pair returned by this
	 * method and getColSpec.
	 */
	private ColumnSpec getGlobalColSpec() {
		return ColumnSpec.decode("50dlu");
	}

	private ColumnSpec getColSpec() {
		return ColumnSpec.decode("31dlu");
	}

	protected JComponent getSeparatorIL() {
		if(separatorIL == null) {
			separatorIL = DefaultComponentFactory.getInstance().createSeparator("IL");
			separatorIL.setName("separatorIL");
		}
		return separatorIL;
	}

	/**
	 * Starts red and italic with a fixed hint. The hint describes the station address as the sent
	 * NM message identifier minus 0x400, so an identifier of 0x41A would give 0x1A. setECU and
	 * computeConnectedBussesInfo replace this text from the bundle.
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
	 * Only displays the address. setECU disables it, and computeConnectedBussesInfo only sets its
	 * number.
	 */
	protected JIntegerHexField getNMStationAddressIntegerField() {
		if(nMStationAddressIntegerField == null) {
			nMStationAddressIntegerField =
				new JIntegerHexField(getGlobalColSpec(), getColSpec());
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
	 * No listener is attached. The box shows a flag computed by the ECU for the selected CAN bus
	 * and is disabled by setECU.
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

	protected JLabel getNmhnodeLabel() {
		if(nmhnodeLabel == null) {
			nmhnodeLabel = new JLabel();
			nmhnodeLabel.setText("NmhNode");
			nmhnodeLabel.setName("nmhnodeLabel");
		}
		return nmhnodeLabel;
	}

	/**
	 * Same as the NMH box: display only, filled by computeConnectedBussesInfo.
	 */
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

	protected JLabel getNmnodeLabel() {
		if(nmnodeLabel == null) {
			nmnodeLabel = new JLabel();
			nmnodeLabel.setText("NmNode");
			nmnodeLabel.setName("nmnodeLabel");
		}
		return nmnodeLabel;
	}

	protected JLabel getNodeLayerModulesLabel() {
		if(nodeLayerModulesLabel == null) {
			nodeLayerModulesLabel = new JLabel();
			nodeLayerModulesLabel.setText("NodeLayerModules");
			nodeLayerModulesLabel.setName("nodeLayerModulesLabel");
		}
		return nodeLayerModulesLabel;
	}

	protected JTextField getNodeLayerModulesField() {
		if(nodeLayerModulesField == null) {
			nodeLayerModulesField = new JTextField();
			nodeLayerModulesField.setName("nodeLayerModulesField");
		}
		return nodeLayerModulesField;
	}

	protected JComponent getSeparatorTP() {
		if(separatorTP == null) {
			separatorTP = DefaultComponentFactory.getInstance().createSeparator("TP");
			separatorTP.setName("separatorTP");
		}
		return separatorTP;
	}

	protected JLabel getVAGTP20_TargetAddressLabel() {
		if(vAGTP20_TargetAddressLabel == null) {
			vAGTP20_TargetAddressLabel = new JLabel();
			vAGTP20_TargetAddressLabel.setText("VAGTP20_TargetAddress");
			vAGTP20_TargetAddressLabel.setName("vAGTP20_TargetAddressLabel");
		}
		return vAGTP20_TargetAddressLabel;
	}

	/**
	 * Its initial hint describes the TP target address as the sent opening TP message identifier
	 * minus 0x200, so an identifier of 0x21F would give 0x1F. The text is later replaced from the
	 * bundle.
	 */
	protected JLabel getVAGTP20_TargetAddressCommentLabel() {
		if(vAGTP20_TargetAddressCommentLabel == null) {
			vAGTP20_TargetAddressCommentLabel = new JLabel();
			vAGTP20_TargetAddressCommentLabel.setForeground(Color.RED);
			vAGTP20_TargetAddressCommentLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
			vAGTP20_TargetAddressCommentLabel
			.setText("([gesendete Er\u00f6ffnungsTP-Botschaft].Identifier - 0x200)");
			vAGTP20_TargetAddressCommentLabel.setName("vAGTP20_TargetAddressCommentLabel");
		}
		return vAGTP20_TargetAddressCommentLabel;
	}

	protected JIntegerHexField getVAGTP20_TargetAddressIntegerHexField() {
		if(vAGTP20_TargetAddressIntegerHexField == null) {
			vAGTP20_TargetAddressIntegerHexField =
				new JIntegerHexField(getGlobalColSpec(), getColSpec());
			vAGTP20_TargetAddressIntegerHexField.setName("vAGTP20_TargetAddressIntegerHexField");
		}
		return vAGTP20_TargetAddressIntegerHexField;
	}

	/**
	 * Builds the LIN section once, but adds its widgets on every call. That includes the call from
	 * setECU. Container.add removes a component from its current parent first, so repeated calls
	 * put the same cached widgets back in place instead of duplicating them.
	 */
	protected CollapsablePanel getLinPanel() {
		if(linCollapsablePanel == null) {
			JPanel linPanel = new JPanel();
			linPanel.setName("linPanel");
			linPanel.setBorder(null);
			linPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("15dlu"),
									FormFactory.RELATED_GAP_COLSPEC,
									FormFactory.DEFAULT_COLSPEC,
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("150dlu"),
									FormFactory.RELATED_GAP_COLSPEC,
									FormFactory.DEFAULT_COLSPEC,
									ColumnSpec.decode("fill:default:grow(1.0)"),},
				new RowSpec[] {
									FormFactory.RELATED_GAP_ROWSPEC,
									FormFactory.DEFAULT_ROWSPEC,
									FormFactory.RELATED_GAP_ROWSPEC,
									FormFactory.DEFAULT_ROWSPEC,
									FormFactory.PARAGRAPH_GAP_ROWSPEC,
									FormFactory.DEFAULT_ROWSPEC,
									FormFactory.RELATED_GAP_ROWSPEC,}));
			linCollapsablePanel = new CollapsablePanel("LIN", linPanel);
			linCollapsablePanel.setName("LinCollapsablePanel");
		}
		linCollapsablePanel.getContentPanel().add(getSlaveLabel(), new CellConstraints(1, 2));
		linCollapsablePanel.getContentPanel().add(getSlaveCheckBox(), new CellConstraints(3, 2));
		linCollapsablePanel.getContentPanel()
		.add(getParameterLabel(), new CellConstraints(5, 2));
		linCollapsablePanel.getContentPanel().add(getParameterTextField(),
			new CellConstraints(7, 2));
		linCollapsablePanel.getContentPanel()
		.add(getParameterButton(), new CellConstraints(9, 2));
		linCollapsablePanel.getContentPanel().add(getWusLabel(), new CellConstraints(1, 4));
		linCollapsablePanel.getContentPanel()
		.add(getWusPanel(), new CellConstraints(3, 4, 8, 1));
		// Fixes the preferred size of the content panel rather than deriving it from the grid.
		linCollapsablePanel.getContentPanel().setPreferredSize(new Dimension(30, 100));
		return linCollapsablePanel;
	}

	/**
	 * WUS editor bound to two ECU reference constants. updateValues loads it from the ECU, and
	 * setEditable passes editability on to it.
	 */
	private ConfigurableCheckBoxAndTextPanel getWusPanel() {
		if(wusPanel == null) {
			wusPanel = new ConfigurableCheckBoxAndTextPanel(ECU.WUS_TEXT_REF, ECU.WUS_REF);
			wusPanel.setName("wusPanel");
		}
		return wusPanel;
	}

	/**
	 * The padding widens this label and with it the right-aligned first column of the LIN grid,
	 * which the WUS label shares.
	 */
	private JLabel getSlaveLabel() {
		if(slaveLabel == null) {
			// don't touch the empty string
			String someEmptySpaceDontTouchIt = "                                  ";
			slaveLabel = new JLabel(someEmptySpaceDontTouchIt + "Slave");
			slaveLabel.setName("slaveLabel");
		}
		return slaveLabel;
	}

	/**
	 * A click stores the LIN slave flag in the ECU and enables or disables the parameter controls
	 * to match. Without an ECU the click is ignored.
	 */
	private JCheckBox getSlaveCheckBox() {
		if(slaveCheckBox == null) {
			slaveCheckBox = new JCheckBox();
			slaveCheckBox.setName("slaveCheckBox");
			slaveCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if(getECU() != null) {
						getECU().setLinSlave(getSlaveCheckBox().isSelected());
						enableOrDisableOnSlaveSelected(getSlaveCheckBox().isSelected());
					}
				}

			});
		}
		return slaveCheckBox;
	}

	/**
	 * The slave parameter can only be picked while the slave flag is set. The text refresh
	 * dereferences the ECU, so callers must have one. updateValues is only reached after setECU's
	 * null check, and the slave listener checks for null itself.
	 */
	protected void enableOrDisableOnSlaveSelected(boolean slaveSelected) {
		getParameterTextField().setEnabled(slaveSelected);
		getParameterButton().setEnabled(slaveSelected);

		updateTextField();
	}

	/**
	 * This method initializes gui elements with data objects from the data model<br>
	 * ATTENTION: use it only when the elements of the data model have been already initialized
	 */
	private final void updateValues() {
		// setSelected does not fire an action event, so the listener does not write the loaded
		// value back into the ECU.
		getSlaveCheckBox().setSelected(getECU().isLinSlave());

		enableOrDisableOnSlaveSelected(getECU().isLinSlave());

		getWusPanel().init(getECU());
	}

	private JLabel getWusLabel() {
		if(wusLabel == null) {
			wusLabel = new JLabel();
			wusLabel.setText("WUS");
			wusLabel.setName("wusLabel");
		}
		return wusLabel;
	}

	protected JLabel getParameterLabel() {
		if(parameterLabel == null) {
			parameterLabel = new JLabel();
			parameterLabel.setText("LIN Slave Parameter");
			parameterLabel.setName("parameterLabel");
		}
		return parameterLabel;
	}

	/**
	 * Reads the dialog result right after open returns. A canceled dialog changes nothing.
	 * Otherwise the registered counterpart of the chosen parameter is stored in the ECU and shown
	 * in the text field.
	 */
	protected JButton getParameterButton() {
		if(parameterButton == null) {
			parameterButton = new JButton();
			parameterButton.setText("...");
			parameterButton.setToolTipText("Parameter auswählen");
			parameterButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ElementListDialog dialog =
						new ElementListDialog(getFactory(), LINSlaveParameter.class, false);
					dialog.open();
					// if dialog has been canceled -> return and make nothing
					if(dialog.hasBeenCanceled()) { return; }

					LINSlaveParameter lParameter =
						(LINSlaveParameter) getFactory().registerObject(dialog.getSelectedObject());

					getECU().setLinSlaveParameter(lParameter);
					updateTextField();
				}
			});
			parameterButton.setName("parameterButton");
		}
		return parameterButton;
	}

	/**
	 * Shows the parameter's name. With no parameter it passes null, which leaves the field empty.
	 */
	private void updateTextField() {
		getParameterTextField().setText(
			(getECU().getLinSlaveParameter() != null) ? getECU().getLinSlaveParameter().getName()
				: null);
	}

	/**
	 * Not editable by typing, so the parameter can only be changed through the button.
	 */
	protected JTextField getParameterTextField() {
		if(parameterTextField == null) {
			parameterTextField = new JTextField();
			parameterTextField.setEditable(false);
			parameterTextField.setName("parameterTextField");
		}
		return parameterTextField;
	}

	/**
	 * The WUS panel takes its editability from isEditable after the base class has stored the new
	 * value.
	 */
	@Override
	public void setEditable(boolean newEditable) {
		super.setEditable(newEditable);
		getWusPanel().setEditable(isEditable());
	}

	/**
	 * Like the LIN section, it is built once but re-adds its parameter panel on each call, which
	 * places the same component again.
	 */
	protected CollapsablePanel getFrPanel() {
		if(frCollapsablePanel == null) {
			JPanel frPanel = new JPanel();
			frPanel.setName("frPanel");
			frPanel.setBorder(null);
			frPanel.setLayout(new FormLayout(
				new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, },
				new RowSpec[] {
								FormFactory.RELATED_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.RELATED_GAP_ROWSPEC, }));
			frCollapsablePanel = new CollapsablePanel("FlexRay", frPanel);
			frCollapsablePanel.setName("frCollapsablePanel");
		}
		frCollapsablePanel.getContentPanel().add(getParameterPanel(), new CellConstraints(1, 2));
		return frCollapsablePanel;
	}

	/**
	 * Anonymous subclass that overrides initialize to lay out label, text field and button in a
	 * single row. The padding in the label text widens the first column.
	 */
	private ConfigurableToOnePanel getParameterPanel() {
		if(parameterPanel == null) {
			// don't touch the empty space
			String someEmptySpace = "            ";
			parameterPanel = new ConfigurableToOnePanel(someEmptySpace
				+ resGUI.getString("MainPage.label.parameter"), ECU.LOKFRPARAMETER_REF,
				ECU.LOKFRPARAMETER_PRIM_REF) {

				@Override
				protected void initialize() {
					this.setBorder(null);
					this.setLayout(new FormLayout(
						new ColumnSpec[] {
											ColumnSpec.decode("right:default"),
											FormFactory.RELATED_GAP_COLSPEC,
											ColumnSpec.decode("150dlu"),
											FormFactory.RELATED_GAP_COLSPEC,
											FormFactory.DEFAULT_COLSPEC, },
						new RowSpec[] {
										FormFactory.DEFAULT_ROWSPEC, }));
					this.add(getLabel(), new CellConstraints(1, 1));
					this.add(getTextField(), new CellConstraints(3, 1));
					this.add(getButton(), new CellConstraints(5, 1));
				}
			};
			parameterPanel.setName("parameterPanel");
		}
		return parameterPanel;
	}

	/**
	 * Passes the current ECU, possibly null when called from contextConfigChanged, and the panel's
	 * editability to the FlexRay parameter panel.
	 */
	private void updateContent() {
		getParameterPanel().setConfigurable(getECU(), isEditable());
	}

	/**
	 * Per the existing comments, setSelection(true) shows a section and setSelection(false)
	 * collapses it.
	 */
	private void updateSplitPane(CollapsablePanel panel, Class<? extends Bus> filterClass) {
		// check, if there are busses on the panel
		if(!hasContent(filterClass)) {
			// if no busses exist, collapse panel
			panel.setSelection(false);
		} else {
			// make panel visible
			panel.setSelection(true);
		}
	}

	/**
	 * returns true, if there are busses of the given {@link Class} on the panel
	 */
	private boolean hasContent(Class<? extends Bus> filterClass) {
		if(getECU() != null) {
			Collection<Bus> busses = getECU().getBusses(UIController.getConfigurationRegistered());
			// check, if there are busses, which have the same class as the given filter class
			Collection<Bus> filteredBusses = getFilteredBusses(busses, filterClass);
			if(filteredBusses.isEmpty()) { return false; }
		}
		return true;
	}

	/**
	 * isInstance also accepts subclasses of the filter class. The HashSet drops duplicates by
	 * equals, and callers only test the result for emptiness.
	 */
	private Collection<Bus> getFilteredBusses(Collection<Bus> allBusses,
		Class<? extends Bus> filterClass) {
		Collection<Bus> res = new HashSet<Bus>();
		for(Bus bus : allBusses) {
			if(filterClass.isInstance(bus)) {
				res.add(bus);
			}
		}
		return res;
	}
}
