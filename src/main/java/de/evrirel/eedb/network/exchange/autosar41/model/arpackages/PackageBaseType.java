/*
 * Builds the BaseType ARPACKAGE. The constructor creates one SwBaseType for each valid signal of
 * the model. exportInternal writes the package short name and then exports every base type into
 * ELEMENTS, in the order of getValidSignals().
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.SwBaseType;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageBaseType extends AbstractPackage {

	private final static String BASETYPE = "BaseType";
	private final List<SwBaseType> baseTypes = new ArrayList<SwBaseType>();

	public PackageBaseType(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(BASETYPE);
		for (final Signal signal : model.getValidSignals()) {
			// Types are not merged: each entry of getValidSignals() produces its own SwBaseType,
			// so the number of elements equals the number of signals.
			baseTypes.add(new SwBaseType(model, this, signal));
		}
		setUuidDiscriminator(BASETYPE);
	}

	@Override
	public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
		// The new ARPACKAGE is passed through registerForUUID, and the returned element is the one
		// that gets filled.
		final ARPACKAGE baseTypePackage = registerForUUID(context, packages.addNewARPACKAGE());
		baseTypePackage.addNewSHORTNAME().setStringValue(getShortName());
		final ARPACKAGE.ELEMENTS elements = baseTypePackage.addNewELEMENTS();
		for (final SwBaseType t : baseTypes) {
			t.export(context, elements);
		}
	}

}
