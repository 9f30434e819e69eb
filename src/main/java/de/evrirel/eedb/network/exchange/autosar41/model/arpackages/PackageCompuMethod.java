/*
 * Builds the ARPACKAGE whose short name and UUID discriminator are "Semantics". It holds one
 * CompuMethod for each valid signal that has at least one logical or physical encoding.
 * exportInternal writes the short name and exports the methods into ELEMENTS, in signal order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.CompuMethod;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageCompuMethod extends AbstractPackage {

	private final static String COMPU_METHOD = "Semantics";
	private final List<CompuMethod> compuMethods = new ArrayList<CompuMethod>();

	public PackageCompuMethod(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(COMPU_METHOD);
		setUuidDiscriminator(COMPU_METHOD);
		for (final Signal signal : model.getValidSignals()) {
			// A signal with no logical and no physical encodings gets no CompuMethod.
			// PackageConstraints uses the same condition, so both packages cover the same signals.
			if (!signal.getLogicalEncodings().isEmpty() || !signal.getPhysicalEncodings().isEmpty()) {
				compuMethods.add(new CompuMethod(model, this, signal));
			}
		}
	}

	@Override
	public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
		// The package element is registered for its UUID before it is filled.
		final ARPACKAGE compuMethodPackage = registerForUUID(context, packages.addNewARPACKAGE());
		compuMethodPackage.addNewSHORTNAME().setStringValue(getShortName());
		final ARPACKAGE.ELEMENTS elements = compuMethodPackage.addNewELEMENTS();

		for (final CompuMethod compuMethod : compuMethods) {
			compuMethod.export(context, elements);
		}
	}

}
