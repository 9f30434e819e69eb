package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import fibexplus.net.asam.xml.DESCDocument;
import fibexplus.net.asam.xml.fbx.ABSOLUTELYSCHEDULEDTIMINGTYPE;
import fibexplus.net.asam.xml.fbx.CYCLICTIMINGTYPE;
import fibexplus.net.asam.xml.fbx.FRAMETRIGGERINGTYPE;
import fibexplus.net.asam.xml.fbx.MANUFACTURERABSOLUTELYSCHEDULEDTIMINGEXTENSION;
import fibexplus.net.asam.xml.fbx.TIMERANGETYPE;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.xmlbeans.GDuration;

/**
 * Exportiert die Timings einer <code>PDUTriggering</code> als <code>TIMINGS</code>-Eintrag.
 */
public class TIMINGSExporter
{

  public TIMINGSExporter()
  {
  }

  /**
   * Fills the given TIMINGS element with the timings of the triggering and returns it.
   * 
   * @param _context the export context
   * @param timings the TIMINGS element to fill
   * @param pChannel the channel of the triggering
   * @param pTriggering the triggering whose timings are exported
   * 
   * @return the filled TIMINGS object
   */
  public FRAMETRIGGERINGTYPE.TIMINGS export(FIBEXPLUSExportContext _context, FRAMETRIGGERINGTYPE.TIMINGS timings, FlexRayChannel pChannel, PDUTriggering pTriggering)
  {
    // Cyclic timing is written before the absolutely scheduled timings, which fixes their order in
    // the output.
    exportCyclicTiming(_context,timings,pTriggering);
    exportAbsolutelyScheduleTimings(_context, timings, pTriggering);           
    return timings;
  }

  /**
   * Creates a new CYCLICTIMINGTYPE for the triggering and adds it to the given timings.
   * @param _context the export context
   * @param timings the object that receives the newly created CYCLICTIMINGTYPE
   * @param pTriggering the triggering whose cycle time is exported
   */   
  protected void exportCyclicTiming(FIBEXPLUSExportContext _context, FRAMETRIGGERINGTYPE.TIMINGS timings, PDUTriggering pTriggering)
  {
    final Configuration cfg = _context.config;
    // A missing static MUX cycle time is exported as a zero repeating time range.
    BigDecimal fraction = BigDecimal.ZERO;
    if(pTriggering.getMUXCycleTimeStaticPart(cfg) != null)
    {
      fraction = pTriggering.getMUXCycleTimeStaticPart(cfg);
    }

    BigDecimal fractionBD = fraction;

    CYCLICTIMINGTYPE cyclicTimingType = timings.addNewCYCLICTIMING();

    // fill desc
    if(pTriggering.getMUXCycleTimeStaticPart(cfg) != null)
    {
      DESCDocument.DESC cyclicTimingTypeDesc =  cyclicTimingType.addNewDESC();
      cyclicTimingTypeDesc.set(pTriggering.getCyclicTimingName(cfg));
    }

    TIMERANGETYPE timeRangeType = cyclicTimingType.addNewREPEATINGTIMERANGE();
    
    // The cycle time is divided by 1000 to give seconds, for example 20 becomes 0.02, written as
    // PT0.02S. A result with no exact decimal form makes BigDecimal.divide throw.
    fractionBD = fractionBD.divide(new BigDecimal("1000"));
    
    int seconds = fractionBD.intValue();
    timeRangeType.setVALUE(new GDuration(1,0,0,0,0,0,seconds,fractionBD.subtract(new BigDecimal(seconds))));
  }
  
  
  protected void exportAbsolutelyScheduleTimings(FIBEXPLUSExportContext _context, FRAMETRIGGERINGTYPE.TIMINGS timings,PDUTriggering pTriggering) {
    final Configuration cfg = _context.config;
    if(!pTriggering.getAbsolutelyScheduledTimings(cfg).isEmpty())
    {
      // The TreeSet sorts the timings by the comparator and drops any that the comparator treats
      // as equal.
      final Collection<AbsolutelyScheduledTiming> asts = new TreeSet<AbsolutelyScheduledTiming>(AbsolutelyScheduledTiming.AbsolutelyScheduledTimingComparator.getInstance());
      asts.addAll(pTriggering.getAbsolutelyScheduledTimings(cfg));
      for (final AbsolutelyScheduledTiming absolutelyScheduledTiming : asts)
      {
        final ABSOLUTELYSCHEDULEDTIMINGTYPE absolutelySCHEDULEDTIMINGTYPE = timings.addNewABSOLUTELYSCHEDULEDTIMING();
        exportAbsolutelyScheduledTiming(absolutelySCHEDULEDTIMINGTYPE, absolutelyScheduledTiming);
      }
    }
  }

  /**
   * Fills the given ABSOLUTELYSCHEDULEDTIMINGTYPE from the given absolutely scheduled timing.
   * @param absolutelySCHEDULEDTIMINGTYPE the object that is filled
   * @param pAbsolutelyScheduledTiming the timing whose values are written
   */
  protected void exportAbsolutelyScheduledTiming(ABSOLUTELYSCHEDULEDTIMINGTYPE absolutelySCHEDULEDTIMINGTYPE, final AbsolutelyScheduledTiming pAbsolutelyScheduledTiming)
  {
    // fill desc
    DESCDocument.DESC absolutelyScheduledTimingDesc =  absolutelySCHEDULEDTIMINGTYPE.addNewDESC();
    absolutelyScheduledTimingDesc.set(pAbsolutelyScheduledTiming.getName());

    // Base cycle, repetition and slot id are narrowed to short, so values beyond the short range
    // wrap around.
    absolutelySCHEDULEDTIMINGTYPE.setBASECYCLE((short)pAbsolutelyScheduledTiming.getBaseCycle());
    absolutelySCHEDULEDTIMINGTYPE.setCYCLEREPETITION((short)pAbsolutelyScheduledTiming.getCycleRepetition());
    absolutelySCHEDULEDTIMINGTYPE.setSLOTID((short)pAbsolutelyScheduledTiming.getSlotId());
    
    MANUFACTURERABSOLUTELYSCHEDULEDTIMINGEXTENSION manufacturerEXTENSION = absolutelySCHEDULEDTIMINGTYPE.addNewMANUFACTUREREXTENSION();
    manufacturerEXTENSION.setPDUPOSITION(pAbsolutelyScheduledTiming.getPduPosition());
    // A missing update bit position is written as -1.
    short updateBitPosition = -1;
    if(pAbsolutelyScheduledTiming.getUpdateBitPosition() != null)
    {
      updateBitPosition = pAbsolutelyScheduledTiming.getUpdateBitPosition().shortValue();
    }
    manufacturerEXTENSION.setUPDATEBITPOSITION(updateBitPosition);

  }

}
