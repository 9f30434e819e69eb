/*
 * Records one place a parameter is used: an optype and the call position it fills, or no position
 * for a call without arguments. It also holds four shared, stateless comparators from which
 * ParameterUseExport picks one to sort these entries. One sorts by the optypes' natural order; the
 * others use fixed rank tables for method commands, sequence method commands and BAP property
 * commands. Each table is a static map whose keys are optypes built with named in a static
 * initializer. An optype missing from a table sorts after every ranked one.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.BAPOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ParameterUsePosition
{
	/**
	 * optypeCall is null for calls without arguments, which makes getPosition return -1.
	 */
	public ParameterUsePosition(final AbstractOptype optype, final OptypeCallPosition optypeCall)
	{
		this.optype = optype;
		optypeCallPosition = optypeCall;
	}
	
	private AbstractOptype optype;
	
	private OptypeCallPosition optypeCallPosition;
	
	/**
	 * Comparators are created once and handed out by the static getters below, so every sort
	 * shares the same instances.
	 */
	private static final OpTypeIdComparator orderByOpTypeIdComparator = new OpTypeIdComparator();
	private static final OpTypeMethodCommandComparator orderByOpTypeMethodCommandComparator = new OpTypeMethodCommandComparator();
	private static final OpTypeSequenceMethodCommandComparator orderByOpTypeSequenceMethodCommandComparator = new OpTypeSequenceMethodCommandComparator();
	private static final OpTypeBAPPropertyCommandComparator OpTypeBAPPropertyCommandComparator = new OpTypeBAPPropertyCommandComparator();
	
	static class OpTypeIdComparator implements Comparator<ParameterUsePosition>
	{

		public int compare(ParameterUsePosition pupo1, ParameterUsePosition pupo2)
		{
			return pupo1.getOptype().compareTo(pupo2.getOptype());
		}

	}
	
	/**
	 * Orders optypes by a fixed rank table. Optypes without a rank sort after ranked ones and
	 * compare equal to each other.
	 */
	static abstract class OptypeComparator implements Comparator<ParameterUsePosition>
	{
		
		public abstract Map<AbstractOptype, Integer> getOptypeOrdering();
		
		public int compare(ParameterUsePosition pupo1, ParameterUsePosition pupo2)
		{
			// Example with the method table: Start (1) against StartAck (5) gives a negative
			// result, and Start against an unranked optype gives -1. Two unranked optypes give 0,
			// and because Collections.sort is stable they keep their input order.
			Integer i1 = getOptypeOrdering().get(pupo1.getOptype());
			Integer i2 = getOptypeOrdering().get(pupo2.getOptype());
			if ((i1 != null) && (i2 != null))
			{
				return i1.compareTo(i2);
			}
			// Any optype absent from the table falls here and sorts last.
			if ((i1 == null) && (i2 == null))
			{
				return 0;
			}
			return (i1 == null) ? 1 : -1;
		}
		
	}
	
	/**
	 * MOST and BAP optypes share one map with overlapping ranks, so BAP Start and BAP Processing
	 * both rank 1 and tie, while BAP Status ranks 0 and sorts before every other entry.
	 */
	static class OpTypeMethodCommandComparator extends OptypeComparator
	{
		
		final static Map<AbstractOptype, Integer> optypeOrdering = new HashMap<AbstractOptype, Integer>();
		static
		{
			try
			{
				optypeOrdering.put(MOSTOptype.named("Start"), 1);
				optypeOrdering.put(MOSTOptype.named("StartResult"), 2);
				optypeOrdering.put(MOSTOptype.named("StartResultAck"), 3);
				optypeOrdering.put(MOSTOptype.named("GetInterface"), 4);
				optypeOrdering.put(MOSTOptype.named("StartAck"), 5);
				optypeOrdering.put(MOSTOptype.named("Abort"), 6);
				optypeOrdering.put(MOSTOptype.named("AbortAck"), 7);
				optypeOrdering.put(BAPOptype.named("Start"), 1);
				optypeOrdering.put(BAPOptype.named("StartResult"), 2);
				optypeOrdering.put(BAPOptype.named("Abort"), 3);
				
				// BAP
				optypeOrdering.put(BAPOptype.named("Processing"), 1);
				optypeOrdering.put(BAPOptype.named("Result"), 2);
				optypeOrdering.put(BAPOptype.named("Error"), 3);
				optypeOrdering.put(BAPOptype.named("Status"), 0);
				optypeOrdering.put(BAPOptype.named("Reset"), 4);
				optypeOrdering.put(BAPOptype.named("HeartbeatStatus"), 5);
			}
			catch (final MOSTSpecificationException ex)
			{
				// A failing named lookup aborts this comparator's class initialization with a
				// RuntimeException.
				throw new RuntimeException(ex);
			}
		}
		
		@Override
		public Map<AbstractOptype, Integer> getOptypeOrdering()
		{
			return optypeOrdering;
		}
		
	}
	
	/**
	 * Ranks restart at 0 for each group of optypes, so Set, Status, Processing, SetArray, SetAll
	 * and StatusArray all rank 0 and tie. The numbers only order entries within a group, such as
	 * Set before Get before SetGet, while Error, Reset and HeartbeatStatus rank 3 to 5, after all
	 * of them.
	 */
	static class OpTypeBAPPropertyCommandComparator extends OptypeComparator
	{
		
		final static Map<AbstractOptype, Integer> optypeOrdering = new HashMap<AbstractOptype, Integer>();
		static
		{
			try
			{
				
				optypeOrdering.put(BAPOptype.named("Error"), 3);
				optypeOrdering.put(BAPOptype.named("Status"), 0);
				optypeOrdering.put(BAPOptype.named("Reset"), 4);
				optypeOrdering.put(BAPOptype.named("HeartbeatStatus"), 5);
				
				optypeOrdering.put(BAPOptype.named("Set"), 0);
				optypeOrdering.put(BAPOptype.named("Get"), 1);
				optypeOrdering.put(BAPOptype.named("SetGet"), 2);
				
				optypeOrdering.put(BAPOptype.named("Processing"), 0);
				optypeOrdering.put(BAPOptype.named("Result"), 1);
				
				optypeOrdering.put(BAPOptype.named("SetArray"), 0);
				optypeOrdering.put(BAPOptype.named("GetArray"), 1);
				optypeOrdering.put(BAPOptype.named("SetGetArray"), 2);
				
				optypeOrdering.put(BAPOptype.named("SetAll"), 0);
				optypeOrdering.put(BAPOptype.named("GetAll"), 1);
				optypeOrdering.put(BAPOptype.named("SetGetAll"), 2);
				
				optypeOrdering.put(BAPOptype.named("StatusArray"), 0);
				optypeOrdering.put(BAPOptype.named("ChangedArray"), 1);
				optypeOrdering.put(BAPOptype.named("StatusAll"), 2);
				
			}
			catch (final MOSTSpecificationException ex)
			{
				throw new RuntimeException(ex);
			}
		}
		
		@Override
		public Map<AbstractOptype, Integer> getOptypeOrdering()
		{
			return optypeOrdering;
		}
		
	}
	
	/**
	 * Holds only MOST optypes, so any BAP optype sorts last; the ranked order is Start, Abort,
	 * StartResult, GetInterface, StartResultAck, AbortAck, StartAck.
	 */
	static class OpTypeSequenceMethodCommandComparator extends OptypeComparator
	{
		
		final static Map<AbstractOptype, Integer> optypeOrdering = new HashMap<AbstractOptype, Integer>();
		static
		{
			try
			{
				optypeOrdering.put(MOSTOptype.named("Start"), 1);
				optypeOrdering.put(MOSTOptype.named("Abort"), 2);
				
				optypeOrdering.put(MOSTOptype.named("StartResult"), 3);
				optypeOrdering.put(MOSTOptype.named("GetInterface"), 4);
				
				optypeOrdering.put(MOSTOptype.named("StartResultAck"), 5);
				optypeOrdering.put(MOSTOptype.named("AbortAck"), 6);
				
				optypeOrdering.put(MOSTOptype.named("StartAck"), 7);			}
			catch (final MOSTSpecificationException ex)
			{
				throw new RuntimeException(ex);
			}
		}
		
		@Override
		public Map<AbstractOptype, Integer> getOptypeOrdering()
		{
			return optypeOrdering;
		}
		
	}
	
	public AbstractOptype getOptype()
	{
		return optype;
	}
	public static final OpTypeIdComparator getOrderByOpTypeIdComparator()
	{
		return orderByOpTypeIdComparator;
	}

	public static final OpTypeMethodCommandComparator getOrderByOpTypeMethodCommandComparator()
	{
		return orderByOpTypeMethodCommandComparator;
	}
	
	public static final OpTypeSequenceMethodCommandComparator getOrderByOpTypeSequenceMethodCommandComparator()
	{
		return orderByOpTypeSequenceMethodCommandComparator;
	}
	
	public static final OpTypeBAPPropertyCommandComparator getOrderByOpTypeBAPPropertyCommandComparator()
	{
		return OpTypeBAPPropertyCommandComparator;
	}
	
	/**
	 * Returns the zero-based argument index of the call position, or -1 when there is none; the
	 * export adds one before writing it.
	 */
	public int getPosition()
	{
		return ((optypeCallPosition != null) ? optypeCallPosition.getPosition() : -1);
	}

	public final OptypeCallPosition getOptypeCallPosition()
	{
		return optypeCallPosition;
	}
			
}
