/*
 * Persists a shared signal encoding that several signals can reference through their
 * globalSignalEncoding field, and keeps the inverse set of those signals. initializeAssociations
 * creates that set, so it must run before primAddSignal, primRemoveSignal or getSignals are used.
 * release detaches every referencing signal before the encoding goes away. getMaximumValue scans
 * the logical and physical ranges of any encoding attributes for their largest bound.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name = "C_ENC")
@DiscriminatorValue("SignalEncoding")
@Customizer(DBObject.Customizer.class)
public class SignalEncoding extends AbstractSignalEncodingAttributes
{
	public static final String[] DIFF_COMPONENTS = new String[] {
		"logicalEncodings",
		"physicalEncodings"
	};
	public static final String[] DIFF_ATTRIBUTES = new String[] {
		"errorValue",
	};
	private final static Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] {Signal.class};
	private final static Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] {MOSTUnit.class};
	/**
	 * Inverse side of Signal.globalSignalEncoding; only the package-private prim methods change
	 * it, and getSignals and getParentVersions hand out this live set itself.
	 */
	@OneToMany(targetEntity = Signal.class, mappedBy = "globalSignalEncoding")
	private Set<Signal> backSignals;
	@Column(name = "ERROR_VALUE")
	private BigInteger errorValue;

	public SignalEncoding()
	{
		super();
	}
	public SignalEncoding(String name)
	{
		super(name);
	}

	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backSignals = new HashSet<Signal>();
	}

	@Override
	protected SignalEncoding deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap)
	{
		return (SignalEncoding)super.deepCopy(reg, copyMap);
	}

	public Collection<Signal> getParentVersions()
	{
		return getSignals();
	}

	public final Collection<Signal> getSignals()
	{
		return backSignals;
	}

	@Override
	public void release(Factory reg)
	{
		super.release(reg);
		// Iterates over a copy because clearing a signal's encoding may call back into
		// primRemoveSignal and alter backSignals during the loop; the setter runs on the instance
		// returned by registerObject.
		for (Signal s : new ArrayList<Signal>(backSignals))
		{
			s = reg.registerObject(s);
			s.setGlobalSignalEncoding(null);
		}
	}

	final void primAddSignal(Signal signal)
	{
		backSignals.add(signal);
	}

	final void primRemoveSignal(Signal signal)
	{
		backSignals.remove(signal);
	}

	@Override
	public boolean isRangeOverlapping()
	{
		return isRangeOverlapping(this);
	}

	@Override
	public BigInteger getErrorValue()
	{
		return errorValue;
	}

	@Override
	public Double getErrorValueAsDouble()
	{
		return NumberOps.asDouble(getErrorValue());
	}

	@Override
	public void setErrorValue(BigInteger errorValue)
	{
		this.errorValue = errorValue;
	}

	/**
	 * Starts from zero, so the result is never negative and is 0 when there are no ranges; logical
	 * values 3 and 7 with a physical range 0..255 give 255. Every range needs non-null bounds,
	 * since BigInteger.max throws on null.
	 */
	public static BigInteger getMaximumValue(AbstractSignalEncodingAttributes signalEncoding)
	{
        Collection<SignalEncodingRange> allRanges = new ArrayList<SignalEncodingRange>();
        allRanges.addAll(signalEncoding.getLogicalEncodingsWithErrorValue());
		allRanges.addAll(signalEncoding.getPhysicalEncodings());

        BigInteger max = BigInteger.ZERO;
        for (SignalEncodingRange range : allRanges)
		{
            max = max.max(range.getMinValue());
            max = max.max(range.getMaxValue());
        }
		return max;
	}
}
