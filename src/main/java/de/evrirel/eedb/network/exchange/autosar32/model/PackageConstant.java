/*
 * Top-level package for constant specifications, one for each valid signal that has both an
 * initial value and a length. The signal length picks the kind of constant. export322 writes the
 * constants that pass the ECU filter into one package.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.constant.AbstractConstantSpecification;
import de.evrirel.eedb.network.exchange.autosar32.model.constant.BooleanConstantSpecification;
import de.evrirel.eedb.network.exchange.autosar32.model.constant.IntegerConstantSpecification;
import de.evrirel.eedb.network.exchange.autosar32.model.constant.OpaqueConstantSpecification;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

public class PackageConstant extends AbstractPackage {

    private static final String CONSTANT = "Constant";

    private final List<AbstractConstantSpecification> constantSpecs;

    public PackageConstant(AutosarExportModel32 _model, AbstractModelElement parent) {
        super(_model, parent);
        setShortNameFromConstant(CONSTANT);
        constantSpecs = new ArrayList<>();
        for (Signal signal : _model.getValidSignals()) {
            // Signals that lack an initial value in the configuration, or lack a length, get no
            // constant.
            if ((signal.getInitValue(_model.getCfg()) != null) && (signal.getLength() != null)) {
                // A length of 1 or less gives a boolean, 2 to 32 an integer, and anything longer
                // an opaque constant. For example, lengths 1, 8 and 64 give boolean, integer and
                // opaque.
                if (signal.getLength().intValue() <= 1) {
                    constantSpecs.add(new BooleanConstantSpecification(_model, this, signal));
                } else if (signal.getLength().intValue() <= 32) {
                    constantSpecs.add(new IntegerConstantSpecification(_model, this, signal));
                } else {
                    constantSpecs.add(new OpaqueConstantSpecification(_model, this, signal));
                }
            }
        }
        setUuidDiscriminator(CONSTANT);
    }

    public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
        ARPACKAGE constantsPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
        constantsPackage.setSHORTNAME(getShortName());
        ARPACKAGE.ELEMENTS elems = constantsPackage.addNewELEMENTS();
        for (AbstractConstantSpecification constSpec : constantSpecs) {
            // The ELEMENTS block is added even when every constant is filtered out.
            if (constSpec.isInEcuExtract(_context)) {
                constSpec.export322(_context, elems);
            }
        }
    }
}
