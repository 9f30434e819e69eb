/*
 * Collects the settings of one CAN bus into a CAN-CLUSTER element for the AUTOSAR 3.2 export. The
 * constructor runs init, then applies the ISO-TP bus check. init derives the short name, version,
 * maximum frame length and bus speed from the bus and the model's configuration. When any message
 * is of gateway NM type, it also reads the network management timing and CAN ID range. export322
 * later writes these stored values, divides the NM times by 1000, and finishes by exporting the
 * physical channel created in initChannel.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.CANCLUSTER;

public class CANCluster extends AbstractCluster<CANBus, CANPhysicalChannel> {

		/**
		 * Property names of the NM parameters, paired with the CAN-CLUSTER element names they
		 * fill; each pair is handed to checkForNullException when the value is read in init.
		 */
		private static final String CAN_NM_PARAMETER_DBC_NMH_MESSAGE_COUNT = "canNmParameter.dbcNmhMessageCount";
		private static final String CAN_NM_PARAMETER_DBC_NMH_BASE_ADDRESS = "canNmParameter.dbcNmhBaseAddress";
		private static final String CAN_CLUSTER_NM_UPPER_CAN_ID = "CAN-CLUSTER > NM-UPPER-CAN-ID";
		private static final String CAN_NM_PARAMETER_DBC_NM_MESSAGE_COUNT = "canNmParameter.dbcNmMessageCount";
		private static final String CAN_NM_PARAMETER_DBC_NM_BASE_ADDRESS = "canNmParameter.dbcNmBaseAddress";
		private static final String CAN_CLUSTER_NM_LOWER_CAN_ID = "CAN-CLUSTER > NM-LOWER-CAN-ID";
		private static final String CAN_CLUSTER_NM_REPEAT_MESSAGE_STATE_TIME = "CAN-CLUSTER > NM-REPEAT-MESSAGE-STATE-TIME";
		private static final String CAN_NM_PARAMETER_DBC_NM_REPEAT_MESSAGE_STATE_TIME = "canNmParameter.dbcNmRepeatMessageStateTime";
		private static final String CAN_NM_PARAMETER_DBC_NMH_WAIT_BUS_SLEEP_TIMER = "canNmParameter.dbcNmhWaitBusSleepTimer";
		private static final String CAN_CLUSTER_NM_WAIT_BUS_SLEEP_TIME = "CAN-CLUSTER > NM-WAIT-BUS-SLEEP-TIME";
		private static final String CAN_CLUSTER_NM_TIMEOUT_TIME = "CAN-CLUSTER > NM-TIMEOUT-TIME";
		private static final String _2_0 = "2.0";

		private static final String CAN = "CAN";

		private static final String CAN_NM_PARAMETER_DBC_NMH_TIMEOUT_TIMER = "canNmParameter.dbcNmhTimeoutTimer";

		/**
		 * Fixed NM settings written unchanged whenever NM is enabled; none of them is read from
		 * the bus.
		 */
		private static final boolean NM_BUS_LOAD_REDUCATION_ACTIVE = false;
		private static final boolean NM_BUS_LOAD_REDUCTION_ENABLED = false;
		private static final Integer NM_IMMEDIATE_TRANSMISSIONS = 0;
		private static final Double NM_MESSAGE_CYCLE_TIME = 0.2d;

		/**
		 * The NM values stay null unless init finds NM enabled and NM parameters present; each
		 * null value is left out of the export.
		 */
		private Integer nmWaitBusSleepTime;
		private Integer nmTimeoutTime;
		private Integer nmLowerCanId;
		private Integer nmUpperCanId;
		private Integer nmRepeatMessageStateTime;

		/**
		 * True when at least one message of the bus is of gateway NM type; gates both the reading
		 * and the writing of every NM setting.
		 */
		private boolean nmEnabled;

		public CANCluster(AutosarExportModel32 model, PackageCluster c, CANBus bus) {
			super(model, c, bus);
			init(bus);

			performCheck(GlobalChecks.BUS_ISO_TP.class, bus);
		}

		private void init(CANBus bus) {
			initVersion(bus);
			setShortNameFromElement(bus);

			maxFrameLength = computeMaxFrameLength(bus);

			setNmEnabled(computeNmEnabled(bus));

			protocolName = CAN;
			protocolVersion = _2_0;

			CANBusParameter canParam = bus.getCANBusParameter(getModel().getCfg());
			CANNMParameter nmParam = bus.getNMParameter(getModel().getCfg());
			// Speed is set only when both the CAN parameters and their baud rate exist; otherwise
			// the speed field is left untouched.
			if (canParam != null) {
				if (canParam.getDbcBaudrate() != null)
					speed = BigDecimal.valueOf(canParam.getDbcBaudrate().getSpeed());
			}

			// Each NM value goes through checkForNullException with ERROR severity, together with
			// its source property name and its target element name.
			if (nmEnabled && nmParam != null) {
				setNmTimeoutTime(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
						CAN_NM_PARAMETER_DBC_NMH_TIMEOUT_TIMER, CAN_CLUSTER_NM_TIMEOUT_TIME, nmParam.getDbcNmhTimeoutTimer()));
				setNmWaitBusSleepTime(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
						CAN_NM_PARAMETER_DBC_NMH_WAIT_BUS_SLEEP_TIMER, CAN_CLUSTER_NM_WAIT_BUS_SLEEP_TIME, nmParam.getDbcNmhWaitBusSleepTimer()));
				setNmRepeatMessageStateTime(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
						CAN_NM_PARAMETER_DBC_NM_REPEAT_MESSAGE_STATE_TIME, CAN_CLUSTER_NM_REPEAT_MESSAGE_STATE_TIME, nmParam.getDbcNmRepeatMessageStateTime()));

				// The dbcNm base address takes precedence and the dbcNmh pair is used only when it
				// is absent; with neither, the CAN ID range stays null and is not exported.
				if (nmParam.getDbcNmBaseAddress() != null) {
					setNmLowerCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
							CAN_NM_PARAMETER_DBC_NM_BASE_ADDRESS, CAN_CLUSTER_NM_LOWER_CAN_ID, nmParam.getDbcNmBaseAddress()));
					// Until the adjustment below, the upper ID holds the message count rather than
					// an ID.
					setNmUpperCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
							CAN_NM_PARAMETER_DBC_NM_MESSAGE_COUNT, CAN_CLUSTER_NM_UPPER_CAN_ID, nmParam.getDbcNmMessageCount()));
					// The upper ID is stored as base plus message count minus one, e.g. base 1280
					// with count 64 gives 1343, so it points to the last ID of the range.
					if (getNmUpperCanId() != null && getNmLowerCanId() != null)
						setNmUpperCanId(getNmUpperCanId() + getNmLowerCanId() - 1);
				} else if (nmParam.getDbcNmhBaseAddress() != null) {

					setNmLowerCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
							CAN_NM_PARAMETER_DBC_NMH_BASE_ADDRESS, CAN_CLUSTER_NM_LOWER_CAN_ID, nmParam.getDbcNmhBaseAddress()));
					setNmUpperCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
							CAN_NM_PARAMETER_DBC_NMH_MESSAGE_COUNT, CAN_CLUSTER_NM_UPPER_CAN_ID, nmParam.getDbcNmhMessageCount()));
					// Same base plus count minus one rule for the NMH parameters.
					if (getNmUpperCanId() != null && getNmLowerCanId() != null)
						setNmUpperCanId(getNmUpperCanId() + getNmLowerCanId() - 1);
				}

			}
		}

		/**
		 * Setzt nmEnabled.
		 *
		 * @param nmEnabled
		 */
		private void setNmEnabled(boolean nmEnabled) {
			this.nmEnabled = nmEnabled;
		}

		/**
		 * Returns the largest declared message length on the bus, ignoring messages without a
		 * length; e.g. lengths 8, null and 6 give 8, and a bus with no messages gives 0.
		 */
		private Integer computeMaxFrameLength(CANBus bus) {
			Integer length = 0;
			for (Message msg : bus.getMessages(getModel().getCfg())) {
				if (msg.getLength() != null && msg.getLength() > length)
					length = msg.getLength();
			}
			return length;
		}

		/**
		 * Stops at the first gateway NM message; a bus without messages has NM disabled.
		 */
		private boolean computeNmEnabled(CANBus bus) {
			for (Message msg : bus.getMessages(getModel().getCfg())) {
				if (msg.isGatewayNMType())
					return true;
			}
			return false;
		}

		/**
		 * Writes the cluster into the package elements, with optional fields only when set; speed
		 * is truncated toward zero by toBigInteger, e.g. 500000.7 gives 500000.
		 */
		public void export322(AutosarExportContext32 _context,
				ARPACKAGE.ELEMENTS elems) {
			CANCLUSTER canCluster = registerForUUID(_context,
					elems.addNewCANCLUSTER());

			canCluster.setSHORTNAME(getShortName());
			canCluster.setPROTOCOLNAME(protocolName);

			// When longName is empty, setLongName receives null and no LONG-NAME element is added.
			setLongName(StringUtilities.notEmpty(longName) ? canCluster.addNewLONGNAME()
					: null);
			if (protocolVersion != null)
				canCluster.setPROTOCOLVERSION(protocolVersion);
			if (description != null) {
				setDescription(canCluster.addNewDESC());
			}
			if (maxFrameLength != null) {
				canCluster.setMAXFRAMELENGTH(BigInteger.valueOf(maxFrameLength
						.intValue()));
			}
			if (speed != null) {
				canCluster.setSPEED(speed.toBigInteger());
			}

			if (nmEnabled) {
				// Node detection, node ID and repeat message support are written as false in every
				// NM-enabled export.
				canCluster.setNMNODEDETECTIONENABLED(false);
				canCluster.setNMNODEIDENABLED(false);
				canCluster.setNMREPEATMESSAGESUPPORT(false);

				canCluster.setNMBUSLOADREDUCTIONACTIVE(NM_BUS_LOAD_REDUCATION_ACTIVE);
				canCluster.setNMBUSLOADREDUCTIONENABLED(NM_BUS_LOAD_REDUCTION_ENABLED);

				if (NM_IMMEDIATE_TRANSMISSIONS != null) {
					canCluster.setNMIMMEDIATENMTRANSMISSIONS(BigInteger
							.valueOf(NM_IMMEDIATE_TRANSMISSIONS.intValue()));
				}

				if (getNmLowerCanId() != null) {
					canCluster.setNMLOWERCANID(BigInteger.valueOf(getNmLowerCanId()));
				}

				canCluster.setNMMSGCYCLETIME(NM_MESSAGE_CYCLE_TIME);
				
				// Stored times are divided by 1000d, so the integer is widened to double and the
				// fraction is kept, e.g. a stored 1500 becomes 1.5.
				if (getNmRepeatMessageStateTime() != null)
					canCluster
							.setNMREPEATMESSAGESTATETIME(getNmRepeatMessageStateTime().intValue() / 1000d);

				if (getNmTimeoutTime() != null)
					canCluster.setNMTIMEOUTTIME(getNmTimeoutTime().intValue() / 1000d);

				if (getNmUpperCanId() != null)
					canCluster.setNMUPPERCANID(BigInteger.valueOf(getNmUpperCanId()));

				if (getNmWaitBusSleepTime() != null)
					canCluster
							.setNMWAITBUSSLEEPTIME(getNmWaitBusSleepTime().intValue() / 1000d);
			}

			// The channel is exported last inside a new PHYSICAL-CHANNELS container, whether or
			// not NM is enabled.
			getChannel().export322(_context, canCluster.addNewPHYSICALCHANNELS().addNewPHYSICALCHANNEL());
		}


		public Integer getNmWaitBusSleepTime() {
			return nmWaitBusSleepTime;
		}

		/**
		 * Setzt nmWaitBusSleepTime.
		 *
		 * @param nmWaitBusSleepTime
		 */
		public void setNmWaitBusSleepTime(Integer nmWaitBusSleepTime) {
			this.nmWaitBusSleepTime = nmWaitBusSleepTime;
		}

		public Integer getNmTimeoutTime() {
			return nmTimeoutTime;
		}

		/**
		 * Setzt nmTimeoutTime.
		 *
		 * @param nmTimeoutTime
		 */
		public void setNmTimeoutTime(Integer nmTimeoutTime) {
			this.nmTimeoutTime = nmTimeoutTime;
		}

		public Integer getNmLowerCanId() {
			return nmLowerCanId;
		}

		/**
		 * Setzt nmLowerCanId.
		 *
		 * @param nmLowerCanId
		 */
		public void setNmLowerCanId(Integer nmLowerCanId) {
			this.nmLowerCanId = nmLowerCanId;
		}

		public Integer getNmUpperCanId() {
			return nmUpperCanId;
		}

		/**
		 * Setzt nmUpperCanId.
		 *
		 * @param nmUpperCanId
		 */
		public void setNmUpperCanId(Integer nmUpperCanId) {
			this.nmUpperCanId = nmUpperCanId;
		}

		public Integer getNmRepeatMessageStateTime() {
			return nmRepeatMessageStateTime;
		}

		/**
		 * Setzt nmRepeatMessageStateTime.
		 *
		 * @param nmRepeatMessageStateTime
		 */
		public void setNmRepeatMessageStateTime(Integer nmRepeatMessageStateTime) {
			this.nmRepeatMessageStateTime = nmRepeatMessageStateTime;
		}

		@Override
		protected void initChannel(CANBus bus) {
			// Builds the CAN physical channel for this cluster and bus; export322 reaches it
			// through getChannel.
			setChannel(new CANPhysicalChannel(this.getModel(), this, bus));
		}
	}
