/*
 * Shows a modal dialog that asks for one line of text and checks it with a caller-supplied
 * validator after every key release. Each check writes the validator's message into a red label,
 * enables OK only when the message is null, and keeps the accepted text in typedText. OK, Cancel
 * and the window close button all end in clearAndHide. Cancel and close first set typedText to
 * null, so getValidatedText returns text only when the dialog was left through OK with valid
 * input.
 */
package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.general.panels.OkCancelPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ValidatingInputDialog extends JDialog {

    /**
     * Returns null when the line is acceptable and otherwise the error text to show; any non-null
     * result, even an empty one, counts as invalid.
     */
    public interface IValidator {
        String validateInput(String aLine);
    }

    /**
     * Last text that passed validation, or null after a failed check, Cancel or close;
     * getValidatedText reads it once the modal dialog returns.
     */
    private String typedText = null;
    private final JTextField textField;
    private final JLabel infoLabel;
    private final transient IValidator validator;
    private final JOptionPane optionPane;
    private final JButton buttonOK;

    /**
     * Creates a modal input dialog that validates the text on every key release.
     *
     * @param aMessage the message to display to the user
     * @param val the validation callback
     */
    public ValidatingInputDialog(Frame aFrame, String aMessage, IValidator val) {
        super(aFrame, true);
        setTitle(ApplicationContext.getGlobals().getWindowTitle());
        setModal(true);

        validator = val;

        textField = new JTextField();
        textField.setName("textField");

        OkCancelPanel buttons = new OkCancelPanel();
        buttonOK = buttons.getOkButton();
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearAndHide();
            }
        });

        JButton buttonCancel = buttons.getCancelButton();
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedText = null;
                clearAndHide();
            }
        });

        infoLabel = new JLabel();
        infoLabel.setForeground(Color.red);

        setSize(new Dimension(350, 150));
        setLocationRelativeTo(null);

        Object[] components = {aMessage, textField, infoLabel};
        Object[] options = { buttons };
        optionPane = new JOptionPane(components,
                                     JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.OK_CANCEL_OPTION,
                                     null,
                                     options,
                                     null);
        optionPane.setName("optionPane");

        setContentPane(optionPane);

        // The listener below handles closing instead of Swing, so the close button acts like
        // Cancel and the dialog is hidden rather than disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(JOptionPane.CLOSED_OPTION);
                typedText = null;
                clearAndHide();
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent ce) {
                textField.requestFocusInWindow();
            }
        });

        // Validation runs on key release, when the edit from the pressed key is already in the
        // field's text.
        textField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                validateInput();
            }

            public void keyPressed(KeyEvent e) {
            }
        });

        // Checks the empty starting text once, so OK starts disabled unless the validator accepts
        // an empty line.
        validateInput();
    }

    public String getValidatedText() {
        return typedText;
    }

    public void clearAndHide() {
        // setText sends no key events, so clearing the field here leaves typedText as it was.
        textField.setText(null);
        setVisible(false);
    }

    private boolean validateInput() {
        String error = validator.validateInput(textField.getText());

        boolean valid = error == null;
        infoLabel.setText(error);
        typedText = valid ? textField.getText() : null;
        buttonOK.setEnabled(valid);

        return valid;
    }
}
