/*
 * Writes one AUTOSAR COMPU-SCALE for a single logical signal value. The inherited value becomes
 * both the lower and the upper limit of a closed interval, so the scale matches exactly that raw
 * value. The value's description text becomes the constant the scale maps to.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import org.autosar.schema.r40.COMPUSCALE;
import org.autosar.schema.r40.INTERVALTYPEENUMSIMPLE;
import org.autosar.schema.r40.LIMIT;
import org.autosar.schema.r40.VERBATIMSTRING;

/**
 * CompuScal Object for Logical Values
 * 
 *
 */
public class LogicalCompuScale extends CompuScale {

	/**
	 * Constructor for CompuScale Objects for Logical Values.
	 * 
	 * @param exportModel
	 *            the model
	 * @param parent
	 *            the parent AbstractModelElement for this Object.
	 * @param logValue
	 *            Logical value.
	 */
	public LogicalCompuScale(final AutosarExportModel41 exportModel, final AbstractModelElement parent,
			final SignalEncodingLogicalValue logValue) {
		super(exportModel, parent, logValue);

	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, COMPUSCALE compuScale) {

		if (description != null) {
			setDescription(compuScale.addNewDESC());
		}

		// Both limits carry the same value string with CLOSED intervals, so a value of 3 yields
		// the range [3, 3].
		LIMIT lowerLimit = compuScale.addNewLOWERLIMIT();
		lowerLimit.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
		setText(lowerLimit, value.toString());

		LIMIT upperLimit = compuScale.addNewUPPERLIMIT();
		upperLimit.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
		setText(upperLimit, value.toString());

		// The description text is passed through getValidString with true before it is written
		// into COMPU-CONST/VT.
		VERBATIMSTRING vt = compuScale.addNewCOMPUCONST().addNewVT();
		setText(vt, getValidString(valueDesc, true));
	}

}
