/*
 * Builds a three-tab panel for choosing what an XML export covers: the whole content, a chosen set
 * of FBlocks, or a chosen set of functions. Each component is created lazily by its getter, and
 * initialize() assembles the tabs, wires the two buttons, and sets icons and list renderers. A
 * button click opens a multi-select tree dialog with whatever Factory was passed to setFactory
 * (null until then). A non-null result is stored and also shown in that tab's list. Callers read
 * isFiltered() to learn which tab is active and getFilteredFBlocks()/getFilteredFunctions() for
 * the stored selections.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementFromTreeDialog;
import de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class XMLFileChooserFilterPanel
	extends JTabbedPane
{

	/**
	 * Loaded once for the class; every tab title and button label below is looked up here, so a
	 * missing "GUI" bundle fails when the class is first initialized.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private JPanel exportPanel = null;
	private JButton fBlockButton = null;
	private JPanel fBlockPanel = null;
	private JButton functionButton = null;
	private JPanel functionPanel = null;

	private Factory factory;
	/**
	 * Starts as the shared empty list, so the getter returns an empty collection rather than null
	 * before the user picks anything.
	 */
	private Collection<? extends AbstractFBlock> filteredFBlocks = Collections.EMPTY_LIST;
	private Collection<? extends AbstractFunction> filteredFunctions = Collections.EMPTY_LIST;
	private JList functionList = null;
	private JScrollPane scrollPane1 = null;
	private JList fBlockList = null;
	private JScrollPane scrollPane2 = null;

	public XMLFileChooserFilterPanel()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes exportPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getExportPanel()
	{
		// The export panel gets no children; it only stands for the "complete" tab, which
		// isFiltered() treats as unfiltered.
		if (this.exportPanel == null) {
			this.exportPanel = new JPanel();
			this.exportPanel.setName("ExportPanel");
			this.exportPanel.setLayout(new GridBagLayout());
		}
		return this.exportPanel;
	}

	private Factory getFactory()
	{
		return this.factory;
	}

	/**
	 * This method initializes fBlockButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFBlockButton()
	{
		if (this.fBlockButton == null) {
			this.fBlockButton = new JButton();
			this.fBlockButton
					.setName("FBlockButton");
			this.fBlockButton
					.setText(XMLFileChooserFilterPanel.resGUI
							.getString("XMLFileChooser.Button.ChooseFBlocks"));
		}
		return this.fBlockButton;
	}

	/**
	 * This method initializes fBlockList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getFBlockList()
	{
		if (this.fBlockList == null) {
			this.fBlockList = new JList();
			this.fBlockList.setName("FBlockList");
			this.fBlockList.setBounds(0, 0, 160, 120);
		}
		return this.fBlockList;
	}

	/**
	 * This method initializes fBlockPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFBlockPanel()
	{
		if (this.fBlockPanel == null) {
			this.fBlockPanel = new JPanel();
			this.fBlockPanel.setName("FBlockPanel");
			this.fBlockPanel.setLayout(new GridBagLayout());

			// The button sits in row 0 at its natural size; row 1, below, gets all spare width and
			// height through fill BOTH and weights of 1.
			GridBagConstraints constraintsFBlockButton = new GridBagConstraints();
			constraintsFBlockButton.gridx = 0;
			constraintsFBlockButton.gridy = 0;
			constraintsFBlockButton.insets = new Insets(4, 4, 4, 4);
			// The field is already assigned, so getFBlockPanel() returns the same panel here
			// instead of recursing.
			getFBlockPanel().add(getFBlockButton(),
					constraintsFBlockButton);

			GridBagConstraints constraintsJScrollPane2 = new GridBagConstraints();
			constraintsJScrollPane2.gridx = 0;
			constraintsJScrollPane2.gridy = 1;
			constraintsJScrollPane2.fill = GridBagConstraints.BOTH;
			constraintsJScrollPane2.weightx = 1;
			constraintsJScrollPane2.weighty = 1;
			constraintsJScrollPane2.insets = new Insets(4, 4, 4, 4);
			getFBlockPanel().add(getJScrollPane2(),
					constraintsJScrollPane2);
		}
		return this.fBlockPanel;
	}

	public Collection<? extends AbstractFBlock> getFilteredFBlocks()
	{
		return this.filteredFBlocks;
	}

	public Collection<? extends AbstractFunction> getFilteredFunctions()
	{
		return this.filteredFunctions;
	}

	/**
	 * This method initializes functionButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFunctionButton()
	{
		if (this.functionButton == null) {
			this.functionButton = new JButton();
			this.functionButton
					.setName("FunctionButton");
			this.functionButton
					.setText(XMLFileChooserFilterPanel.resGUI
							.getString("XMLFileChooser.Button.ChooseFunctions"));
		}
		return this.functionButton;
	}

	/**
	 * This method initializes functionList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getFunctionList()
	{
		if (this.functionList == null) {
			this.functionList = new JList();
			this.functionList
					.setName("FunctionList");
			// Twelve rows sets the preferred viewport height of the function list; the FBlock list
			// keeps the JList default.
			this.functionList.setVisibleRowCount(12);
			this.functionList.setBounds(0, 0, 160, 120);
		}
		return this.functionList;
	}

	/**
	 * This method initializes functionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFunctionPanel()
	{
		if (this.functionPanel == null) {
			this.functionPanel = new JPanel();
			this.functionPanel
					.setName("FunctionPanel");
			this.functionPanel.setLayout(new GridBagLayout());

			GridBagConstraints constraintsFunctionButton = new GridBagConstraints();
			constraintsFunctionButton.gridx = 0;
			constraintsFunctionButton.gridy = 0;
			constraintsFunctionButton.insets = new Insets(4, 4, 4, 4);
			// As with the FBlock panel, the field is set before this call, so the getter returns
			// the panel under construction.
			getFunctionPanel().add(
					getFunctionButton(),
					constraintsFunctionButton);

			GridBagConstraints constraintsJScrollPane1 = new GridBagConstraints();
			constraintsJScrollPane1.gridx = 0;
			constraintsJScrollPane1.gridy = 1;
			constraintsJScrollPane1.fill = GridBagConstraints.BOTH;
			constraintsJScrollPane1.weightx = 1;
			constraintsJScrollPane1.weighty = 1;
			constraintsJScrollPane1.insets = new Insets(4, 4, 4, 4);
			getFunctionPanel().add(getJScrollPane1(),
					constraintsJScrollPane1);
		}
		return this.functionPanel;
	}

	/**
	 * This method initializes scrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1()
	{
		if (this.scrollPane1 == null) {
			this.scrollPane1 = new JScrollPane();
			this.scrollPane1
					.setName("JScrollPane1");
			// The field is already assigned above, so this getter call does not create a second
			// scroll pane.
			getJScrollPane1().setViewportView(getFunctionList());
		}
		return this.scrollPane1;
	}

	/**
	 * This method initializes scrollPane2
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2()
	{
		if (this.scrollPane2 == null) {
			this.scrollPane2 = new JScrollPane();
			this.scrollPane2
					.setName("JScrollPane2");
			// The list becomes the viewport view, so it scrolls when there are more entries than
			// fit.
			getJScrollPane2().setViewportView(getFBlockList());
		}
		return this.scrollPane2;
	}

	/**
	 * This method initializes connections
	 */
	private void initConnections()
	{
		// Button clicks are routed to the outer panel's ActionEvent overloads, which open the
		// selection dialog.
		getFBlockButton().addActionListener(new ActionListener()
		{

			@Override
			public void
					actionPerformed(ActionEvent e)
			{
				XMLFileChooserFilterPanel.this.setFBlocks(e);
			}
		}
		);
		getFunctionButton().addActionListener(new ActionListener()
		{

			@Override
			public void
					actionPerformed(ActionEvent e)
			{
				XMLFileChooserFilterPanel.this.setFunctions(e);
			}
		}
		);
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		setName("XMLFileChooser");
		setTabPlacement(JTabbedPane.TOP);
		// The tabs start at 244 by 312 pixels; a parent layout manager may still resize them.
		setSize(244, 312);
		// Insertion order fixes the tab indexes: 0 is complete, 1 is FBlocks, 2 is functions.
		insertTab(
				XMLFileChooserFilterPanel.resGUI
						.getString("XMLFileChooser.Tab.Complete"),
				null,
				getExportPanel(),
				null,
				0);
		insertTab(
				XMLFileChooserFilterPanel.resGUI
						.getString("XMLFileChooser.Tab.FBlocks"),
				null,
				getFBlockPanel(),
				null,
				1);
		insertTab(
				XMLFileChooserFilterPanel.resGUI
						.getString("XMLFileChooser.Tab.Functions"),
				null,
				getFunctionPanel(),
				null,
				2);
		initConnections();
		// This must run after the tabs are inserted: indexOfComponent returns -1 for a panel not
		// yet added, and setIconAt would then throw.
		setIconAt(indexOfComponent(getFBlockPanel()),
				ElementResources.getIcon(MOSTFBlock.class));
		setIconAt(indexOfComponent(getFunctionPanel()),
				ElementResources.getIcon(MOSTFunction.class));
		// The renderers come from ElementResources for the MOST classes, so list entries are drawn
		// as elements rather than by toString alone.
		getFBlockList().setCellRenderer(
				ElementResources
						.getListCellRenderer(MOSTFBlock.class));
		getFunctionList().setCellRenderer(
				ElementResources
						.getListCellRenderer(MOSTFunction.class));
	}

	public boolean isFiltered()
	{
		// The answer depends only on the selected tab, not on whether anything was chosen. For
		// example, the FBlocks tab with an empty selection still returns true, and the complete
		// tab returns false.
		return (getSelectedComponent() == getFBlockPanel())
				|| (getSelectedComponent() == getFunctionPanel());
	}

	public void setFactory(Factory newFactory)
	{
		this.factory = newFactory;
	}

	/**
	 * This method sets the selected fblocks and updates the fblock list in the
	 * chooser
	 * 
	 * @param actionEvent
	 */
	public void
			setFBlocks(ActionEvent actionEvent)
	{
		// The dialog offers MOSTFBlock elements from the MOST tree filter; its result goes to the
		// collection overload, which ignores null.
		setFBlocks(SelectElementFromTreeDialog.showInputDialogMultiSelect(this,
				getFactory(),
				MOSTFBlock.class,
				ElementTreeModelFilter.MOST));
	}

	public void setFBlocks(Collection<? extends AbstractFBlock> fBlocks)
	{
		// A null result leaves both the stored selection and the list as they were, while an empty
		// collection clears both.
		if (fBlocks != null) {
			setFilteredFBlocks(fBlocks);
			// The list shows an array snapshot, while the stored field keeps the caller's
			// collection reference itself.
			getFBlockList().setListData(fBlocks.toArray());
		}
	}

	private void setFilteredFBlocks(Collection<? extends AbstractFBlock> newFilteredFBlocks)
	{
		this.filteredFBlocks = newFilteredFBlocks;
	}

	private void setFilteredFunctions(Collection<? extends AbstractFunction> newFilteredFunctions)
	{
		this.filteredFunctions = newFilteredFunctions;
	}

	/**
	 * This method sets the selected functions and updates the function list in
	 * the chooser
	 * 
	 * @param actionEvent
	 */
	public void
			setFunctions(ActionEvent actionEvent)
	{
		// Same flow as for FBlocks, but the dialog offers MOSTFunction elements.
		setFunctions(SelectElementFromTreeDialog.showInputDialogMultiSelect(this,
				getFactory(),
				MOSTFunction.class,
				ElementTreeModelFilter.MOST));
	}

	public void setFunctions(Collection<? extends AbstractFunction> functions)
	{
		// Null keeps the previous function selection and list, and any non-null collection, even
		// an empty one, replaces both.
		if (functions != null) {
			setFilteredFunctions(functions);
			getFunctionList().setListData(functions.toArray());
		}
	}

}
