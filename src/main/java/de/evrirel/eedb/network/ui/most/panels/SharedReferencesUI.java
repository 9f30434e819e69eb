/*
 * Abstract Swing panel that lists an owner element's shared references in a sorting table, with a
 * read-only "shared" checkbox, make-shared and unmerge buttons, and a description area bound to
 * the selected reference. setModel casts the incoming object, and setElement hands it to the table
 * model and recomputes the button state. Table selection changes also re-run updateEnablement.
 * Subclasses supply the checkbox label, the table model, the unmerge step for each target and the
 * confirmation text. After an unmerge, refreshTree marks the element cache for reload and fires
 * "commit" and "forceTreeExpand" on the main model.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferencesOwner;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.general.panels.NameAndDescriptionPanel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class SharedReferencesUI extends NameAndDescriptionPanel {

	protected static final ResourceBundle resGUI = GUIResources.getBundle();

	private JScrollPane referencesScrollPane;

	private JNewSortingTable referencesTable;

	private SharedReferencesTableModel tableModel;

	private JComponent referencesSeparator;

	private JCheckBox descCheckbox;

	protected ISharedReferencesOwner element;

	private JCheckBox sharedCheckbox;

	private JButton makeSharedButton;

	private JButton unmergeButton;


	public SharedReferencesUI() {
		initialize();
	}
	
	@Override
	public void setModel(Object pObject){
		setElement((ISharedReferencesOwner)pObject);
	}

	/**
	 * The superclass is always updated, but the table reloads only when a different, non-null
	 * owner arrives. Passing the same owner again does nothing further here, and passing null
	 * clears the field while the table keeps its old rows.
	 */
	protected void setElement(ISharedReferencesOwner pElement) {
		
		super.setElement(pElement);
		
		if (element != pElement) {
			element = pElement;
			if (element != null) {
				refreshTableContent();
			}
		}
	}

	/**
	 * This runs from the constructor, so getSharedString and createTableModel are called before
	 * any subclass constructor body. createTableModel is reached through getReferencesScrollPane,
	 * getReferencesTable and getTableModel.
	 */
	protected void initialize() {
		
		setCaption(resGUI.getString("SharedReferencesUI.caption.text"));
		setPanelClassification(SHARED_REFERENCES);
		setBorder(Borders.DIALOG_BORDER);					
		
		getDescriptionScrollPane().setPreferredSize(new java.awt.Dimension(20, 200));
		
		// There are six columns and nine rows. Row 1 holds the checkbox and buttons, row 3 the
		// separator, row 5 the table, row 7 the description checkbox and row 9 the description.
		// Rows 5 and 9 both grow with weight 1.0, so they split extra height equally.
		setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.UNRELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.UNRELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"),}, 
				
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"),
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				RowSpec.decode("top:default"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"),}));
				
		add(getSharedCheckbox(),new CellConstraints(1, 1));				

		// Outside the MOST editor the buttons are never placed in the layout. They are still
		// created lazily when updateEnablement touches them.
		if (ApplicationContext.isMOSTEditor()) {
			add(getMakeSharedButton(),new CellConstraints(3, 1));
			add(getUnmergeButton(),new CellConstraints(5, 1));
		}
		add(getReferencesSeparator(),new CellConstraints(1, 3,6,1));
		add(getReferencesScrollPane(),new CellConstraints(1, 5,6,1));
		
		add(getDescCheckbox(),new CellConstraints(1, 7,6,1));
		add(getDescriptionScrollPane(),new CellConstraints(1, 9,6,1));
	}
	

	protected abstract String getSharedString();

	protected JCheckBox getSharedCheckbox() {
		if (sharedCheckbox == null) {
			sharedCheckbox = new JCheckBox(getSharedString());
			sharedCheckbox.setName("sharedCheckbox");
			// Disabled, so the box only mirrors element.isShared() as set in updateEnablement and
			// cannot be toggled by the user.
			sharedCheckbox.setEnabled(false);
		}
		return sharedCheckbox;
	}
	

	protected JButton getMakeSharedButton() {
		if (makeSharedButton == null) {
			makeSharedButton = new JButton(resGUI.getString("SharedReferencesUI.label.makeShared"));
			makeSharedButton.setName("mergeButton");
			makeSharedButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					makeShared();

				}
			});
		}
		return makeSharedButton;
	}

	protected JButton getUnmergeButton() {
		if (unmergeButton == null) {
			unmergeButton = new JButton(resGUI.getString("SharedReferencesUI.label.unmerge"));
			unmergeButton.setName("unmergeButton");
			unmergeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					unmergeElement();

				}
			});
		}
		return unmergeButton;
	}

	protected JComponent getReferencesSeparator() {
		if (referencesSeparator == null) {
			referencesSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("SharedReferencesUI.label.references"));
			referencesSeparator.setName("referencesSeparator");
		}
		return referencesSeparator;
	}

	private SharedReferencesTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = createTableModel();
			// Gives the model a back-reference to this panel.
			tableModel.setOwner(this);
		}
		return tableModel;
	}

	protected abstract SharedReferencesTableModel createTableModel();

	protected JNewSortingTable getReferencesTable() {
		if (referencesTable == null) {
			referencesTable = new JNewSortingTable(getTableModel());
			referencesTable.setName("referencesList");
			referencesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			referencesTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// The row is a view index of the sortable table, so it is converted to a model
					// index before the icon is looked up. Without the conversion, a sorted table
					// would show icons from the wrong rows.
					setIcon((getTableModel().getIcon(table.convertRowIndexToModel(row), column)));
					return cellRenderer;
				}
			});

			referencesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent arg0) {
					updateEnablement();
				}
			});
		}
		return referencesTable;
	}


	protected void updateEnablement() {
		updateEnablement(getSelectedReference());
	}

	/**
	 * The two buttons are mutually exclusive: make-shared is enabled only while the owner is not
	 * shared, and unmerge only while it is. Because element is dereferenced, an owner must have
	 * been set first.
	 */
	protected void updateEnablement(SharedReference selectedReference) {
		
		getMakeSharedButton().setEnabled(!element.isShared());
		getUnmergeButton().setEnabled(element.isShared());
		
		getSharedCheckbox().setSelected(element.isShared());
	}

	@Override
	protected boolean useHtmlDescription() {
		return false;
	}

	/**
	 * Returns null unless exactly one distinct target is selected. Since getTableSelections
	 * collects into a set, two selected rows with equal targets count as one.
	 */
	protected SharedReference getSelectedReference() {
		if (getTableSelections().size() != 1) {
			return null;
		}
		int row = getReferencesTable().getSelectedSortedRow();
		return getTableModel().getRowObject(row) != null ? getTableModel().getRowObject(row).getSharedReference() : null;
	}
	
	/**
	 * Rows come back from the table already mapped for sorting and are passed straight to
	 * getRowObject. Rows whose object is null are skipped, and equal targets collapse into one
	 * entry.
	 */
	protected Collection<ISharedReferenceTarget> getTableSelections(){
		Collection<ISharedReferenceTarget> selections = new HashSet<ISharedReferenceTarget>();
		int[] rows = getReferencesTable().getSelectedSortedRows();
		for (int row : rows) {
			ISharedReferenceTarget t = getTableModel().getRowObject(row);
			if (t != null) {
				selections.add(t);
			}
		}
		return selections;
	}

	protected JScrollPane getReferencesScrollPane() {
		if (referencesScrollPane == null) {
			referencesScrollPane = new JScrollPane();
			referencesScrollPane.setName("referencesScrollPane");
			referencesScrollPane.setViewportView(getReferencesTable());
			referencesScrollPane.setPreferredSize(new java.awt.Dimension(20, 200));
		}

		return referencesScrollPane;
	}



	protected final JCheckBox getDescCheckbox() {
		if (descCheckbox == null) {
			descCheckbox = new JCheckBox(resGUI.getString("SharedReferencesUI.label.desc"));
			descCheckbox.setName("descCheckbox");
			descCheckbox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					getDescriptionTextArea().setEnabled(getDescCheckbox().isSelected());
					// Unticking the box clears the selected reference's description and redisplays
					// it. Ticking the box only enables the text area.
					if (!getDescCheckbox().isSelected() && getSelectedReference() != null) {
						getSelectedReference().setDescription(null);
						updateDescription(getSelectedReference());
					}
				}
			});
		}
		return descCheckbox;
	}

	/**
	 * Left empty, so name edits from the inherited panel are ignored for shared references.
	 */
	@Override
	protected void setElementName(String name) {
	}

	/**
	 * Description edits go to the single selected reference. With zero or several rows selected,
	 * the text is dropped.
	 */
	@Override
	protected void setElementDescription(String desc) {
		SharedReference ref = getSelectedReference();
		if (ref != null) {
			ref.setDescription(desc);
		}
	}
	
	private void refreshTableContent(){
		getTableModel().setElement(element);
		updateEnablement();
	}

	private void makeShared() {
		// Does nothing for an owner that is already shared.
		if (!element.isShared()) {
			element.setDirectlyShared(true);
			refreshTableContent();
		}
	}

	private void unmergeElement() {
		// If the owner is shared but the table has no rows, direct sharing is switched off without
		// looking at the selection. Otherwise an empty selection does nothing, one selection
		// unmerges immediately, and choosing Cancel or closing the dialog aborts.
		Collection<ISharedReferenceTarget> selections = getTableSelections();
		if(element.isShared() && getTableModel().getRowCount() == 0){
				element.setDirectlyShared(false);	
				refreshTableContent();
				return;
			}
		
		// more than one selection needs confirmation
		if (!selections.isEmpty() && 
				(selections.size() <= 1 || 
					JOptionPane.showConfirmDialog(
							this, 
							getUnmergedWarningString(),
							ApplicationContext.getGlobals().getWindowTitle(), 
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE )== JOptionPane.OK_OPTION) ){
			// Each target is unmerged by the subclass, and the table and tree are then refreshed
			// once for the whole batch.
			for (ISharedReferenceTarget target : selections) {
				unmergeTarget(target);
				
			}
			
			refreshTableContent();
			refreshTree();
		}
	}

	protected abstract void unmergeTarget(ISharedReferenceTarget target) ;

	protected abstract String getUnmergedWarningString();


	/**
	 * Marks the element cache for reload, then fires "commit" followed by "forceTreeExpand" with
	 * the current owner as the new value.
	 */
	protected void refreshTree() {
		ElementCache.markReload();		
		MainController.getInstance().getMainModel().firePropertyChange("commit", null, element, this);
		MainController.getInstance().getMainModel().firePropertyChange("forceTreeExpand", null, element, this);
	}

	
}
