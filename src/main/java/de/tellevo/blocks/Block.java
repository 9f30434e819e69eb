/*
 * Filters and maps raw collections through two hooks that subclasses override: test picks elements
 * and value transforms them. select and collect fill a new instance of the input's own class,
 * built by emptyCopy.
 */
package de.tellevo.blocks;

import java.util.Collection;
import java.util.Iterator;

public class Block
{
    public boolean test(final Object argument)
    {
        throw new UnsupportedOperationException();
    }

    public Object value(final Object argument)
    {
        throw new UnsupportedOperationException();
    }

    public Object value()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the first accepted element in iterator order, or null when none matches.
     */
    public Object detect(final Collection col)
    {
        final Iterator it = col.iterator();
        while (it.hasNext())
        {
            final Object each = it.next();
            if (test(each))
            {
                return each;
            }
        }
        return null;
    }

    /**
     * Uses the class's no-argument constructor; on failure it prints the trace and returns null,
     * so the first add in select or collect throws NullPointerException.
     */
    private Collection emptyCopy(final Collection col)
    {
        Collection newInstance = null;
        try
        {
            newInstance = (Collection) col.getClass().newInstance();
        }
        catch (final InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return newInstance;
    }

    public Collection select(final Collection col)
    {
        final Collection answer = emptyCopy(col);
        final Iterator it = col.iterator();
        while (it.hasNext())
        {
            final Object each = it.next();
            if (test(each))
            {
                answer.add(each);
            }
        }
        return answer;
    }

    /**
     * A HashSet input collapses equal results: mapping {1, 2} to a constant gives one element.
     */
    public Collection collect(final Collection col)
    {
        final Collection answer = emptyCopy(col);
        final Iterator it = col.iterator();
        while (it.hasNext())
        {
            final Object each = it.next();
            answer.add(value(each));
        }
        return answer;
    }
}
