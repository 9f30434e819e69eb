/*
 * Registers every BAP optype from a fixed table once, when the class loads, and resolves optypes
 * by name. Each table row carries the name, an ID, whether the optype is a command or a report,
 * whether it applies to properties, methods or both, and the matching property and method optype
 * names. The list is shared by lookup, the default and listing, and setOptypes can swap it out
 * whole.
 */
package de.evrirel.eedb.network.businessobjects.most;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class BAPOptype.
 */
public final class BAPOptype extends AbstractOptype
{

    /** The optypes. */
    protected static List optypes = new ArrayList();

    static {
        initOptypes();
    }

    /**
     * Instantiates a new BAP optype.
     * 
     * @param definition the definition
     */
    private BAPOptype(final String[] definition) 
    {
        super(definition);
    }

    /**
     * Gets the default.
     * 
     * @return the default
     */
    public static BAPOptype getDefault() 
    {
        // Returns the first row, Set, unless setOptypes has installed another list.
        return (BAPOptype) optypes.get(0);
    }

    /**
     * Inits the optypes.
     */
    private static void initOptypes() 
    {
        // IDs repeat across rows (Set, Reset, SetArray and SetAll all use 0x0), so rows are told
        // apart by name only. Error is the only row valid for both properties and methods, and it
        // carries an optype name for each.
        String[][] definitions = {
          /* --- Name -- Id -- Reaction -- Property -- Method -- Property optype -- Method optype --- */
          /* --------------------------------------------------------------------------------------------------- */
          {         "Set",   "0x0",        "Command",              "Property", "",   "PCmdSet",      "" },
          {       "Reset",   "0x0",         "Report",              "Property", "",   "PReportReset", "" },
          {         "Get",   "0x1",        "Command",              "Property", "",   "PCmdGet",      "" },
          {      "SetGet",   "0x2",        "Command",              "Property", "",   "PCmdSetGet",   "" },
          {    "SetArray",   "0x0",        "Command",              "Property", "",   "PCmdSetArray", "" },
          {    "GetArray",   "0x1",        "Command",              "Property", "",   "PCmdGetArray", "" },
          { "SetGetArray",   "0x2",        "Command",              "Property", "",   "PCmdSetGetArray", "" },
          {     "SetAll",    "0x0",       "Command",              "Property", "",   "PCmdSetAll",   "" },
          {     "GetAll",    "0x1",       "Command",              "Property", "",   "PCmdGetAll",   "" },
          {  "SetGetAll",    "0x2",       "Command",              "Property", "",   "PCmdSetGetAll","" },
          {     "Status",   "0x4",         "Report",              "Property", "",   "PReportStatus","" },
          {      "Error",   "0x7",         "Report",              "Property", "Method",  "PReportError",  "MReportError" },
          { "HeartbeatStatus", "0x3",      "Report",              "Property", "",   "PReportHeartbeatStatus","" },
          { "StatusArray",   "0x4",        "Report",              "Property", "",   "PReportStatusArray","" },
          { "ChangedArray",  "0x3",        "Report",              "Property", "",   "PReportChangedArray","" },
          { "StatusAll",     "0x4",        "Report",              "Property", "",   "PReportStatusAll",  "" },
          
          {       "Start",   "0x0",        "Command",                "",       "Method", "",  "MCmdStart"  },
          { "StartResult",   "0x2",        "Command",                "",       "Method", "",  "MCmdStartResult" },
          { "AbortResult",   "0x2",        "Command",                "",       "Method", "",  "MCmdAbortResult" },
          {        "Abort",  "0x1",        "Command",                "",       "Method", "",  "MCmdAbort" },
          { "Processing",    "0x3",         "Report",                "",       "Method", "",  "MReportProcessing" },
          {  "Result",       "0x4",         "Report",                "",       "Method", "",  "MReportResult" },
          };

        for (int i = 0; i < definitions.length; i++) 
        {
            // Every row must have exactly the seven columns the header lists. The check runs
            // before the constructor hands the row to the superclass.
            logger.assertLog(definitions[i].length == 7, "BAPOpType-Definition stimmt nicht");
            optypes.add(new BAPOptype(definitions[i]));
        }
    }

    /**
     * Returns the BAPOptype according to the given name
     * 
     * @param name of the BAPOptype
     * @return BAPOptype with given name
     * @throws OptypeException
     *             if BAPOptype does not exist
     */
    public static BAPOptype named(final String name) 
    throws OptypeException 
    {
        Iterator e = optypes.iterator();
        while (e.hasNext()) 
        {
            BAPOptype current = (BAPOptype) e.next();
            // The first match by name wins; the names in the table are distinct. A null name
            // raises NullPointerException.
            if (name.equals(current.getName())) 
            {
                return current;
            }
        }
        // Unknown names fail with an exception instead of returning null.
        throw new OptypeException("Unknown OpType: " + name);
    }

    private Object readResolve() throws InvalidObjectException, OptypeException 
    {
        // Java deserialization calls this so that each name maps back to the registered instance.
        BAPOptype instance = named(getName());
        if (instance != null) 
        {
            return instance;
        } else 
        {
            throw new InvalidObjectException("unknown BAPOptype: " + getName());
        }
    }

    public static List getAllInstances() 
    {
        return optypes;
    }

    protected static void setOptypes(final List newOptypes) 
    {
        // Replaces the whole list, so later calls to named, getDefault and getAllInstances see
        // only the new entries.
        optypes = newOptypes;
    }

    public boolean isMOST() 
    {
        // Reports false, so callers that ask isMOST treat these optypes as not MOST.
        return false;
    }

}
