/*
 * Gathers FlexRay controller settings for one ECU on one channel and writes them as an AUTOSAR
 * R4.0 FLEXRAY-COMMUNICATION-CONTROLLER element. The constructor pulls one value from the
 * channel's cluster parameters and the rest from the ECU's local controller parameters. Required
 * values go through checkForNullException with an ERROR type; optional ones are copied as they
 * are. The fields carry these values from construction to exportInternal, which writes an element
 * only for each field that is not null. getBusName, getEcuName and the two matches methods expose
 * the short names captured at construction, with case-insensitive comparison for matching.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;

import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONTROLLERCONDITIONAL;

public class FlexRayCommunicationController extends AbstractCommunicationController implements IAutosarBusEcuName {

	/**
	 * Constants come in pairs: the first names the source property read, and the second names the
	 * target controller element. Both are handed to checkForNullException to identify a value that
	 * is absent.
	 */
	private static final String ECU_FLEX_RAY_CONTROLLER_PARAMETER = "ecu.flexRayControllerParameter";
	private static final String FLEXRAY_CONTROLLER_LOK_FR_PARAMETER = "FLEXRAY-CONTROLLER > lokFrParameter";
	private static final String FLEX_RAY_CLUSTER_FLEX_RAY_CLUSTER_PARAMETER = "flexRayCluster.flexRayClusterParameter";
	private static final String FLEX_RAY_CHANNEL_FLEX_RAY_CLUSTER = "flexRayChannel.flexRayCluster";
	private static final String FLEXRAY_COMMUNICATION_CONTROLLER_FLEX_RAY_CLUSTER_PARAMETER = "FLEXRAY-CONTROLLER > FlexRayClusterParameter";
	private static final String FR_CONTROLLER_PARAMETER_ACCEPTED_STARTUP_RANGE = "flexRayControllerParameter.getAcceptedStartupRange";
	private static final String FLEXRAY_CONTROLLER_ACCEPTED_STARTUP_RANGE = "FLEXRAY-CONTOLLER > ACCEPTED-STARTUP-RANGE";
	private static final String FR_CONTROLLER_PARAMETER_ALLOW_HALT_DUE_TO_CLOCK = "flexRayControllerParameter.isAllowHaltDueToClock";
	private static final String FLEXRAY_CONTROLLER_ALLOW_HALT_DUE_TO_CLOCK = "FLEXRAY-CONTOLLER > ACCEPTED-STARTUP-RANGE";
	private static final String FR_CONTROLLER_PARAMETER_ALLOW_PASSIVE_TO_ACTIVE = "flexRayControllerParameter.getAllowPassiveToActive";
	private static final String FLEXRAY_CONTROLLER_ALLOW_PASSIVE_TO_ACTIVE = "FLEXRAY-CONTOLLER > ALLOW-PASSIVE-TO-ACTIVE";
	private static final String FR_CONTROLLER_PARAMETER_CLUSTER_DRIFT_DAMPING = "frClusterParameter.clusterDriftDamping";
	private static final String FLEXRAY_CONTROLLER_CLUSTER_DRIFT_DAMPING = "FLEXRAY-CLUSTER > CLUSTER-DRIFT-DAMPING";
	private static final String FR_CONTROLLER_PARAMETER_DECODING_CORRECTION = "flexRayControllerParameter.getDecodingCorrection";
	private static final String FLEXRAY_CONTROLLER_DECODING_CORRECTION = "FLEXRAY-CONTOLLER > DECODING-CORRECTION";
	private static final String FR_CONTROLLER_PARAMETER_DELAY_COMPENSATION_A = "flexRayControllerParameter.getDelayCompensationA";
	private static final String FLEXRAY_CONTROLLER_DELAY_COMPENSATION_A = "FLEXRAY-CONTOLLER > DELAY-COMPENSATION-A";
	private static final String FR_CONTROLLER_PARAMETER_DELAY_COMPENSATION_B = "flexRayControllerParameter.getDelayCompensationB";
	private static final String FLEXRAY_CONTROLLER_DELAY_COMPENSATION_B = "FLEXRAY-CONTOLLER > DELAY-COMPENSATION-B";
	private static final String FR_CONTROLLER_PARAMETER_EXTERN_OFFSET_CORRECTION = "flexRayControllerParameter.getExternOffsetCorrection";
	private static final String FLEXRAY_CONTROLLER_EXTERN_OFFSET_CORRECTION = "FLEXRAY-CONTOLLER > EXTERN-OFFSET-CORRECTION";
	private static final String FR_CONTROLLER_PARAMETER_EXTERN_RATE_CORRECTION = "flexRayControllerParameter.getExternRateCorrection";
	private static final String FLEXRAY_CONTROLLER_EXTERN_RATE_CORRECTION = "FLEXRAY-CONTOLLER > EXTERN-RATE-CORRECTION";
	private static final String FR_CONTROLLER_PARAMETER_KEY_SLOT_ID = "flexRayControllerParameter.keySlotId";
	private static final String FLEXRAY_CONTROLLER_KEY_SLOT_ID = "FLEXRAY-CONTOLLER > KEY-SLOT-ID";
	private static final String FR_CONTROLLER_PARAMETER_LATEST_TX = "flexRayControllerParameter.getLatestTx";
	private static final String FLEXRAY_CONTROLLER_LATEST_TX = "FLEXRAY-CONTOLLER > LATEST-TX";
	private static final String FR_CONTROLLER_PARAMETER_LISTEN_TIMEOUT = "flexRayControllerParameter.getListenTimeout";
	private static final String FLEXRAY_CONTROLLER_LISTEN_TIMEOUT = "FLEXRAY-CONTOLLER > LISTEN-TIMEOUT";
	private static final String FR_CONTROLLER_PARAMETER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH = "flexRayControllerParameter.getPayloadLengthDynMax";
	private static final String FLEXRAY_CONTROLLER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH = "FLEXRAY-CONTOLLER > MAXIMUM-DYNAMIC-PAYLOAD-LENGTH";

	/**
	 * Short names of the ECU and the bus, set once in the constructor and read by the getters and
	 * both matches methods.
	 */
	private String ecuName;
	private String busName;
	
	/**
	 * Defaults to false, so WAKEUP-BY-CONTROLLER-SUPPORTED is written as "false" even when the ECU
	 * has no controller parameters.
	 */
	private Boolean wakeUpByControllerSupport = false;
	/**
	 * Every field below starts as null and stays null when its source value is missing.
	 * exportInternal then leaves out the matching element.
	 */
	private Short acceptedStartupRange;
	private Boolean allowHaltdueToClock;
	private Integer allowPassiveToActive;
	private Short clusterDriftDamping;
	private Short decodingCorrection;
	private Short delayCompensationA;
	private Short delayCompensationB;
	private Integer externOffsetCorrection;
	private Integer externRateCorrection;
	private Integer keySlotID;
	private Boolean keySlotOnlyEnabled;
	private Boolean keySlotUsedForStartup;
	private Boolean keySlotUsedForSync;
	private Short latestTX;
	private Integer listenTimeout;
	private Short macroInitialOffsetA;
	private Short macroInitialOffsetB;
	private Short maximumDynamicPayloadLength;
	private Integer microInitialOffsetA;
	private Integer microInitialOffsetB;
	private Integer microPerCycle;
	/**
	 * Kept exactly as read. At export it is divided by 1,000,000,000 before being written as a
	 * double.
	 */
	private BigDecimal microtickDuration;
	private Short offsetCorrectionTimeout;
	private Short rateCorrectionOut;
	private Integer samplesPerMicroticket;
	private Short wakeUpPattern;
	
	/**
	 * The base constructor runs first, so getShortNameFromElement is available here. The null
	 * tests after checkForNullException show it can return null. In that case construction goes on
	 * and the affected fields stay null instead of stopping.
	 */
	public FlexRayCommunicationController(AutosarExportModel41 model, EcuInstance ecuInst, ECU ecu, FlexRayChannel bus) {
		super(model, ecuInst, ecu, bus);
		
		ecuName = getShortNameFromElement(ecu);
		busName = getShortNameFromElement(bus);
		
		// The cluster is found through the model from the channel, because the channel itself is
		// not asked. Without a cluster, clusterDriftDamping stays null and the rest of the
		// constructor still runs.
		FlexRayCluster cluster = checkForNullException(AutosarValidationException.TYPE.ERROR, bus, FLEX_RAY_CHANNEL_FLEX_RAY_CLUSTER, FLEX_RAY_CHANNEL_FLEX_RAY_CLUSTER, model.getClusterForChannel(bus));
		if (cluster != null) {
			// Only clusterDriftDamping is taken from the cluster parameters. The ECU is passed as
			// the owning object here, while the calls below pass the parameter object.
			FlexRayClusterParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, ecu, FLEX_RAY_CLUSTER_FLEX_RAY_CLUSTER_PARAMETER, FLEXRAY_COMMUNICATION_CONTROLLER_FLEX_RAY_CLUSTER_PARAMETER, cluster.getParameter());
			
			if (param != null) {
				clusterDriftDamping = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_CLUSTER_DRIFT_DAMPING, FLEXRAY_CONTROLLER_CLUSTER_DRIFT_DAMPING, param.getClusterDriftDamping());	
			}
		}
		
		// The controller parameters are looked up on the ECU with the model's configuration. If
		// none are found, every controller field keeps its default: false for wake-up support and
		// null for the rest.
		FlexRayControllerParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, ecu, ECU_FLEX_RAY_CONTROLLER_PARAMETER, FLEXRAY_CONTROLLER_LOK_FR_PARAMETER, ecu.getLokFRParameter(model.getCfg()));
		if (param != null) {
			// Either channel flag is enough. For example, a wake-up on channel B only gives true.
			wakeUpByControllerSupport = param.isWakeupChannelA() || param.isWakeupChannelB();
			acceptedStartupRange = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_ACCEPTED_STARTUP_RANGE, FLEXRAY_CONTROLLER_ACCEPTED_STARTUP_RANGE, param.getAcceptedStartupRange());
			allowHaltdueToClock = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_ALLOW_HALT_DUE_TO_CLOCK, FLEXRAY_CONTROLLER_ALLOW_HALT_DUE_TO_CLOCK, param.isAllowHaltDueToClock());
			allowPassiveToActive = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_ALLOW_PASSIVE_TO_ACTIVE, FLEXRAY_CONTROLLER_ALLOW_PASSIVE_TO_ACTIVE, param.getAllowPassiveToActive());
			decodingCorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_DECODING_CORRECTION, FLEXRAY_CONTROLLER_DECODING_CORRECTION, param.getDecodingCorrection());
			delayCompensationA = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_DELAY_COMPENSATION_A, FLEXRAY_CONTROLLER_DELAY_COMPENSATION_A, param.getDelayCompensationA());
			delayCompensationB = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_DELAY_COMPENSATION_B, FLEXRAY_CONTROLLER_DELAY_COMPENSATION_B, param.getDelayCompensationB());
			externOffsetCorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_EXTERN_OFFSET_CORRECTION, FLEXRAY_CONTROLLER_EXTERN_OFFSET_CORRECTION, param.getExternOffsetCorrection());
			externRateCorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_EXTERN_RATE_CORRECTION, FLEXRAY_CONTROLLER_EXTERN_RATE_CORRECTION, param.getExternRateCorrection());
			
			// Set to false whenever controller parameters exist, so KEY-SLOT-ONLY-ENABLED is then
			// always exported as "false".
			keySlotOnlyEnabled = false;
			keySlotUsedForStartup = param.isKeySlotUsedForStartup();
			keySlotUsedForSync = param.isKeySlotUsedForSync();
			
			// A slot used for startup or sync must have an ID, so only then is a missing ID
			// reported. Otherwise the ID is copied as is and may be null.
			if(!keySlotUsedForStartup && !keySlotUsedForSync) {
				keySlotID = param.getKeySlotId();
			} else {
				//KeyslotID can only be empty if KeyslotUsedForStartup AND KeyslotUsedForSync are false
				keySlotID = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_KEY_SLOT_ID, FLEXRAY_CONTROLLER_KEY_SLOT_ID, param.getKeySlotId());
			}
			
			latestTX = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_LATEST_TX, FLEXRAY_CONTROLLER_LATEST_TX, param.getLatestTx());
			listenTimeout = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_LISTEN_TIMEOUT, FLEXRAY_CONTROLLER_LISTEN_TIMEOUT, param.getListenTimeout());
			// The offsets are optional, so they are copied without a check and left out of the
			// export when null.
			macroInitialOffsetA = param.getMacroInitialOffsetA();
			macroInitialOffsetB = param.getMacroInitialOffsetB();
			maximumDynamicPayloadLength = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FR_CONTROLLER_PARAMETER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH, FLEXRAY_CONTROLLER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH, param.getPayloadLengthDynMax());
			microInitialOffsetA = param.getMicroInitialOffsetA();
			microInitialOffsetB = param.getMicroInitialOffsetB();
			// The remaining values are also optional and are copied without a check.
			microPerCycle = param.getMicroPerCycle();
			microtickDuration = param.getMicrotick();
			offsetCorrectionTimeout = param.getOffsetCorrectionOut();
			rateCorrectionOut = param.getRateCorrectionOut();
			samplesPerMicroticket = param.getSamplesPerMicrotick();
			wakeUpPattern = param.getWakeupPattern();
		}
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.COMMCONTROLLERS controllers) {
		FLEXRAYCOMMUNICATIONCONTROLLER controller = registerForUUID(context, controllers.addNewFLEXRAYCOMMUNICATIONCONTROLLER());
		
		controller.addNewSHORTNAME().setStringValue(getShortName());
		FLEXRAYCOMMUNICATIONCONTROLLERCONDITIONAL condition = controller.addNewFLEXRAYCOMMUNICATIONCONTROLLERVARIANTS().addNewFLEXRAYCOMMUNICATIONCONTROLLERCONDITIONAL();
		// Always written, as "true" or "false", whether or not controller parameters were found.
		condition.addNewWAKEUPBYCONTROLLERSUPPORTED().setStringValue(String.valueOf(wakeUpByControllerSupport));
		
		if (acceptedStartupRange != null) {
			condition.addNewACCEPTEDSTARTUPRANGE().setStringValue(acceptedStartupRange.toString());
		}

		// Written only when true. False and null both leave the element out.
		if (allowHaltdueToClock != null && allowHaltdueToClock) {
			condition.addNewALLOWHALTDUETOCLOCK().setStringValue(allowHaltdueToClock.toString());
		}
		
		if (allowPassiveToActive != null) {
			condition.addNewALLOWPASSIVETOACTIVE().setStringValue(allowPassiveToActive.toString());
		}
		
		if (clusterDriftDamping != null) {
			condition.addNewCLUSTERDRIFTDAMPING().setStringValue(clusterDriftDamping.toString());
		}
		
		if (decodingCorrection != null) {
			condition.addNewDECODINGCORRECTION().setStringValue(decodingCorrection.toString());
		}
		
		if (delayCompensationA != null) {
			condition.addNewDELAYCOMPENSATIONA().setStringValue(delayCompensationA.toString());
		}
		
		if (delayCompensationB != null) {
			condition.addNewDELAYCOMPENSATIONB().setStringValue(delayCompensationB.toString());
		}
		
		if (externOffsetCorrection != null) {
			condition.addNewEXTERNOFFSETCORRECTION().setStringValue(externOffsetCorrection.toString());
		}
		
		if (externRateCorrection != null) {
			condition.addNewEXTERNRATECORRECTION().setStringValue(externRateCorrection.toString());
		}
		
		// Present whenever the key slot is used for startup or sync, since the constructor
		// reported it otherwise. It may be absent when neither is set.
		if (keySlotID != null) {
			condition.addNewKEYSLOTID().setStringValue(keySlotID.toString());
		}
		
		// Not null only when controller parameters were found, since the constructor sets it just
		// inside that branch.
		if (keySlotOnlyEnabled != null) {
			condition.addNewKEYSLOTONLYENABLED().setStringValue(keySlotOnlyEnabled.toString());
		}
		
		if (keySlotUsedForStartup != null) {
			condition.addNewKEYSLOTUSEDFORSTARTUP().setStringValue(keySlotUsedForStartup.toString());	
		}
		
		if (keySlotUsedForSync != null) {
			condition.addNewKEYSLOTUSEDFORSYNC().setStringValue(keySlotUsedForSync.toString());
		}
		
		if (latestTX != null) {
			condition.addNewLATESTTX().setStringValue(latestTX.toString());
		}
		
		if (listenTimeout != null) {
			condition.addNewLISTENTIMEOUT().setStringValue(listenTimeout.toString());
		}
		
		if (macroInitialOffsetA != null) {
			condition.addNewMACROINITIALOFFSETA().setStringValue(macroInitialOffsetA.toString());
		}
		
		if (macroInitialOffsetB != null) {
			condition.addNewMACROINITIALOFFSETB().setStringValue(macroInitialOffsetB.toString());
		}
		
		if (maximumDynamicPayloadLength != null) {
			condition.addNewMAXIMUMDYNAMICPAYLOADLENGTH().setStringValue(maximumDynamicPayloadLength.toString());
		}
		
		if (microInitialOffsetA != null) {
			condition.addNewMICROINITIALOFFSETA().setStringValue(microInitialOffsetA.toString());
		}
		
		if (microInitialOffsetB != null) {
			condition.addNewMICROINITIALOFFSETB().setStringValue(microInitialOffsetB.toString());
		}
		
		if (microPerCycle != null) {
			condition.addNewMICROPERCYCLE().setStringValue(microPerCycle.toString());
		}
		
		if (microtickDuration != null) {
			// The divisor is a power of ten, so BigDecimal.divide without a rounding mode always
			// gives an exact result. For example, 25 becomes 0.000000025, which is 2.5E-8, before
			// conversion to double.
			condition.addNewMICROTICKDURATION().setDoubleValue(microtickDuration.divide(BigDecimal.valueOf(1000000000)).doubleValue());
		}
		
		if (offsetCorrectionTimeout != null) {
			// Holds the value read from getOffsetCorrectionOut and is written as
			// OFFSET-CORRECTION-OUT.
			condition.addNewOFFSETCORRECTIONOUT().setStringValue(offsetCorrectionTimeout.toString());
		}
		
		if (rateCorrectionOut != null) {
			condition.addNewRATECORRECTIONOUT().setStringValue(rateCorrectionOut.toString());
		}
		
		// Holds getSamplesPerMicrotick and is written as SAMPLES-PER-MICROTICK.
		if (samplesPerMicroticket != null) {
			condition.addNewSAMPLESPERMICROTICK().setStringValue(samplesPerMicroticket.toString()); 
		}
		
		if (wakeUpPattern != null) {
			condition.addNewWAKEUPPATTERN().setStringValue(wakeUpPattern.toString());
		}
	}

	/**
	 * Returns the bus short name captured in the constructor.
	 */
	@Override
	public String getBusName() {
		return busName;
	}

	/**
	 * Returns the ECU short name captured in the constructor.
	 */
	@Override
	public String getEcuName() {
		return ecuName;
	}

	/**
	 * True only when both the bus and the ECU short names match, ignoring case. For example,
	 * ("fr_a", "ECU1") matches busName "FR_A" with ecuName "ecu1".
	 */
	@Override
	public boolean matches(String bus, String ecu) {
		return StringUtilities.equalsIgnoreCase(busName, bus) && StringUtilities.equalsIgnoreCase(ecuName, ecu);
	}

	/**
	 * Matches on the bus short name alone, ignoring case, so any ECU on that bus qualifies.
	 */
	@Override
	public boolean matches(String bus) {
		return StringUtilities.equalsIgnoreCase(busName, bus);
	}
}
