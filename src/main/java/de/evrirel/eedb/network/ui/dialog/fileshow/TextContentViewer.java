/*
 * Shows a URL or file read-only in a JEditorPane as HTML or plain text, optionally as UTF-8,
 * inside a scroll pane with a close button. The dialog listens to its own pane for hyperlinks,
 * probes each clicked link and loads it in place.
 */
package de.evrirel.eedb.network.ui.dialog.fileshow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Viewer für Textdokumente. Unterscheidet nur zwischen HTML und plain text.
 */
public class TextContentViewer extends JDialog implements HyperlinkListener {

	private final JEditorPane pane = new JEditorPane();

	/**
	 * Viewer auf <code>File</code>-Basis
	 */
	public TextContentViewer(Frame owner, String title, File file, boolean useHTML, boolean useUTF8) throws IOException {
		// Converts the file to a URL and delegates to the URL constructor.
		this(owner, title, (file.toURI().toURL()), useHTML, useUTF8);
	}

	/**
	 * Viewer auf <code>URL</code>-Basis.
	 */
	public TextContentViewer(Frame owner, String title, URL url, boolean useHTML, boolean useUTF8) throws IOException {
		super(owner, title);

		pane.setName("Editorpane");
		// HTML with UTF-8 gives "text/html;charset=UTF-8", plain without gives "text/plain"; this
		// is set before setPage so the page loads with that kit.
		pane.setContentType((useHTML ? "text/html" : "text/plain") + (useUTF8 ? ";charset=UTF-8" : ""));
		// JEditorPane fires hyperlink events for HTML only while not editable, so this line is
		// what lets hyperlinkUpdate run.
		pane.setEditable(false);
		pane.addHyperlinkListener(this);

		final JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setName("scrollPane");
		scrollPane.setBackground(new Color(240, 240, 240));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setName("panel");
		panel.setBackground(Color.RED);
		panel.add(scrollPane, BorderLayout.CENTER);

		final JButton closeBtn = new JButton("Schlie\u00dfen"); //$NON-NLS-1$
		closeBtn.setName("closeBtn");
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panel.add(closeBtn, BorderLayout.SOUTH);

		getContentPane().add(panel);

		// Load failures leave as IOException from the constructor.
		pane.setPage(url);

		Dimension origSize = owner.getSize();
		origSize.width -= 40;
		origSize.height -= 20;
		setSize(origSize);
		setLocationRelativeTo(owner);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Only clicks are handled; hover enter and exit events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				URL url = event.getURL();
				if (isValidURL(url)) {
					pane.setPage(url);
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Probes the link by building a throwaway JEditorPane on it; an IOException there means false.
	 */
	private boolean isValidURL(URL url) {
		try {
			new JEditorPane(url);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}
}
