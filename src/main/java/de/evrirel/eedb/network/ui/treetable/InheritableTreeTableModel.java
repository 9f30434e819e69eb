package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Basis Model für InheritedValues in TreeTables.
 *
 */
public abstract class InheritableTreeTableModel extends AbstractTreeTableModel
		implements InheritedValueProvider {

	private static final String NOT_EDITABLE = "InheritableTreeTableModel.ConfigAss.NotEditable"; //$NON-NLS-1$
	private static final String EDITABLE = "InheritableTreeTableModel.ConfigAss.Editable";

	/** Ressource bundle für Komponenten der Gui */
	private static ResourceBundle resGUI = GUIResources.getBundle();

	/** ConfigurationAttributeRefs für die Anzeige der Spalten des Models.
	 * Die erste Spalte wird zu dem von einem Textfeld für den Namen des Knoten verwendet. */
	private ConfigurableAttributeRef<?, ?>[] attributeRefs =
								new ConfigurableAttributeRef[0];

	/** Liste der nicht editierbaren bzw. modifizierbaren Spalten */
	private List<ConfigurableAttributeRef<?,?>> unmodifiableRefs = new ArrayList<ConfigurableAttributeRef<?,?>>();
	/** die Tabelle */
	private InheritableTreeTable table;

	/** falls false, sind alle Zellen nicht editierbar, auch dann,
	 * wenn ein Wert definitiv veränderbar wäre und
	 * isCellEditable evtl. sogar true liefern würde.
	 */
	private boolean allowEdit = true;

	/** Zusätzliche Paramter, die das spezielle TreeNodeModel definieren kann */
	protected Object[] additionalArguments = null;

	/** Berechnet die Breite des ukumulierten Tree-Table-Model
	 * @return die Breite des ukumulierten Tree-Table-Model
	 */
	public static int computeWidth(ConfigurableAttributeRef<?,?>[] refs) {
		// Sums all column widths including the name column; for refs sized 80 and 100 this gives
		// 250 + 80 + 100 = 430, and for an empty array just 330.
		int width = 0;
		for(int i : getColumnSize(refs))
			width += i;
		return width;
	}

	/** Erzeugt für die AttributeRefs passende Renderer */
	public static List<InheritedCellRenderer> getCellRenderers(ConfigurableAttributeRef<?, ?>[] refs) {
		List<InheritedCellRenderer> renderer = new ArrayList<InheritedCellRenderer>();
		for (ConfigurableAttributeRef<?, ?> ref : refs) {
			InheritedCellRenderer r = InheritedCellRenderer.create(ref);
			Assert.isNotNull(r);
			renderer.add(r);
		}
		return renderer;
	}

	/** Erzeugt für die AttributeRefs passende Editoren */
	public static List<InheritedCellEditor> getCellEditors(
					ConfigurableAttributeRef<?, ?>[] refs, ConfigurableNode node,
					Factory fct) {
		List<InheritedCellEditor> editors = new ArrayList<InheritedCellEditor>();
		for (ConfigurableAttributeRef<?, ?> ref : refs) {
			InheritedCellEditor r = InheritedCellEditor.create(ref, node.getConfigurable(), fct);
			r.setCfg(node.getConfig());
			editors.add(r);
		}
		return editors;
	}

	/** Function, derives the columnSize from the ConfigurationattributeRefs.
	 * @param refs the referenced attributeRefs
	 * @return the attribute column Size
	 */
	private static int[] getColumnSize(ConfigurableAttributeRef<?, ?>[] refs) {
		// One more slot than refs because index 0 is the tree/name column; with two refs of size
		// 80 and 100 the result is {250, 80, 100}.
		int cols = refs.length + 1;
		int[] size = new int[cols];
		// Width of the first Column( Element Column)
		size[0] = (refs.length > 1) ? 250 : 330;

		int i = 1;
		for (ConfigurableAttributeRef<?, ?> ref : refs)
			size[i++] = ref.getColumnSize();
		return size;
	}

	/**
	 * Setzt die Tabelle für dieses Model und konfiguriert diese
	 *
	 * @param table Tabelle
	 */
	public void setTable(
		final InheritableTreeTable table)
	{
		this.table = table;
		table.setName("table"); //$NON-NLS-1$
		table.setTableHeader(null);
	}

	/** Returns the number of columns in this model. The first one is
	 * the Tree and is called '0'. The others are the attributes
	 * @return the number of columns in the model
	 */
	public int getColumnCount() {
		return attributeRefs.length + 1;
	}

	/** Function, derives the columnSize from the ConfigurationattributeRefs.
	 * @return the attribute column Size
	 */
	public int[] getColumnSize() {
		return getColumnSize(attributeRefs);
	}

	public Object getValueAt(Object pNode, int pColumn) {
		// Only the tree column carries a value here; attribute cells are read through
		// getInheritedValue, so every other column yields null.
		return pColumn == 0 ? ((ConfigurableNode) pNode).getConfig() : null;
	}

	public ConfigurableAttributeRef<?, ?> getAttributeRef(int column) {
		// Column 0 has no attribute, so model column n maps to attributeRefs[n - 1]; callers must
		// handle the null returned for column 0.
		return column > 0 ? attributeRefs[column - 1] : null;
	}

	public Object getChild(Object pParent, int pIndex) {
		ConfigurableNode node = (ConfigurableNode) pParent;
		return node.getChildren().get(pIndex);
	}

	public int getChildCount(Object pParent) {
		ConfigurableNode node = (ConfigurableNode) pParent;
		return node.getChildren().size();
	}

	public int getIndexOfChild(Object pParent,
				Object pChild)
	{
		ConfigurableNode node = (ConfigurableNode) pParent;
		return node.getChildren().indexOf(pChild);
	}

	public boolean isCellEditable(Object node, int column) {
		// The column > 0 test short-circuits so the node is never asked about the tree column.
		return column > 0 &&
				((ConfigurableNode) node).isCellEditable(column, getAttributeRef(column), additionalArguments);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Three gates must all pass: global allowEdit, the column not marked unmodifiable, and the
		// node's own rule. For column 0 getAttributeRef gives null, which the node check then
		// rejects via column > 0.
		return allowEdit && !unmodifiableRefs.contains(getAttributeRef(column))
					&& isCellEditable(getNode(row), column);
	}

	/** 
	 * Returns the TreeNode on a specific row number
	 * @param row the number of the row
	 * @return the node of the row
	 */
	protected ConfigurableNode getNode(int row) {
		// Requires setTable to have been called first; before that table is null.
		return table.getNodeAtRow(row);
	}

	/** Erzeugt für die AttributeRefs passende Renderer */
	public List<InheritedCellRenderer> getCellRenderers() {
		return getCellRenderers(this.attributeRefs);
	}

	/** Erzeugt für die AttributeRefs passende Editoren */
	public List<InheritedCellEditor> getCellEditors(Factory fct) {
		// Editors are built against the root node's configurable and config, not per row.
		return getCellEditors(this.attributeRefs, (ConfigurableNode)root, fct);
	}

	/** Returns the name for a specific column. If the column number
	 * is 0, the class name of the configuration is returned. Else
	 * the name of the querried attribute is returned.
	 * @param column the column number
	 * @return the name of the column
	 */
	public String getColumnName(int column) {
		// Column 0 is named after Configuration, the rest by their attribute's display name.
		return column == 0 ?
				ElementResources.getName(Configuration.class) : getAttributeRef(column).getDisplayName();
    }

	/**
	 * Returns the value of the specific cell as inheritedValue.
	 * 
	 * @param row
	 *            the row number
	 * @param column
	 *            the column number
	 * @return the value of the cell as {@link InheritedValue}
	 */
	public InheritedValue<?> getInheritedValue(int row, int column) {
		ConfigurableNode node = getNode(row);
		InheritedValue<?> inheritedValue;
		// additionalArguments is null exactly when none were set, choosing the overload without
		// extra arguments.
		if(additionalArguments == null) {
			inheritedValue = getAttributeRef(column)
					.get(node.getConfigurable(), node.getConfig());
		}
		else {
			inheritedValue = getAttributeRef(column)
					.get(node.getConfigurable(), node.getConfig(), additionalArguments);
		}
		return inheritedValue;
	}

	/** Sets the value of the specific cell.
	 * @param row the row of the cell
	 * @param column the column of the cell
	 * @param value the value to set
	 */
	public void setInheritableValue(int row, int column, InheritableValue<?> value) {
		// The ref is resolved from the column before the write so the config-assignment check
		// below uses the same ref.
		ConfigurableAttributeRef<?, ?> stupidRef = getAttributeRef(column);
		ConfigurableNode node = getNode(row);
		try {
			// If setting fails with LocalizedException, the property change is skipped and only
			// the message dialog appears.
			setInheritedValue(stupidRef, row, value, node);

			// Only config-assignment refs notify the main model, passing the row's configurable as
			// the new value.
			if(stupidRef.isConfigAssignmentRef()) {
				MainController.getInstance().getMainModel().firePropertyChange(
								"configAssignment",
								null, node.getConfigurable(), this);
			}
		} catch (LocalizedException e) {
			//Fehler Meldung wird angezeigt, das model wird nicht veraendert.
			EEDBOptionPane.showMessageDialog(e);
		}
	}

	/** Sets the value of the specific cell to the given condition via attributeRef.
	 * @param stupidRef attributeRef which defines columns value
	 * @param row the row of the cell
	 * @param value the value to set
	 * @param node the columns node
	 * @throws LocalizedException reference setting issue
	 */
	protected void setInheritedValue(ConfigurableAttributeRef stupidRef, int row,
			InheritableValue<?> value, ConfigurableNode node) throws LocalizedException {
		if(additionalArguments == null)
		{
			// The config comes from getNode(row) again rather than the node parameter, so both
			// must refer to the same row.
			stupidRef.set(node.getConfigurable(), value,
					getNode(row).getConfig());
		}
		else{
			stupidRef.set(node.getConfigurable(), value,
					getNode(row).getConfig(), additionalArguments);
		}
	}

	/** Returns the Tool Tip Text for a node in a specific column. For the
	 * configuration selection column the editability is described.
	 * @param node the node, where the Tool Tip ist displayed
	 * @param column the colum
	 * @return the ToolTipText
	 */
	public String getToolTipText(ConfigurableNode node, int column) {
		// The selection column gets an editability text instead of the node's own tool tip.
		if(getAttributeRef(column) != null && getAttributeRef(column) == Element.SELECTED_REF) {
			return resGUI.getString(
						isCellEditable(node, column) ? EDITABLE : NOT_EDITABLE);
		}
		return node.getToolTipText(column);
	}

	public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
		return attributeRefs;
	}

	/**
	 * Setzt die AttributeReferenzen, hier sind alle Tabellenspalten (ausser NamenSpalte) Konfiguriert
	 * @param attributeRefs
	 */
	protected void setAttributeRefs(ConfigurableAttributeRef<?, ?>[] attributeRefs) {
		this.attributeRefs = attributeRefs;
	}

	/** Sets the editing to unmodifiable for a specific column */
	public void setUnmodifiable(int column) {
		// The ref is kept so isCellEditable(row, column) also refuses this column, besides
		// dropping its editor.
		unmodifiableRefs.add(getAttributeRef(column));
		table.getColumnExt(column).setCellEditor(null);
		table.getColumnExt(column).setEditable(false);
	}

	/** Allows or forbids editing the cells of the table
	 * @param allowEdit value, whether cells may be edited
	 */
	public void setAllowEdit(boolean allowEdit) {
		// Editing stays off whenever the factory is not editable, even if true is requested.
		this.allowEdit = allowEdit && UIController.getUIController().getFactory().isEditable();
		// Tests the parameter, not the field: editors are only locked when false was requested,
		// not when the factory alone forbids editing.
		if(!allowEdit) {
			for(int i = 0; i < table.getColumnCount(); i++) {
				// Assumes every non-null column editor is an InheritedCellEditor; another editor
				// type would fail the cast.
				InheritedCellEditor editor = (InheritedCellEditor)
						table.getColumnModel().getColumn(i).getCellEditor();
				if(editor != null)
					editor.setEditable(false);
			}
		}
	}

	/**
	 * Check if the value assignment for the ref is allowed
	 *
	 * @param aValue
	 *            value to be changed
	 * @param row
	 *            in TableModel
	 * @param column
	 *            in TableModel
	 * @return true if the value may be set
	 */
	public boolean isAllowedSetInheritableValueAt(InheritableValue<?> aValue,
			int row, int column) {
		// Only the selection column needs confirmation; every other value may always be set.
		if (getAttributeRef(column) == Element.SELECTED_REF) {
			return isConfigChangeAllowed(aValue, row, column);
		}
		return true;
	}

	/**
	 * Checks only for the configuration selection Checks if there are
	 * cooperating configuration avnailable then asks the user
	 *
	 * @param aValue
	 *            value which selection state has to be checked
	 * @param row
	 *            of TreeTable
	 * @param column
	 *            of TreeTable should only be the column of the config selection
	 *            column
	 * @return true if change is allowed
	 */
	protected boolean isConfigChangeAllowed(InheritableValue<?> aValue, int row,
			int column) {
		Object element;
		Configuration cfg;
		boolean activate;
		Assert.isTrue(aValue instanceof InheritableBoolean);
		// A null Boolean counts as deactivation, which never asks for confirmation.
		activate = ((InheritableBoolean) aValue).getValue() == null ? false
				: ((InheritableBoolean) aValue).getValue();
		cfg = getNode(row) != null ? getNode(row).getConfig() : null;
		if (cfg != null) {
			element = getNode(row).getConfigurable();
			// Confirmation is only asked when activating an element with a visibility flag and
			// cooperating sub-configurations exist; anything else is allowed.
			if (element instanceof IVisibilityFlag && activate) {
				Collection<Configuration> configs = cfg
						.getCooperatingSubConfigurations();
				if (configs.isEmpty())
					return true;
				// Only an explicit Yes permits the change; No or closing the dialog refuses it.
				return EEDBOptionPane
						.showConfirmDialog(
								"CONFIRM_ACTIVATE_CONFIG",
								new Object[] {
										element,
										"   \t   \t   "
												+ StringUtilities.asSortedName(
														configs, 5) }) == JOptionPane.YES_OPTION;
			}
		}
		return true;
	}

	/** Setzt zusätzliche Paramter, welche vom speziellen Modelnode definiert werden können
	 * @param args...
	 */
	public void setAdditionalArguments(Object... args) {
		// Null or no arguments resets to null so the overloads without extra arguments are used.
		if(args == null || args.length == 0){
			this.additionalArguments = null;
			return;
		}
		// Copies into a new array so later changes to the caller's array don't affect the model.
		additionalArguments = new Object[args.length];
		for(int i=0; i<args.length; i++) {
			additionalArguments[i] = args[i];
		}
	}

	/**
	 * @return the additionalArguments
	 */
	public Object[] getAdditionalArguments() {
		return this.additionalArguments;
	}
}
