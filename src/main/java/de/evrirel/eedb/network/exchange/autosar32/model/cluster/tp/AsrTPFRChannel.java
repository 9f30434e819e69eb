/*
 * Builds and exports one AUTOSAR 3.2 FLEXRAY-TP-CHANNEL for a single FlexRay TP connection. The
 * constructor copies everything export needs from the connection: timing and size limits from the
 * channel parameters and the source node's parameters, the source and target node addresses and
 * ECU names, and the short names of the connection's messages. Export writes the channel
 * attributes and omits any limit that stayed null. It then adds one TP connection whose references
 * are looked up in the export model by bus and name: DCM request and response PDUs, the source and
 * target TP nodes, and the N-PDUs to transmit. Those elements must therefore already be in the
 * model when export runs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.FRPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.FLEXRAYTPCHANNEL;
import org.autosar.x322.FLEXRAYTPCONNECTION;
import org.autosar.x322.FLEXRAYTPNODESUBTYPESENUM;
import org.autosar.x322.IPDUSUBTYPESENUM;
import org.autosar.x322.MAXIMUMMESSAGELENGTHTYPE;
import org.autosar.x322.NPDUSUBTYPESENUM;
import org.autosar.x322.TPACKTYPE;

/**
 * AUTOSAR TP FR channel. <br>
 * Datatype: <i>FLEXRAYTPCHANNEL -
 * TPCHANNELS</i>
 */
public class AsrTPFRChannel extends AbstractModelElement {

    /**
     * Reads every value into fields at construction, so later changes to the connection do not
     * affect what export writes.
     */
    public AsrTPFRChannel(AutosarExportModel32 model,
            FRPhysicalChannel frPhysicalChannel, FlexRayChannel bus,
            TPFRMConnection tpConn) {
        // The ECU argument is null because a channel belongs to a connection between ECUs, not to
        // one ECU.
        super(model, frPhysicalChannel, bus, null, tpConn.getConnection(), null);
        busName = getShortNameFromElement(bus);
        // The connection name is used in export both to find DcmPDUs and to build their expected
        // short names.
        tpConnection = tpConn.getName().intern();
        srcNode = tpConn.getSrcNode().getAddress();
        // A connection may have no target node; trgNode and trgEcu then stay null and export
        // writes an empty TARGETREFS.
        if (tpConn.getTrgNode() != null) {
            trgNode = tpConn.getTrgNode().getAddress();
        }

        if (tpConn.getTrgECU() != null) {
            trgEcu = getShortNameFromElement(tpConn.getTrgECU());
        }
        srcEcu = getShortNameFromElement(tpConn.getSrcECU());
        // Channel-wide limits come from the connection's channel, while the AR/AS, buffer and
        // FR-IF limits come from the source node only.
        TPFRChannelParameter tpChannelParam = tpConn.getChannel().getTParam();
        TPFRNodeParameter tpNodeParam = tpConn.getSrcNode().getTParam();

        // When the channel has no parameters, all of these fields stay null and export leaves the
        // matching elements out.
        if (tpChannelParam != null) {
            // Each checked value is passed to checkForNullException with the ERROR severity, the
            // parameter object, the source-property label and the target-element label, and its
            // result is stored in the field.
            this.timeoutBS = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_TIMEOUT_BS, FLEXRAY_TP_CHANNEL_TIMEOUT_BS,
                    tpChannelParam.getTimoutBs());
            this.timeoutCR = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_TIMEOUT_CR, FLEXRAY_TP_CHANNEL_TIMEOUT_CR,
                    tpChannelParam.getTimoutCr());
            // Ack type and maximum message length are not checked; a null value is mapped to a
            // default in getAckTypeEnum or getMaxMsgLengthType.
            this.ackType = tpChannelParam.getAckType();
            this.maxBS = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_MAX_BLOCK_SIZE,
                    FLEXRAY_TP_CHANNEL_MAX_BS,
                    tpChannelParam.getMaxBlockSize());
            this.transmitCancellation = tpChannelParam
                    .getTransmitCancellation();
            this.maxMsgLength = tpChannelParam.getMaxMessageLength();
            this.maxRetries = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_MAX_RETRIES,
                    FLEXRAY_TP_CHANNEL_MAX_RETRIES,
                    tpChannelParam.getMaxRetries());
            this.minSeparationTime = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_MIN_SEPARATION_TIME,
                    FLEXRAY_TP_CHANNEL_MINIMUM_SEPARATION_TIME,
                    tpChannelParam.getMinSeparationTime());
            this.timeFRIF = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpChannelParam,
                    TP_CHANNEL_T_PARAM_TIME_FRIF,
                    FLEXRAY_TP_CHANNEL_TIME_FR_IF,
                    tpChannelParam.getTimeFRIF());
        }

        // Without source-node parameters these seven fields stay null and are skipped in export.
        if (tpNodeParam != null) {
            this.maxAR = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_MAX_AR,
                    FLEXRAY_TP_CHANNEL_MAX_AR, tpNodeParam.getMaxAR());
            this.maxAS = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_MAX_AS,
                    FLEXRAY_TP_CHANNEL_MAX_AS, tpNodeParam.getMaxAS());

            this.timeoutAR = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_TIMEOUT_AR,
                    FLEXRAY_TP_CHANNEL_TIMEOUT_AR, tpNodeParam.getTimeoutAR());
            this.timeoutAS = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_TIMEOUT_AS,
                    FLEXRAY_TP_CHANNEL_TIMEOUT_AS, tpNodeParam.getTimeoutAS());

            this.bufferRequest = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_BUFFER_REQUEST,
                    FLEXRAY_TP_CHANNEL_MAX_BUFFER_REQUEST,
                    tpNodeParam.getBufferRequest());
            this.maxFRIF = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_MAX_FR_IF,
                    FLEXRAY_TP_CHANNEL_MAX_FR_IF, tpNodeParam.getMaxFRIF());
            this.timeBuffer = checkForNullException(
                    AutosarValidationException.TYPE.ERROR, tpNodeParam,
                    TP_CHANNEL_SRC_NODE_T_PARAM_TIME_BUFFER,
                    FLEXRAY_TP_CHANNEL_TIME_BUFFER, tpNodeParam.getTimeBuffer());

        }
        // Only names are kept here; export resolves each one to an NPDU on the same bus.
        for (Message pdu : tpConn.getMessages()) {
            pdus.add(getShortNameFromElement(pdu));
        }

    }

    /**
     * The constants in pairs: a path of the source property and the FLEXRAY-TP-CHANNEL element it
     * fills, both handed to checkForNullException.
     */
    private static final String FLEXRAY_TP_CHANNEL_MAX_AS = "FLEXRAY-TP-CHANNEL > MAX-AS";
	/**
	 * DCM, RQ and RS build the expected DcmPDU short names; connection "Diag" on bus "FR1" gives
	 * "DCM_Diag_Rq__FR1" for requests and "DCM_Diag_Rs__FR1" for responses.
	 */
	private static final String RS = "_Rs__";
    private static final String DCM = "DCM_";
    private static final String RQ = "_Rq__";
    private static final String FLEXRAY_TP_CHANNEL_TIME_BUFFER = "FLEXRAY-TP-CHANNEL > TIME-BUFFER";
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_TIME_BUFFER = "tpChannel.srcNode.tParam.timeBuffer";
	private static final String FLEXRAY_TP_CHANNEL_MAX_FR_IF = "FLEXRAY-TP-CHANNEL > MAX-FR-IF";
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_MAX_FR_IF = "tpChannel.srcNode.tParam.maxFrIf";
	private static final String FLEXRAY_TP_CHANNEL_MAX_BUFFER_REQUEST = "FLEXRAY-TP-CHANNEL > MAX-BUFFER-REQUEST"; 
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_BUFFER_REQUEST = "tpChannel.srcNode.tParam.bufferRequest";
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_TIMEOUT_AS = "tpChannel.srcNode.tParam.timeoutAs";
	private static final String FLEXRAY_TP_CHANNEL_TIMEOUT_AS = "FLEXRAY-TP-CHANNEL > TIMEOUT-AS";
	private static final String FLEXRAY_TP_CHANNEL_TIMEOUT_AR = "FLEXRAY-TP-CHANNEL > TIMEOUT-AR"; 
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_TIMEOUT_AR = "tpChannel.srcNode.tParam.timeoutAr";
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_MAX_AS = "tpChannel.srcNode.tParam.maxAs";
	private static final String FLEXRAY_TP_CHANNEL_MAX_AR = "FLEXRAY-TP-CHANNEL > MAX-AR";
	private static final String TP_CHANNEL_SRC_NODE_T_PARAM_MAX_AR = "tpChannel.srcNode.tParam.maxAr";
	private static final String FLEXRAY_TP_CHANNEL_TIME_FR_IF = "FLEXRAY-TP-CHANNEL > TIME-FR-IF";
	private static final String TP_CHANNEL_T_PARAM_TIME_FRIF = "tpChannel.tParam.timeFrif";
	private static final String FLEXRAY_TP_CHANNEL_MINIMUM_SEPARATION_TIME = "FLEXRAY-TP-CHANNEL > MINIMUM-SEPARATION-TIME";
	private static final String TP_CHANNEL_T_PARAM_MIN_SEPARATION_TIME = "tpChannel.tParam.minSeparationTime";
	private static final String FLEXRAY_TP_CHANNEL_MAX_RETRIES = "FLEXRAY-TP-CHANNEL > MAX-RETRIES";
	private static final String TP_CHANNEL_T_PARAM_MAX_RETRIES = "tpChannel.tParam.maxRetries";
	private static final String FLEXRAY_TP_CHANNEL_MAX_BS = "FLEXRAY-TP-CHANNEL > MAX-BS";
	private static final String TP_CHANNEL_T_PARAM_MAX_BLOCK_SIZE = "tpChannel.tParam.maxBlockSize";
	private static final String FLEXRAY_TP_CHANNEL_TIMEOUT_CR = "FLEXRAY-TP-CHANNEL > TIMEOUT-CR";
	private static final String TP_CHANNEL_T_PARAM_TIMEOUT_CR = "tpChannel.tParam.timeoutCr";
	private static final String FLEXRAY_TP_CHANNEL_TIMEOUT_BS = "FLEXRAY-TP-CHANNEL > TIMEOUT-BS";
	private static final String TP_CHANNEL_T_PARAM_TIMEOUT_BS = "tpChannel.tParam.timeoutBs";
    // These attributes have to be null-able to indicate whether they are set
    // or not.
    private Integer timeoutAR, timeoutAS, timeoutBS, timeoutCR;
    private BigDecimal timeFRIF;
    private Integer timeBuffer;
    private Integer maxAR, maxAS, maxBS, maxRetries;
    private Integer maxFRIF;

    private TPFRChannelParameter.TPAckType ackType;

    /**
     * Despite its name, this holds the message-length type (ISO, ISO6 or L4G), not a length in
     * bytes.
     */
    private TPFRChannelParameter.TPMsgType maxMsgLength;
    /**
     * A primitive, so it is written on every export, with false when no channel parameters exist.
     */
    private boolean transmitCancellation;

    // This attribute has to be null-able to indicate whether it is set or not.
    private Integer bufferRequest;

    private String busName;
    private Long srcNode, trgNode;
    private String srcEcu, trgEcu;
    private String tpConnection;
    private BigDecimal minSeparationTime;

    /**
     * Short names of the connection's messages, in the order the connection returned them.
     */
    private List<String> pdus = new ArrayList<String>();

    /**
     * Exports the TPFRChannel for the Autosar3.2 schema.
     *
     * @param tpchannels
     */
    public void export(FLEXRAYPHYSICALCHANNEL.TPCHANNELS tpchannels) {
        // Each call appends a new channel, so calling export twice yields two channels.
        FLEXRAYTPCHANNEL tpchannel = tpchannels.addNewFLEXRAYTPCHANNEL();
        // Always written; a missing ack type becomes NO_ACK.
        tpchannel.setACKTYPE(getAckTypeEnum());

        // We always set this value to true
        tpchannel.setEXTENDEDADDRESSING(true);

        // Every optional limit follows the same rule: it is written only when it was read in the
        // constructor.
        if (this.timeoutAR != null) {
            tpchannel.setTIMEOUTAR(this.timeoutAR);
        }
        if (this.timeoutAS != null) {
            tpchannel.setTIMEOUTAS(this.timeoutAS);
        }
        if (this.timeoutBS != null) {
            tpchannel.setTIMEOUTBS(this.timeoutBS);
        }
        if (this.timeoutCR != null) {
            tpchannel.setTIMEOUTCR(this.timeoutCR);
        }
        if (this.bufferRequest != null) {
            tpchannel.setMAXBUFFERREQUEST(BigInteger.valueOf(this.bufferRequest));
            // The FC wait limit is derived as one below the buffer request; a buffer request of 3
            // gives MAXFCWAIT "2". The value is written as a string because that is what the
            // setter takes.
            tpchannel.setMAXFCWAIT(String.valueOf(this.bufferRequest - 1));
        }

        // We always set these values to 0.8
        tpchannel.setTIMEBR(0.8);
        tpchannel.setTIMECS(0.8);
        if (this.timeBuffer != null) {
            tpchannel.setTIMEBUFFER(this.timeBuffer);
        }
        if (this.timeFRIF != null) {
            tpchannel.setTIMEFRIF(this.timeFRIF.doubleValue());
        }
        if (this.maxAR != null) {
            tpchannel.setMAXAR(BigInteger.valueOf(this.maxAR));
        }
        if (this.maxAS != null) {
            tpchannel.setMAXAS(BigInteger.valueOf(this.maxAS));
        }
        if (this.maxBS != null) {
            tpchannel.setMAXBS(BigInteger.valueOf(this.maxBS));
        }
        if (this.maxFRIF != null) {
            tpchannel.setMAXFRIF(BigInteger.valueOf(this.maxFRIF));
        }
        if (this.maxRetries != null) {
            tpchannel.setMAXRETRIES(BigInteger.valueOf(this.maxRetries));
        }
        
        // Always written; a missing type becomes ISO.
        tpchannel.setMAXIMUMMESSAGELENGTH(getMaxMsgLengthType());
        
        // We always set this value to false
        tpchannel.setMULTICASTSEGMENTATION(false);

        if (this.minSeparationTime != null) {
            tpchannel
                    .setMINIMUMSEPARATIONTIME(this.minSeparationTime
                            .doubleValue());
        }
        
        tpchannel.setTRANSMITCANCELLATION(this.transmitCancellation);

        // Each channel holds exactly one TP connection, which all of the following references
        // fill.
        FLEXRAYTPCONNECTION tpconn = tpchannel.addNewTPCONNECTIONS()
                .addNewFLEXRAYTPCONNECTION();
        
        // The candidates are every DcmPDU that matches this bus and connection name; only the two
        // whose short names equal rq or rs are used.
        List<DcmPDU> dcmPdus = getModel().findElementsWithBusMsgName(DcmPDU.class, this.busName, this.tpConnection);
        String rq = DCM+this.tpConnection+RQ+this.busName;
        String rs = DCM+this.tpConnection+RS+this.busName;
        
        for (DcmPDU pdu : dcmPdus) {
        	// The isSet guards keep only the first PDU with each name, so a duplicate never adds a
        	// second direct or reversed reference. The request PDU becomes the direct reference
        	// and the response PDU the reversed one.
        	if (pdu.getShortName().equals(rq) && !tpconn.isSetDIRECTTPSDUREF()) {
        		/* Direct PDU reference */
                FLEXRAYTPCONNECTION.DIRECTTPSDUREF directpduref = tpconn
                        .addNewDIRECTTPSDUREF();
                directpduref.setDEST(IPDUSUBTYPESENUM.DCM_I_PDU);
                setText(directpduref, pdu.getPath());
        		
        	} else if (pdu.getShortName().equals(rs) && !tpconn.isSetREVERSEDTPSDUREF()){
                /* Reversed PDU reference */
                FLEXRAYTPCONNECTION.REVERSEDTPSDUREF revereducupduref = tpconn
                        .addNewREVERSEDTPSDUREF();
                revereducupduref.setDEST(IPDUSUBTYPESENUM.DCM_I_PDU);
                setText(revereducupduref, pdu.getPath());
        	}
		}
        
        // The source node is found by bus, ECU short name and address, so the AsrTPFRNode must
        // already exist in the model.
        if (this.srcNode != null) {
            /* Source reference */
            AsrTPFRNode node = TpUtilities
                    .findFrNode(getModel(), this.busName,
                            this.srcEcu, this.srcNode);
            FLEXRAYTPCONNECTION.SOURCEREF sourceref = tpconn
                    .addNewSOURCEREF();
            sourceref.setDEST(FLEXRAYTPNODESUBTYPESENUM.FLEXRAY_TP_NODE);
            setText(sourceref, node.getPath());
        }

        /* Target references (zero or more targets) */
        FLEXRAYTPCONNECTION.TARGETREFS targets = tpconn.addNewTARGETREFS();

        // A connection has at most one target here, looked up the same way as the source.
        if (this.trgNode != null) {
            AsrTPFRNode node = TpUtilities
                    .findFrNode(getModel(), this.busName,
                            this.trgEcu, this.trgNode);
            FLEXRAYTPCONNECTION.TARGETREFS.TARGETREF target = targets
                    .addNewTARGETREF();
            target.setDEST(FLEXRAYTPNODESUBTYPESENUM.FLEXRAY_TP_NODE);
            setText(target, node.getPath());
        }

        /* Transmit PDU references (zero or more PDUrefs) */
        if (!this.pdus.isEmpty()) {
            FLEXRAYTPCONNECTION.TRANSMITPDUREFS transmitpdurefs = tpconn
                    .addNewTRANSMITPDUREFS();

            for (String pduName : this.pdus) {
                // Each message name is resolved to the NPDU with that name on this bus, which must
                // have been added to the model beforehand.
                NPDU npdu = getModel().findElementWithBusMsgName(NPDU.class, this.busName, pduName);
                FLEXRAYTPCONNECTION.TRANSMITPDUREFS.TRANSMITPDUREF transmitpduref = transmitpdurefs
                        .addNewTRANSMITPDUREF();
                transmitpduref.setDEST(NPDUSUBTYPESENUM.N_PDU);
                setText(transmitpduref, npdu.getPath());
            }
        }
    }

	/**
	 * Maps the stored ack type to the schema enum; null and any value other than the two ack
	 * variants both give NO_ACK.
	 */
	private TPACKTYPE.Enum getAckTypeEnum() {
		if(this.ackType == null){
			return TPACKTYPE.NO_ACK;
		}
		switch (this.ackType) {
		case FRTP_ACK_WITH_RT:
			return TPACKTYPE.ACK_WITH_RT;
		case FRTP_ACK_WITHOUT_RT:
			return TPACKTYPE.ACK_WITHOUT_RT;
		default:
			return TPACKTYPE.NO_ACK;
		}
	}

	/**
	 * Maps the stored message-length type to the schema enum; null and any unlisted value both
	 * fall back to ISO, matching FRTP_ISO.
	 */
	private MAXIMUMMESSAGELENGTHTYPE.Enum getMaxMsgLengthType() {
		if(this.maxMsgLength == null){
			return MAXIMUMMESSAGELENGTHTYPE.ISO;
		}
		switch (this.maxMsgLength) {
		case FRTP_ISO:
			return MAXIMUMMESSAGELENGTHTYPE.ISO;
		case FRTP_ISO6:
			return MAXIMUMMESSAGELENGTHTYPE.ISO_6;
		case FRTP_L4G:
			return MAXIMUMMESSAGELENGTHTYPE.L_4_G;
		default:
			return MAXIMUMMESSAGELENGTHTYPE.ISO;
		}
	}
}
