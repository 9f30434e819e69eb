/*
 * Sets "Constant" as the short name and the UUID discriminator. Its exportInternal leaves the
 * ARPACKAGES element unchanged, so an instance writes no ARPACKAGE.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import org.autosar.schema.r40.AUTOSAR;

public class PackageConstant extends AbstractPackage {
	private static final String CONSTANT = "Constant";

	public PackageConstant(AutosarExportModel41 model, AbstractModelElement parent) {
		super(model, parent);
		setShortNameFromConstant(CONSTANT);
		setUuidDiscriminator(CONSTANT);
	}

	@Override
	public void exportInternal(AutosarExportContext41 _context, AUTOSAR.ARPACKAGES packages) {

	}

}
