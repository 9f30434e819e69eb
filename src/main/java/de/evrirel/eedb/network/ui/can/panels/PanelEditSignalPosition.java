/*
 * Panel listing signal positions that adds a "Signal kopieren" button in front of the inherited
 * add, additional and remove buttons. Each change of the selected row recomputes whether the copy
 * button is enabled: it needs an enabled add button and a selection. A click passes the selected
 * SignalPosition to MainController.runCopySignal.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel, das den Edit Dialog von Signalpositionen bereitstellt
 */
public class PanelEditSignalPosition extends PanelAddRemoveEditConfigurable {
	/** Button für Copy Signal */
	JButton copySignalButton;

	/**
	 * @param parent übergeordnete Komponente
	 */
	public PanelEditSignalPosition(JComponent parent) {
		super(parent);
	}

	@Override
	protected void viewSelectionChanged(int pSelectedRowNum) {
		super.viewSelectionChanged(pSelectedRowNum);
		// Runs after the superclass handler, so it reads the add button's enabled state as that
		// handler left it for this row.
		getCopySignalButton().setEnabled(getAddButton().isEnabled() && getSelection() != null);
	}

	protected JButton getCopySignalButton() {
		if (copySignalButton == null) {
			// The icon is loaded relative to PanelNewAddRemove, the same resource base the
			// inherited buttons use.
			copySignalButton = new JButton("Signal kopieren", SwingResourceManager.getIcon(PanelNewAddRemove.class, "/images/eclipse/add_obj.gif"));
			copySignalButton.setName("copySignalButton");
			copySignalButton.setEnabled(false);
			copySignalButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The selection is checked again at click time, because it can differ from
					// when the button was enabled.
					if (getSelection() != null) {
						MainController.getInstance().runCopySignal((SignalPosition) getSelection());
					}
				}
			});
		}
		return copySignalButton;
	}

	@Override
	protected JPanel createButtonPanel() {
		JPanel bPanel = new JPanel();
		ColumnSpec gap = ColumnSpec.decode("15px");
		// Ten columns: the copy button in column 2, then two 15px gaps (3 and 4) that set it
		// further apart, then add in 5, additional in 7 and remove in 9, each followed by a 15px
		// gap.
		bPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
						gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap, FormFactory.GROWING_BUTTON_COLSPEC, gap,
						FormFactory.GROWING_BUTTON_COLSPEC, gap }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
		bPanel.add(getCopySignalButton(), new CellConstraints(2, 1));
		bPanel.add(getAddButton(), new CellConstraints(5, 1));
		bPanel.add(getAdditionalButton(), new CellConstraints(7, 1));
		bPanel.add(getRemoveButton(), new CellConstraints(9, 1));
		bPanel.setName("buttonPanel");
		return bPanel;
	}

}
