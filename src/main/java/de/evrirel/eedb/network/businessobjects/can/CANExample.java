/*
 * Builds sample data by running a CAN processing module example and a TModul gateway example
 * against one shared Configuration. Their buses, ECUs, messages, message structures, signals,
 * units and modules are gathered into hash sets that the getters expose.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.gateway.TMExample;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.HashSet;

/**
 * Baut ein Beispiel mit Bussen, Steuergeräten, Nachrichten, Signalen und Units
 * eines CAN-Moduls sowie einem TModul auf.
 */

public class CANExample{

	/**
	 * Raw hash sets, so duplicates handed over by the examples collapse by equals.
	 */
	private Collection ecus = new HashSet();
	private Collection busses = new HashSet();
	private Collection modules = new HashSet();
	private Collection messages = new HashSet();
	private Collection messageStructures = new HashSet();
	private Collection signals = new HashSet();
	private Collection units = new HashSet();

	/**
	 * Created per instance; example5 passes this same configuration to both sub-examples.
	 */
	private Configuration configuration = new Configuration("Configuration");

	public static CANExample example5(){
		CANExample canExample = new CANExample();
		
		// The CAN module example contributes its module and every kind of collected object.
		CANProcessingModuleExample canProcessingModuleExample = CANProcessingModuleExample.canProcessingModule_VModul_ACC( canExample.getConfiguration() );
		canExample.modules.add(canProcessingModuleExample.getModule());
		canExample.messages.addAll(canProcessingModuleExample.getMessages());
		canExample.messageStructures.addAll(canProcessingModuleExample.getMessageStructures());
		canExample.signals.addAll(canProcessingModuleExample.getSignals());
		canExample.units.addAll(canProcessingModuleExample.getUnits());
		canExample.busses.addAll(canProcessingModuleExample.getBusses());
		canExample.ecus.addAll(canProcessingModuleExample.getEcus());

		// The TModul example contributes only its module.
		TMExample tmExample = TMExample.getTMEx_TModul_Gateway_B8( canExample.getConfiguration() );
		canExample.modules.add(tmExample.getTm());

		return canExample;
	}
	

	/**
	 * The getters return the live sets, so changes made by callers affect the example.
	 */
	public Collection getBusses() {
		return busses;
	}

	public Collection getEcus() {
		return ecus;
	}

	public Collection getMessages() {
		return messages;
	}

	public Collection getMessageStructures() {
		return messageStructures;
	}

	public Collection getModules() {
		return modules;
	}

	public Collection getSignals() {
		return signals;
	}

	public Collection getUnits() {
		return units;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
