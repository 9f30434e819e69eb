/*
 * Shows one controller parameter value, the maximum dynamic payload length, in a bounded integer
 * field under a "High Level Parameter" separator. setModel or setParameter stores the parameter
 * and copies its current value into the field. A key listener on the field writes the edited value
 * back into that same parameter on every key release. The field is built lazily by its getter and
 * placed by initialize() during construction, so a parameter must be set before the user types.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This UI panel displays a set of details for a flexray controller parameter
 * 
 */

public class FlexRayControllerParameterUIDetailsHigh extends CaptionPanel {

	private JIntegerValidatingField payloadLengthDynMaxBoundedIntegerTextField;
	private JLabel payloadLengthDynMaxLabel;
	private JComponent highLevelSeparator;

	// current parameter
	private FlexRayControllerParameter mParameter;

	/**
	 * Method for variable mParameter.
	 * 
	 * @return Returns mParameter.
	 */
	public final FlexRayControllerParameter getParameter() {
		return mParameter;
	}

	/**
	 * Set parameters
	 * 
	 * @param pParameter
	 */
	public final void setParameter(FlexRayControllerParameter pParameter) {
		mParameter = pParameter;
		// pParameter must be non-null, because its value is read straight away; null throws a
		// NullPointerException after mParameter has already been assigned.
		getPayloadLengthDynMaxBoundedIntegerTextField().setValue(pParameter.getPayloadLengthDynMax());
	}

	public FlexRayControllerParameterUIDetailsHigh() {
		super();
		initialize();
		setName("FlexRayControllerParameterUIDetailsHigh");
	}

	/**
	 * Sets the model of this view.
	 * 
	 * @param pObject
	 *            The object representation of the model of this view.
	 */
	@Override
	public void setModel(Object pObject) {
		// The cast throws ClassCastException for any non-null object that is not a
		// FlexRayControllerParameter.
		setParameter((FlexRayControllerParameter) pObject);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setPanelClassification(DETAILS);
		setCaption("High Level");
		setBorder(Borders.DIALOG_BORDER);
		// The nine columns form a leading column and two right-aligned label / growing-field
		// pairs. Only the first pair (columns 3 and 5) is filled, while the separator in row 1
		// spans all nine columns.
		setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
		this.add(getHighLevelSeparator(), new CellConstraints(1,1,9,1));
		this.add(getPayloadLengthDynMaxLabel(), new CellConstraints(3,3));
		this.add(getPayloadLengthDynMaxBoundedIntegerTextField(), new CellConstraints(5,3));
	}

	protected JComponent getHighLevelSeparator() {
		if (highLevelSeparator == null) {
			highLevelSeparator = DefaultComponentFactory.getInstance()
					.createSeparator("High Level Parameter");
			highLevelSeparator.setName("highLevelSeparator");
		}
		return highLevelSeparator;
	}

	protected JLabel getPayloadLengthDynMaxLabel() {
		if (payloadLengthDynMaxLabel == null) {
			payloadLengthDynMaxLabel = new JLabel();
			payloadLengthDynMaxLabel
					.setText("pPayloadLengthDynMax [Word]");
			payloadLengthDynMaxLabel
					.setName("payloadLengthDynMaxLabel");
		}
		return payloadLengthDynMaxLabel;
	}

	protected JIntegerValidatingField getPayloadLengthDynMaxBoundedIntegerTextField() {
		if (payloadLengthDynMaxBoundedIntegerTextField == null) {
			payloadLengthDynMaxBoundedIntegerTextField = new JIntegerValidatingField();
			payloadLengthDynMaxBoundedIntegerTextField
					.addKeyListener(new KeyAdapter() {
						@Override
						public void keyReleased(
								KeyEvent pEvent) {
							// This runs on every key release, so the parameter follows the field
							// key by key rather than on focus loss. The value is narrowed to
							// short, which holds the whole 0 to 127 range set below without loss;
							// for example, 127 stays 127. It dereferences getParameter(), so it
							// needs a parameter to have been set.
							getParameter()
									.setPayloadLengthDynMax(payloadLengthDynMaxBoundedIntegerTextField.getValue().shortValue());
						}
					});
			// Bounds the field to 0 through 127 inclusive and does not allow an empty value.
			payloadLengthDynMaxBoundedIntegerTextField.setMinValue(0);
			payloadLengthDynMaxBoundedIntegerTextField.setMaxValue(127);
			payloadLengthDynMaxBoundedIntegerTextField.setNullable(false);
			payloadLengthDynMaxBoundedIntegerTextField.setName("payloadLengthDynMaxBoundedIntegerTextField");
		}
		return payloadLengthDynMaxBoundedIntegerTextField;
	}

}
