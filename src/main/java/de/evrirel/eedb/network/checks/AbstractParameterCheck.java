/*
 * perform casts the object to AbstractParameter, lets checkConstraint fill a
 * ConstraintCheckResult, and sends each error message of that result with the status from
 * getStatus.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.factory.Factory;

public abstract class AbstractParameterCheck extends AbstractGlobalCheck
    {

    public AbstractParameterCheck(int id, Class<? extends DBObject> cl, String name, String descr)
        {
        super(id, cl, name, descr);
        }

    @Override
    protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
        {
        // A non-parameter fails this cast, and check reports the exception as FAILURE.
        AbstractParameter parameter = (AbstractParameter) o;
        ConstraintCheckResult result = new ConstraintCheckResult();
        checkConstraint(parameter, result);
        // Only errors are forwarded; with the empty default checkConstraint nothing is sent.
        send(monitor, fct, o, result.getErrors(ConstraintBundle.getBundle()), getStatus());
        }

    public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
        {
        // do nothing
        }

    /**
     * Override it to report the error messages at another level.
     */
    protected CheckResult.Status getStatus()
        {
        return CheckResult.Status.ERROR;
        }

    }
