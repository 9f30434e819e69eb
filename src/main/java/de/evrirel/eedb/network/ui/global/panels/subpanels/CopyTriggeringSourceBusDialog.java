/*
 * Dialog for choosing a bus of a given Bus subclass from the factory's element list, with an
 * optional filter and a header built from bundle texts.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * A query dialog for bus selection.
 *
 */
public class CopyTriggeringSourceBusDialog extends ElementListDialog {

	 /** Initialize resource bundle. */
	private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Constructor of the query dialog.
	 */
	public CopyTriggeringSourceBusDialog(Frame defaultParentStaticFrame, Factory factory, Class<? extends Bus> busClass, ObjectFilter _filter) {
		super(defaultParentStaticFrame, factory, busClass, false);
		// The filter is applied after the base dialog has been constructed for the given bus
		// class.
		this.setObjectFilter(_filter);
	}

	/**
	 * Builds a panel containing a description of the query dialog.
	 */
	protected JComponent buildHeader() {
		// Header title, description and icon come from resource keys, so the texts follow the GUI
		// resource bundle.
		return new HeaderPanel(resGUI.getString("PanelTableEditMessageTriggering.header.chooseBus"),
				resGUI.getString("PanelTableEditMessageTriggering.description.chooseBus"),
				ResourceUtils.getIcon("dialog.element.icon"));
	}
}
