/*
 * Provides the four BAP function sections, fixed ID ranges that split function IDs 0 to 4094 into
 * Mandatory, Function, Extension and Proprietary. The instances are built once in the static
 * initializer. Lookup by name, the default and name listing all read the same shared list.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.tellevo.blocks.Block;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

public final class BAPFunctionSection extends AbstractFunctionSection 
{

    /**
     * Creation order matters: index 0, Mandatory, is the default.
     */
    protected static final List functionSections = new ArrayList();

    static 
    {
        initClass();
    }

    private BAPFunctionSection() 
    {
    }

    public static BAPFunctionSection getDefault() 
    {
        return (BAPFunctionSection) functionSections.get(0);
    }

    private static void initClass() 
    {
        // Each range starts one above the previous upper bound (for example 511, then 512), so the
        // four sections adjoin without gaps.
        BAPFunctionSection newSection = new BAPFunctionSection();
        newSection.setName("Mandatory");
        newSection.setLowerIDBound(0);
        newSection.setHigherIDBound(511);
        functionSections.add(newSection);

        newSection = new BAPFunctionSection();
        newSection.setName("Function");
        newSection.setLowerIDBound(512);
        newSection.setHigherIDBound(1023);
        functionSections.add(newSection);

        newSection = new BAPFunctionSection();
        newSection.setName("Extension");
        newSection.setLowerIDBound(1024);
        newSection.setHigherIDBound(2559);
        functionSections.add(newSection);

        newSection = new BAPFunctionSection();
        newSection.setName("Proprietary");
        newSection.setLowerIDBound(2560);
        newSection.setHigherIDBound(4094);
        functionSections.add(newSection);
    }

    public static BAPFunctionSection named(final String name)
            throws AbstractFunctionSectionException 
            {

        Block block = new Block() {
            public boolean test(final Object arg) 
            {
                // Exact, case-sensitive name match.
                return ((BAPFunctionSection) arg).getName().equals(name);
            }
        };

            BAPFunctionSection section = (BAPFunctionSection) block.detect(getAllInstances());
            // A null from detect means no section matched, and that case is turned into an
            // exception.
            if (section != null) 
            {
                return section;
            } else 
            {
                throw new AbstractFunctionSectionException("Unknown function section: " + name);
            }
            }

    private Object readResolve() throws InvalidObjectException, AbstractFunctionSectionException 
    {
        // Java deserialization calls this to swap the read copy for the registered section of the
        // same name.
        BAPFunctionSection instance = named(getName());
        if (instance != null) 
        {
            return instance;
        } else 
        {
            throw new InvalidObjectException("unknown BAPFunctionSection: " + getName());
        }
    }

    public static List getAllInstances() 
    {
        return functionSections;
    }

    public static List getAllNames()
    {
        Block block = new Block() {
            public Object value(final Object arg) 
            {
                return ((AbstractFunctionSection) arg).getName();
            }
        };

        // Maps each section to its name, keeping registry order.
        return (List) block.collect(getAllInstances());

    }

}
