/*
 * Exports one MOST parameter to FIBEX by picking a type-specific exporter from the runtime class
 * of the parameter's property. A static table maps each property class to a shared exporter
 * instance and is filled once when the class loads. The export method only dispatches: it casts
 * the parameter, looks up the exporter and passes every argument through unchanged, so all writing
 * into the processing information, signals, codings and signal type happens in the chosen
 * exporter.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.AbstractFibexMOSTParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTArrayParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTBitFieldParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTBooleanParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTCStreamParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTEnumerationParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTNumberParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTRecordParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTShortStreamParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTStreamParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTStringParameterExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.FibexMOSTVoidParameterExporter;

import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;

import java.util.HashMap;
import java.util.Map;

public class FibexMOSTParameterExporter {
	/**
	 * Keyed by concrete property class, with several keys sharing one exporter; for example, array
	 * and array-type properties both map to the same array exporter instance.
	 */
	private final static Map<Class<? extends ParameterProperty>, AbstractFibexMOSTParameterExporter> PROPERTY_EXPORTERS = new HashMap<Class<? extends ParameterProperty>, AbstractFibexMOSTParameterExporter>();
	static {
		// The table is filled during static initialization, so every instance sees the complete
		// mapping before its first export call.
		initialize();
	}

	/**
	 * Fills the table with the singleton from each exporter's getInstance, so all
	 * FibexMOSTParameterExporter instances share those same exporter objects.
	 */
	private static void initialize() {
		PROPERTY_EXPORTERS.put(ParameterArrayProperty.class, FibexMOSTArrayParameterExporter.getInstance());
		// The type variant of the array property reuses the array exporter rather than having its
		// own.
		PROPERTY_EXPORTERS.put(ParameterArrayTypeProperty.class, FibexMOSTArrayParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterBitFieldProperty.class, FibexMOSTBitFieldParameterExporter.getInstance());
		PROPERTY_EXPORTERS.put(ParameterBooleanProperty.class, FibexMOSTBooleanParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterCStreamProperty.class, FibexMOSTCStreamParameterExporter.getInstance());
		PROPERTY_EXPORTERS.put(ParameterEnumerationProperty.class, FibexMOSTEnumerationParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterNumberProperty.class, FibexMOSTNumberParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterRecordProperty.class, FibexMOSTRecordParameterExporter.getInstance());
		// Record and record-type properties both go to the record exporter, following the same
		// pairing as arrays.
		PROPERTY_EXPORTERS.put(ParameterRecordTypeProperty.class, FibexMOSTRecordParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterShortStreamProperty.class, FibexMOSTShortStreamParameterExporter.getInstance());
		PROPERTY_EXPORTERS.put(ParameterStreamProperty.class, FibexMOSTStreamParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterStringProperty.class, FibexMOSTStringParameterExporter.getInstance());
		// Length-coded strings reuse the plain string exporter.
		PROPERTY_EXPORTERS.put(ParameterLCStringProperty.class, FibexMOSTStringParameterExporter.getInstance());

		PROPERTY_EXPORTERS.put(ParameterVoidProperty.class, FibexMOSTVoidParameterExporter.getInstance());
	}



	/**
	 * pParameter must be a MOSTParameter whose property class is registered above; the remaining
	 * arguments are forwarded as they are, including the parameter number and the id map the
	 * chosen exporter works with.
	 */
	public void export(PROCESSINGINFORMATION pProcessingInformation, ELEMENTS.SIGNALS pSignals, CODINGS pCodings, SIGNALTYPE pSignalType, AbstractParameter pParameter, int pParameterNum, Map<AbstractParameter, Integer> pParameterIdMap, FibexMOSTExportContext pContext) {
		// The cast throws ClassCastException for any AbstractParameter that is not a
		// MOSTParameter, before any lookup happens.
		MOSTParameter mostParameter = (MOSTParameter) pParameter;
		// The lookup uses the exact runtime class from getClass, so a subclass of a registered
		// property class does not match its parent's entry.
		AbstractFibexMOSTParameterExporter exporter = PROPERTY_EXPORTERS.get(pParameter.getProperty().getClass());
		exporter.export(pProcessingInformation, pSignals, pCodings, pSignalType, mostParameter, pParameterNum, pParameterIdMap, pContext);
	}

}
