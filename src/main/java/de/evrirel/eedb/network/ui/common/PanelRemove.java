/*
 * Provides a panel with a scroll pane over a view component and a single centred remove button
 * below it. The scroll pane's overridden setViewportView runs setView on every installed view,
 * which binds Ctrl+Delete to clicking the remove button. The button starts disabled, this class
 * never enables it, and its own listener only cancels an active JTable cell editor.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel which enables user to remove Objects from a collection
 */
public class PanelRemove extends JPanel {

    /**
     * Shared bundle for the button label, loaded once when the class is initialized.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    private static final String ICON_REMOVE_PATH = "/images/eclipse/delete_edit.gif";

    private JButton removeButton;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;

    /**
     * This method initializes
     * PanelRemove for an empty JScrollPane.
     */
    public PanelRemove() {
        super();

        initialize();

        setName("PanelRemove");
    }

    /**
     * This method initializes
     * PanelRemove with a JComponent inside the JScrollPane.
     */
    public PanelRemove(JComponent pComponent) {
        super();

        initialize();

        // The scroll pane already exists after initialize, so this call goes through the
        // overridden setViewportView and registers the Ctrl+Delete shortcut on the component.
        getScrollPane().setViewportView(pComponent);

        setName("PanelRemove");
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // One growing column; row 1 fills with the scroll pane, and row 3 holds the button panel
        // after a related gap.
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("default:grow(1.0)"),
        }, new RowSpec[] {
                RowSpec.decode("fill:default:grow(1.0)"),
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, }));
        add(getScrollPane(), new CellConstraints(1, 1));
        add(getButtonPanel(), new CellConstraints(1, 3));
    }

    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane() {
                /**
                 * Registers the key listener on the new view.
                 * 
                 * @see PanelRemove#setView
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

    protected void setView(Component pComponent) {
        // Listeners accumulate: installing the same component again adds a second key listener.
        pComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pKeyEvent) {
                // Only Ctrl+Delete on an enabled view triggers removal, through doClick so the
                // button's action listeners run; the event is then consumed.
                if (pKeyEvent.getKeyCode() == KeyEvent.VK_DELETE && (pKeyEvent.getModifiers() & KeyEvent.CTRL_MASK) != 0 && pComponent.isEnabled()) {
                    getRemoveButton().doClick();
                    pKeyEvent.consume();
                }
            }
        });
        // Sets this panel's preferred size, not the view's.
        setPreferredSize(new Dimension(50, 50));
    }

    public Component getView() {
        return getScrollPane().getViewport().getView();
    }

    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    ColumnSpec.decode("center:default:grow(1.0)"),
            }, new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC }));
            // Default constraints place the button in cell 1,1, centred by the column spec.
            buttonPanel.add(getRemoveButton(), new CellConstraints());
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

    public JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton();
            removeButton.setEnabled(false);
            removeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    // Cancels an active editor so uncommitted cell input is dropped when remove is
                    // clicked.
                    if (getView() instanceof JTable) {
                        JTable table = (JTable) getView();
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().cancelCellEditing();
                        }
                    }
                }
            });
            // The icon is resolved relative to PanelAddRemove rather than this class; the label
            // uses the bundle text or a fixed fallback.
            removeButton.setIcon(SwingResourceManager.getIcon(PanelAddRemove.class, ICON_REMOVE_PATH));
            String buttonText = resGUI.getString("PanelAddRemove.button.remove");
            removeButton.setText(buttonText != null ? buttonText : "Entfernen");
            removeButton.setName("removeButton");
        }
        return removeButton;
    }
}
