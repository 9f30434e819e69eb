/*
 * Shows a thrown exception's class name, message and full stack trace in a blocking error dialog
 * through JOptionPane. Only the no-argument constructor calls initialize, which creates the two
 * labels and the scrollable trace area through lazy getters and places them in three GridBagLayout
 * rows. The other constructors pass their settings to JPanel and add no components.
 * showMessageDialog builds a fresh panel with the no-argument constructor, writes the exception's
 * details into it and then waits while the option pane is open.
 */
package de.evrirel.eedb.network.ui.dialog.exception;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StackTraceDialog extends JPanel {

    /**
     * Each field is null until its getter first runs, then reused; initialize triggers all four
     * getters.
     */
    private JScrollPane scrollPane2 = null;
    private JTextArea stackTraceTextArea = null;
    private JLabel exceptionClassLabel = null;
    private JLabel messageLabel = null;

    /**
     * This is the default constructor
     */
    public StackTraceDialog() {
    	super();
    	// initialize must run here so the labels and trace area exist and are attached before
    	// showMessageDialog sets their texts.
    	initialize();
        setName("StackTraceDialog");
    }

	/**
	 * @param layout
	 */
	public StackTraceDialog(LayoutManager layout) {
		// Unlike the default constructor, this one does not call initialize, so the panel gets
		// only the given layout and its name.
		super(layout);
		setName("StackTraceDialog");
	}

	/**
	 * @param layout
	 * @param isDoubleBuffered
	 */
	public StackTraceDialog(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("StackTraceDialog");
	}

	/**
	 * @param isDoubleBuffered
	 */
	public StackTraceDialog(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setName("StackTraceDialog");
	}

	/**
	 * This method initializes exceptionClassLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getExceptionClassLabel() {
		if (exceptionClassLabel == null) {
			exceptionClassLabel = new JLabel();
			exceptionClassLabel.setFont(new Font("Arial", Font.BOLD, 14));
			// The placeholder text is replaced by the exception's class name in showMessageDialog.
			exceptionClassLabel.setText("ExceptionClass");
            exceptionClassLabel.setName("exceptionClassLabel");
		}
		return exceptionClassLabel;
	}

	/**
	 * This method initializes scrollPane2
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (scrollPane2 == null) {
			scrollPane2 = new JScrollPane();
			// The self-call returns the pane assigned on the line above rather than recursing,
			// because the field is no longer null.
			getJScrollPane2().setViewportView(getStackTraceTextArea());
            scrollPane2.setName("scrollPane2");
		}
		return scrollPane2;
	}

	/**
	 * This method initializes messageLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
			messageLabel.setFont(new Font("Arial", Font.BOLD, 12));
			messageLabel.setText("Message");
			messageLabel.setForeground(SystemColor.textText);
            messageLabel.setName("messageLabel");
		}
		return messageLabel;
	}

	/**
	 * This method initializes stackTraceTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getStackTraceTextArea() {
		if (stackTraceTextArea == null) {
			stackTraceTextArea = new JTextArea();
			// Thirty rows by 80 columns sets the area's preferred size, and so how large the
			// scroll viewport asks to be inside the dialog.
			stackTraceTextArea.setRows(30);
			stackTraceTextArea.setBounds(0, 0, 160, 136);
			stackTraceTextArea.setEditable(false);
			stackTraceTextArea.setColumns(80);
            stackTraceTextArea.setName("stackTraceTextArea");
		}
		return stackTraceTextArea;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        setName("StackTraceDialog");
        {
            GridBagLayout layout = new GridBagLayout();
            setLayout(layout);
        }
        // This is the panel's initial size; the option pane lays it out by its preferred size from
        // the layout.
        this.setSize(295, 302);
        {
            // Row 2 holds the trace. Fill BOTH and weights of 1 give it all extra space, while the
            // two label rows keep zero weight and no fill, so they stay at natural size, centred.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.;
            gridBagConstraints.weighty = 1.;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            add(getJScrollPane2(), gridBagConstraints);
        }
        {
            // Row 0 shows the exception class name above the message in row 1.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            add(getExceptionClassLabel(), gridBagConstraints);
        }
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            add(getMessageLabel(), gridBagConstraints);
        }
    }

    public static void showMessageDialog(Component parentComponent, Throwable e) {
        // Neuen Dialog erstellen
        StackTraceDialog dialog = new StackTraceDialog();
        // The label shows the fully qualified name of the exception's runtime class, not the
        // declared type.
        dialog.getExceptionClassLabel().setText(e.getClass().getName());
        dialog.getMessageLabel().setText(e.getMessage());
        // printStackTrace writes into the StringWriter the same text it would print to standard
        // error, including any cause chain. The collected string then becomes the content of the
        // trace area.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        dialog.getStackTraceTextArea().setText(sw.toString());
        // Blocks until the user closes the dialog. The title is the German string when the default
        // locale's language is de, and Error otherwise.
        JOptionPane.showMessageDialog(parentComponent, dialog, 
                (Locale.getDefault().getLanguage().equals("de") ? "Ausnahme" : "Error"), JOptionPane.ERROR_MESSAGE);
        
    }
        
}
