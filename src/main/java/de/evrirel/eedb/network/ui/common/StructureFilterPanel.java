/*
 * Shows three radio buttons in one ButtonGroup to pick a TreeStructureMode. A click stores the
 * mode and notifies each registered listener, while setSilentConfigMode updates the buttons and
 * mode without notifying. The getters build the buttons lazily. The constructor calls them after
 * storing the initial mode, so each button's selected state matches that mode. The panel uses no
 * layout manager, so the buttons sit at fixed bounds in one 18-pixel row.
 */
package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class shows three radiobuttons to choose the tree structure mode.
 */
public class StructureFilterPanel extends JPanel {
    
    public enum TreeStructureMode {
        STRUCTURE,
        SIGNAL,
        INTERNAL
    }
    
    /**
     * Loaded once for the class. ResourceBundle.getString throws MissingResourceException if a
     * button's text key is absent.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    // A mode defines which nodes are visible
    private TreeStructureMode treeStructMode = TreeStructureMode.STRUCTURE;
    
    private JRadioButton structureRadioButton;
    private JRadioButton signalRadioButton;
    private JRadioButton internalSignalRadioButton;
    /**
     * Is initialized before the constructor body runs, so the getters called there can add their
     * buttons. The group keeps at most one button selected.
     */
    private ButtonGroup treeStructureFilterGroup =  new ButtonGroup();
    /**
     * As a HashSet, it registers the same listener only once and notifies listeners in no fixed
     * order.
     */
    private Collection<ITreeStructureModeListener> treeStructureModeListeners = 
        new HashSet<ITreeStructureModeListener>();
    
    public StructureFilterPanel() {
        this(TreeStructureMode.STRUCTURE);
    }
    
    /**
     * Creates the panel with the given initially selected mode.
     */
    public StructureFilterPanel(TreeStructureMode mode) {
        // Must be assigned before the getters below run, because each getter reads it to set its
        // button's initial selection.
        treeStructMode = mode;

        setMaximumSize(new Dimension(500, 20));
        setPreferredSize(new Dimension(200, 20));
        setMinimumSize(new Dimension(250, 20));
        // With a null layout, children show only with explicit bounds; each getter sets them at x
        // = 0, 72 and 135.
        setLayout(null);
        add(getStructureButton());
        add(getSignalButton());
        add(getInternalSignalButton());
    }
    
    public JRadioButton getStructureButton() {
        if (structureRadioButton == null) {
            structureRadioButton = new JRadioButton();
            structureRadioButton.setName("structureRadioButton");
            structureRadioButton.setSelected(treeStructMode == TreeStructureMode.STRUCTURE);
            structureRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // ActionEvents come from user clicks or doClick, not from setSelected, which
                    // is why setSilentConfigMode does not reach listeners.
                    setTreeStructureMode(TreeStructureMode.STRUCTURE);
                }
                
            });
            structureRadioButton.setBounds(0, 0, 65, 18);
            structureRadioButton.setText(resGUI.getString("StructureFilterPanel.structure"));
            
            treeStructureFilterGroup.add(structureRadioButton);
        }
        return structureRadioButton;
    }

    public JRadioButton getSignalButton() {
        if(signalRadioButton == null) {
            signalRadioButton = new JRadioButton();
            signalRadioButton.setName("signalRadioButton");
            signalRadioButton.setBounds(72, 0, 60, 18);
            signalRadioButton.setSelected(treeStructMode == TreeStructureMode.SIGNAL);
            signalRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setTreeStructureMode(TreeStructureMode.SIGNAL);
                }
                
            });
            treeStructureFilterGroup.add(signalRadioButton);
            signalRadioButton.setText(resGUI.getString("StructureFilterPanel.signal"));
        }
        return signalRadioButton;
    }

    public JRadioButton getInternalSignalButton() {
        if(internalSignalRadioButton == null) {
            internalSignalRadioButton = new JRadioButton();
            internalSignalRadioButton.setName("internalSignalRadioButton");
            // Spans x 135 to 245, the widest of the three buttons.
            internalSignalRadioButton.setBounds(135, 0, 110, 18);
            internalSignalRadioButton.setSelected(treeStructMode == TreeStructureMode.INTERNAL);
            internalSignalRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setTreeStructureMode(TreeStructureMode.INTERNAL);
                }
                
            });
            treeStructureFilterGroup.add(internalSignalRadioButton);
            internalSignalRadioButton.setText(resGUI.getString("StructureFilterPanel.internalSignal"));
        }
        return internalSignalRadioButton;
    }
    
    /**
     * Sets the tree structure mode. So every listener will be informed.
     * 
     * @see #addTreeStructureModeListener(ITreeStructureModeListener)
     * 
     * @param mode The new tree structure mode.
     */
    private void setTreeStructureMode(TreeStructureMode mode) {
        // Listeners are notified even when the mode is unchanged, for example when the user clicks
        // the button that is already selected.
        treeStructMode = mode;
        for (ITreeStructureModeListener listener : treeStructureModeListeners) {
            listener.treeStructureModeChanged(treeStructMode);
        }
    }

    /**
     * Set the config mode silently without notification the listeners
     * 
     * @see #setTreeStructureMode(TreeStructureMode)
     * 
     * @param mode
     *            the new tree structure mode
     */
    public void setSilentConfigMode(TreeStructureMode mode) {
        // setSelected fires no ActionEvent, so no listener runs. Selecting the matching button
        // lets the ButtonGroup deselect the others.
        getSignalButton().setSelected(mode == TreeStructureMode.SIGNAL);
        getStructureButton().setSelected(mode == TreeStructureMode.STRUCTURE);
        getInternalSignalButton().setSelected(mode == TreeStructureMode.INTERNAL);
        treeStructMode = mode;
    }

    /**
     * @return The current tree structure mode
     */
    public TreeStructureMode getTreeStructureMode() {
        return treeStructMode;
    }
    
    /**
     * Register a listener to listen for changes of the tree structure mode. So this listener will be informed, every
     * time when the radio button state change.
     * 
     * @see #setTreeStructureMode(TreeStructureMode)
     * 
     * @param listener
     *            The listener to add
     */
    public void addTreeStructureModeListener(ITreeStructureModeListener listener) {
        // Listeners are only added here and stay registered for the panel's lifetime.
        treeStructureModeListeners.add(listener);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a JPanel does not disable its children, so each radio button is switched
        // explicitly.
        getSignalButton().setEnabled(enabled);
        getStructureButton().setEnabled(enabled);
        getInternalSignalButton().setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
