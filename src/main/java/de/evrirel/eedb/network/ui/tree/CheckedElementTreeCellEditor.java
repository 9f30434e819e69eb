/*
 * Edits the check box of tree nodes whose decorated object is an IVisibilityFlag. It reuses a
 * CheckedElementTreeCellRenderer and listens to that renderer's check box.
 * getTreeCellEditorComponent records the node and flag, and a later toggle changes the stored
 * visibility when useVisibility is set, then records the check in the tree. If a change is
 * refused, an error dialog is shown and the box is set back.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.ExistingReferencesException;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.UnsufficientRightsToModifyVisibilityException;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class CheckedElementTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private final CheckedElementTree2 checkedElementTree;
	private final CheckedElementTreeCellRenderer renderer;
	/**
	 * node and element are set by getTreeCellEditorComponent and read by the item listener; before
	 * the first edit they are null and toggles are ignored.
	 */
	private ElementTreeNode node = null;
	private IVisibilityFlag element = null;

	public CheckedElementTreeCellEditor(CheckedElementTree2 t, boolean useVisibility) {
		this.checkedElementTree = t;
		// set up the renderer
		this.renderer = new CheckedElementTreeCellRenderer();

		// put the listeners
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				if (element != null) {
					boolean newValue = (itemEvent.getStateChange() == ItemEvent.SELECTED);
					try {
						// The stored visibility is changed only when useVisibility is set and the
						// new state differs. For example, unchecking a flag whose visibility is
						// true calls modifyVisibilityCheck with false; without useVisibility only
						// the local check changes.
						if (newValue != element.getVisibility() && useVisibility) {
							element.modifyVisibilityCheck(checkedElementTree.getFactory().getUser(), newValue);
						}

						// Reached only when no exception was thrown, so a refused change is never
						// recorded.
						checkedElementTree.setCheck(node, element, newValue);
					} catch (ExistingReferencesException ex) {
						EEDBOptionPane.showErrorDialog("CHANGE_VISIBILTY_MESSAGE_REF_EXIST");
						// setSelected fires this listener again with the opposite state, and that
						// call runs through the same path.
						setCheckBox(!newValue);
					} catch (UnsufficientRightsToModifyVisibilityException ex) {
						EEDBOptionPane.showErrorDialog("UNSUFFICIENT_RIGHTS_TO_LOCK_ELEMENT");
						setCheckBox(!newValue);
					}
				}
			}
		};
		this.renderer.getCheckBox().addItemListener(itemListener);
	}

	private void setCheckBox(boolean value) {
		this.renderer.getCheckBox().setSelected(value);
	}

	@Override
	public Object getCellEditorValue() {
		// The edited node itself is the editor value, not the check state.
		return this.node;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		boolean result = false;

		if (super.isCellEditable(event)) {
			if (event instanceof MouseEvent) {
				MouseEvent mev = (MouseEvent) event;
				TreePath path = this.checkedElementTree.getPathForLocation(mev.getX(), mev.getY());

				Object tnode = path.getLastPathComponent();

				if (tnode instanceof ElementTreeNode) {
					DecoratorInterface decorator = (DecoratorInterface) ((ElementTreeNode) tnode).getUserObject();
					// Only mouse events on nodes whose decorator holds an IVisibilityFlag start
					// editing; any other event type yields false.
					result = (decorator.getPartialObject() instanceof IVisibilityFlag);
				}
			}
		}
		return result;
	}

	public Component getTreeCellEditorComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
		final Component result;

		this.node = (ElementTreeNode) value;
		final DecoratorInterface decorator = (DecoratorInterface) this.node.getUserObject();
		this.element = (IVisibilityFlag) decorator.getPartialObject();

		// Renders the node as selected and focused, and the component returned holds the same
		// check box that the listener above watches.
		result = this.renderer.getTreeCellRendererComponent(t, value, true, expanded, leaf, row, true);

		return result;
	}

}
