/*
 * Defines the fixed set of base types for the "BaseTypes" package. The constructor always creates
 * the same eleven BaseType entries, each with a name, a bit size and an encoding: unsigned and
 * two's-complement integers of 8, 16 and 32 bits, generic signed and unsigned integers, two IEEE
 * 754 float types and a boolean. export322 writes one ARPACKAGE holding these types in list order.
 * Nothing here depends on the signals being exported.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.datatypes.BaseType.BASETYPE_ENCONDIG;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;

/**
 * Exports the base types package.
 */
public class SubPackageBaseTypes extends AbstractModelElement
{
    /**
     * These public constants are the names passed to the BaseType entries below.
     */
    public static final String BOOLEAN = "boolean";
    public static final String FLOAT64 = "float64";
    public static final String FLOAT32 = "float32";
    public static final String SINT = "signed_integer";
    public static final String UINT = "unsigned_integer";
    public static final String SINT32 = "sint32";
    public static final String UINT32 = "uint32";
    public static final String SINT16 = "sint16";
    public static final String UINT16 = "uint16";
    public static final String SINT8 = "sint8";
    public static final String UINT8 = "uint8";
    /**
     * The list order is the export order.
     */
    public final List<BaseType> baseTypes = new ArrayList<>();

    public SubPackageBaseTypes(final AutosarExportModel32 _model, final AbstractModelElement _parent)
    {
        super(_model, _parent);
        // The short name and the UUID discriminator are both the constant "BaseTypes", so neither
        // depends on the model's contents.
        setShortNameFromConstant("BaseTypes");
        setUuidDiscriminator("BaseTypes");
        baseTypes.add(new BaseType(_model, this, UINT8, 8, BASETYPE_ENCONDIG.NONE));
        baseTypes.add(new BaseType(_model, this, SINT8, 8, BASETYPE_ENCONDIG.TWO_C));
        baseTypes.add(new BaseType(_model, this, UINT16, 16, BASETYPE_ENCONDIG.NONE));
        baseTypes.add(new BaseType(_model, this, SINT16, 16, BASETYPE_ENCONDIG.TWO_C));
        baseTypes.add(new BaseType(_model, this, UINT32, 32, BASETYPE_ENCONDIG.NONE));
        baseTypes.add(new BaseType(_model, this, SINT32, 32, BASETYPE_ENCONDIG.TWO_C));
        // The generic unsigned and signed integer types are 32 bits wide. They have the same size
        // and encoding as uint32 and sint32 but are separate entries.
        baseTypes.add(new BaseType(_model, this, UINT, 32, BASETYPE_ENCONDIG.NONE));
        baseTypes.add(new BaseType(_model, this, SINT, 32, BASETYPE_ENCONDIG.TWO_C));
        baseTypes.add(new BaseType(_model, this, FLOAT32, 32, BASETYPE_ENCONDIG.IEEE754));
        baseTypes.add(new BaseType(_model, this, FLOAT64, 64, BASETYPE_ENCONDIG.IEEE754));
        // The boolean is 8 bits with no encoding, the same layout as uint8.
        baseTypes.add(new BaseType(_model, this, BOOLEAN, 8, BASETYPE_ENCONDIG.NONE));
    }

    /**
     * Exports this {@link SubPackageBaseTypes} to a new {@link ARPACKAGE}
     * element.
     *
     * @param _subPackages
     *            The parent of the {@link ARPACKAGE} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.SUBPACKAGES _subPackages)
    {
        // The new package is registered for a UUID before its short name is set.
        final ARPACKAGE baseTypeSubPackage = registerForUUID(_context, _subPackages.addNewARPACKAGE());
        baseTypeSubPackage.setSHORTNAME(getShortName());

        final ARPACKAGE.ELEMENTS elements = baseTypeSubPackage.addNewELEMENTS();
        // Every base type is exported. Unlike the other data-type subpackages, there is no
        // isInEcuExtract filter here.
        for (final BaseType baseType : baseTypes)
        {
            baseType.export322(_context, elements);
        }
    }
}
