package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A cell editor for a relation attribute.
 * 
 */
public class InheritedRelationCellEditor extends InheritedCellEditor {

	/** The selected values; for a to-one relation it contains the single selected value.
		 */
	Collection<DBObject> values;
	
	/** set to true if the element is inherited (this is because our TreetableCellEditors have a state because
	 * they contain Swing elements which have state ...). 
	 */
	protected boolean inherit = false;

	/**
	 * Create a new RelationCellEditor
	 * 
	 * @param ref
	 *            the attribute ref
	 * @param c the configurable
	 */
	public InheritedRelationCellEditor(ConfigurableAttributeRef<?, ?> ref, Configurable c) {
		super(new JTextField(), ref, c);
	}

	/**
	 * Returns the cell editor component. Invokes the selection dialog later and immediately returns
	 * the renderer component of the cell.
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row,
			final int column) {
		// The configuration is read now, while the table selection still matches the edited cell;
		// the dialog runs later on the event thread.
		final Configuration cfg = (Configuration) ((ConfigTreeTable) table).getSelectedObject();
		// Deferring the dialog lets the table finish starting the edit before the modal dialog
		// blocks; the renderer component stands in meanwhile.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				invokeDialog(table, cfg, row, column);
			}
		});

		return table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, isSelected, true, row,
				column);
	}

	/**
	 * Opens a dialog and sets the selcted values.
	 * 
	 * @param table
	 * @param pCfg
	 * @param row
	 * @param column
	 */
	protected void invokeDialog(JTable table, Configuration pCfg, int row, int column) {
		Factory fct = UIController.getUIController().getFactory();
		final Configuration cfg = fct.registerObject(pCfg);

		// Null here means the attribute is not a to-one relation; editing is cancelled and no
		// dialog opens.
		Class<?> clazz = getRelationType();
		if (clazz == null) {
			cancelCellEditing();
			return;
		}
		InheritedElementListDialog dialog = createDialog(fct, cfg, clazz);
		// Mode 0 is used for to-one relations and 2 otherwise; createDialog passes the same mode.
		dialog.setSelectedElements(isToOneRelation() ? 0 : 2, getInitialSelectedValues(cfg));
		dialog.open();
		if (dialog.hasBeenCanceled()) {
			cancelCellEditing();
		} else {
			inherit = dialog.isInherit();
			if (inherit) {
				// Clearing values matters because the editor instance is reused between edits; an
				// inherited to-one result ignores values entirely.
				values = null; // we have to reset the values!
			} else {
				setValues(fct, cfg, dialog);
			}
			// Stopping first hands the new value to the table; the following cancel then ends any
			// edit still active.
			stopCellEditing();
		}
		cancelCellEditing();
	}

	/**
	 * The values initially selected by the dialog. 
	 *
	 * @param cfg the configuration
	 * @return the initially selected values.
	 */
	@SuppressWarnings("unchecked")
	protected Object getInitialSelectedValues(Configuration cfg) {
		return ((ConfigurableAttributeRef<InheritableValue<?>, ?>) ref).get(c, cfg).getValue();
	}

	/**
	 * Registers the selected objects of the dialog and stores them as the new values.
	 * @param fct the factory
	 * @param cfg the configuration
	 * @param dialog the dialog 
	 */
	protected void setValues(Factory fct, Configuration cfg, InheritedElementListDialog dialog) {
		// A set drops duplicate selections; each object is registered with the factory so the
		// stored values belong to it.
		Collection<DBObject> registeredValues = new HashSet<DBObject>();
		for (Object o : dialog.getSelectedObjects()) {
			registeredValues.add(fct.registerObject((DBObject) o));
		}
		values = registeredValues;
	}

	/**
	 * Create the dialog used by the cell editor.
	 * 
	 * @param fct the factory
	 * @param cfg the configuration
	 * @param clazz the class of the relation
	 * @return the new dialog.
	 */
	protected InheritedElementListDialog createDialog(Factory fct, Configuration cfg, Class<?> clazz) {
		return new InheritedElementListDialog(fct, clazz, isToOneRelation() ? 0 : 2,
				((ConfigurableAttributeRef<InheritableValue<?>, ?>) ref).get(c, cfg).getValue());
	};
	
	/**
	 * Returns the relation type.
	 * @return the relation type.
	 */
	protected Class<?> getRelationType() {
		if (isToOneRelation()) {
			return ref.getType();
		}
		return null;
	}

	/**
	 * @return true only if the attribute (this) is a To-One DBObject attribute.
	 */
	protected boolean isToOneRelation() {
		// A to-one relation is any attribute whose type is an Element or a subclass of it.
		return Element.class.isAssignableFrom(ref.getType());
	}

	/**
	 * This cell editor is cell editable for double clicks only.
	 * 
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		// call overwritten (super) method
		super.isCellEditable(e);

		// Mouse edits need exactly two clicks; other events fall back to the inherited rule.
		if (e instanceof MouseEvent) {
			return ((MouseEvent) e).getClickCount() == 2;
		}

		return super.isCellEditable(e);
	}

	/**
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getInheritableValue()
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		if (isToOneRelation()) {
			return getInheritableToOneValue();
		}
		// For collections, a null values (after choosing inherit) is passed straight to
		// InheritableCollection.
		return new InheritableCollection<DBObject>(values);
	}

	/**
	 * @return the selected values as inheritable value (to-one).
	 */
	private InheritableValue<?> getInheritableToOneValue() {
		// Inherit gives an empty relation; otherwise the first selected value is used, or null
		// when nothing was selected.
		return inherit ? new InheritableToOneRelation<DBObject>() : new InheritableToOneRelation<DBObject>(
				values.isEmpty() ? null : values.iterator().next());
	}

}
