/*
 * Builds one gateway matrix row from a transformation. The first constructor works from a
 * SubTransformation: source info, both sub-infos and most attributes come from it, while the
 * destination info comes from the parent transformation. The second constructor uses a
 * Zu1Transformation alone and passes null sub-infos. getType then picks which transmit-position
 * columns are filled: KOP fills the normal Tx position, B_ALT fills the OOD columns and S_EMP
 * fills the Rec columns, and the other columns return null. Values not handled here fall back to
 * the base class.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CANMessageTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.IHistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation.Type;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Formatter;

/**
 * One matrix entry based on a Transformation (either Zu1- or Auf1Transformation) or one of its SubTransformations.
 */
public class GatewayMatrixTransformationEntry extends AbstractGatewayMatrixEntry {
	private final Transformation transformation;
	private final SubTransformation signalTransformation;
	private final boolean baes;
	private final boolean baf;
	private final BigDecimal timeoutCycle;

	public GatewayMatrixTransformationEntry(
			GatewayMatrix matrix,
			Transformation transformation,
			SubTransformation signalTransformation,
			Bus srcBus,
			CommNode srcNode,
			Bus dstBus,
			CommNode dstNode)
	{
		// The source info is taken from the SubTransformation, but the destination info is taken
		// from the parent transformation; a null signalTransformation throws a
		// NullPointerException here.
		super(matrix, srcBus, srcNode, 
				signalTransformation.getSourceInfo(), signalTransformation.getSourceSubInfo(), 
				dstBus, dstNode, 
				transformation.getDestinationInfo(), signalTransformation.getDestinationSubInfo());
		this.transformation = transformation;
		this.signalTransformation = signalTransformation;
		this.baes = signalTransformation.isBaes();
		// baf stays false for entries built on a SubTransformation, so the baf branch in
		// getTxCycleTime only takes effect for entries built on a Zu1Transformation alone.
		this.baf = false;
		this.timeoutCycle = signalTransformation.getTimeOutCycle();
	}
	
	public GatewayMatrixTransformationEntry(
			GatewayMatrix matrix,
			Zu1Transformation transformation,
			Bus srcBus,
			CommNode srcNode,
			Bus dstBus,
			CommNode dstNode)
	{
		// Null sub-infos make this entry cover the whole source and destination info rather than
		// one signal inside them.
		super(matrix, srcBus, srcNode, 
				transformation.getSourceInfo(), null, 
				dstBus, dstNode, 
				transformation.getDestinationInfo(), null);
		this.transformation = transformation;
		this.signalTransformation = null;
		this.baes = transformation.isBaes();
		this.baf = transformation.isBaf();
		this.timeoutCycle = transformation.getTimeOutCycle();
	}
	
	
	/**
	 * @param history a history of changes
	 * @return a description of all modifications to the history (e.g. to use as a comment) describing the history
	 */
	private static String getDescr(IHistoryOfChanges history){
		// Each modification is appended as "|date change: reason (user)|" with nothing between
		// records, so two modifications give "|…||…|" and an empty history gives an empty string.
		Formatter f = new Formatter(new StringBuilder());
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		for(Modification m: history.getModifications()){
			f.format("|%s %s: %s (%s)|", df.format(m.getDate()), StringUtilities.toString(m.getChange()), StringUtilities.toString(m.getReason()), StringUtilities.toString(m.getUserInfo()));
		}
		String result = f.toString();
		f.close();
		return result;
	}
	
	
	/**
	 * @return the type of the gateway matrix entry -- if it has no SubTransformation, it's always KOP
	 */
	Type getType(){
		// Entries without a SubTransformation report KOP, so B_ALT and S_EMP can only occur for
		// entries built on a SubTransformation.
		if(signalTransformation != null){
			return signalTransformation.getType();
		}else{
			return Type.KOP;
		}
	}
	
	
	@Override
	public TransformationModule getOwningModule() {
		return transformation.getTransformationModule();
	}
	
	
	@Override
	boolean isBaes(Configuration cfg) {
		return baes; 
	}
	
	
	@Override
	public Integer getRxLength() {
		if(signalTransformation != null && signalTransformation.getRxLength() != null){
			return signalTransformation.getRxLength();
		}else{
			// if there is no SubTransformation or it has no Rx Length, ask the super class:
			return super.getRxLength();
		}
	}
	
	
	@Override
	public BigDecimal getTOCycle() {
		// The timeout is computed from the source CAN triggering, using the original
		// configuration, only when no timeout was captured, the type is B_ALT and the source node
		// is a CAN message triggering node; in every other case the stored value, possibly null,
		// is returned.
		if(timeoutCycle==null && getType() == Type.B_ALT && srcNode instanceof CANMessageTriggeringCommNode){
			// take the Timeout from the source node
			CANMessageTriggering srcTriggering = ((CANMessageTriggering)srcNode.getTriggering());
			return srcTriggering.calculateTimeOutTime(getOriginalConfiguration());
		}else{
			return timeoutCycle;
		}
	}
	
	
	@Override
	public String getBAF() {
		// When the range has SubTransformations, the first one's baf flag stands for the whole
		// range, and the entry's own baf field is not consulted.
		if(getRange() != null && ! getRange().getSubTransformations().isEmpty()){
			// the attribute is in the SubTransformation, but it is set for the whole range
			return bool2string(getRange().getSubTransformations().iterator().next().isBaf());
		}else{
			return bool2string(baf);
		}
	}
	
	
	@Override
	public Integer getTxPosByte() {
		// Only KOP entries report regular Tx positions; B_ALT and S_EMP entries report theirs
		// through the OOD and Rec getters instead.
		if(getType() != Type.KOP){
			return null;
		}else{
			return super.getTxPosByte();
		}
	}
	
	
	@Override
	public Integer getTxPosBit() {
		if(getType() != Type.KOP){
			return null;
		}else{
			return super.getTxPosBit();
		}
	}
	
	
	@Override
	public Integer getTxPosLength() {
		if(getType() != Type.KOP){
			return null;
		}else{
			return super.getTxPosLength();
		}
	}

	
	@Override
	public Number getTxCycleTime() {
		// The range's flag is checked before the entry's own baf; either one being set yields no
		// cycle time.
		if(getRange() != null && getRange().isBaf()){
			// this range is not sent cyclically:
			return null;
		}else if(baf){
			// this is the Baf attribute of the Zu1Transformation:
			// it's set. So this message is not sent cyclically:
			return null;
		}else{
			return super.getTxCycleTime();
		}
	}
	
	
	@Override
	public Integer getTxPosByteOOD(){
		// Only B_ALT entries report a start byte here, taken from the destination info and
		// sub-info.
		if(getType() != Type.B_ALT){
			return null;
		}else{
			return startByte(dstInfo, dstSubInfo);
		}
	}
	
	
	@Override
	public Integer getTxPosBitOOD(){
		if(getType() != Type.B_ALT){
			return null;
		}else{
			return startBit(dstInfo, dstSubInfo);
		}
	}
	
	
	@Override
	public Integer getTxPosByteRec(){
		// Only S_EMP entries report a start byte here, taken from the destination info and
		// sub-info.
		if(getType() != Type.S_EMP){
			return null;
		}else{
			return startByte(dstInfo, dstSubInfo);
		}
	}
	
	
	@Override
	public Integer getTxPosBitRec(){
		if(getType() != Type.S_EMP){
			return null;
		}else{
			return startBit(dstInfo, dstSubInfo);
		}
	}
	
	
	@Override
	public String get1zu1(){
		return bool2string(transformation instanceof Zu1Transformation);
	}
	
	
	@Override
	public String get1auf1(){
		return bool2string(transformation instanceof Auf1Transformation);
	}
	
	
	@Override
	String basisDataType(AbstractInfo info, AbstractSubInfo subInfo) {
		// For Zu1 entries, the type comes from the info's optype call and only when it has exactly
		// one position; a null info, no call, or zero or several positions give null, and subInfo
		// is not used.
		if(transformation instanceof Zu1Transformation){
			// use the data type of the single optype call argument
			if(info != null){
				OptypeCall call = info.getOptypeCall();
				if(call != null && call.getOptypeCallPositions().size() == 1){
					OptypeCallPosition pos = call.getOptypeCallPositions().getAt(0);
					return basisDataType(pos.getArgument());
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			return super.basisDataType(info, subInfo);
		}
	}
	
	
	@Override
	public String getDescr() {
		// The SubTransformation's own history is preferred over that of its parent transformation.
		if(this.signalTransformation != null){
			return getDescr(this.signalTransformation);
		}else if(this.transformation != null){
			return getDescr(this.transformation);
		}else{
			return null;
		}
	}
}
