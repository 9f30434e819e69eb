package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Check that does nothing; used when a check should not be executed in an export.
 */
public class EmptyCheck extends AbstractCheck {
    
    /** ctor
     */
    public EmptyCheck() {
        // The id -1 and the general DBObject type keep this placeholder apart from real checks and
        // let it stand in for any of them.
        super(-1, DBObject.class, "EMPTY CHECK", "this is used when a check should be not executed in an export");
    }
    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
     */
    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
    // do nothing...
    }
}
