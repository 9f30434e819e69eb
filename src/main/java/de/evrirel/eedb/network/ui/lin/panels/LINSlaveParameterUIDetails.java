/*
 * Shows and edits one LIN slave parameter in a Swing details panel. The panel has a slave section
 * with the protocol version, the response error signal, the configured NAD and a table of
 * configurable frames, and a general section with P2 min, ST min and the supplier, function and
 * variant IDs. Widgets are built lazily by their getters. initialize places them on a FormLayout
 * grid, and setModel/setParameter then copy the parameter's values into them. Listeners write user
 * edits back into the current parameter. The disabled configuration-dependent fields are edited
 * through a relation dialog that opens on a click, and updateContent re-reads them afterwards and
 * whenever the context configuration changes while the panel is visible.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrame;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.ConfigurableFramesTableModel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.treetable.InheritedIntegerHexCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.IntegerHexCellEditor;
import de.tellevo.swing.text.JBigDecimalTextField;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.util.NumberOps;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The only model state is the parameter field. Widget values are pushed from it in setParameter
 * and updateContent, and user actions write into it through the listeners set up in the getters.
 */
public class LINSlaveParameterUIDetails extends CaptionPanel {
	
	/**
	 * Shared bundle that supplies every label, radio button and tooltip text in this panel.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	/**
	 * Upper bound for the supplier and function ID fields and for the frames table cell editor,
	 * 65535 in decimal.
	 */
	private static final int HEX_VALUE_FFFF = 0xFFFF;
	
	/**
	 * Upper bound for the variant ID field, 255 in decimal.
	 */
	private static final int HEX_VALUE_FF = 0xFF;
	
	/**
	 * The bounds are boxed once, so the same Integer objects serve as field limits and as the cell
	 * editor's range.
	 */
	private static final Integer INTEGER_HEX_VALUE_FFFF = Integer.valueOf(HEX_VALUE_FFFF);
	
	private static final Integer INTEGER_HEX_VALUE_FF = Integer.valueOf(HEX_VALUE_FF);
	
	private static final Integer INTEGER_VALUE_ZERO = Integer.valueOf(0);
	
	/**
	 * Created on first call of getConfiguredFramesTable. Its column 1 shows an Integer value in
	 * hex or decimal, following the radio buttons.
	 */
	private JNewSortingTable configuredFramesTable;
	
	/**
	 * Editor for column 1 of the frames table. Its hex mode is set from isHex when it is created
	 * and again on each hex/dec radio action.
	 */
	private IntegerHexCellEditor cellEditor;
	
	private PanelAddRemoveEditConfigurable configurableFramesPanel;
    
    /**
     * Makes the hex and decimal buttons mutually exclusive, so isHex only needs to check the hex
     * button.
     */
    private ButtonGroup configFramesButtonGroup = new ButtonGroup();
    private JRadioButton decRadioButton;
    private JRadioButton hexRadioButton;
    private JPanel configFramesPanel;
    private JPanel responseErrorPanel;
	
    
    /**
     * Null until setModel or setParameter supplies a parameter. The protocol and NAD listeners
     * check for null and do nothing until then.
     */
    private LINSlaveParameter parameter = null;
    
    private JPanel protocolPanel = null;
    private JLabel protocolLabel = null;
    private JRadioButton protocolLIN12RadioButton = null;
    private JRadioButton protocolLIN13RadioButton = null;
    private JRadioButton protocolLIN20RadioButton = null;
    private JLabel configuredNADLabel = null;
    private JIntegerHexField configuredNADField = null;
    private JLabel supplierIDLabel = null;
    private JIntegerHexField supplierIDField = null;
    private JLabel functionIDLabel = null;
    private JIntegerHexField functionIDField = null;
    private JLabel variantIDLabel = null;
    private JIntegerHexField variantIDField = null;
    private JLabel responseErrorLabel = null;
    private JTextField responseErrorField = null;
    private JButton responseErrorChooseButton = null;
    private JLabel p2MinLabel = null;
    private JBigDecimalTextField p2MinField = null;
    private JLabel stMinLabel = null;
    private JBigDecimalTextField stMinField = null;    
    private JLabel configurableFramesLabel = null;
	
    /**
     * Created eagerly because getConfigurableFramesTableModel has no lazy branch. Field
     * initializers run before the constructor body, so the model exists when initialize builds the
     * table on top of it.
     */
    private ConfigurableFramesTableModel configurableFramesTableModel = new ConfigurableFramesTableModel();
    
	/**
	 * This is the default constructor
	 */
	public LINSlaveParameterUIDetails() {
        // Builds every widget before any parameter is set, so setParameter can fill existing
        // components.
        initialize();
        setName("Details");
        setPanelClassification(DETAILS);
    }
    
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(1079, 705);
        setPanelClassification(DETAILS);

        setCaption("Details");
        setBorder(com.jgoodies.forms.factories.Borders.DIALOG_BORDER);
        // Seven columns: right-aligned labels, a 4dlu gap, the growing field column, a 7dlu gap, a
        // second right-aligned column and two 4dlu gaps. Components use columns 1 and 3, and the
        // separators span all seven. Preferred-height rows alternate with 3dlu gaps. Row 11 is the
        // only row that grows, with a 53dlu minimum, and it holds the frames table.
        com.jgoodies.forms.layout.FormLayout layout = new com.jgoodies.forms.layout.FormLayout(new com.jgoodies.forms.layout.ColumnSpec[]{com.jgoodies.forms.layout.ColumnSpec.decode("right:pref"), com.jgoodies.forms.layout.ColumnSpec.decode("4dlu"), com.jgoodies.forms.layout.ColumnSpec.decode("pref:grow(1.0)"), com.jgoodies.forms.layout.ColumnSpec.decode("7dlu"),com.jgoodies.forms.layout.ColumnSpec.decode("right:pref"), com.jgoodies.forms.layout.ColumnSpec.decode("4dlu"), com.jgoodies.forms.layout.ColumnSpec.decode("4dlu")}, new com.jgoodies.forms.layout.RowSpec[]{com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"),com.jgoodies.forms.layout.RowSpec.decode("fill:53dlu:grow(0.2)"), com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"),com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"),com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"),com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu"), com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC, com.jgoodies.forms.layout.RowSpec.decode("3dlu")});
        setLayout(layout);
        com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();

        // Slave section header spanning all seven columns.
        add(com.jgoodies.forms.factories.DefaultComponentFactory.getInstance().createSeparator("Slave"), cc.xyw(1, 1, 7));
        add(getProtocolLabel(), cc.xy(1, 3));
        add(getProtocolPanel(), cc.xy(3, 3));
        
        add(getResponseErrorLabel(), cc.xy(1, 5));
        // FILL in both directions lets the read-only text field stretch across column 3, with the
        // choose button at its right.
        add(getResponseErrorPanel(), new CellConstraints(3, 5, CellConstraints.FILL, CellConstraints.FILL));

        add(getConfiguredNADLabel(), cc.xy(1, 7));
        add(getConfiguredNADField(), cc.xy(3, 7));        
        
        // The hex/dec selector sits in the label column of row 11, filling it so that its own rows
        // can stack beside the table.
        add(getConfigFramesPanel(), new CellConstraints(1, 11, CellConstraints.FILL, CellConstraints.FILL));
        add(getConfigurableFramesPanel(), new CellConstraints(3, 11));        
        
        // General section header. Rows 16 to 24 hold the P2 min, ST min and the three ID rows in
        // pairs of label and field.
        add(DefaultComponentFactory.getInstance().createSeparator("Allgemein"), cc.xyw(1, 14, 7));
        add(getP2MinLabel(), cc.xy(1, 16));
        add(getP2MinField(), cc.xy(3, 16));                
        add(getStMinLabel(), cc.xy(1, 18));
        add(getStMinField(), cc.xy(3, 18));        
        add(getSupplierIDLabel(), cc.xy(1, 20));
        add(getSupplierIDField(), cc.xy(3, 20));
        add(getFunctionIDLabel(), new CellConstraints(1, 22));
        add(getFunctionIDField(), new CellConstraints(3, 22));
        add(getVariantIDLabel(), new CellConstraints(1, 24));
        add(getVariantIDField(), new CellConstraints(3, 24));
    }
    
    /**
     * Lays the three protocol radio buttons out left-aligned, 10 pixels apart and with no vertical
     * gap, so the row is no taller than the buttons.
     */
    private JPanel getProtocolPanel() {
		if (protocolPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			protocolPanel = new JPanel();
			protocolPanel.setLayout(flowLayout);
			
			flowLayout.setHgap(10);
			flowLayout.setVgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			protocolPanel.add(getProtocolLIN12RadioButton(), null);
			protocolPanel.add(getProtocolLIN13RadioButton(), null);
			protocolPanel.add(getProtocolLIN20RadioButton(), null);
			// The local group is enough because ButtonGroup.add registers the group in each
			// button's model. Selecting one version then deselects the other two.
			ButtonGroup protocolVersionGroup = new ButtonGroup();
			protocolVersionGroup.add(getProtocolLIN12RadioButton());
			protocolVersionGroup.add(getProtocolLIN13RadioButton());
			protocolVersionGroup.add(getProtocolLIN20RadioButton());
			protocolPanel.setName("protocolPanel");
		}
		return protocolPanel;
	}
	
	/**
	 * This method initializes protocolLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getProtocolLabel() {
		if (protocolLabel == null) {
			protocolLabel = new JLabel();
			protocolLabel.setText(resGUI.getString("ECU.Label.ProtocolVersion"));
			protocolLabel.setName("protocolLabel");
		}
		return protocolLabel;
	}
	
	/**
	 * This method initializes protocolLIN12RadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getProtocolLIN12RadioButton() {
		// The listener reacts only to user actions. setParameter selects the button with
		// setSelected, which fires no ActionEvent, so loading a parameter does not write the
		// version back.
		if (protocolLIN12RadioButton == null) {
			protocolLIN12RadioButton = new JRadioButton();
			protocolLIN12RadioButton.setText(resGUI.getString("ECU.RadioButton.ProtocolLIN12"));
			protocolLIN12RadioButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Without a parameter a click changes only the radio selection.
					if (getParameter() != null) {
						getParameter().setProtocolVersion(LINSlaveParameter.PROTOCOL_VERSION_12);
					}
				}
			});
			protocolLIN12RadioButton.setName("protocolLIN12RadioButton");
		}
		return protocolLIN12RadioButton;
	}
	
	/**
	 * This method initializes protocolLIN13RadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getProtocolLIN13RadioButton() {
		if (protocolLIN13RadioButton == null) {
			protocolLIN13RadioButton = new JRadioButton();
			protocolLIN13RadioButton.setText(resGUI.getString("ECU.RadioButton.ProtocolLIN13"));
			protocolLIN13RadioButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (getParameter() != null) {
						getParameter().setProtocolVersion(LINSlaveParameter.PROTOCOL_VERSION_13);    
					}
				}
			});
			protocolLIN13RadioButton.setName("protocolLIN13RadioButton");
		}
		return protocolLIN13RadioButton;
	}
	
	/**
	 * This method initializes protocolLIN20RadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getProtocolLIN20RadioButton() {
		if (protocolLIN20RadioButton == null) {
			protocolLIN20RadioButton = new JRadioButton();
			protocolLIN20RadioButton.setText(resGUI.getString("ECU.RadioButton.ProtocolLIN20"));
			protocolLIN20RadioButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (getParameter() != null) {
						getParameter().setProtocolVersion(LINSlaveParameter.PROTOCOL_VERSION_20);
					}
				}
			});
			protocolLIN20RadioButton.setName("protocolLIN20RadioButton");
		}
		return protocolLIN20RadioButton;
	}
	
	private JLabel getConfiguredNADLabel() {
		if (configuredNADLabel == null) {
			configuredNADLabel = new JLabel();
			configuredNADLabel.setText(resGUI.getString("ECU.Label.ConfiguredNAD"));
			configuredNADLabel.setName("configuredNADLabel");
		}
		return configuredNADLabel;
	}
	
	/**
	 * The NAD field stays enabled and is edited in place, unlike the ID fields. No min or max is
	 * set on it here.
	 */
	private JIntegerHexField getConfiguredNADField() {
		if (configuredNADField == null) {
			configuredNADField = new JIntegerHexField();
			configuredNADField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
				@Override
				public void propertyChange(java.beans.PropertyChangeEvent e) {
					// Components fire many property changes. Only the "number" property is copied
					// into the parameter, and only when a parameter is set.
					if (e.getPropertyName().equals("number")) {
						if (getParameter() != null) {
							getParameter().setConfiguredNAD(configuredNADField.getNumber());
						}
					}
				}
			});
			configuredNADField.setName("configuredNADField");
		}
		return configuredNADField;
	}
	
	/**
	 * This method initializes supplierIDLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getSupplierIDLabel() {
		if (supplierIDLabel == null) {
			supplierIDLabel = new JLabel();
			supplierIDLabel.setText(resGUI.getString("ECU.Label.SupplierId"));
			supplierIDLabel.setName("supplierIDLabel");
		}
		return supplierIDLabel;
	}
	
	/**
	 * This method initializes supplierIDField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerHexField	
	 */
	private JIntegerHexField getSupplierIDField() {
		// Disabled for direct typing, so the value changes only through the relation dialog. The
		// listener sits on the inner integer text field, and a click while isEditable is true
		// opens the dialog for SUPPLIER_ID_FIELD.
		if (supplierIDField == null) {
			supplierIDField = new JIntegerHexField();
			supplierIDField.setEnabled(false);
			supplierIDField.getIntegerTextField().addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditable()) {
						// Before the dialog opens, the field's current hex mode is stored in the
						// shared HEX_MODE_MAP under this attribute's key.
						InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put(LINSlaveParameter.SUPPLIER_ID_FIELD, Boolean.valueOf(supplierIDField.isHexMode()));
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(getParameter(), new ConfigurableAttributeRef[]{LINSlaveParameter.SUPPLIER_ID_FIELD});
						d.open();
						// Re-reads the inherited values after the dialog returns, so the field
						// shows what was chosen there.
						updateContent();
					}
				}
			});
			// Limits the value to 0 through 65535.
			supplierIDField.setMinValue(INTEGER_VALUE_ZERO);
			supplierIDField.setMaxValue(INTEGER_HEX_VALUE_FFFF);
			supplierIDField.setName("supplierIDField");
		}
		return supplierIDField;
	}
	
	/**
	 * This method initializes functionIDLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getFunctionIDLabel() {
		if (functionIDLabel == null) {
			functionIDLabel = new JLabel();
			functionIDLabel.setText(resGUI.getString("ECU.Label.FunctionId"));
			functionIDLabel.setName("functionIDLabel");
		}
		return functionIDLabel;
	}
	
	/**
	 * This method initializes functionIDField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerHexField	
	 */
	private JIntegerHexField getFunctionIDField() {
		// Works like the supplier field but for FUNCTION_ID_FIELD, with the same range of 0
		// through 65535.
		if (functionIDField == null) {
			functionIDField = new JIntegerHexField();
			functionIDField.setEnabled(false);
			functionIDField.getIntegerTextField().addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditable()) {
						InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put(LINSlaveParameter.FUNCTION_ID_FIELD, Boolean.valueOf(functionIDField.isHexMode()));
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(getParameter(), new ConfigurableAttributeRef[]{LINSlaveParameter.FUNCTION_ID_FIELD});
						d.open();
						updateContent();
					}
				}
			});
			functionIDField.setMinValue(INTEGER_VALUE_ZERO);
			functionIDField.setMaxValue(INTEGER_HEX_VALUE_FFFF);
			functionIDField.setName("functionIDField");
		}
		return functionIDField;
	}
	
	/**
	 * This method initializes variantIDLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getVariantIDLabel() {
		if (variantIDLabel == null) {
			variantIDLabel = new JLabel();
			variantIDLabel.setText(resGUI.getString("ECU.Label.VarianteId"));
			variantIDLabel.setName("variantIDLabel");
		}
		return variantIDLabel;
	}
	
	/**
	 * This method initializes variantIDField	
	 * 	
	 * @return de.tellevo.swing.text.JIntegerHexField	
	 */
	private JIntegerHexField getVariantIDField() {
		// Works like the supplier field but for VARIANT_ID_FIELD. The range here is only 0 through
		// 255.
		if (variantIDField == null) {
			variantIDField = new JIntegerHexField();
			variantIDField.setEnabled(false);
			variantIDField.getIntegerTextField().addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditable()) {
						InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put(LINSlaveParameter.VARIANT_ID_FIELD, Boolean.valueOf(variantIDField.isHexMode()));
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(getParameter(), new ConfigurableAttributeRef[]{LINSlaveParameter.VARIANT_ID_FIELD});
						d.open();
						updateContent();
					}
				}
			});
			variantIDField.setMinValue(INTEGER_VALUE_ZERO);
			variantIDField.setMaxValue(INTEGER_HEX_VALUE_FF);
			variantIDField.setName("variantIDField");
		}
		return variantIDField;
	}
	
	private JLabel getResponseErrorLabel() {
		if (responseErrorLabel == null) {
			responseErrorLabel = new JLabel();
			responseErrorLabel.setText(resGUI.getString("ECU.Label.ResponseError"));
			responseErrorLabel.setName("responseErrorLabel");
		}
		return responseErrorLabel;
	}
	
	/**
	 * This method initializes responseErrorField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getResponseErrorField() {
		// Read-only text. It changes only through the choose button's listener and setParameter.
		if (responseErrorField == null) {
			responseErrorField = UIFactory.createReadOnlyTextField();
			responseErrorField.setName("responseErrorField");
		}
		return responseErrorField;
	}
	
	/**
	 * This method initializes responseErrorChooseButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getResponseErrorChooseButton() {
		// Lets the user pick a Signal from the factory's elements as the response error.
		if (responseErrorChooseButton == null) {
			responseErrorChooseButton = new JButton();
			responseErrorChooseButton.setText(resGUI.getString("ECU.Button.ResponseErrorChoose"));
			responseErrorChooseButton.setToolTipText(resGUI.getString("ECU.Button.ResponseErrorChoose.tooltip"));
			responseErrorChooseButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ElementListDialog dialog = new ElementListDialog(getFactory(), Signal.class, false);
					dialog.open();
					// Cancel leaves both the parameter and the text unchanged.
					if (dialog.hasBeenCanceled()) {
						return;
					}
					// Confirming with nothing selected removes the response error and clears the
					// text.
					if (dialog.getSelectedObject() == null) {
						getParameter().unsetLinResponseError();
						getResponseErrorField().setText(null);
					}
					else {
						// The chosen signal is registered with the factory before it is stored.
						// The text is then read back from the parameter's response error instead
						// of from the dialog selection.
						final Signal registeredSignal = (Signal)getFactory().registerObject(dialog.getSelectedObject());                        
						getParameter().resetLinResponseError(registeredSignal);
						getResponseErrorField().setText(getParameter().getResponseError().getName());
					}
				}
			});
			responseErrorChooseButton.setName("responseErrorChooseButton");
		}
		return responseErrorChooseButton;
	}
	
	private JLabel getP2MinLabel() {
		if (p2MinLabel == null) {
			p2MinLabel = new JLabel();
			p2MinLabel.setText(resGUI.getString("ECU.Label.P2Min"));
			p2MinLabel.setName("p2MinLabel");
		}
		return p2MinLabel;
	}
	
	/**
	 * Disabled like the ID fields, but this listener sits on the BigDecimal field itself. A click
	 * while isEditable is true opens the relation dialog for P2_MIN_FIELD, and updateContent then
	 * refreshes the text.
	 */
	private JBigDecimalTextField getP2MinField() {
		if (p2MinField == null) {
			p2MinField = new JBigDecimalTextField();
			p2MinField.setEnabled(false);
			p2MinField.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditable()) {
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(getParameter(), new ConfigurableAttributeRef[]{LINSlaveParameter.P2_MIN_FIELD});
						d.open();
						updateContent();
					}
				}
			});
			p2MinField.setName("p2MinField");
		}
		return p2MinField;
	}
	
	private JLabel getStMinLabel() {
		if (stMinLabel == null) {
			stMinLabel = new JLabel();
			stMinLabel.setText(resGUI.getString("ECU.Label.STMin"));
			stMinLabel.setName("stMinLabel");
		}
		return stMinLabel;
	}
	
	/**
	 * Same pattern as P2 min, for ST_MIN_FIELD.
	 */
	private JBigDecimalTextField getStMinField() {
		if (stMinField == null) {
			stMinField = new JBigDecimalTextField();
			stMinField.setEnabled(false);
			stMinField.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditable()) {
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(getParameter(), new ConfigurableAttributeRef[]{LINSlaveParameter.ST_MIN_FIELD});
						d.open();
						updateContent();
					}
				}
			});
			stMinField.setName("stMinField");
		}
		return stMinField;
	}
	
	private JLabel getConfigurableFramesLabel() {
		if (configurableFramesLabel == null) {
			configurableFramesLabel = new JLabel();
			configurableFramesLabel.setText(resGUI.getString("ECU.Label.ConfigurableFrames"));
			configurableFramesLabel.setName("configurableFramesLabel");
		}
		return configurableFramesLabel;
	}
	
	/**
	 * Casts without a check, so a model of any other type throws ClassCastException here.
	 */
	@Override
	public void setModel(Object object) {
		setParameter((LINSlaveParameter)object);
	}
	
    public final LINSlaveParameter getParameter() {
	    return parameter;
    }
    
    /**
     * The identity check means passing the same parameter again refreshes nothing. Passing null
     * only clears the reference, and no widget is touched.
     */
    public final void setParameter(LINSlaveParameter param) {
    	if (parameter != param) {
    		parameter = param;
    		if (getParameter() != null) {
    			// Supplier, function and variant IDs, P2 min and ST min are resolved against the
    			// registered configuration. The NAD and protocol version are read directly.
    			final Configuration cfg = UIController.getConfigurationRegistered();
	    		getSupplierIDField().setNumber(param.getSupplierId(cfg));
	    		getConfiguredNADField().setNumber(param.getConfiguredNAD());
	    		getFunctionIDField().setNumber(param.getFunctionId(cfg));
	    		getVariantIDField().setNumber(param.getVariantId(cfg));
	    		getP2MinField().setValue(param.getP2Min(cfg));
	    		getStMinField().setValue(param.getStMin(cfg));
	    		// A version other than the three constants leaves the radio selection as it was.
	    		switch (getParameter().getProtocolVersion()) {
	            	case LINSlaveParameter.PROTOCOL_VERSION_12:
	            		getProtocolLIN12RadioButton().setSelected(true);
	            		break;
	            	case LINSlaveParameter.PROTOCOL_VERSION_13:
	            		getProtocolLIN13RadioButton().setSelected(true);
	            		break;
	            	case LINSlaveParameter.PROTOCOL_VERSION_20:
	            		getProtocolLIN20RadioButton().setSelected(true);
	            		break;
				}      		
	    		// The response error text is written when one exists. Switching to a
	    		// parameter without one clears the text.
	    		if (getParameter() != null && getParameter().getResponseError() != null) {
	    			getResponseErrorField().setText(getParameter().getResponseError().getName());
	    		} else {
	    			getResponseErrorField().setText(null);
	    		}
            	// The table model receives the same parameter, so the table lists this parameter's
            	// configurable frame items.
            	getConfigurableFramesTableModel().setParameter(getParameter());
    		}
    	}
    }
    
    public ConfigurableFramesTableModel getConfigurableFramesTableModel() {
		return configurableFramesTableModel;
	}
    
	/**
	 * The glue column takes the leftover width for the text field. The button column is at least
	 * 25dlu wide, or the button's preferred width if that is larger.
	 */
	protected JPanel getResponseErrorPanel() {
		if (responseErrorPanel == null) {
			responseErrorPanel = new JPanel();
			responseErrorPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.GLUE_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("max(25dlu;pref)"),},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,}));
			responseErrorPanel.add(getResponseErrorField(), new CellConstraints(1, 1, CellConstraints.FILL, CellConstraints.FILL));
			responseErrorPanel.add(getResponseErrorChooseButton(), new CellConstraints(3, 1));
			responseErrorPanel.setName("responseErrorPanel");
		}
		return responseErrorPanel;
	}

	/**
	 * Holds the frames label and the hex/decimal buttons. The last row, 0px:grow(0.5), takes the
	 * spare height so the three components stay together at the top of the tall row-11 cell.
	 */
	protected JPanel getConfigFramesPanel() {
		if (configFramesPanel == null) {
			configFramesPanel = new JPanel();
			configFramesPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			configFramesPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.GLUE_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("12dlu"),
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("0px:grow(0.5)"),}));
			configFramesPanel.add(getConfigurableFramesLabel(), new CellConstraints(3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
			configFramesPanel.add(getHexRadioButton(), new CellConstraints(3, 3, CellConstraints.LEFT, CellConstraints.DEFAULT));
			configFramesPanel.add(getDecRadioButton(), new CellConstraints(3, 5, CellConstraints.LEFT, CellConstraints.DEFAULT));
			configFramesPanel.setName("configFramesPanel");
		}
		return configFramesPanel;
	}
	/**
	 * Hex is selected by default, so the table and its editor start in hex mode.
	 */
	protected JRadioButton getHexRadioButton() {
		if (hexRadioButton == null) {
			hexRadioButton = new JRadioButton();
			hexRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The editor is switched first, then fireTableDataChanged makes the column-1
					// renderer redraw every value in the chosen base.
					getCellEditor().setHexMode(isHex());
					getConfigurableFramesTableModel().fireTableDataChanged();
				}
			});
			hexRadioButton.setSelected(true);
			configFramesButtonGroup.add(hexRadioButton);
			hexRadioButton.setText(resGUI.getString("ECU.RadioButton.Hexadecimal"));
			hexRadioButton.setName("hexRadioButton");
		}
		return hexRadioButton;
	}
	protected JRadioButton getDecRadioButton() {
		if (decRadioButton == null) {
			decRadioButton = new JRadioButton();
			configFramesButtonGroup.add(decRadioButton);
			decRadioButton.setContentAreaFilled(false);
			decRadioButton.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Same action as the hex button. isHex reads false here because the group has
					// just deselected hex.
					getCellEditor().setHexMode(isHex());
					getConfigurableFramesTableModel().fireTableDataChanged();
				}
			});
			decRadioButton.setText(resGUI.getString("ECU.RadioButton.Decimal"));
			decRadioButton.setName("decRadioButton");
		}
		return decRadioButton;
	}
	
	/**
	 * A hidden panel is not refreshed on a configuration change. It refreshes on the next change
	 * that arrives while it is visible.
	 */
	@Override
	protected void contextConfigChanged() {
	    super.contextConfigChanged();
	    if (isVisible()) {
	    	updateContent();
	    }
	}
	
	protected PanelAddRemoveEditConfigurable getConfigurableFramesPanel() {
		if (configurableFramesPanel == null) {
			configurableFramesPanel = new PanelAddRemoveEditConfigurable(this);
			configurableFramesPanel.getScrollPane().setViewportView(getConfiguredFramesTable());
			getConfigurableFramesPanel().getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Candidates are all LINFrame and LINComposedFrame elements, with an empty
					// filter and ConfigMode.ALL, merged into one list for the dialog.
					Collection frames = new ArrayList();
					
			        frames.addAll(ElementCache.getFilteredElements(getFactory(), LINFrame.class, "", ConfigMode.ALL)); //$NON-NLS-1$
			        frames.addAll(ElementCache.getFilteredElements(getFactory(), LINComposedFrame.class, "", ConfigMode.ALL)); //$NON-NLS-1$
	
		            final ElementListDialog dialogp = new ElementListDialog(frames, "LIN Frame", getFactory().getUser(), false)  ; //$NON-NLS-1$
		            dialogp.open();
		            // Both cancel and confirming with nothing selected leave the parameter
		            // unchanged.
		            if (dialogp.hasBeenCanceled() || dialogp.getSelectedObject() == null) {
		                return;
		            }
		                
					// The selection is read through the factory and registered before it is added
					// to the parameter. resetConfigurableFrameItems then rebuilds the table rows.
					ConfigurableFrame registeredFrame = (ConfigurableFrame)getFactory().readObject(dialogp.getSelectedObject());
					registeredFrame = getFactory().registerObject(registeredFrame);
					getParameter().addConfigurableFrame(registeredFrame, getFactory());			    						
					getConfigurableFramesTableModel().resetConfigurableFrameItems();
				}
			});
			getConfigurableFramesPanel().getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Every selected row object is looked up before any removal, so the lookups
					// use the selection as it stood. The HashSet holds each item once.
					int[] columns = getConfiguredFramesTable().getSelectedSortedRows();
					Set<ConfigurableFrameItem> frameItemsThatWillBeRemoved = new HashSet<ConfigurableFrameItem>();
					for (int column : columns) {
						ConfigurableFrameItem configurableFrameItem = getConfigurableFramesTableModel().getRowObject(column);
						frameItemsThatWillBeRemoved.add(configurableFrameItem);
					}
					for (ConfigurableFrameItem configurableFrameItem : frameItemsThatWillBeRemoved) {
						getParameter().removeConfigurableFrameItem(configurableFrameItem);
					}
					// Resets the rows even when nothing was selected and so nothing was removed.
					getConfigurableFramesTableModel().resetConfigurableFrameItems();
				}
			});
			configurableFramesPanel.setName("configurableFramesPanel");
		}
		return configurableFramesPanel;
	}

	private IntegerHexCellEditor getCellEditor() {
		if (cellEditor == null) {
			// Integer editor limited to 0 through 65535, starting in whichever base the radio
			// buttons show.
			cellEditor = new IntegerHexCellEditor(INTEGER_VALUE_ZERO, INTEGER_HEX_VALUE_FFFF);
			cellEditor.setHexMode(isHex());
		}
		return cellEditor;
	}

	/**
	 * Because the buttons share configFramesButtonGroup, false means decimal is selected.
	 */
	private boolean isHex() {
		return getHexRadioButton().isSelected();
	}
	
	protected JNewSortingTable getConfiguredFramesTable() {
		if (configuredFramesTable == null) {
			configuredFramesTable = new JNewSortingTable(getConfigurableFramesTableModel());
			configuredFramesTable.setName("configuredFramesTable"); //$NON-NLS-1$
			// Column 1 must hold Integer values, because the renderer casts them. A null value
			// keeps the default renderer's output.
			configuredFramesTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					Integer valueAsInteger = (Integer)value;
					if (valueAsInteger != null) {
						// In decimal mode the value is shown with toString, for example 255 as
						// "255". In hex mode the text comes from NumberOps.convertToHexString with
						// 0 as its second argument.
						cellRenderer.setText(!isHex() ? value.toString() : NumberOps.convertToHexString(Integer.valueOf(valueAsInteger.intValue()), 0));
					}
					return cellRenderer;
				}
			});			
			// The shared editor instance stays in step with the radio buttons through
			// getCellEditor.
			configuredFramesTable.getColumnModel().getColumn(1).setCellEditor(getCellEditor());			
		}
		return configuredFramesTable;
	}
	
	/**
	 * Refreshes only the five configuration-dependent fields. The NAD, protocol, response error
	 * and frame table are left as they are.
	 */
	private void updateContent() {
		if (getParameter() != null) {
			final InheritedValue<BigDecimal> p2MinValue = LINSlaveParameter.P2_MIN_FIELD.get(getParameter(), UIController.getConfigurationRegistered());
			// The text is the InheritedValue's own toString. A null value clears the field.
			getP2MinField().setText( p2MinValue != null ? p2MinValue.toString() : null);
			final InheritedValue<BigDecimal> stMinValue = LINSlaveParameter.ST_MIN_FIELD.get(getParameter(), UIController.getConfigurationRegistered());			
			getStMinField().setText( stMinValue != null ? stMinValue.toString() : null);
			final InheritedValue<Integer> supplierIdValue = LINSlaveParameter.SUPPLIER_ID_FIELD.get(getParameter(), UIController.getConfigurationRegistered());
			// The ID fields take the plain value out of the InheritedValue.
			getSupplierIDField().setNumber(supplierIdValue.getValue());
			final InheritedValue<Integer> functionIdValue = LINSlaveParameter.FUNCTION_ID_FIELD.get(getParameter(), UIController.getConfigurationRegistered());
			getFunctionIDField().setNumber(functionIdValue.getValue());
			final InheritedValue<Integer> variantIdValue = LINSlaveParameter.VARIANT_ID_FIELD.get(getParameter(), UIController.getConfigurationRegistered());
			getVariantIDField().setNumber(variantIdValue.getValue());
		}
	}
}
