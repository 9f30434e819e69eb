package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.general.subpanels.ElementVersionPanel;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTVersionPanel;

/**
 * Version UI panel for MOST FBlock.
 */
public class MOSTFBlockVersionUIIdent extends ElementVersionUIIdent {

	@Override
	protected ElementVersionPanel getVersionPanel() {
		if (versionPanel == null) {
			// Both editors use a version panel with 50 as its argument; only the MOST editor uses
			// the MOST panel instead of the plain element one.
			if (!ApplicationContext.isMOSTEditor()) {
				versionPanel = new ElementVersionPanel(50);
			} else {
				versionPanel = new MOSTVersionPanel(50);
			}
			versionPanel.setName("VersionPanel");
		}
		return versionPanel;
	}
}
