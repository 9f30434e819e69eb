/*
 * Builds the string IDs used in a FIBEX 3.1 export by joining a fixed prefix with IDs from the
 * inherited getId and the given slot, cycle or multiplex values. It also records which XML entity
 * IDs are blocked and which signals belong to exported PDUs. Callers fill these sets with
 * blockXEntity and addAllApplicationSignals, then query them with isBlockedXEntity and
 * isExportedApplicationSignal.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.AbstractFIBEXExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.HashSet;
import java.util.Set;

public class FIBEX31ExportContext extends AbstractFIBEXExportContext
{
	/**
	 * Holds the IDs passed to blockXEntity; as a set, blocking the same ID twice has no further
	 * effect.
	 */
	private Set<String> blockedXEntityIDs = new HashSet<String>();
	
	public boolean exactSenders = false;
    /**
     * Stays null until the first addAllApplicationSignals call.
     */
    private Set<Signal> applicationSignals;

    public FIBEX31ExportContext()
	{
		this.blockedXEntityIDs = new HashSet<String>();
	}

	public String getFrameTriggeringId(FlexRayChannel channel, Integer slotId, Integer baseCycle, Integer cycleRepetition)
	{
		// For channel ID c1, slot 5, base cycle 0 and repetition 4 this gives
		// frameTriggering_c1_5_0_4; a null Integer is written as the text null.
		return "frameTriggering_" + getId(channel) + "_" + slotId + "_" + baseCycle + "_" + cycleRepetition;
	}

	public String getInputPortId(FlexRayChannel pChannel, ECU pECU, Integer slotId, Integer baseCycle, Integer cycleRepetition)
	{
	    return "ecuInPort_" + getId(pChannel) + "_" + getId(pECU) + "_" + slotId + "_" + baseCycle + "_" + cycleRepetition;
	}

	@Deprecated
    public String getMultiplexDynamicPartId(PDU pPDU)
    {
        return "muxDynamic_" + getPDUId(pPDU);
    }
    
    public String getMultiplexedSwitchedPDUId(PDU pPDU, Integer muxGroup)
    {
        // Built on getPDUId, so the result reads muxSwitchedPDU_pdu_<id>_<group>; the group number
        // keeps switched PDUs of the same PDU apart.
        return "muxSwitchedPDU_" + getPDUId(pPDU) + "_" + muxGroup;
    }

    @Deprecated
    public String getMultiplexedSwitchedPDUInstanceId(PDU pPDU, Integer muxGroup)
    {
        return "muxSwitchedPDUInstance_" + getPDUId(pPDU) + "_" + muxGroup;
    }

    public String getMultiplexPDUTriggeringId(Bus pChannel, PDU pPdu, Integer pMuxGroup)
    {
        // Shares its prefix with getPDUTriggeringId, but the trailing mux group segment keeps the
        // two kinds of ID apart.
        return "pduTriggering_" + getId(pChannel) + "_" + getId(pPdu) + "_" + pMuxGroup;
    }

    @Deprecated
	public String getMultiplexStaticPartId(PDU pPDU)
	{
		return "muxStatic_" + getPDUId(pPDU);
	}

	@Deprecated
	public String getMultiplexSwitchId(PDU pPDU)
	{
		return "muxSwitch_" + getPDUId(pPDU);
	}
	
	public String getOutputPortId(FlexRayChannel pChannel, ECU pECU, Integer slotId, Integer baseCycle, Integer cycleRepetition)
	{
	    return "ecuOutPort_" + getId(pChannel) + "_" + getId(pECU) + "_" + slotId + "_" + baseCycle + "_" + cycleRepetition;
	}

	public String getPDUId(PDU pPDU)
	{
		return "pdu_" + getId(pPDU);
	}

	public String getPDUTriggeringId(Bus pChannel, Message fc)
	{
		return "pduTriggering_" + getId(pChannel) + "_" + getId(fc);
	}
	
	public String getProjectId(Configuration pConfiguration)
	{
	    return "project_" + getId(pConfiguration);
	}
	
	public String getSignalInstanceId(PDU pPDU, SignalPosition pSignalPosition)
	{
	    // A multiplex code of 3 appends _mux_3; with a null code no suffix is added, so
	    // unmultiplexed positions get the shorter form.
	    return "signalInstance_" + getId(pPDU) + "_" + getId(pSignalPosition) + (pSignalPosition.getMultiplexCode() != null ? ("_mux_" + pSignalPosition.getMultiplexCode()) : "");
	}
	
	public String getStaticPDUId(PDU pPDU)
	{
		return "muxStaticPDU_" + getPDUId(pPDU);
	}
	
    @Deprecated
	public String getStaticPDUInstanceId(PDU pPDU)
	{
		return "muxStaticPDUInstance_" + getPDUId(pPDU);
	}

	public String getStaticPDUTriggeringId(Bus pChannel, PDU pPdu)
	{
	    // The extra static segment keeps these IDs apart from the other pduTriggering IDs for the
	    // same channel and PDU.
	    return "pduTriggering_static_" + getId(pChannel) + "_" + getId(pPdu);
	}

	public void blockXEntity(String xmlEntityID)
	{
		this.blockedXEntityIDs.add(xmlEntityID);
	}

	public boolean isBlockedXEntity(String xmlEntityID)
	{
		return blockedXEntityIDs.contains(xmlEntityID);
	}

    public void addAllApplicationSignals(PDU pdu)
    {
        if (applicationSignals == null)
        {
            applicationSignals = new HashSet<Signal>();
        }
        
        // A PDU without a message structure adds nothing, though the first call still creates the
        // empty set.
        if (pdu.getMessageStructure() != null)
        {
            // Signals are read through the inherited config, and the set merges signals shared by
            // several PDUs.
            applicationSignals.addAll(pdu.getMessageStructure().getSignals(config));
        }
    }

    public boolean isExportedApplicationSignal(Signal signal)
    {
        // the set is created lazily, so nothing has been exported while it is still null
        return applicationSignals != null && applicationSignals.contains(signal);
    }
}
