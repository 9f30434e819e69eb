/*
 * Copies FlexRay transport-protocol channel and node parameters from the model onto FRTP-specific
 * FIBEX elements. Callers first turn a generic TP channel or node element into its FRTP subtype
 * with xoUPCAST, then pass the result to the matching fillParams. Model enums are mapped by
 * constant name, int timeouts go through dur, and int counters are narrowed to short by cnv.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.PDUTIMINGSExporter;

import fibex3.net.asam.xml.fbx.tp.frtp.asr30.ACKTYPE;
import fibex3.net.asam.xml.fbx.tp.frtp.asr30.ADDRESSINGTYPE;
import fibex3.net.asam.xml.fbx.tp.frtp.asr30.MAXIMUMMESSAGELENGTH;
import fibex3.net.asam.xml.fbx.tp.frtp.asr30.TPCHANNELTYPE;
import fibex3.net.asam.xml.fbx.tp.frtp.asr30.TPNODETYPE;

import java.math.BigDecimal;

import org.apache.xmlbeans.GDuration;

/**
 * Helperclass for FBXTP export
 * 
 * 
 */

public class TPParamFRTPHelper
{
	
	protected static void fillParams(TPCHANNELTYPE xo, TPFRChannelParameter p)
	{
		// A null parameter object leaves the element without any FRTP values.
		if (p != null) {
			xo.setTIMEOUTBS(dur(p.getTimoutBs()));
			xo.setTIMEOUTCR(dur(p.getTimoutCr()));
			xo.setTRANSMITCANCELLATION(p.getTransmitCancellation());
			
			xo.setACKTYPE(cnv(p.getAckType()));
			xo.setADDRESSINGTYPE(cnv(p.getAdrType()));
			xo.setGROUPSEGMENTATION(p.getGroupSegmenetation());
			
			xo.setMAXBLOCKSIZE(cnv(p.getMaxBlockSize()));
			xo.setMAXRETRIES(cnv(p.getMaxRetries()));
			
			xo.setMAXIMUMMESSAGELENGTH(cnv(p.getMaxMessageLength()));
		}
	}
	
	
	
	private static MAXIMUMMESSAGELENGTH.Enum cnv(TPFRChannelParameter.TPMsgType e)
	{
		// The lookup relies on the model constant's name being spelled exactly like the schema
		// literal.
		return MAXIMUMMESSAGELENGTH.Enum.forString(e.name());	
	}

	private static short cnv(int i)
	{
		// Narrowing keeps the low 16 bits, so 70000 becomes 4464; values from -32768 to 32767 pass
		// unchanged.
		return Integer.valueOf(i).shortValue();
	}


	private static ADDRESSINGTYPE.Enum cnv(TPFRChannelParameter.TPAdrType e)
	{
		return ADDRESSINGTYPE.Enum.forString(e.name());
	}



	private static ACKTYPE.Enum cnv(TPFRChannelParameter.TPAckType e)
	{
		return ACKTYPE.Enum.forString(e.name());
	}

	
	
	protected static void fillParams(TPNODETYPE xo, TPFRNodeParameter p)
	{
		if (p != null) {
			xo.setSTMIN(cnv(p.getStMin()));
			xo.setTIMEOUTAR(dur(p.getTimeoutAR()));
			xo.setTIMEOUTAS(dur(p.getTimeoutAS()));
			xo.setBUFFERREQUEST(cnv(p.getBufferRequest()));
			xo.setMAXAR(cnv(p.getMaxAR()));
			xo.setMAXAS(cnv(p.getMaxAS()));
			xo.setMAXFRIF(cnv(p.getMaxFRIF()));
			xo.setTIMEBUFFER(dur(p.getTimeBuffer()));
			xo.setTIMEFRIF(dur(p.getTimeFRIF()));
		}
	}

	
	// make an FRTP channeltype xo from a generic channeltype xo
	static protected TPCHANNELTYPE xoUPCAST(fibex3.net.asam.xml.fbx.tp.asr30.TPCHANNELTYPE xo)
	{
		// Keep working with the returned object, since changeType re-types the XML node and the
		// argument reference should not be reused afterwards.
		return (TPCHANNELTYPE) xo.changeType(TPCHANNELTYPE.type);
	}

	// make an FRTP nodetype xo from a generic nodetype xo
	static protected TPNODETYPE xoUPCAST(fibex3.net.asam.xml.fbx.tp.asr30.TPNODETYPE xo)
	{
		return (TPNODETYPE) xo.changeType(TPNODETYPE.type);
	}
	
	
	static protected GDuration dur(int o)
	{
		// Timeouts use the same duration encoding as the PDU timing export instead of formatting
		// their own.
		return PDUTIMINGSExporter.createDuration(BigDecimal.valueOf(o));
	}
}
