package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.gateway.ASRGateway;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "Gateway".
 *
 */
public class PackageGateway extends AbstractPackage {
	private static final String GATEWAY = "Gateway";
	List<ASRGateway> gateways = new ArrayList<ASRGateway>();

	/**
	 * Constructor 
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageGateway(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(GATEWAY);

		// ECUs are taken in the order the model returns them, without sorting, so gateway order
		// follows the model.
		for (ECU ecu : model.getAllObjects(ECU.class)) {
			// An ECU qualifies only if it is a gateway in this configuration and has at least one
			// bus supported for ASR41; a gateway on unsupported busses only is skipped.
			if ((ecu.isGateway(model.getCfg())) && (!model.getSupportedBusses(ecu.getBusses(model.getCfg()), AutosarExportHelper.ASRType.ASR41).isEmpty())) {
				gateways.add(new ASRGateway(model, this, ecu));
			}
		}
		setUuidDiscriminator(GATEWAY);
	}

	/**
	 * Writes the package into the given AUTOSAR XML file.
	 *
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE gatewayPackage = registerForUUID(context, packages.addNewARPACKAGE());
		gatewayPackage.addNewSHORTNAME().setStringValue(getShortName());
		// The ELEMENTS container is always created, so a model without gateways still yields an
		// empty Gateway package.
		ARPACKAGE.ELEMENTS elems = gatewayPackage.addNewELEMENTS();
		for (ASRGateway gateway : gateways) {
			gateway.export(context, elems);
		}
	}
}
