/*
 * Base for data-type detail panels: setModel casts the model to AbstractDataType, keeps it for
 * subclasses, and calls their updateContent only when it is non-null.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.ui.services.panels.AbstractServicePanel;

public abstract class AbstractDataTypePanel extends AbstractServicePanel {

	AbstractDataType dataType;

	@Override
	public void setModel(Object model) {
		// A model of any other class fails here with a ClassCastException.
		this.dataType = (AbstractDataType) model;

		// A null model clears the field but leaves the widgets showing the previous type's values.
		if (dataType != null) {
			updateContent();
		}
	}

	protected abstract void updateContent();

	/**
	 * @return the dataType
	 */
	protected AbstractDataType getDataType() {
		return dataType;
	}
}
