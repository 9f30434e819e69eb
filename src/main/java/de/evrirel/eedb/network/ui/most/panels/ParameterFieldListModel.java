package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

import javax.swing.DefaultListModel;

/**
 * The Class ParameterFieldListModel.
 */
@SuppressWarnings("serial")
public class ParameterFieldListModel extends DefaultListModel<OptypeCallPosition> {
    
	/** The optype call. */
	private OptypeCall optypeCall;
	
	/**
	 * Fire contents changed.
	 */
	public void fireContentsChanged() {
		// Signals a change of only the first row, which still prompts listeners to refresh.
		fireContentsChanged(this, 0, 0);
	}
	
	
	/**
	 * Gets the optype call.
	 * 
	 * @return the optype call
	 */
	public OptypeCall getOptypeCall() {
		return optypeCall;
	}

	/**
	 * Sets the optype call and fills the model with its positions.
	 * 
	 * @param newOptypeCall the new optype call
	 */
	public void setOptypeCall(OptypeCall newOptypeCall) {
		// The old positions are cleared before the new call is stored; a null call leaves the
		// model empty.
		removeAllElements();
		this.optypeCall = newOptypeCall;

		if (getOptypeCall() != null) {
			for(OptypeCallPosition pos: optypeCall.getOptypeCallPositions()) {
				addElement(pos);
			}
		}
		fireContentsChanged();
	}
	

}
