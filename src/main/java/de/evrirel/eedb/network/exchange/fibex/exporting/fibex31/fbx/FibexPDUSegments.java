package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Ein Fibex-PDU besteht für eine Switch, bzw für die statischen Signale aus mehreren technischen PDU's. <br>
 * Diese Klasse stellt sie bereit. Nur PDU's die nicht leer sind werden exportiert.
 */
public class FibexPDUSegments {
 

	/**
	 * Eine Range von Bits
  	 */
	public static  class SegmentRange {

		/**
		 * Starts inverted so the first widen sets both ends; an unwidened range has a negative bit
		 * length.
		 */
		private int iMaxBit = Integer.MIN_VALUE;
		private int iMinBit = Integer.MAX_VALUE;

		public SegmentRange() {
		}

		protected SegmentRange(int iMin, int iMax) {
			setMinBit(iMin);
			setMaxBit(iMax);
			check();
		}

		/**
		 * Rejects a negative start bit and a range that ends before it starts.
		 */
		protected void check() {
			if (iMinBit < 0)
				throw new IllegalStateException("iMinBit<0: " + this);
			if (getBitLength() < 0)
				throw new IllegalStateException("getBitLength()<0: " + this);
		}

		private void decMinBit(int val) {
			setMinBit(min(val));
		}

		public int getBitLength() {
			// Both ends are inclusive, so bits 8 to 15 give a length of 8.
			return getMaxBit().intValue() + 1 - getMinBit().intValue();
		}

		public Integer getMaxBit() {
			return iMaxBit;
		}

		public Integer getMinBit() {
			return iMinBit;
		}

		private void incMaxBit(int val) {
			setMaxBit(max(val));
		}

		protected int max(int val) {
			return Math.max(getMaxBit().intValue(), val);
		}

		protected int min(int val) {
			return Math.min(getMinBit().intValue(), val);
		}

		/**
		 * Position der uebergebenen Range relativ zum minBit dieser Range.
		 * 
		 * ein minBit Wert unter 0 darf natürlich nicht dabei herauskommen
		 * 
		 * @param absRange
		 * @return
		 */
		protected SegmentRange relative(SegmentRange absRange) {
			// Shifts the given range so it counts from this range's min bit; with this at [16,31]
			// and the given at [20,23], the result is [4,7].
			assert (absRange.getBitLength() <= getBitLength()) : "absRange to big";
			Integer delta = getMinBit();
			int iMin = absRange.getMinBit().intValue() - delta.intValue();
			int iMax = absRange.getMaxBit().intValue() - delta.intValue();
			SegmentRange relRange = new SegmentRange(iMin, iMax);
			assert (relRange.getMinBit().intValue() >= 0) : "relRange to out of bounds";
			return relRange;
		}

		protected void setMaxBit(int m) {
			iMaxBit = m;
		}

		protected void setMinBit(int min) {
			iMinBit = min;
		}

		public String toString() {
			return "[" + iMinBit + "," + iMaxBit + "]";
		}

		/**
		 * A missing bit position counts as bit 0, which pulls the min down to 0 or lifts a
		 * negative max up to 0.
		 */
		private void widen(Integer min, Integer max) {
			decMinBit(min == null ? 0 : min.intValue());
			incMaxBit(max == null ? 0 : max.intValue());
		}

		void widen(SignalPosition sp) {
			Integer min = sp.getFirstBitPosition4NoKMatrixExp();
			Integer max = sp.getLastBitPosition4NoKMatrixExp();
			widen(min, max);
		}

	}

	/*****
	 * Basis Klasse fuer jegliche Segmente eines PDU: Static/Dyn/Muxed und die
	 * einzelnen Signal-Positionen
	 * 
	 * Eine Segment Hierarchie, immer anzeigen relativ zu einem Parent. Wer
	 * keinen Parent hat, dessen Positionen werden absolut behandelt.
	 */
	public static abstract class BaseSegment {

		protected final FibexPDUSegments main;
		private final BaseSegment parent;
		protected final SegmentRange absRange = new SegmentRange();
		/**
		 * A sorted set, so a position equal to one already held is kept once and iteration follows
		 * the positions' natural order.
		 */
		private final Collection<SignalPosition> sigPosList = new TreeSet<SignalPosition>(); // Signal-Instances

		/**
		 * @uml.property  name="context"
		 * @uml.associationEnd  
		 */
		protected FIBEX31ExportContext context;

		protected BaseSegment(FIBEX31ExportContext _context, FibexPDUSegments main, BaseSegment parent) {
			this.main = main;
			this.parent = parent;
			this.context = _context;
		}

		protected abstract boolean accept(SignalPosition sp);

		/**
		 * Only accepted positions widen the range, so the range always covers exactly the
		 * collected positions.
		 */
		protected final BaseSegment fill(Collection<? extends SignalPosition> signalPositions) {
			for (SignalPosition sp : signalPositions)
				if (accept(sp)) {
					absRange.widen(sp);
					sigPosList.add(sp);
				}
			return this;
		}

		protected final SegmentRange getAbsRange() {
			return absRange;
		}

		/**
		 * A segment without a parent reports absolute bits; otherwise bits count from the parent's
		 * min bit.
		 */
		public final SegmentRange getRange() {
			SegmentRange myLoc = getAbsRange();
			if (parent == null)
				return myLoc;
			SegmentRange pLoc = parent.getAbsRange();
			return pLoc.relative(myLoc);
		}

		protected final Collection<SignalPosition> getSignalPositions() {
			return Collections.unmodifiableCollection(sigPosList);
		}

		public final String toString() {
			return getClass().getSimpleName() + " " + getAbsRange().toString();
		}

		public final FibexPDUSegments getMain() {
			return main;
		}

		public final PDU	getPdu()
		{
			return getMain().getPdu();	
		}
		
		public final Collection<SigPosSegment> getSigPosSegments() {
			Collection<SigPosSegment> result = new ArrayList<SigPosSegment>();
			for (SignalPosition sp : getSignalPositions())
				result.add(new SigPosSegment(this.context, main, this, sp));
			return result;
		}

	}

	/*****
	 * Eine Basis-Klasse fuer einen bestimmten TeilBereich des PDUs
	 */
	public static abstract class PDUSegment extends BaseSegment {

		private final Integer muxSwitch; // 0, oder evtl dann Null = ohne MUX

		protected PDUSegment(FIBEX31ExportContext _context, FibexPDUSegments main, Integer iMux) {
			super(_context, main, null);
			muxSwitch = iMux;
		}

		protected PDUSegment(FIBEX31ExportContext _context, PDUPartDyn pduSegmentDyn, Integer iMux) {
			super(_context, pduSegmentDyn.main, pduSegmentDyn);
			muxSwitch = iMux;
			// Seeds the min bit from the dynamic part, so a muxed segment's range never starts
			// below its parent's and its relative min stays at 0 or above.
			Integer minBit = pduSegmentDyn.getAbsRange().getMinBit();
			absRange.setMinBit(minBit);
		}

		/**
		 * Skips the mux flag itself and positions without both bit ends; a null switch takes only
		 * unmultiplexed positions, otherwise only those with a matching code.
		 */
		protected boolean accept(SignalPosition sp) {
			if (sp.isMultiplexFlag())
				return false;

			if (!isRangeSet(sp))
				return false;

			if (muxSwitch != null)
				return muxSwitch.equals(sp.getMultiplexCode());
			else
				return null == sp.getMultiplexCode();
		}

		/**
		 * Throws when the segment holds no positions, so callers check isEmpty first.
		 */
		protected SignalPosition firstPos() {
			return getSignalPositions().iterator().next();
		}

		/**
		 * Gesamt Länge des PDU, relative zur Mux-Position, auf volle byte
		 * aufgerundet
		 * 
		 * @return
		 */
		public Integer getFullByteLength() {
			// Counts bytes touched from the relative min; bits 0 to 8 give (8-0)/8+1 = 2.
			Integer max = getRange().getMaxBit();
			Integer min = getRange().getMinBit();
			return ((max) - min) / 8 + 1;

		}

		/**
		 * siebe 0x0A Oder null
		 * 
		 * @return
		 */
		public Integer getMuxSwitch() {
			return muxSwitch;
		}

		/**
		 * eindeutiges Muster fuer Namen der PDU's Statisch: _static Bezug zum
		 * PDU
		 * 
		 * @return
		 */
		public String getName() {
			if (isStatic())
				return getMain().getName("_static");
			else
				return getMain().getName("_" + muxSwitch.toString());
		}

		/**
		 * Empty when no positions were accepted or the range has no positive length.
		 */
		public boolean isEmpty() {
			if (getSignalPositions().isEmpty())
				return true;

			if (getAbsRange().getBitLength() > 0)
				return false;
			else
				return true;
		}

		private boolean isStatic() {
			if (getMuxSwitch() != null)
				return false;
			else
				return true;
		}

		public boolean isWordTypeMotorola() {
			return firstPos().getSignal().isWordTypeMotorola();
		}


		/**
		 *   dies ID unterscheidet sich ob es sich um das statische oder das dynamische (switch relevant) Segment handelt
		 */
		public String getId() {
			if (isStatic())
				return context.getStaticPDUId(this.getPdu());
			else
				return context.getMultiplexedSwitchedPDUId(this.getPdu(), getMuxSwitch());
		}

		/**
		 * Instanz-ID, unterschiedlich fuer das statische und die gemuxten Segmente
		 */
		public String getInstId() {
			if (isStatic())
				return context.getStaticPDUInstanceId(this.getPdu());
			else
				return context.getMultiplexedSwitchedPDUInstanceId(this.getPdu(), getMuxSwitch());
		}


	}

	public class PDUPartStatic extends PDUSegment {
		/****
		 * Ungeswitchted
		 */
		protected PDUPartStatic(FIBEX31ExportContext _context, FibexPDUSegments main) {
			super(_context, main, null);
		}
	}

	public static class PDUPartDyn extends BaseSegment {
		protected PDUPartDyn(FIBEX31ExportContext _context, FibexPDUSegments parent) {
			super(_context, parent, null);
		}

		/**
		 * Takes every multiplexed position of any code; splitting by switch value happens in
		 * createPartForMux.
		 */
		protected boolean accept(SignalPosition sp) {
			if (sp.isMultiplexFlag())
				return false;
			if (!isRangeSet(sp))
				return false;
			if (sp.getMultiplexCode() == null)
				return false;
			return true; // Durchlassen, und dann bei PDUSegmentMuxed
							// Filtern
		}

		/**
		 * Die Positionen eines dynamischen Teils werden entsprechend des Mux
		 * Wertes in einzelne PDUs zerlegt
		 * 
		 * 
		 * @param iMux   0x0A
		 * @return
		 */
		public PDUSegmentMuxed createPartForMux(Integer iMux) {
			PDUSegmentMuxed result = new PDUSegmentMuxed(this.context, this, iMux);
			result.fill(getSignalPositions());
			return result;
		}
	}

	public static class PDUSegmentMuxed extends PDUSegment {
		public PDUSegmentMuxed(FIBEX31ExportContext _context, PDUPartDyn pduSegmentDyn, Integer iMux) {
			super(_context, pduSegmentDyn, iMux);
		}
	}

	/********
	 * Segment fuer eine einzelne Signal-Position.
	 */
	public static  final class SigPosSegment extends BaseSegment {

		private SigPosSegment(FIBEX31ExportContext _context, FibexPDUSegments main, BaseSegment parent, SignalPosition pos) {
			super(_context, main, parent);
			// Holds exactly one position; accept asserts no more are added.
			fill(Collections.singleton(pos));
		}

		/**
		 *   ID der Signal-Instance zu dieser Position im PDU
		 */
		public String getId() {
			return context.getSignalInstanceId(main.getPdu(), getPos());
		}

		private SignalPosition getPos() {
			assert (getSignalPositions().size() == 1);
			return getSignalPositions().iterator().next();
		}

		public Signal getSignal() {
			
			return getPos().getSignal();
		}

		protected boolean accept(SignalPosition sp) {
			assert (getSignalPositions().size() < 2);
			return true;
		}
	}

	private final PDU pdu;

	/**
	 * @uml.property  name="context"
	 * @uml.associationEnd  
	 */
	protected FIBEX31ExportContext context;

	/**
	 * @param _context
	 * @param pdu
	 */
	public FibexPDUSegments(FIBEX31ExportContext _context, PDU pdu) {
		this.pdu = pdu;
		this.context = _context;

	}

	public String getName() {
		String pduName = pdu.getName();
		return FIBEXExportHelper.convertShortName(pduName);
	}

	protected String getName(String string) {
		return getName() + string;
	}

	/**
	 * Kreiiere ein PDUSegment fuer alle nicht gemuxten Signals Hier wird nur
	 * Zeugs mit Multiplexcode null reingenommen Hier wird nicht geprueft, dass
	 * der Switchwert vielleicht gepusht werden kann
	 * 
	 * @return
	 */
	public PDUPartStatic createPartStatic() {
		PDUPartStatic result = new PDUPartStatic(this.context, this);
		result.fill(getSignalPositions());
		return result;
	}

	public PDUPartDyn createPartDynamic() {
		PDUPartDyn result = new PDUPartDyn(this.context, this);
		result.fill(getSignalPositions());
		return result;
	}

	public SignalPosition getMuxPosition() {
		return getStruct().getMUXSignalPosition(context.config);
	}

	public PDU getPdu() {
		return pdu;
	}

	public Collection<SigPosSegment> getSigPosSegments() {
		Collection<SigPosSegment> result = new ArrayList<SigPosSegment>();
		for (SignalPosition sp : getSignalPositions())
			result.add(new SigPosSegment(this.context, this, null, sp));
		return result;
	}

	private Collection<? extends SignalPosition> getSignalPositions() {
		return getStruct().getSignalPositionsOrderByPos(context.config);
	}

	private MessageStructure getStruct() {
		return pdu.getMessageStructure();
	}

	/***
	 * Alle verwendeten Switch-Werte Sollte es mehrere MUX-Muster geben, so wird
	 * der nicht nach Mustern ordungsreichtig sein
	 * 
	 * @return
	 */
	public Collection<Integer> getSwitchList() {
		// The keys of the mux groups are the switch values in use.
		return getStruct().getMUXSignalPositionGroups(context.config).keySet();
	}

	public boolean isMuxed() {
		return getMuxPosition() != null;
	}

	/**
	 * Returns null when the PDU has no message structure, since every segment reads positions from
	 * it.
	 */
	public static FibexPDUSegments create(FIBEX31ExportContext _context, PDU pPDU) {
		if (pPDU.getMessageStructure() == null)
			return null;
		else
			return new FibexPDUSegments(_context, pPDU);
	}

	/**
	 * A position needs both first and last bit set to take part in a range.
	 */
	protected static boolean isRangeSet(SignalPosition sp) {
		if (sp.getFirstBitPosition4NoKMatrixExp() == null)
			return false;
		if (sp.getLastBitPosition4NoKMatrixExp() == null)
			return false;
		return true;
	}

	public String idStatPart() {
		return context.getMultiplexStaticPartId(this.getPdu());
	}

	/**
	 *   Switch Muxed ID
	 */
	public String idDynPart() {
		return context.getMultiplexDynamicPartId(this.getPdu());
	}

	/**
	 *   Switch ID für Muxed Parts
	 */
	public String idSwitch() {
		return context.getMultiplexSwitchId(this.getPdu());
	}

}
