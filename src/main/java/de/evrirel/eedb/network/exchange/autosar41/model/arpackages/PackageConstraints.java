/*
 * Builds the Constraints ARPACKAGE. It holds one DataConstr for each valid signal that has logical
 * or physical encodings, and these are exported into ELEMENTS in the order of getValidSignals().
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.DataConstr;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageConstraints extends AbstractPackage {

	private final static String CONST = "Constraints";
	private final List<DataConstr> dataConstrs = new ArrayList<DataConstr>();

	public PackageConstraints(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(CONST);
		for (final Signal signal : model.getValidSignals()) {
			// The condition is the same as in PackageCompuMethod. A signal qualifies when either
			// encoding list is non-empty; a signal with both lists empty produces no constraint.
			if (!signal.getLogicalEncodings().isEmpty() || !signal.getPhysicalEncodings().isEmpty()) {
				dataConstrs.add(new DataConstr(model, this, signal));
			}
		}
		setUuidDiscriminator(CONST);
	}

	@Override
	public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
		// The package is registered for its UUID and named before any DataConstr writes into its
		// ELEMENTS.
		final ARPACKAGE constraintsPackage = registerForUUID(context, packages.addNewARPACKAGE());
		constraintsPackage.addNewSHORTNAME().setStringValue(getShortName());
		final ARPACKAGE.ELEMENTS elements = constraintsPackage.addNewELEMENTS();
		for (final DataConstr c : dataConstrs) {
			c.export(context, elements);
		}
	}

}
