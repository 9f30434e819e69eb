/*
 * Builds the ComponentTypes ARPACKAGE from signal transfers. During construction,
 * initComponentTypes has a helper split all valid signal transfers into groups keyed by
 * ProcessingModule and groups keyed by ECU. It then creates one composition per group, plus one
 * for the whole configuration. The package is written only when context.exportFiona() is true.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRCompositionSwComponentType;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageComponentTypes extends AbstractPackage {

	private final static String COMPONENT_TYPES = "ComponentTypes";
	private List<ASRCompositionSwComponentType> swComponentTypes = new ArrayList<ASRCompositionSwComponentType>();

	public PackageComponentTypes(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(COMPONENT_TYPES);
		initComponentTypes();
		setUuidDiscriminator(COMPONENT_TYPES);
	}

	private void initComponentTypes() {
		final HashMap<ProcessingModule, Collection<SignalTransfer>> functionFBlocks = new HashMap<ProcessingModule, Collection<SignalTransfer>>();
		final HashMap<ECU, Collection<SignalTransfer>> basisFBlocks = new HashMap<ECU, Collection<SignalTransfer>>();
		// The helper fills the two empty maps passed in. Both maps must exist before this call,
		// and both are read afterwards.
		AutosarExportHelper.distributeSignalTransferInBasisAndFunctionFBlocks(getModel(), AutosarExportHelper.getAllValidSignalTransfers(getModel(), true), functionFBlocks, basisFBlocks);

		// Keys are sorted so that the output order does not depend on HashMap iteration order.
		// ProcessingModule compositions come first, then ECU compositions.
		for (final ProcessingModule fBlock : CommonAutosarModel.sort(functionFBlocks.keySet())) {
			swComponentTypes.add(new ASRCompositionSwComponentType(getModel(), this, fBlock, functionFBlocks.get(fBlock)));
		}
		for (final ECU ecu : CommonAutosarModel.sort(basisFBlocks.keySet())) {
			swComponentTypes.add(new ASRCompositionSwComponentType(getModel(), this, ecu, basisFBlocks.get(ecu)));
		}

		// The composition for the whole configuration receives both complete maps and is added
		// last, so it is exported after all the per-group compositions.
		swComponentTypes.add(new ASRCompositionSwComponentType(getModel(), this, getModel().getCfg(), functionFBlocks, basisFBlocks));
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {

		// When this is false, nothing is added to ARPACKAGES, even though the compositions were
		// already built in the constructor.
		if (context.exportFiona()) {
			final ARPACKAGE componentTypesPackage = registerForUUID(context, packages.addNewARPACKAGE());
			componentTypesPackage.addNewSHORTNAME().setStringValue(getShortName());
			final ARPACKAGE.ELEMENTS elems = componentTypesPackage.addNewELEMENTS();
			for (final ASRCompositionSwComponentType s : swComponentTypes) {
				s.export(context, elems);
			}
		}
	}

}
