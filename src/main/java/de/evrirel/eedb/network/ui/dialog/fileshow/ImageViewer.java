/*
 * Shows an image in a dialog sized from its owner, with zoom-in, reset and zoom-out buttons above
 * a scroll pane holding an ImageZoomPanel and a close button below. Each button's Action forwards
 * to increaseSize, resetSize or decreaseSize on the zoom panel. The action fields are instance
 * initializers, which run after super() and before the constructor body, so they already exist
 * when the buttons are built.
 */
package de.evrirel.eedb.network.ui.dialog.fileshow;

import com.swtdesigner.SwingResourceManager;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

public class ImageViewer extends JDialog {

	Panel panel;

	ImageZoomPanel zoomPanel;
	ScrollPane scrollPane;

	/**
	 * Converts the file to a URL and delegates to the URL constructor.
	 */
	public ImageViewer(Frame owner, String title, File picture) throws IOException {
		this(owner, title, picture.toURI().toURL());
	}

	/**
	 * Medien Viewer.
	 */
	public ImageViewer(Frame owner, String title, URL picture) throws IOException {
		super(owner, title);

		// The panel's size comes from the owner: a 1000x800 owner gives 930x680.
		zoomPanel = new ImageZoomPanel(picture, new Dimension(owner.getSize().width - 70, owner.getHeight() - 120));
		zoomPanel.setName("zoomPanel");

		panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		panel.setName("panel");
		// Actions with an empty name show only their icon on the button.
		final JButton comp = new JButton(zoomInAction);
		comp.setName("zoomInActionButton");
		panel.add(comp);
		final JButton comp2 = new JButton(fitInWindowAction);
		comp2.setName("fitInWindowActionButton");
		panel.add(comp2);
		final JButton comp3 = new JButton(zoomOutAction);
		comp3.setName("zoomOutActionButton");
		panel.add(comp3);

		setLayout(new BorderLayout());

		// Scrollbars appear only when the zoom panel is larger than the viewport.
		scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scrollPane.setName("scrollPane");
		scrollPane.add(zoomPanel, BorderLayout.CENTER);

		Adjustable vadjust = scrollPane.getVAdjustable();
		Adjustable hadjust = scrollPane.getHAdjustable();
		// Each scrollbar arrow click moves 10 pixels.
		hadjust.setUnitIncrement(10);
		vadjust.setUnitIncrement(10);

		add(panel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		

		final JButton closeBtn = new JButton("Schließen"); //$NON-NLS-1$
		closeBtn.setName("closeBtn");
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		add(closeBtn, BorderLayout.SOUTH);

		// getSize returns a new Dimension, so shrinking it leaves the owner as is; a 1000x800
		// owner gives a 960x780 dialog centred on it.
		Dimension origSize = owner.getSize();
		origSize.width -= 40;
		origSize.height -= 20;
		setSize(origSize);
		setLocationRelativeTo(owner);
	}

	// ******************* Myactions **************

	transient Action zoomInAction = new AbstractAction("", SwingResourceManager.getIcon(ImageViewer.class, "/Icons/viewer/zoomIn.png")) {
		@Override
		public void actionPerformed(ActionEvent evt) {
			zoomPanel.increaseSize();
		}
	};

	transient Action zoomOutAction = new AbstractAction("", SwingResourceManager.getIcon(ImageViewer.class, "/Icons/viewer/zoomOut.png")) {
		@Override
		public void actionPerformed(ActionEvent evt) {
			zoomPanel.decreaseSize();
		}
	};

	transient Action fitInWindowAction = new AbstractAction("Zurücksetzen", SwingResourceManager.getIcon(ImageViewer.class, "/Icons/viewer/document.png")) {
		@Override
		public void actionPerformed(ActionEvent evt) {
			zoomPanel.resetSize();
		}
	};

}
