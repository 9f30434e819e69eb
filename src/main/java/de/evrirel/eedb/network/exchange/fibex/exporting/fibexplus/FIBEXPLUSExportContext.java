/*
 * Export context for FIBEX-plus that turns business objects into XML ID strings by joining a fixed
 * type prefix with the inherited getId values, separated by underscores. An exporter that writes
 * an element and another that writes a reference to it must call the same method with the same
 * arguments so that the two strings match.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus;

import de.evrirel.eedb.network.businessobjects.IBNObject;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.AbstractFIBEXExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.TreeMap;

public class FIBEXPLUSExportContext extends AbstractFIBEXExportContext {
	
	/**
	 * No comparator is given, so the TreeMap orders keys naturally and the business objects used
	 * as keys must be mutually comparable.
	 */
	public TreeMap<IBNObject, String> renamedMap = new TreeMap<IBNObject, String>();

	public String getFrameId(PDU pPDU) {
		return "frame_" + getId(pPDU);
	}

	public String getFrameTriggeringId(Bus pChannel, PDU pPdu) {
		return "frameTriggering_" + getId(pChannel) + "_" + getId(pPdu);
	}
	
	/**
	 * Extends the two-argument triggering ID with the multiplexer group, e.g.
	 * frameTriggering_<channel>_<pdu>_2 for group 2.
	 */
	public String getFrameTriggeringId(FlexRayChannel channel, PDU pdu, Integer muxGroup ) {
	    return getFrameTriggeringId( channel, pdu ) + "_" + muxGroup; 
	}

	/**
	 * The mux code suffix is added only when a code is given, so ports for non-multiplexed PDUs
	 * keep the shorter form; output port IDs follow the same rule.
	 */
	public String getInputPortId(FlexRayChannel pChannel, ECU pECU, PDU pPDU, Integer pMuxCode) {
		String inputPortId = "ecuInPort_" + getId(pChannel) + "_" + getId(pECU) + "_" + getId(pPDU);
		if (pMuxCode == null){
			return inputPortId;
		}else{
			return inputPortId + "_" + pMuxCode;
		}
	}
	
	public String getMultiplexerDataId(PDU pPDU, Integer muxGroup ){
	    return "multiplexerData_"+getId(pPDU)+"_"+muxGroup;
	}
	public String getMultiplexerSwitchId(PDU pPDU, Integer muxGroup ){
        return "multiplexerSwitch_"+getId(pPDU)+"_"+muxGroup;
    }

    public String getOutputPortId(FlexRayChannel pChannel, ECU pECU, PDU pPdu, Integer pMuxCode) {
		String outputPortId = "ecuOutPort_" + getId(pChannel) + "_" + getId(pECU) + "_" + getId(pPdu);
		if (pMuxCode == null){
			return outputPortId;
		}else{
			return outputPortId + "_" + pMuxCode;
		}
	}

	public String getProjectId(Configuration pConfiguration) {
		return "project_" + getId(pConfiguration);
	}

	/**
	 * Appends _mux_ plus the position's multiplex code only when that code is set.
	 */
	public String getSignalInstanceId(PDU pPDU, SignalPosition pSignalPosition) {
		return "signalInstance_" + getId(pPDU) + "_" + getId(pSignalPosition)+ (pSignalPosition.getMultiplexCode()!=null?"_mux_"+pSignalPosition.getMultiplexCode():"");
	}
	
	public String getSubFrameId(PDU pPDU, Integer muxGroup ){
        return "subframe_"+getId(pPDU)+"_"+muxGroup;
    }

    public String getRenamedCodingIdRef(SignalPosition pSigPos) {
	    return "renamedsignalClass_"+getId(pSigPos); 
	}
	
}
