/*
 * Builds the AUTOSAR "ECU" package with one EcuInstance for each ECU attached to at least one ASR
 * 4.1 supported bus. Instances are exported in the order the model returned the ECUs. Each
 * exported ECU is also checked for inconsistent LIN parameters. acceptException narrows which
 * check failures count when the export is filtered to certain ECUs.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar32.model.AutosarCheckException;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarContext;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageEcu extends AbstractPackage {
	private static final String ECU = "ECU";
	private final List<EcuInstance> ecuInstances = new ArrayList<>();

	public PackageEcu(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(ECU);
		for (ECU ecu : model.getAllObjects(ECU.class)) {
			// only ECUs attached to at least one bus supported by ASR 4.1 are exported
			if (!model.getSupportedBusses(ecu.getBusses(model.getCfg()), AutosarExportHelper.ASRType.ASR41).isEmpty()) {
				ecuInstances.add(new EcuInstance(model, this, ecu));
				// The LIN check runs only for ECUs that are exported.
				performCheck(GlobalChecks.INCONSISTENT_LIN_PARAMETERS.class, ecu);
			}
		}
		setUuidDiscriminator(ECU);
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE ecuPackage = registerForUUID(context, packages.addNewARPACKAGE());
		ecuPackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS elems = ecuPackage.addNewELEMENTS();
		for (EcuInstance ecuInst : ecuInstances) {
			ecuInst.export(context, elems);
		}
	}

	@Override
	protected boolean acceptException(AutosarValidationException ex, CommonAutosarContext context) {
		// Requires an AutosarExportContext41; any other context type throws ClassCastException.
		AutosarExportContext41 ctx = (AutosarExportContext41) context;
		// With an ECU filter, a check exception is accepted only when its element ID is one of the
		// filtered ECU IDs. Other exceptions, and all exceptions without a filter, are accepted.
		if (ctx.isEcuFiltered() && ex instanceof AutosarCheckException) {
			return ctx.getEcuIdsUnsorted().contains(((AutosarCheckException) ex).getElementId());
		}
		return true;
	}
}
