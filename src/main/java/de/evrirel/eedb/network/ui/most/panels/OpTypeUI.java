/*
 * Displays a read-only identification summary of a MOST operation type: name, protocol ID in hex,
 * direction, and whether it is a property or a method. initialize builds a FormLayout grid and
 * adds the lazily created labels and text fields. setModel accepts an operation type or an
 * OptypeCall and hands the operation type to setOpType, which copies its values into the fields.
 * The property and method fields carry fixed captions, and only their enabled state changes, so
 * they act as indicators rather than values.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.util.LOG;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class OpTypeUI extends CaptionPanel {

	/**
	 * Shared by all instances and loaded when the class is initialized; supplies the caption and
	 * label texts by key.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Operation type currently shown; setOpType compares against it by reference.
	 */
	private AbstractOptype opType = null;
	private JLabel nameLabel = null;
	private JTextField nameField = null;
	private JLabel identifierLabel = null;
	private JTextField identifierField = null;
	private JLabel directionLabel = null;
	private JTextField directionField = null;
	private JTextField propertyField = null;
	private JTextField methodField = null;
	
	public OpTypeUI() {
		super();

		initialize();
		
		setName("OpTypeUI");
	}

	private void initialize() {
		setSize(205, 138);
		setCaption(resGUI.getString("MOSTOpType.TabPane.Identification"));
		setBorder(Borders.DIALOG_BORDER);

		// Labels go right-aligned in column 1 and fields in column 3, with components in the odd
		// rows 1 to 9 and related gaps in the even rows; column 5 receives no component.
		FormLayout layout = new FormLayout(
			new ColumnSpec[] {
				ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow(0.5)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow(0.5)")},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC});
		
		// Columns 3 and 5 are grouped to equal width, so the field column is always as wide as the
		// empty column 5.
		layout.setColumnGroups(new int[][] {{3, 5}});
		
		setLayout(layout);
		
		CellConstraints cc = new CellConstraints();
		
		add(getNameLabel(), cc.xy(1, 1));
		add(getNameField(), cc.xy(3, 1));
		add(getIdentifierLabel(), cc.xy(1, 3));
		add(getIdentifierField(), cc.xy(3, 3));
		add(getDirectionLabel(), cc.xy(1, 5));
		add(getDirectionField(), cc.xy(3, 5));
		// The property and method indicators have no label and sit in the field column under the
		// direction field.
		add(getPropertyField(), cc.xy(3, 7));
		add(getMethodField(), cc.xy(3, 9));
		
		setPanelClassification(DETAILS);
	}

	
    private JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel();
            nameLabel.setText(resGUI.getString("Element.Label.Name"));
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }


    private JTextField getNameField() {
        if (nameField == null) {
            nameField = UIFactory.createReadOnlyTextField();
            nameField.setName("nameField");
        }
        return nameField;
    }


    private JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            identifierLabel.setText(resGUI.getString("MOSTOpType.Label.ID"));
            identifierLabel.setName("identifierLabel");
        }
        return identifierLabel;
    }


    private JTextField getIdentifierField() {
        if (identifierField == null) {
            identifierField = UIFactory.createReadOnlyTextField();
            identifierField.setName("identifierField");
        }
        return identifierField;
    }

    
    private JLabel getDirectionLabel() {
        if (directionLabel == null) {
            directionLabel = new JLabel();
            directionLabel.setText(resGUI.getString("MOSTOpType.Label.Direction"));
            directionLabel.setName("directionLabel");
        }
        return directionLabel;
    }


    private JTextField getDirectionField() {
        if (directionField == null) {
            directionField = UIFactory.createReadOnlyTextField();
            directionField.setName("directionField");
        }
        return directionField;
    }


    private JTextField getPropertyField() {
        if (propertyField == null) {
            propertyField = UIFactory.createReadOnlyTextField();
            // Shows a fixed caption from the bundle rather than data; setOpType only toggles its
            // enabled state, as it does for the method field below.
            propertyField.setText(resGUI.getString("MOSTOpType.Label.Property"));
            propertyField.setName("propertyField");
        }
        return propertyField;
    }


    private JTextField getMethodField() {
        if (methodField == null) {
            methodField = UIFactory.createReadOnlyTextField();
            methodField.setText(resGUI.getString("MOSTOpType.Label.Method"));
            methodField.setName("methodField");
        }
        return methodField;
    }

    
	public void setModel(Object object) {
		// An OptypeCall is unwrapped to its operation type; any other object, including null, is
		// only logged and leaves the fields as they are.
		if(object instanceof AbstractOptype) {
			setOpType((AbstractOptype)object);
		}
		else if(object instanceof OptypeCall) {
			setOpType(((OptypeCall)object).getOptype());
		}
		else {
			LOG.logger().error("Wrong object type");
		}
	}
    
    
	public final AbstractOptype getOpType() {
		return opType;
	}

	
	public final void setOpType(AbstractOptype opType) {
		// Reference comparison: passing the operation type already shown skips the update. The new
		// value must be non-null, since each field reads from it.
		if(this.opType != opType) {
			this.opType = opType;
			
			getNameField().setText(getOpType().getName());
			getIdentifierField().setText(getOpType().getProtocolIdAsHexString());
			getDirectionField().setText(getOpType().getDirection());
			// Enabled only when the operation type reports itself as a property; the method field
			// uses isMethod the same way.
			getPropertyField().setEnabled(getOpType().isProperty());
			getMethodField().setEnabled(getOpType().isMethod());
		}
	}

}
