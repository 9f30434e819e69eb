/*
 * Fills a CONTROLLER element for an ECU's FlexRay controller on one channel. Short name,
 * description and long name come from the controller parameter. The id comes from the context for
 * the ECU and channel pair. The element is then retyped as a FlexRay controller, and key slot
 * usage plus timing and configuration values are copied from the parameter. Optional values are
 * written only when present. With no parameter, only the ID and, if the cluster has a parameter,
 * the cluster drift damping are written.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.KEYSLOTUSAGEExporter;

import fibex3.net.asam.xml.fbx.CONTROLLERTYPE;

/**
 * Controller
 */

public class CONTROLLERTYPEExporter
{

	/**
	 * Writes the key slot usage part of the FlexRay controller from the parameter.
	 */
	private final KEYSLOTUSAGEExporter keySLOTUSAGEExporter = new KEYSLOTUSAGEExporter();

	public void export(FIBEX31ExportContext _context, CONTROLLERTYPE pControllerType, ECU pEcu, FlexRayControllerParameter pParameter, FlexRayChannel pChannel, FlexRayCluster pCluster)
	{
		if (pParameter != null)
		{
			pControllerType.setSHORTNAME(FIBEXExportHelper.convertShortName(this.getShortName(pParameter, pEcu)));
			// The description is read for its length without a null check, so it is expected to be
			// non-null here.
			if (pParameter.getDescription().length() > 0)
			{
				pControllerType.addNewDESC().setStringValue(pParameter.getDescription());
			}
			// LONGNAME is written only when a short name exists, because getLongName returns ""
			// otherwise.
			if (this.getLongName(pParameter, pEcu).length() > 0)
			{
				pControllerType.addNewLONGNAME().setStringValue(this.getLongName(pParameter, pEcu));
			}
		}

		pControllerType.setID(_context.getControllerId(pEcu, pChannel));

		this.addFibexValues(_context, pControllerType, pEcu, pParameter, pCluster, pChannel);
	}

	/**
	 * Returns the parameter name unchanged, possibly null, when either name is null. Also
	 * unchanged when it already ends with the ECU name, ignoring case: "Ctrl_GATEWAY" with ECU
	 * "Gateway" stays as is. Otherwise the ECU name is appended: "FR_Ctrl" becomes
	 * "FR_Ctrl_Gateway".
	 */
	private String getShortName(FlexRayControllerParameter pParameter, ECU pEcu)
	{
		String paramName = pParameter.getName();
		String ecuName = pEcu.getName();
		if (paramName == null || ecuName == null)
		{
			return paramName;
		}
		final boolean isPrefixOfCurrentECUName = paramName.toLowerCase().endsWith(ecuName.toLowerCase());
		if (isPrefixOfCurrentECUName)
		{
			return paramName;
		}
		return paramName + "_" + ecuName;
	}

	/**
	 * Formats as short name plus the parameter number in parentheses, e.g. "FR_Ctrl_Gateway (2)".
	 */
	private String getLongName(FlexRayControllerParameter pParameter, ECU pEcu)
	{
		if (this.getShortName(pParameter, pEcu) != null)
		{
			return this.getShortName(pParameter, pEcu) + " (" + pParameter.getNumber() + ")";
		}
		return "";
	}

	/**
	 * Every FlexRay-specific value is set on the retyped element returned by changeType. Retyping
	 * happens even when pParameter is null.
	 */
	public void addFibexValues(FIBEX31ExportContext _context, CONTROLLERTYPE pControllerType, ECU pECU, FlexRayControllerParameter pParameter, FlexRayCluster pCluster, FlexRayChannel pChannel)
	{
		fibex3.net.asam.xml.fbx.flexray.CONTROLLERTYPE flexRayControllerType = (fibex3.net.asam.xml.fbx.flexray.CONTROLLERTYPE) pControllerType.changeType(fibex3.net.asam.xml.fbx.flexray.CONTROLLERTYPE.type);

		if (pParameter != null)
		{
			this.keySLOTUSAGEExporter.export(flexRayControllerType, pParameter);

			flexRayControllerType.setMAXDYNAMICPAYLOADLENGTH(pParameter.getPayloadLengthDynMax());

			// Default written first and overwritten at the end when the cluster has a parameter,
			// so the cluster value wins.
			flexRayControllerType.setCLUSTERDRIFTDAMPING((short) 0);

			flexRayControllerType.setDECODINGCORRECTION(pParameter.getDecodingCorrection());
			// Boxed optional values are written only when non-null. Several are narrowed to short
			// through shortValue.
			if (pParameter.getListenTimeout() != null)
				flexRayControllerType.setLISTENTIMEOUT(pParameter.getListenTimeout());
			flexRayControllerType.setMAXDRIFT(pParameter.getMaxdrift());
			if (pParameter.getExternOffsetCorrection() != null)
				flexRayControllerType.setEXTERNOFFSETCORRECTION(pParameter.getExternOffsetCorrection().shortValue());
			if (pParameter.getExternRateCorrection() != null)
				flexRayControllerType.setEXTERNRATECORRECTION(pParameter.getExternRateCorrection().shortValue());
			flexRayControllerType.setLATESTTX(pParameter.getLatestTx());
			flexRayControllerType.setMICROPERCYCLE(pParameter.getMicroPerCycle());
			flexRayControllerType.setOFFSETCORRECTIONOUT(pParameter.getOffsetCorrectionOut());
			flexRayControllerType.setRATECORRECTIONOUT(pParameter.getRateCorrectionOut());
			if (pParameter.getSamplesPerMicrotick() != null)
				flexRayControllerType.setSAMPLESPERMICROTICK(pParameter.getSamplesPerMicrotick().shortValue());
			flexRayControllerType.setDELAYCOMPENSATIONA(pParameter.getDelayCompensationA());
			flexRayControllerType.setDELAYCOMPENSATIONB(pParameter.getDelayCompensationB());
			flexRayControllerType.setWAKEUPPATTERN(pParameter.getWakeupPattern());
			flexRayControllerType.setALLOWHALTDUETOCLOCK(pParameter.isAllowHaltDueToClock());
			if (pParameter.getAllowPassiveToActive() != null)
				flexRayControllerType.setALLOWPASSIVETOACTIVE(pParameter.getAllowPassiveToActive().shortValue());

			flexRayControllerType.setACCEPTEDSTARTUPRANGE(pParameter.getAcceptedStartupRange());
			flexRayControllerType.setMACROINITIALOFFSETA(pParameter.getMacroInitialOffsetA());
			flexRayControllerType.setMACROINITIALOFFSETB(pParameter.getMacroInitialOffsetB());
			if (pParameter.getMicroInitialOffsetA() != null)
				flexRayControllerType.setMICROINITIALOFFSETA(pParameter.getMicroInitialOffsetA().shortValue());
			if (pParameter.getMicroInitialOffsetB() != null)
				flexRayControllerType.setMICROINITIALOFFSETB(pParameter.getMicroInitialOffsetB().shortValue());
			flexRayControllerType.setSINGLESLOTENABLED(pParameter.isSingleSlotEnabled());
			// MICROTICK, divided by FibexExportConstants.TAUSEND, takes precedence.
			// MICROPERMACRONOM is written only when no microtick is given.
			if (pParameter.getMicrotick() != null)
				flexRayControllerType.setMICROTICK(pParameter.getMicrotick().divide(FibexExportConstants.TAUSEND).floatValue());
			else if (pParameter.getMicroPerMacroNom() != null)
				flexRayControllerType.setMICROPERMACRONOM(pParameter.getMicroPerMacroNom().floatValue());
		}

		// pCluster itself must be non-null. This runs even without a controller parameter.
		if (pCluster.getParameter() != null)
			flexRayControllerType.setCLUSTERDRIFTDAMPING(pCluster.getParameter().getClusterDriftDamping());
	}

}
