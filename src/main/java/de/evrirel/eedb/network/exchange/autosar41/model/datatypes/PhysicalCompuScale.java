/*
 * Writes one AUTOSAR COMPU-SCALE for a physical range of a signal encoding. The inherited value
 * and maxValue bound a closed raw interval. Inside that interval, a rational formula describes the
 * linear conversion, with offset and faktor as numerator coefficients over a denominator of 1. All
 * of these fields come from the superclass, which is built from the SignalEncodingPhysicalRange.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import org.autosar.schema.r40.COMPUNOMINATORDENOMINATOR;
import org.autosar.schema.r40.COMPURATIONALCOEFFS;
import org.autosar.schema.r40.COMPUSCALE;
import org.autosar.schema.r40.INTERVALTYPEENUMSIMPLE;
import org.autosar.schema.r40.LIMIT;
import org.autosar.schema.r40.NUMERICALVALUEVARIATIONPOINT;

/**
 * CompuScal Object for physical Values
 * 
 *
 */
public class PhysicalCompuScale extends CompuScale {

	/**
	 * Constructor for CompuScale Objects for physical Values.
	 * 
	 * @param exportModel
	 *            the model
	 * @param parent
	 *            the parent AbstractModelElement for this Object.
	 * @param physValue
	 *            physical range.
	 */
	public PhysicalCompuScale(final AutosarExportModel41 exportModel, final AbstractModelElement parent,
			final SignalEncodingPhysicalRange physValue) {
		super(exportModel, parent, physValue);

	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, COMPUSCALE compuScale) {

		LIMIT lowerLimit = compuScale.addNewLOWERLIMIT();
		lowerLimit.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
		setText(lowerLimit, value.toString());

		LIMIT upperLimit = compuScale.addNewUPPERLIMIT();
		upperLimit.setINTERVALTYPE(INTERVALTYPEENUMSIMPLE.CLOSED);
		setText(upperLimit, maxValue.toString());

		// Because the denominator is fixed at 1, the rational function reduces to a polynomial.
		// The numerator's first V is the constant term and the second V is the linear term, so
		// physical = offset + faktor * raw. For example, offset 0 and faktor 0.5 map raw 10 to 5.
		COMPURATIONALCOEFFS coeffs = compuScale.addNewCOMPURATIONALCOEFFS();
		COMPUNOMINATORDENOMINATOR denominator = coeffs.addNewCOMPUDENOMINATOR();
		NUMERICALVALUEVARIATIONPOINT vDenominator = denominator.addNewV();
		setText(vDenominator, "1");

		COMPUNOMINATORDENOMINATOR numerator = coeffs.addNewCOMPUNUMERATOR();
		NUMERICALVALUEVARIATIONPOINT vnumerator = numerator.addNewV();
		NUMERICALVALUEVARIATIONPOINT vnumerator2 = numerator.addNewV();

		// toPlainString writes the coefficients without exponent notation, so 1E+3 is written as
		// 1000.
		setText(vnumerator, offset.toPlainString());
		setText(vnumerator2, faktor.toPlainString());
	}

}
