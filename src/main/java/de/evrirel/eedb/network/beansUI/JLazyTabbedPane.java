package de.evrirel.eedb.network.beansUI;

import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Tabbed-Pane mit Lazy Initialisierung
 * */
public class JLazyTabbedPane extends JTabbedPane {

	/** The model for each child */
	private transient Object businessModel;

	/**
	 * Read accessor for businessModel
	 */
	public Object getBusinessModel() {
		return businessModel;
	}

	/**
	 * initConnections
	 */
	private void initConnections() {

		// add listener
		addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				updateChildrenModel(e);
			}
		});
	}

	/**
	 * * Initialisierung fuer dieses Panel durchfuehren.
	 */
	private void initialize() {
		setName("JLazyTabbedPane");
		setSize(160, 120);

		initConnections();
	}

	/**
	 * Set model for each child
	 */
	public void setBusinessModel(Object newBusinessModel) {
		this.businessModel = newBusinessModel;
	}

	/**
	 * update the model of the selected child component
	 */
	public void updateChildrenModel(ChangeEvent e) {

		// The wait indicator is always stopped in the finally block, even on an early return or an
		// exception from setModel.
		UIController.startWaiting();

		try {

			JLazyTabbedPane tabbedPane = (JLazyTabbedPane)e.getSource();
			Component component = tabbedPane.getSelectedComponent();

			// Tabs not wrapped in a scroll pane, or whose view is not a CaptionPanel, are left
			// untouched.
			if (component instanceof JScrollPane && !(((JScrollPane)component).getViewport().getView() instanceof CaptionPanel)) return;

			if (!(component instanceof JScrollPane)) return;

			CaptionPanel cPanel = (CaptionPanel)((JScrollPane)component).getViewport().getView();

			// Models are pushed only into the tab that becomes selected, which is what makes the
			// pane lazy: hidden tabs keep their previous model until shown.
			cPanel.setModel(getBusinessModel());

			// Input is disabled after setModel, so controls rebuilt by setModel are disabled as
			// well.
			if(!cPanel.isEditable()){

				cPanel.disableInput();
			}

			repaint();
		}
		finally {

			UIController.stopWaiting();
		}
	}

	/**
	 * Construct and return list of all caption panels on this tab
	 */
	public List<CaptionPanel> getCaptionPanels() {
		List<CaptionPanel> panels = new ArrayList<CaptionPanel>();

		for(int i=0; i<getTabCount(); i++) {
			Component component = getComponentAt(i);

			if (component instanceof JScrollPane && (((JScrollPane)component).getViewport().getView() instanceof CaptionPanel)) {
				panels.add((CaptionPanel)((JScrollPane)component).getViewport().getView());
			}
		}

		return panels;
	}

	@Override
	public void removeAll() {

		// remove all caption panels from model
		for(CaptionPanel panel:getCaptionPanels()) {
			if(panel!=null) {
				panel.removeFromModel();
			}
		}

		super.removeAll();
	}

	/**
	 * Creates a new <code>JLazyTabbedPane</code> object with the
	 * default tab placement and tab layout policy.
	 *
	 * @see #addTab
	 */
	public JLazyTabbedPane() {
		super();
		initialize();
	}
}
