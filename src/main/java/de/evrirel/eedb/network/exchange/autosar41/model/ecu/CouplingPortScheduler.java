/*
 * Models one coupling-port scheduler for a single queue of an Ethernet port and writes it into an
 * AUTOSAR COUPLING-PORT-SCHEDULER element. The constructor takes its bus, ECU and CPU-port filters
 * from the owning coupling port, builds the short name from the port, and keeps references to an
 * optional fifo, shaper and previous scheduler. On export the element gets its short name, a
 * PORT-SCHEDULER value when the arbiter type maps to one, and, except for schema 4.3, predecessor
 * references built from the paths of whichever of those three are set. getNumber and matches let
 * callers find a scheduler by its queue number.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;

import org.autosar.schema.r40.COUPLINGPORTSCHEDULER;
import org.autosar.schema.r40.COUPLINGPORTSTRUCTURALELEMENTSUBTYPESENUM;
import org.autosar.schema.r40.ETHERNETCOUPLINGPORTSCHEDULERENUMSIMPLE;

public class CouplingPortScheduler extends AbstractModelElement<COUPLINGPORTSCHEDULER> implements INumberElement {

  //---------------------------------------------------------------------------------------------------------------------------------
  private static final String SCHED = "Schedule_"; //$NON-NLS-1$

  //---------------------------------------------------------------------------------------------------------------------------------
  private final ETHERNETCOUPLINGPORTSCHEDULERENUMSIMPLE.Enum arbiterTypeEnum;
  private final CouplingPortFifo cpFifoRef;
  private final CouplingPortShaper cpShaperRef;
  /**
   * Preceding scheduler in a chain of schedulers; null means no scheduler predecessor reference is
   * written.
   */
  private final CouplingPortScheduler cpSchedulerRef;
  /**
   * Queue number. It also forms the short-name suffix and is what matches compares against.
   */
  private final Integer queueNr;

  //---------------------------------------------------------------------------------------------------------------------------------
  public CouplingPortScheduler(AutosarExportModel41 model, CouplingPort couplingPort, Port port, Integer queueNumber, AbstractPortParameter.ArbiterType arbiterType,
      CouplingPortFifo cpFifo, CouplingPortShaper cpShaper, CouplingPortScheduler previousCpScheduler, IDBObject[] uuids) {
    super(model, couplingPort, couplingPort.getBusFilter(), couplingPort.getEcuFilter(), couplingPort.getCPUPortFilter(), uuids);
    // For queue 3 the prefix is "Schedule_" and the suffix is "_3", combined with the port's name.
    setShortNameFromElement(SCHED, "_" + queueNumber, port); //$NON-NLS-1$
    this.queueNr = queueNumber;
    this.cpFifoRef = cpFifo;
    this.cpShaperRef = cpShaper;
    this.cpSchedulerRef = previousCpScheduler;
    // The arbiter type is mapped once, here. A null arbiterType would throw a NullPointerException
    // in the switch.
    this.arbiterTypeEnum = getArbiterType(arbiterType);
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement#getNumber()
   */
  @Override
  public Integer getNumber() {
    return this.queueNr;
  }

  @Override
  public boolean matches(Integer queueNumber) {
    // Compares unboxed values, so two distinct Integer objects holding the same number match. A
    // null argument throws a NullPointerException.
    return Integer.compare(getNumber().intValue(), queueNumber.intValue()) == 0;
  }

  //---------------------------------------------------------------------------------------------------------------------------------
  private ETHERNETCOUPLINGPORTSCHEDULERENUMSIMPLE.Enum getArbiterType(AbstractPortParameter.ArbiterType type) {
    // Only strict priority has a schema counterpart. Every other arbiter type yields null, which
    // exportInternal treats as "omit PORT-SCHEDULER".
    switch (type) {
      case TYPE_SP:
        return ETHERNETCOUPLINGPORTSCHEDULERENUMSIMPLE.STRICT_PRIORITY;
      default:
        return null;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.evrirel.
   * eedb.network.exchange.autosar41.AutosarExportContext41, org.apache.xmlbeans.XmlObject)
   */
  @Override
  protected void exportInternal(AutosarExportContext41 context, COUPLINGPORTSCHEDULER element) {
    // create UUID
    COUPLINGPORTSCHEDULER s = registerForUUID(context, element);
    s.addNewSHORTNAME().setStringValue(getShortName());

    if (this.arbiterTypeEnum != null) {
      // set arbiter type
      s.addNewPORTSCHEDULER().set(this.arbiterTypeEnum);
    }

    // For schema 4.3 the PREDECESSOR-REFS block is skipped entirely. Otherwise it is always
    // created, even when all three references are null and it stays empty.
    if (!context.isSchema43()) {
      // add ref to predecessor shaper, fifo or scheduler
      COUPLINGPORTSCHEDULER.PREDECESSORREFS refs = s.addNewPREDECESSORREFS();
      // References are added in the order shaper, fifo, scheduler. Each one carries a DEST subtype
      // so the reader knows which kind of element the path points to.
      if (this.cpShaperRef != null) {
        COUPLINGPORTSCHEDULER.PREDECESSORREFS.PREDECESSORREF ref = refs.addNewPREDECESSORREF();
        ref.setDEST(COUPLINGPORTSTRUCTURALELEMENTSUBTYPESENUM.COUPLING_PORT_SHAPER);
        ref.setStringValue(this.cpShaperRef.getPath());
      }
      if (this.cpFifoRef != null) {
        COUPLINGPORTSCHEDULER.PREDECESSORREFS.PREDECESSORREF ref = refs.addNewPREDECESSORREF();
        ref.setDEST(COUPLINGPORTSTRUCTURALELEMENTSUBTYPESENUM.COUPLING_PORT_FIFO);
        ref.setStringValue(this.cpFifoRef.getPath());
      }
      if (this.cpSchedulerRef != null) {
        COUPLINGPORTSCHEDULER.PREDECESSORREFS.PREDECESSORREF ref = refs.addNewPREDECESSORREF();
        ref.setDEST(COUPLINGPORTSTRUCTURALELEMENTSUBTYPESENUM.COUPLING_PORT_SCHEDULER);
        ref.setStringValue(this.cpSchedulerRef.getPath());
      }
    }
  }
}
