/*
 * Concrete CAN bus details panel. It places the mapping-file label and field side by side above
 * the ECU list panel inherited from BusUIDetails, and on content updates refreshes only the
 * mapping-file text.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

/**
 * Subclass of the abstract BusUIDetails.<br>
 * Show the static attributes of all CAN Bus relevant informations.<br>
 */
public class CANBusUIDetails extends BusUIDetails {

	@Override
	protected void initialize() {
		// Initialization of the JPanel
		setCaption(resGUI.getString("CANBus.TabPane.Protocol"));
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);

		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("130dlu:grow(0.5)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)") }));
		// new CellConstraints() defaults to column 1, row 1. The ECU panel spans all three columns
		// of the growing row 3.
		add(getMappingFileLabel(), new CellConstraints());
		add(getMappingFileText(), new CellConstraints(3, 1));
		add(getEcuListPanel(), new CellConstraints(1, 3, 3, 1));

	}

	/**
	 * setElement refills the ECU list itself, so only the mapping text needs refreshing here.
	 */
	@Override
	protected void updateContent() {
		updateMappingContent();
	}

}
