/*
 * Builds the network-management PDU of one message for the AUTOSAR 3.2 export and writes it as an
 * NM-PDU element. The constructor derives the user data length from the message length. It takes
 * the control-bit-vector and node-id positions either as fixed values on FlexRay or from the CAN
 * bus NM parameters, recording validation warnings and errors along the way. export322 then writes
 * only the values that ended up non-null, followed by the signal mappings that belong to the
 * current ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.NMPDU;
import org.autosar.x322.PDUSUBTYPESENUM;

public class NmPDU extends AbstractSignalPDU {

	/**
	 * Pairs of labels for validation messages: the lower-case name identifies the source
	 * attribute, and the upper-case path identifies the exported element it feeds.
	 */
	private static final String NM_PDU_NM_CBV_POSITION = "NM-PDU > NM-CBV-POSITION";
	private static final String CAN_NM_PARAMETER_DBC_NMH_CONTROL_BIT_VECTOR_POSITION = "canNmParameter.dbcNmhControlBitVectorPosition";
	private static final String NM_PDU_NM_NID_POSITION = "NM-PDU > NM-NID-POSITION";
	private static final String CAN_NM_PARAMETER_DBC_NMH_NETWORK_NODE_ID_POSITION = "canNmParameter.dbcNmhNetworkNodeIdPosition";
	private static final String MESSAGE_CALCULATED_LENGTH = "message.calculatedLength";
	private static final String NM_USER_DATA_LENGTH_LESS_THAN_2_BYTES = "nmUserDataLength less than 2 bytes";
	private static final String NM_PDU_NM_USER_DATA_LENGTH = "NM-PDU > NM-USER-DATA-LENGTH";
	private static final String COMMON_LENGTH2 = "common.length";
	/**
	 * Each of these three stays null when its source value is missing, and export322 then leaves
	 * the matching element out.
	 */
	private Integer nmUserDataLength;
	private Integer nmCBVPosition;
	private Integer nmNIDPosition;

	public NmPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
		super(model, p, bus, msg, PDUSUBTYPESENUM.NM_PDU);
		initSignalMappings(bus, msg, msg.getSignalPositions(model.getCfg()));
		nmUserDataLength = checkForNullException(AutosarValidationException.TYPE.WARNING, msg, COMMON_LENGTH2, NM_PDU_NM_USER_DATA_LENGTH, msg.getLength());
		// The user data length is the message length minus 2, so a length of 8 gives 6.
		if (nmUserDataLength != null) {
			nmUserDataLength -= 2;
			// A message shorter than 2 bytes, e.g. length 1, yields -1; an ERROR is recorded but
			// the value is kept as it is.
			if (nmUserDataLength.compareTo(0) < 0) {
				addException(AutosarValidationException.TYPE.ERROR, msg, MESSAGE_CALCULATED_LENGTH, NM_USER_DATA_LENGTH_LESS_THAN_2_BYTES);
			}
		}
		// FlexRay uses fixed bit positions 0 and 8, exported as bytes 0 and 1. Buses that are
		// neither FlexRay nor CAN leave both positions null.
		if (bus instanceof FlexRayChannel) {
			nmCBVPosition = 0;
			nmNIDPosition = 8;
		} else if (bus instanceof CANBus) {
			// Without NM parameters both positions stay null and no error is recorded; with
			// parameters, each missing position records an ERROR.
			CANNMParameter param = ((CANBus) bus).getNMParameter(model.getCfg());
			if (param != null) {
				nmNIDPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, param, CAN_NM_PARAMETER_DBC_NMH_NETWORK_NODE_ID_POSITION, NM_PDU_NM_NID_POSITION,
						param.getDbcNmhNetworkNodeIdPosition());
				nmCBVPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, param, CAN_NM_PARAMETER_DBC_NMH_CONTROL_BIT_VECTOR_POSITION, NM_PDU_NM_CBV_POSITION,
						param.getDbcNmhControlBitVectorPosition());
			}
		}
	}

	/** {@inheritDoc} */

	@Override
	public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
		// Creates the NM-PDU element in the given package and registers it under this PDU's UUID.
		NMPDU e = registerForUUID(_context, elements.addNewNMPDU());
		e.setSHORTNAME(getShortName());
		if (nmUserDataLength != null) {
			e.setNMUSERDATALENGTH(BigInteger.valueOf(nmUserDataLength));
		}
		// The CBV position is held in bits and divided by 8 on export, e.g. 8 becomes 1 and 0
		// stays 0. The NID position below is divided by 8 in the same way.
		if (nmCBVPosition != null) {
			// bit position is exported as byte position
			e.setNMCBVPOSITION(BigInteger.valueOf(nmCBVPosition).divide(BigInteger.valueOf(8L)));
		}
		if (nmNIDPosition != null) {
			// bit position is exported as byte position
			e.setNMNIDPOSITION(BigInteger.valueOf(nmNIDPosition).divide(BigInteger.valueOf(8L)));
		}
		if (getLength() != null) {
			e.setLENGTH(BigInteger.valueOf(getLength()));
		}
		// The mappings container is added whenever mappings exist, even if none of them passes the
		// ECU extract filter below.
		if (!signalMappings.isEmpty()) {
			NMPDU.ISIGNALTOIPDUMAPPINGS m = e.addNewISIGNALTOIPDUMAPPINGS();
			for (AbstractSignalToPDUMapping sigMap : signalMappings) {
				if (sigMap.isInEcuExtract(_context)) {
					sigMap.export322(_context, m);
				}
			}
		}
	}
}
