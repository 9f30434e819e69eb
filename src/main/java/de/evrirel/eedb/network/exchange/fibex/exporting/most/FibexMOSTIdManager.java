/*
 * Builds the ID strings for FIBEX elements from protocol ids and from numeric ids returned by
 * getId. getId first reads a public getId() method by reflection. If there is none, or it returns
 * null, getId hands out a per-class counter starting at 0 and caches it in a static map keyed by
 * object equality. The static maps are shared by every caller in the JVM and have no
 * synchronization. initialize() clears them so numbering restarts for a new export. convertName
 * sanitizes free names into schema-valid short names.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

final public class FibexMOSTIdManager
{

	/**
	 * Entries are kept until initialize(); equal objects share one generated id.
	 */
	private static final Map<Object, BigInteger> idMap = new HashMap<Object, BigInteger>();

	/**
	 * Holds the last id handed out per exact runtime class, so subclasses are counted separately.
	 */
	private static final Map<Class, BigInteger> maxIdMap = new HashMap<Class, BigInteger>();

	public static String getMOSTFBlockId(final MOSTFBlock pFBlock)
	{
		return "_FBlock_" + pFBlock.getProtocolIdAsHexString() + "_" + getId(pFBlock);
	}

	public static String getMOSTOptypeCallPositionId(final MOSTFunction function, final Integer argumentId,
		final OptypeCallPosition optypeCallPosition)
	{
		return "_SigInst_" + optypeCallPosition.getOptypeCall().getOptype().getProtocolId() + "_"
			+ function.getProtocolId() + "_" + getId(function) + "_" + argumentId;
	}

	public static String getMOSTFunctionId(final MOSTFunction function)
	{
		return "_Function_" + function.getProtocolIdAsHexString() + "_" + getId(function);
	}

	/**
	 * The first call for a class returns 0, later calls return 1, 2 and so on.
	 */
	public static final BigInteger getNextMaxId(final Class pClass)
	{
		BigInteger maxId = maxIdMap.get(pClass);
		if (maxId == null)
		{
			maxId = BigInteger.ZERO;
		}
		else
		{
			maxId = maxId.add(BigInteger.ONE);
		}
		maxIdMap.put(pClass, maxId);
		return maxId;
	}

	/**
	 * getMethod only finds public methods, inherited ones included; any reflection failure is
	 * swallowed and treated as "no bean id".
	 */
	public static BigInteger getId(final Object pObject)
	{
		BigInteger id = null;
		try
		{
			// 1. first try to get ID from bean
			id = (BigInteger) pObject.getClass().getMethod("getId").invoke(pObject);
		}
		catch (NoSuchMethodException e)
		{
			// bean has no id
		}
		catch (IllegalArgumentException e)
		{
			// id not accessible
		}
		catch (SecurityException e)
		{
			// id not accessible
		}
		catch (IllegalAccessException e)
		{
			// id not accessible
		}
		catch (InvocationTargetException e)
		{
			// id not accessible
		}

		// Reached both when the method is missing and when it returns null.
		if (id == null)
		{
			if (idMap.get(pObject) != null)
			{
				// the id is already got
				id = idMap.get(pObject);
			}
			else
			{
				// no id was got until now, create new one
				id = getNextMaxId(pObject.getClass());
				idMap.put(pObject, id);
			}
		}

		return id;
	}

	public static String getUnitId(final MOSTUnit pUnit)
	{
		// A non-empty unit id is used as is; otherwise a generated one is used, e.g. "unit_0".
		if (pUnit.getUnitId() != null && pUnit.getUnitId().length() > 0)
		{
			return pUnit.getUnitId();
		}
		else
		{
			return "unit_" + getId(pUnit);
		}

	}


	public static String convertShortName(final String pName)
	{
		// Short names are limited to 128 characters.
		return convertName(pName, 128);
	}

	/**
	 * converts the original name to a valid name, according to schema.
	 * 
	 * @param name
	 *            original name
	 * @param maxSize
	 *            maximum length of the result
	 * @return valid name
	 */
	public static String convertName(final String name, final int maxSize)
	{
		/*
		 * ID must start with a letter or underscore
		 */
		if (name == null)
		{
			return "";
		}
		StringBuffer buffer = new StringBuffer(name);

		// buffer.length() is re-read on each pass, so when a replacement is longer than one
		// character, its extra characters are examined on the following iterations.
		for (int i = 0; i < buffer.length(); i = i + 1)
		{
			char currentChar = buffer.charAt(i);
			boolean valid = false;
			for (int j = 0; j < FIBEXExportHelper.ILLEGALCHARS.length; j = j + 1)
			{
				char illegalChar = FIBEXExportHelper.ILLEGALCHARS[j];
				if (currentChar == illegalChar)
				{
					// replace illegal character by its replacement
					buffer.replace(i, i + 1, FIBEXExportHelper.REPLACEMENTS[j]);
					valid = true;
					break;
				}
			}
			if (!valid)
			{
				// A character that is not listed in ILLEGALCHARS and not in [0-9A-Za-z_] becomes
				// an underscore, e.g. "a.b" gives "a_b" when '.' is not listed.
				if ((currentChar < '0' || currentChar > '9') && (currentChar < 'A' || currentChar > 'Z')
					&& (currentChar < 'a' || currentChar > 'z') && currentChar != '_')
				{
					buffer.replace(i, i + 1, "_");
				}
			}
		}

		// An empty name becomes "_", and a leading digit gets a prefix, e.g. "3D" gives "_3D"; a
		// null name returned "" earlier and never gets here.
		if (buffer.length() == 0 || Character.isDigit(buffer.charAt(0)))
		{
			buffer.insert(0, '_');
		}

		// Truncation happens after the prefix, so an added underscore counts toward maxSize.
		if (buffer.length() > maxSize)
		{
			return buffer.substring(0, maxSize);
		}
		else
		{
			return buffer.toString();
		}
	}

	public static String getOptypeFunctionId(final AbstractOptype optype, final MOSTFunction mostFunction)
	{
		// Example: optype hex "C", function hex "200" and id 0 give "_OpType_C_Function_200_0".
		return "_OpType_" + optype.getProtocolIdAsHexString() + "_Function_" + mostFunction.getProtocolIdAsHexString() + "_"
			+ getId(mostFunction);
	}

	public static String getMOSTParameterId(final AbstractParameter argument, final Integer id)
	{
		return "_Param_" + (id != null ? id : "") + "_" + getId(argument);
	}

	public static String getMOSTMUXStreamParameterId(final AbstractParameter pParameter, final Integer pInteger, final int pCaseNum)
	{
		return getMOSTParameterId(pParameter, pInteger) + "_" + pCaseNum;
	}


	public static String getFunctionOutputPortId(final MOSTFunction function, final int portNum)
	{
		// getMOSTFunctionId starts with an underscore, giving e.g. "_Port_1_Function_200_0".
		return "_Port_" + portNum + FibexMOSTIdManager.getMOSTFunctionId(function);
	}

	public static String getMOSTParameterCodingId(final AbstractParameter pParameter, final Integer pId)
	{
		return "_Coding_" + getId(pParameter) + "_" + (pId != null ? pId : "");
	}

	public static String getSignalCodingId(final Signal pSignal, final Integer pId)
	{
		return "_SignalCoding_" + getId(pSignal) + "_" + (pId != null ? pId : "");
	}

	public static String getMOSTUnitId(final MOSTUnit unit)
	{
		return unit.getUnitId();
	}

	public static String getMOSTParameterCodingId(final AbstractParameter pParameter, final Integer pInteger, final int pCaseNum)
	{
		return getMOSTParameterCodingId(pParameter, pInteger) + "_" + pCaseNum;
	}

	public static String getSignalId(final Signal pFieldSignal, final Integer pId)
	{
		return "_Signal_" + getId(pFieldSignal) + "_" + (pId != null ? pId : "");
	}

	public static String getMOSTParameterId(final AbstractParameter pArgument, final Integer pParameterId,
		final AbstractOptype pOptype, final AbstractFunction pFunction, final Integer pPosition)
	{
		// The optype protocol id is decimal and directly followed by the function's hex id, with
		// no separator.
		return getMOSTParameterId(pArgument, pParameterId) + "_" + pOptype.getProtocolId()
			+ pFunction.getProtocolIdAsHexString() + "_" + getId(pFunction) + "_" + pPosition;
	}

	/**
	 * returns a id for a company member
	 * 
	 * @param pContext
	 *            the context
	 * @param pCompanyName
	 *            the company name
	 * @param pMemberName
	 *            the member name
	 * 
	 * @return the company member ID
	 */
	public static String getCompanyMemberId(final FibexMOSTExportContext pContext, final String pCompanyName,
		final String pMemberName)
	{
		// The number is the 1-based position of the pair in the context's member list, so
		// "Author_1" is the first distinct pair seen.
		return "Author_" + pContext.getCompanyMemberId(pCompanyName, pMemberName);
	}

	/**
	 * returns a id for a company
	 * 
	 * @param pContext
	 *            the context
	 * @param pCompanyName
	 *            the company name
	 * 
	 * @return the company name ID
	 */
	public static String getCompanyId(final FibexMOSTExportContext pContext, final String pCompanyName)
	{
		// The context throws IllegalArgumentException for a null company name and records the name
		// for later export.
		return "Company_" + pContext.getCompanyId(pCompanyName);
	}

	public static void initialize()
	{
		idMap.clear();
		maxIdMap.clear();
	}

	public static String getChannelId(final OptypeCall.Channel channel)
	{
		// The channel name passes through the same sanitizing as short names.
		return "_Channel_" + convertShortName(channel.getName());
	}

	public static String getPduTriggeringId(int pPduTriggeringNum)
	{
		return "_Pdu_Triggering_" + pPduTriggeringNum;
	}

	public static String getClusterId()
	{
		return "_Cluster_1";
	}
}
