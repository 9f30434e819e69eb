/*
 * A list that draws each entry with a renderer bound to the registered configuration and, on a
 * double left click, passes the selected entry to the UI controller's jumpToElement.
 */
package de.evrirel.eedb.network.ui;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class ElementList extends JList {

	public ElementList() {
		init();
	}

	private void init() {
		ElementInConfigurationListCellRenderer defaultRenderer = new ElementInConfigurationListCellRenderer();
		defaultRenderer.setConfiguration(UIController.getConfigurationRegistered());
		setCellRenderer(defaultRenderer);
		// Field initializers run before the constructor body, so the flag is already true here;
		// the listener is attached only once, at construction.
		if (allowNavigate) {
			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent pMouseEvent) {
					if (pMouseEvent.getButton() == MouseEvent.BUTTON1
							&& pMouseEvent.getClickCount() == 2) {
						// Entries must be DBObject instances, or this cast fails.
						UIController.getUIController().jumpToElement(
								(DBObject) getSelectedValue(), true);
					}
				}
			});
		}
	}

	private boolean allowNavigate = true;

}
