package de.evrirel.eedb.network.ui.s3;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

/**
 * Dialog, der die Exporte in einem TreePanel anzeigt.
 */
public class ExportOverviewDialog extends JDialog {

	/** Factory **/
	protected final Factory fct;

	/** TreePanel mit Exporten **/
	private ExportsTreePanel treePanel;

	/**
	 * Konstruktor.
	 */
	public ExportOverviewDialog(Factory fct) {
		// Modal dialog with a localized title, centered on the main frame below.
		super(MainController.getDefaultParentStaticFrame(), GUIResources.getBundle().getString("ExportOverviewDialog.Title"), true);
		this.fct = fct;
		
		// Both size and preferred size are set because pack() at the end sizes the dialog from the
		// preferred size.
		setSize(getDefaultSize());
		setPreferredSize(getDefaultSize());
		getContentPane().add(getTreePanel());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(MainController.getDefaultParentStaticFrame());
		pack();
	}

	/**
	 * @return	Standard-Größe
	 */
	protected Dimension getDefaultSize() {
		return new Dimension(1000 , 600);
	}

	/**
	 * Erzeugt bei Bedarf den TreePanel mit ALLEN Exporten.
	 */
	protected ExportsTreePanel getTreePanel() {
		if (treePanel == null) {
			treePanel = createPanel();
			treePanel.setName("treePanel");
			treePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}
		return treePanel;
	}

	/**
	 * @return	Neues Panel mit Exporten
	 */
	protected ExportsTreePanel createPanel() {
		return new ExportsTreePanel(this, fct);
	}

	/**
	 * Gibt auch das TreePanel frei.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The panel is released after the window, via the lazy getter, so a call before the panel
		// existed creates it only to dispose it.
		getTreePanel().dispose();
	}
}
