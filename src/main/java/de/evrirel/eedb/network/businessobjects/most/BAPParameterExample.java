package de.evrirel.eedb.network.businessobjects.most;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class BAPParameterExample.
 */
public class BAPParameterExample 
{

    /** The bap parameters. */
    private Collection<BAPParameter> bapParameters = new ArrayList<BAPParameter>();

    /** The units. */
    private Collection<MOSTUnit> units = new ArrayList<MOSTUnit>();

    /** The bap parameter default. */
    private BAPParameter bapParameterDefault;

    /** The bap parameter number1. */
    private BAPParameter bapParameterNumber1;

    /** The unit cm. */
    private MOSTUnit unitCm;

    /**
     * Gets the {@link #bapParameterDefault}.
     *
     * @return the {@link #bapParameterDefault}
     */
    public BAPParameter getBAPParameterDefault() 
    {
        if (bapParameterDefault == null) {
            bapParameterDefault = new BAPParameter("bapParameterDefault");
        }
        return bapParameterDefault;
    }

    /**
     * Gets the {@link #bapParameterNumber1}.
     *
     * @return the {@link #bapParameterNumber1}
     */
    public BAPParameter getBAPParameterNumber1() 
    {
        if (bapParameterNumber1 == null) 
        {
            bapParameterNumber1 = new BAPParameter("bapParameterNumber1");

            // If the lookup fails, numberType stays null and the property is built with a null
            // type.
            BAPParameterType numberType = null;
            try 
            {
                numberType = BAPParameterType.named("Number");
            } 
            catch (ParameterTypeException e) 
            {
                e.printStackTrace();
            }
            ParameterNumberProperty parameterNumberProperty = new ParameterNumberProperty(numberType);
            bapParameterNumber1.resetProperty(parameterNumberProperty);

            parameterNumberProperty.setUnit(getUnitCm());
            // Exponent 2, step 1 and range 2 to 12, all in cm. The meaning of the exponent is
            // decided by ParameterNumberProperty.
            parameterNumberProperty.setExponent(new BigInteger("2"));
            parameterNumberProperty.setStep(BigInteger.ONE);
            NumberBigIntegerRange range = new NumberBigIntegerRange();

            range.setLowestValue(BigInteger.valueOf(2));
            range.setHighestValue(BigInteger.valueOf(12));
            parameterNumberProperty.addRange(range);
        }
        return bapParameterNumber1;
    }

    /**
     * Gets the {@link #bapParameters}.
     *
     * @return the {@link #bapParameters}
     */
    public Collection<BAPParameter> getBAPParameters() 
    {
        return bapParameters;
    }

    /**
     * Gets the {@link #units}.
     *
     * @return the {@link #units}
     */
    public Collection<MOSTUnit> getUnits() 
    {
        return units;
    }

    /**
     * Gets the {@link #unitCm}.
     *
     * @return the {@link #unitCm}
     */
    public MOSTUnit getUnitCm() 
    {
        if (unitCm == null) {
            unitCm = new MOSTUnit("cm", "cmCode", "cmId", "group1");
        }
        return unitCm;
    }

    /**
     * The {@link #bapParameterExample1}.
     */
    private static BAPParameterExample bapParameterExample1;

    /**
     * Gets the {@link #bapParameterExample1}.
     *
     * @return the {@link #bapParameterExample1}
     */
    public static BAPParameterExample getBapParameterExample1() 
    {
        // This is a lazily built static singleton. It is not synchronized, so concurrent first
        // calls can build it twice.
        if (bapParameterExample1 == null) 
        {
            bapParameterExample1 = new BAPParameterExample();
            // Uses the getters so that the collections and the getters share the same objects.
            bapParameterExample1.bapParameters.add(bapParameterExample1.getBAPParameterDefault());
            bapParameterExample1.bapParameters.add(bapParameterExample1.getBAPParameterNumber1());
            bapParameterExample1.units.add(bapParameterExample1.getUnitCm());
        }
        return bapParameterExample1;
    }
}
