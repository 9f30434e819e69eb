/*
 * Fills the header dialog of its base class with a check box tree that shows only the object the
 * dialog was opened for. The tree and its scroll pane are created on first request.
 * getPanelContent hands the scroll pane to the base class, and the matching getDialog methods
 * return the three constant keys.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.AbstractDialogWithHeader;
import de.evrirel.eedb.network.ui.tree.CheckedElementTree2;
import de.evrirel.eedb.network.ui.tree.CheckedElementTreeCellEditor;
import de.evrirel.eedb.network.ui.tree.CheckedElementTreeCellRenderer;

import java.awt.Frame;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ChangeVisibilityDialog extends AbstractDialogWithHeader {
	private static final String ICON = "dialog.visibility.icon"; //$NON-NLS-1$
	private static final String DIALOG_TITLE = "dialog.visibility.title"; //$NON-NLS-1$
	private static final String DESCRIPTION = "dialog.visibility.description"; //$NON-NLS-1$
	private CheckedElementTree2 elementTree;
	private JScrollPane scrollPane;

	public ChangeVisibilityDialog(final Factory pFactory, final Frame pOwner,
			final DBObject pSelectedObject) {
		super(pFactory, pOwner, pSelectedObject);
		setName("ChangeVisibilityDialog"); //$NON-NLS-1$
	}

	public CheckedElementTree2 getElementTree() {
		if (elementTree == null) {
			// The tree receives this dialog, the base class's factory and a one-element set
			// holding the selected object as the only object to show.
			elementTree = new CheckedElementTree2(this);
			elementTree.setName("elementTree"); //$NON-NLS-1$
			elementTree.setFactory(getFactory());
			elementTree.showObjects(Collections.singleton(getSelectedObject()));
			elementTree
					.setCellRenderer(new CheckedElementTreeCellRenderer());
			// The renderer, the editor and setEditable(true) together let cells be changed in
			// place; without setEditable the tree never uses the editor.
			elementTree.setCellEditor(new CheckedElementTreeCellEditor(
					elementTree, true));
			elementTree.setEditable(true);
			elementTree.setName("elementTree"); //$NON-NLS-1$
		}
		return elementTree;
	}

	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getElementTree());
			scrollPane.setName("scrollPane"); //$NON-NLS-1$
		}
		return scrollPane;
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
	public JComponent getPanelContent() {
		return getScrollPane();
	}
}
