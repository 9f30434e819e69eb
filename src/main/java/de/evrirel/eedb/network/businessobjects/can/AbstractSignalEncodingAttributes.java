/*
 * Abstract persisted encoding of a signal's raw values, made of logical values (one raw value with
 * a description) and physical ranges (min, max, factor, offset and unit). A subclass supplies the
 * error value, and getLogicalEncodingsWithErrorValue appends it as an extra logical entry for both
 * the overlap check and the value lookup. The static isRangeOverlapping checks all ranges
 * together, flagging a range whose min exceeds its max and any pair that intersects. copy rebuilds
 * both sets through the add methods, while release and exchangeMOSTUnit act only on the physical
 * ranges.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfMOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="ELEMENT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractSignalEncodingAttributes
    extends      StandardElement
    implements   SignalEncodingAttributes, FlexibleUserOfMOSTUnit
{
    /**
     * Description given to the extra logical entry that represents the error value.
     */
    public static final String ERROR_VALUE_STRING = "Fehler";
    
    
    /**
     * Both child sets cascade all operations and use orphanRemoval, so removing an entry from a
     * set deletes it when persisted.
     */
    @OneToMany(targetEntity=SignalEncodingLogicalValue.class,mappedBy="backSignalEncodingAttributes",cascade={CascadeType.ALL} , orphanRemoval = true)
    protected Set<SignalEncodingLogicalValue> logicalEncoding;
    @OneToMany(targetEntity=SignalEncodingPhysicalRange.class,mappedBy="backSignalEncodingAttributes", cascade={CascadeType.ALL} , orphanRemoval = true)
    protected Set<SignalEncodingPhysicalRange> physicalEncoding;

    public AbstractSignalEncodingAttributes()
    {
    }
    
    public AbstractSignalEncodingAttributes(String name)
    {
        super( name );
    }

    @Override
    public Collection<Element> getChildrenVersions()
    {
        // Only the units of physical ranges count as children here; logical values contribute
        // nothing, and null units are skipped.
        Collection<Element> res = new HashSet<Element>();
        for (SignalEncodingPhysicalRange r : physicalEncoding)
        {
            if (r.getUnit() != null)
            {
                res.add(r.getUnit());
            }
        }
        return res;
    }
    
    @Override
    public void initializeAssociations()
    {
        super.initializeAssociations();
        
        // Both sets are created empty with an initial capacity of 10.
        logicalEncoding = new HashSet<SignalEncodingLogicalValue>( 10 );
        physicalEncoding = new HashSet<SignalEncodingPhysicalRange>( 10 );
    }

    @Override
    protected AbstractSignalEncodingAttributes copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap)
    {
        // New children are created through copy's own add methods, so each belongs to the copy,
        // and their fields are then set one by one from the source.
        AbstractSignalEncodingAttributes copy = (AbstractSignalEncodingAttributes)super.copy( reg, copyMap );
        for (SignalEncodingLogicalValue logicalValue : this.logicalEncoding)
        {
            SignalEncodingLogicalValue msl = copy.addLogicalValue();
            msl.setDescription(logicalValue.getDescription());
            msl.setValue(logicalValue.getValue());
        }

        for (SignalEncodingPhysicalRange physicalRange : this.physicalEncoding)
        {
            SignalEncodingPhysicalRange pmr = copy.addPhysicalRange();
            pmr.setFactor( physicalRange.getFactor() );
            pmr.setMaxValue( physicalRange.getMaxValue() );
            pmr.setMinValue(physicalRange.getMinValue());
            pmr.setOffset(physicalRange.getOffset());
            pmr.setUnit(physicalRange.getUnit());
        }
        return copy;
    }

    @Override
    public void release( Factory reg )
    {
        super.release( reg );

        // Only the physical ranges are released here; logical values are not.
        for (SignalEncodingPhysicalRange r : this.physicalEncoding)
        {
            r.release();
        }
    }

    //-------------------------
    // Logical encodings
    //-------------------------

    public Collection<SignalEncodingLogicalValue> getLogicalEncodings()
    {
        // Returns the live set, so changes made through it skip markAsDirty.
        return logicalEncoding;
    }

    public abstract BigInteger getErrorValue();
    public abstract Double  getErrorValueAsDouble();

    public Collection<SignalEncodingLogicalValue> getLogicalEncodingsWithErrorValue()
    {
        // When an error value exists, a new list is built holding the logical values plus one
        // entry for it, so logical values 0 and 1 with error value 255 give three entries. The
        // extra entry is made with the no-argument constructor and is never added to
        // logicalEncoding.
        if( getErrorValue() != null )
        {
            Collection<SignalEncodingLogicalValue> newLogicalEncoding = new ArrayList<SignalEncodingLogicalValue>(this.getLogicalEncodings()); 
            SignalEncodingLogicalValue errorLogicalValue = new SignalEncodingLogicalValue();
            // The entry gets a new BigInteger with the same value as the error value.
            errorLogicalValue.setValue(new BigInteger (this.getErrorValue().toString()));
            errorLogicalValue.setDescription(ERROR_VALUE_STRING);
            
            newLogicalEncoding.add(  errorLogicalValue );
            
            return newLogicalEncoding;
        }
        else
        {
            // Without an error value, the live set itself is returned.
            return this.getLogicalEncodings();
        }
    }

    public SignalEncodingLogicalValue addLogicalValue( SignalEncodingLogicalValue logicalValue )
    {
        // Adding an entry that is equal to one already in the set leaves the set unchanged, yet
        // the object is still marked dirty.
        logicalEncoding.add( logicalValue );
        markAsDirty();
        return logicalValue;
    }

    public SignalEncodingLogicalValue addLogicalValue()
    {
        return addLogicalValue( new SignalEncodingLogicalValue( this ) );
    }


    public void removeLogicalValue( SignalEncodingLogicalValue logicalValue )
    {
        markAsDirty();
        logicalEncoding.remove( logicalValue );
    }
    
    public void removeAllLogicalValues() {
        // Iterates a copy, because removeLogicalValue shrinks the set.
        for (SignalEncodingLogicalValue i : new HashSet<SignalEncodingLogicalValue>( logicalEncoding ))
        {
            this.removeLogicalValue( i );
        }
    }

    //-------------------------
    // Physical encodings
    //-------------------------

    public Collection<SignalEncodingPhysicalRange> getPhysicalEncodings()
    {
        return physicalEncoding;
    }

    public SignalEncodingPhysicalRange addPhysicalRange( SignalEncodingPhysicalRange physicalRange )
    {
        physicalEncoding.add( physicalRange );
        markAsDirty();
        return physicalRange;
    }

    public SignalEncodingPhysicalRange addPhysicalRange()
    {
        return addPhysicalRange( new SignalEncodingPhysicalRange( this ) );
    }

    public void removePhysicalRange( SignalEncodingPhysicalRange physicalRange )
    {
        markAsDirty();
        physicalEncoding.remove( physicalRange );
    }
    
    public void removeAllPhysicalRanges() {
        // Iterates a copy, because removePhysicalRange shrinks the set.
        for (SignalEncodingPhysicalRange i : new HashSet<SignalEncodingPhysicalRange>( physicalEncoding ))
        {
            this.removePhysicalRange( i );
        }
    }

    //---------------------------------
    // shared static logic
    //---------------------------------
    
    public abstract boolean isRangeOverlapping();
    
    /**
     * Returns true for invalid data as well as for real overlaps; it compares every ordered pair,
     * so the cost grows with the square of the number of ranges.
     */
    public static boolean isRangeOverlapping(AbstractSignalEncodingAttributes signalEncoding)
    {
        // collect all ranges
        Collection<SignalEncodingRange> allRanges = new ArrayList<SignalEncodingRange>();
        allRanges.addAll( signalEncoding.getLogicalEncodingsWithErrorValue() );
        allRanges.addAll( signalEncoding.getPhysicalEncodings() );

        // first, is any range impossible (min>max)
        for (SignalEncodingRange range : allRanges)
        {
            // A range with min above max is reported as overlapping straight away.
            if (range.getMinValue().compareTo(range.getMaxValue())>0)
            {
                return true;
            }
        }
        
        // then compare each pair of distinct ranges
        for (SignalEncodingRange rangeA : allRanges)
        {
            for (SignalEncodingRange rangeB : allRanges)
            {
                // Pairs are skipped only when both are the same object; two distinct but equal
                // ranges are still compared.
                if (rangeA == rangeB)
                {
                    continue;
                }
                
                // Two ranges with the same min always overlap, for example two logical values that
                // both use raw value 3.
                if (rangeA.getMinValue().compareTo(rangeB.getMinValue())==0)
                {
                    return true;
                }
                
                // A starts below B and reaches B's min. Checking each pair in both orders also
                // catches B starting inside A. For example, A [0,10] and B [5,20] overlap because
                // 0<5 and 10>=5, while A [0,4] and B [5,20] do not overlap in either order.
                if (rangeA.getMinValue().compareTo(rangeB.getMinValue())<0 && rangeA.getMaxValue().compareTo(rangeB.getMinValue())>=0)
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    //----------------------------------------------------------------------------

    private boolean isInLogicalRange( BigInteger value )
    {
        // The error value takes part here, so a raw value equal to the error value counts as
        // referenced.
        for (SignalEncodingLogicalValue logical : getLogicalEncodingsWithErrorValue())
        {
            if (logical.getValue().compareTo( value ) == 0)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks whether the value is referenced by one of the logical values (including the error value) or physical ranges.
     * @param value raw value of the signal
     * @return true if the value is referenced in one of the encodings
     */
    public boolean isValueReferencedInRange( BigInteger value )
    {
        // Logical values, including the error value, are checked first, then each physical range
        // through its own isInRange.
        if (isInLogicalRange(value))
        {
            return true;
        }
        for (SignalEncodingPhysicalRange physical : physicalEncoding)
        {
            if (physical.isInRange( value ))
            {
                return true;
            }
        }
        
        return false;
    }

    //----------------------------------------------------------------------------

    @Override
    public void exchangeMOSTUnit( MOSTUnit oldUnit, MOSTUnit newUnit )
    {
        // Each physical range performs the exchange itself; logical values carry no unit.
        for (SignalEncodingPhysicalRange phyRange : physicalEncoding)
        {
            phyRange.exchangeMOSTUnit(oldUnit, newUnit);
        }
    }

    public abstract void setErrorValue(BigInteger value);
}
