/*
 * Supplies the BAP-specific pieces that the inherited function details panel asks for. These are
 * the parameter class, a dialog for picking BAPParameter elements, the list of BAP function
 * classifications, and the panel holding the length and access controls. The base class calls
 * these overrides, and each result comes either straight from BAPParameter or BAPFunction or from
 * a component built lazily on first request.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.util.List;

import javax.swing.JPanel;

public class BAPFunctionUIDetails extends AbstractFunctionUIDetails {

	@Override
	protected Class getParameterClass() {
		return BAPParameter.class;
	}
	
	@Override
	protected ElementListDialog getParameterDialog() {
		return new ElementListDialog(getFactory(), BAPParameter.class, 2, false);
	}

	@Override
	protected List getAllFunctionClassifications() {
		return BAPFunction.getAllFunctionClassifications();
	}
	
	/**
	 * This method initializes lengthAccessPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	@Override
	protected JPanel getLengthAccessPanel() {
		// The panel is built only on the first call and the same instance is returned afterwards,
		// so the components are added to it just once. In the FormLayout the odd columns hold
		// content and the even columns are gaps. The two access check boxes sit in columns 1 and
		// 3, and the length label and field sit in columns 5 and 7 of the single row.
		if (lengthAccessPanel == null) {
			lengthAccessPanel = new JPanel();
			lengthAccessPanel.setName("lengthAccessPanel");
			lengthAccessPanel.setLayout(new FormLayout(new ColumnSpec[]{
					ColumnSpec.decode("left:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("left:default"),
					FormFactory.UNRELATED_GAP_COLSPEC,
					ColumnSpec.decode("right:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.UNRELATED_GAP_COLSPEC,
					ColumnSpec.decode("right:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					}, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,}));
			lengthAccessPanel.add(getAccessByComponentCheckBox(), new CellConstraints(1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT));
			lengthAccessPanel.add(getAccessByRowCheckBox(), new CellConstraints(3,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT));
			lengthAccessPanel.add(getLengthLabel(), new CellConstraints(5,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT));
			// LEFT keeps the length field at its preferred width at the left of its cell instead
			// of stretching it across the column.
			lengthAccessPanel.add(getLengthField(), new CellConstraints(7,1,CellConstraints.LEFT,CellConstraints.DEFAULT));
		}
		return lengthAccessPanel;
	}

}
