package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuSignalPort;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;

/**
 * Wrapper for {@link EcuSignalPort} to make it a {@link INameable} representing a Software
 * connector (SW-CONNECTOR). For handling signals as software connectors and distinction between
 * Ethernet and Nicht-Ethernet and Funktions- and Nicht-Funktions-Modules.
 */
public class SwConnectorWrapper implements INameable, Comparable<SwConnectorWrapper> {

  private static final String MAP_SEP = "$"; // NOSONAR Property-like used as name delimiter

  private EcuSignalPort port;
  private EcuSignalPort.ProcessingModuleInfo info;
  private String name;

  /**
   * Constructor
   * 
   * @param port Ecu signal port to make SW-CONNECTOR from
   * @param info Processing module info to make SW-CONNECTOR from
   */
  public SwConnectorWrapper(EcuSignalPort port, EcuSignalPort.ProcessingModuleInfo info) {
    this.port = port;
    this.info = info;
  }

  @Override
  public String getName() {
    // The name is built on first use and then kept, so later changes to port or info do not affect
    // it.
    if (name == null) {
      initName();
    }
    return name;
  }

  public String getEcuName() {
    return port.getEcuName();
  }

  public BigInteger getEcuId() {
    return port.getEcuId();
  }

  public String getModuleName() {
    return info.moduleName;
  }

  public BigInteger getModuleId() {
    return info.moduleId;
  }

  public String getSignalName() {
    return port.signalName;
  }

  public BigInteger getSignalId() {
    return port.signalId;
  }

  public String getBusName() {
    return port.busName;
  }

  public BigInteger getBusId() {
    return port.busId;
  }

  public boolean hasFunctions() {
    return info.hasFunctions;
  }

  public boolean isEthernetRelevant() {
    return port.isEthernetRelevant;
  }

  /**
   * Fields are joined with "$" in the order ECU name, ECU id, module name, hasFunctions, signal
   * name, e.g. "E$5$M$true$S". Null parts are left empty but keep their separator, so getName
   * never returns null.
   */
  private void initName() {
    StringBuilder combName = new StringBuilder();
    StringUtilities.appendIfNotNull(combName, getEcuName());
    combName.append(SwConnectorWrapper.MAP_SEP);
    StringUtilities.appendIfNotNull(combName, getEcuId());
    combName.append(SwConnectorWrapper.MAP_SEP);
    StringUtilities.appendIfNotNull(combName, getModuleName());
    combName.append(SwConnectorWrapper.MAP_SEP);
    combName.append(hasFunctions());
    combName.append(SwConnectorWrapper.MAP_SEP);
    StringUtilities.appendIfNotNull(combName, getSignalName());

    this.name = combName.toString();
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public int compareTo(SwConnectorWrapper o) {
    // names are never null, so we can compare by them
    return this.getName().compareTo(o.getName());
  }

}
