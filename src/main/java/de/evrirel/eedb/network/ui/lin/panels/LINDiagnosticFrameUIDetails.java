/*
 * Details panel for a LIN diagnostic frame. It adds a read-only identifier field to the
 * transport-protocol widgets that MessageUIDetails provides. setModel stores the frame through
 * setMessage, and updateContent fills the identifier from the protocol id and then lets the parent
 * class fill its own fields.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.ui.global.subpanels.MessageUIDetails;
import de.tellevo.swing.text.JIntegerHexField;

import javax.swing.JLabel;

public class LINDiagnosticFrameUIDetails extends MessageUIDetails {

	private JIntegerHexField identifierField = null;
	private JLabel identifierLabel = null;
	

	/**
	 * This is the default constructor
	 */
	public LINDiagnosticFrameUIDetails() {
		super();
		initialize();
		setName("LINDiagnosticFrameUIDetails");
	}
	
	private void initialize() {
		setPanelClassification(DETAILS);
		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref"),
		}, 
		new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("15dlu"),
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				RowSpec.decode("fill:100dlu"),
		});
		
		// Gives the two growing field columns, 3 and 7, the same width.
		layout.setColumnGroups(new int[][] { {3,7} });
		setLayout(layout);
		
		CellConstraints cc = new CellConstraints();
		add(getIdentifierLabel(), cc.xy(1, 1));
		add(getIdentifierField(), cc.xy(3, 1));
		// The transport-protocol separator spans all nine columns, below a 15dlu spacer row.
		add(getSeparatorTP(), new CellConstraints(1,3,9,1));
		
		
		add(getTPAddressTypeLabel(), new CellConstraints(1,5));
		add(getTPAddressTypePanel(), new CellConstraints(3,5,3,1));

		// The label is top-aligned because the channel-type panel sits in a fixed 100dlu row
		// taller than the label.
		add(getTPChannelTypeLabel(), new CellConstraints(1,7, CellConstraints.DEFAULT, CellConstraints.TOP));
		add(getTpChannelTypePanel(), new CellConstraints(3,7,5,1));
		
	}
	
	
	public void setModel(Object object) {
		// Reassigning the same frame skips both setMessage and the widget refresh.
		if (getDiagnosticFrame() != object) {
			setMessage((LINDiagnosticFrame) object);
			updateContent();
		}
	}
	
	private LINDiagnosticFrame getDiagnosticFrame() {
		return (LINDiagnosticFrame) super.getMessage();
	}
	
	protected void updateContent() {
		// With no frame, nothing is refreshed, and that includes the parent's fields, because the
		// super call sits inside the null check.
		if (getDiagnosticFrame() != null) {
			getIdentifierField().setNumber(getDiagnosticFrame().getProtocolId());
			super.updateContent();
		}
		
	}

	// getters
	protected JIntegerHexField getIdentifierField() {
		if (identifierField == null) {
			identifierField = new JIntegerHexField();
			// Display only: no listener is attached, so the protocol id is never written back from
			// this field.
			identifierField.setEnabled(false);
			identifierField.selectDecimalValue();
			identifierField.setName("identifierField");
		}
		return identifierField;
	}

	protected JLabel getIdentifierLabel() {
		if (identifierLabel == null) {
			identifierLabel = new JLabel();
			identifierLabel.setText("Identifier"); //$NON-NLS-1$
			identifierLabel.setName("identifierLabel");
		}
		return identifierLabel;
	}

	@Override
	protected boolean canEditTp() {
		// Transport-protocol editing is allowed exactly when this panel is enabled.
		return isEnabled();
	}

}
