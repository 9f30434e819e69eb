/*
 * Builds a signal's SW-DATA-DEF-PROPS with one conditional variant whose content depends on the
 * parent. Under an ASRISignal parent, it references the signal's SwBaseType and, if an error value
 * exists, writes that value as the invalid value. Under any other parent, it references the
 * CompuMethod and DataConstr when the signal has logical or physical encodings, and the Unit when
 * a physical encoding names one. These targets are looked up in the model at export time, by
 * signal name or unit short name, and their paths are used directly. The five-argument constructor
 * adds message, bus, error value and encoding flag on top of the three-argument one.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.math.BigInteger;

import org.autosar.schema.r40.COMPUMETHODSUBTYPESENUM;
import org.autosar.schema.r40.DATACONSTRSUBTYPESENUM;
import org.autosar.schema.r40.NUMERICALVALUESPECIFICATION;
import org.autosar.schema.r40.NUMERICALVALUEVARIATIONPOINT;
import org.autosar.schema.r40.SWBASETYPESUBTYPESENUM;
import org.autosar.schema.r40.SWDATADEFPROPS;
import org.autosar.schema.r40.SWDATADEFPROPSCONDITIONAL;
import org.autosar.schema.r40.UNITSUBTYPESENUM;

/**
 * ISara Export Definition
 * 
 *
 */
public class SwDataDefProps extends AbstractModelElement<SWDATADEFPROPS> {

	private static final String Invalid = "Invalid_";

	private final String signalName;

	private String msgName;

	private String busName;

	private BigInteger errorValue;

	private String unit;

	/**
	 * This flag stays false when the three-argument constructor is used alone, so such an object
	 * never writes compu-method or data-constraint references.
	 */
	private boolean hasLogicalOrPhysicalValues = false;

	/** Constructor for Objects in Signal Class.
	 * @param exportModel the current model.
	 * @param parent parent Object.
	 * @param signal the signal for this object.
	 * @param msgName String message name. 
	 * @param busName String bus name. 
	 */
	public SwDataDefProps(final AutosarExportModel41 exportModel, final AbstractModelElement<?> parent, final Signal signal, final String msgName,
			final String busName) {
		// Delegating first sets signalName and unit before the message context is added.
		this(exportModel, parent, signal);
		this.msgName = msgName;
		this.busName = busName;
		this.errorValue = signal.getErrorValue();
		// The flag is true when the signal has at least one logical or one physical encoding.
		hasLogicalOrPhysicalValues = !signal.getLogicalEncodings().isEmpty() || !signal.getPhysicalEncodings().isEmpty();
	}

	/** Constructor without message and bus context.
	 * @param exportModel the current model.
	 * @param parent parent Object.
	 * @param signal the signal for this object.
	 */
	public SwDataDefProps(final AutosarExportModel41 exportModel, final AbstractModelElement<?> parent, final Signal signal) {
		super(exportModel, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter(), signal);

		signalName = getShortNameFromElement(signal);

		// physical encoding stuff: the first unit found is used
		if (signal.getEncodingAttributes() != null) {

			// Physical encodings are scanned in the order returned by CommonAutosarModel.sort, and
			// the unit == null check keeps only the first unit met. For example, if the sorted
			// ranges carry no unit, then km/h, then m/s, unit becomes the short name of km/h.
			for (final SignalEncodingPhysicalRange physValue : CommonAutosarModel
					.sort(signal.getEncodingAttributes().getPhysicalEncodings())) {
				if (physValue.getUnit() != null) {
					if (unit == null) {
						unit = getShortNameFromElement(physValue.getUnit());
					}

				}
			}
		}

	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, SWDATADEFPROPS swDataDefProps) {

		// create variant
		final SWDATADEFPROPSCONDITIONAL swDataPropsCond = swDataDefProps.addNewSWDATADEFPROPSVARIANTS()
				.addNewSWDATADEFPROPSCONDITIONAL();

		// An ASRISignal parent only gets the base type and invalid value, while the other branch
		// never writes a base type.
		if (parent instanceof ASRISignal) {
			final SwBaseType baseType = getModel().findElementWithSignalName(SwBaseType.class,
					signalName);

			// baseTypeRef
			final SWDATADEFPROPSCONDITIONAL.BASETYPEREF baseTypeRef = swDataPropsCond.addNewBASETYPEREF();
			baseTypeRef.setDEST(SWBASETYPESUBTYPESENUM.SW_BASE_TYPE);
			setText(baseTypeRef, baseType.getPath());

			// errorValue is only set by the five-argument constructor, so the three-argument path
			// never writes an invalid value.
			if ( errorValue != null ) {
				final SWDATADEFPROPSCONDITIONAL.INVALIDVALUE invalidValue = swDataPropsCond.addNewINVALIDVALUE();
				final NUMERICALVALUESPECIFICATION numValueSpec2 = invalidValue.addNewNUMERICALVALUESPECIFICATION();

				// The label joins the "Invalid_" prefix with the signal, message and bus names
				// using "_XIX_" separators, then passes the result through getValidIdentifier. For
				// signal Speed on Msg1 and Bus1, this gives Invalid_Speed_XIX_Msg1_XIX_Bus1 before
				// identifier cleanup.
				numValueSpec2.addNewSHORTLABEL()
						.setStringValue(getValidIdentifier(
								Invalid + signalName + "_XIX_" + msgName + "_XIX_" + busName));
				final NUMERICALVALUEVARIATIONPOINT value2 = numValueSpec2.addNewVALUE();
				setText(value2, String.valueOf(errorValue));

			}
			
			

		} else {

			if (hasLogicalOrPhysicalValues) {

				final CompuMethod compuMethod = (getModel())
						.findElementWithSignalName(CompuMethod.class, signalName);

				// compuMethodRef
				final SWDATADEFPROPSCONDITIONAL.COMPUMETHODREF compuMethodRef = swDataPropsCond
						.addNewCOMPUMETHODREF();
				compuMethodRef.setDEST(COMPUMETHODSUBTYPESENUM.COMPU_METHOD);
				compuMethodRef.setStringValue(compuMethod.getPath());

				final DataConstr dataConstr = (getModel())
						.findElementWithSignalName(DataConstr.class, signalName);

				// dataConstrref
				final SWDATADEFPROPSCONDITIONAL.DATACONSTRREF dataConstrRef = swDataPropsCond
						.addNewDATACONSTRREF();
				dataConstrRef.setDEST(DATACONSTRSUBTYPESENUM.DATA_CONSTR);
				dataConstrRef.setStringValue(dataConstr.getPath());

			}

			// Unit Ref
			if (unit != null && !unit.isEmpty()) {
				Unit unitObj = getModel().findElementWithShortname(Unit.class,
						Unit.calcShortName(unit));
				final SWDATADEFPROPSCONDITIONAL.UNITREF unitRef = swDataPropsCond.addNewUNITREF();
				unitRef.setStringValue(unitObj.getPath());
				unitRef.setDEST(UNITSUBTYPESENUM.UNIT);
			}

		}

	}

}
