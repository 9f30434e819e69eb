package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * JPA entity stored in table M_UNIT, sharing its inheritance hierarchy with other StandardElement
 * rows and told apart by the discriminator value "MOSTUnit".
 */
@Entity
@Table(name = "M_UNIT")
@DiscriminatorValue("MOSTUnit")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTUnit extends StandardElement {
	/**
	 * A unit owns no versioned children, so this stays empty and getChildrenVersions returns an
	 * empty set to match.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	/**
	 * Types whose versions depend on a unit; getParentVersions collects instances reached through
	 * the back-reference sets.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { Signal.class, SignalEncoding.class,
			BAPParameter.class, MOSTParameter.class };

	/**
	 * Attribute names compared when diffing two units; a field missing from this list is ignored
	 * in diffs.
	 */
	public static final String[] DIFF_ATTRIBUTES = { "group", "unitId", "code" };

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

    /**
     * Inverse side of SignalEncodingPhysicalRange.unit; the range owns the foreign key, so
     * changing this set alone writes nothing.
     */
    @OneToMany(targetEntity = SignalEncodingPhysicalRange.class, mappedBy = "unit")
    private Set<SignalEncodingPhysicalRange> backSignalEncodingPhysicalRanges;

	@OneToMany(targetEntity = ParameterNumberProperty.class, mappedBy = "unit")
	private Set<ParameterNumberProperty> backParameterNumberProperties;

    /** This Str represents the group the unit belongs to*/
	@Column(name = "GROUP_NAME")
	private String group;

    /** This str has nothing to do with the DB-ID, but is a unique String to identify a unit*/
	@Column(name = "UNIT_ID")
	private String unitId;

    /** The unit as string, for example "°C" (UTF-8 included symbols are allowed)*/
	@Column(name = "CODE")
	private String code;

	/**
	 * Inverse of physicalDimension: the units that point at this unit as their dimension.
	 */
	@OneToMany(targetEntity = MOSTUnit.class, mappedBy = "physicalDimension")
	private Set<MOSTUnit> backPhysicalDimensions;

	@ManyToOne(targetEntity = MOSTUnit.class)
	@JoinColumn(name = "PHYSICAL_DIMENSION_ID")
	private MOSTUnit physicalDimension;

	/**
	 * Stored through the converter named "BooleanConverter"; primitive, so a null column value
	 * cannot be held here.
	 */
	@Column(name = "IS_SI_UNIT")
	@Convert("BooleanConverter")
	private boolean siUnit = false;

	@Column(name = "SHORT_NAME")
	private String shortName;

	@Column(name = "LONG_NAME")
	private String longName;

	@Column(name = "DISPLAY_NAME")
	private String displayName;

	@Column(name = "FACTOR_SI_TO_UNIT")
	private Double factorSiToUnit;

	@Column(name = "OFFSET_SI_TO_UNIT")
	private Double offsetSiToUnit;

	@Column(name = "LENGTH_EXP")
	private Double lengthExp;

	@Column(name = "MASS_EXP")
	private Double massExp;

	@Column(name = "TIME_EXP")
	private Double timeExp;

	@Column(name = "CURRENT_EXP")
	private Double currentExp;

	@Column(name = "TEMPERATURE_EXP")
	private Double temperatureExp;

	@Column(name = "MOLAR_AMOUNT_EXP")
	private Double molarAmountExp;

	@Column(name = "LUMINOUS_INTENSITY_EXP")
	private Double luminousIntensityExp;

	/**
     * Needed for JPA
     */
    public MOSTUnit() {
		super();
	}

	public MOSTUnit(String pName) {
		super(pName);
	}

	public MOSTUnit(String pName, String pCode, String pUnitId, String unitgroup) {
		super(pName);
        this.code = pCode;
        this.unitId = pUnitId;
        this.group = unitgroup;
	}

    /**
     * The back-reference sets are created here rather than at declaration; until this runs they
     * are null, and every getter and loop over them would throw.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        this.backSignalEncodingPhysicalRanges = new HashSet<>();
		this.backParameterNumberProperties = new HashSet<>();
		this.backPhysicalDimensions = new HashSet<>();
    }

	/**
	 * Gathers the objects whose versions depend on this unit: encoding attributes of ranges,
	 * parameters of number properties, and units using this one as their dimension. Null links are
	 * skipped.
	 */
	@Override
	public Collection<Element> getParentVersions() {
		Collection<Element> res = new ArrayList<>();
        for (SignalEncodingPhysicalRange r : this.getSignalEncodingPhysicalRanges()) {
            if (r.getSignalEncodingAttributes() != null) {
				res.add(r.getSignalEncodingAttributes());
            }
        }
		for (ParameterNumberProperty p : this.getParameterNumberProperties()) {
            if (p.getParameter() != null) {
				res.add(p.getParameter());
			}
		}
		for (MOSTUnit unit : this.getBackPhysicalDimension()) {
			if (unit != null) {
				res.add(unit);
			}
		}
		return res;
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	/**
	 * Detaches every range and number property from this unit before it goes away. The sets are
	 * copied first because setUnit(null) calls back into primRemove and would otherwise change the
	 * set mid-iteration. Each object is registered with the factory first so the change is made on
	 * its working copy.
	 */
	@Override
	public void release(final Factory reg) {
        super.release(reg);
        for (SignalEncodingPhysicalRange s : new ArrayList<>(this.backSignalEncodingPhysicalRanges)) {
            SignalEncodingPhysicalRange range = reg.registerObject(s);
			range.setUnit(null);
		}
		for (ParameterNumberProperty s : new ArrayList<>(this.backParameterNumberProperties)) {
            ParameterNumberProperty range = reg.registerObject(s);
			range.setUnit(null);
        }
    }

	/**
	 * An empty or unset unit id never conflicts. Otherwise it is unique when no other unit in the
	 * configuration, as judged by isSame, shares it; the lookup reads every unit, so its cost
	 * grows with the configuration.
	 */
	public boolean hasUniqueId(final de.evrirel.eedb.network.factory.Factory fct) {
		if (this.getUnitId() == null || this.getUnitId().isEmpty()) {
			return true;
        }
		for (MOSTUnit unit : fct.readAllObjectsFromConfiguration(MOSTUnit.class)) {
			if (!unit.isSame(this)) {
				if ((this.getUnitId().equals(unit.getUnitId()))) {
					return false;
				}
            }
        }
		return true;
    }

    public Collection<SignalEncodingPhysicalRange> getSignalEncodingPhysicalRanges() {
        return this.backSignalEncodingPhysicalRanges;
    }

    /** This method primary should not be used, because the bidirectional
     *  connection is handled in SignalEncodingPhysicalRange.setUnit(). Preferably use
     *  xxxSignalEncodingPhysicalRange.setUnit(unit), which in turn calls this method.
     */
    public void primAddSignalEncodingPhysicalRange(SignalEncodingPhysicalRange r) {
        if (!this.getSignalEncodingPhysicalRanges().contains(r)) {
            this.backSignalEncodingPhysicalRanges.add(r);
        }
    }

    /** This method primary should not be used, because the bidirectional
     *  connection is handled in SignalEncodingPhysicalRange.setUnit(). Preferably use
     *  xxxSignalEncodingPhysicalRange.setUnit(unit), which in turn calls this method.
     */
    public void primRemoveSignalEncodingPhysicalRange(SignalEncodingPhysicalRange r) {
        if (this.getSignalEncodingPhysicalRanges().contains(r)) {
            this.backSignalEncodingPhysicalRanges.remove(r);
        }
    }

	public Collection<ParameterNumberProperty> getParameterNumberProperties() {
		return this.backParameterNumberProperties;
	}

	/** This method primary should not be used, because the bidirectional
	 *  connection is handled in ParameterNumberProperty.setUnit(). Preferably use
	 *  xxxParameterNumberProperty.setUnit(unit), which in turn calls this method.
	 */
	public void primAddParameterNumberProperty(ParameterNumberProperty r) {
		if (!this.getParameterNumberProperties().contains(r)) {
			this.backParameterNumberProperties.add(r);
		}
	}

	/** This method primary should not be used, because the bidirectional
	 *  connection is handled in ParameterNumberProperty.setUnit(). Preferably use
	 *  xxxParameterNumberProperty.setUnit(unit), which in turn calls this method.
	 */
	public void primRemoveParameterNumberProperty(ParameterNumberProperty r) {
		if (this.getParameterNumberProperties().contains(r)) {
			this.backParameterNumberProperties.remove(r);
		}
	}

	/**
	 * Never returns null; an unset code reads as an empty string, so a null code and an empty one
	 * look alike.
	 */
	public String getCode() {
		return code == null ? "" : code;
	}

	public String getGroup() {
		return group == null ? "" : group;
	}

	/**
	 * Never null; hasUniqueId depends on this when it checks isEmpty.
	 */
	public String getUnitId() {
		return unitId == null ? "" : unitId;
	}

	/**
	 * Method for internal comparison of unit id, code and name.
	 * 
	 * @param pUnit
	 * @param pComparisonContext
	 * @return true, if the objects are the same.
	 */
	private boolean isEqualTo(MOSTUnit pUnit, AbstractComparisonContext pComparisonContext) {
		if (this.getUnitId() == null) {
			if (pUnit.getUnitId() != null) {
				return false;
			}
		} else if (!this.getUnitId().equals(pUnit.getUnitId())) {
			return false;
		}
		if (this.getCode() == null) {
			if (pUnit.getCode() != null) {
				return false;
			}
		} else if (!this.getCode().equals(pUnit.getCode())) {
			return false;
		}
		if (this.getName() == null) {
			if (pUnit.getName() != null) {
				return false;
			}
		} else if (!this.getName().equals(pUnit.getName())) {
			return false;
		}
		return true;
	}

	/**
	 * Only calls {@link #isEqualTo(MOSTUnit, AbstractComparisonContext)} if obj
	 * is a {@link MOSTUnit}, otherwise false.
	 * 
	 * @param pObj
	 * @param pComparisonContext
	 * @return true, if the objects are the same.
	 */
	@Override
	public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
		if (this == pObj) {
			return true;
		}
		if (pObj == null) {
			return false;
		}
		if (pObj instanceof MOSTUnit) {
			return isEqualTo((MOSTUnit) pObj, pComparisonContext);
        }
        return false;
    }

	public void setCode(String code) {
		this.code = code;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

    /**
     * May return null when the name is unset.
     */
    @Override
    public String toString() {
        return this.getName();
    }

    /**
	 * @return the backSignalEncodingPhysicalRanges
	 */
	public final Set<SignalEncodingPhysicalRange> getBackSignalEncodingPhysicalRanges() {
		return backSignalEncodingPhysicalRanges;
	}

	/**
	 * @param backSignalEncodingPhysicalRanges
	 *          the backSignalEncodingPhysicalRanges to set
	 */
	public final void setBackSignalEncodingPhysicalRanges(final Set<SignalEncodingPhysicalRange> backSignalEncodingPhysicalRanges) {
		this.backSignalEncodingPhysicalRanges = backSignalEncodingPhysicalRanges;
	}

	/**
	 * @return the backParameterNumberProperties
	 */
	public final Set<ParameterNumberProperty> getBackParameterNumberProperties() {
		return backParameterNumberProperties;
	}

	/**
	 * @param backParameterNumberProperties
	 *          the backParameterNumberProperties to set
	 */
	public final void setBackParameterNumberProperties(final Set<ParameterNumberProperty> backParameterNumberProperties) {
		this.backParameterNumberProperties = backParameterNumberProperties;
	}

	public final Set<MOSTUnit> getBackPhysicalDimension() {
		return backPhysicalDimensions;
	}

	/**
	 * Sets the backPhysicalDimensions collection despite the different setter name.
	 */
	public final void setUnitsUnderPhysicalDimension(final Set<MOSTUnit> backPhysicalDimension) {
		this.backPhysicalDimensions = backPhysicalDimension;
	}

	/**
	 * @return the physicalDimension
	 */
	public final MOSTUnit getPhysicalDimension() {
		return physicalDimension;
	}

	/**
	 * @param physicalDimension
	 *          the physicalDimension to set
	 */
	public final void setPhysicalDimension(final MOSTUnit physicalDimension) {
		this.physicalDimension = physicalDimension;
	}

	/**
	 * @return the shortName
	 */
	public final String getShortName() {
		return shortName;
	}

	/**
	 * @param shortName
	 *          the shortName to set
	 */
	public final void setShortName(final String shortName) {
		this.shortName = shortName;
	}

	/**
	 * @return the longName
	 */
	public final String getLongName() {
		return longName;
	}

	/**
	 * @param longName
	 *          the longName to set
	 */
	public final void setLongName(final String longName) {
		this.longName = longName;
	}

	/**
	 * @return the displayName
	 */
	public final String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *          the displayName to set
	 */
	public final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the factorSiToUnit
	 */
	public final Double getFactorSiToUnit() {
		return factorSiToUnit;
	}

	/**
	 * @param factorSiToUnit
	 *          the factorSiToUnit to set
	 */
	public final void setFactorSiToUnit(final Double factorSiToUnit) {
		this.factorSiToUnit = factorSiToUnit;
	}

	/**
	 * @return the offsetSiToUnit
	 */
	public final Double getOffsetSiToUnit() {
		return offsetSiToUnit;
	}

	/**
	 * @param offsetSiToUnit
	 *          the offsetSiToUnit to set
	 */
	public final void setOffsetSiToUnit(final Double offsetSiToUnit) {
		this.offsetSiToUnit = offsetSiToUnit;
	}

	/**
	 * @return the lengthExp
	 */
	public final Double getLengthExp() {
		return lengthExp;
	}

	/**
	 * @param lengthExp
	 *          the lengthExp to set
	 */
	public final void setLengthExp(final Double lengthExp) {
		this.lengthExp = lengthExp;
	}

	/**
	 * @return the massExp
	 */
	public final Double getMassExp() {
		return massExp;
	}

	/**
	 * @param massExp
	 *          the massExp to set
	 */
	public final void setMassExp(final Double massExp) {
		this.massExp = massExp;
	}

	/**
	 * @return the timeExp
	 */
	public final Double getTimeExp() {
		return timeExp;
	}

	/**
	 * @param timeExp
	 *          the timeExp to set
	 */
	public final void setTimeExp(final Double timeExp) {
		this.timeExp = timeExp;
	}

	/**
	 * @return the currentExp
	 */
	public final Double getCurrentExp() {
		return currentExp;
	}

	/**
	 * @param currentExp
	 *          the currentExp to set
	 */
	public final void setCurrentExp(final Double currentExp) {
		this.currentExp = currentExp;
	}

	/**
	 * @return the temperatureExp
	 */
	public final Double getTemperatureExp() {
		return temperatureExp;
	}

	/**
	 * @param temperatureExp
	 *          the temperatureExp to set
	 */
	public final void setTemperatureExp(final Double temperatureExp) {
		this.temperatureExp = temperatureExp;
	}

	/**
	 * @return the molarAmountExp
	 */
	public final Double getMolarAmountExp() {
		return molarAmountExp;
	}

	/**
	 * @param molarAmountExp
	 *          the molarAmountExp to set
	 */
	public final void setMolarAmountExp(final Double molarAmountExp) {
		this.molarAmountExp = molarAmountExp;
	}

	/**
	 * @return the luminousIntensityExp
	 */
	public final Double getLuminousIntensityExp() {
		return luminousIntensityExp;
	}

	/**
	 * @param luminousIntensityExp
	 *          the luminousIntensityExp to set
	 */
	public final void setLuminousIntensityExp(final Double luminousIntensityExp) {
		this.luminousIntensityExp = luminousIntensityExp;
	}

	/**
	 * @return the siUnit
	 */
	public boolean isSiUnit() {
		return siUnit;
	}

	/**
	 * @param siUnit
	 *          the siUnit to set
	 */
	public void setSiUnit(Boolean siUnit) {
		this.siUnit = siUnit;
	}

	/**
	 * Collects signals through each range's owner: a Signal directly, or every signal of a
	 * SignalEncoding. A HashSet removes duplicates when several ranges reach the same signal.
	 */
	public Collection<Signal> getSignals() {
		Collection<Signal> signals = new HashSet<>();
		for (SignalEncodingPhysicalRange range : getSignalEncodingPhysicalRanges()) {
			if (range != null && range.getOwner() != null) {
				if (range.getOwner() instanceof Signal) {
					signals.add((Signal) range.getOwner());
				} else if (range.getOwner() instanceof SignalEncoding) {
					SignalEncoding enc = (SignalEncoding) range.getOwner();
					signals.addAll(enc.getSignals());
				}
			}
		}
		return signals;
	}

	/**
	 * Narrows the result of getSignals to what is active in cfg; filterActive changes the fresh
	 * set in place.
	 */
	public Collection<Signal> getSignals(final Configuration cfg) {
		Collection<Signal> signals = getSignals();
		ConfigurationAssignment.filterActive(cfg, signals);
		return signals;
    }
}
