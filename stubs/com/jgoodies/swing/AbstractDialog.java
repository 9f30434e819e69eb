/*
 * Stand-in for com.jgoodies.swing.AbstractDialog (JGoodies UIF), which no registry serves. Written
 * from the project's calls only.
 *
 * A modal dialog that subclasses fill through hooks: open() builds it (buildHeader above
 * buildContent, then resizeHook on the content), packs it, centres it on its owner and shows it.
 * Its buttons end it through doAccept (doApply, then close), doCancel (marks it canceled, then
 * close) or doClose (close only); closing the window or pressing Escape runs doCloseWindow,
 * which cancels.
 * hasBeenCanceled() tells the caller afterwards how it ended.
 */
package com.jgoodies.swing;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class AbstractDialog extends javax.swing.JDialog {

    /** Set by doCancel, cleared when the dialog is opened and by doAccept. */
    protected boolean canceled;

    /** The button made by the last createOKButton call. */
    protected JButton okButton;

    /** The button made by the last createApplyButton call. */
    protected JButton applyButton;

    /** Set once build has packed the dialog. */
    protected boolean packedSuccessfully;

    private JComponent headerPanel;

    private JButton closeButton;

    public AbstractDialog(Frame pOwner) {
        this(pOwner, null, true);
    }

    public AbstractDialog(Frame pOwner, String pTitle) {
        this(pOwner, pTitle, true);
    }

    public AbstractDialog(Frame pOwner, String pTitle, boolean pModal) {
        super(pOwner, pTitle, pModal);
        initClosing();
    }

    public AbstractDialog(Dialog pOwner) {
        this(pOwner, null, true);
    }

    public AbstractDialog(Dialog pOwner, String pTitle, boolean pModal) {
        super(pOwner, pTitle, pModal);
        initClosing();
    }

    /**
     * The Escape key runs the "cancel" action, which runs doCloseWindow; then configureWindowClosing
     * sets up the window's close button.
     */
    private void initClosing() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                doCloseWindow();
            }
        });
        configureWindowClosing();
    }

    /**
     * Hook, run by the constructor: closing the window runs doCloseWindow.
     */
    protected void configureWindowClosing() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent pEvent) {
                doCloseWindow();
            }
        });
    }

    // Building ***************************************************************

    /**
     * Builds the dialog and shows it; a modal dialog returns when it is closed.
     */
    public void open() {
        open(true);
    }

    /**
     * Builds the dialog and shows it if asked to; unshown, its content can still be worked
     * through by the program.
     */
    public void open(boolean pVisible) {
        build();
        canceled = false;
        if (pVisible) {
            setVisible(true);
        }
    }

    /**
     * Puts the header above the content, lets resizeHook set the content's size, packs the dialog
     * and centres it on its owner. Without a title of its own the dialog takes the header's.
     */
    public void build() {
        headerPanel = buildHeader();
        JComponent content = buildContent();
        resizeHook(content);

        JPanel pane = new JPanel(new BorderLayout());
        if (headerPanel != null) {
            pane.add(headerPanel, BorderLayout.NORTH);
        }
        pane.add(content, BorderLayout.CENTER);
        setContentPane(pane);

        if ((getTitle() == null || getTitle().length() == 0)
            && headerPanel instanceof com.jgoodies.swing.panels.HeaderPanel) {
            setTitle(((com.jgoodies.swing.panels.HeaderPanel) headerPanel).getTitle());
        }
        pack();
        packedSuccessfully = true;
        locateOnScreen();
    }

    /**
     * @return the component above the content, or null for none
     */
    protected JComponent buildHeader() {
        return null;
    }

    /**
     * @return the dialog's content, usually with its button bar
     */
    protected abstract JComponent buildContent();

    /**
     * Hook to change the content's preferred size before the dialog is packed.
     */
    protected void resizeHook(JComponent pContent) {
        // keeps the content's own size
    }

    /**
     * @return the header built by the last build, or null
     */
    protected JComponent getHeaderPanel() {
        return headerPanel;
    }

    /**
     * Centres the dialog on its owner, or on the screen if it has none.
     */
    public void locateOnScreen() {
        setLocationRelativeTo(getOwner());
    }

    /**
     * Lets the user resize the dialog.
     */
    public void setResizable() {
        setResizable(true);
    }

    /**
     * Makes the button react to the Enter key.
     */
    protected void setDefaultButton(JButton pButton) {
        getRootPane().setDefaultButton(pButton);
    }

    /**
     * @return a titled separator for the dialog's sections
     */
    protected JComponent createSeparator(String pText) {
        return DefaultComponentFactory.getInstance().createSeparator(pText);
    }

    /**
     * @return the text stored under the key in the Resource bundle, or the default if there is
     *         none
     */
    protected String getString(String pKey, String pDefault) {
        String text = ResourceUtils.getString(pKey);
        return text != null ? text : pDefault;
    }

    // Ending *****************************************************************

    /**
     * @return whether the dialog was ended by cancelling
     */
    public boolean hasBeenCanceled() {
        return canceled;
    }

    /**
     * Applies the input and closes the dialog.
     */
    public void doAccept() {
        doApply();
        canceled = false;
        close();
    }

    /**
     * Hook to apply the input; the dialog stays open.
     */
    public void doApply() {
        // nothing to apply by default
    }

    /**
     * Marks the dialog as canceled and closes it.
     */
    public void doCancel() {
        canceled = true;
        close();
    }

    /**
     * Closes the dialog without changing its outcome.
     */
    public void doClose() {
        close();
    }

    /**
     * Runs when the user closes the window: cancels.
     */
    protected void doCloseWindow() {
        doCancel();
    }

    /**
     * Hides the dialog and frees its resources.
     */
    public void close() {
        dispose();
    }

    // Buttons ****************************************************************

    /**
     * @param pDefault whether Enter presses the button
     * @return an OK button that accepts; it is kept in okButton
     */
    protected JButton createOKButton(boolean pDefault) {
        okButton = createAcceptButton("OK", pDefault);
        return okButton;
    }

    /**
     * @param pText the button text
     * @param pDefault whether Enter presses the button
     * @return a button that accepts
     */
    protected JButton createAcceptButton(String pText, boolean pDefault) {
        JButton button = new JButton(pText);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                doAccept();
            }
        });
        if (pDefault) {
            setDefaultButton(button);
        }
        return button;
    }

    /**
     * @return a button that cancels
     */
    protected JButton createCancelButton() {
        JButton button = new JButton("Abbrechen");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                doCancel();
            }
        });
        return button;
    }

    /**
     * @return a button that applies without closing; it is kept in applyButton
     */
    protected JButton createApplyButton() {
        applyButton = new JButton("\u00dcbernehmen");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                doApply();
            }
        });
        return applyButton;
    }

    /**
     * @param pDefault whether Enter presses the button
     * @return a new button that closes; it becomes the dialog's close button
     */
    protected JButton createCloseButton(boolean pDefault) {
        closeButton = new JButton("Schlie\u00dfen");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                doClose();
            }
        });
        if (pDefault) {
            setDefaultButton(closeButton);
        }
        return closeButton;
    }

    /**
     * @return the close button, created as default button on first use
     */
    protected JButton getCloseButton() {
        return closeButton != null ? closeButton : createCloseButton(true);
    }

    /** A right-aligned bar with OK and Cancel. */
    protected JPanel buildButtonBarWithOKCancel() {
        return withGap(ButtonBarFactory.buildOKCancelBar(createOKButton(true), createCancelButton()));
    }

    /** A right-aligned bar with OK, Cancel and Apply. */
    protected JPanel buildButtonBarWithOKCancelApply() {
        return withGap(ButtonBarFactory.buildOKCancelApplyBar(createOKButton(true), createCancelButton(),
            createApplyButton()));
    }

    /** A right-aligned bar with the close button. */
    protected JPanel buildButtonBarWithClose() {
        return withGap(ButtonBarFactory.buildCloseBar(getCloseButton()));
    }

    private static JPanel withGap(JPanel pBar) {
        pBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return pBar;
    }
}
