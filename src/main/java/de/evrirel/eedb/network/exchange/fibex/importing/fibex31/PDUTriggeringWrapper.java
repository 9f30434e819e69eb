/*
 * Gathers the timings imported for one PDU on one bus and compares them with the timings of the
 * existing triggering. A wrapper either holds an existing triggering or only the bus and PDU names
 * when there is none. The comparison state is computed on the first getState call and cached, so
 * timings added or a different configuration passed afterwards do not change it. The accepted flag
 * is only stored here for callers to set and read.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.fibex31;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PDUTriggeringWrapper
{
	/**
	 * NOT_EXISTING means there is no triggering. IDENTICAL means the same timings field by field.
	 * FUNCT_IDENTICAL means different timings that produce the same frames and PDU instances.
	 * DIFFERENT covers every other case.
	 */
	public static enum State
	{
		NOT_EXISTING,
		IDENTICAL,
		FUNCT_IDENTICAL,
		DIFFERENT
	}
	
	private final PDUTriggering triggering;
	private final String busName;
	private final String pduName;
	
	private final Collection<AbsolutelyScheduledTiming> newTimings = new ArrayList<>();
	private boolean accepted = false;
	private State state;
	
	public PDUTriggeringWrapper(String busName, String pduName)
	{
		this.triggering = null;
		this.busName = busName;
		this.pduName = pduName;
	}
	
	public PDUTriggeringWrapper(PDUTriggering pTriggering)
	{
		this.triggering = pTriggering;
		this.busName = triggering.getOwner().getName();
		this.pduName = triggering.getMessage().getName();
	}

	/**
	 * The exact comparison is tried before the frame-based one, so a timing set that passes both
	 * is reported as IDENTICAL.
	 */
	private State computeState(Configuration cfg)
	{
		if(triggering == null)
		{
			return State.NOT_EXISTING;
		}
		
		Collection<AbsolutelyScheduledTiming> oldAsts = getOldTimings(cfg);
		Collection<AbsolutelyScheduledTiming> newAsts = getNewTimings();
		if(identicalAsts(newAsts,oldAsts))
		{
			return State.IDENTICAL;
		}
		if(equalAsts(triggering.getMessage(),newAsts,oldAsts))
		{
			return State.FUNCT_IDENTICAL;
		}
		return State.DIFFERENT;
	}

	/**
	 * Matches timings as a multiset: each old timing consumes a distinct new one, which is removed
	 * once found. For example, old {A, A} against new {A, B} has equal sizes, but the second A
	 * finds no remaining match and the result is false.
	 */
	private static boolean identicalAsts(Collection<AbsolutelyScheduledTiming> newAsts, Collection<AbsolutelyScheduledTiming> oldAsts)
	{
		if(oldAsts.size() != newAsts.size())
		{
			// no need to compare
			return false;
		}
		List<AbsolutelyScheduledTiming> newAstList = new ArrayList<>(newAsts);
		for(AbsolutelyScheduledTiming oldAst:oldAsts)
		{
			boolean found = false;
			for(Iterator<AbsolutelyScheduledTiming> i = newAstList.iterator(); i.hasNext();)
			{
				AbsolutelyScheduledTiming newAst = i.next();
				if(
						oldAst.getBaseCycle() == newAst.getBaseCycle() &&
						oldAst.getCycleRepetition() == newAst.getCycleRepetition() &&
						oldAst.getSlotId() == newAst.getSlotId() &&
						oldAst.getPduPosition() == newAst.getPduPosition() &&
						Equal.areObjectsEqual(oldAst.getUpdateBitPosition(), newAst.getUpdateBitPosition())
				)
				{
					found = true;
					i.remove();
					break;
				}
			}
			if(!found)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds frame maps from both timing sets for the triggering's PDU, sorts the frames and
	 * compares them pairwise. Each frame's PDU instances are then compared as sets, so their order
	 * and duplicates do not count.
	 */
	private static boolean equalAsts(PDU pdu, Collection<AbsolutelyScheduledTiming> newAsts, Collection<AbsolutelyScheduledTiming> oldAsts)
	{
		MinimalUniqueFrameMap newMap = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(pdu, newAsts));
		MinimalUniqueFrameMap oldMap = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(pdu, oldAsts));
		if(newMap.getFrames().size() != oldMap.getFrames().size())
		{
			return false;
		}
		List<TransientFlexRayFrame> newFrames = new ArrayList<>(newMap.getFrames());
		List<TransientFlexRayFrame> oldFrames = new ArrayList<>(oldMap.getFrames());
		// Sorting both lists lines up corresponding frames so that they can be compared by index.
		Collections.sort(newFrames);
		Collections.sort(oldFrames);
		for(int i = 0; i < newFrames.size(); i++)
		{
			TransientFlexRayFrame newFrame = newFrames.get(i);
			TransientFlexRayFrame oldFrame = oldFrames.get(i);
			if(!newFrame.equals(oldFrame))
			{
				return false;
			}

			HashSet<TransientFlexRayFrame.PDUInst> oldTimings = new HashSet<>(oldFrame.getTimings());
			HashSet<TransientFlexRayFrame.PDUInst> newTimings = new HashSet<>(newFrame.getTimings());
			if(!oldTimings.equals(newTimings))
			{
				return false;
			}
		}
		return true;
	}

	public PDUTriggering getTriggering()
	{
		return triggering;
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public void setAccepted(boolean accepted)
	{
		this.accepted = accepted;
	}
	
	/**
	 * The first call fixes the state; a later call with another configuration returns the cached
	 * value.
	 */
	public State getState(Configuration cfg)
	{
		if(state == null)
		{
			state = computeState(cfg);
		}
		return state;
	}
	
	public String getBusName()
	{
		return busName;
	}
	
	public String getPDUName()
	{
		return pduName;
	}
	
	/**
	 * Returns a new list on each call, filled from the triggering's timings in the given
	 * configuration, or an empty set when there is no triggering.
	 */
	public Collection<AbsolutelyScheduledTiming> getOldTimings(Configuration cfg)
	{
		if(triggering == null)
		{
			return Collections.emptySet();
		}
		List<AbsolutelyScheduledTiming> coll = new ArrayList<>();
		for(AbsolutelyScheduledTiming ast:triggering.getAbsolutelyScheduledTimings(cfg))
		{
			coll.add(ast);
		}
		return coll;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it affect later comparisons that
	 * have not yet been cached.
	 */
	public Collection<AbsolutelyScheduledTiming> getNewTimings()
	{
		return newTimings;
	}
	
	public boolean addNewTiming(AbsolutelyScheduledTiming ast)
	{
		return newTimings.add(ast);
	}
}
