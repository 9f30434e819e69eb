package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MinimalUniqueFrameMap {
  /**
   * Number of FlexRay communication cycles
   */
  public static final int CYCLE_CNT = 64;

  /** All PDU instances scheduled in one cycle of one slot */
  static class Cell {
    /** Needs to be sorted */
    List<TransientFlexRayFrame.PDUInst> insts = new ArrayList<>();

    /** Flag indicating if the insts List<> is not sorted */
    boolean dirty = false;

    /**
     * Add a timing to the cell
     * 
     * @param pa
     */
    public void addTiming(PduAst pa) {
      insts.add(new TransientFlexRayFrame.PDUInst(pa.pdu, pa.ast));
      dirty = true;
    }

    /**
     * Compares as a sorted multiset and may sort both lists in place, so calling it changes the
     * order of insts in both cells. Returns false for null so that an empty cycle never matches an
     * occupied one.
     */
    public boolean hasIdenticalLayout(Cell rhs) {
      if (rhs == null)
        return false;

      // Checking sizes first avoids sorting lists that cannot be equal.
      if (insts.size() != rhs.insts.size())
        return false;

      // sort first
      if (dirty) {
        Collections.sort(insts);
        dirty = false;
      }
      if (rhs.dirty) {
        Collections.sort(rhs.insts);
        rhs.dirty = false;
      }

      // check for equality
      for (int i = 0; i < insts.size(); i++) {
        TransientFlexRayFrame.PDUInst ast1 = insts.get(i);
        TransientFlexRayFrame.PDUInst ast2 = rhs.insts.get(i);
        if (!ast1.equals(ast2))
          return false;
      }

      return true;
    }

    @Override
    public String toString() {
      return StringUtilities.commaSeparated(insts.toArray());
    }
  }

  public static class PduAst {
    public final PDU pdu;
    public final AbsolutelyScheduledTiming ast;

    public PduAst(PDU pdu, AbsolutelyScheduledTiming ast) {
      this.pdu = pdu;
      this.ast = ast;
    }

    public PduAst(AbsolutelyScheduledTiming ast) {
      this.pdu = ast.getPDU();
      this.ast = ast;
    }

    public static List<PduAst> create(Collection<? extends AbsolutelyScheduledTiming> asts) {
      List<PduAst> l = new ArrayList<>(asts.size());
      for (AbsolutelyScheduledTiming ast : asts) {
        l.add(new PduAst(ast));
      } // for ast
      return l;
    }

    public static List<PduAst> create(PDU pdu, Collection<? extends AbsolutelyScheduledTiming> asts) {
      List<PduAst> l = new ArrayList<>(asts.size());
      for (AbsolutelyScheduledTiming ast : asts) {
        l.add(new PduAst(pdu, ast));
      } // for ast
      return l;
    }
  } // class PduAst

  /**
   * Frames computed from the scheduled timings
   */
  public Collection<TransientFlexRayFrame> frames = new ArrayList<>();

  public static enum ChannelType {
    A, B, BOTH
  };

  public MinimalUniqueFrameMap(Collection<PduAst> timings, ChannelType channelType) {
    // add all scheduled timings to their respective cells
    PartitionMap<Integer, PduAst> slot2timing = new PartitionMap<>();
    for (PduAst pa : timings) {
      // Timings with an inconsistent cycle base or repetition are dropped without notice, so they
      // never produce a frame.
      if (!isValid(pa.ast))
        continue;
      slot2timing.putPartitionElement(pa.ast.getSlotId(), pa);
    } // for ast

    // for each slot create a cell
    for (Integer slot : slot2timing.keySet()) {
      SortedMap<Integer, Cell> cells = computeCells(slot, slot2timing.getPartition(slot));
      addFrames(slot, cells, channelType);
    }
  }

  /**
   * Frames from this constructor are assigned to both channels.
   */
  public MinimalUniqueFrameMap(List<PduAst> create) {
    this(create, ChannelType.BOTH);
  }

  public static MinimalUniqueFrameMap createMap(Factory fct, FlexRayChannel channel, Configuration cfg, ChannelType channelType, boolean useSignalMatrix) {
    // collect all absolutely scheduled timings
    Collection<AbsolutelyScheduledTiming> asts = new HashSet<>();
    Collection<PDUTriggering> messageTriggerings;
    if (useSignalMatrix) {
      SignalMatrixFlexRay signalMatrix = new SignalMatrixFlexRay(fct, cfg, channel);
      signalMatrix.calculate(cfg);
      messageTriggerings = signalMatrix.getMessageTriggerings();
    } else {
      messageTriggerings = channel.getMessageTriggerings(cfg);
    }
    for (PDUTriggering t : messageTriggerings) {
      asts.addAll(t.getAbsolutelyScheduledTimings(cfg));
    } // for t
    return new MinimalUniqueFrameMap(PduAst.create(asts), channelType);
  }

  /**
   * Check that the cycle repetition lies in 1..CYCLE_CNT and divides CYCLE_CNT, and that the base cycle is below the cycle repetition
   * 
   * @param ast
   * @return true if consistent
   */
  public static boolean isValid(AbsolutelyScheduledTiming ast) {
    int rep = ast.getCycleRepetition();
    int base = ast.getBaseCycle();
    if (!(1 <= rep && rep <= CYCLE_CNT))
      return false; // out of range
    // Requiring rep to divide CYCLE_CNT makes the pattern repeat identically in each 64-cycle
    // period; for example rep 3 is rejected.
    if (CYCLE_CNT % rep != 0)
      return false; // incorrect form (not closed)
    if (!(0 <= base && base < rep))
      return false; // out of range
    return true;
  }

  /**
   * For a specific slot (and its containing timings) compute the cells, one per used cycle
   * 
   * @param asts
   */
  private static SortedMap<Integer, Cell> computeCells(int slot, Collection<PduAst> asts) {
    // for each timing add its instances to the respective cell
    SortedMap<Integer, Cell> cells = new TreeMap<>();
    for (PduAst pa : asts) {
      AbsolutelyScheduledTiming ast = pa.ast;
      // A timing with base b and repetition r occupies cycles b, b+r, b+2r, ... below CYCLE_CNT;
      // for example base 1 and repetition 4 gives 1, 5, 9, ..., 61. isValid ensures r >= 1, so the
      // loop always ends.
      for (int cycle = ast.getBaseCycle(); cycle < CYCLE_CNT; cycle += ast.getCycleRepetition()) {
        Cell cell = cells.get(cycle);
        if (cell == null) {
          cell = new Cell();
          cells.put(cycle, cell);
        } // if cell not found
        cell.addTiming(pa);
      } // for cycles
    } // for asts
    return cells;
  }

  /**
   * Creates frames for the cells of one slot: starting at the lowest remaining cycle, the smallest repetition with identical cell layouts is chosen and
   * the covered cells are removed until no cell is left.
   */
  private void addFrames(int slot, SortedMap<Integer, Cell> cells, ChannelType channelType) {
    // search for for minimal repetition starting from small powers of two up to CYCLE_CNT
    while (!cells.isEmpty()) {
      // firstKey is the lowest cycle not yet covered, so each frame starts at the earliest free
      // cycle, and successive frames from one slot never overlap.
      int baseCycle = cells.firstKey();
      Cell cell = cells.get(baseCycle);
      int rep = findRepetition(cells, cell, baseCycle);

      // remove all entries from slot and timing for the just analyzed timings
      for (int cycle = baseCycle; cycle < CYCLE_CNT; cycle += rep) {
        cells.remove(cycle);
      }

      // create the frame and add it to the frame map
      TransientFlexRayFrame frame = new TransientFlexRayFrame(channelType, slot, baseCycle, rep);
      // Uses the first cell's instances as the frame content; findRepetition has checked that
      // every other removed cell is identical to it.
      frame.addAll(cell.insts);
      frames.add(frame);
    } // while acells
  }

  /**
   * Search for repeating timings starting with smallest repetition first
   */
  private int findRepetition(Map<Integer, Cell> cells, Cell cell, int baseCycle) {
    // Only powers of two below CYCLE_CNT are tried, smallest first, so the first match gives the
    // shortest period. Every power of two up to 64 divides CYCLE_CNT, so a frame's cycles never
    // wrap around.
    for (int rep = 1; rep < CYCLE_CNT; rep *= 2) {
      // A frame's base cycle must be below its repetition. Because baseCycle is the lowest
      // remaining key, smaller repetitions are skipped for later bases; for example base 3 can
      // start at repetition 4 at the earliest.
      if (baseCycle < rep) {
        // check if it is cyclic
        boolean ok = true;
        for (int cycle = (baseCycle + rep); cycle < CYCLE_CNT; cycle += rep) {
          // A missing cell (null) counts as a different layout, so a repetition only matches if
          // every covered cycle holds exactly the same PDU instances.
          if (!cell.hasIdenticalLayout(cells.get(cycle))) {
            ok = false;
            break;
          }
        } // for cycles

        if (ok)
          return rep;
      }
    } // for rep

    // could only be the same for whole period
    return CYCLE_CNT;
  }

  /**
   * Returns an unmodifiable view of all frames
   */
  public Collection<TransientFlexRayFrame> getFrames() {
    return Collections.unmodifiableCollection(this.frames);
  }

  /**
   * Returns all frames sorted by slot id
   */
  public Collection<TransientFlexRayFrame> getSortedFrames() {
    List<TransientFlexRayFrame> sortedFrames = new ArrayList<>(getFrames());
    Collections.sort(sortedFrames, new Comparator<TransientFlexRayFrame>() {
      @Override
      public int compare(TransientFlexRayFrame lhs, TransientFlexRayFrame rhs) {
        // Orders by slot id only. The sort is stable, so frames sharing a slot keep their order of
        // creation.
        return CompareTo.lexCompareTo(lhs.getSlotId(), rhs.getSlotId());
      }
    });
    return sortedFrames;
  }

  /**
   * Returns the frames of the given slot.
   */
  public Collection<TransientFlexRayFrame> getFrames(int keySlotId) {
    Collection<TransientFlexRayFrame> coll = new ArrayList<>();
    for (TransientFlexRayFrame f : getFrames()) {
      if (f.getSlotId() == keySlotId) {
        coll.add(f);
      } // if same slotId
    } // for all frames
    return Collections.unmodifiableCollection(coll);
  }

  /**
   * Find a frame with same slotId, base cycle and cycle repetition
   * 
   * @param frame
   * @return frame found or null if no such frame found
   */
  public TransientFlexRayFrame findMatchingFrame(TransientFlexRayFrame frame) {
    for (TransientFlexRayFrame f : getFrames()) {
      if (f.getSlotId() == frame.getSlotId() && f.getBaseCycle() == frame.getBaseCycle() && f.getCycleRepetition() == frame.getCycleRepetition())
        return f;
    }
    return null;
  }

  /**
   * Find all frames containing the PDU.
   * 
   * @param pdu
   * @return frames found, empty if none
   */
  public Collection<TransientFlexRayFrame> findFrames(PDU pdu) {
    // A set, so each frame is reported once even though getPDUs may list the PDU more than once.
    Collection<TransientFlexRayFrame> coll = new HashSet<>();
    for (TransientFlexRayFrame f : getFrames()) {
      if (f.getPDUs().contains(pdu)) {
        coll.add(f);
      } // if frame contains pdu
    } // for all frames
    return coll;
  }
}
