/*
 * Edits a relation whose stored values are MessageChannelType wrappers while the user picks plain
 * TPChannelType objects. Stored wrappers are unwrapped into their TP channel types to preselect
 * the dialog, and on confirmation the chosen types are registered and wrapped again. Because
 * getRelationType here always returns a class, the dialog opens even when the attribute type is
 * not an Element; getInheritableValue then builds an InheritableCollection from the wrapped
 * values.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.MessageChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A cell editor for the TP channel types relation.
 * 
 */
public class InheritedTPChannelTypesCellEditor extends InheritedRelationCellEditor {

	/**
	 * Create a new RelationCellEditor
	 * @param ref the attribute ref
	 * @param c the configurable
	 */
	public InheritedTPChannelTypesCellEditor(ConfigurableAttributeRef<?, ?> ref, Configurable c) {
		super(ref, c);
	}


	/**
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedRelationCellEditor#setValues(de.evrirel.eedb.network.factory.Factory,
	 *      de.evrirel.eedb.network.sessionmanagement.Configuration, de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog)
	 */
	@Override
	protected void setValues(Factory fct, Configuration cfg, InheritedElementListDialog dialog) {
		// A fresh set replaces any earlier values, so confirming an empty selection stores an
		// empty collection instead of keeping the old one.
		values = new HashSet<>();
		for (Object sel : dialog.getSelectedObjects()) {
			// Selected objects of any other type are skipped.
			if (sel instanceof TPChannelType) {
				// The registered instance, not the dialog's object, is what gets wrapped; it is
				// obtained through the UI controller's factory rather than the fct argument.
				TPChannelType type = UIController.getUIController().getFactory().
					registerObject((TPChannelType) sel);
				values.add(new MessageChannelType(type));
			}
		}
	}

	/**
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedRelationCellEditor#getRelationType()
	 */
	@Override
	protected Class<?> getRelationType() {
		return TPChannelType.class;
	}

	/**
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedRelationCellEditor#getInitialSelectedValues(de.evrirel.eedb.network.sessionmanagement.Configuration)
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object getInitialSelectedValues(Configuration cfg) {
		// A null stored value gives the dialog no preselection.
		if (getRef().get(c, cfg).getValue() == null) {
			return null;
		}
		Collection<TPChannelType> coll = new HashSet<TPChannelType>();
		// The raw double cast reads the stored collection as MessageChannelType elements; each is
		// unwrapped to its TP channel type, and the set drops duplicates.
		for (Iterator<MessageChannelType> iter = ((Collection<MessageChannelType>) (Collection) getRef().get(c, cfg)
				.getValue()).iterator(); iter.hasNext();) {
			coll.add(iter.next().getTPChannelType());
		}
		return coll;
	}

	/**
	 * Unchecked cast of the inherited ref so that getValue yields a collection of
	 * MessageChannelType; a ref of another type fails only when its elements are used.
	 */
	@SuppressWarnings("unchecked")
	private ConfigurableAttributeRef<Collection<MessageChannelType>,InheritableCollection<MessageChannelType>> getRef() {
		return (ConfigurableAttributeRef<Collection<MessageChannelType>, InheritableCollection<MessageChannelType>>) ref;
	}
}
