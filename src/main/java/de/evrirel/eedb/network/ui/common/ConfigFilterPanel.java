/*
 * Two radio buttons in a ButtonGroup switch between the context configuration mode and showing all
 * configurations, and notify registered IConfigModeListeners when the user picks one. The getters
 * create the buttons lazily and select each one from configMode, so the constructor sets the mode
 * before adding them. setSilentConfigMode changes the buttons and the mode from code without
 * notifying anyone. The layout is absolute, so each button keeps the fixed bounds set in its
 * getter.
 */
package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.IConfigModeListener;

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
 * The config filter panel displays a pair of radio buttons which can be used to
 * switch between the context specific configuration mode and the mode showing
 * all configurations.
 */
public class ConfigFilterPanel extends JPanel {
    // Instance vars
    // ------------------------------------------------------------------------

    private static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Current mode, changed by the constructor, by user clicks and by setSilentConfigMode.
     */
    private ConfigMode configMode = ConfigMode.CONTEXT;

    private JRadioButton configContextRadioButton;

    private JRadioButton configAllRadioButton;

    private ButtonGroup configFilterGroup = new ButtonGroup();

    /**
     * A HashSet, so a listener added twice is notified once; notification order is not defined.
     */
    private Collection<IConfigModeListener> configModeListeners = new HashSet<IConfigModeListener>();

    /**
     * While true, setConfigMode records the mode but skips the listeners.
     */
    private boolean silent = false;

    // Construction
    // ------------------------------------------------------------------------

    public ConfigFilterPanel(ConfigMode mode) {
        // Must come before the getters below, because they select the button that matches this
        // mode.
        configMode = mode;

        this.setMaximumSize(new java.awt.Dimension(500, 20));

        this.setPreferredSize(new Dimension(200, 20));

        this.setMinimumSize(new java.awt.Dimension(250, 20));

        // With no layout manager, the buttons are placed only by the bounds given in their
        // getters.
        this.setLayout(null);

        this.add(getConfigContextButton());

        this.add(getConfigAllButton());
    }

    /**
     * Creates a panel in context mode.
     */
    public ConfigFilterPanel() {
        this(ConfigMode.CONTEXT);
    }

    // JavaBeans getter and setter
    // ------------------------------------------------------------------------
    public JRadioButton getConfigContextButton() {
        if (configContextRadioButton == null) {
            configContextRadioButton = new JRadioButton();
            configContextRadioButton.setName("configContextRadioButton");

            // Selected only when the panel starts in context mode.
            configContextRadioButton.setSelected(configMode == ConfigMode.CONTEXT);

            configContextRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setConfigMode(ConfigMode.CONTEXT);
                }

            });
            // The context button spans x 0 to 131; the all button starts at 135, which leaves a
            // gap of a few pixels.
            configContextRadioButton.setBounds(0, 0, 132, 18);

            configContextRadioButton.setText(resGUI
                    .getString("ConfigFilterPanel.contextConfig"));

            // The group keeps exactly one of the two buttons selected.
            configFilterGroup.add(configContextRadioButton);
        }
        return configContextRadioButton;
    }

    public JRadioButton getConfigAllButton() {
        if (configAllRadioButton == null) {
            configAllRadioButton = new JRadioButton();
            configAllRadioButton.setName("configAllRadioButton");
            configAllRadioButton.setBounds(135, 0, 45, 18);

            configAllRadioButton.setSelected(configMode == ConfigMode.ALL);

            configAllRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setConfigMode(ConfigMode.ALL);
                }
            });

            configFilterGroup.add(configAllRadioButton);

            configAllRadioButton.setText(resGUI.getString("ConfigFilterPanel.all"));
        }
        return configAllRadioButton;
    }

    // view controller interface
    // ------------------------------------------------------------------------
    private void setConfigMode(ConfigMode mode) {
        configMode = mode;

        // The mode is stored before this check, so a silent change still shows in getConfigMode.
        if (silent) {
            return;
        }

        for (IConfigModeListener listener : configModeListeners) {
            listener.configModeChanged(configMode);
        }
    }

    public void setSilentConfigMode(ConfigMode mode) {
        // The previous flag is saved and restored, so a nested silent call does not clear it too
        // early.
        boolean old = silent;
        silent = true;
        getConfigAllButton().setSelected(mode == ConfigMode.ALL);
        getConfigContextButton().setSelected(mode == ConfigMode.CONTEXT);
        configMode = mode;
        silent = old;
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    public void addConfigModeListener(IConfigModeListener listener) {
        configModeListeners.add(listener);
    }

    /**
     * The buttons are disabled explicitly, because disabling the panel alone leaves its children
     * enabled.
     */
    public void setEnabled(boolean enabled) {
        getConfigAllButton().setEnabled(enabled);
        getConfigContextButton().setEnabled(enabled);
        super.setEnabled(enabled);
    }

}
