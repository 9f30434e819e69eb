/*
 * Wraps a table or list in a scroll pane, with add and remove buttons below it and up and down
 * buttons to its right; each part is built lazily by its getter on first call. When a view is
 * installed through the scroll pane's setViewportView, setView attaches Ctrl+Insert and
 * Ctrl+Delete shortcuts and a selection listener. That listener feeds the selected index into
 * viewSelectionChanged, which enables remove, up and down only while the add button is enabled.
 * The add button wraps every listener so that a running table edit is committed and the selection
 * cleared first; the remove button cancels a running edit.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PanelAddRemoveMove extends AbstractPanelAddRemove {

	private static final String ICON_DOWN_PATH = "/Icons/arrow_down.gif";

	private static final String ICON_UP_PATH = "/Icons/arrow_up.gif";

	private JButton downButton;

	private JButton upButton;

	private JPanel rightButtonPanel;

	private JButton removeButton;

	private JButton addButton;

	private JPanel lowerButtonPanel;

	private JScrollPane scrollPane;

	/**
	 * Normal constructor. Builds the panel layout.
	 */
	public PanelAddRemoveMove() {
		initialize();
		setName("PanelAddRemoveUpDown");
	}

	/**
	 * Initialization
	 */
	private void initialize() {

		// Column 1 grows and holds the scroll pane, then a gap, then a preferred-width column 3
		// for the move buttons; row 1 grows, then a gap, then a default-height row for the lower
		// buttons.
		this.setLayout(new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.PREF_COLSPEC }, new RowSpec[] {
						RowSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC }));
		this.add(getScrollPane(), new CellConstraints(1, 1));
		this.add(getLowerButtonPanel(), new CellConstraints(1, 3));

		// Add move button panel at the right
		this.add(getRightButtonPanel(), new CellConstraints(3, 1));

	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			// Overriding setViewportView means any view installed later gets its listeners through
			// setView; installing the same component again adds a second set of listeners to it.
			scrollPane = new JScrollPane() {
				@Override
				public void setViewportView(Component pComponent) {
					// Call the superclass first
					super.setViewportView(pComponent);

					// Add keyboard/component changed listeners
					setView(pComponent);
				}
			};

			scrollPane.setName("scrollPane");

		}

		return scrollPane;
	}

	protected void setView(final Component pComponent) {
		// The modifier test masks only the Ctrl bit, so Ctrl combined with Shift or Alt also
		// triggers; the event is consumed only while the component is enabled, otherwise it passes
		// on unchanged.
		pComponent.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent pKeyEvent) {
				if (pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE
						&& (pKeyEvent.getModifiers() & InputEvent.CTRL_MASK) != 0) {
					// Ctrl+Delete removes, only while the component is enabled
					if (pComponent.isEnabled()) {
						getRemoveButton().doClick();
						pKeyEvent.consume();
					}
				}
				if (pKeyEvent.getKeyCode() == KeyEvent.VK_INSERT
						&& (pKeyEvent.getModifiers() & InputEvent.CTRL_MASK) != 0) {
					// Ctrl+Insert adds, only while the component is enabled
					if (pComponent.isEnabled()) {
						getAddButton().doClick();
						pKeyEvent.consume();
					}
				}

			}
		});
		// Only JTable and JList get a selection listener; any other view gets the key shortcuts
		// but never updates the button states by itself.
		if (pComponent instanceof JTable) {
			final JTable table = (JTable) pComponent;
			table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent pEvent) {
							viewSelectionChanged(table.getSelectedRow());
						}
					});
		} else if (pComponent instanceof JList) {
			final JList list = (JList) pComponent;
			list.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent pEvent) {
							viewSelectionChanged(list.getSelectedIndex());
						}
					});
		}

		// The small preferred size is set on this panel, not on the view, so the surrounding
		// layout can shrink it.
		setPreferredSize(new Dimension(50, 50));
	}

	/**
	 * A cell has been selected. Change enablement of remove and move buttons
	 * 
	 * @param pSelectedRowNum
	 *            The selected row
	 */
	@Override
	public void viewSelectionChanged(int pSelectedRowNum) {

		// Worked example with 5 rows: row 0 enables remove and down but not up; row 4 enables
		// remove and up but not down (4 < 5 - 1 fails); -1 disables all three. A disabled add
		// button disables all three regardless of selection.
		getRemoveButton().setEnabled(
				getAddButton().isEnabled() && (pSelectedRowNum != -1));

		getUpButton().setEnabled(
				getAddButton().isEnabled() && (pSelectedRowNum > 0));

		// Determine the number of entries in the view
		int viewLength = 0;
		// If the view is neither table nor list, viewLength stays 0, so down is never enabled.
		if (getView() instanceof JTable) {
			JTable table = (JTable) getView();
			viewLength = table.getRowCount();
		} else if (getView() instanceof JList) {
			JList list = (JList) getView();
			viewLength = list.getModel().getSize();
		}

		getDownButton().setEnabled(
				getAddButton().isEnabled() && (pSelectedRowNum != -1)
						&& (pSelectedRowNum < viewLength - 1));
	}

	/**
	 * @see de.evrirel.eedb.network.ui.common.AbstractPanelAddRemove#getView()
	 */
	@Override
	public Component getView() {
		// Returns null until a view is installed; callers use instanceof checks, which are false
		// for null, so they skip their table branches.
		return getScrollPane().getViewport().getView();
	}

	/**
	 * This method initializes lowerButtonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getLowerButtonPanel() {
		if (lowerButtonPanel == null) {
			lowerButtonPanel = new JPanel();
			// Buttons sit in columns 2 and 4; columns 1, 3 and 5 are spacers, the middle one
			// growing at half weight, so the two buttons spread out with a narrower gap between
			// them.
			lowerButtonPanel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(0.5)"),
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(1.0)"), },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
			lowerButtonPanel.add(getAddButton(), new CellConstraints(2, 1));
			lowerButtonPanel.add(getRemoveButton(), new CellConstraints(4, 1));

			lowerButtonPanel.setName("lowerButtonPanel");
		}

		return lowerButtonPanel;
	}

	/**
	 * This method initializes addButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getAddButton() {
		if (addButton == null) {
			// Every listener passed to addActionListener is wrapped separately, so with two
			// listeners the edit-stop and clearSelection run twice.
			addButton = new JButton() {
				@Override
				public void addActionListener(final ActionListener pListener) {

					// Add a listener to change the selection
					ActionListener changedActionListener = new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// Remove a selection
							if (getView() instanceof JTable) {
								JTable table = (JTable) getView();

								// Finish a running cell edit first
								if (table.getCellEditor() != null
										&& table.isEditing()) {
									// Stopping the edit commits the edited value before the
									// selection is cleared, so the pending input is kept.
									table.getCellEditor().stopCellEditing();
								}

								// Remove current selection
								table.clearSelection();
							}

							// Notify the caller
							pListener.actionPerformed(pEvent);
						}
					};

					super.addActionListener(changedActionListener);
				}
			};

			addButton.setIcon(SwingResourceManager
					.getIcon(getClass(), "/images/eclipse/add_obj.gif"));

			String buttonText = resGUI.getString("PanelAddRemoveUpDown.button.add");
			// Falls back to a built-in label when the resource lookup returns null.
			addButton.setText((buttonText != null) ? buttonText : "Hinzuf\u00fcgen");
			addButton.setName("addButton");
		}
		return addButton;
	}

	/**
	 * This method initializes removeButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			// This listener only cancels a running edit, discarding its uncommitted value, so the
			// removal done by other listeners does not work against an open cell editor.
			removeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel a running cell edit
					if (getView() instanceof JTable) {
						JTable table = (JTable) getView();

						if (table.getCellEditor() != null) {
							table.getCellEditor().cancelCellEditing();
						}
					}
				}
			});

			// Initially disabled!
			removeButton.setEnabled(false);

			// Remove starts disabled and is first enabled by viewSelectionChanged once a row is
			// selected.
			removeButton.setIcon(SwingResourceManager
					.getIcon(getClass(), "/images/eclipse/delete_edit.gif"));
			String buttonText = resGUI.getString("PanelAddRemoveUpDown.button.remove");
			removeButton.setText((buttonText != null) ? buttonText : "Entfernen");
			removeButton.setName("removeButton");
		}
		return removeButton;
	}

	/**
	 * This method initializes rightButtonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getRightButtonPanel() {
		if (rightButtonPanel == null) {
			rightButtonPanel = new JPanel();
			rightButtonPanel.setLayout(new FormLayout(
					new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC },
					new RowSpec[] { RowSpec.decode("default:grow(1.0)"),
							RowSpec.decode("default:grow(1.0)"),
							RowSpec.decode("default:grow(0.5)"),
							RowSpec.decode("default:grow(1.0)"),
							RowSpec.decode("default:grow(1.0)") }));
			// Up and down sit in rows 2 and 4 around growing spacer rows, mirroring the lower
			// panel vertically.
			rightButtonPanel.add(getUpButton(), new CellConstraints(1, 2));
			rightButtonPanel.add(getDownButton(), new CellConstraints(1, 4));

			rightButtonPanel.setName("rightButtonPanel");

			return rightButtonPanel;
		}

		return rightButtonPanel;
	}

	/**
	 * This method initializes upButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton();

			// Disabled initially
			upButton.setEnabled(false);

			upButton.setIcon(SwingResourceManager.getIcon(getClass(),
					ICON_UP_PATH));

			upButton.setText(null);

			// Both dimensions derive from the preferred width, not the height: for an icon-only
			// width of 30 the result is 36 by 40, so the button is taller than wide.
			upButton.setPreferredSize(new Dimension(
					upButton.getPreferredSize().width + 6,
					upButton.getPreferredSize().width + 10));

			upButton.setName("upButton");
		}
		return upButton;
	}

	/**
	 * This method initializes downButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton();

			// Disabled initially
			downButton.setEnabled(false);

			downButton.setIcon(SwingResourceManager.getIcon(getClass(),
					ICON_DOWN_PATH));

			downButton.setText(null);

			// Same sizing as the up button, so both move buttons match.
			downButton.setPreferredSize(new Dimension(
					downButton.getPreferredSize().width + 6,
					downButton.getPreferredSize().width + 10));

			downButton.setName("downButton");
		}
		return downButton;
	}

}
