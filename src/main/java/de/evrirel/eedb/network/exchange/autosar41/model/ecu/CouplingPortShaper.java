/*
 * Models one coupling-port shaper for a single queue of a port and exports it as an AUTOSAR
 * COUPLING-PORT-SHAPER element. The constructor takes its filters from the owning coupling port,
 * builds the short name from the port and queue number, and passes the predecessor fifo through
 * checkForNullException. That call uses the constants below as the message key and schema path;
 * its result is stored as the reference. Export writes the short name and, only when that stored
 * fifo is not null, a PREDECESSOR-FIFO-REF holding the fifo's path. getNumber and matches identify
 * the shaper by queue number.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;

import org.autosar.schema.r40.COUPLINGPORTFIFOSUBTYPESENUM;
import org.autosar.schema.r40.COUPLINGPORTSHAPER;

public class CouplingPortShaper extends AbstractModelElement<COUPLINGPORTSHAPER> implements INumberElement {

  //---------------------------------------------------------------------------------------------------------------------------------
  private static final String SHAPER = "Shaper_"; //$NON-NLS-1$

  /**
   * Predecessor fifo whose path is exported; null leaves out the PREDECESSOR-FIFO-REF.
   */
  private final CouplingPortFifo reference;
  private final Integer queueNr;

  //---------------------------------------------------------------------------------------------------------------------------------
  private static final String COUPLING_PORT_SHAPER_REF = "COUPLING-PORT-SHAPER:PREDECESSOR-FIFO-REF"; //$NON-NLS-1$
  /**
   * Message key and schema path passed to checkForNullException when the fifo is missing.
   */
  private static final String COUPLING_PORT_SHAPER_REF_MSG = "autosar.exception.couplingPortShaper.reference"; //$NON-NLS-1$

  //---------------------------------------------------------------------------------------------------------------------------------
  public CouplingPortShaper(AutosarExportModel41 model, CouplingPort couplingPort, Port port, Integer queueNumber, CouplingPortFifo cpFifo, IDBObject[] uuids) {
    super(model, couplingPort, couplingPort.getBusFilter(), couplingPort.getEcuFilter(), couplingPort.getCPUPortFilter(), uuids);
    // For queue 2 the name is built from "Shaper_" and the suffix "_2" together with the port.
    setShortNameFromElement(SHAPER, "_" + queueNumber, port); //$NON-NLS-1$
    this.queueNr = queueNumber;

    // a missing predecessor fifo is reported as a warning
    this.reference = checkForNullException(AutosarValidationException.TYPE.WARNING, port, COUPLING_PORT_SHAPER_REF_MSG, COUPLING_PORT_SHAPER_REF, cpFifo);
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
    // Unboxed comparison, so equal values in different Integer objects match. Either side being
    // null throws a NullPointerException.
    return Integer.compare(getNumber().intValue(), queueNumber.intValue()) == 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.evrirel.
   * eedb.network.exchange.autosar41.AutosarExportContext41, org.apache.xmlbeans.XmlObject)
   */
  @Override
  protected void exportInternal(AutosarExportContext41 context, COUPLINGPORTSHAPER element) {
    // create UUID
    COUPLINGPORTSHAPER shaper = registerForUUID(context, element);
    // The element returned by registerForUUID, not the raw argument, is filled from here on.
    shaper.addNewSHORTNAME().setStringValue(getShortName());

    // add ref to fifo (always a fifo!)
    if (this.reference != null) {
      // The destination type is fixed to the fifo subtype because only a fifo can precede a shaper
      // here.
      COUPLINGPORTSHAPER.PREDECESSORFIFOREF ref = shaper.addNewPREDECESSORFIFOREF();
      ref.setDEST(COUPLINGPORTFIFOSUBTYPESENUM.COUPLING_PORT_FIFO);
      ref.setStringValue(this.reference.getPath());
    }
  }
}
