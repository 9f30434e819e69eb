/*
 * Chooses the editor panel for each kind of BAP parameter property and fills the parameter type
 * combo box with the BAP parameter types. A static map, filled once when the class loads, links
 * each property class to the class of the panel that edits it. The inherited parameter details
 * logic then asks getPanelClass for the panel type and calls fillComboBox to populate the type
 * selection.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterLengthCodedStringPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterStringPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterArrayPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterBitFieldPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterBooleanPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterEnumerationPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterNumberPropertyJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterRecordPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPParameterStreamPropertyUI;

import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;

public class BAPParameterUIProtocol extends AbstractParameterUIDetails {
	
	/**
	 * Shared by all instances and written only by initPropertyMapping, which runs in the static
	 * initializer before any instance exists.
	 */
	private static Map propertyPanelMapping = new HashMap();
	
	static {
		initPropertyMapping();
	}
	
	public BAPParameterUIProtocol() {
		// Only this constructor calls initialize(). The constructors that take a layout or a
		// double-buffering flag pass them to the superclass and only set the component name.
		initialize();
		setName("BAPParameterUIProtocol");
	}

	public BAPParameterUIProtocol(LayoutManager layout) {
		super(layout);
		setName("BAPParameterUIProtocol");
	}

	public BAPParameterUIProtocol(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("BAPParameterUIProtocol");
	}

	public BAPParameterUIProtocol(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setName("BAPParameterUIProtocol");
	}
	
	private static void initPropertyMapping() {
		// Most entries map to BAP-specific panels. The string and length-coded string properties
		// reuse the general panels from the subpanels package.
		propertyPanelMapping.put(AbstractParameterArrayProperty.class, 
				BAPParameterArrayPropertyJG.class);
		propertyPanelMapping.put(ParameterRecordProperty.class, 
						BAPParameterRecordPropertyUIJG.class);
		propertyPanelMapping.put(ParameterStreamProperty.class, 
						BAPParameterStreamPropertyUI.class);
		propertyPanelMapping.put(ParameterNumberProperty.class, 
						BAPParameterNumberPropertyJG.class);
		propertyPanelMapping.put(ParameterBooleanProperty.class, 
						BAPParameterBooleanPropertyUIJG.class);
		propertyPanelMapping.put(ParameterBitFieldProperty.class, 
						BAPParameterBitFieldPropertyUIJG.class);
		propertyPanelMapping.put(ParameterEnumerationProperty.class, 
						BAPParameterEnumerationPropertyUIJG.class);
		propertyPanelMapping.put(ParameterStringProperty.class, 
						ParameterStringPropertyUI.class);
		propertyPanelMapping.put(ParameterLCStringProperty.class, 
						ParameterLengthCodedStringPropertyUI.class);
	}

	@Override
	protected Class getPanelClass(Class parameterPropertyClass) {
		// The lookup is a plain HashMap get keyed on the exact class object. A property class
		// without its own entry, including a subclass of a mapped class, yields null.
		return (Class) propertyPanelMapping.get(parameterPropertyClass);
	}

	@Override
	public void fillComboBox() {
		JComboBox cb = getParametertypeComboBox();
		// Items are appended after any that the combo box already holds, in the iteration order of
		// the collection that BAPParameter.getAllParameterTypes returns.
		Iterator typeIterator = BAPParameter.getAllParameterTypes().iterator();
		while (typeIterator.hasNext()) {
			cb.addItem(typeIterator.next());
		}
	}

}
