/*
 * Builds one row of a gateway routing table, pairing a source side (bus, communication node, info,
 * sub-info) with a destination side. The constructor fixes names, sorted sender and receiver lists
 * and MOST send types from a GatewayMatrix, then registers the matrix's configuration. The getters
 * compute each cell on demand from the stored nodes and infos through static helpers, returning
 * null for cells that do not apply. Rx getters read the source side and Tx getters the destination
 * side. Cycle times and the BAES flag are evaluated against the original configuration obtained
 * via DBObject.getOriginal, while addresses, ports and initial values use the stored cfg.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CANMessageTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.EthernetTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.MOSTCommNode;
import de.evrirel.eedb.network.businessobjects.communication.PDUTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply isBaes and getOwningModule; everything else about a row is derived here from
 * the source and destination fields.
 */
public abstract class AbstractGatewayMatrixEntry extends MultipleConfigEntry {
    //--- input data ---//
    final Bus srcBus;
    final CommNode srcNode;
    final AbstractInfo srcInfo;
    final String srcInfoName;
    final AbstractSubInfo srcSubInfo;
    final String srcSubInfoName;
    /**
     * Sorted comma-separated sender names, fixed at construction; getSender recomputes the
     * collection from a matrix instead.
     */
    final String srcECUs;
    final Bus dstBus;
    final CommNode dstNode;
    final AbstractInfo dstInfo;
    final String dstInfoName;
    final AbstractSubInfo dstSubInfo;
    final String dstSubInfoName;
    final String sendTypes;
    /**
     * Not final because addTxECUs merges further receiver names into it after construction.
     */
    String dstECUs;
    /**
     * Taken from the matrix; getOriginalConfiguration resolves its original, which cycle times and
     * BAES are read against.
     */
    protected Configuration cfg;
    protected ECU gateway;

    /**
     * Message and signal names are looked up through the matrix by bus and node rather than read
     * from the info objects. Senders are resolved for the source side and receivers for the
     * destination side. Send types are only computed when the destination info is an
     * AbstractOptypeInfo; otherwise computeSendTypes gets null.
     */
    AbstractGatewayMatrixEntry(GatewayMatrix m, Bus src_bus, CommNode src_node, AbstractInfo src_info, AbstractSubInfo src_subinfo, Bus dst_bus, CommNode dst_node, AbstractInfo dst_info, AbstractSubInfo dst_subinfo) {
        this.cfg = m.getConfiguration();
        this.gateway = m.getGateway();

        this.srcBus = src_bus;
        this.srcNode = src_node;
        this.srcInfo = src_info;
        this.srcInfoName = m.getMessageName(src_bus, src_node);
        this.srcSubInfo = src_subinfo;
        this.srcSubInfoName = m.getSignalName(src_bus, src_node);
        this.srcECUs = CollectionsOps.sortedCommaSeparatedList(m.getSenders(src_bus, src_info, src_subinfo));
        this.dstBus = dst_bus;
        this.dstNode = dst_node;
        this.dstInfo = dst_info;
        this.dstInfoName = m.getMessageName(dst_bus, dst_node);
        this.dstSubInfo = dst_subinfo;
        this.dstSubInfoName = m.getSignalName(dst_bus, dst_node);
        this.dstECUs = CollectionsOps.sortedCommaSeparatedList(m.getReceivers(dst_bus, dst_info, dst_subinfo));
        this.sendTypes = computeSendTypes(dst_info instanceof AbstractOptypeInfo ? (AbstractOptypeInfo) dst_info : null);

        // Runs last, after every final field is assigned, and passes the matrix's configuration to
        // the inherited addConfiguration.
        addConfiguration(m.getConfiguration());
    }

    /**
     * Only an info whose optype is named "Status" contributes flags, added in the fixed order NTF,
     * DIR, GET; a function flagged NTF and GET yields those two in that order. Any other info, or
     * null, yields the list built from an empty collection.
     */
    static String computeSendTypes(AbstractOptypeInfo info){
        List<String> types = new ArrayList<String>(3);
        if(info != null && info.getOptype() != null && "Status".equals(info.getOptype().getName())){
            MOSTFunction fct = info.getFunction();
            // Boolean.TRUE.equals treats a null flag the same as false.
            if(Boolean.TRUE.equals(fct.isNTF()))
                types.add("NTF");
            if(Boolean.TRUE.equals(fct.isDIR()))
                types.add("DIR");
            if(Boolean.TRUE.equals(fct.isGET()))
                types.add("GET");
        }
        return CollectionsOps.commaSeparatedList(types);
    }

    /**
     * Only Boolean.TRUE maps to "1"; false and null both give an empty string, so the cell shows
     * nothing.
     */
    static String bool2string(Boolean v) {
        return Boolean.TRUE.equals(v) ? "1" : "";
    }

    static String name(INameable o) {
        return o != null ? o.getName() : null;
    }

    /**
     * Dispatches on the concrete node type, always using the original configuration. For CAN the
     * value is unwrapped from the primary cycle-time object. Ethernet triggerings count only on
     * the receive side, so a Tx Ethernet node falls through to null, as does any unrecognised node
     * type.
     */
    Number cycleTime(CommNode node, boolean isRxSide) {
        Configuration orgCfg = getOriginalConfiguration();
        if(node instanceof MOSTCommNode) {
            FunctionIDTriggering t = ((MOSTCommNode) node).getTriggering();
            return t == null ? null : t.getCycleTime(orgCfg);
        }
        else if (node instanceof CANMessageTriggeringCommNode) {
            CANMessageTriggering t = ((CANMessageTriggeringCommNode) node).getTriggering();
            return t == null ? null : t.getCycleTime1Prim(orgCfg).getValue();
        }
        else if (node instanceof PDUTriggeringCommNode) {
            PDUTriggering t = ((PDUTriggeringCommNode) node).getTriggering();
            return t == null ? null : t.getCycleTime1(orgCfg);
        }
        else if (node instanceof EthernetTriggeringCommNode && isRxSide) {
            EthernetTriggering t = ((EthernetTriggeringCommNode) node).getTriggering();
            return t == null ? null : t.getCycleTime1(orgCfg);
        }
        return null;
    }

    /**
     * The MOST branch is taken only when newFormat is true; a MOST node with newFormat false falls
     * into the else branch and uses its message's own id. In the new format the block, function
     * and optype ids are concatenated with minimum widths 2, 3 and 1 hex digits. For example block
     * 0x22, function 200 and optype 1 give "0x220C81". If any of the three ids is missing the
     * result is null.
     */
    static String msgProtocolIdAsHexString(CommNode node, boolean newFormat){
        if(node instanceof MOSTCommNode && newFormat) {
            MOSTCommNode mcn = (MOSTCommNode) node;
            AbstractOptypeInfo info = mcn.getInfo();
            Integer blockId = info.getFBlock() != null ? info.getFBlock().getProtocolId() : null;
            Integer functionId = info.getFunction() != null ? info.getFunction().getProtocolId() : null;
            Integer optypeId = info.getOptype() != null ? info.getOptype().getProtocolId() : null;
            if (blockId != null && functionId != null && optypeId != null)
                return String.format("0x%02X%03X%X", blockId, functionId, optypeId);
        }
        else if(node != null && node.getMessage() != null)
            return node.getMessage().getProtocolIdAsHexString();
        return null;
    }
    /**
     * These three helpers return null when the info or the referenced FBlock, function or optype
     * is absent, so non-MOST rows get empty cells.
     */
    private String blockProtocolIdAsHexString(AbstractInfo info){
        if(info != null && info.getFBlock() != null)
            return info.getFBlock().getProtocolIdAsHexString();
        return null;
    }
    private String fctProtocolIdAsHexString(AbstractInfo info){
        if(info != null && info.getFunction() != null)
            return info.getFunction().getProtocolIdAsHexString();
        return null;
    }
    private String optypeProtocolIdAsHexString(AbstractInfo info){
        if(info != null && info.getOptype() != null)
            return info.getOptype().getProtocolIdAsHexString();
        return null;
    }

    /**
     * Length of the whole info, unlike the two-argument overload, which gives the length of one
     * sub-info within it.
     */
    static Integer length(AbstractInfo info) {
        return info == null ? null : info.getLength();
    }

    static String tp(CommNode node) {
        if(node != null && node.getMessage() instanceof CANMessage)
            return bool2string(((CANMessage)node.getMessage()).isTypeTransportProtocolTp20());
        else
            return null;
    }

    /**
     * Positions depend on the pair, so the info is asked where the sub-info sits; either being
     * null yields null.
     */
    static Integer startByte(AbstractInfo info, AbstractSubInfo subInfo) {
        if(info != null && subInfo != null)
            return info.getStartByte(subInfo);
        else
            return null;
    }

    static Integer startBit(AbstractInfo info, AbstractSubInfo subInfo) {
        if(info != null && subInfo != null)
            return info.getStartBit(subInfo);
        else
            return null;
    }

    static Integer length(AbstractInfo info, AbstractSubInfo subInfo) {
        if(info != null && subInfo != null)
            return info.getLength(subInfo);
        else
            return null;
    }

    /**
     * The mux helpers ignore the info and return null unless the sub-info has a signal position
     * carrying a multiplex code. A non-multiplexed signal therefore leaves all four mux cells
     * empty.
     */
    static Integer startMuxByte(AbstractInfo info, AbstractSubInfo subInfo) {
        return (subInfo == null || subInfo.getSignalPosition() == null) ? null :
                subInfo.getSignalPosition().getMultiplexCode() == null ? null :
                        subInfo.getSignalPosition().getStartByteMux();
    }

    static Integer startMuxBit(AbstractInfo info, AbstractSubInfo subInfo) {
        return (subInfo == null || subInfo.getSignalPosition() == null) ? null :
                subInfo.getSignalPosition().getMultiplexCode() == null ? null :
                        subInfo.getSignalPosition().getStartBitMux();
    }

    static Integer lengthMux(AbstractInfo info, AbstractSubInfo subInfo) {
        return (subInfo == null || subInfo.getSignalPosition() == null) ? null :
                subInfo.getSignalPosition().getMultiplexCode() == null ? null :
                        subInfo.getSignalPosition().getLengthMux();
    }

    /**
     * The code itself is returned once it is known to be non-null.
     */
    static Integer codeMux(AbstractInfo info, AbstractSubInfo subInfo) {
        return (subInfo == null || subInfo.getSignalPosition() == null) ? null :
                subInfo.getSignalPosition().getMultiplexCode() == null ? null :
                        subInfo.getSignalPosition().getMultiplexCode();
    }

    /**
     * Evaluated in the configuration passed in; getTxSigInitValue passes the stored cfg, not the
     * original.
     */
    static BigInteger initValue(AbstractSubInfo subInfo, Configuration cfg) {
        return subInfo == null || subInfo.getSignal() == null ? null : subInfo.getSignal().getInitValue(cfg);
    }

    /**
     * Prefers the property's base type string and falls back to the type short name when that is
     * null.
     */
    static String basisDataType(AbstractParameter p) {
        if(p == null || p.getProperty() == null)
            return null;
        else {
            if(p.getProperty().getBaseTypeString() != null)
                return p.getProperty().getBaseTypeString();
            else
                return p.getProperty().getTypeShortName();
        }
    }

    /**
     * The info argument is unused; only the sub-info's parameter determines the type.
     */
    String basisDataType(AbstractInfo info, AbstractSubInfo subInfo) {
        if(subInfo != null)
            return basisDataType(subInfo.getParameter());
        else
            return null;
    }

    /**
     * Resolves the original object behind cfg; cycle times and BAES are read from it.
     */
    Configuration getOriginalConfiguration() {
        return (Configuration) DBObject.getOriginal(cfg);
    }

    /**
     * Called only from getBAES, always with the original configuration.
     */
    abstract boolean isBaes(Configuration cfg);

    //--- Gateway Matrix API ---//
    public final Bus getSourceBus() {
        return srcBus;
    }

    public final Bus getDestinationBus() {
        return dstBus;
    }

    public abstract Module getOwningModule();

    //--- Gateway Matrix Pojo ---//
    public String getRxEcus() {
        return srcECUs;
    }

    public String getRxBus() {
        return name(srcBus);
    }

    public String getRxMsg() {
        return srcInfoName;
    }

    public String getRxSig() {
        return srcSubInfoName;
    }

    /**
     * Passes true so that Ethernet receive triggerings also report a cycle time.
     */
    public Number getRxCycleTime() {
        return cycleTime(srcNode, true);
    }

    /**
     * The flag selects between the packed MOST id and the message's own hex id.
     */
    public String getRxId(boolean pNewFormat) {
        return msgProtocolIdAsHexString(srcNode, pNewFormat);
    }

    public String getRxMOSTFBlockId() {
        return blockProtocolIdAsHexString(srcInfo);
    }

    public String getRxMOSTFunctionId() {
        return fctProtocolIdAsHexString(srcInfo);
    }

    public String getRxOpType() {
        return optypeProtocolIdAsHexString(srcInfo);
    }

    public String getRxBasisDataType() {
        return basisDataType(srcInfo, srcSubInfo);
    }

    public Integer getRxLength() {
        return length(srcInfo);
    }

    //the following three cells are always empty
    public BigDecimal getTOCycle() {
        return null;
    }

    public BigDecimal getTOAlive() {
        return null;
    }

    public String getCtrlErrMem() {
        return null;
    }

    /**
     * Read from the source node only; a CAN message flagged as TP 2.0 gives "1", any other message
     * gives null or an empty string.
     */
    public String getTp() {
        return tp(srcNode);
    }

    /**
     * The subclass decides BAES against the original configuration, and the result is rendered as
     * "1" or an empty string.
     */
    public String getBAES() {
        return bool2string(isBaes(getOriginalConfiguration()));
    }

    /**
     * Uses the first sub-transformation in the range's iteration order. The result is null when
     * there is no range or the range has no sub-transformations.
     */
    public String getBAF() {
        if (getRange() != null && !getRange().getSubTransformations().isEmpty())
            return bool2string(getRange().getSubTransformations().iterator().next().isBaf());
        return null;
    }

    public String getSIB() {
        return null;
    }

    public Integer getRxPosByte() {
        return startByte(srcInfo, srcSubInfo);
    }

    public Integer getRxPosBit() {
        return startBit(srcInfo, srcSubInfo);
    }

    public Integer getRxPosLength() {
        return length(srcInfo, srcSubInfo);
    }

    public Integer getRxPosByteMux() {
        return startMuxByte(srcInfo, srcSubInfo);
    }

    public Integer getRxPosBitMux() {
        return startMuxBit(srcInfo, srcSubInfo);
    }

    public Integer getRxLengthMux() {
        return lengthMux(srcInfo, srcSubInfo);
    }

    public Integer getRxCodeMux() {
        return codeMux(srcInfo, srcSubInfo);
    }

    public Integer getTxPosByte() {
        return startByte(dstInfo, dstSubInfo);
    }

    public Integer getTxPosBit() {
        return startBit(dstInfo, dstSubInfo);
    }

    public Integer getTxPosLength() {
        return length(dstInfo, dstSubInfo);
    }

    /**
     * Suppressed when the range is BAF. Passing false also makes Ethernet destination nodes give
     * null.
     */
    public Number getTxCycleTime() {
        if (getRange() != null && getRange().isBaf())
            return null;
        return cycleTime(dstNode, false);
    }

    public Integer getTxPosByteOOD() {
        return null;
    }

    public Integer getTxPosBitOOD() {
        return null;
    }

    public Integer getTxPosByteRec() {
        return null;
    }

    public Integer getTxPosBitRec() {
        return null;
    }

    public String get1zu1() {
        return null;
    }

    public String get1auf1() {
        return null;
    }

    public String getTxEcus() {
        return dstECUs;
    }

    public String getTxBus() {
        return name(dstBus);
    }

    public String getTxMsg() {
        return dstInfoName;
    }

    public String getTxSig() {
        return dstSubInfoName;
    }

    public String getTxId(boolean pNewFormat) {
        return msgProtocolIdAsHexString(dstNode, pNewFormat);
    }

    public String getTxBasisDataType() {
        return basisDataType(dstInfo, dstSubInfo);
    }

    public Integer getTxLength() {
        return length(dstInfo);
    }

    public String getTxMOSTFBlockId() {
        return blockProtocolIdAsHexString(dstInfo);
    }

    public String getTxMOSTFunctionId() {
        return fctProtocolIdAsHexString(dstInfo);
    }

    public String getTxOpTypeId() {
        return optypeProtocolIdAsHexString(dstInfo);
    }

    /**
     * Precomputed in the constructor from the destination info's function flags.
     */
    public String getTxMOSTSendType() {
        return sendTypes;
    }

    public BigInteger getTxSigInitValue() {
        return initValue(dstSubInfo, cfg);
    }

    public String getDescr() {
        return null;
    }

    @Override
    public Message getMessage() {
        return null;
    }

    /**
     * Recomputed from the given matrix on each call, unlike the cached comma-separated srcECUs
     * string.
     */
    public Collection<ECU> getSender(GatewayMatrix m) {
        return m.getSenders(srcBus, srcInfo, srcSubInfo);
    }

    /**
     * Recomputed from the given matrix, so ECUs merged by addTxECUs do not appear here.
     */
    public Collection<ECU> getReceiver(GatewayMatrix m) {
        return m.getReceivers(dstBus, dstInfo, dstSubInfo);
    }

    @Override
    public Signal getSignal() {
        return null;
    }

    public AbstractInfo getSrcInfo() {
        return srcInfo;
    }

    public AbstractInfo getDstInfo(){
        return dstInfo;
    }

    public SubTransformationRange getRange() {
        // the destination's range is preferred, the source's is the fallback
        if(dstSubInfo != null && dstSubInfo.getOwningSubTransformationRange() != null)
            return dstSubInfo.getOwningSubTransformationRange();
        else if (srcSubInfo != null && srcSubInfo.getOwningSubTransformationRange()!= null)
            return srcSubInfo.getOwningSubTransformationRange();
        else
            return null;
    }

    /**
     * VLAN id only for Ethernet buses; every other bus type yields null.
     */
    public Integer getRxBusID() {
        return srcBus instanceof EthernetBus ? ((EthernetBus)srcBus).getVlanId() : null;
    }

    public Integer getTxBusID() {
        return dstBus instanceof EthernetBus ? ((EthernetBus)dstBus).getVlanId() : null;
    }

    public String getRxSourceAddress(){
        return getAddress(true, true);
    }
    public String getRxTargetAddress(){
        return getAddress(true, false);
    }
    public String getTxSourceAddress(){
        return getAddress(false, true);
    }
    public String getTxTargetAddress(){
        return getAddress(false, false);
    }

    /**
     * Picks the source node for Rx and the destination node for Tx, then the source or target IP
     * of its frame instance in cfg. Non-Ethernet nodes give null.
     */
    protected String getAddress(boolean isRx, boolean isSource){
        EthernetFrameInstance fi = getFrameInstance(isRx ? srcNode : dstNode);
        return fi != null ? (isSource ? fi.getSourceIpAddress(cfg) : fi.getTargetIpAddress(cfg)) : null;
    }

    public Integer getRxSourcePort(){
        return getPort(true, true);
    }
    public Integer getRxTargetPort(){
        return getPort(true, false);
    }
    public Integer getTxSourcePort(){
        return getPort(false, true);
    }
    public Integer getTxTargetPort(){
        return getPort(false, false);
    }

    /**
     * Mirrors getAddress but returns port numbers.
     */
    private Integer getPort(boolean isRx, boolean isSource){
        EthernetFrameInstance fi = getFrameInstance(isRx ? srcNode : dstNode);
        return fi != null ? (isSource ? fi.getSourcePort(cfg) : fi.getTargetPort(cfg)) : null;
    }

    /**
     * Only an EthernetTriggering counts. Its frame instance is reached through the
     * MessageTriggering view and cast to EthernetFrameInstance.
     */
    protected EthernetFrameInstance getFrameInstance(CommNode node){
        return node != null && node.getTriggering() instanceof EthernetTriggering ?
                (EthernetFrameInstance)((MessageTriggering)node.getTriggering()).getFrameInstance() : null;
    }

    /**
     * When StringUtilities.isEmpty reports the argument empty, nothing changes. Otherwise both the
     * current list and the argument are split on commas, united in a set that drops duplicates,
     * and re-sorted. For example "A,C" merged with "B,A" gives "A,B,C".
     */
    public void addTxECUs(String s){
        if(!StringUtilities.isEmpty(s)) {
            HashSet<String> ecus = new HashSet<String>(Arrays.asList(StringUtilities.split(this.dstECUs, ",", true)));
            ecus.addAll(Arrays.asList(StringUtilities.split(s, ",", true)));
            dstECUs = CollectionsOps.sortedCommaSeparatedList(ecus);
        }
    }

    /**
     * False whenever the source node has no Ethernet frame instance.
     */
    public boolean isRxFrameTCPAndSession(){
        EthernetFrameInstance fi = getFrameInstance(srcNode);
        return fi != null ? fi.getFrame().isTCPFrameAndActiveSession() : false;
    }

    public final CommNode getSrcNode() {
        return srcNode;
    }

    public final CommNode getDstNode() {
        return dstNode;
    }

    public Message getRxMessage(){
        return srcNode != null ? srcNode.getMessage() : null;
    }

    public Message getTxMessage(){
        return dstNode != null ? dstNode.getMessage() : null;
    }

    /**
     * Returns the source message only when it is flagged as transport protocol; otherwise null.
     */
    public Message getRxTpMessage(){
        return srcNode != null && srcNode.getMessage() != null && srcNode.getMessage().isTp() ?
                srcNode.getMessage() : null;
    }

    /**
     * Same check as getRxTpMessage, applied to the destination node.
     */
    public Message getTxTpMessage(){
        return dstNode != null && dstNode.getMessage() != null && dstNode.getMessage().isTp() ?
                dstNode.getMessage() : null;
    }
}
