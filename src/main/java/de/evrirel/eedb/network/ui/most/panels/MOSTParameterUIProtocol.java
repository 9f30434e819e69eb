/*
 * Sets up the parameter details panel for MOST parameters. A static table maps each parameter
 * property class to the panel class that edits it, and getPanelClass is the lookup into that
 * table. fillComboBox fills the inherited parameter type combo box with the MOST parameter types.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterArrayPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterArrayTypePropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterBooleanPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterLengthCodedStringPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterStringPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterBitFieldPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterCStreamPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterEnumerationPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterNumberPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterShortStreamPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterStreamPropertyNewUI;
import de.tellevo.swing.SeparatorComboBox;

import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The Class MOSTParameterUIProtocol.
 */
public class MOSTParameterUIProtocol extends AbstractParameterUIDetails{

	/**
	 * Filled once in the static initializer and shared by all instances; keys and values are Class
	 * objects.
	 */
	private static Map propertyPanelMapping;
	
	/**
	 * Instantiates a new MOST parameter ui protocol.
	 */
	public MOSTParameterUIProtocol(){
		super();
		initialize();
	}
	
	/**
	 * Instantiates a new MOST parameter ui protocol.
	 * 
	 * @param layout the layout
	 */
	public MOSTParameterUIProtocol(LayoutManager layout){
		super(layout);
	}
	
	/**
	 * Instantiates a new MOST parameter ui protocol.
	 * 
	 * @param layout the layout
	 * @param isDoubleBuffered the is double buffered
	 */
	public MOSTParameterUIProtocol(LayoutManager layout, boolean isDoubleBuffered){
		super(layout, isDoubleBuffered);
	}
	
	/**
	 * Instantiates a new MOST parameter ui protocol.
	 * 
	 * @param isDoubleBuffered the is double buffered
	 */
	public MOSTParameterUIProtocol(boolean isDoubleBuffered){
		super(isDoubleBuffered);
	}
	
	
	static{
		// ParameterRecordProperty and ParameterRecordTypeProperty both map to
		// ParameterRecordPropertyUI; each other key has its own panel class.
		propertyPanelMapping = new HashMap();
		propertyPanelMapping.put(ParameterArrayProperty.class ,ParameterArrayPropertyUIJG.class);
		propertyPanelMapping.put(ParameterArrayTypeProperty.class, ParameterArrayTypePropertyUIJG.class);
		propertyPanelMapping.put(ParameterRecordProperty.class, ParameterRecordPropertyUI.class);
		propertyPanelMapping.put(ParameterRecordTypeProperty.class, ParameterRecordPropertyUI.class);
		propertyPanelMapping.put(ParameterStreamProperty.class, MOSTParameterStreamPropertyNewUI.class);
		propertyPanelMapping.put(ParameterNumberProperty.class, MOSTParameterNumberPropertyJG.class);
		propertyPanelMapping.put(ParameterBooleanProperty.class, ParameterBooleanPropertyUIJG.class);
		propertyPanelMapping.put(ParameterBitFieldProperty.class, MOSTParameterBitFieldPropertyUIJG.class);
		propertyPanelMapping.put(ParameterEnumerationProperty.class, MOSTParameterEnumerationPropertyUIJG.class);
		propertyPanelMapping.put(ParameterStringProperty.class, ParameterStringPropertyUI.class);
		propertyPanelMapping.put(ParameterCStreamProperty.class, MOSTParameterCStreamPropertyJG.class);		
		propertyPanelMapping.put(ParameterLCStringProperty.class, ParameterLengthCodedStringPropertyUI.class);
		propertyPanelMapping.put(ParameterShortStreamProperty.class, MOSTParameterShortStreamPropertyJG.class);
	}
	/**
	 * Gets the panel class for a given parameter property class.
	 * 
	 * @param parameterPropertyClass the parameter property class
	 * 
	 * @return the panel class
	 */
	protected Class getPanelClass(Class parameterPropertyClass){
		// Looks up the exact class, so a subclass of a mapped property class, or any unmapped
		// class, yields null.
		return (Class) propertyPanelMapping.get(parameterPropertyClass);
	}

	/**
	 * Fills the parameter type combo box with the MOST parameter types.
	 */
	public void fillComboBox(){
		SeparatorComboBox cb = getParametertypeComboBox();
		// Up to 20 entries show before the popup scrolls.
		cb.setMaximumRowCount(20);
		// Entries are added in the order getAllParameterTypes returns them, after any items
		// already in the combo box, which are not removed first.
		for (Iterator typeIterator = MOSTParameter.getAllParameterTypes().iterator(); typeIterator.hasNext();) {
			String paramType = (String) typeIterator.next();
			// A horizontal separator goes in right before the Void entry, so a type list A, B,
			// Void, C appears as A, B, separator, Void, C.
			if(paramType.equals("Void")){
				cb.addItem(new JSeparator(SwingConstants.HORIZONTAL));
			}
			cb.addItem(paramType);
		}
	}

	
}
