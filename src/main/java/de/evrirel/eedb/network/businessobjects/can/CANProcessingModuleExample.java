/*
 * Builds an example ACC network. The instance collects six example messages together with their
 * structures, signals and units, and points to one processing module, two ECUs and one CAN bus.
 * The module, the ECUs and the bus are static singletons created lazily on first request and
 * registered in the Configuration passed at that moment. Later calls return the cached objects and
 * do not register them again, even with a different Configuration.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Beispiel-Netzwerk: Code zur Instanziierung von CAN-Objekten. 
 */
public class CANProcessingModuleExample {
	
	/**
	 * Beispiel-Netzwerk ACC:
	 */
	private ProcessingModule module = new ProcessingModule();
	
	/**
	 * Raw lists filled by addMessageExample and handed out directly by the getters.
	 */
	private Collection messages = new ArrayList();
	
	private Collection messageStructures = new ArrayList();
	
	private Collection signals = new ArrayList();
	
	private Collection units = new ArrayList();
	
	private Collection busses = new ArrayList();
	
	private Collection ecus = new ArrayList();
	
	
	/**
	 * Static caches shared by every instance. Each one is null until its getter first runs.
	 */
	private static CANBus canBus_Extended_CAN_Q5;
	
	private static ECU ecu_ACC_B8;
	
	private static ECU ecu_ACC_F4;
	
	private static ProcessingModule procModule_VModul_ACC;
	
	
	public Collection getMessages() {
		return messages;
	}
	
	public Collection getMessageStructures() {
		return messageStructures;
	}
	
	public ProcessingModule getModule() {
		return module;
	}
	
	public Collection getSignals() {
		return signals;
	}
	
	public static CANProcessingModuleExample canProcessingModule_VModul_ACC(final Configuration pConfiguration) {
		final CANProcessingModuleExample lModuleExample = new CANProcessingModuleExample();
		final CANMessageExample msgEx_ACC_01 = CANMessageExample.msg_ACC_01();
		final CANMessageExample msgEx_ACC_02 = CANMessageExample.msg_ACC_02();
		final CANMessageExample msgEx_CCP_ACC_CRO_01 = CANMessageExample.msg_CCP_ACC_CRO_01();
		final CANMessageExample msgEx_CCP_ACC_DTO_01 = CANMessageExample.msg_CCP_ACC_DTO_01();
		final CANMessageExample msgEx_Diagnose_01 = CANMessageExample.msg_Diagnose_01();
		final CANMessageExample msgEx_TP20_01 = CANMessageExample.msg_TP20_01();
		// Adding the six messages also gathers their structures, signals and units into the
		// parallel lists.
		lModuleExample.addMessageExample(msgEx_ACC_01);
		lModuleExample.addMessageExample(msgEx_ACC_02);
		lModuleExample.addMessageExample(msgEx_CCP_ACC_CRO_01);
		lModuleExample.addMessageExample(msgEx_CCP_ACC_DTO_01);
		lModuleExample.addMessageExample(msgEx_Diagnose_01);
		lModuleExample.addMessageExample(msgEx_TP20_01);
		// Replaces the module made by the field initializer with the shared static module.
		lModuleExample.module = getProcModule_VModul_ACC(pConfiguration);
		// Each ECU getter also asks for the module, which is cached by now, so it is not built
		// twice.
		lModuleExample.ecus.add (getEcu_ACC_B8(pConfiguration));
		lModuleExample.ecus.add (getEcu_ACC_F4(pConfiguration));
		lModuleExample.busses.add (getCanBus_Extended_CAN_Q5());
		return lModuleExample;
	}
	
	public static ProcessingModule getProcModule_VModul_ACC(final Configuration pConfiguration) {
		// Built and registered only on the first call; later calls return the cached module and
		// ignore pConfiguration.
		if(procModule_VModul_ACC == null){
			procModule_VModul_ACC = new ProcessingModule();
			procModule_VModul_ACC.setName("VModul_ACC");
			  
			// Every signal position of the ACC_01 structure becomes a SEND transfer on the ACC_01
			// message.
			for (final Object signalPosObj : CANMessageExample.getMessageStructure_ACC_01_Struct().getSignalPositions()) {
				final SignalPosition signalPos = (SignalPosition) signalPosObj;
				// give the direction as RECV, if we RECV a Message
				procModule_VModul_ACC.addSignalTransfer(CANMessageExample.getCANMessage_ACC_01(), signalPos, "SEND", null);
			}
			for (final Object signalPosObj : CANMessageExample.getMessageStructure_ACC_02_Struct().getSignalPositions()) {
				final SignalPosition signalPos = (SignalPosition) signalPosObj;
				procModule_VModul_ACC.addSignalTransfer(CANMessageExample.getCanMessage_ACC_02(), signalPos, "SEND", null);
			}
	        // User Data Processing für ACC 01
			procModule_VModul_ACC.addSignalTransfer(CANMessageExample.getCanMessage_CCP_ACC_CRO_01(), 
                    CANMessageExample.getMessageStructure_CCP_ACC_CRO_01().getSignalPositions().iterator().next(), // For now only considering the first signal 
                    "RECV", 
                    null);
	        
	        // User Data Processing für ACC 02
			procModule_VModul_ACC.addSignalTransfer(CANMessageExample.getCANMessage_CCP_ACC_DTO_01(), 
                    CANMessageExample.getMessageStructure_CCP_ACC_DTO_01().getSignalPositions().iterator().next(), // For now only considering the first signal 
                    "SEND", 
                    null);
			
	        // incoming Diagnose telegram
			for (final Object signalPosObj : CANMessageExample.getMessageStructure_Diagnose_01().getSignalPositions()) {
				final SignalPosition signalPos = (SignalPosition) signalPosObj;
				procModule_VModul_ACC.addSignalTransfer(CANMessageExample.getCanMessage_Diagnose_01(), signalPos, "RECV", null);
			}
			// The bus is registered here, as a side effect of the first module build, because
			// getCanBus_Extended_CAN_Q5 never registers it.
			pConfiguration.addElement(procModule_VModul_ACC);
			pConfiguration.addElement(getCanBus_Extended_CAN_Q5());
		}
		return procModule_VModul_ACC;
	}
	
	
	/* ACC-B8: Instanz des Modul ACC
	 * 
	 */
	public static ECU getEcu_ACC_B8(final Configuration pConfiguration) {
		if(ecu_ACC_B8 == null){
			ecu_ACC_B8 = new ECU("ACC_B8");
			// getProcModule_VModul_ACC runs before the static field is read on the next lines, so
			// procModule_VModul_ACC is non-null there. The module instance's port is connected to
			// the single shared bus in pConfiguration.
			final ModuleInstance inst = ecu_ACC_B8.addModule(getProcModule_VModul_ACC(pConfiguration));
			pConfiguration.addElement(ecu_ACC_B8);
			inst.setConnections(pConfiguration, procModule_VModul_ACC.getPort(), new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(getCanBus_Extended_CAN_Q5()))));
					
		}	
		return ecu_ACC_B8;
	}
	
	public static ECU getEcu_ACC_F4(final Configuration pConfiguration) {
		if (ecu_ACC_F4 == null) {
			ecu_ACC_F4 = new ECU("ACC_F4");
			// Same steps as for ACC_B8: both ECUs share one module definition and connect to the
			// same bus.
			final ModuleInstance inst = ecu_ACC_F4.addModule(getProcModule_VModul_ACC(pConfiguration));
			pConfiguration.addElement(ecu_ACC_F4);
			inst.setConnections(pConfiguration, procModule_VModul_ACC.getPort(), new InheritableCollection<>(Collections.singleton(new NewConnection(getCanBus_Extended_CAN_Q5()))));

		}
		return ecu_ACC_F4;
	}
	
	public static CANBus getCanBus_Extended_CAN_Q5() {
		if(canBus_Extended_CAN_Q5 == null){
			// Only created here; registration in a Configuration happens in
			// getProcModule_VModul_ACC.
			canBus_Extended_CAN_Q5 = new CANBus("Extended_CAN_Q5");
		}
		return canBus_Extended_CAN_Q5;
	}
	
	private void addMessageExample(CANMessageExample canMessageExample) {
		this.messages.add(canMessageExample.getMessage());
		this.messageStructures.add(canMessageExample.getMessageStructure());
		this.signals.addAll(canMessageExample.getSignals());
		// getUnits is called on the class, not on the example, so each of the six calls adds
		// whatever that static call returns, and repeats are not filtered out.
		this.units.addAll(CANMessageExample.getUnits());

	}

	public Collection getUnits() {
		return units;
	}

	public Collection getBusses() {
		return busses;
	}

	public Collection getEcus() {
		return ecus;
	}
	
}
