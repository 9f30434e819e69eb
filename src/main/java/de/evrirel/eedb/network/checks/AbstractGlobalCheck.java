/*
 * Adds a global run in which checkGlobally reads every object of the check's class through
 * readAllObjects rather than from the current configuration only. Each matching object then goes
 * through check, so timing and failure handling stay the same.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;

public abstract class AbstractGlobalCheck extends AbstractCheck
    {

    protected boolean performGlobally;

    public AbstractGlobalCheck(int id, Class<? extends DBObject> cl, String name, String descr)
        {
        super(id, cl, name, descr);
        }

    public final void checkGlobally(CheckMonitor monitor, Factory fct)
        {
        for (DBObject o : getGlobalCheckCandidates(fct))
            {
            if (isAppropriate(o))
                {
                check(monitor, fct, o);
                }
            }
        }

    protected Collection<? extends DBObject> getGlobalCheckCandidates(Factory fct)
        {
        return fct.readAllObjects(cl);
        }
    }
