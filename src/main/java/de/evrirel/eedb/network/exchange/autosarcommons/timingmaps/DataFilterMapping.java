/*
 * Gives each CAN signal send type a fixed data filter through a static lookup table built once at
 * class load. The four send types whose names contain IF_ACTIVE get a masked filter with mask 255
 * and value 0. Every other entered send type gets an Always filter with no mask or value.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.timingmaps;

import de.evrirel.eedb.network.businessobjects.can.SignalDBC;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * Maps SignalDBC Send Types to dataFilter
 */
public class DataFilterMapping {
	private static final BigInteger VALUE_0 = BigInteger.valueOf(0);
	private static final BigInteger VALUE_255 = BigInteger.valueOf(255);
	
	/**
	 * Each entry is one shared DataFilterMap. A caller that changes the public fields of a
	 * returned entry changes it for every later lookup of that send type.
	 */
	private static final HashMap<SignalDBC.CANSigDbcSendType,DataFilterMap> MAP;
	  static {
		  MAP =  new HashMap<SignalDBC.CANSigDbcSendType,DataFilterMap>();
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_WRITE,
				  new DataFilterMap(DataFilterType.Always, null, null));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION,
				  new DataFilterMap(DataFilterType.Always, null, null));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE,
				  new DataFilterMap(DataFilterType.Always, null, null));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,
				  new DataFilterMap(DataFilterType.Always, null, null));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE,
				  new DataFilterMap(DataFilterType.MASKED_NEW_DIFFERS, VALUE_255, VALUE_0));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,
				  new DataFilterMap(DataFilterType.MASKED_NEW_DIFFERS, VALUE_255, VALUE_0));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,
				  new DataFilterMap(DataFilterType.MASKED_NEW_DIFFERS, VALUE_255, VALUE_0));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION,
				  new DataFilterMap(DataFilterType.MASKED_NEW_DIFFERS, VALUE_255, VALUE_0));	
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_CYCLIC,
				  new DataFilterMap(DataFilterType.Always, null, null));
		  MAP.put(SignalDBC.CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE, 
				  new DataFilterMap(DataFilterType.Always, null, null));
	  }
	  
	  /**
	   * Returns null for any send type not entered in the static block, including a null argument.
	   */
	  public static DataFilterMap getDataFilter(SignalDBC.CANSigDbcSendType sendType) {
		  return DataFilterMapping.MAP.get(sendType);
	  }
}
