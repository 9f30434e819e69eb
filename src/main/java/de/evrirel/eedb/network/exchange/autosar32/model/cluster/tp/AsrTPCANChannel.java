/*
 * Holds the parameters of one CAN transport-protocol connection channel, taken from the business
 * objects at construction, and writes them as a CAN-TP-CONNECTION-CHANNEL in the AUTOSAR export.
 * The constructor copies timing values, addressing data and node references into fields. Export
 * then scales the timing values, sets the multicast flags and resolves references by looking up
 * other model elements by name: N-PDUs for the data and flow-control frames, the source and target
 * AsrTPCANNode elements, the multicast AsrTPCANAddress and a DCM or user-defined I-PDU. The N-PDU
 * and address lookups are used without a null check, so those elements must already be in the
 * model when export runs. matches and isNativelyInEcuExtract let the model find this channel by
 * its connection key and decide whether it belongs in an ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.CANPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.x322.CANTPADDRESSINGFORMATTYPE;
import org.autosar.x322.CANTPCHANNELMODETYPE;
import org.autosar.x322.CANTPCONNECTIONCHANNEL;
import org.autosar.x322.CANTPNODESUBTYPESENUM;
import org.autosar.x322.IPDUSUBTYPESENUM;
import org.autosar.x322.NETWORKTARGETADDRESSTYPE;
import org.autosar.x322.NPDUSUBTYPESENUM;
import org.autosar.x322.PHYSICALCHANNEL;
import org.autosar.x322.TPADDRESSSUBTYPESENUM;

public class AsrTPCANChannel extends AbstractModelElement implements IECUFilterable, IAutosarTPConnection
{
    private final Integer                             timeoutBR;
    private final Integer                             timeoutAS;
    private final Integer                             timeoutBS;
    private final Integer                             timeoutCR;
    private final Integer                             timeoutCS;
    private final Integer                             blockSize;
    private final String                              addressingFormat;
    private final TPCANChannelParameter.TpCanChannelMode channelModeType;
    private final Integer                             minSepTime;
    private final Long                                multicastAddress;
    private final Boolean                             multicastAddressing;
    private final Boolean                             paddingActivation;
    private final String                              flowControlPduName;
    private final String                              dataPduName;
    private final Long                                srcAddress;
    private final Long                                trgAddress;

    private final String                              srcEcuName;

    /**
     * Filled in the order the target nodes are iterated, then read by isNativelyInEcuExtract and
     * exposed through getTrgEcuNames.
     */
    private final List<String>                        trgEcuNames           = new ArrayList<String>();
    private final String                              busName;
    private final String                              tpChannelType;
    private final boolean                             isFlowControlDirection;
    private final boolean                             isDiagnose;

    /**
     * Export writes SOURCE-REF and TARGET-REFS from these nodes' paths. The target collection is
     * copied into a new ArrayList, so later changes to the constructor argument do not reach it.
     */
    private final AsrTPCANNode                        srcEcuNodeRef;
    private final Collection<AsrTPCANNode>            trgEcuNodeRefs;

    public AsrTPCANChannel(AutosarExportModel32 model, CANPhysicalChannel canPhysicalChannel, CANBus bus,
        TPConnection connection, Message dataPdu, Message flowControlPdu, TPCANChannelParameter channelParameter,
        AsrTPCANNode srcEcuNode, Collection<AsrTPCANNode> trgEcuNodes, boolean isMulticast, boolean isFlowControlDir)
    {
        super(model, canPhysicalChannel, bus, dataPdu, flowControlPdu);

        // Each tuning value goes through checkForNullException with ERROR severity, a property key
        // and a display label. Without a parameter object, all ten fields stay null and export
        // leaves their elements out.
        if (channelParameter != null)
        {
            timeoutBS = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.timeoutBs",
                "CAN-TP-Channel > TimeoutBS", channelParameter.getTimoutBs());
            timeoutAS = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.timeoutAs",
                "CAN-TP-Channel > TimeoutAS", channelParameter.getTimoutAs());
            timeoutBR = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.timeoutBr",
                "CAN-TP-Channel > TimeoutBR", channelParameter.getTimoutBr());
            timeoutCR = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.timeoutCr",
                "CAN-TP-Channel > TimeoutCR", channelParameter.getTimoutCr());
            timeoutCS = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.timeoutCs",
                "CAN-TP-Channel > TimeoutCS", channelParameter.getTimoutCs());
            blockSize = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.blocksize",
                "CAN-TP-Channel > Blocksize", channelParameter.getBlocksize());
            addressingFormat = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.addressingFormat",
                "CAN-TP-Channel > addressingFormat", channelParameter.getAddressingFormat());
            channelModeType = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.channelModeType",
                "CAN-TP-Channel > channelModeType", channelParameter.getChannelModeEnum());
            minSepTime = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.minSepTime",
                "CAN-TP-Channel > minSepTime", channelParameter.getMinimumSeperationTime());
            paddingActivation = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter, "tpChannel.tParam.paddingActivation",
                "CAN-TP-Channel > paddingActivation", channelParameter.isPaddingActivation());
        }
        else
        {
            timeoutBR = null;
            timeoutAS = null;
            timeoutBS = null;
            timeoutCR = null;
            timeoutCS = null;
            blockSize = null;
            addressingFormat = null;
            channelModeType = null;
            minSepTime = null;
            paddingActivation = null;
        }

        this.isFlowControlDirection = isFlowControlDir;
        this.tpChannelType = getShortNameFromElement(connection.getTPChannelType());
        this.multicastAddressing = isMulticast;
        // isDiagnose later decides whether the TP-SDU reference searches for a DcmPDU or a
        // UserDefinedIPDU.
        this.isDiagnose = AutosarExportHelper.isTPDiagnose(connection.getTPChannelType());

        // The functional address is kept only for multicast channels. It is fetched twice,
        // narrowed with intValue and widened back to long. It stays null when absent, and export
        // then writes no MULTICAST-REF.
        this.multicastAddress = (isMulticast && connection.getFunctionalAddress(model.getCfg()) != null) ? (long) connection
            .getFunctionalAddress(model.getCfg())
            .intValue() : null;
        this.dataPduName = getShortNameFromElement(dataPdu);
        this.busName = getShortNameFromElement(bus);

        // A channel without a flow-control frame keeps a null name, so export writes no
        // FLOW-CONTROL-PDU-REF.
        this.flowControlPduName = flowControlPdu == null ? null : getShortNameFromElement(flowControlPdu);

        this.srcAddress = srcEcuNode.getAddress();
        // Multicast channels get no single target address. Otherwise the first node returned by
        // the collection's iterator supplies it, or null when there are no targets. For example,
        // targets with addresses 0x10 then 0x20 give trgAddress 0x10.
        this.trgAddress = isMulticast ? null : !trgEcuNodes.isEmpty() ? trgEcuNodes.iterator().next().getAddress() : null;

        this.srcEcuNodeRef = srcEcuNode;
        this.trgEcuNodeRefs = new ArrayList<AsrTPCANNode>(trgEcuNodes);

        this.srcEcuName = srcEcuNode.getEcuName();

        for (AsrTPCANNode n : trgEcuNodes)
        {
            this.trgEcuNames.add(n.getEcuName());
        }
    }

    public final Integer getTimeoutBR()
    {
        return timeoutBR;
    }

    public final Integer getTimeoutAS()
    {
        return timeoutAS;
    }

    public final Integer getTimeoutBS()
    {
        return timeoutBS;
    }

    public final Integer getTimeoutCR()
    {
        return timeoutCR;
    }

    public final Integer getTimeoutCS()
    {
        return timeoutCS;
    }

    public final Integer getBlockSize()
    {
        return blockSize;
    }

    public final String getAddressingFormat()
    {
        return addressingFormat;
    }

    public final TPCANChannelParameter.TpCanChannelMode getChannelModeType()
    {
        return channelModeType;
    }

    public final Integer getMinSepTime()
    {
        return minSepTime;
    }

    public final Boolean getPaddingActivation()
    {
        return paddingActivation;
    }

    public final String getFlowControlPduName()
    {
        return flowControlPduName;
    }

    public final String getDataPduName()
    {
        return dataPduName;
    }

    /**
     * Returns the source address, the same value as getSrcAddress.
     */
    public final Long getAddress()
    {
        return srcAddress;
    }

    public final String getSrcEcuName()
    {
        return srcEcuName;
    }

    public final List<String> getTrgEcuNames()
    {
        return trgEcuNames;
    }

    @Override
    public final String getBusName()
    {
        return busName;
    }

    @Override
    public String getTPChannelType()
    {
        return tpChannelType;
    }

    @Override
    public boolean isFlowControlDirection()
    {
        return isFlowControlDirection;
    }

    @Override
    public Long getSrcAddress()
    {
        return srcAddress;
    }

    @Override
    public Long getTrgAddress()
    {
        return trgAddress;
    }

    @Override
    public boolean isMulticast()
    {
        return multicastAddressing;
    }

    /**
     * Identifies a channel by its connection key. Bus name and channel type are compared without
     * case, the addresses with ObjectUtilities.areObjectsEqual, and both flags exactly. Export
     * passes the same six values to findElementWithTPConnectionParameters, which pairs the channel
     * with its SDU through this key.
     */
    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC,
        boolean isFlowControlDir)
    {
        return StringUtilities.equalsIgnoreCase(getBusName(), bus) && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
            && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd) && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd)
            && isFlowControlDirection() == isFlowControlDir && isMulticast() == isMC;
    }

    public void export(AutosarExportContext32 _context, PHYSICALCHANNEL.TPCHANNELS tpCHANNELS)
    {
        CANTPCONNECTIONCHANNEL tpChannel = tpCHANNELS.addNewCANTPCONNECTIONCHANNEL();

        // Stored timing values are divided by 1000 as doubles before writing. For example, a
        // TimeoutBR of 1500 is written as 1.5. A null value leaves its element out.
        if (getTimeoutBR() != null) tpChannel.setTIMEOUTBR(((double) getTimeoutBR()) / 1000);
        if (getTimeoutAS() != null) tpChannel.setTIMEOUTAS(((double) getTimeoutAS()) / 1000);
        if (getTimeoutBS() != null) tpChannel.setTIMEOUTBS(((double) getTimeoutBS()) / 1000);
        if (getTimeoutCR() != null) tpChannel.setTIMEOUTCR(((double) getTimeoutCR()) / 1000);
        if (getTimeoutCS() != null) tpChannel.setTIMEOUTCS(((double) getTimeoutCS()) / 1000);

        if (getBlockSize() != null) tpChannel.setBLOCKSIZE(BigInteger.valueOf(getBlockSize()));

        // The stored text is mapped through CANTPADDRESSINGFORMATTYPE.Enum.forString, so it has to
        // match one of that enum's string values.
        if (getAddressingFormat() != null) tpChannel.setADDRESSINGFORMAT(CANTPADDRESSINGFORMATTYPE.Enum
            .forString(getAddressingFormat()));

        if (getChannelModeType() != null)
        {
            // Only the two duplex modes are mapped, and any other mode value leaves
            // CHANNEL-MODE-TYPE unset.
            switch (getChannelModeType())
            {
                case FULL_DUPLEX_MODE:
                    tpChannel.setCHANNELMODETYPE(CANTPCHANNELMODETYPE.FULL_DUPLEX_MODE);
                    break;
                case HALF_DUPLEX_MODE:
                    tpChannel.setCHANNELMODETYPE(CANTPCHANNELMODETYPE.HALF_DUPLEX_MODE);
                    break;
                default:
                    break;
            }
        }

        if (getMinSepTime() != null) tpChannel.setMINIMUMSEPARATIONTIME(((double) getMinSepTime()) / 1000);

        tpChannel.setMULTICASTADDRESSING(isMulticast());
        // Multicast channels are written with a FUNCTIONAL target address type, all others with
        // PHYSICAL.
        tpChannel.setTATYPE(isMulticast() ? NETWORKTARGETADDRESSTYPE.FUNCTIONAL : NETWORKTARGETADDRESSTYPE.PHYSICAL);

        if (getPaddingActivation() != null)
        {
            tpChannel.setPADDINGACTIVATION(getPaddingActivation());
        }

        // Both frame references are resolved by looking up the NPDU with this channel's bus name
        // and the stored frame name. The result is used directly, so an NPDU must exist for each
        // name present.
        if (getDataPduName() != null)
        {
            NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, getBusName(),
                getDataPduName());

            CANTPCONNECTIONCHANNEL.DATAPDUREF dataPduRef = tpChannel.addNewDATAPDUREF();
            dataPduRef.setDEST(NPDUSUBTYPESENUM.N_PDU);

            setText(dataPduRef, nPdu.getPath());
        }

        if (getFlowControlPduName() != null)
        {
            NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, getBusName(),
                getFlowControlPduName());

            CANTPCONNECTIONCHANNEL.FLOWCONTROLPDUREF flowControlPduRef = tpChannel.addNewFLOWCONTROLPDUREF();
            flowControlPduRef.setDEST(NPDUSUBTYPESENUM.N_PDU);

            setText(flowControlPduRef, nPdu.getPath());
        }

        if (srcEcuNodeRef != null)
        {
            CANTPCONNECTIONCHANNEL.SOURCEREF sourceRef = tpChannel.addNewSOURCEREF();
            sourceRef.setDEST(CANTPNODESUBTYPESENUM.CAN_TP_NODE);

            setText(sourceRef, srcEcuNodeRef.getPath());
        }

        // One TARGET-REF is written per target node, in the order of the copied collection. With
        // no targets, the TARGET-REFS container is not created at all.
        if (!this.trgEcuNodeRefs.isEmpty())
        {
            CANTPCONNECTIONCHANNEL.TARGETREFS targetRefs = tpChannel.addNewTARGETREFS();

            for (AsrTPCANNode node : trgEcuNodeRefs)
            {
                CANTPCONNECTIONCHANNEL.TARGETREFS.TARGETREF targetRef = targetRefs.addNewTARGETREF();
                targetRef.setDEST(CANTPNODESUBTYPESENUM.CAN_TP_NODE);

                setText(targetRef, node.getPath());
            }
        }

        // The address element is found by rebuilding its short name: multicast address 2015 gives
        // TA_2015 on this bus. multicastAddress is null unless the channel is multicast and had a
        // functional address, and in that case no MULTICAST-REF is written.
        if (isMulticast() && multicastAddress != null)
        {

            AsrTPCANAddress tpAddress = getModel().findElementWithShortAndBusname(
                AsrTPCANAddress.class, "TA_" + multicastAddress, getBusName());

            CANTPCONNECTIONCHANNEL.MULTICASTREF sourceRef = tpChannel.addNewMULTICASTREF();
            sourceRef.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);

            setText(sourceRef, tpAddress.getPath());
        }

        // The SDU is searched by the same connection key that matches uses. When none is found,
        // TP-SDU-REF is simply left out.
        AbstractPDU element = (getModel())
            .findElementWithTPConnectionParameters(isDiagnose ? DcmPDU.class : UserDefinedIPDU.class, getBusName(),
                getTPChannelType(), getSrcAddress(), getTrgAddress(), isMulticast(), isFlowControlDirection());

        if (element != null)
        {
            CANTPCONNECTIONCHANNEL.TPSDUREF sourceRef = tpChannel.addNewTPSDUREF();
            // The DEST value follows the class searched above, so a DCM PDU is always tagged as
            // DCM and a user-defined PDU as user-defined.
            sourceRef.setDEST(isDiagnose ? IPDUSUBTYPESENUM.DCM_I_PDU : IPDUSUBTYPESENUM.USER_DEFINED_I_PDU);

            setText(sourceRef, element.getPath());
        }
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
    {
        // Unfiltered exports include every channel. A filtered export includes the channel when
        // any target ECU or the source ECU is among the context's ECU names.
        if (!_context.isFiltered()) return true;

        for (String trgEcuName : trgEcuNames)
        {
            if (_context.getEcuNames().contains(trgEcuName)) return true;
        }

        return _context.getEcuNames().contains(srcEcuName);
    }
}
