package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRFunctionID;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "FunctionList_IDs" in the ARPackage "FIONA".
 *
 */
public class PackageFunctionListIds extends AbstractPackage {
	private static final String FUNCTION_LIST_IDS = "FunctionList_IDs";
	private List<ASRFunctionID> functions = new ArrayList<>(); //!< Storing the list of functions

	/**
	 * Constructor
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageFunctionListIds(AutosarExportModel41 model, AbstractModelElement parent) {
		super(model, parent);
		setShortNameFromConstant(FUNCTION_LIST_IDS);
		setUuidDiscriminator(FUNCTION_LIST_IDS);
		// Functions are sorted before filtering so the exported FunctionList_IDs order stays
		// stable across runs; only functions active in the current configuration and accepted by
		// the model become entries.
		for (Function function : CommonAutosarModel.sort(model.getAllObjects(Function.class))) {
			if (function.isActive(model.getCfg()) && model.isValidFunction(function)) {
				functions.add(new ASRFunctionID(getModel(), this, function));
			}
		}
	}

	/**
	 * Writes the package into the given AUTOSAR XML file.
	 *
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		// When FIONA export is off, no ARPACKAGE is added at all, not even an empty one, although
		// the function list was still built in the constructor.
		if (context.exportFiona()) {
			ARPACKAGE functionListIdPackage = registerForUUID(context, packages.addNewARPACKAGE());
			functionListIdPackage.addNewSHORTNAME().setStringValue(getShortName());

			// Each function ID is exported straight into the package in the sorted order fixed at
			// construction.
			for (ASRFunctionID f : functions) {
				f.export(context, functionListIdPackage);
			}
		}
	}
}
