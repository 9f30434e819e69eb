/*
 * Holds the fixed set of MOST operation types, built once from a table of string rows when the
 * class loads. Instances are looked up by name. Deserialization maps a read object back to the
 * registered instance with the same name. Only internal users are allowed to view these objects.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MOSTOptype 
	extends AbstractOptype
	implements IVisibility
{
	
	/**
	 * This holds every instance, in table order, and is filled only by initOptypes.
	 */
	protected static final List optypes = new ArrayList();

	static 
	{
	    MOSTOptype.initOptypes();
	}

	private MOSTOptype(String[] definition)
	{
	    super(definition);
	}

	/**
	 * The default is the first table row, the "Set" operation type. This relies on the list never
	 * being empty or reordered.
	 */
	public static MOSTOptype getDefault()
	{
		return (MOSTOptype)MOSTOptype.optypes.get(0);
	}

	private static void initOptypes()
	{
		// Each row holds seven strings that are passed whole to the AbstractOptype constructor.
		// Hex codes repeat between the property rows and the method rows (0x0 is used by both Set
		// and Start), so the code alone does not identify an operation type; lookups go by name.
		String[][] definitions = {
				{"Set", "0x0", "Command", "Property", "", "PCmdSet", ""}, 
		     	{"Get", "0x1", "Command", "Property", "", "PCmdGet", ""}, 
				{"SetGet", "0x2", "Command", "Property", "", "PCmdSetGet", ""}, 
				{"Increment", "0x3", "Command", "Property", "", "PCmdIncrement", ""}, 
				{"Decrement", "0x4", "Command", "Property", "", "PCmdDecrement", ""},
				{"GetInterface", "0x5", "Command", "Property", "Method", "PCmdGetInterface", "MCmdGetInterface"}, 
		     	{"Status", "0xC", "Report", "Property", "", "PReportStatus", ""}, 
				{"Interface", "0xE", "Report", "Property", "Method", "PReportInterface", "MReportInterface"}, 
				{"Error", "0xF", "Report", "Property", "Method", "PReportError", "MReportError"}, 
		     	{"Start", "0x0", "Command", "", "Method", "", "MCmdStart"}, 
				{"Abort", "0x1", "Command", "", "Method", "", "MCmdAbort"}, 
				{"StartResult", "0x2", "Command", "", "Method", "", "MCmdStartResult"},
				{"StartResultAck", "0x6", "Command", "", "Method", "", "MCmdStartResultAck"}, 
		     	{"AbortAck", "0x7", "Command", "", "Method", "", "MCmdAbortAck"}, 
				{"StartAck", "0x8", "Command", "", "Method", "", "MCmdStartAck"}, 
				{"ErrorAck", "0x9", "Report", "", "Method", "", "MReportErrorAck"}, 
		     	{"ProcessingAck", "0xA", "Report", "", "Method", "", "MReportProcessingAck"}, 
				{"Processing", "0xB", "Report", "", "Method", "", "MReportProcessing"}, 
				{"Result", "0xC", "Report", "", "Method", "", "MReportResult"}, 
		     	{"ResultAck", "0xD", "Report", "", "Method", "", "MReportResultAck"} };
		
		String[] definition;
		for (int i = 0; i < definitions.length; i++)
		{
			definition = definitions[i];
			// This logs when a row does not have seven entries, but the row is still used to build
			// an instance.
			logger.assertLog(definition.length == 7, "MOSTOpType-Definition stimmt nicht");
			MOSTOptype.optypes.add(new MOSTOptype(definition));
		}
	}

	/**
	 * Names are matched exactly and case-sensitively. An unknown name throws, and a null name
	 * fails at the equals call.
	 */
	public static MOSTOptype named(String name) throws OptypeException
	{
	    Iterator e = MOSTOptype.optypes.iterator();
	    while (e.hasNext())
	    {
	      MOSTOptype current = (MOSTOptype)e.next();
	      if (name.equals(current.getName()))
	      {
	        return current;
	      }
	    }
	    throw new OptypeException("Unknown OpType: " + name);
	}

	/**
	 * Java serialization calls this, so a deserialized object is replaced by the canonical
	 * instance and reference comparisons keep working. An unknown name surfaces as the
	 * OptypeException from named.
	 */
	private Object readResolve() throws InvalidObjectException, OptypeException
	{
	    MOSTOptype instance = MOSTOptype.named(getName());
	    if (instance != null)
	    {
	      return instance;
	    }
	    throw new InvalidObjectException("unknown MOSTOptype: " + getName());
	}

	/**
	 * This returns the shared list itself, not a copy.
	 */
	public static List getAllInstances()
	{
	    return MOSTOptype.optypes;
	}

	@Override
	public boolean isMOST()
	{
		return true;
	}

    @Override
    public boolean isAllowedToView(UserAsRole pRole) {
        return pRole.isInternalUser();
    }
}
