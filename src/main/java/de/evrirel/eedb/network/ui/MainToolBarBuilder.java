/*
 * Builds Swing toolbars whose buttons come from actions registered with ActionManager under string
 * IDs. buildDatabase clears and refills a single static JToolBar, while buildMOSTEditor creates a
 * new toolbar on each call. Both add back/forward history buttons bound to the one static
 * HistoryModel, so navigation history is shared between them. getButton searches only the static
 * toolbar, by the component name that createToolBarButton sets to the action ID.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.uif_lite.application.ActionManager;
import com.jgoodies.uif_lite.component.LiteUIFactory;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.Factory;
import de.torvono.tools.gui.historybutton.DefaultHistoryModel;
import de.torvono.tools.gui.historybutton.HistoryModel;
import de.torvono.tools.gui.historybutton.JHistoryButton;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JToolBar;

public final class MainToolBarBuilder {

	private static HistoryModel historyModel = new DefaultHistoryModel();

	private static final JToolBar toolBar = new JToolBar();

	private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Each instance renames the same static toolbar, so constructing more than one has no further
	 * effect.
	 */
	public MainToolBarBuilder() {
		toolBar.setName("toolBar");
	}

	public static HistoryModel getHistoryModel() {
		return historyModel;
	}

	/**
	 * Linear scan over the static toolbar's components; setting index to count ends the loop at
	 * the first match, and null is returned when nothing matches. For example,
	 * getButton("saveElement") finds the button that buildDatabase added.
	 */
	public static AbstractButton getButton(String pButtonName) {
		AbstractButton result = null;
		if (toolBar != null) {
			Component[] components = toolBar.getComponents();
			int count = components.length;
			for (int index = 0; index < count; index++) {
				Object comp = components[index];
				if ((comp instanceof AbstractButton) && pButtonName.equals(((AbstractButton) comp).getName())) {
					result = (AbstractButton) comp;
					index = count;
				}
			}
		}
		return result;
	}

	/**
	 * removeAll comes first, so repeated calls rebuild the toolbar instead of adding buttons
	 * twice. compareElement appears only for internal users. exportDownload is skipped in
	 * TEST_EDITOR mode, and openBaselineJobs additionally requires the baseline-management
	 * permission. A null user skips every user-dependent button. The horizontal glue pushes
	 * undoElement to the far end.
	 */
	JToolBar buildDatabase(Factory fct) {
		toolBar.removeAll();
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		toolBar.putClientProperty("jgoodies.windows.borderStyle", BorderStyle.SEPARATOR);
		toolBar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
		toolBar.addSeparator();
		toolBar.add(createToolBarButton("dbRefresh"));
		toolBar.addSeparator();
		// Both history buttons share the static historyModel, so back/forward state stays the same
		// whichever toolbar is showing.
		final JHistoryButton hbBack = JHistoryButton.getDefaultJHistoryButton(2, 4, historyModel);
		final JHistoryButton hbForward = JHistoryButton.getDefaultJHistoryButton(1, 4, historyModel);
		toolBar.add(hbBack);
		toolBar.add(hbForward);
		toolBar.addSeparator();

		toolBar.add(createToolBarButton("newElementSameType"));
		toolBar.add(createToolBarButton("saveElement"));
		toolBar.add(createToolBarButton("copyElement"));
		toolBar.add(createToolBarButton("deleteElement"));
		toolBar.add(createToolBarButton("deleteElementDeep"));

		if ((fct.getUser() != null) && fct.getUser().isInternalUser()) {
			toolBar.add(createToolBarButton("compareElement"));
		}
		toolBar.addSeparator();
		if (ApplicationContext.getApplicationMode() != ApplicationContext.Mode.TEST_EDITOR) {
			toolBar.add(createToolBarButton("exportDownload"));
			if ((fct.getUser() != null) && fct.getUser().isAllowedToManageBaselines()) {
				toolBar.add(createToolBarButton("openBaselineJobs"));
			}
		}

		toolBar.add(Box.createHorizontalGlue());

		toolBar.add(createToolBarButton("undoElement"));
		return toolBar;
	}

	JToolBar buildMOSTEditor() {
		final JToolBar mostToolBar = new JToolBar();
		mostToolBar.setName("mostToolBar");
		mostToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		mostToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		mostToolBar.putClientProperty("jgoodies.windows.borderStyle", BorderStyle.SEPARATOR);
		mostToolBar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);

		final JHistoryButton hbBack = JHistoryButton.getDefaultJHistoryButton(2, 4, historyModel);
		final JHistoryButton hbForward = JHistoryButton.getDefaultJHistoryButton(1, 4, historyModel);
		// The explicit indexes 0 and 1 put the history buttons at the start of the new toolbar.
		mostToolBar.add(hbBack, 0);
		mostToolBar.add(hbForward, 1);
		mostToolBar.addSeparator();

		mostToolBar.add(createToolBarButton("newXMLFile"));
		mostToolBar.add(createToolBarButton("openXMLFile"));
		mostToolBar.add(createToolBarButton("saveFile"));
		mostToolBar.add(createToolBarButton("closeXMLFile"));
		mostToolBar.addSeparator();

		mostToolBar.add(createToolBarButton("newElementSameType"));
		// The copy buttons get new tooltips after creation, replacing whatever the actions supply,
		// so the shallow and deep copy buttons can be told apart.
		final AbstractButton copyButton = createToolBarButton("copyElement");
		copyButton.setToolTipText(resGUI.getString("MainController.copyObject.shallowCopyElementToolTip"));

		final AbstractButton deepCopyButton = createToolBarButton("deepCopyElement");
		deepCopyButton.setToolTipText(resGUI.getString("MainController.copyObject.deepCopyElementToolTip"));

		mostToolBar.add(copyButton);
		mostToolBar.add(deepCopyButton);

		mostToolBar.add(createToolBarButton("deleteElement"));

		return mostToolBar;
	}

	/**
	 * The component name is set to the action ID so that getButton can find the button later.
	 */
	private AbstractButton createToolBarButton(String actionID) {
		final AbstractButton result = LiteUIFactory.createToolBarButton(ActionManager.get(actionID));
		result.setName(actionID);
		// no mnemonic for toolbar buttons
		result.setMnemonic('\uffff');
		return result;
	}
}
