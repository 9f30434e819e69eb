/*
 * Dialog that shows a tree table rooted at the selected object's element and lets the user add all
 * child versions of a chosen element to the session configuration. The tree and scroll pane are
 * built lazily and become the dialog's content. The button panel creates the deep-check button
 * that the tree's selection listener enables and disables. The button's action works on
 * factory-registered copies of the configuration and the element. Accepting the dialog marks the
 * element cache for reload before the base class accepts.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.dialog.AbstractDialogWithHeader;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.treetable.ElementNode;
import de.evrirel.eedb.network.ui.treetable.ElementTreeTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ConfigurationMembershipDialog extends AbstractDialogWithHeader {
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private static final String ICON = "dialog.configurationMembership.icon";

	private static final String DIALOG_TITLE = "dialog.configurationMembership.title";

	private static final String DESCRIPTION = "dialog.configurationMembership.description";

	private ElementTreeTable elementTree;

	private JScrollPane scrollPane;

	private JButton deepCheckButton;

	public ConfigurationMembershipDialog(Factory pFactory, Frame pOwner, DBObject pSelectedObject) {
		super(pFactory, pOwner, pSelectedObject);
		setName("ChangeVisibilityDialog");
		// Opening size is 450 by 600 pixels; the tree's scroll pane fills the content area.
		setPreferredSize(new Dimension(450, 600));
	}

	public ElementTreeTable getElementTree() {
		if (elementTree == null) {
			// Rows whose element the factory's current user may not view are never editable; all
			// other rows defer to the base table's rule.
			elementTree = new ElementTreeTable(this) {
				@Override
				public boolean isCellEditable(int row, int column) {
					Version element = ((ElementNode) getNodeAtRow(row)).getElement();
					return element.isAllowedToView(ConfigurationMembershipDialog.this.getFactory().getUser()) ? super.isCellEditable(row, column) : false;
				}
			};
			elementTree.setName("elementTreeTable");
			// The tree has a single root: the selected object, read again through the factory and
			// cast to Element, so a non-Element object fails here with a ClassCastException.
			elementTree.initModel(getFactory(), Collections.singleton((Element) getFactory().readObject(getSelectedObject())));
			elementTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// The button stays enabled only while a node with an element is selected;
					// clearing the selection disables it again.
					deepCheckButton.setEnabled(elementTree.getSelectedElement() != null);
				}
			});
		}
		return elementTree;
	}

	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getElementTree());
			scrollPane.setName("scrollPane");
		}
		return scrollPane;
	}

	@Override
	protected String getDialogDescription() {
		return DESCRIPTION;
	}

	@Override
	protected String getDialogIcon() {
		return ICON;
	}

	@Override
	protected String getDialogTitle() {
		return DIALOG_TITLE;
	}

	@Override
	public JComponent getPanelContent() {
		return getScrollPane();
	}

	@Override
	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			deepCheckButton = new JButton(resGUI.getString("ConfigurationMembershipDialog.DeepCheckButton.text"));
			// Starts disabled because no tree node is selected yet.
			deepCheckButton.setEnabled(false);
			deepCheckButton.setName("deepCheckButton");

			buttonPanel = ButtonBarFactory.buildRightAlignedBar(	new JButton[] {
																			deepCheckButton,
																			createOKButton(true),
																			createCancelButton()	});

			buttonPanel.setBorder(Borders.BUTTON_BAR_GAP_BORDER);

			deepCheckButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					// Nothing happens if there is no selection or the selected version is not an
					// Element.
					if (! (getElementTree().getSelectedElement() instanceof Element)) {
						return;
					}
                    
                    // Changes are made on the objects returned by the factory's registerObject,
                    // not on the tree's own instances.
                    Configuration cfg = getFactory().registerObject(getFactory().getConfiguration());
                    Element e = getFactory().registerObject((Element) getElementTree().getSelectedElement());
                    
   					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        // add every child version that is not yet part of the configuration
                        for (Iterator<Element> iter = e.getAllChildrenVersions().iterator(); iter.hasNext();) {
                            Element child = iter.next();
                            // Children already in the configuration are skipped, so repeated
                            // clicks add nothing twice.
                            if (child.isInConfiguration(cfg)) continue;
                            cfg.addElement(child);
                        }
                    } finally {
                        // Runs even if adding a child throws, so the wait cursor is always cleared
                        // and the tree repaints to show the new membership.
                        setCursor(null);
                        getElementTree().updateUI();
                    }
				}
			});
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}

	@Override
	public void doAccept() {
		// Flags the element cache for reload before the base class closes the dialog.
		ElementCache.markReload();
		super.doAccept();
	}
}
