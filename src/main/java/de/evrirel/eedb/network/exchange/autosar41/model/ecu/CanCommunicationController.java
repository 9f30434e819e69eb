/*
 * Builds the CAN communication controller of one ECU on one bus for an AUTOSAR 4 export. The
 * constructor reads the bus's CAN bus parameters for the model's configuration once. It turns them
 * into nullable bit-timing fields for classic CAN and, on an FD bus, for CAN FD, reporting an
 * ERROR for each missing sample point or sync jump width. exportInternal then writes each non-null
 * field into the controller's configuration requirements, nesting the FD requirements inside the
 * classic ones. The bus and ECU short names back the case-insensitive matches lookups.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.tellevo.util.StringUtilities;

import org.autosar.schema.r40.CANCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.CANCONTROLLERCONFIGURATIONREQUIREMENTS;
import org.autosar.schema.r40.CANCONTROLLERFDCONFIGURATIONREQUIREMENTS;
import org.autosar.schema.r40.ECUINSTANCE;

public class CanCommunicationController extends AbstractCommunicationController implements IAutosarBusEcuName {
	private static final String MESSAGE_MAXSAMPLEPOINT = "autosar.exception.maxsamplepoint";
	private static final String MESSAGE_MAXSYNCJUMPWIDTH = "autosar.exception.maxsyncjumpwidth";
	private static final String MESSAGE_MINSAMPLEPOINT = "autosar.exception.minsamplepoint";
	private static final String MESSAGE_MINSYNCJUMPWIDTH = "autosar.exception.minsyncjumpwidth";
	private static final String MESSAGE_FDMAXSAMPLEPOINT = "autosar.exception.fdmaxsamplepoint";
	private static final String MESSAGE_FDMAXSYNCJUMPWIDTH = "autosar.exception.fdmaxsyncjumpwidth";
	private static final String MESSAGE_FDMINSAMPLEPOINT = "autosar.exception.fdminsamplepoint";
	private static final String MESSAGE_FDMINSYNCJUMPWIDTH = "autosar.exception.fdminsyncjumpwidth";
	/**
	 * Short names taken in the constructor and compared ignoring case by both matches methods.
	 */
	private final String busName, ecuName;
	
	/**
	 * Classic bit-timing limits. They all stay null when the bus has no CAN bus parameters, and
	 * converted sync jump widths hold percentages of quanta per bit rather than raw quanta.
	 */
	private Integer maxNumberOfTimeQuantaPerBit, minNumberOfTimeQuantaPerBit;
	private Double maxSamplePoint, maxSyncJumpWidth, minSamplePoint, minSyncJumpWidth; 
	/**
	 * Set only when parameters exist, so a bus without parameters is exported with no FD
	 * requirements.
	 */
	private boolean isBusTypeFD;
	private Integer fdMaxNumberOfTimeQuantaPerBit, fdMinNumberOfTimeQuantaPerBit;
	private Double fdMaxSamplePoint, fdMaxSyncJumpWidth, fdMinSamplePoint, fdMinSyncJumpWidth;
	private Integer fdMaxTrcvDelayCompensationOffset, fdMinTrcvDelayCompensationOffset;
	private boolean fdTxBitRateSwitch;
	
	public CanCommunicationController(AutosarExportModel41 model, EcuInstance ecuInst, ECU ecu, Bus bus) {
		super(model, ecuInst, ecu, bus);
	
		this.busName = getShortNameFromElement(bus);
		this.ecuName = getShortNameFromElement(ecu);
		
		// Requires bus to be a CANBus; a null result leaves every field null and isBusTypeFD
		// false.
		CANBusParameter param = ((CANBus) bus).getCANBusParameter(model.getCfg());
		// sync jump widths are converted to a percentage of the time quanta per bit
		if (param != null) {
			// ##### Classic #####
			minNumberOfTimeQuantaPerBit = param.getDbcNbtMin();
			// Quanta per bit are copied without a null check, so a missing value reports no error
			// but skips the sync jump width conversion below.
			maxNumberOfTimeQuantaPerBit = param.getDbcNbtMax();
			minSamplePoint = checkForLogicException(bus, param.getDbcSamplePointMin(), MESSAGE_MINSAMPLEPOINT);
			maxSamplePoint = checkForLogicException(bus, param.getDbcSamplePointMax(), MESSAGE_MAXSAMPLEPOINT);
			minSyncJumpWidth = checkForLogicException(bus, param.getDbcSyncJumpWidthMin(), MESSAGE_MINSYNCJUMPWIDTH);
			maxSyncJumpWidth = checkForLogicException(bus, param.getDbcSyncJumpWidthMax(), MESSAGE_MAXSYNCJUMPWIDTH);			
			// Example: a sync jump width of 4 with 16 quanta per bit becomes 4*100/16 = 25.0. The
			// division is done in double arithmetic, so 0 quanta give Infinity instead of an
			// exception. When quanta are null, the raw width stays unconverted.
			if (minSyncJumpWidth != null && minNumberOfTimeQuantaPerBit != null) {
                minSyncJumpWidth = minSyncJumpWidth * 100 /minNumberOfTimeQuantaPerBit;
            }
			
			if (maxSyncJumpWidth != null && maxNumberOfTimeQuantaPerBit != null) {
                maxSyncJumpWidth = maxSyncJumpWidth * 100 /maxNumberOfTimeQuantaPerBit;
            }
			
			// CAN FD bus type param
			isBusTypeFD = ((CANBus) bus).isBusTypeFD(model.getCfg());
			if (isBusTypeFD) {
				fdMaxNumberOfTimeQuantaPerBit = param.getFdNbtMax();
				fdMaxSamplePoint = checkForLogicException(bus, param.getFdSamplePointMax(), MESSAGE_FDMAXSAMPLEPOINT );
				// The FD maximum sync jump width is read and checked only when FD maximum quanta
				// exist, so missing quanta also suppress its missing-value error and leave it
				// null.
				if (fdMaxNumberOfTimeQuantaPerBit != null) {
					fdMaxSyncJumpWidth = checkForLogicException(bus, param.getFdSyncJumpWidthMax(), MESSAGE_FDMAXSYNCJUMPWIDTH);
					if (fdMaxSyncJumpWidth != null) {
	                    fdMaxSyncJumpWidth = fdMaxSyncJumpWidth*100/fdMaxNumberOfTimeQuantaPerBit;
	                }
				}
				// Both transceiver delay compensation offsets come from the secondary sample point
				// getters and are not checked for null.
				fdMaxTrcvDelayCompensationOffset = param.getFdSecondarySamplePointMax();
				fdMinNumberOfTimeQuantaPerBit = param.getFdNbtMin();
				fdMinSamplePoint = checkForLogicException(bus, param.getFdSamplePointMin(), MESSAGE_FDMINSAMPLEPOINT);
				if (fdMinNumberOfTimeQuantaPerBit != null) {
					// The minimum FD sync jump width is taken from the minimum getter and scaled by
					// the minimum quanta per bit.
					fdMinSyncJumpWidth = checkForLogicException(bus, param.getFdSyncJumpWidthMin(), MESSAGE_FDMINSYNCJUMPWIDTH);
					if (fdMinSyncJumpWidth != null) {
	                    fdMinSyncJumpWidth = fdMinSyncJumpWidth*100/fdMinNumberOfTimeQuantaPerBit; 
	                }
				}
				fdMinTrcvDelayCompensationOffset = param.getFdSecondarySamplePointMin();
				// The bus's baud-rate switch flag becomes the transmit bit-rate switch.
				fdTxBitRateSwitch = param.isFdBaudrateSwitch();
			}
		}
	}
	
	@Override
	protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.COMMCONTROLLERS controllers) {
		CANCOMMUNICATIONCONTROLLER controller  = this.registerForUUID(context, controllers.addNewCANCOMMUNICATIONCONTROLLER());

		controller.addNewSHORTNAME().setStringValue(getShortName());

		// The variants, conditional, attributes and requirements chain is always created, so a bus
		// without parameters still yields an empty requirements element.
		CANCONTROLLERCONFIGURATIONREQUIREMENTS classic = controller
				.addNewCANCOMMUNICATIONCONTROLLERVARIANTS()
				.addNewCANCOMMUNICATIONCONTROLLERCONDITIONAL()
				.addNewCANCONTROLLERATTRIBUTES()
				.addNewCANCONTROLLERCONFIGURATIONREQUIREMENTS();
		// Each limit is written only when non-null: quanta counts as strings, sample points and
		// sync jump width percentages as doubles.
		if (maxNumberOfTimeQuantaPerBit != null)
			classic.addNewMAXNUMBEROFTIMEQUANTAPERBIT().setStringValue(String.valueOf(maxNumberOfTimeQuantaPerBit));
		if (maxSamplePoint != null)
			classic.addNewMAXSAMPLEPOINT().setDoubleValue(maxSamplePoint);
		if (maxSyncJumpWidth != null)
			classic.addNewMAXSYNCJUMPWIDTH().setDoubleValue(maxSyncJumpWidth);
		if (minNumberOfTimeQuantaPerBit != null)
			classic.addNewMINNUMBEROFTIMEQUANTAPERBIT().setStringValue(String.valueOf(minNumberOfTimeQuantaPerBit));
		if (minSamplePoint != null)
			classic.addNewMINSAMPLEPOINT().setDoubleValue(minSamplePoint);
		if (minSyncJumpWidth != null)
			classic.addNewMINSYNCJUMPWIDTH().setDoubleValue(minSyncJumpWidth);
		
		// CAN FD bus type param
		if (isBusTypeFD) {
			// FD requirements are nested inside the classic requirements element.
			CANCONTROLLERFDCONFIGURATIONREQUIREMENTS fd = classic.addNewCANCONTROLLERFDREQUIREMENTS();
			if (fdMaxNumberOfTimeQuantaPerBit != null)
				fd.addNewMAXNUMBEROFTIMEQUANTAPERBIT().setStringValue(String.valueOf(fdMaxNumberOfTimeQuantaPerBit));
			if (fdMaxSamplePoint != null)
				fd.addNewMAXSAMPLEPOINT().setDoubleValue(fdMaxSamplePoint);
			if (fdMaxSyncJumpWidth != null)
				fd.addNewMAXSYNCJUMPWIDTH().setDoubleValue(fdMaxSyncJumpWidth);
			if (fdMaxTrcvDelayCompensationOffset != null)
				fd.addNewMAXTRCVDELAYCOMPENSATIONOFFSET().setDoubleValue(fdMaxTrcvDelayCompensationOffset);
			
			if (fdMinNumberOfTimeQuantaPerBit != null)
				fd.addNewMINNUMBEROFTIMEQUANTAPERBIT().setStringValue(String.valueOf(fdMinNumberOfTimeQuantaPerBit));
			if (fdMinSamplePoint != null)
				fd.addNewMINSAMPLEPOINT().setDoubleValue(fdMinSamplePoint);
			if (fdMinSyncJumpWidth != null)
				fd.addNewMINSYNCJUMPWIDTH().setDoubleValue(fdMinSyncJumpWidth);
			if (fdMinTrcvDelayCompensationOffset != null)
				fd.addNewMINTRCVDELAYCOMPENSATIONOFFSET().setDoubleValue(fdMinTrcvDelayCompensationOffset);
			
			// Only true is written; a false switch omits the element rather than writing false.
			if (fdTxBitRateSwitch)
				fd.addNewTXBITRATESWITCH().setStringValue(Boolean.toString(fdTxBitRateSwitch));
		}
	}

	/**
	 * Reports a missing value as an ERROR logic exception against the bus with the given message
	 * key and returns null, so the caller's field stays unset. Otherwise it widens the integer to
	 * double, so 75 becomes 75.0.
	 */
	public Double checkForLogicException(Bus bus, Integer value, String errorMsg) {
		if (value == null) {
			addLogicException(AutosarValidationException.TYPE.ERROR, bus, errorMsg, null);
			return null;
		} else {
			return (double) value;
		}	
	}

	@Override
	public String getBusName() {
		return busName;
	}

	@Override
	public String getEcuName() {
		return ecuName;
	}

	@Override
	public boolean matches(String bus, String ecu) {
		// Both names must match ignoring case; the one-argument form below checks only the bus and
		// so matches any ECU on it.
		return (StringUtilities.equalsIgnoreCase(busName, bus) && StringUtilities.equalsIgnoreCase(ecuName, ecu));
	}

	@Override
	public boolean matches(String bus) {
		return StringUtilities.equalsIgnoreCase(busName, bus);
	}

}
