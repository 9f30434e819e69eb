/*
 * Shows a header dialog around a SubTrafoLayoutPanel for one Transformation and, on accept, turns
 * the panel's length and start bits into a new SubTransformationRange attached to that
 * transformation. The button bar holds a disabled placeholder OK button next to the real one, and
 * updateEnablement swaps which of the two is visible. The real OK stays hidden until
 * updateEnablement(true) is called. The panel is created on the first getPanelContent call and
 * reused afterwards, so doAccept reads the same values the user edited.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.layout.CellConstraints;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.AbstractDialogWithHeader;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SubTrafoLayoutDialog extends AbstractDialogWithHeader {

	private static final String ICON = "dialog.visibility.icon";
	private static final String DIALOG_TITLE = "dialog.subTrafoLayout.title";
	private static final String DESCRIPTION = "dialog.subTrafoLayout.description";
	/**
	 * Target transformation: the panel is built from it, and doAccept appends the new range to it.
	 */
	private final Transformation trafo;

	private SubTrafoLayoutPanel subTrafoPanel;
	private JButton fakeOKButton;

	public SubTrafoLayoutDialog(final Factory pFactory, final Transformation trafo) {
		super(pFactory, MainController.getDefaultParentStaticFrame(), trafo);
		setName("SubTrafoLayoutDialog");
		this.trafo = trafo;
	}

	@Override
	protected String getDialogDescription() {
		return DESCRIPTION;
	}

	@Override
	protected String getDialogIcon() {
		return ICON;
	}

	@Override
	protected String getDialogTitle() {
		return DIALOG_TITLE;
	}

	@Override
	public SubTrafoLayoutPanel getPanelContent() {
		// Created lazily and cached, so every caller, including doAccept, works on the one panel
		// the user sees.
		if (subTrafoPanel == null) {
			subTrafoPanel = new SubTrafoLayoutPanel(this, trafo);
			subTrafoPanel.setName("subTrafoPanel");
		}
		return subTrafoPanel;
	}

	protected JButton getFakeOKButton() {
		if (fakeOKButton == null) {
			fakeOKButton = new JButton("OK");
			fakeOKButton.setName("fakeOkButton");
			// The placeholder is never enabled; it only fills the OK slot while the real button is
			// hidden.
			fakeOKButton.setEnabled(false);
		}
		return fakeOKButton;
	}

	@Override
	protected JPanel buildButtonBarWithOKCancel() {
		JPanel p = super.buildButtonBarWithOKCancel();
		// Added at column 2, row 1 of the button bar's cell layout.
		p.add(getFakeOKButton(), new CellConstraints(2, 1));
		// Start with the real OK button hidden and the disabled placeholder shown
		updateEnablement(false);
		return p;
	}

	public void updateEnablement(final boolean canAccept) {
		// The null checks let this run before the button bar is built; a button that does not
		// exist yet is skipped.
		if (fakeOKButton != null) {
			fakeOKButton.setVisible(!canAccept);
		}
		if (okButton != null) {
			okButton.setVisible(canAccept);
		}
	}

	@Override
	public void doAccept() {
		// Uses the application-wide factory from MainController, not the one passed to the
		// constructor.
		Factory fct = MainController.getInstance().getFactory();
		SubTransformationRange range = new SubTransformationRange();
		range.setLength(getPanelContent().getLength());
		range.setStartBitDst(getPanelContent().getStartBitDst());
		range.setStartBitSrc(getPanelContent().getStartBitSrc());
		// The name numbers the range after the existing ones, e.g. with 2 ranges already present
		// the new one becomes Bereich_03.
		range.setName(String.format("Bereich_%02d", trafo.getSubTransformationRanges().size() + 1));
		// The registered instance returned here replaces the local object, so the transformation
		// stores the registered one.
		range = fct.registerNewObject(range);
		trafo.addSubTransformationRange(range);
		range.createSubTransformations(fct);
		// The base accept runs only after the range is fully built and attached.
		super.doAccept();
	}

}
