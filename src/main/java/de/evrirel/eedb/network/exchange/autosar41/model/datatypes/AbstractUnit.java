/*
 * Base for exported units built from a MOSTUnit. For an SI unit, the constructor reads the seven
 * base-dimension exponents. For any other unit, it reads the factor and offset from SI, the
 * display name, and a reference to the physical dimension. Subclasses read the protected and
 * package fields when they export. Equality and hashing depend only on the concrete class and the
 * display name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import org.autosar.schema.r40.ARPACKAGE;

public abstract class AbstractUnit extends AbstractModelElement<ARPACKAGE.ELEMENTS> {
    private static final String UNIT_OFFSET_SI_TO_UNIT2 = "UNIT:OFFSET-SI-TO-UNIT";
    private static final String UNIT_FACTOR_SI_TO_UNIT2 = "UNIT:FACTOR-SI-TO-UNIT";
    private static final String UNIT_OFFSET_SI_TO_UNIT = "unit.offsetSiToUnit";
    private static final String UNIT_FACTOR_SI_TO_UNIT = "unit.factorSiToUnit";
    /**
     * Prefix joined to a physical dimension's short name to form physicalDimensionRef.
     */
    protected static final String PD = "PD_";

    /**
     * Stays null for SI units, and also when the dimension is missing or inactive in the model's
     * configuration. Otherwise it is PD_ plus the dimension's short name; for example, a dimension
     * named Length gives PD_Length.
     */
    String physicalDimensionRef;
    String displayName;

    /**
     * Only one group is filled: factor and offset for non-SI units, or the exponents for SI units.
     * The other group stays null.
     */
    protected Double siToUnitFactor;
    protected Double siToUnitOffset;
    protected Double expLength;
    protected Double expMass;
    protected Double expTime;
    protected Double expCurrent;
    protected Double expTemperature;
    protected Double expMolarAmount;
    protected Double expLuminIntensity;

    private final boolean siUnit;

    public AbstractUnit(AutosarExportModel41 model, AbstractModelElement parent, IBusFilter busFilter,
            IEcuFilter ecuFilter, MOSTUnit unit) {
        // The CPU-port filter comes from the port the model associates with this unit.
        super(model, parent, busFilter, ecuFilter, FilterFactory.createCPUPortFilter(model.getCpuPortByUnit(unit)), unit);
        initVersion(unit);
        this.siUnit = unit.isSiUnit();

        if (siUnit) {
            this.expLength = unit.getLengthExp();
            this.expMass = unit.getMassExp();
            this.expTime = unit.getTimeExp();
            this.expCurrent = unit.getCurrentExp();
            this.expTemperature = unit.getTemperatureExp();
            this.expMolarAmount = unit.getMolarAmountExp();
            this.expLuminIntensity = unit.getLuminousIntensityExp();
        } else {
            this.siToUnitFactor = unit.getFactorSiToUnit();
            this.siToUnitOffset = unit.getOffsetSiToUnit();
            displayName = unit.getDisplayName();
            if (unit.getPhysicalDimension() != null
                    && unit.getPhysicalDimension().isActive(model.getCfg())) {
                this.physicalDimensionRef =
                        new StringBuilder(PD).append(getShortNameFromElement(unit.getPhysicalDimension())).toString();
            }
        }
    }



    /**
     * Uses displayName only, and that is null for every SI unit, so a null name yields 31 * 1 + 0
     * = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        return result;
    }

    /**
     * Two units of the same concrete class are equal when their display names match, with two
     * nulls counting as a match. Factors, offsets and exponents are not compared, so any two SI
     * units of one class are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractUnit other = (AbstractUnit) obj;
        if (displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }
}
