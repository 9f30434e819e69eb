/*
 * Builds a message panel with an HTML description label and an icon in a strip across the top,
 * with any caller component in the center, and wraps it in a JOptionPane. The showDialog methods
 * show it at once through JOptionPane.showConfirmDialog and return the chosen option. The
 * createDialog methods instead return a packed modal JDialog that has not been shown yet. The
 * subcomponents are built lazily by private getters, which initialize calls once from the
 * constructor.
 */
package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.ui.common.GradientBorder;
import de.tellevo.collection.CollectionsOps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JExtendedOptionPane extends JPanel
{

    /**
     * Loaded from the classpath once, when the class is initialized, and shared by every pane
     * built without an explicit icon.
     */
    private static final Icon DEFAULT_ICON = new ImageIcon(
            JExtendedOptionPane.class.getClassLoader().getResource(
                    "Icons/shape32.gif"));

    private JPanel descriptionPanel = null;
    private JLabel descriptionLabel = null;
    private JLabel descriptionIcon = null;

    /**
     * This is the default constructor
     */
    public JExtendedOptionPane()
    {
        super();
        this.initialize();
        this.setName("JExtendedOptionPane");
    }

    public static JDialog createDialog(Component parentComponent, String message, Component dialogComponent, String title, Object[] options)
    {
        return createDialog(parentComponent, message, dialogComponent, title, getDefaultIcon(), options);
    }

    /**
     * @param parentComponent Component on which the dialog will be centered
     */
    public static JDialog createDialog(Component parentComponent, String message, Component dialogComponent, String title, Icon icon, Object[] options)
    {
        JExtendedOptionPane pane = createPane(message, dialogComponent, icon);
        // PLAIN_MESSAGE with a null icon keeps JOptionPane from adding its own symbol, so the icon
        // in the description strip is the only one shown.
        JOptionPane optionPane = new JOptionPane(pane, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.YES_NO_OPTION, null,
                options);
        optionPane.setName("optionPane");
        if((options != null) && (options.length > 0))
        {
            // The last option gets initial focus: with options {"Yes", "No"}, "No" is preselected.
            optionPane.setInitialValue(options[options.length - 1]);
        }
        // Only a Frame parent becomes the owner; any other component gives a null owner but is
        // still used for centering below.
        JDialog dlg = new JDialog((parentComponent instanceof Frame)?(Frame)parentComponent:null);
        dlg.setTitle(title);
        dlg.setContentPane(optionPane);
        dlg.setModal(true);
        // Packing first gives the dialog its real size, which setLocationRelativeTo needs to
        // center it correctly.
        dlg.pack();
        dlg.setLocationRelativeTo(parentComponent);
        return dlg;
    }

    private static JExtendedOptionPane createPane(String message, Component dialogComponent, Icon icon)
    {
        JExtendedOptionPane pane = new JExtendedOptionPane();
        pane.setName("ExtendedOptionPane");
        // Line breaks become HTML breaks so the JLabel can show several lines: "a\nb" becomes
        // "<html>a<br>b</html>".
        String htmlMessage = CollectionsOps.replaceAll(message, "\n", "<br>");
        pane.getDescriptionLabel().setText("<html>" + htmlMessage + "</html>");
        pane.getDescriptionIcon().setIcon(icon);
        // The description panel already fills NORTH from initialize, so the caller's component
        // takes the remaining center space.
        pane.add(BorderLayout.CENTER, dialogComponent);
        return pane;
    }

    protected static final Icon getDefaultIcon()
    {
        return DEFAULT_ICON;
    }

    /**
     * This method initializes descriptionIcon
     *
     * @return javax.swing.JLabel
     */
    private JLabel getDescriptionIcon()
    {
        if(this.descriptionIcon == null)
        {
            this.descriptionIcon = new JLabel();
            // The placeholder text is cleared in initialize, so only the icon is shown.
            this.descriptionIcon.setText("Icon");
            this.descriptionIcon.setName("descriptionIcon");
        }
        return this.descriptionIcon;
    }

    /**
     * This method initializes descriptionLabel
     *
     * @return javax.swing.JLabel
     */
    private JLabel getDescriptionLabel()
    {
        if(this.descriptionLabel == null)
        {
            this.descriptionLabel = new JLabel();
            // The placeholder is replaced by createPane with the real message.
            this.descriptionLabel.setText("Description");
            this.descriptionLabel.setName("descriptionLabel");
        }
        return this.descriptionLabel;
    }

    /**
     * This method initializes descriptionPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getDescriptionPanel()
    {
        if(this.descriptionPanel == null)
        {
            this.descriptionPanel = new JPanel();
            this.descriptionPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraintsDescriptionLabel = new GridBagConstraints();
            constraintsDescriptionLabel.gridx = 0;
            constraintsDescriptionLabel.gridy = 0;
            constraintsDescriptionLabel.fill = GridBagConstraints.HORIZONTAL;
            constraintsDescriptionLabel.anchor = GridBagConstraints.WEST;
            // A weight of 1.0 gives the label all the extra width, which pushes the icon in column
            // 1 to the right edge.
            constraintsDescriptionLabel.weightx = 1.0D;
            constraintsDescriptionLabel.insets = new Insets(4, 4, 4, 4);
            // This nested getter call does not recurse, because the field was assigned just above;
            // moving that assignment below these calls would loop forever.
            this.getDescriptionPanel().add(this.getDescriptionLabel(), constraintsDescriptionLabel);
            GridBagConstraints constraintsDescriptionIcon = new GridBagConstraints();
            constraintsDescriptionIcon.gridx = 1;
            constraintsDescriptionIcon.gridy = 0;
            constraintsDescriptionIcon.anchor = GridBagConstraints.EAST;
            constraintsDescriptionIcon.insets = new Insets(4, 4, 4, 4);
            this.getDescriptionPanel().add(this.getDescriptionIcon(), constraintsDescriptionIcon);
            this.descriptionPanel.setName("descriptionPanel");
        }
        return this.descriptionPanel;
    }

    /**
     * This method initializes this
     *
     */
    private void initialize()
    {
        this.setName("JExtendedOptionPane");
        this.setLayout(new BorderLayout());
        this.setSize(160, 100);
        this.add(this.getDescriptionPanel(), BorderLayout.NORTH);
        // The gradient runs from white to the look-and-feel panel background.
        getDescriptionPanel().setBorder(new GradientBorder(Color.white, UIManager.getColor("Panel.background")));
        this.getDescriptionIcon().setText(null);
    }

    /**
     * 	Shows an option pane with the given parameters
     *    @see javax.swing.JOptionPane#showConfirmDialog(java.awt.Component, java.lang.Object,java.lang.String,int,int)
     */
    public static int showDialog(Component parentComponent, String message, Component dialogComponent, String title, int optionType)
    {
        return showDialog(parentComponent, message, dialogComponent, title, optionType, getDefaultIcon());
    }

    public static int showDialog(Component parentComponent, String message, Component dialogComponent, String title, int optionType, Icon icon)
    {
        JExtendedOptionPane pane = createPane(message, dialogComponent, icon);
        // Blocks until the user closes the pane and returns the JOptionPane option constant for
        // the button pressed.
        return JOptionPane.showConfirmDialog(
                parentComponent,
                pane,
                title,
                optionType,
                JOptionPane.PLAIN_MESSAGE);
    }
}
