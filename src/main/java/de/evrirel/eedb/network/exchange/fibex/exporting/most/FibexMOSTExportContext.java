package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall.Channel;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Per-export state for writing MOST data to FIBEX: ids assigned to parameters and signals, company
 * and author entries, parameter-function links and the channels used by optype calls.
 */
public class FibexMOSTExportContext extends ExportContext
{

	public static final String BITENCODED = "Bitencoded";

	public static final String STREAM = "Stream";

	/**
	 * Powers of two used as value-range bounds; for example, TWO_POW8_MINUS1 is 255, the largest
	 * unsigned 8-bit value.
	 */
	public static final BigInteger TWO_POW8 = BigInteger.valueOf(2).pow(8);
	public static final BigInteger TWO_POW16 = BigInteger.valueOf(2).pow(16);
	public static final BigInteger TWO_POW32 = BigInteger.valueOf(2).pow(32);

	public static final BigInteger TWO_POW8_MINUS1 = TWO_POW8.subtract(BigInteger.ONE);
	public static final BigInteger TWO_POW16_MINUS1 = TWO_POW16.subtract(BigInteger.ONE);
	public static final BigInteger TWO_POW32_MINUS1 = TWO_POW32.subtract(BigInteger.ONE);

	public static final String ZERO = "0";

	public static final String ONE = "1";

	public static final String TWO = "2";

	private final Map<AbstractParameter, Integer> parameterIdMap = new HashMap<AbstractParameter, Integer>();

	private final Map<Signal, Integer> signalIdMap = new HashMap<Signal, Integer>();

	/*
	 * stores relation between parameter and all functions which are using it
	 */
	private final PartitionMap<AbstractParameter, AbstractFunction> parameter2FunctionMap =
		new PartitionMap<AbstractParameter, AbstractFunction>();

	private final Set<String> companyNames = new HashSet<String>();

	/**
	 * List order defines author ids: the member at index 0 gets id 1, index 1 gets id 2, and so
	 * on.
	 */
	private final List<CompanyMember> companyMembers = new ArrayList<CompanyMember>();

	private final PartitionMap<String, MOSTFunction> param2FunctionMap =
		new PartitionMap<String, MOSTFunction>();

	public static final String CODING_COMPLEX = "_Coding_complex";

	private static final String COMPLEX_PARAMETER = "complex_parameter";

	/**
	 * Constructor.
	 * 
	 * @param pProxiedFactory
	 *            the proxied factory
	 */
	public FibexMOSTExportContext(final Factory pProxiedFactory)
	{
		super(pProxiedFactory);
	}

	/**
	 * Class that represents a company with name and member name. Used for generating author-element.
	 * 
	 */
	public static class CompanyMember
	{
		private String companyName;

		private String memberName;

		/**
		 * Constructs a <code>{@link CompanyMember}</code> with a given company and a member name.
		 * 
		 * @param pCompanyName
		 *            the company name
		 * @param pMemberName
		 *            the member name
		 */
		public CompanyMember(final String pCompanyName, final String pMemberName)
		{
			setCompanyName(pCompanyName);
			setMemberName(pMemberName);
		}

		/**
		 * Returns the name of the company.
		 * 
		 * @return the company name
		 */
		public String getCompanyName()
		{
			return companyName;
		}

		/**
		 * Sets the name of the company.
		 * 
		 * @param pCompanyName
		 *            the company name to set
		 */
		private void setCompanyName(final String pCompanyName)
		{
			companyName = pCompanyName;
		}

		/**
		 * Returns the member name.
		 * 
		 * @return the member name
		 */
		public String getMemberName()
		{
			return memberName;
		}

		/**
		 * Sets the member name.
		 * 
		 * @param pMemberName
		 *            the member name to set
		 */
		private void setMemberName(final String pMemberName)
		{
			memberName = pMemberName;
		}

		/**
		 * Checks equality of company member with strings.
		 * 
		 * @param pCompanyName
		 *            the company name
		 * @param pMemberName
		 *            the member name
		 * 
		 * @return <code>true</code> if equal
		 */
		public boolean hasEqualValues(final String pCompanyName, final String pMemberName)
		{
			// Null-aware equality: two nulls match each other, but a null never matches a non-null
			// value.
			return ((getCompanyName() == null && pCompanyName == null) || (getCompanyName() != null
				&& getCompanyName().equals(pCompanyName)))
				&& ((getMemberName() == null && pMemberName == null) || (getMemberName() != null && getMemberName()
					.equals(pMemberName)));
		}

	}

	private final PartitionMap<Channel, String> channel2PduIdMap = new PartitionMap<Channel, String>();

	/**
	 * @return the companyMembers
	 */
	public List<CompanyMember> getCompanyMembers()
	{
		return companyMembers;
	}

	/**
	 * @return the param2FunctionMap
	 */
	public PartitionMap<String, MOSTFunction> getParam2FunctionMap()
	{
		return param2FunctionMap;
	}

	/**
	 * Returns the company member id.
	 * 
	 * @param pCompanyName
	 *            the company name
	 * @param pMemberName
	 *            the member name
	 * 
	 * @return the company member id
	 */
	public int getCompanyMemberId(final String pCompanyName, final String pMemberName)
	{
		// Ids are 1-based positions in companyMembers. An unknown pair is appended, so the id
		// returned equals the new list size. Example: with two members stored, a new pair gets id
		// 3.
		int id = 1;
		for (CompanyMember companyMember : getCompanyMembers())
		{
			if (companyMember.hasEqualValues(pCompanyName, pMemberName))
			{
				return id;
			}
			id++;
		}
		companyMembers.add(new CompanyMember(pCompanyName, pMemberName));

		return id;
	}

	/**
	 * Returns the company id.
	 * 
	 * @param pCompanyName
	 *            the company name
	 * 
	 * @return the company id
	 */
	public BigInteger getCompanyId(final String pCompanyName)
	{
		// A null name is rejected rather than passed on, because getId reflects on the object's
		// class and cannot handle null.
		if (pCompanyName != null)
		{
			// The name is recorded so getCompanyNames can list every company whose id was
			// requested.
			companyNames.add(pCompanyName);
			return FibexMOSTIdManager.getId(pCompanyName);
		}
		else
		{
			throw new IllegalArgumentException("pCompanyName");
		}
	}

	/**
	 * @return the companyNames
	 */
	public Collection<String> getCompanyNames()
	{
		return companyNames;
	}

	public Set<AbstractFunction> getFunction(final AbstractParameter pParameter)
	{
		return parameter2FunctionMap.getPartition(pParameter);
	}

	public void putFunction(final AbstractParameter pParameter, final AbstractFunction pFunction)
	{
		parameter2FunctionMap.putPartitionElement(pParameter, pFunction);
	}

	public Set<MOSTFBlock> getAllExportedBlocks(final Factory proxiedFactory)
	{
		Set<MOSTFBlock> fBlocks = new HashSet<MOSTFBlock>();

		// 1. If nothing selected at the user interface for the search, export all blocks
		if (this.getFBlocks().isEmpty() && this.getFunctions().isEmpty())
		{
			fBlocks.addAll(proxiedFactory.readAllObjectsFromConfiguration(MOSTFBlock.class));
		}
		else
		{
			// 2. only selected blocks are added
			if (!this.getFBlocks().isEmpty())
			{
				//convert from collection<AbstractFBlock> to set of MOSTFBlocks
				fBlocks.addAll(this.getMOSTFBlocks());
			}

			// 3. if functions are selected, the fblocks of these functions are added
			if (!this.getFunctions().isEmpty())
			{
				Configuration config = proxiedFactory.getConfiguration();

				for (AbstractFunction func : this.getFunctions())
				{
					for (Object blockObj : func.getFBlocksInConfiguration(config))
					{
						// Each owning block is cast to MOSTFBlock, so a non-MOST block here throws
						// ClassCastException.
						final AbstractFBlock block = (AbstractFBlock) blockObj;
						fBlocks.add((MOSTFBlock) block);
					}
				}
			}
		}

		//remove all fblocks which are hidden by access visibility from this set and return it
		SortedSet<MOSTFBlock> blocksWithAccessVisibility = new TreeSet<MOSTFBlock>();
		for (AbstractFBlock block : fBlocks)
		{
			if (hasAccessVisibility(block.getAccessVisibility()))
			{
				blocksWithAccessVisibility.add((MOSTFBlock) block);
			}
		}
		return blocksWithAccessVisibility;
	}

	/**
	 * Functions are collected only from exported blocks, and only those whose own access
	 * visibility passes the check are kept.
	 */
	public Set<AbstractFunction> getAllExportedFunctions()
	{
		Set<AbstractFunction> functionsWithAccessVisibility = new HashSet<AbstractFunction>();

		Set<MOSTFBlock> allExportedBlocks = getAllExportedBlocks(getFactory());
		for (MOSTFBlock block : allExportedBlocks)
		{
			// This check repeats the filter in getAllExportedBlocks and has no further effect.
			if (hasAccessVisibility(block.getAccessVisibility()))
			{
				for (AbstractFunction function : block.getFunctions(getFactory().getConfiguration()))
				{
					if (hasAccessVisibility(function.getAccessVisibility()))
					{
						functionsWithAccessVisibility.add(function);
					}
				}
			}
		}

		return functionsWithAccessVisibility;
	}

	/**
	 * @return the parameterIdMap
	 */
	public Map<AbstractParameter, Integer> getParameterIdMap()
	{
		return parameterIdMap;
	}

	/**
	 * @return the signalIdMap
	 */
	public Map<Signal, Integer> getSignalIdMap()
	{
		return signalIdMap;
	}

	/**
	 * Adds the complex coding to the codings if it is not there yet.
	 * 
	 * @param pCodings
	 *            the codings
	 */
	public static void exportParameterStreamCodingComplex(final CODINGS pCodings)
	{
		// is there a coding "_coding_complex" existing?
		boolean codingComplexFound = false;


		// A linear scan keeps the complex coding a single entry, however many access signals refer
		// to it.
		for (CODINGTYPE codingType : pCodings.getCODINGList())
		{
			// getID() is called on every coding, so a coding without an ID would throw
			// NullPointerException here.
			if (codingType.getID().equals(FibexMOSTExportContext.CODING_COMPLEX))
			{
				codingComplexFound = true;
				break;
			}
		}

		if (!codingComplexFound)
		{
			// add coding
			CODINGTYPE codingType = pCodings.addNewCODING();
			codingType.setID(FibexMOSTExportContext.CODING_COMPLEX);
			codingType.setSHORTNAME(COMPLEX_PARAMETER);
		}
	}

	/**
	 * Returns the position parameter for a function, if there exists one. If not <code>null</code> is returned.
	 * 
	 * @param pFunction
	 *            the function
	 * 
	 * @return the position parameter
	 */
	public static AbstractParameter getPosParameter(final AbstractFunction pFunction)
	{
		// The position parameter is the number parameter of the first optype call that also has a
		// record parameter. If one call has several number parameters, the last one wins. Returns
		// null when no call has both.
		for (OptypeCall optypeCall : pFunction.getOptypeCalls())
		{
			AbstractParameter numberParameter = null;
			boolean recordParameterOccured = false;

			for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions())
			{
				// Every position is assumed to have an argument whose property is set; a null
				// argument throws here.
				AbstractParameter argument = optypeCallPosition.getArgument();
				if (argument.getProperty() instanceof ParameterRecordProperty)
				{
					recordParameterOccured = true;
				}
				else if (argument.getProperty() instanceof ParameterNumberProperty)
				{
					numberParameter = argument;
				}
			}

			if (recordParameterOccured && numberParameter != null)
			{
				return numberParameter;
			}
		}
		return null;
	}

	/**
	 * Adds channel-pdu relation.
	 * 
	 * @param channel
	 *            the channel, ignored if <code>null</code>
	 * @param optypeFunctionId
	 *            the pdu id
	 */
	public void addChannel2PduId(final Channel channel, final String optypeFunctionId)
	{
		// Null channels are dropped, so getUsedChannels never includes null.
		if (channel != null)
		{
			channel2PduIdMap.putPartitionElement(channel, optypeFunctionId);
		}
	}

	/**
	 * returns pdu ids for specified channel.
	 * 
	 * @param channel
	 *            the channel
	 * @return the pdu ids
	 */
	public Set<String> getPduIds(final Channel channel)
	{
		return channel2PduIdMap.getPartition(channel);
	}

	/**
	 * Returns all channels which are used by optype calls.
	 * 
	 * @return the used channels
	 */
	public Set<Channel> getUsedChannels()
	{
		// Only channels that have at least one PDU id are included.
		return channel2PduIdMap.keySet();
	}

}
