/*
 * Collects, from a set of optype calls, where each parameter is used, for export. readAllFrom
 * passes every call to convertCall. A call with argument positions records one entry per position
 * in a ParameterUse for that argument; a call without positions is recorded under a static Void
 * placeholder parameter, one for MOST and one for BAP. Each entry goes to the commands or reports
 * list by the optype's isCommand. A position naming a shared reference gets a use of its own,
 * while other positions join a use already held for their parameter. The uses are returned in
 * compareTo order, with equal ones merged.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ParameterUse implements Comparable<ParameterUse>
{
	/**
	 * A shared reference's name replaces the parameter's; for the placeholder parameter this
	 * yields null.
	 */
	public String getName()
	{
		return (sharedRef == null) ? getParameter().getName() : sharedRef.getName();
	}
	
	/**
	 * Unlike the name, the description falls back to the parameter when the shared reference has
	 * none.
	 */
	public String getDescription()
	{
		return (((sharedRef != null) && (sharedRef.getDescription() != null))) ? sharedRef.getDescription()
			: getParameter().getDescription();
	}
	
	private AbstractParameter parameter;
	private SharedReference sharedRef;
	/**
	 * Both lists are returned as-is by their getters, so callers such as the export sort them and
	 * readAllFrom extends them in place.
	 */
	private List<ParameterUsePosition> reports = new ArrayList<ParameterUsePosition>();
	private List<ParameterUsePosition> commands = new ArrayList<ParameterUsePosition>();
	
	private void addCommand(final ParameterUsePosition usePosition)
	{
		getCommands().add(usePosition);
	}
	
	private void addReport(final ParameterUsePosition usePosition)
	{
		getReports().add(usePosition);
	}
	
	private static void convertCall(final OptypeCall call,
		final Map<AbstractParameter, Collection<ParameterUse>> parameterUses)
	{
		if (call.getOptypeCallPositions().isEmpty())
		{
			convertCallWithoutArguments(call.getOptype(), parameterUses);
		}
		else
		{
			convertCallWithArguments(call, parameterUses);
		}
	}
	
	private static void convertCallWithArguments(final OptypeCall call,
		final Map<AbstractParameter, Collection<ParameterUse>> parameterUses)
	{
		final AbstractOptype optype = call.getOptype();
		for (final OptypeCallPosition pos : call.getOptypeCallPositions())
		{
			final AbstractParameter parameter = pos.getArgument();
			ParameterUse use = null;
			// On a parameter's first argument position an empty set is created; otherwise use
			// holds one of its existing uses, which may be shared or not.
			if (!parameterUses.containsKey(parameter))
			{
				parameterUses.put(parameter, new HashSet<ParameterUse>());
			}
			else
			{
				// get first parameter use, to decide which Definition (shared oder not)
				// should be used
				use = parameterUses.get(parameter).iterator().next();
			}
			
			// A named shared reference always gets a new use, even when the parameter already has
			// one, so separate shared definitions stay apart until readAllFrom merges equal ones.
			if ((pos.getSharedReference() != null) && StringUtilities.notEmpty(pos.getSharedReference().getName()))
			{
				use = new ParameterUse();
				use.setParameter(parameter);
				use.sharedRef = pos.getSharedReference();
				parameterUses.get(parameter).add(use);
			}
			else if (use == null)
			{
				// Reached only when the parameter had no use yet; later plain positions are added
				// to an existing use instead.
				use = new ParameterUse();
				use.setParameter(parameter);
				parameterUses.get(parameter).add(use);
			}

			if (optype.isCommand())
			{
				use.addCommand(new ParameterUsePosition(optype, pos));
			}
			else
			{
				use.addReport(new ParameterUsePosition(optype, pos));
			}
		}
	}
	
	private static void convertCallWithoutArguments(final AbstractOptype optype,
		final Map<AbstractParameter, Collection<ParameterUse>> parameterUses)
	{
		// Every optype called without arguments is grouped under the placeholder matching
		// optype.isMOST(), so all such calls of one kind land in a single use.
		final AbstractParameter nullParameter = optype.isMOST() ? nullParameterMOST : nullParameterBAP;
		final ParameterUse use;
		if (!parameterUses.containsKey(nullParameter))
		{
			use = new ParameterUse();
			use.setParameter(nullParameter);
			// The placeholder only ever gets this one use, so an immutable singleton list is
			// enough; the use's own position lists still accept additions.
			parameterUses.put(nullParameter, Collections.singletonList(use));
		}
		else
		{
			use = parameterUses.get(nullParameter).iterator().next();
		}
		if (optype.isCommand())
		{
			use.addCommand(new ParameterUsePosition(optype, null));
		}
		else
		{
			use.addReport(new ParameterUsePosition(optype, null));
		}
	}
	
	public List<ParameterUsePosition> getCommands()
	{
		return commands;
	}
	
	public AbstractParameter getParameter()
	{
		return parameter;
	}
	
	public List<ParameterUsePosition> getReports()
	{
		return reports;
	}
	
	private static AbstractParameter nullParameterMOST;
	private static AbstractParameter nullParameterBAP;
	static
	{
		initClass();
	}
	
	/**
	 * The placeholders get a null name, an empty description and a Void type; a failure here
	 * throws from class initialization.
	 */
	private static void initClass()
	{
		nullParameterMOST = new MOSTParameter();
		nullParameterBAP = new BAPParameter();
		nullParameterMOST.setName(null);
		nullParameterBAP.setName(null);
		nullParameterMOST.setDescription("");
		nullParameterBAP.setDescription("");
		
		try
		{
			nullParameterMOST.resetPropertyType("Void");
			nullParameterBAP.resetPropertyType("Void");
		}
		catch (final MOSTSpecificationException ex)
		{
			throw new RuntimeException(ex);
		}
		catch (final IllegalOptypeCallTransformation ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public static Collection<ParameterUse> readAllFrom(final Collection<? extends OptypeCall> optypeCalls)
	{
		final Map<AbstractParameter, Collection<ParameterUse>> parameterUses = new HashMap<AbstractParameter, Collection<ParameterUse>>();
		for (final OptypeCall optypeCall : optypeCalls)
		{
			convertCall(optypeCall, parameterUses);
		}
		// Uses that compareTo ranks equal, such as two uses of the same parameter with equal
		// shared reference names, are merged into one so that all their positions are kept.
		final TreeSet<ParameterUse> result = new TreeSet<ParameterUse>();
		for (final Collection<ParameterUse> uses : parameterUses.values())
		{
			for (final ParameterUse use : uses)
			{
				// add fails when a use equal under compareTo is already stored, and ceiling then
				// returns that stored use. Example: two uses of parameter P with shared name X,
				// one holding command Start and one holding report Status, end as a single use
				// holding both.
				if (!result.add(use))
				{
					final ParameterUse kept = result.ceiling(use);
					kept.getCommands().addAll(use.getCommands());
					kept.getReports().addAll(use.getReports());
				}
			}
		}
		return result;
	}
	
	private void setParameter(final AbstractParameter newParameter)
	{
		this.parameter = newParameter;
	}
	
	public int compareTo(ParameterUse p)
	{
		// Orders by shared reference name first, passing null for uses without one, and breaks
		// ties with the parameter's own ordering.
		String s1 = sharedRef != null ? sharedRef.getName() : null;
		String s2 = p.sharedRef != null ? p.sharedRef.getName() : null;
		
		int result = CompareTo.compareTo(s1, s2);
		return (result == 0 ? this.getParameter().compareTo((Object) p.getParameter()) : result);

	}
}
