/*
 * Persistent number-typed parameter property that describes the allowed values of a numeric
 * parameter: a base type held as the name of a NumberBaseType constant, a power-of-ten exponent, a
 * step, an optional unit, and sets of value ranges and bit ranges. The range sets are created by
 * initializeAssociations, and both add methods set the range's owner so the JPA mappedBy side
 * points back here. The unit link is kept two-way through MOSTUnit's prim methods.
 * getRangeAsString sorts the ranges, scales each bound by ten to the exponent and renders it in
 * hex or decimal. isOutsideRange checks the base type's bit width first and then asks each range.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.CollectionsOps;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("Number")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterNumberProperty extends ParameterProperty
        implements FlexibleUserOfMOSTUnit {
    private static final String HEX_PREFIX = "0x";
    
    /**
     * Separators for the range strings built in getRangeAsString: DOTS_RIGHT and DOTS_LEFT mark an
     * open upper or lower end, DOTS_MIDDLE joins a closed span, and COMMA lists neighbouring
     * values.
     */
    private static final String DOTS_MIDDLE = " .. ";
    private static final String DOTS_RIGHT = " ..";
    private static final String DOTS_LEFT = ".. ";
    private static final String COMMA = ", ";
    
    public ParameterNumberProperty() {
        // for ORM
    }
    
    public ParameterNumberProperty(AbstractParameterType type) {
        this(type, true);
    }
    
    /**
     * Sets the base type from the parameter type's default, then adds one empty range when
     * defaultRange is true. addRange needs the ranges set that initializeAssociations creates,
     * because the field has no initializer.
     */
    public ParameterNumberProperty(AbstractParameterType type, boolean defaultRange) {
        super(type);
        setDefaultBaseTypeString(type);
        if (defaultRange) {
            addRange();
        }
    }
    
    /**
     * Power of ten applied to integer ranges when they are rendered or converted. When it is null,
     * getRangeAsString returns an empty string for integer base types and getExponentValue returns
     * null.
     */
    @Column(name = "N_EXP_VALUE")
    private BigInteger exponent;
    
    @Transient
    private NumberBigIntegerRange range = new NumberBigIntegerRange();

    @OneToMany(targetEntity = NumberBigIntegerRange.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<NumberBigIntegerRange> ranges;
    
    @OneToMany(targetEntity = BitOrientedRange.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<BitOrientedRange> bitRanges;
    
    /**
     * Defaults to one; it is compared in isEqualTo and shown by getStepAsString, but the range
     * checks here do not use it.
     */
    @Column(name = "N_STEP_VALUE")
    private BigInteger step = BigInteger.ONE;
    
    /**
     * Holds a NumberBaseType constant name, which getBaseType and getLength pass to valueOf, so it
     * must match the identifier, such as UnsignedWord, rather than the enum's name field.
     */
    @Column(name = "BASE_TYPE")
    private String baseTypeString;

    @ManyToOne(targetEntity = MOSTUnit.class)
    @JoinColumn(name = "N_UNIT_ID")
    private MOSTUnit unit;

    /**
     * Each entry is a getter of this class without its get prefix, e.g. rangeAsString for
     * getRangeAsString.
     */
    public static final String[] DIFF_ATTRIBUTES = new String[] { "exponentAsString", "rangeAsString", "stepAsString",
            "unitAsString", "baseTypeString" };

    /**
     * The unit is the only child version; there is none when no unit is set.
     */
    @Override
    public Collection<MOSTUnit> getChildrenVersions() {
        if (getUnit() != null) {
            return Collections.singleton(getUnit());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Copies only the number ranges, each through NumberBigIntegerRange.copy and re-owned by
     * addRange; bit ranges and the unit are not handled here, unlike in deepCopy.
     */
    @Override
    public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        ParameterNumberProperty copy = (ParameterNumberProperty) super.copy(reg, copyMap);
        for (NumberBigIntegerRange numberRange : ranges) {
        	copy.addRange(numberRange.copy());
        }
        return copy;
    }

    /**
     * Also copies the bit ranges and shares the same MOSTUnit, so setUnit registers the copy with
     * that unit too.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected ParameterNumberProperty deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
        ParameterNumberProperty deepCopy = (ParameterNumberProperty) super.deepCopy(reg, copyMap);
        for (NumberBigIntegerRange numberRange : ranges) {
        	deepCopy.addRange(numberRange.copy());
        }
        for (BitOrientedRange bitRange : getBitRanges()) {
            deepCopy.addBitRange(bitRange.copy());
        }
        deepCopy.setUnit(this.getUnit());
        return deepCopy;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    /**
     * Returns whichever range the HashSet iterator yields first, so with several ranges the choice
     * follows hash order; null when there are none.
     */
    public NumberBigIntegerRange getRange() {
        return ranges.isEmpty() ? null : ranges.iterator().next();
    }

    public BigInteger getStep() {
        return step;
    }

    public String getStepAsString() {
        return getStep() != null ? getStep().toString() : "";
    }

    public String getUnitName() {
        return getUnit().getName();
    }

    /**
     * Ranges are compared pairwise in their sorted order. Unit and bit ranges are not compared.
     */
    private boolean isEqualTo(ParameterNumberProperty property, AbstractComparisonContext pComparisonContext) {
        if (!super.isEqualTo(property, pComparisonContext)) {
            return false;
        }
        if (getBaseTypeString() == null) {
            if (property.getBaseTypeString() != null) {
                return false;
            }
        } else if (!getBaseTypeString().equals(property.getBaseTypeString())) {
            return false;
        }
        if (getExponent() == null) {
            if (property.getExponent() != null) {
                return false;
            }
        } else if (!getExponent().equals(property.getExponent())) {
            return false;
        }
        if (getRanges().size() != property.getRanges().size()) {
            return false;
        }
        // Sorting both sides by natural order makes the pairwise walk independent of HashSet
        // order, and the size check above keeps it2 from running out.
        Iterator<NumberBigIntegerRange> it1 = getRangesSorted().iterator();
        Iterator<NumberBigIntegerRange> it2 = property.getRangesSorted().iterator();
        while (it1.hasNext()) {
            NumberBigIntegerRange range1 = it1.next();
            NumberBigIntegerRange range2 = it2.next();
            if (!range1.isEqualTo(range2, pComparisonContext)) {
                return false;
            }
        }
        if (getStep() == null) {
            if (property.getStep() != null) {
                return false;
            }
        } else if (!getStep().equals(property.getStep())) {
            return false;
        }
        return super.isEqualTo(property, pComparisonContext);
    }

    @Override
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The cast argument binds to the private overload, which is more specific than Object, so
        // this call does not recurse.
        if (obj instanceof ParameterNumberProperty)
            return isEqualTo((ParameterNumberProperty) obj, pComparisonContext);
        return false;
    }

    public void setExponent(BigInteger newExponent) {
        exponent = newExponent;
    }

    /**
     * Clears all ranges before adding the given one, leaving exactly one; with orphanRemoval the
     * cleared ranges become orphans for the persistence provider.
     */
    @Deprecated
    public void setSingleRange(NumberBigIntegerRange newRange) {
        if(!ranges.isEmpty()) {
        	ranges.clear();
        }
    	addRange(newRange);
    }

    public void setStep(BigInteger newStep) {
        step = newStep;
    }

    public String getExponentAsString() {
        return getExponent() != null ? getExponent().toString() : "";
    }
    
    public String getUnitAsString() {
        return getUnit() == null ? "" : getUnit().toString();
    }

    public String getRangeAsString() {
        return getRangeAsString(false);
    }

    public String getRangeAsString(boolean decMode) {
        return getRangeAsString(java.util.Locale.ENGLISH, decMode);
    }

    public String getRangeAsString(Locale pLocale, boolean decMode) {
        // The base type string must name a NumberBaseType constant, otherwise valueOf throws; a
        // null string yields an empty result. Integer types
        // need an exponent to scale their ranges.
        if (ranges.isEmpty() || getBaseTypeString() == null || getBaseType() == null || (getBaseType().isInteger() && getExponent() == null)) {
            return "";
        }
        // Each sorted range becomes one piece such as "0, 1 .. 9, 10", and the pieces are joined
        // by CollectionsOps.commaSeparatedList.
        Collection<String> coll = new ArrayList<>();
        for (NumberBigIntegerRange numberRange : getRangesSorted()) {
            coll.add(getRangeAsString(numberRange, pLocale, decMode));
        }
        return CollectionsOps.commaSeparatedList(coll);
    }
    
    /**
     * Float bounds are used as they are. Integer bounds are first passed through
     * NumberBigIntegerRange.convertToSigned with the type's bit width and signedness, then every
     * bound is scaled by ten to the exponent.
     */
    private String getRangeAsString(NumberBigIntegerRange range, Locale pLocale, boolean decMode) {
        BigDecimal sLow = null;
        BigDecimal sHigh = null;
        int exponent;
        int length = getBaseType().getByteLength() * 8;
        if (!getBaseType().isInteger()) {
            exponent = 0;
            if (range.getFloatMin() != null) {
                sLow = range.getFloatMin();
            }
            if (range.getFloatMax() != null) {
                sHigh = range.getFloatMax();
            }
        } else {
            exponent = getExponent().intValue();
            if (range.getLowestValue() != null) {
                sLow = BigDecimal.valueOf(NumberBigIntegerRange.convertToSigned(range.getLowestValue(), length, getBaseType().isSigned()).longValue());
            }
            if (range.getHighestValue() != null) {
                sHigh = BigDecimal.valueOf(NumberBigIntegerRange.convertToSigned(range.getHighestValue(), length, getBaseType().isSigned()).longValue());
            }
        }

        // With exponent -1 this is 0.1, so a stored bound of 5 becomes 0.5; the MathContext lets
        // pow take a negative exponent, which plain pow(int) rejects.
        BigDecimal tenPow = BigDecimal.TEN.pow(exponent, MathContext.DECIMAL64);
        
        // Integer ranges show both values at each end: low1 is the low bound and low2 one scaled
        // unit above it, high1 one unit below the high bound and high2 the high bound itself. With
        // exponent 0, bounds 0 and 10 give 0, 1, 9 and 10.
        BigDecimal low1 = sLow == null ? null : sLow.multiply(tenPow);
        String sLow1 = convert(low1, length, decMode);
        
        BigDecimal low2 = sLow == null ? null : sLow.multiply(tenPow).add(tenPow);
        String sLow2 = convert(low2, length, decMode);

        BigDecimal high1 = sHigh == null ? null : sHigh.multiply(tenPow).subtract(tenPow);
        String sHigh1 = convert(high1, length, decMode);
        
        BigDecimal high2 = sHigh == null ? null : sHigh.multiply(tenPow);
        String sHigh2 = convert(high2, length, decMode);
        
        // Join low and high string in their valid format
        String sLow12 = sLow1 + (getBaseType().isInteger() ? COMMA + sLow2 : "");
        String sHigh12 = (getBaseType().isInteger() ? sHigh1 + COMMA : "") + sHigh2;

        // Decimal examples for integer bounds at exponent 0: only 4 gives "4, 5 ..", only 9 gives
        // ".. 8, 9", 4 to 4 gives "4", 4 to 5 gives "4, 5", 4 to 6 gives "4, 5, 6", 4 to 7 gives
        // "4, 5, 6, 7" and 4 to 10 gives "4, 5 .. 9, 10".
        if (sLow != null && sHigh == null) { // minimum value is a num, maximum value is missing
        	return sLow12 + DOTS_RIGHT;
        } else if (sLow == null && sHigh != null) { // minimum value is missing, maximum value is a num
            return DOTS_LEFT + sHigh12;
        } else if (sLow != null && sHigh != null) {
    		// BigDecimal.equals also compares scale, so float bounds 1.0 and 1.00 do not count as
    		// equal here.
    		if (sLow.equals(sHigh)) {
    			return sLow1;
    		} else if (!getBaseType().isInteger()) {
    			return sLow12 + DOTS_MIDDLE + sHigh12;
    		} else if (sHigh.equals(sLow.add(BigDecimal.ONE))) {
    			return sLow12;
    		} else if (sHigh.equals(sLow.add(new BigDecimal(2.)))) {
    			return sLow1 + COMMA + sHigh12;
    		} else if (sHigh.equals(sLow.add(new BigDecimal(3.)))) {
    			return sLow12 + COMMA + sHigh12;
    		} else {
    			return sLow12 + DOTS_MIDDLE + sHigh12;
    		}
        } else {
        	return "";
        }
    }
    
    /**
     * Scales a raw stored value for display: the value goes through convertToSigned for the type's
     * width and signedness and is then multiplied by ten to the exponent. If that yields 25 with
     * exponent -1, the result is "2.5". A null value or exponent gives null.
     */
    public String getExponentValue(BigInteger value) {
        if (value == null || getExponent() == null) {
            return null;
        }
        BigDecimal tenPow = BigDecimal.TEN.pow(getExponent().intValue(), MathContext.DECIMAL64);
        int length = getBaseType().getByteLength() * 8;
        BigDecimal val = BigDecimal.valueOf(NumberBigIntegerRange.convertToSigned(value, length, getBaseType().isSigned()).longValue());
        return val == null ? null : val.multiply(tenPow).toString();
    }

    /**
     * Integer types outside decMode become 0x plus NumberBigIntegerRange's hex form of the long
     * value for l bits; floats and decMode use BigDecimal.toString. Null becomes an empty string,
     * so open range ends drop out.
     */
    private String convert(BigDecimal n, int l, boolean decMode) {
        if (n == null) {
            return "";
        }
        if (getBaseType().isInteger() && !decMode) {
            return HEX_PREFIX + NumberBigIntegerRange.getSignedValueAsHexadecimalString(n.longValue(), l);
        }
        return n.toString();
    }

    private void setDefaultBaseTypeString(AbstractParameterType type) {
        if (type != null) {
            this.setBaseTypeString(type.getDefaultBaseType());
        }
    }

    public MOSTUnit getUnit() {
        return unit;
    }

    @Override
    protected void release() {
        unsetUnit();
    }

    /**
     * Setting the current unit again does nothing. Otherwise the old unit forgets this property
     * and the new one records it. A new non-null unit is also added to the owning parameter's
     * configuration hierarchy when a parameter is set.
     */
    public void setUnit(MOSTUnit pUnit) {
        if (getUnit() != pUnit) {
            if (getUnit() != null) {
                getUnit().primRemoveParameterNumberProperty(this);
            }
            unit = pUnit;
            if (getUnit() != null) {
                getUnit().primAddParameterNumberProperty(this);
                if (getParameter() != null) {
                    getParameter().addConfigurationHierarchically(pUnit);
                }
            }
        }
    }

    private void unsetUnit() {
        if (getUnit() != null) {
            getUnit().primRemoveParameterNumberProperty(this);
            unit = null;
        }
    }

    @Override
    public String getBaseTypeString() {
        return baseTypeString;
    }

    @Override
    public void setBaseTypeString(String pBaseTypeString) {
        baseTypeString = pBaseTypeString;
    }

    /**
     * Base kinds with signedness, integer flag, byte width and an export flag. Float and Double
     * are the only non-integer kinds, while the string kinds count as integers.
     */
    public static enum NumberBaseType {
        UnsignedNibble(BAPParameterType.ParameterNumberBaseType.UnsignedByte.toString(), false, true, 1, false), // carries the UnsignedByte name
        SignedNibble(BAPParameterType.ParameterNumberBaseType.SignedNibble.toString(), true, true, 1, false),
        SignedByte("SignedByte", true, true, 1, false),
        UnsignedByte("UnsignedByte", false, true, 1, false),
        SignedLong("SignedLong", true, true, 4, false),
        UnsignedLong("UnsignedLong", false, true, 4, false),
        SignedLongLong("SignedLongLong", true, true, 8, true),
        UnsignedLongLong("UnsignedLongLong", false, true, 8, true),
        SignedWord("SignedWord", true, true, 2, false),
        UnsignedWord("UnsignedWord", false, true, 2, false),
        Float("Float", false, false, 4, true),
        Double("Double", false, false, 8, true),
        String(BAPParameterType.ParameterNumberBaseType.String.toString(), false, true, 1, false),
        String6Bytes(BAPParameterType.ParameterNumberBaseType.String6Bytes.toString(), false, true, 6, false),
        String8Bytes(BAPParameterType.ParameterNumberBaseType.String8Bytes.toString(), false, true, 8, false);

        /**
         * The ten kinds listed for MOST, leaving out the nibble and string kinds.
         */
        public static final NumberBaseType[] MOST_TYPES = new NumberBaseType[] { SignedByte, UnsignedByte, SignedLong, UnsignedLong, SignedLongLong, UnsignedLongLong, SignedWord, UnsignedWord, Float,
                Double };

        private NumberBaseType(String name, boolean signed, boolean integer, int byteLength, boolean isOnly31Exportable) {
            this.name = name;
            this.signed = signed;
            this.integer = integer;
            this.byteLength = byteLength;
            this.isOnly31Exportable = isOnly31Exportable;
        }

        private final String name;

        public String getName() {
            return name;
        }

        private final boolean signed;

        public final boolean isSigned() {
            return signed;
        }

        public final boolean isInteger() {
            return integer;
        }

        private final boolean integer;

        private final int byteLength;

        public int getByteLength() {
            return byteLength;
        }

        private final boolean isOnly31Exportable;

        public boolean isOnly31Exportable() {
            return isOnly31Exportable;
        }
    }

    /**
     * Enum.valueOf throws for a null or unknown string, so getRangeAsString checks
     * getBaseTypeString first.
     */
    public NumberBaseType getBaseType() {
        return NumberBaseType.valueOf(getBaseTypeString());
    }

    /**
     * Byte width of the base type, e.g. 2 for SignedWord; null when no base type string is set.
     */
    @Override
    public Integer getLength() {
        return getBaseTypeString() == null ? null : NumberBaseType.valueOf(getBaseTypeString()).getByteLength();
    }

    /**
     * Matches by identity, so only a property currently on oldUnit switches; a null oldUnit
     * matches a property with no unit.
     */
    @Override
    public void exchangeMOSTUnit(MOSTUnit oldUnit, MOSTUnit newUnit) {
        if (oldUnit == getUnit()) {
            setUnit(newUnit);
        }
    }

    /**
     * The owner is set even when the set already holds the range and so ignores the add.
     */
    public NumberBigIntegerRange addRange(NumberBigIntegerRange range) {
        ranges.add(range);
        range.primSetOwner(this);
        return range;
    	
    }

    public NumberBigIntegerRange addRange() {
    	return addRange(new NumberBigIntegerRange(this));
    }
    
    /**
     * Only drops the range from the set; orphanRemoval lets the persistence provider delete it.
     */
    public void removeRange(NumberBigIntegerRange range) {
        ranges.remove(range);
    }
    
    public final Set<NumberBigIntegerRange> getRanges() {
        return ranges;
    }

    /**
     * Sorts a copy by natural order, leaving the set untouched; getRangeAsString and isEqualTo
     * rely on this stable order.
     */
    public final Collection<NumberBigIntegerRange> getRangesSorted() {
        List<NumberBigIntegerRange> sortedRanges = new ArrayList<>(getRanges());
        Collections.sort(sortedRanges);
		return sortedRanges;
	}

    /**
     * Assigns fresh empty sets, which every range method here needs before use.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
    	ranges = new HashSet<>();
    	bitRanges = new HashSet<>();
    }

    public BitOrientedRange addBitRange(BitOrientedRange range) {
        bitRanges.add(range);
        range.primSetOwner(this);
        return range;
    }
    
    public BitOrientedRange addBitRange() {
    	return addBitRange(new BitOrientedRange());
    }
    
    public void removeBitRange(BitOrientedRange range) {
        bitRanges.remove(range);
    }

    public final Set<BitOrientedRange> getBitRanges() {
        return bitRanges;
    }

    /**
     * Sorted copy; the set itself is not reordered.
     */
    public final List<BitOrientedRange> getSortedBitRanges() {
        List<BitOrientedRange> sortedRanges = new ArrayList<>(getBitRanges());
    	Collections.sort(sortedRanges);
    	return sortedRanges;
    }

    /**
     * Smallest lowest value over all ranges, compared raw without convertToSigned. Ranges without
     * a lowest value are skipped, and the result is null when no range has one.
     */
    public BigInteger getMinValue() {
        BigInteger lowest = null;
        for(NumberBigIntegerRange numberRange: getRanges()) {
        	if(numberRange.getLowestValue() != null && (lowest == null || numberRange.getLowestValue().compareTo(lowest) < 0)) {
		        lowest = numberRange.getLowestValue();
        	}
        }
        return lowest;
    }

    /**
     * Mirror of getMinValue for highest values.
     */
    public BigInteger getMaxValue() {
        BigInteger highest = null;
        for(NumberBigIntegerRange numberRange: getRanges()) {
        	if(numberRange.getHighestValue() != null && (highest == null ||numberRange.getHighestValue().compareTo(highest) > 0)) {
	        	highest = numberRange.getHighestValue();
	        }	
        }
        return highest;
    }
    
    /**
     * The same scan over the float bounds, which non-integer types use.
     */
    public BigDecimal getMinFloatValue() {
        BigDecimal lowest = null;
        for(NumberBigIntegerRange numberRange: getRanges()) {
        	if(numberRange.getFloatMin() != null && (lowest == null || numberRange.getFloatMin().compareTo(lowest) < 0)) {
		        lowest = numberRange.getFloatMin();
        	}
        }
        return lowest;
    }

    public BigDecimal getMaxFloatValue() {
        BigDecimal highest = null;
        for(NumberBigIntegerRange numberRange: getRanges()) {
        	if(numberRange.getFloatMax() != null && (highest == null ||numberRange.getFloatMax().compareTo(highest) > 0)) {
	        	highest = numberRange.getFloatMax();
	        }	
        }
        return highest;
    }  
    
	/**
	 * Upper-case hex of the raw maximum, e.g. 255 gives 0xFF; empty when no range sets a maximum.
	 */
	public String getMaxValueAsHexString() {
		BigInteger highestValue = getMaxValue();
		return highestValue == null ? "" : HEX_PREFIX + highestValue.toString(16).toUpperCase();
	}

	public String getMaxValueAsDecimalString() {
		BigInteger highestValue = getMaxValue();
		return highestValue == null ? "" : highestValue.toString();
	}
    
	public String getMinValueAsHexString() {
		BigInteger lowestValue = getMinValue();
		return lowestValue == null ? "" : HEX_PREFIX + lowestValue.toString(16).toUpperCase();
	}
 
	public String getMinValueAsDecimalString() {
		BigInteger lowestValue = getMinValue();
		return lowestValue == null ? "" : lowestValue.toString();
	}
    
    /**
     * Taken from the range that getRange picks; false when there are no ranges.
     */
    public boolean isHexFormat() {
    	return getRange() != null ? getRange().isHexFormat() : false;
    }

	/**
	 * @return a value interpreted as full range, e.g. 0..255, 0..65535, ...
	 */
	public boolean isFullRange() {
		// Also true when the range set is empty.
		return getMaxValue() == null && getMinValue() == null;
	}
	
	/**
	 * Only the unsigned byte, word, long and long-long kinds allow bit ranges; getBaseType throws
	 * when no base type is set.
	 */
	public boolean isBitRangeSupported() {
		switch (getBaseType()) {
		case UnsignedByte:
		case UnsignedWord:
		case UnsignedLong:
		case UnsignedLongLong:
			return true;
		default:
			return false;		
		}
	}

	/**
	 * Bounds come from the byte width. Unsigned types span 0 to 2^bits - 1, e.g. 0..255 for a
	 * byte. Signed types span -2^(bits-1) to 2^(bits-1) - 1, e.g. -32768..32767 for a word. A null
	 * value counts as inside.
	 */
	public boolean isOutsideBaseTypeRange(BigInteger value) {
		if (value == null) {
			return false;
		}
		BigInteger pow2 = new BigInteger("2").pow(getLength() * 8);
		BigInteger pow2minus1 = new BigInteger("2").pow((getLength() * 8) - 1);
		BigInteger min = null;
		BigInteger max = null;
		if (getBaseType().isSigned()) {
			min = pow2minus1.multiply(BigInteger.valueOf(-1));
			max = pow2minus1.subtract(BigInteger.ONE);
		} else {
			min = BigInteger.ZERO;
			max = pow2.subtract(BigInteger.ONE);
		}
		return (min != null && min.compareTo(value) > 0) || (max != null && max.compareTo(value) < 0);
	}
	
	public boolean isOutsideRange(BigInteger value) {
		// the value must not be outside the base type boundaries
		if (isOutsideBaseTypeRange(value)) return true;
		
		// if there is more than one valid range, 
		// the value must be linked with any of them
		if (getRanges().isEmpty())
			return false;
		// Starts as outside and turns false at the first range that holds the value. If every
		// range lacks both bounds, the value is treated as unrestricted and the method returns
		// false.
		boolean outsideRange = true;
		boolean anyRangeDefined = false;
		for (NumberBigIntegerRange r : getRanges()) {
			if (r.getLowestValue() != null || r.getHighestValue() != null) {
				anyRangeDefined = true;
			}
			if (!r.isOutsideRange(value)) {
				// value is inside one of the ranges
				outsideRange = false;
				break;
			}
		}			
		// note: outsideRange is false if one of the ranges contain the value, otherwise it is true 
		return anyRangeDefined ? outsideRange : false;
	}

}
