/*
 * Defines a fixed set of four BAP function classifications and, for each one, a map from BAP
 * optype to the parameter constraints a function of that classification must meet. The static
 * initializer first builds the instances and then fills their constraint maps, looking up
 * classifications, optypes and parameter types by name. That order matters because each constraint
 * helper finds its target classification through named. Lookup, the default and name listing all
 * scan one shared list, and readResolve swaps deserialized copies for the registered instances so
 * that identity comparison keeps working.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraint;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollection;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionAlwaysTrue;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionMultiple;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionSingle;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintType;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The Class BAPFunctionClassification.
 */
public final class BAPFunctionClassification extends AbstractFunctionClassification
{
    public static final String UNCLASSIFIED_METHOD = "Unclassified Method";
    public static final String CACHE               = "Cache";
    public static final String ARRAY               = "Array";
    public static final String UNCLASSIFIED_PROPERTY = "Unclassified Property";

    /**
     * Registry of all instances in creation order. getDefault relies on index 0 being Unclassified
     * Property, and getAllInstances hands out this same list, so any change a caller makes affects
     * every later lookup.
     */
    protected static final List functionClassifications = new ArrayList();

    static
    {
        // Must run before initConstraints, because each addConstraint helper calls
        // named(classificationName), and that throws for a name not yet in the list.
        initInstances();
        try 
        {
            initConstraints();
        }
        catch (MOSTSpecificationException ex)
        {
            // The checked lookup exceptions are caught here as MOSTSpecificationException and
            // rethrown unchecked, so a misspelled optype or type name makes loading this class
            // fail instead of leaving a classification with a partial constraint map.
            throw new RuntimeException(ex);
        }
    }

    private BAPFunctionClassification(final String name, final boolean isMethod)
    {
        super(name, isMethod);
    }

    /**
     * Keys are optypes from BAPOptype, and a classification lists only the optypes it accepts.
     * Every Cache and Unclassified entry uses the always-true collection, so any parameters pass;
     * only Array entries check parameter types. Error appears under all four classifications as
     * separate entries, since each instance has its own map.
     */
    private static void initConstraints() 
            throws OptypeException, AbstractFunctionClassificationException,
                   ParameterTypeException 
    {

        // --- Error --- //
        String[][] errorConstraints = {
        		{ "ErrorCode", BAPParameterType.TBAPVOID },
        		{ "ErrorInfo", BAPParameterType.TBAPVOID }};
        
        // --- Pos Data --- //

        String[][] posDataConstraintsArray = {{ "Pos", "Number" },	{ "Data", "Array" } };

        // --- Array ---//

        addConstraintMultipleNameType(ARRAY, "SetArray", posDataConstraintsArray);
        // GetArray takes one Number parameter, so it gets a single constraint instead of the
        // two-entry Pos/Data list.
        addConstraintSingleTypeName(ARRAY, "GetArray", "Number", "Pos");
        addConstraintMultipleNameType(ARRAY, "StatusArray",   posDataConstraintsArray);
        addConstraintMultipleNameType(ARRAY, "SetGetArray",   posDataConstraintsArray);
        addConstraintMultipleNameType(ARRAY, "ChangedArray",  posDataConstraintsArray);
        // Within Array, Error expects two Void parameters (ErrorCode, ErrorInfo), which are
        // checked by type only.
        addConstraintMultipleNameType(ARRAY, "Error", errorConstraints);

        // --- Cache --- //

        addConstraintAlwaysTrue(CACHE, "SetAll");
        addConstraintAlwaysTrue(CACHE, "GetAll");
        addConstraintAlwaysTrue(CACHE, "SetGetAll");
        addConstraintAlwaysTrue(CACHE, "StatusAll");
        addConstraintAlwaysTrue(CACHE, "Error");

        // --- Unclassified Property --- //

        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Set");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Get");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "SetGet");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Status");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Error");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Reset");
        addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "HeartbeatStatus");

        // --- Unclassified Method --- //

        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Start");
        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "StartResult");
        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Abort");
        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Processing");
        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Result");
        addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Error");
    }

    private static void initInstances()
    {
        // Added first so that getDefault returns Unclassified Property. Only Unclassified Method
        // is created as a method classification.
        functionClassifications.add(new BAPFunctionClassification(UNCLASSIFIED_PROPERTY, false));
        functionClassifications.add(new BAPFunctionClassification(ARRAY, false));
        functionClassifications.add(new BAPFunctionClassification(CACHE, false));
        functionClassifications.add(new BAPFunctionClassification(UNCLASSIFIED_METHOD, true));
    }

    /**
     * Checks if is unclassified.
     * 
     * @return true, if is unclassified
     */
    public boolean isUnclassified() 
    {
        // True for both Unclassified Property and Unclassified Method.
        return getName().startsWith("Unclassified");
    }

    /**
     * Checks if is an array.
     * 
     * @return true, if is array
     */
    public boolean isArray() 
    {
        // Matches by substring; among the four registered names, only Array contains it.
        return (getName().indexOf(ARRAY) != -1);
    }

    /**
     * Checks if is cache.
     * 
     * @return true, if is cache
     */
    public boolean isCache() 
    {
        return getName().equals(CACHE);
    }

    /**
     * Checks if is unclassified property.
     * 
     * @return true, if is unclassified property
     */
    public boolean isUnclassifiedProperty() 
    {
        return getName().equals(UNCLASSIFIED_PROPERTY);
    }

    /**
     * Checks if is unclassified method.
     * 
     * @return true, if is unclassified method
     */
    public boolean isUnclassifiedMethod() 
    {
        return getName().equals(UNCLASSIFIED_METHOD);
    }

    public static BAPFunctionClassification getDefault() 
    {
        // Index 0 is Unclassified Property, as added by initInstances.
        return (BAPFunctionClassification) functionClassifications.get(0);
    }
    
    /**
     * Returns the BAPFunctionClassification according to the given name
     * 
     * @param name of the BAPFunctionClassification
     * @return BAPFunctionClassification with given name
     * @throws AbstractFunctionClassificationException
     *             if BAPFunctionClassification does not exist
     */
    public static BAPFunctionClassification named(final String name) 
    throws AbstractFunctionClassificationException 
    {
        Iterator e = functionClassifications.iterator();
        while (e.hasNext()) 
        {
            BAPFunctionClassification current = (BAPFunctionClassification) e.next();
            // Uses name as the receiver, so a null name raises NullPointerException. An unknown
            // name falls through to the exception rather than returning null.
            if (name.equals(current.getName())) return current;
        }
        throw new AbstractFunctionClassificationException("Unknown function classification: " + name);
    }

    private Object readResolve() 
           throws InvalidObjectException, AbstractFunctionClassificationException 
    {
        // Java deserialization calls this to replace the freshly read object with the registered
        // instance of the same name, keeping one instance per classification.
        BAPFunctionClassification instance = named(getName());
        if (instance != null) return instance; 
        else throw new InvalidObjectException("unknown BAPFunctionClassification: " + getName());
    }

    private static void addConstraintAlwaysTrue(final String classificationName,
                                                final String optypeName)
    throws AbstractFunctionClassificationException, OptypeException 
    {
        // put replaces any earlier collection for the same optype in this classification's map.
        named(classificationName).constraints.put(BAPOptype.named(optypeName),ParameterConstraintCollectionAlwaysTrue.getInstance());
    }

    private static void addConstraintMultipleNameType(final String classificationName,
                                                      final String optypeName,
                                                      final String[][] nameTypeStrings)
                                                      throws OptypeException,
                                                             AbstractFunctionClassificationException,
                                                             ParameterTypeException 
    {
        // Rows are {name, type}. For example, posDataConstraintsArray yields type constraints
        // Number then Array, in row order; the parameter names are not part of the constraint.
        Collection constraints = new ArrayList(nameTypeStrings.length);
        for (int i = 0; i < nameTypeStrings.length; i++) 
        {
            // type is element 1
            String type = nameTypeStrings[i][1];
            constraints.add(new ParameterConstraintType(BAPParameterType.named(type)));
        }
        ParameterConstraintCollection constCollection = 
                        new ParameterConstraintCollectionMultiple(BAPOptype.named(optypeName), constraints);
        named(classificationName).constraints.put(BAPOptype.named(optypeName), constCollection);
    }

    private static void addConstraintSingleTypeName(String classificationName,
                                                    String optypeName, 
                                                    String type,
                                                    String name)
                                                    throws OptypeException,
                                                           AbstractFunctionClassificationException,
                                                           ParameterTypeException 
    {
        // Only the type builds the constraint. For GetArray this is a single Number-type check,
        // wrapped together with its optype.
        ParameterConstraint constraint = new ParameterConstraintType(BAPParameterType.named(type));
        ParameterConstraintCollection constCollection = 
                        new ParameterConstraintCollectionSingle(BAPOptype.named(optypeName),constraint);
        named(classificationName).constraints.put(BAPOptype.named(optypeName), constCollection);
    }

    public static List getAllInstances() 
    {
        return functionClassifications;
    }

    public static List getAllNames()
    {
        // Builds a new list on each call, in registry order: Unclassified Property, Array, Cache,
        // Unclassified Method.
        List names = new ArrayList();
        Iterator e = functionClassifications.iterator();
        while (e.hasNext()) 
        {
            AbstractFunctionClassification classification = (AbstractFunctionClassification) e.next();
            names.add(classification.getName());
        }
        return names;
    }
}
