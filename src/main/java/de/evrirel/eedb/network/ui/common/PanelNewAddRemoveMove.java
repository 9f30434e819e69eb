/*
 * Builds a list editor panel: a scroll pane holding a table or list, a lower row with new, add and
 * remove buttons, and a right column with up and down arrow buttons. The getters create each
 * component on first request, and initialize places them in a grid while the constructor runs.
 * Installing a view through the scroll pane's setViewportView binds Ctrl+Delete and Ctrl+Insert to
 * the remove and add buttons. For a JTable or JList it also routes selection changes into
 * viewSelectionChanged. That method sets the enabled state of remove, up and down from the
 * selection, using the add button's enabled state as the overall edit switch.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel which enables user to add new and existing Objects to a collection and
 * ability to move them up and down
 */
public class PanelNewAddRemoveMove extends AbstractPanelAddRemove {

    private static final String ICON_ADDNEW_PATH = "/images/eclipse/addnew.gif";

    private static final String ICON_DOWN_PATH = "/Icons/arrow_down.gif";

    private static final String ICON_UP_PATH = "/Icons/arrow_up.gif";

    /**
     * Each child component is built on first request by its getter, so code should go through the
     * getters rather than these fields, which stay null until then.
     */
    private JButton newAndAddButton;
    private JButton downButton;
    private JButton upButton;
    private JPanel rightButtonPanel;
    private JButton removeButton;
    private JButton addButton;
    private JPanel lowerButtonPanel;
    private JScrollPane scrollPane;

    /**
     * This method initializes
     * PanelNewAddRemoveMove for an empty JScrollPane.
     */
    public PanelNewAddRemoveMove() {
        super();

        // initialize calls the getters, so all child components exist once the constructor
        // returns.
        initialize();

        setName("PanelNewAddRemoveUpDown");
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // Three columns by three rows: column 1 grows and holds the scroll pane and the lower
        // buttons, column 3 takes its preferred width for the arrow column, and the middle column
        // and row are related-gap spacers; row 1 fills and grows so the view takes the spare
        // height.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC, FormFactory.PREF_COLSPEC }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"),
                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
        add(getScrollPane(), new CellConstraints(1, 1));
        add(getLowerButtonPanel(), new CellConstraints(1, 3));
        add(getRightButtonPanel(), new CellConstraints(3, 1));
    }

    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            // Anonymous subclass, so any later setViewportView call, from this class or from
            // outside, also runs setView on the new component.
            scrollPane = new JScrollPane() {
                /**
                 * Registers the key and selection listeners on the new view.
                 * 
                 * @see PanelNewAddRemoveMove#setView
                 */
                @Override
                public void setViewportView(Component pComponent) {
                    super.setViewportView(pComponent);
                    setView(pComponent);
                };
            };
            scrollPane.setName("scrollPane");
        }
        return scrollPane;
    }

    /**
     * Runs each time a view is installed; listeners are only added here, never removed, so
     * installing the same component twice registers them twice.
     */
    protected void setView(Component pComponent) {
        pComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pKeyEvent) {
                // Fires only while Ctrl is held and the view is enabled; it goes through doClick
                // so the remove button's own action listeners run, and the event is then consumed.
                if (pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE && (pKeyEvent.getModifiers() & KeyEvent.CTRL_MASK) != 0 && pComponent.isEnabled()) {
                    getRemoveButton().doClick();
                    pKeyEvent.consume();
                }
                if (pKeyEvent.getKeyCode() == KeyEvent.VK_INSERT && (pKeyEvent.getModifiers() & KeyEvent.CTRL_MASK) != 0 && pComponent.isEnabled()) {
                    getAddButton().doClick();
                    pKeyEvent.consume();
                }
            }
        });
        if (pComponent instanceof JTable) {
            final JTable table = (JTable) pComponent;
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent pEvent) {
                    // getSelectedRows is in ascending order, so its last entry is the highest
                    // selected row, and -1 means no selection, matching getSelectedRow; rows 2 and
                    // 5 selected gives min 2 and max 5.
                    int max = (table.getSelectedRows().length == 0) ? -1 : table.getSelectedRows()[table.getSelectedRows().length - 1];
                    viewSelectionChanged(table.getSelectedRow(), max);
                }
            });
        } else if (pComponent instanceof JList) {
            final JList list = (JList) pComponent;
            list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent pEvent) {
                    // The JList selection model already gives the lowest and highest selected
                    // indexes, both -1 when nothing is selected.
                    viewSelectionChanged(list.getSelectedIndex(), list.getMaxSelectionIndex());
                }
            });
        }
        // Sets this panel's preferred size, not the view's, each time a view is installed.
        setPreferredSize(new Dimension(50, 50));
    }

    /**
     * The add button's enabled state acts as the edit permission: while it is disabled, remove, up
     * and down are all disabled whatever the selection.
     */
    public void viewSelectionChanged(int minSelectionIndex, int maxSelectionIndex) {
        getRemoveButton().setEnabled(getAddButton().isEnabled() && (minSelectionIndex != -1));
        // Up needs a selection that does not start at row 0, because the top row cannot move
        // higher.
        getUpButton().setEnabled(getAddButton().isEnabled() && (minSelectionIndex > 0));

        // Row count of the current view; it stays 0 for any other view type, which keeps down
        // disabled because max would have to be below -1.
        int viewLength = 0;
        if (getView() instanceof JTable) {
            JTable table = (JTable) getView();
            viewLength = table.getRowCount();
        } else {
            if (getView() instanceof JList) {
                JList list = (JList) getView();
                viewLength = list.getModel().getSize();
            }
        }

        // Down needs the highest selected index to be below the last row; with 5 rows and rows 1
        // to 4 selected, max is 4 and 4 < 4 is false, so down is disabled while up is enabled.
        getDownButton().setEnabled(getAddButton().isEnabled() && (maxSelectionIndex != -1) && (maxSelectionIndex < viewLength - 1));
    }

    @Override
    public Component getView() {
        // Null until a view has been installed in the viewport.
        return getScrollPane().getViewport().getView();
    }

    protected JPanel getLowerButtonPanel() {
        if (lowerButtonPanel == null) {
            lowerButtonPanel = new JPanel();
            // Seven columns: the new button sits in column 2, add in 4 and remove in 6, and the
            // odd columns are growing spacers, with columns 3 and 5 growing half as much as the
            // outer ones.
            lowerButtonPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
                    ColumnSpec.decode("default:grow(1.0)"),
                    ColumnSpec.decode("default:grow(0.5)"),
                    ColumnSpec.decode("default:grow(1.0)"),
                    ColumnSpec.decode("default:grow(0.5)"),
                    ColumnSpec.decode("default:grow(1.0)"),
                    ColumnSpec.decode("default:grow(1.0)"), },
                    new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
            lowerButtonPanel.add(getAddButton(), new CellConstraints(4, 1));
            lowerButtonPanel.add(getRemoveButton(), new CellConstraints(6, 1));
            lowerButtonPanel.add(getNewAndAddButton(), new CellConstraints(2, 1));
            lowerButtonPanel.setName("lowerButtonPanel");
        }
        return lowerButtonPanel;
    }

    public JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton();
            addButton.setIcon(SwingResourceManager.getIcon(getClass(), "/images/eclipse/add_obj.gif"));
            String buttonText = resGUI.getString("PanelAddNewRemoveUpDown.button.add");
            // Uses the bundle text, or a fixed German label when the lookup yields null; the
            // remove and new buttons follow the same pattern.
            addButton.setText(buttonText != null ? buttonText : "Hinzufügen");
            addButton.setName("addButton");
            addButton.addActionListener(new ActionListener() {

                // Asks the UI controller to repaint the tree on every add click.
                public void actionPerformed(ActionEvent pEvent) {
                    // ruft repaint des Baums auf
                    UIController.getUIController().repaintTree(this);
                }
            });
        }
        return addButton;
    }

    public JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton();
            removeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    // An active table cell editor is cancelled first, so its uncommitted input is
                    // discarded instead of staying open when remove is clicked.
                    if (getView() instanceof JTable) {
                        JTable table = (JTable) getView();
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().cancelCellEditing();
                        }
                    }
                    // ruft repaint des Baums auf
                    UIController.getUIController().repaintTree(this);
                }
            });
            // Remove starts disabled; viewSelectionChanged enables it once a selection exists and
            // add is enabled.
            removeButton.setEnabled(false);
            removeButton.setIcon(SwingResourceManager.getIcon(getClass(), "/images/eclipse/delete_edit.gif"));
            String buttonText = resGUI.getString("PanelAddNewRemoveUpDown.button.remove");
            removeButton.setText(buttonText != null ? buttonText : "Entfernen");
            removeButton.setName("removeButton");
        }
        return removeButton;
    }

    protected JPanel getRightButtonPanel() {
        if (rightButtonPanel == null) {
            rightButtonPanel = new JPanel();
            // One column and five rows: up sits in row 2 and down in row 4, with growing rows
            // around them so the pair stays vertically centred beside the view.
            rightButtonPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC },
                    new RowSpec[] { RowSpec.decode("default:grow(1.0)"),
                            RowSpec.decode("default:grow(1.0)"),
                            RowSpec.decode("default:grow(0.5)"),
                            RowSpec.decode("default:grow(1.0)"),
                            RowSpec.decode("default:grow(1.0)"), }));
            rightButtonPanel.add(getUpButton(), new CellConstraints(1, 2));
            rightButtonPanel.add(getDownButton(), new CellConstraints(1, 4));
            rightButtonPanel.setName("rightButtonPanel");
            return rightButtonPanel;
        }
        return rightButtonPanel;
    }

    public JButton getUpButton() {
        if (upButton == null) {
            upButton = new JButton();
            // Disabled until viewSelectionChanged sees a selection that can move up; this class
            // only toggles its enabled state and attaches no action to it.
            upButton.setEnabled(false);
            upButton.setIcon(SwingResourceManager.getIcon(getClass(), ICON_UP_PATH));
            upButton.setText(null);
            // Icon-only button: the width grows by 6 and the height is set to the preferred width
            // plus 10, both taken from the width, so up and down get matching near-square sizes.
            upButton.setPreferredSize(new Dimension(upButton.getPreferredSize().width + 6, upButton.getPreferredSize().width + 10));
            upButton.setName("upButton");
        }
        return upButton;
    }

    public JButton getDownButton() {
        if (downButton == null) {
            downButton = new JButton();
            downButton.setEnabled(false);
            downButton.setIcon(SwingResourceManager.getIcon(getClass(), ICON_DOWN_PATH));
            downButton.setText(null);
            downButton.setPreferredSize(new Dimension(downButton.getPreferredSize().width + 6, downButton.getPreferredSize().width + 10));
            downButton.setName("downButton");
        }
        return downButton;
    }

    public JButton getNewAndAddButton() {
        if (newAndAddButton == null) {
            newAndAddButton = new JButton();
            newAndAddButton.setIcon(SwingResourceManager.getIcon(getClass(), ICON_ADDNEW_PATH));
            String buttonText = resGUI.getString("PanelAddNewRemoveUpDown.button.createAndAdd");
            newAndAddButton.setText(buttonText != null ? buttonText : "Neu");
            newAndAddButton.setName("newAndAddButton");
        }
        return newAndAddButton;
    }
}
