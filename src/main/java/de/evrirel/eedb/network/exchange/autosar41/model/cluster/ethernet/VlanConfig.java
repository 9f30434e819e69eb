package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.VLANCONFIG;

/**
 * An AUTOSAR element representing the Network VLAN config, exported from an
 * Ethernet bus. The VLAN identifier is only exported if a VLAN Id is set.
 */
public class VlanConfig extends AbstractModelElement<VLANCONFIG> {

  private final Integer vlanId;
  private static final String VC = "VC_";

  /**
   * Constructor to create the VlanConfig
   * @param model - the RootElement of the documents being exported
   * @param c - the common attributes for the CommonElements within the
   *        elements
   * @param ethernetBus - the Ethernet bus carrying the VLAN Id
   */
  public VlanConfig(AutosarExportModel41 model, EthernetPhysicalChannel c, EthernetBus ethernetBus) {
    super(model, c, FilterFactory.createBusFilter(ethernetBus), FilterFactory.createEcuFilter(
        ethernetBus, model.getCfg()), FilterFactory.createCPUPortFilter(model, ethernetBus),
        ethernetBus);

    // The null argument means the short name is built from the prefix and the bus alone.
    setShortNameFromElement(VC, (String) null, ethernetBus);
    vlanId = ethernetBus.getVlanId();
  }

  @Override
  protected void exportInternal(AutosarExportContext41 context, VLANCONFIG elem) {
    VLANCONFIG config = registerForUUID(context, elem);
    config.addNewSHORTNAME().setStringValue(getShortName());
    // The identifier is written as its decimal string, e.g. 10 becomes "10"; with no VLAN Id the
    // config holds just its short name.
    if (vlanId != null) {
      config.addNewVLANIDENTIFIER().setStringValue(String.valueOf(vlanId));
    }
  }
}
