/*
 * List cell renderer that shows a function classification's name, replacing a few names with a
 * preferred spelling from a fixed lookup table. Other values keep the default renderer's text.
 */
package de.evrirel.eedb.network.ui.most.renderer;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class FunctionClassificationListCellRenderer extends DefaultListCellRenderer {
	
	/**
	 * Maps a stored classification name to the text that is displayed. Names missing from the map
	 * are shown unchanged.
	 */
	private static final HashMap<String,String> RENAMED_MAP = new HashMap<String,String>();
	static {
		RENAMED_MAP.put("Boolfield","BoolField");
		RENAMED_MAP.put("Bitset", "BitSet");
		RENAMED_MAP.put("Dynamic Array", "DynamicArray");
		RENAMED_MAP.put("Long Array", "LongArray");
		RENAMED_MAP.put("Trigger", "Trigger Method");
	}

	
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value instanceof AbstractFunctionClassification){
			AbstractFunctionClassification funClassification = (AbstractFunctionClassification)value;
			String name = funClassification.getName(); 
			// For example, "Bitset" is shown as "BitSet", while an unmapped name such as
			// "Property" passes through as is.
			this.setText( RENAMED_MAP.get(name) == null?name:RENAMED_MAP.get(name));
		}
		return this;

	}

}
