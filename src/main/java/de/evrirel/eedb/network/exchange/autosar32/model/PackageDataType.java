/*
 * Top-level package for data types. The constructor creates five fixed sub-packages, plus one data
 * type for each valid signal that the export helper classifies as boolean, integer or opaque.
 * export322 first writes the signal data types that pass the ECU filter as the package's elements.
 * It then lets each sub-package write into one SUBPACKAGES block, in the order they were created.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.AbstractSignalDataType;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.BooleanSignalDataType;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.IntegerSignalDataType;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.OpaqueSignalDataType;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.SubPackageBaseTypes;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.SubPackageConstraints;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.SubPackagePhysicalDimension;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.SubPackageSemantics;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.SubPackageUnit;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

public class PackageDataType extends AbstractPackage {

    private static final String DATA_TYPE = "DataType";
    private final SubPackageBaseTypes packageBaseTypes;
    private final SubPackageConstraints packageConstraints;
    /**
     * Holds at most one data type per valid signal, in the order getValidSignals returns them.
     */
    private final List<AbstractSignalDataType> signalDataTypes = new ArrayList<>();
    private final SubPackageSemantics packageSemantics;
    private final SubPackageUnit packageUnit;
    private final SubPackagePhysicalDimension packagePhysicalDimension;

    public PackageDataType(AutosarExportModel32 _model, AbstractModelElement parent) {
        super(_model, parent);
        setShortNameFromConstant(DATA_TYPE);

        packageBaseTypes = new SubPackageBaseTypes(_model, this);
        packageConstraints = new SubPackageConstraints(_model, this);
        packageSemantics = new SubPackageSemantics(_model, this);
        packageUnit = new SubPackageUnit(_model, this);
        packagePhysicalDimension = new SubPackagePhysicalDimension(_model, this);
        for (Signal signal : _model.getValidSignals()) {
            // The checks run in order and the first match wins, so a boolean signal never also
            // gets an integer or opaque type. A signal that matches none of the three gets no data
            // type here.
            if (AutosarExportHelper.isBooleanSignal(signal)) {
                signalDataTypes.add(new BooleanSignalDataType(_model, this, signal));
            } else if (AutosarExportHelper.isIntegerSignal(signal)) {
                signalDataTypes.add(new IntegerSignalDataType(_model, this, signal));
            } else if (AutosarExportHelper.isOpaqueSignal(signal)) {
                signalDataTypes.add(new OpaqueSignalDataType(_model, this, signal));
            }
        }
        setUuidDiscriminator(DATA_TYPE);
    }

    public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
        ARPACKAGE dataTypePackage = registerForUUID(_context, tlp.addNewARPACKAGE());
        dataTypePackage.setSHORTNAME(getShortName());
        ARPACKAGE.ELEMENTS elems = dataTypePackage.addNewELEMENTS();
        // Only the signal data types are filtered at this level.
        for (AbstractSignalDataType signalDT : signalDataTypes) {
            if (signalDT.isInEcuExtract(_context)) {
                signalDT.export322(_context, elems);
            }
        }
        // The sub-packages come after the elements and are called without a filter check here,
        // each receiving the same context and SUBPACKAGES block.
        ARPACKAGE.SUBPACKAGES subPackages = dataTypePackage.addNewSUBPACKAGES();
        packageBaseTypes.export322(_context, subPackages);
        packageConstraints.export322(_context, subPackages);
        packageSemantics.export322(_context, subPackages);
        packageUnit.export322(_context, subPackages);
        packagePhysicalDimension.export322(_context, subPackages);
    }
}
