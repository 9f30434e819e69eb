/*
 * Maps a set of packet priorities onto one traffic class of a port and exports it as an AUTOSAR
 * COUPLING-PORT-TRAFFIC-CLASS-ASSIGNMENT element. The constructor copies the priorities from an
 * EPortParamPacketsPriority and uses its queue number both in the short name and as the traffic
 * class. Unlike scheduler and shaper, no UUID array is passed and export does not call
 * registerForUUID.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;

import java.util.HashSet;
import java.util.Set;

import org.autosar.schema.r40.COUPLINGPORTTRAFFICCLASSASSIGNMENT;

public class CouplingPortTrafficClassAssignment extends AbstractModelElement<COUPLINGPORTTRAFFICCLASSASSIGNMENT> implements INumberElement {

  //---------------------------------------------------------------------------------------------------------------------------------
  private static final String TC = "TC_"; //$NON-NLS-1$

  /**
   * HashSet, so duplicate priorities collapse and PRIORITY elements are written in no defined
   * order.
   */
  private final Set<Integer> priorities = new HashSet<>();
  private final Integer queueNr;

  //---------------------------------------------------------------------------------------------------------------------------------
  public CouplingPortTrafficClassAssignment(AutosarExportModel41 model, CouplingPort couplingPort, Port port, EPortParamPacketsPriority packetPrio) {
    super(model, couplingPort, couplingPort.getBusFilter(), couplingPort.getEcuFilter(), couplingPort.getCPUPortFilter());
    setShortNameFromElement(TC, "_" + packetPrio.getQueueNr(), port); //$NON-NLS-1$
    // Copies the priorities at construction; later changes to packetPrio's collection are not seen
    // here.
    this.priorities.addAll(packetPrio.getPriorities());
    this.queueNr = packetPrio.getQueueNr();
  }

  /**
   * @return the priorities
   */
  public Set<Integer> getPriorities() {
    // Returns the internal set itself, so changes made by a caller appear in the export.
    return this.priorities;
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
    return Integer.compare(getNumber().intValue(), queueNumber.intValue()) == 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.evrirel.
   * eedb.network.exchange.autosar41.AutosarExportContext41, org.apache.xmlbeans.XmlObject)
   */
  @Override
  protected void exportInternal(AutosarExportContext41 context, COUPLINGPORTTRAFFICCLASSASSIGNMENT assignment) {
    assignment.addNewSHORTNAME().setStringValue(getShortName());

    // add all priorities
    if (!this.priorities.isEmpty()) {
      // PRIORITYS is created only when the set is non-empty. For priorities {0, 5} on queue 2,
      // export writes PRIORITY "0" and "5" and TRAFFIC-CLASS "2".
      COUPLINGPORTTRAFFICCLASSASSIGNMENT.PRIORITYS prioritys = assignment.addNewPRIORITYS();
      for (Integer prio : this.priorities) {
        prioritys.addNewPRIORITY().setStringValue(prio.toString());
      }
    }

    // add traffic class
    assignment.addNewTRAFFICCLASS().setStringValue(this.queueNr.toString());
  }
}
