/*
 * Shows and edits the length details of a FlexRay frame, building on the shared CAN/FlexRay frame
 * panel. updateContent first lets the superclass refresh its own fields, then copies the frame's
 * declared length and header length into this panel's widgets. initLengthPanel lays these out on a
 * grid with the total and data length rows.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.ui.global.panels.AbstractCANAndFlexRayFrameUIDetails;
import de.tellevo.util.StringUtilities;

public class FlexRayFrameUIDetails extends AbstractCANAndFlexRayFrameUIDetails {

	public FlexRayFrameUIDetails() {
		initialize();
		setName("FlexRayFrameUIDetails");
	} 

	@Override
	public FlexRayFrame getFrame() {
		return (FlexRayFrame) super.getFrame();
	} 

	@Override 
	protected void updateContent() {
		// The superclass refresh runs first; the two FlexRay-specific values are then written on
		// top of it.
		super.updateContent();
		getLengthTextField().setText(StringUtilities.toString(getFrame().getDeclaredLength()));
		getFrameHeaderLengthComboBox().setSelectedItem(getFrame().getHeaderLength());
	}

	@Override
	protected void initLengthPanel() {
		// Eleven columns: a right-aligned label, a gap, a 30dlu field, a gap, a unit label at
		// column 5, a 50dlu spacer, then a second label, field and unit block at columns 7, 9 and
		// 11. The five rows put content in rows 1, 3 and 5 with related gaps between them.
		lengthPanel.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("30dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				ColumnSpec.decode("50dlu"),
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("20dlu"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,}));
		lengthPanel.add(getLengthLabel(), new CellConstraints(1,1));
		lengthPanel.add(getLengthTextField(), new CellConstraints(3,1));
		lengthPanel.add(getBytesLabel(), new CellConstraints(5,1));
		lengthPanel.add(getTotalLengthLabel(), new CellConstraints(1,3));
		lengthPanel.add(getTotalLengthTextLabel(), new CellConstraints(3,3));
		lengthPanel.add(getBytesLabel(), new CellConstraints(5,3));
		lengthPanel.add(getDataLengthLabel(), new CellConstraints(1,5));
		lengthPanel.add(getDataLengthTextLabel(), new CellConstraints(3,5));
		lengthPanel.add(getBytesLabel(), new CellConstraints(5,5));
		lengthPanel.add(getFrameHeaderLengthLabel(), new CellConstraints(7,1));
		lengthPanel.add(getFrameHeaderLengthComboBox(), new CellConstraints(9,1));
		lengthPanel.add(getBytesLabel(), new CellConstraints(11,1));
		getTotalLengthLabel().setText("Berechnete Länge:");
	}

}
