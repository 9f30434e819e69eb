/*
 * Shows a list of check boxes over a ListModel and hands selected values back after reading them
 * again through a Factory. It keeps the elements the user checked. When the model reports changed
 * contents, it checks those elements again. Its renderer colours each entry by whether it belongs
 * to the current configuration.
 */
package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JFactoryCheckBoxList<E> extends CheckBoxJList implements ListDataListener {

	/**
	 * Used by getSelectedValue and getSelectedValues to read the full object for a selected
	 * element, so it has to be set before either is called with a selection.
	 */
	private Factory factory;

    /**
     * Nur für den internen gebrauch.
     */
    private Collection<Object> selectedElements;
    
	/**
	 * Listens to its own model so that contentsChanged can restore the stored checks after the
	 * model is refilled.
	 */
	public JFactoryCheckBoxList(ListModel<E> model) {
		super(model);
		model.addListDataListener(this);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public Factory getFactory() {
		return factory;
	}
	
    public Object getSelectedValue() {
        // The selected element always goes through factory.readObject here, whereas
        // getSelectedValues does this only for DBObject elements.
        Object partialObject = super.getSelectedValue();
        if (partialObject != null) {
    		return getFactory().readObject(partialObject);
        }
        else {
        	return null;
        }
    }

    public Object [] getSelectedValues() {
		Object [] partialObjects = super.getSelectedValues();
		Object [] objects = new Object[partialObjects.length];
		for (int i = 0; i < partialObjects.length; i++) {
			Object o = partialObjects[i];
			objects[i] = o instanceof DBObject ? getFactory().readObject(o) : o;
		}
		return objects;
	}

	public void setFactory(Factory newFactory) {		
		factory = newFactory;
	}

	public void intervalAdded(ListDataEvent e) {
	}

	public void intervalRemoved(ListDataEvent e) {		
	}

	public void contentsChanged(ListDataEvent e) {
		// Checks again each element now in the model that ObjectUtilities.containsObject finds in
		// the stored elements. Passing internalEdit true keeps these calls from replacing what is
		// stored.
		Collection<Object> checkedElements = selectedElements;
		rize(getModel().getSize());
		if (checkedElements != null) {
			for (int i = 0; i < getModel().getSize(); i++) {
				if (ObjectUtilities.containsObject(getModel().getElementAt(i), checkedElements)) {
					setChecked(i, true, true);
				}
			}
		}
	}
	public void setAttributeRef(ConfigurableAttributeRef<?, ?> ref) {		
	}

	@Override
	protected void initCellRenderer(ListCellRenderer pCellRenderer) {
		checkBoxRenderer = new JFactoryCheckBoxListCellRenderer(pCellRenderer);		
	}
	
	 class JFactoryCheckBoxListCellRenderer extends CheckBoxJList.CheckBoxListCellRenderer {

	        public JFactoryCheckBoxListCellRenderer(ListCellRenderer listRenderer) {
	        	super(listRenderer);
			}

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	        	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);	
	        	// Non-IConfigurable values always get the in-configuration colour. A selected row
	        	// paints every child component white instead.
	        	Color foreground = ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION;
	        	if((value instanceof IConfigurable) &&
	        			                                 !((IConfigurable) value).isInConfiguration(UIController.getConfiguration())) {
	        		foreground = ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
	        	}
	    		Component[] comps = getComponents();
	    		
	    		for (Component comp : comps) {
	    			comp.setForeground(isSelected ? Color.white : foreground);
	    		}
	        	return this;
	        }
	    };
	    
	    @Override
	    public void setChecked(int i, boolean select, boolean internalEdit) {
	    	super.setChecked(i, select, internalEdit);
	    	
	    	// Only user edits (internalEdit false) store the current checked elements.
	    	if (!internalEdit) {
	    		selectedElements = super.getSelectedElements();
	    	}
	    }
	    
	    /**
	     * Sets the elements that the next contentsChanged checks, before the user has checked
	     * anything.
	     */
	    public void setInitialSelected(Collection<Object> coll) {
	    	selectedElements = coll;
	    }
	    
	  

}
