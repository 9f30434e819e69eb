/*
 * Fills one FIBEX OPTYPE element for a MOST optype and function pair: its ID, short name, hex
 * optype id, operation kind, and one signal instance for each position of the function's optype
 * call. All IDs come from FibexMOSTIdManager, whose static maps keep them stable across calls
 * within one export. The optype-function ID is also registered in the context under the call's
 * channel. The function's position parameter gets an access-restriction signal, created once per
 * document through the caller-owned pExportedAccessRestrictionIds set, and its instance refers to
 * that signal instead of the parameter.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PDUTYPE2;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCES;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCETYPE;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ACCESSRESTRICTIONSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.OPTYPETYPE;

import java.util.Map;
import java.util.Set;

/**
 * Export MOST function-optypes-relation.
 * 
 * 
 */
public class FibexMOSTFunctionOptypeExporter
{

	/**
	 * Exports the specified function-optype pair.
	 * 
	 * @param pElements
	 *            root element of fibex document
	 * @param pProcessingInformation
	 *            processing information of fibex document
	 * @param optypeTYPE
	 *            the OPTYPE container element
	 * @param optype
	 *            the optype
	 * @param function
	 *            the function
	 * @param parameterIdMap
	 *            mapping between parameter and id
	 * @param pFunctionParameter
	 *            the position parameter of the function
	 * @param pContext
	 *            the export context
	 * @param pExportedAccessRestrictionIds
	 *            the exported and prepared access restructions
	 */
	public void export(final ELEMENTS pElements, final PROCESSINGINFORMATION pProcessingInformation,
		final OPTYPETYPE optypeTYPE, final AbstractOptype optype, final AbstractFunction function,
		final Map<AbstractParameter, Integer> parameterIdMap, final MOSTParameter pFunctionParameter,
		final FibexMOSTExportContext pContext, final Set<String> pExportedAccessRestrictionIds)
	{
		// Both casts throw ClassCastException if the caller passes non-MOST subtypes.
		final MOSTFunction mostFunction = (MOSTFunction) function;
		final MOSTOptype mostOptype = (MOSTOptype) optype;

		// The same ID is built again for the channel map below; both strings match because getId
		// for the function is cached or read from the bean.
		optypeTYPE.setID(FibexMOSTIdManager.getOptypeFunctionId(mostOptype, mostFunction));
		String mostOptypeName = mostOptype.getName();
		optypeTYPE.setSHORTNAME(FibexMOSTIdManager.convertShortName(mostOptypeName));

		// The protocol id is written as uppercase hex without padding, e.g. 12 becomes "C" and
		// 2560 becomes "A00".
		optypeTYPE.setOPTYPEID(Integer.toHexString(mostOptype.getProtocolId()).toUpperCase());

		if (mostOptype.isCommand())
		{
			optypeTYPE.setOPERATIONKIND(OPTYPETYPE.OPERATIONKIND.COMMAND);
		}
		else
		{
			optypeTYPE.setOPERATIONKIND(OPTYPETYPE.OPERATIONKIND.REPORT);
		}

		// The byte length and PDU type are fixed for every optype.
		optypeTYPE.setBYTELENGTH(0);
		optypeTYPE.setPDUTYPE(PDUTYPE2.OTHER);

		// add optype call properties
		OptypeCall optypeCall = mostFunction.getOptypeCall(mostOptype);

		// A null channel is ignored by the context, so such optypes are not listed under any
		// channel.
		pContext.addChannel2PduId(optypeCall.getChannel(), FibexMOSTIdManager.getOptypeFunctionId(mostOptype,
			mostFunction));

		// accessNum is local to this call and rises only when a new access signal is created, so
		// the first signal ID of each call ends in "_1", e.g. "_Param_3_0_access_C00_1".
		int accessNum = 1;
		if (!optypeCall.getOptypeCallPositions().isEmpty())
		{
			// The SIGNALINSTANCES container is only created when there is at least one position,
			// so an empty call leaves no container.
			final SIGNALINSTANCES signalInstances = optypeTYPE.addNewSIGNALINSTANCES();

			for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions())
			{
				final SIGNALINSTANCETYPE signalInstanceType = signalInstances.addNewSIGNALINSTANCE();
				signalInstanceType.setSEQUENCENUMBER(optypeCallPosition.getPosition());
				signalInstanceType.setID(FibexMOSTIdManager.getMOSTOptypeCallPositionId((MOSTFunction) function,
					parameterIdMap.get(optypeCallPosition.getArgument()), optypeCallPosition));

				final MOSTParameter parameter = (MOSTParameter) optypeCallPosition.getArgument();
				// A parameter missing from parameterIdMap yields an empty segment, e.g.
				// "_Param__5".
				final String parameterId =
					FibexMOSTIdManager.getMOSTParameterId(parameter, parameterIdMap.get(parameter));
				//if the parameter is position parameter, then signal must include an access tag
				if (parameter == pFunctionParameter)
				{
					String signalTypeId = parameterId + "_access_" + function.getProtocolIdAsHexString() + "_" + accessNum;
					// The set is shared across calls, so a signal already defined by another
					// optype is only referenced, not defined again.
					if (!pExportedAccessRestrictionIds.contains(signalTypeId))
					{
						// create access restrictions so it can be used by adding a ref to the signalinstance
						// must be exported only once!
						pExportedAccessRestrictionIds.add(signalTypeId);
						accessNum++;

						ELEMENTS.SIGNALS signals = pElements.getSIGNALS();
						SIGNALTYPE signalType = signals.addNewSIGNAL();
						// changeType returns a new reference of the substituted type, and all
						// further settings must go through arSignalType.
						ACCESSRESTRICTIONSIGNALTYPE arSignalType =
							(ACCESSRESTRICTIONSIGNALTYPE) signalType.changeType(ACCESSRESTRICTIONSIGNALTYPE.type);
						arSignalType.setID(signalTypeId);
						arSignalType.setSHORTNAME("Access");

						// set data type to function classification
						if ("Record".equals(mostFunction.getFunctionClassificationName()))
						{
							arSignalType.setMOSTDATATYPE(ACCESSRESTRICTIONSIGNALTYPE.MOSTDATATYPE.RECORD);
						}
						if ("Array".equals(mostFunction.getFunctionClassificationName()))
						{
							arSignalType.setMOSTDATATYPE(ACCESSRESTRICTIONSIGNALTYPE.MOSTDATATYPE.ARRAY);
						}
						if ("Dynamic Array".equals(mostFunction.getFunctionClassificationName()))
						{
							arSignalType.setMOSTDATATYPE(ACCESSRESTRICTIONSIGNALTYPE.MOSTDATATYPE.DYNAMIC_ARRAY);
						}
						if ("Long Array".equals(mostFunction.getFunctionClassificationName()))
						{
							arSignalType.setMOSTDATATYPE(ACCESSRESTRICTIONSIGNALTYPE.MOSTDATATYPE.LONG_ARRAY);
						}
						if ("Map".equals(mostFunction.getFunctionClassificationName()))
						{
							arSignalType.setMOSTDATATYPE(ACCESSRESTRICTIONSIGNALTYPE.MOSTDATATYPE.MAP);
						}

						// The ACCESS child must exist before getACCESS can be filled; the three
						// flags are copied from the function, and FULL is always set.
						arSignalType.addNewACCESS();

						arSignalType.getACCESS().setCOLUMN(function.isAccessByColumn());
						arSignalType.getACCESS().setELEMENT(function.isAccessByComponent());
						arSignalType.getACCESS().setROW(function.isAccessByRow());

						arSignalType.getACCESS().setFULL(true);

						// The access signal points back to the parameter's own signal, so it wraps
						// the parameter rather than replacing its definition.
						SIGNALREFDocument.SIGNALREF signalRef = SIGNALREFDocument.SIGNALREF.Factory.newInstance();
						signalRef.setIDREF(parameterId);
						arSignalType.setSIGNALREF(signalRef);
						arSignalType.addNewCODINGREF().setIDREF(FibexMOSTExportContext.CODING_COMPLEX);

						// Makes sure the coding referenced just above exists in the document; it
						// is added at most once per CODINGS.
						FibexMOSTExportContext.exportParameterStreamCodingComplex(pProcessingInformation.getCODINGS());
					}
					// This reference is added whether the access signal was created now or by an
					// earlier call.
					signalInstanceType.addNewSIGNALREF().setIDREF(signalTypeId);
				}
				else
				{
					// Ordinary parameters are referenced directly through their parameter signal
					// ID.
					signalInstanceType.addNewSIGNALREF().setIDREF(parameterId);
				}
			}

		}
	}
}
