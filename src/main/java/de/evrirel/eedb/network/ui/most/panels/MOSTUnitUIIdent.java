/*
 * Shows and edits one MOSTUnit in a captioned details panel. setModel binds the unit, copies its
 * values into the widgets, and refreshes the quality indicators. Edits flow back to the unit
 * through listeners. Text fields report "text" property changes, but only while a unit is bound.
 * Decimal fields report on key release and convert to double. The id field also re-checks id
 * quality. The SI checkbox switches the unit between two modes: as an SI unit only the seven
 * exponents are editable; otherwise the display name, factor, offset and a reference to an SI unit
 * as physical dimension are editable. The dimension button and the checkbox keep that reference
 * and the referenced unit's back list in step. Widgets are created lazily by their getters, and
 * initialize places them on one FormLayout grid.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.Color;
import java.awt.LayoutManager;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MOSTUnitUIIdent extends CaptionPanel {
	/**
	 * Loaded once per class and shared by all instances; getString throws MissingResourceException
	 * when a key is absent, so each label getter that reads it needs its key in the GUI bundle.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	/**
	 * These two shared icons are the only ones the quality labels show; a null icon is used to
	 * show nothing at all.
	 */
	private static final Icon OK_ICON = ResourceUtils.getIcon("quality.ok.icon");
    private static final Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");

    /**
     * Unit being edited, or null until setModel is called with a unit. Every listener reads it
     * through getMOSTUnit, so edits always go to the unit bound at the time of the event.
     */
    private MOSTUnit mostUnit = null;
    private JBoundTextField idTextField = null;
    private JBoundTextField codeTextField = null;
    private JBoundTextField groupTextField = null;
    private JLabel labelCode = null;
    private JLabel labelID = null;
    private JLabel labelGroup = null;
    private JLabel qualityIdLabel;
    private JLabel qualityEmptyIdLabel;   
    private JLabel qualityLabel;
    private JLabel labelShortName = null;
    private JBoundTextField textShortName = null;
    private JLabel labelLongName = null;
    private JBoundTextField textLongName = null;
    private JLabel labelDisplayName = null;
    private JBoundTextField textDisplayName = null;
    private JLabel labelFactorSiToUnit = null;
    private JBigDecimalValidatingField textFactorSiToUnit = null;
    private JLabel labelOffsetSiToUnit = null;
    private JBigDecimalValidatingField textOffsetSiToUnit = null;
    private JLabel labelPhysicalDimension = null;
    private JPanel panelPhysicalDimension = null;
    private JTextField textPhysicalDimension = null;
    private JButton btnPhysicalDimension = null;
    private JLabel labelLengthExp = null;
    private JBigDecimalValidatingField textLengthExp = null;
    private JLabel labelMassExp = null;
    private JBigDecimalValidatingField textMassExp = null;
    private JLabel labelTimeExp = null;
    private JBigDecimalValidatingField textTimeExp = null;
    private JLabel labelCurrentExp = null;
    private JBigDecimalValidatingField textCurrentExp = null;
    private JLabel labelTemperatureExp = null;
    private JBigDecimalValidatingField textTemperatureExp = null;
    private JLabel labelMolarAmountExp = null;
    private JBigDecimalValidatingField textMolarAmountExp = null;
    private JLabel labelLuminousIntensityExp = null;
    private JBigDecimalValidatingField textLuminousIntensityExp = null;
    private JLabel labelSiUnit = null;
    private JCheckBox chkSiUnit = null;
    private JLabel qualityFactorSILabel;
    
    /**
     * Receives the field's full current text, not the change, each time the text property changes.
     */
    private interface TextCallback {
    	void change(String text);
    }
    
    /**
     * Receives the field's parsed value, which may be null; implementations pass null to the unit
     * rather than a zero.
     */
    private interface DecimalChangeCallback {
    	void change(BigDecimal decimal);
    }

	/**
	 * This is the default constructor
	 */
	public MOSTUnitUIIdent() {
		super();
		// Builds the widgets and places them on the grid; without this call the panel has no
		// layout and no children.
		initialize();
		setName("MOSTUnitUIIdent");
	}

	/**
	 * Only the no-argument constructor calls initialize, so this one and the two below set the
	 * name alone and leave the panel without components.
	 */
	public MOSTUnitUIIdent(LayoutManager layout) {
		super(layout);
		setName("MOSTUnitUIIdent");
	}

	public MOSTUnitUIIdent(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("MOSTUnitUIIdent");
	}

	public MOSTUnitUIIdent(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setName("MOSTUnitUIIdent");
	}

	/**
	 * This method initializes idTextField	
	 * 	
	 * @return JBoundTextField	
	 */
	private JBoundTextField getIDJBoundTextField() {
		// Created on first call and reused after that, so the listener is added only once however
		// often the getter runs.
		if (idTextField == null) {
			idTextField = new JBoundTextField();
			idTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					// The unit is updated before the icons are refreshed, because both icon
					// methods read the id back from the unit. A key listener is used here, not a
					// property listener, so filling the field in setMOSTUnit does not write the id
					// back.
					getMOSTUnit().setUnitId(idTextField.getText());
					setQualityUniqueIdIcon();
					setQualityEmptyIdIcon();
				}		
			});
			idTextField.setName("idTextField");
		}
		return idTextField;
	}

	/**
	 * This method initializes codeTextField	
	 * 	
	 * @return JBoundTextField	
	 */
	private JBoundTextField getCodeJBoundTextField() {
		// Passing the current field lets createFieldIfNull return it unchanged after the first
		// call, so the assignment is a no-op and no second listener is attached.
		codeTextField = createFieldIfNull("codeTextField", codeTextField, new TextCallback() {
			public void change(String text) {
				getMOSTUnit().setCode(text);
			}
		});
		
		return codeTextField;
	}


	/**
	 * This method initializes groupTextField	
	 * 	
	 * @return JBoundTextField	
	 */
	private JBoundTextField getGroupJBoundTextField() {
		groupTextField = createFieldIfNull("codeTextField", groupTextField, new TextCallback() {
			public void change(String text) {
				// Writes each text change into the unit's group, same pattern as the code field
				// above.
				getMOSTUnit().setGroup(text);
			}
		});
		
		return groupTextField;
	}

	/**
	 * This method initializes labelCode	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelCode() {
		if (labelCode == null) {
			labelCode = new JLabel();
			labelCode.setText(resGUI.getString("MOSTUnit.Label.Code"));
			labelCode.setName("label1");
		}
		return labelCode;
	}

	/**
	 * This method initializes labelID	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelID() {
		if (labelID == null) {
			labelID = new JLabel();
			labelID.setText(resGUI.getString("MOSTUnit.Label.UnitId"));
			labelID.setName("label2");
		}
		return labelID;
	}

	/**
	 * This method initializes labelGroup	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelGroup() {
		if (labelGroup == null) {
			labelGroup = new JLabel();
			labelGroup.setText(resGUI.getString("MOSTUnit.Label.Group"));
			labelGroup.setName("label3");
		}
		return labelGroup;
	}

	private MOSTUnit getMOSTUnit() {
		// May be null before setModel. The decimal-field and checkbox listeners call methods on
		// the result directly, so they expect a bound unit.
		return mostUnit;
	}

	/**
	 * This method initializes qualityLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getQualityLabel() {
		if (qualityLabel == null) {
			qualityLabel = new JLabel();
			// Bounds set on the quality labels are replaced once the FormLayout lays out the
			// panel; the grid cell decides the position.
			qualityLabel.setBounds(new java.awt.Rectangle(10,10,44,16));
			qualityLabel.setText("Qualität");
		}
		return qualityLabel;
	}

	/**
	 * This method initializes qualityIdLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getQualityIdLabel() {
		if (qualityIdLabel == null) {
			qualityIdLabel = new JLabel();
			qualityIdLabel.setBounds(new java.awt.Rectangle(73,30,200,16));
			qualityIdLabel.setText(resGUI.getString("MOSTUnitUIIdent.QualityLabel.UniqueID"));
		}
		return qualityIdLabel;
	}
	
	/**
	 * This method initializes qualityEmptyIdLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getQualityEmptyIdLabel() {
		if (qualityEmptyIdLabel == null) {
			qualityEmptyIdLabel = new JLabel();
			qualityEmptyIdLabel.setBounds(new java.awt.Rectangle(73,10,300,16));
			qualityEmptyIdLabel.setText(resGUI.getString("MOSTUnitUIIdent.QualityLabel.EmptyID"));
		}
		return qualityEmptyIdLabel;
	}

	/**
	 * This method initializes qualityFactorSILabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getQualityFactorSILabel() {
		if (qualityFactorSILabel == null) {
			qualityFactorSILabel = new JLabel();
			qualityFactorSILabel.setBounds(new java.awt.Rectangle(73,50,200,16));
			qualityFactorSILabel.setText(resGUI.getString("MOSTUnitUIIdent.QualityLabel.FactorSI"));
		}
		return qualityFactorSILabel;
	}
	
	private void setQualityUniqueIdIcon() {
		// With no unit or an empty id the label shows no icon; setQualityEmptyIdIcon reports that
		// case instead. Otherwise the unit checks uniqueness against the objects known to the
		// panel's factory, from the superclass: a duplicate id gives ERROR_ICON, a unique one
		// OK_ICON.
		if (getMOSTUnit() == null || getMOSTUnit().getUnitId().isEmpty()) {
			getQualityIdLabel().setIcon(null);
		} else {
			getQualityIdLabel().setIcon(getMOSTUnit().hasUniqueId(getFactory()) ? OK_ICON : ERROR_ICON);
		}
	}
	
	private void setQualityEmptyIdIcon() {
		if (getMOSTUnit() == null || getMOSTUnit().getUnitId().isEmpty()) {
			// An empty id also hides the uniqueness label, so only one of the two id messages is
			// shown. For example, id "" gives an error here and a hidden uniqueness line; id "X1"
			// gives OK here and a visible uniqueness line.
			getQualityEmptyIdLabel().setIcon(ERROR_ICON);
			getQualityIdLabel().setVisible(false);
		} else {
			getQualityEmptyIdLabel().setIcon(OK_ICON);
			getQualityIdLabel().setVisible(true);
		}
	}
	
	private void setQualityFactorSIIcon() {
		// The factor check applies only to a non-SI unit that has a physical dimension; in every
		// other case the label is hidden rather than marked.
		if (getMOSTUnit() == null || getMOSTUnit().isSiUnit() || getMOSTUnit().getPhysicalDimension() == null) {
			getQualityFactorSILabel().setVisible(false);
		} else {
			// Only presence is checked: any non-null factor, including zero, counts as valid.
			boolean valid = getMOSTUnit().getFactorSiToUnit() != null;
			getQualityFactorSILabel().setIcon(valid ? OK_ICON : ERROR_ICON);
			getQualityFactorSILabel().setVisible(true);
		}
	}

	/**	
	 * This method initializes this
	 * 	
	 */
	private void initialize() {
		this.setName("MOSTUnitUIIdent");
		// The layout has four columns: the label, a gap, a growing field, and a trailing gap.
		// Components use even rows only; the odd rows are gaps. CellConstraints(x, y) below refer
		// to this grid, so adding a row means shifting every later y by 2.
		this.setLayout(new FormLayout(
				new ColumnSpec[] {
					ColumnSpec.decode("right:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("fill:default:grow(1.0)"),
					FormFactory.UNRELATED_GAP_COLSPEC,
				},
				new RowSpec[] {
					FormFactory.UNRELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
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
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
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
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
				}));
		this.setSize(538, 418);
		this.setCaption("Details");
		// Labels sit in column 1 and their fields in column 3, paired row by row. Row 12 is the
		// exception: the checkbox takes the label column and its caption the field column.
		this.add(getLabelCode(), new CellConstraints(1,2));
		this.add(getCodeJBoundTextField(), new CellConstraints(3,2));
		this.add(getLabelGroup(), new CellConstraints(1,4));
		this.add(getGroupJBoundTextField(), new CellConstraints(3,4));
		this.add(getLabelID(), new CellConstraints(1,6));
		this.add(getIDJBoundTextField(), new CellConstraints(3,6));
		this.add(getLabelShortName(), new CellConstraints(1,8));
		this.add(getTextShortName(), new CellConstraints(3,8));
		this.add(getLabelLongName(), new CellConstraints(1,10));
		this.add(getTextLongName(), new CellConstraints(3,10));
		this.add(getChkSiUnit(), new CellConstraints(1,12));
		this.add(getLabelSiUnit(), new CellConstraints(3,12));
		this.add(getLabelDisplayName(), new CellConstraints(1,14));
		this.add(getTextDisplayName(), new CellConstraints(3,14));
		this.add(getLabelFactorSiToUnit(), new CellConstraints(1,16));
		this.add(getTextFactorSiToUnit(), new CellConstraints(3,16));
		this.add(getLabelOffsetSiToUnit(), new CellConstraints(1,18));
		this.add(getTextOffsetSiToUnit(), new CellConstraints(3,18));
		this.add(getLabelPhysicalDimension(), new CellConstraints(1,20));
		this.add(getPanelPhysicalDimension(), new CellConstraints(3,20));
		this.add(getLabelLengthExp(), new CellConstraints(1,22));
		this.add(getTextLengthExp(), new CellConstraints(3,22));
		this.add(getLabelMassExp(), new CellConstraints(1,24));
		this.add(getTextMassExp(), new CellConstraints(3,24));
		this.add(getLabelTimeExp(), new CellConstraints(1,26));
		this.add(getTextTimeExp(), new CellConstraints(3,26));
		this.add(getLabelCurrentExp(), new CellConstraints(1,28));
		this.add(getTextCurrentExp(), new CellConstraints(3,28));
		this.add(getLabelTemperatureExp(), new CellConstraints(1,30));
		this.add(getTextTemperatureExp(), new CellConstraints(3,30));
		this.add(getLabelMolarAmountExp(), new CellConstraints(1,32));
		this.add(getTextMolarAmountExp(), new CellConstraints(3,32));
		this.add(getLabelLuminousIntensityExp(), new CellConstraints(1,34));
		this.add(getTextLuminousIntensityExp(), new CellConstraints(3,34));
		// The quality section fills rows 36 to 40. The last row spec grows, so extra height
		// collects below these labels.
		this.add(getQualityLabel(), new CellConstraints(1,36));
		this.add(getQualityEmptyIdLabel(), new CellConstraints(3,36));
		this.add(getQualityIdLabel(), new CellConstraints(3,38));
		this.add(getQualityFactorSILabel(), new CellConstraints(3,40));
		
		// Classifies the panel with the superclass's DETAILS constant, matching the "Details"
		// caption set above.
		this.setPanelClassification(DETAILS);
	}
	
	public void setModel(Object object) {
		// The cast throws ClassCastException for anything other than a MOSTUnit or null.
		// setMOSTUnit runs first so that the three icon refreshes read the new unit.
		setMOSTUnit((MOSTUnit) object);
		// With null the fields keep their old contents. The refreshes then clear the uniqueness
		// icon, mark the empty-id label with an error while hiding the uniqueness line, and hide
		// the factor label.
		setQualityUniqueIdIcon();
		setQualityEmptyIdIcon();
		setQualityFactorSIIcon();
	}

	private void setMOSTUnit(MOSTUnit newValue) {
		// The field is assigned before the widgets are filled. Any "text" event raised by setText
		// therefore passes the null guard in createFieldIfNull and writes the same value back to
		// this unit, not to the previous one.
		mostUnit = newValue;
		// When the new unit is null nothing is cleared, so the widgets still show the previous
		// unit's values.
		if (mostUnit != null) {
			getCodeJBoundTextField().setText(getMOSTUnit().getCode());
			getIDJBoundTextField().setText(getMOSTUnit().getUnitId());
			getGroupJBoundTextField().setText(getMOSTUnit().getGroup());
			// Decimal fields are filled with setValue, which fires no key event, so loading does
			// not trigger their write-back callbacks.
			getTextCurrentExp().setValue(getMOSTUnit().getCurrentExp());
			getTextDisplayName().setText(getMOSTUnit().getDisplayName());
			getTextFactorSiToUnit().setValue(getMOSTUnit().getFactorSiToUnit());
			getTextLengthExp().setValue(getMOSTUnit().getLengthExp());
			getTextLongName().setText(getMOSTUnit().getLongName());
			getTextLuminousIntensityExp().setValue(getMOSTUnit().getLuminousIntensityExp());
			getTextMassExp().setValue(getMOSTUnit().getMassExp());
			getTextMolarAmountExp().setValue(getMOSTUnit().getMolarAmountExp());
			getTextOffsetSiToUnit().setValue(getMOSTUnit().getOffsetSiToUnit());
			getTextShortName().setText(getMOSTUnit().getShortName());
			getTextTemperatureExp().setValue(getMOSTUnit().getTemperatureExp());
			getTextTimeExp().setValue(getMOSTUnit().getTimeExp());
			getChkSiUnit().setSelected(getMOSTUnit().isSiUnit());
			// The dimension is shown by name only. The text field is read-only, so the reference
			// itself changes only through the button or the checkbox.
			getTextPhysicalDimension().setText(getMOSTUnit().getPhysicalDimension() == null? null : getMOSTUnit().getPhysicalDimension().getName());
			// Runs after the checkbox and dimension are filled, because it enables and disables
			// widgets from the unit's SI flag and dimension.
			updateSiElements();
		}
	}

	/**
	 * This method initializes labelShortName
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelShortName() {
		if (labelShortName == null) {
			labelShortName = new javax.swing.JLabel();
			labelShortName.setText("SHORT-NAME");
		}
		return labelShortName;
	}

	/**
	 * This method initializes labelLongName
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelLongName() {
		if (labelLongName == null) {
			labelLongName = new javax.swing.JLabel();
			labelLongName.setText("LONG-NAME");
		}
		return labelLongName;
	}

	/**
	 * This method initializes labelDisplayName
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelDisplayName() {
		if (labelDisplayName == null) {
			labelDisplayName = new javax.swing.JLabel();
			labelDisplayName.setText("DISPLAY-NAME");
		}
		return labelDisplayName;
	}

	/**
	 * This method initializes labelFactorSiToUnit
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelFactorSiToUnit() {
		if (labelFactorSiToUnit == null) {
			labelFactorSiToUnit = new javax.swing.JLabel();
			labelFactorSiToUnit.setText("FACTOR-SI-TO-UNIT");
		}
		return labelFactorSiToUnit;
	}

	/**
	 * This method initializes labelOffsetSiToUnit
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelOffsetSiToUnit() {
		if (labelOffsetSiToUnit == null) {
			labelOffsetSiToUnit = new javax.swing.JLabel();
			labelOffsetSiToUnit.setText("OFFSET-SI-TO-UNIT");
		}
		return labelOffsetSiToUnit;
	}

	/**
	 * This method initializes labelPhysicalDimension
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelPhysicalDimension() {
		if (labelPhysicalDimension == null) {
			labelPhysicalDimension = new javax.swing.JLabel();
			labelPhysicalDimension.setText("PHYSICAL-DIMENSION");
		}
		return labelPhysicalDimension;
	}

	/**
	 * This method initializes labelLengthExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelLengthExp() {
		if (labelLengthExp == null) {
			labelLengthExp = new javax.swing.JLabel();
			labelLengthExp.setText("LENGTH-EXP");
		}
		return labelLengthExp;
	}

	/**
	 * This method initializes labelMassExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelMassExp() {
		if (labelMassExp == null) {
			labelMassExp = new javax.swing.JLabel();
			labelMassExp.setText("MASS-EXP");
		}
		return labelMassExp;
	}

	/**
	 * This method initializes labelTimeExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelTimeExp() {
		if (labelTimeExp == null) {
			labelTimeExp = new javax.swing.JLabel();
			labelTimeExp.setText("TIME-EXP");
		}
		return labelTimeExp;
	}

	/**
	 * This method initializes labelTemperatureExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelTemperatureExp() {
		if (labelTemperatureExp == null) {
			labelTemperatureExp = new javax.swing.JLabel();
			labelTemperatureExp.setText("TEMPERATURE-EXP");
		}
		return labelTemperatureExp;
	}

	/**
	 * This method initializes labelMolarAmountExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelMolarAmountExp() {
		if (labelMolarAmountExp == null) {
			labelMolarAmountExp = new javax.swing.JLabel();
			labelMolarAmountExp.setText("MOLAR-AMOUNT-EXP");
		}
		return labelMolarAmountExp;
	}

	/**
	 * This method initializes labelLuminousIntensityExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelLuminousIntensityExp() {
		if (labelLuminousIntensityExp == null) {
			labelLuminousIntensityExp = new javax.swing.JLabel();
			// The leading spaces are part of the displayed text and widen the label column, which
			// is shared by every row.
			labelLuminousIntensityExp.setText("   LUMINOUS-INTENSITY-EXP");
		}
		return labelLuminousIntensityExp;
	}
	
	/**
	 * This method initializes labelSiUnit
	 * 
	 * @return javax.swing.JLabel
	 */
	public final JLabel getLabelSiUnit() {
		if (labelSiUnit == null) {
			labelSiUnit = new JLabel();
			// Shown in the field column next to the checkbox in row 12, so it serves as the
			// checkbox's caption.
			labelSiUnit.setText(resGUI.getString("MOSTUnit.Label.SIUnit"));
		}
		return labelSiUnit;
	}
	
	/**
	 * This method initializes labelCurrentExp
	 * 
	 * @return javax.swing.JLabel
	 */
	public final javax.swing.JLabel getLabelCurrentExp() {
		if (labelCurrentExp == null) {
			labelCurrentExp = new javax.swing.JLabel();
			labelCurrentExp.setText("CURRENT-EXP");
		}
		return labelCurrentExp;
	}
	

	/**
	 * This method initializes textShortName
	 * 
	 * @return JBoundTextField
	 */
	public final JBoundTextField getTextShortName() {
		// Each text getter wires its field to one setter on the unit; the callback runs only while
		// a unit is bound, as enforced in createFieldIfNull.
		textShortName = createFieldIfNull("textShortName", textShortName, new TextCallback() {
			public void change(String text) {
				getMOSTUnit().setShortName(text);
			}
		});
		
		return textShortName;
	}

	/**
	 * This method initializes textLongName
	 * 
	 * @return JBoundTextField
	 */
	public final JBoundTextField getTextLongName() {
		textLongName = createFieldIfNull("textLongName", textLongName, new TextCallback() {
			public void change(String text) {
				getMOSTUnit().setLongName(text);
			}
		});

		return textLongName;
	}

	/**
	 * This method initializes textDisplayName
	 * 
	 * @return JBoundTextField
	 */
	public final JBoundTextField getTextDisplayName() {
		textDisplayName = createFieldIfNull("textDisplayName", textDisplayName, new TextCallback() {
			public void change(String text) {
				getMOSTUnit().setDisplayName(text);
			}
		});
		
		return textDisplayName;
	}

	/**
	 * This method initializes textFactorSiToUnit
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextFactorSiToUnit() {
		textFactorSiToUnit = createDecimalFieldIfNull("textFactorSiToUnit", textFactorSiToUnit, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				// An empty or unparsable entry arrives as null and clears the factor. The quality
				// icon is refreshed right away, since a null factor marks a non-SI unit with a
				// dimension as an error.
				getMOSTUnit().setFactorSiToUnit(decimal == null? null : decimal.doubleValue());
				setQualityFactorSIIcon();
			}
		});
		
		return textFactorSiToUnit;
	}

	/**
	 * This method initializes textOffsetSiToUnit
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextOffsetSiToUnit() {
		textOffsetSiToUnit = createDecimalFieldIfNull("textOffsetSiToUnit", textOffsetSiToUnit, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				// The BigDecimal is narrowed to double, so digits beyond double precision are lost
				// when stored on the unit.
				getMOSTUnit().setOffsetSiToUnit(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textOffsetSiToUnit;
	}

	/**
	 * This method initializes textLengthExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextLengthExp() {
		textLengthExp = createDecimalFieldIfNull("textLengthExp", textLengthExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				// Each exponent field stores its value the same way; setValue from code does not
				// reach this callback, because it fires only on key release.
				getMOSTUnit().setLengthExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textLengthExp;
	}

	/**
	 * This method initializes textMassExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextMassExp() {
		textMassExp = createDecimalFieldIfNull("textMassExp", textMassExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setMassExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textMassExp;
	}

	/**
	 * This method initializes textTimeExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextTimeExp() {
		textTimeExp = createDecimalFieldIfNull("textTimeExp", textTimeExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setTimeExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textTimeExp;
	}
	
	/**
	 * This method initializes textCurrentExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextCurrentExp() {
		textCurrentExp = createDecimalFieldIfNull("textCurrentExp", textCurrentExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setCurrentExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textCurrentExp;
	}

	/**
	 * This method initializes textTemperatureExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextTemperatureExp() {
		textTemperatureExp = createDecimalFieldIfNull("textTemperatureExp", textTemperatureExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setTemperatureExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textTemperatureExp;
	}


	/**
	 * This method initializes textMolarAmountExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextMolarAmountExp() {
		textMolarAmountExp = createDecimalFieldIfNull("textMolarAmountExp", textMolarAmountExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setMolarAmountExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textMolarAmountExp;
	}

	/**
	 * Creates a decimal text field when a text field of this kind is null.
	 * @param fieldName The name of the field, which is given to the field
	 * @param prevField The field to return, if not null.
	 * @param changeCallback Called with the field's value on every key release
	 * @return Either the passed prevField or a newly created one.
	 */
	private JBigDecimalValidatingField createDecimalFieldIfNull(String fieldName,
			JBigDecimalValidatingField prevField, final DecimalChangeCallback changeCallback) {
		// With an existing field the callback argument is dropped and no listener is added, so
		// each field keeps the callback from its first creation.
		if (prevField == null) {
			final JBigDecimalValidatingField resultField = new JBigDecimalValidatingField();
			resultField.setName(fieldName);
			// Key release reads the field's current parsed value, so every keystroke, arrow keys
			// included, re-sends the whole value, not just the changed digit.
			resultField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent pEvent) {
					changeCallback.change(resultField.getValue());
				}
			});
			return resultField;
		} else return prevField;
	}
	
	/**
	 * Creates a text field when a text field of this kind is null.
	 * @param fieldName The name of the field, which is given to the field
	 * @param prevField The field to return, if not null.
	 * @param changeCallback Called with the field's text when it changes while a unit is set
	 * @return Either the passed prevField or a newly created one.
	 */
	private JBoundTextField createFieldIfNull(String fieldName,
			JBoundTextField prevField, final TextCallback changeCallback) {
		if (prevField == null) {
			final JBoundTextField resultField = new JBoundTextField();
			resultField.setName(fieldName);
			// Any property change reaches this listener, so the name check filters for the text
			// property. The null check lets fields change while no unit is bound without a
			// callback being called.
			resultField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("text") && getMOSTUnit() != null) {
						changeCallback.change(resultField.getText());
					}
				}
			});
			
			return resultField;
		} else return prevField;
	}

	/**
	 * This method initializes textLuminousIntensityExp
	 * 
	 * @return JBigDecimalValidatingField
	 */
	public final JBigDecimalValidatingField getTextLuminousIntensityExp() {
		textLuminousIntensityExp = createDecimalFieldIfNull("textLuminousIntensityExp", textLuminousIntensityExp, new DecimalChangeCallback() {
			public void change(BigDecimal decimal) {
				getMOSTUnit().setLuminousIntensityExp(decimal == null? null : decimal.doubleValue());
			}
		});
		
		return textLuminousIntensityExp;
	}
	
	/**
	 * This method initializes chkSiUnit
	 * 
	 * @return javax.swing.JCheckBox
	 */
	public final JCheckBox getChkSiUnit() {
		if (chkSiUnit == null) {
			chkSiUnit = new javax.swing.JCheckBox();
			chkSiUnit.setName("chkSiUnit");
			chkSiUnit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The checkbox state has already flipped when this runs, so "selected" means
					// the user just made the unit an SI unit.
					if (chkSiUnit.isSelected()) {
						getMOSTUnit().setSiUnit(chkSiUnit.isSelected());
						getMOSTUnit().setDisplayName(null);
						getTextDisplayName().setText(null);
						// Model and widget are cleared separately. setValue and setText on the
						// decimal fields do not pass back through the key-release callbacks, so
						// the model must be set directly as well.
						getMOSTUnit().setFactorSiToUnit(null);
						getTextFactorSiToUnit().setValue(null);
						getMOSTUnit().setOffsetSiToUnit(null);
						getTextOffsetSiToUnit().setValue(null);
						// Removing this unit from the old dimension's back list before dropping
						// the reference keeps the other unit from still listing it as a dependant.
						if (getMOSTUnit().getPhysicalDimension() != null) {
							getMOSTUnit().getPhysicalDimension().getBackPhysicalDimension().remove(getMOSTUnit());
						}
						getMOSTUnit().setPhysicalDimension(null);
						getTextPhysicalDimension().setText(null);
					} else if (!getMOSTUnit().getBackPhysicalDimension().isEmpty()) {
						chkSiUnit.setSelected(true);
						StringBuilder elements = new StringBuilder();
						Iterator<MOSTUnit> iter = getMOSTUnit().getBackPhysicalDimension().iterator();
						while (iter.hasNext()) {
							// Names are quoted and joined with commas: back list [A, B] gives
							// "'A', 'B'" and selects the plural key, while a single entry [A]
							// gives "'A'" with the singular key.
							elements.append("'").append(iter.next().getName()).append("'");
							if (iter.hasNext()) {
								elements.append(", ");
							}
						}
						EEDBOptionPane.showMessageDialog(getMOSTUnit().getBackPhysicalDimension().size() == 1? "unit.si.reference" : "unit.si.references",
								new Object[] {
									elements.toString(), "'" + getMOSTUnit().getName() + "'"
							}, 2);
					} else {
						// No unit references this one at this point, so the unit becomes non-SI.
						// All seven exponents are cleared in both the model and the widgets, since
						// they are editable only for SI units.
						getMOSTUnit().setSiUnit(chkSiUnit.isSelected());
						getMOSTUnit().getBackPhysicalDimension().clear();

						getMOSTUnit().setLengthExp(null);
						getTextLengthExp().setValue(null);
						getMOSTUnit().setMassExp(null);
						getTextMassExp().setValue(null);
						getMOSTUnit().setTimeExp(null);
						getTextTimeExp().setValue(null);
						getMOSTUnit().setCurrentExp(null);
						getTextCurrentExp().setValue(null);
						getMOSTUnit().setTemperatureExp(null);
						getTextTemperatureExp().setValue(null);
						getMOSTUnit().setMolarAmountExp(null);
						getTextMolarAmountExp().setValue(null);
						getMOSTUnit().setLuminousIntensityExp(null);
						getTextLuminousIntensityExp().setValue(null);
					}
					
					// Runs after each of the three branches, the refused one included, to
					// re-enable widgets from the unit's SI flag, which is now final.
					updateSiElements();
				}
			});
		}
		return chkSiUnit;
	}
	
	protected void updateSiElements() {
		// Without a unit the widgets keep their current enabled state and colours.
		if (getMOSTUnit() == null) {
			return;
		}
		
		boolean isSi = getMOSTUnit().isSiUnit();
		boolean hasPhysicalDimension = getMOSTUnit().getPhysicalDimension() != null;
		
		//Disable/Enable fields
		getTextDisplayName().setEnabled(!isSi);
		getLabelDisplayName().setForeground(isSi? Color.GRAY : Color.BLACK);
		// Factor and offset need both a non-SI unit and a dimension. A non-SI unit with no
		// dimension gets both fields disabled, while their labels stay black, because the label
		// colour follows the SI flag alone.
		getTextFactorSiToUnit().setEnabled(!isSi && hasPhysicalDimension);
		getLabelFactorSiToUnit().setForeground(isSi? Color.GRAY : Color.BLACK);
		getTextOffsetSiToUnit().setEnabled(!isSi && hasPhysicalDimension);
		getLabelOffsetSiToUnit().setForeground(isSi? Color.GRAY : Color.BLACK);
		getBtnPhysicalDimension().setEnabled(!isSi);
		getLabelPhysicalDimension().setForeground(isSi? Color.GRAY : Color.BLACK);
		
		// The exponents are the inverse of the block above: enabled and black only for an SI unit,
		// grey and disabled otherwise.
		getTextLengthExp().setEnabled(isSi);
		getLabelLengthExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextMassExp().setEnabled(isSi);
		getLabelMassExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextTimeExp().setEnabled(isSi);
		getLabelTimeExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextCurrentExp().setEnabled(isSi);
		getLabelCurrentExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextTemperatureExp().setEnabled(isSi);
		getLabelTemperatureExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextMolarAmountExp().setEnabled(isSi);
		getLabelMolarAmountExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		getTextLuminousIntensityExp().setEnabled(isSi);
		getLabelLuminousIntensityExp().setForeground(!isSi? Color.GRAY : Color.BLACK);
		
		
		// Refreshed last so the factor label matches the SI state and dimension just read.
		setQualityFactorSIIcon();
	}

	/**
	 * This method initializes panelPhysicalDimension
	 * 
	 * @return javax.swing.JPanel
	 */
	public final JPanel getPanelPhysicalDimension() {
		if (panelPhysicalDimension == null) {
			panelPhysicalDimension = new javax.swing.JPanel();
			panelPhysicalDimension.setName("panelPhysicalDimension");
			// The text field takes the growing first column and the button the right-aligned
			// third, so the button keeps its natural width while the name fills the rest.
			panelPhysicalDimension.setLayout(new FormLayout(
				new ColumnSpec[] {
					ColumnSpec.decode("fill:default:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("right:default"),
				},
				new RowSpec[] {
					RowSpec.decode("fill:default:grow(1.0)"),
				}));

			panelPhysicalDimension.add(getTextPhysicalDimension(),  new CellConstraints(1,1));
			panelPhysicalDimension.add(getBtnPhysicalDimension(),  new CellConstraints(3,1));
		}
		return panelPhysicalDimension;
	}

	/**
	 * This method initializes textPhysicalDimension
	 * 
	 * @return javax.swing.JTextField
	 */
	public final JTextField getTextPhysicalDimension() {
		if (textPhysicalDimension == null) {
			textPhysicalDimension = new JTextField();
			// Disabled so the name cannot be typed; the reference is set only through the "..."
			// button.
			textPhysicalDimension.setEnabled(false);
			textPhysicalDimension.setName("textPhysicalDimension");
		}
		return textPhysicalDimension;
	}

	/**
	 * This method initializes btnPhysicalDimension
	 * 
	 * @return javax.swing.JButton
	 */
	public final JButton getBtnPhysicalDimension() {
		if (btnPhysicalDimension == null) {
			btnPhysicalDimension = new javax.swing.JButton("...");
			btnPhysicalDimension.setName("btnPhysicalDimension");
			btnPhysicalDimension.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The dialog lists MOSTUnit objects from the panel's factory; the filter below
					// narrows that list before it is shown.
					ElementListDialog dialog = new ElementListDialog(getFactory(), MOSTUnit.class, false);
					dialog.setObjectFilter(new ObjectFilter() {
						public Collection<Object> doFiltering(
								Collection<Object> pCollection) {
							
							// Only other SI units can serve as physical dimension
							Iterator iterator = pCollection.iterator();
							while (iterator.hasNext()) {
								MOSTUnit struct = (MOSTUnit)iterator.next();

								// Keeps only SI units and drops the unit being edited, matched by
								// id. For example, with units A (SI), B (non-SI) and the edited
								// unit C (SI, id 7), only A remains. A unit with a null id is
								// never matched, so it is not dropped on that test.
								if (!struct.isSiUnit() || (struct.getId() != null && struct.getId().equals(getMOSTUnit().getId()))) {
									iterator.remove();
								}
							}
							
							return pCollection;
						}						
					});
					dialog.open();
					
					// Cancelling leaves the current reference and both back lists untouched.
					if (dialog.hasBeenCanceled()) {
						return;
					}
					
					//Unlink old structure
					if (getMOSTUnit().getPhysicalDimension() != null) {
						getMOSTUnit().getPhysicalDimension().getBackPhysicalDimension().remove(getMOSTUnit());
					}
					
					//Link with the new structure
					MOSTUnit targetUnit = dialog.getSelectedObject() == null? null :
							(MOSTUnit)getFactory().registerObject(dialog.getSelectedObject());
					getMOSTUnit().setPhysicalDimension(targetUnit);
					if (targetUnit != null) {
						// The back link makes the checkbox refuse to un-SI the target while this
						// unit references it.
						targetUnit.getBackPhysicalDimension().add(getMOSTUnit());
					}
					getTextPhysicalDimension().setText(targetUnit == null? null : targetUnit.getName());
					// Re-evaluated because gaining or losing a dimension enables or disables the
					// factor and offset fields and shows or hides the factor quality label.
					updateSiElements();
				}
			});
		}
		return btnPhysicalDimension;
	} 


}
