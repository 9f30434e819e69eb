/*
 * Builds the CAN communication connector of one ECU on one bus for an AUTOSAR 4 export and writes
 * it into an ECU instance's connector list. The constructor does the lookup work. It fixes the
 * partial-network gateway type, then derives the wake-up state from the bus's NM parameters and
 * the ECU's WUS assignments: whether the ECU only requests, whether it wakes via RWUF, and the
 * wake-up CAN identifier, identifier mask and data mask. exportInternal only reads these fields,
 * so they are settled before any export call.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.PNCGATEWAYTYPEENUMSIMPLE;

public class CanCommunicationConnector extends AbstractCommunicationConnector implements IAutosarBusEcuName {
	
	private static final String CAN_BUS_NMH_BASE_ADDRESS = "canBus.nmhBaseAddress";
	private static final String CAN_BUS_NM_BASE_ADDRESS = "canBus.nmBaseAddress";
	private static final String CAN_BUS_NMH_MESSAGE_COUNT = "canBus.nmhMessageCount";
	private static final String CAN_BUS_NM_MESSAGE_COUNT = "canBus.nmMessageCount";
	private static final String CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID = "CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID";
	private static final String CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID_MASK = "CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID-MASK";
	private static final String MESSAGE_NMPARAMETER = "autosar.exception.canNmParameter";
	private static final String CANBUS_NMPARAMETER = "CAN-BUS > CAN-NMParameter";

	/**
	 * Wake-up state set once in initWakeUpParameters. isRequested is true when no WUS assignment
	 * of the ECU is a non-request, including when it has none. isRWUF is the RWUF flag of the ECU
	 * or of its first non-request assignment. existingNmParameter records whether the bus has NM
	 * parameters for the configuration.
	 */
	boolean isRequested, isRWUF, existingNmParameter;

	private final PNCGATEWAYTYPEENUMSIMPLE.Enum pncGatewayType;
	private Integer pncWakeupCanId;
	private boolean pncWakeupIsExtendedId;
	private Integer pncWakeupCanIdMask;
	/**
	 * Wake-up data mask, a bit vector over function-cluster order numbers shifted by the
	 * configured PNC vector offset; it stays null when RWUF is off.
	 */
	private BigInteger pncWakeupCanMask; 
	/**
	 * Data length code written for every exported wake-up frame; it is a constant and is not read
	 * from the bus.
	 */
	private static final Integer PNC_WAKEUP_DLC = 8;
	
	public CanCommunicationConnector(AutosarExportModel41 model, EcuInstance ecuInst,
			ECU ecu, Bus bus, CanCommunicationController controller) {
		super(model, ecuInst, ecu, bus, controller);

		pncGatewayType = calculatePNCGatewayType(bus, ecu);
		
		initWakeUpParameters(ecu, bus);
	}

	private void initWakeUpParameters(ECU ecu, Bus bus) {
	    // The bus must be a CANBus; any other Bus subtype fails this cast and the ones below with
	    // a ClassCastException.
	    existingNmParameter = ((CANBus)bus).getNMParameter(getModel().getCfg()) != null;
	    
	    isRequested = true;
	    WUSEcuAssignment ecuAss = null;

	    // The first assignment that is not a request decides: it clears isRequested and supplies
	    // the RWUF flag, and later assignments are not examined.
	    for (WUSEcuAssignment assig : ecu.getWusEcuAssignments()) {
            if (!assig.isRequest()) {
                isRequested = false;
                ecuAss = assig;
                break;
            }
        }
	    
	    isRWUF = isRequested ? ecu.isRwuf(getModel().getCfg(), null) : ecuAss.isRwuf();
	    // This is the same condition as isRWUF just computed, so wake-up parameters are derived
	    // only for RWUF ECUs; otherwise all pncWakeup fields stay null or false.
	    if ((isRequested && ecu.isRwuf(getModel().getCfg(), null)) || 
	        (!isRequested && ecuAss.isRwuf())) {
	        // The NM parameter is passed through checkForNullException with an ERROR type and
	        // message key, and its result is used; a null result skips the ID settings but not the
	        // data mask.
	        CANNMParameter nmParam = checkForNullException(AutosarValidationException.TYPE.ERROR, bus, MESSAGE_NMPARAMETER, CANBUS_NMPARAMETER, ((CANBus)bus).getNMParameter(getModel().getCfg()));
	        if (!isRequested && nmParam != null) {
    	        Integer baseAdress;
    	        Integer wakeupMask;
    	        // High-type NM reads the NMH base address and message count, the other type reads
    	        // the NM ones, and both use the same mask rule. For example, base address 0x500
    	        // with 4 messages gives ID 0x500 and ID mask 3.
    	        if (nmParam.isNmTypeHigh() ) { 
    	            baseAdress = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NMH_BASE_ADDRESS, CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID, nmParam.getDbcNmhBaseAddress());
    	            Integer messageCount = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NMH_MESSAGE_COUNT, CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID_MASK, nmParam.getDbcNmhMessageCount()); 
    	            wakeupMask = calculateWakeUpIdMask(messageCount);
    	        } else { 
                    baseAdress = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NM_BASE_ADDRESS, CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID, nmParam.getDbcNmBaseAddress());
                    Integer messageCount = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NM_MESSAGE_COUNT, CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID_MASK, nmParam.getDbcNmMessageCount()); 
                    wakeupMask = calculateWakeUpIdMask(messageCount);
    	        }
    	        pncWakeupCanId = baseAdress;
    	        pncWakeupIsExtendedId = nmParam.isExtended();
    	        // wakeupMask is never null because calculateWakeUpIdMask always returns a number;
    	        // baseAdress may still be null, and export then omits the ID.
    	        pncWakeupCanIdMask = wakeupMask.intValue();
	        }
            // Runs for requesting and non-requesting ECUs alike, so a data mask exists whenever
            // RWUF is set, even without ID settings.
            pncWakeupCanMask = calculateWakeUpDataMask(bus, ecu, isRequested);
	    }
	}

    /**
     * Sets bit |orderNumber| for each selected cluster and shifts the sum left by the PNC vector
     * offset in bytes, since 16^(2n) equals 2^(8n). Example: order numbers 0 and 3 with offset 2
     * give (1+8)*65536 = 589824. Two clusters with the same order number add the same power twice
     * and carry into the next bit. A negative offset makes BigInteger.pow throw
     * ArithmeticException.
     */
    private BigInteger calculateWakeUpDataMask(Bus bus, ECU ecu, boolean isRequested) {
	    Configuration cfg = getModel().getCfg();
        List<WUSFunctionCluster> clusters;
        // A non-requesting ECU gets only the clusters it provides; a purely requesting ECU gets
        // every cluster in the configuration.
        if (!isRequested) { 
            clusters = getFunctionClustersForEcu(cfg, ecu, bus);
        } else {
            clusters = getAllKnownFunctionClusters(cfg);
        }  
        BigInteger leadingValue = BigInteger.ZERO;
        for (WUSFunctionCluster cluster : clusters) { 
            leadingValue = leadingValue.add(BigInteger.valueOf(2).pow(Math.abs(cluster.getOrderNumber())));
        }
        BigInteger offset = BigInteger.valueOf(16).pow(2*cfg.getPncVectorOffset());
        return leadingValue.multiply(offset);
    }
    
    /**
     * Collects the function cluster of each of the ECU's configured assignments that is not a
     * request; duplicates are kept and the bus argument is not used.
     */
    public List<WUSFunctionCluster> getFunctionClustersForEcu(Configuration cfg, ECU ecu, Bus bus) {
        List<WUSFunctionCluster> clustersForEcu = new ArrayList<WUSFunctionCluster>();
        for (WUSEcuAssignment ecuAss : ecu.getEcuAssignments(cfg)) { 
            if (!ecuAss.isRequest()) {
                clustersForEcu.add(ecuAss.getFunctionCluster());
            }
        }
        return clustersForEcu;
    }
    
    /**
     * Removes the clusters the configuration does not contain through the iterator of the
     * collection the model returns, then copies the rest into a new list.
     */
    public List<WUSFunctionCluster> getAllKnownFunctionClusters(Configuration cfg) {
        Collection<? extends WUSFunctionCluster> col = getModel().getAllObjects(WUSFunctionCluster.class);
        Iterator<? extends WUSFunctionCluster> iterator = col.iterator();
        while (iterator.hasNext()) {
            WUSFunctionCluster cluster = iterator.next();
            if (!cfg.contains(cluster)) { 
                iterator.remove();
            }
        }
        return new ArrayList<WUSFunctionCluster>(col);
    }
	
	/**
	 * Turns a message count into an identifier mask of count - 1, so 4 messages give 3; null, zero
	 * or negative counts give 0.
	 */
	private Integer calculateWakeUpIdMask(Integer dbcNmhMessageCount) {
	    if (dbcNmhMessageCount == null || dbcNmhMessageCount < 1) {
	        return 0; 
	    }
	    return (dbcNmhMessageCount - 1); 
    }
    
    public boolean isThereNmParameter() {
        return existingNmParameter;
    }
	
	@Override
	protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.CONNECTORS connectors) {
		CANCOMMUNICATIONCONNECTOR conn = connectors.addNewCANCOMMUNICATIONCONNECTOR();
		
		// All further elements are added to the object registerForUUID returns.
		CANCOMMUNICATIONCONNECTOR connector = registerForUUID(context, conn);
		
		connector.addNewSHORTNAME().setStringValue(getShortName());
		
		CANCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
		// The reference points at the path of the CAN controller this connector was constructed
		// with.
		controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.CAN_COMMUNICATION_CONTROLLER);
		controllerRef.setStringValue(this.controller.getPath());
		
		
		CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
		exportPorts(context, ecuPorts);
		
		connector.addNewPNCGATEWAYTYPE().set(pncGatewayType);

		if (isRWUF) {
		    // ID, extended flag, ID mask and DLC are written only for non-requesting ECUs on a bus
		    // with NM parameters. The extended flag and DLC are written even when the ID or mask
		    // is null.
		    if (!isRequested && existingNmParameter) {
		        if (pncWakeupCanId != null) { 
		            connector.addNewPNCWAKEUPCANID().setStringValue(pncWakeupCanId.toString());
		        }
		        connector.addNewPNCWAKEUPCANIDEXTENDED().setStringValue(String.valueOf(pncWakeupIsExtendedId));
		        if (pncWakeupCanIdMask != null) { 
	                connector.addNewPNCWAKEUPCANIDMASK().setStringValue(pncWakeupCanIdMask.toString());
		        }
		        connector.addNewPNCWAKEUPDLC().setStringValue(PNC_WAKEUP_DLC.toString());
		    }
		    // The data mask is written whenever it was computed, which includes requested ECUs.
		    if (pncWakeupCanMask != null) { 
		        connector.addNewPNCWAKEUPDATAMASK().setStringValue(pncWakeupCanMask.toString());
		    }
		}
	}
}
