/*
 * Wraps a short message and an optional longer text in a panel and shows it in a blocking error
 * dialog through JOptionPane. The constructor runs initialize, which calls the lazy getters, so
 * all three components exist and sit in a two-row GridBagLayout before showMessageDialog fills
 * them. Each call to showMessageDialog builds a fresh panel, sets the texts, and hides the lower
 * scroll pane when there is no extra text. The dialog title is picked from the default locale's
 * language code.
 */
package de.evrirel.eedb.network.ui.dialog.exception;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionDialog extends JPanel {

    /**
     * Each field stays null until its getter first runs; after that the getter returns the same
     * instance, so components are built once per panel.
     */
    private JTextArea additionalMessageTextArea = null;
    private JTextArea messageTextArea = null;
    private JScrollPane additionalMessageScrollPane = null;

    /**
     * This is the default constructor
     */
    public ExceptionDialog() {
    	super();
    	initialize();
        setName("ExceptionDialog");
    }

	/**
	 * This method initializes additionalMessageScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getAdditionalMessageScrollPane() {
		if (additionalMessageScrollPane == null) {
			additionalMessageScrollPane = new JScrollPane();
			// The self-call does not recurse, because the field was assigned on the line above; it
			// returns that pane, which then gets the lazily created text area as its view.
			getAdditionalMessageScrollPane().setViewportView(getAdditionalMessageTextArea());
            additionalMessageScrollPane.setName("additionalMessageScrollPane");
		}
		return additionalMessageScrollPane;
	}

	/**
	 * This method initializes additionalMessageTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getAdditionalMessageTextArea() {
		if (additionalMessageTextArea == null) {
			additionalMessageTextArea = new JTextArea();
			additionalMessageTextArea.setBackground(new Color(204, 204, 204));
			additionalMessageTextArea.setBounds(0, 0, 160, 120);
			additionalMessageTextArea.setEditable(false);
            additionalMessageTextArea.setName("additionalMessageTextArea");
		}
		return additionalMessageTextArea;
	}

	/**
	 * This method initializes messageTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getMessageTextArea() {
		if (messageTextArea == null) {
			messageTextArea = new JTextArea();
			messageTextArea.setFont(new Font("Arial", Font.BOLD, 12));
			messageTextArea.setBackground(new Color(204, 204, 204));
			messageTextArea.setEditable(false);
            messageTextArea.setName("messageTextArea");
		}
		return messageTextArea;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        setName("ExceptionDialog");
        {
            GridBagLayout layout = new GridBagLayout();
            setLayout(layout);
        }
        this.setSize(160, 120);
        {
            // Row 1 puts the additional text below the message. Fill BOTH with weights of 1 on
            // both rows makes the two areas split any extra height and width equally.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.;
            gridBagConstraints.weighty = 1.;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            add(getAdditionalMessageScrollPane(), gridBagConstraints);
        }
        {
            // Row 0 puts the main message at the top. It is added second, but GridBagLayout places
            // components by gridy and not by the order they were added.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.;
            gridBagConstraints.weighty = 1.;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            add(getMessageTextArea(), gridBagConstraints);
        }
    }

    public static void showMessageDialog(Component parentComponent, String message) {
        // Passing an empty string sends the two-argument form into its hide branch, so only the
        // message area is shown.
        showMessageDialog(parentComponent, message, "");
    }
    
    public static void showMessageDialog(Component parentComponent, String message, 
            String additionalMessage) {
        // Neuen Dialog erstellen
        ExceptionDialog dialog = new ExceptionDialog();
        dialog.getMessageTextArea().setText(message);
        // A null or empty extra text hides the scroll pane. GridBagLayout skips invisible
        // components, so the message row then takes all the space.
        if (additionalMessage != null && additionalMessage.length() > 0)
            dialog.getAdditionalMessageTextArea().setText(additionalMessage);
        else
            dialog.getAdditionalMessageScrollPane().setVisible(false);
        // The call blocks until the user closes the dialog. The title is the German string when
        // the default locale's language is de, and Error otherwise.
        JOptionPane.showMessageDialog(parentComponent, dialog, 
                (Locale.getDefault().getLanguage().equals("de") ? "Ausnahme" : "Error"), JOptionPane.ERROR_MESSAGE);
        
    }
        
}
