package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "InvalidValues".
 *
 */
public class PackageInvalidValues extends AbstractPackage {
	/**
	 * Only the short name is set; no UUID discriminator is set and nothing is collected.
	 */
	private static final String INVALID_VALUES = "InvalidValues";

	/**
	 * Constructor
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageInvalidValues(AutosarExportModel41 model, AbstractModelElement parent) {
		super(model, parent);
		setShortNameFromConstant(INVALID_VALUES);
	}

	/**
	 * Nothing is exported for this package.
	 *
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
	}
}
