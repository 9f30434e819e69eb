/*
 * Holds an in-memory FlexRay-style frame identified by slot id, base cycle and cycle repetition,
 * with a set of PDU placements. Each placement (PDUInst) takes a PDU together with the byte
 * position and update-bit position from an AbsolutelyScheduledTiming. The name is fixed at
 * construction from the three numbers, while the frame id also carries the current channel type.
 * PDUInst supplies byte-range and update-bit overlap tests between placements. Frame equality and
 * ordering rest on the name and the placement set, not on channel type or the exportable flag.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap.ChannelType;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;
import de.tellevo.util.NumberOps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class TransientFlexRayFrame implements Comparable<TransientFlexRayFrame>
{

	public final static class PDUInst implements Comparable<PDUInst>
	{
		private final PDU					pdu;
		final int							pduPosition;
		final Integer						updateBitPosition;

		public PDUInst(final PDU pdu, final AbsolutelyScheduledTiming ast)
		{
			this.pdu = pdu;
			this.pduPosition = ast.getPduPosition();
			this.updateBitPosition = ast.getUpdateBitPosition();
		}

		public PDU getPdu()
		{
			return pdu;
		}

		public int getPduPosition()
		{
			return pduPosition;
		}

		public Integer getUpdateBitPosition()
		{
			return updateBitPosition;
		}

		/**
		 * End is one past the last byte: position 4 with length 8 gives 12; a null length counts
		 * as 0, so such a PDU ends where it starts.
		 */
		public Integer getEndPosition()
		{
			return getPduPosition() + NumberOps.ifNull(getPdu().getLength(), 0).intValue();
		}

		public boolean isOverlapping(final PDUInst inst)
		{
			// Half-open ranges: [4,12) and [10,14) overlap because 10 < 12, while [4,12) and
			// [12,14) do not because 12 < 12 is false; a zero-length placement overlaps nothing.
			return Math.max(getPduPosition(), inst.getPduPosition()) < Math.min(getEndPosition(), inst.getEndPosition());
		}

		public boolean hasOverlappingUpdateBit(final PDUInst inst)
		{
			// Positions are in bytes and update bits are in bits, so each PDU span is scaled by 8:
			// position 4 with length 2 covers bits 32 to 47. A clash is an equal non-null update
			// bit, or either update bit lying inside the other PDU's bit span.
			return ((getUpdateBitPosition() != null && getUpdateBitPosition().equals(inst.getUpdateBitPosition())) ||
					(NumberOps.isBetween(getUpdateBitPosition(), inst.getPduPosition() * 8, inst.getEndPosition() * 8 - 1)) ||
					(NumberOps.isBetween(inst.getUpdateBitPosition(), getPduPosition() * 8, getEndPosition() * 8 - 1)));
		}

		@SuppressWarnings("unchecked")
		@Override
		public int compareTo(final PDUInst rhs)
		{
			// Orders by byte position first, then by PDU, then by update-bit position.
			return CompareTo.lexCompareTo(this.pduPosition, rhs.pduPosition, getPdu(), rhs.getPdu(), this.updateBitPosition, rhs.updateBitPosition);
		}

		@Override
		public int hashCode()
		{
			return (getPdu() == null ? 2 : getPdu().hashCode()) ^ this.pduPosition
					^ (this.updateBitPosition == null ? 0 : this.updateBitPosition);
		}

		@Override
		public boolean equals(final Object rhs)
		{
			return rhs instanceof PDUInst &&
					((PDUInst) rhs).getPdu().equals(getPdu()) &&
					((PDUInst) rhs).pduPosition == this.pduPosition &&
					Equal.areObjectsEqual(((PDUInst) rhs).updateBitPosition, this.updateBitPosition);
		}

		@Override
		public String toString()
		{
			return String.format("%d: %s ^ %s", this.pduPosition, getPdu().getName(), this.updateBitPosition != null ? this.updateBitPosition.toString() : "null");
		}
	}

	private int							slotId				= -1;
	private int							baseCycle			= -1;
	private int							cycleRepetition		= -1;
	private final String				name;
	/**
	 * A HashSet, so a placement equal in PDU, position and update bit to one already present is
	 * not added twice.
	 */
	private final Collection<PDUInst>	timings				= new HashSet<PDUInst>();
	private ChannelType					channelType;
	/**
	 * Keeps the constructor's channel type while channelType may be changed later through
	 * setChannelType.
	 */
	private final ChannelType			origChannelType;
	private boolean						exportable			= true;

	public TransientFlexRayFrame(final ChannelType origChannelType, final int slotId, final int baseCycle,
			final int cycleRepetition)
	{
		this.origChannelType = origChannelType;
		setChannelType(origChannelType);
		this.slotId = slotId;
		this.baseCycle = baseCycle;
		this.cycleRepetition = cycleRepetition;
		this.name = String.format("FRAME_%d_%d_%d", slotId, baseCycle, cycleRepetition);
	}

	public String getFrameId()
	{
		// Slot 5, base cycle 0 and repetition 4 on channel A, BOTH or null give FRAME_5_0_4; any
		// other channel appends an underscore and the channel type's string.
		if (ChannelType.BOTH.equals(this.channelType) || ChannelType.A.equals(this.channelType) || this.channelType == null) { return String.format(
				"FRAME_%d_%d_%d", this.slotId, this.baseCycle, this.cycleRepetition); }
		return String.format("FRAME_%d_%d_%d_%s", this.slotId, this.baseCycle, this.cycleRepetition, getChannelType().toString());
	}

	public int getSlotId()
	{
		return this.slotId;
	}

	public int getBaseCycle()
	{
		return this.baseCycle;
	}

	public int getCycleRepetition()
	{
		return this.cycleRepetition;
	}

	public String getName()
	{
		return this.name;
	}

	public Collection<PDUInst> getTimings()
	{
		// A read-only view of the live set, so callers see later additions but cannot add
		// themselves.
		return Collections.unmodifiableCollection(this.timings);
	}

	public HashSet<PDU> getPDUs()
	{
		// A PDU placed at several positions appears once, since the result is a set.
		final HashSet<PDU> res = new HashSet<PDU>();
		for (final PDUInst inst : getTimings())
		{
			res.add(inst.getPdu());
		}
		return res;
	}

	public void addTiming(final PDU pdu, final AbsolutelyScheduledTiming ast)
	{
		this.timings.add(new PDUInst(pdu, ast));
	}

	public void addAll(final Collection<PDUInst> insts)
	{
		this.timings.addAll(insts);
	}

	/**
	 * Hashes the timings set directly so it follows Set equality, and
	 * equals below compares element-wise.
	 */
	@Override
	public int hashCode()
	{
		return getName().hashCode() ^ this.timings.hashCode();
	}

	@Override
	public boolean equals(final Object rhs)
	{
		// Frames are equal when they have the same name and an element-wise equal placement set;
		// channel type, original channel type and exportable are ignored. Two frames that differ
		// only in channel therefore compare equal.
		if (!(rhs instanceof TransientFlexRayFrame && ((TransientFlexRayFrame) rhs).getName().equals(getName()))) { return false; }
		if (((TransientFlexRayFrame) rhs).getTimings().size() != getTimings().size()) { return false; }
		for (final PDUInst srcTiming : getTimings())
		{
			boolean timingFound = false;
			for (final PDUInst targetTiming : ((TransientFlexRayFrame) rhs).getTimings())
			{
				if (srcTiming.equals(targetTiming))
				{
					timingFound = true;
					break;
				}
			}
			if (!timingFound) { return false; }
		}
		return true;
	}

	@Override
	public int compareTo(final TransientFlexRayFrame rhs)
	{
		// Frames with different timing counts are ordered by that count, fewer timings first.
		if (getTimings().size() != rhs.getTimings().size()) { return getTimings().size() < rhs.getTimings().size() ? -1 : 1; }
		// With equal counts, the name decides next; for the same name with unequal sets, both
		// HashSets are walked in iteration order and the first differing placement comparison is
		// returned. The equal counts keep the second iterator from running out.
		final int nameCompare = getName().compareTo(rhs.getName());
		if (nameCompare != 0) { return nameCompare; }
		if (equals(rhs)) { return 0; }
		final Iterator<PDUInst> srcTimings = getTimings().iterator();
		final Iterator<PDUInst> targetTimings = rhs.getTimings().iterator();
		while (srcTimings.hasNext())
		{
			final int pduCompare = srcTimings.next().compareTo(targetTimings.next());
			if (pduCompare != 0) { return pduCompare; }
		}
		return 0;
	}

	public ChannelType getChannelType()
	{
		return this.channelType;
	}

	public void setChannelType(final ChannelType channelType)
	{
		this.channelType = channelType;
	}

	public boolean isExportable()
	{
		return this.exportable;
	}

	public void setExportable(final boolean exportable)
	{
		this.exportable = exportable;
	}

	public ChannelType getOrigChannelType()
	{
		return this.origChannelType;
	}

	public PDUInst findTiming(final PDU pdu)
	{
		for (final PDUInst t : this.timings)
		{
			// Matches with PDU.isSame rather than equals and returns the first hit in set
			// iteration order, or null.
			if (t.getPdu().isSame(pdu)) { return t; }
		}
		return null;
	}
}
