package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm.AsrNmConfig;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "NmConfig".
 *
 */
public class PackageNmConfig extends AbstractPackage {
	private static final String NM_CONFIG = "NmConfig";
	private final AsrNmConfig element; //!< Represents the NmConfig

	/**
	 * Constructor
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageNmConfig(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(NM_CONFIG);

		// Exactly one NmConfig element is built per package, and it is created before the UUID
		// discriminator is set.
		element = new AsrNmConfig(model, this);

		setUuidDiscriminator(NM_CONFIG);
	}

	/**
	 * Exports the NMConfig package
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE nmConfigPackage = registerForUUID(context, packages.addNewARPACKAGE());
		nmConfigPackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS elems = nmConfigPackage.addNewELEMENTS();

		// The single element always writes into a fresh ELEMENTS container.
		element.export(context, elems);
	}
}
