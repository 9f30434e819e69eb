/*
 * Panel captioned dbc that edits DBC-related settings of a CANBus. Two ConfigurableToOnePanel rows
 * select the CAN and NM parameter sets through CANBus references. Two number fields edit the
 * VAGTP20 setup start address and message count, and listeners write their values straight back
 * into the bus. setModel stores the bus, loads both numbers into the fields and then rebinds the
 * two parameter panels. contextConfigChanged rebinds the panels too, so they follow the current
 * editable state. Each widget is created lazily by its getter and placed once by initialize, which
 * the constructor calls.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.ui.common.ConfigurableToOnePanel;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class CANBusUIDBC extends CaptionPanel {

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI"); //$NON-NLS-1$

	private ConfigurableToOnePanel canParameterPanel;
	private ConfigurableToOnePanel nmParameterPanel;

	private JIntegerValidatingField vAGTP20_SetupMessageCountIntegerValidatingField;
	private JIntegerHexField vAGTP20_SetupStartAddressIntegerHexField;
	private JLabel vAGTP20_SetupMessageCountLabel;
	private JLabel vAGTP20_SetupStartAddressLabel;

	private CANBus cANBus = null;

	/**
	 * This is the default constructor
	 */
	public CANBusUIDBC() {
		super();
		initialize();
		setName("CANBusUIDBC");
	}

	@Override
	public void setModel(Object pObject) {
		setCANBus((CANBus) pObject);
	}

	/**
	 * The model is stored before the null check, so the listeners below write to whatever bus is
	 * current; with a null bus, edits in the fields are not copied anywhere.
	 */
	private void setCANBus(CANBus pCanBus) {
		cANBus = pCanBus;
		if (cANBus == null)
			return;
		// The fields are loaded after cANBus is set. If setNumber fires a number property change,
		// the hex field's listener writes the same value back into this bus.
		getVAGTP20_SetupMessageCountIntegerValidatingField().setValue(
				cANBus.getDbcVAGTP20_SetupMessageCount());

		getVAGTP20_SetupStartAddressIntegerHexField().setNumber(
				cANBus.getDbcVAGTP20_SetupStartAddress());
		// This line is reached only with a non-null bus, so clearing the model does not rebind the
		// parameter panels.
		updateContent();
	}

	private void initialize() {
		setCaption("dbc");
		setPanelClassification(CAN);

		setBorder(Borders.DIALOG_BORDER);
		// Seven columns (label, gap, growing field, wide gap, label, gap, button) and eight
		// default rows separated by gaps. Content uses rows 1, 3, 5 and 7.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"),
				FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC }));
		CellConstraints cc = new CellConstraints();

		/*
		 * row 1 with canParameterPanel component
		 */
		add(getCanParameterPanel().getLabel(), cc.xy(1, 1));
		// The text field spans columns 3 to 5, covering the wide gap and the second label column,
		// so the button stands alone in column 7.
		add(getCanParameterPanel().getTextField(), cc.xyw(3, 1, 3));
		add(getCanParameterPanel().getButton(), cc.xy(7, 1));

		/*
		 * row 3 with nmParameterPanel component
		 */
		add(getNmParameterPanel().getLabel(), cc.xy(1, 3));
		add(getNmParameterPanel().getTextField(), cc.xyw(3, 3, 3));
		add(getNmParameterPanel().getButton(), cc.xy(7, 3));

		/*
		 * Row 5 with vAGTP20_SetupStartAddressLabel and
		 * vAGTP20_SetupStartAddressIntegerHexField
		 */
		add(getVAGTP20_SetupStartAddressLabel(), cc.xy(1, 5));
		// The number fields take only the growing column 3. Columns 5 and 7 stay empty in these
		// rows.
		add(getVAGTP20_SetupStartAddressIntegerHexField(), cc.xy(3, 5));

		/*
		 * row 7 with vAGTP20_SetupMessageCountLabel and
		 * vAGTP20_SetupMessageCountIntegerValidatingField
		 */
		add(getVAGTP20_SetupMessageCountLabel(), cc.xy(1, 7));
		add(getVAGTP20_SetupMessageCountIntegerValidatingField(), cc.xy(3, 7));
	}

	/**
	 * This method initializes vAGTP20_SetupStartAddressLabel
	 *
	 * @return JLabel
	 */
	protected JLabel getVAGTP20_SetupStartAddressLabel() {
		if (vAGTP20_SetupStartAddressLabel == null) {
			vAGTP20_SetupStartAddressLabel = new JLabel();
			vAGTP20_SetupStartAddressLabel.setText("VAGTP20_SetupStartAddress");
			vAGTP20_SetupStartAddressLabel.setName("vAGTP20_SetupStartAddressLabel");
		}
		return vAGTP20_SetupStartAddressLabel;
	}

	/**
	 * This method initializes vAGTP20_SetupMessageCountLabel
	 *
	 * @return JLabel
	 */
	protected JLabel getVAGTP20_SetupMessageCountLabel() {
		if (vAGTP20_SetupMessageCountLabel == null) {
			vAGTP20_SetupMessageCountLabel = new JLabel();
			vAGTP20_SetupMessageCountLabel.setText("VAGTP20_SetupMessageCount");
			vAGTP20_SetupMessageCountLabel.setName("vAGTP20_SetupMessageCountLabel");
		}
		return vAGTP20_SetupMessageCountLabel;
	}

	/**
	 * This method initializes vAGTP20_SetupStartAddressIntegerHexField
	 *
	 * @return de.tellevo.swing.text.JIntegerHexField
	 */
	protected JIntegerHexField getVAGTP20_SetupStartAddressIntegerHexField() {
		if (vAGTP20_SetupStartAddressIntegerHexField == null) {
			vAGTP20_SetupStartAddressIntegerHexField = new JIntegerHexField();
			vAGTP20_SetupStartAddressIntegerHexField
					.addPropertyChangeListener(new PropertyChangeListener() {

						public void propertyChange(PropertyChangeEvent e) {
							// Only the number property is copied into the bus. Other property
							// changes fired by the field are ignored, and nothing is written while
							// no bus is set.
							if (e.getPropertyName().equals("number") && cANBus != null)
								cANBus.setDbcVAGTP20_SetupStartAddress(getVAGTP20_SetupStartAddressIntegerHexField()
										.getNumber());
						}
					});
			vAGTP20_SetupStartAddressIntegerHexField
					.setName("vAGTP20_SetupStartAddressIntegerHexField");
		}
		return vAGTP20_SetupStartAddressIntegerHexField;
	}

	/**
	 * This method initializes
	 * vAGTP20_SetupMessageCountIntegerValidatingField
	 *
	 * @return de.tellevo.swing.text.JIntegerValidatingField
	 */
	protected JIntegerValidatingField getVAGTP20_SetupMessageCountIntegerValidatingField() {
		if (vAGTP20_SetupMessageCountIntegerValidatingField == null) {
			vAGTP20_SetupMessageCountIntegerValidatingField = new JIntegerValidatingField();
			// The message count is copied on every key release rather than on a property change. A
			// value set from code through setValue is therefore not written back; only typed edits
			// are.
			vAGTP20_SetupMessageCountIntegerValidatingField
					.addKeyListener(new KeyAdapter() {

						@Override
						public void keyReleased(KeyEvent e) {
							if (cANBus != null)
								cANBus
									.setDbcVAGTP20_SetupMessageCount(getVAGTP20_SetupMessageCountIntegerValidatingField().getValue());
						}
					});
			vAGTP20_SetupMessageCountIntegerValidatingField
					.setName("vAGTP20_SetupMessageCountIntegerValidatingField");
		}
		return vAGTP20_SetupMessageCountIntegerValidatingField;
	}

	/**
	 * This method initializes canParameterPanel
	 *
	 * @return de.evrirel.eedb.network.ui.common.ConfigurableToOnePanel
	 */
	protected ConfigurableToOnePanel getCanParameterPanel() {
		if (canParameterPanel == null) {
			// The label text comes from the GUI bundle, and the two CANBus references
			// CAN_PARAMETER_REF and CAN_PARAMETER_PRIM_REF are handed to the panel.
			canParameterPanel = new ConfigurableToOnePanel(resGUI
					.getString("CANBusParametersatz"), CANBus.CAN_PARAMETER_REF,
					CANBus.CAN_PARAMETER_PRIM_REF);
			canParameterPanel.getButton().setText("...");
			canParameterPanel.setName("canParameterPanel");
		}
		return canParameterPanel;
	}

	/**
	 * This method initializes nmParameterPanel
	 *
	 * @return de.evrirel.eedb.network.ui.common.ConfigurableToOnePanel
	 */
	protected ConfigurableToOnePanel getNmParameterPanel() {
		if (nmParameterPanel == null) {
			// Built the same way as the CAN panel, but with the NM references and the
			// NMParametersatz label.
			nmParameterPanel = new ConfigurableToOnePanel(resGUI
					.getString("NMParametersatz"), CANBus.NM_PARAMETER_REF,
					CANBus.NM_PARAMETER_PRIM_REF);
			nmParameterPanel.getButton().setText("...");
			nmParameterPanel.setName("nmParameterPanel");
		}
		return nmParameterPanel;
	}

	@Override
	protected void contextConfigChanged() {
		// The parameter panels are rebound after the base class has handled the change, using the
		// value isEditable returns at that point.
		super.contextConfigChanged();
		updateContent();
	}

	/**
	 * Rebinds both parameter panels to the current bus and editable state. When called from
	 * contextConfigChanged before any model is set, this passes a null bus.
	 */
	private void updateContent() {
		getCanParameterPanel().setConfigurable(cANBus, isEditable());
		getNmParameterPanel().setConfigurable(cANBus, isEditable());
	}

}
