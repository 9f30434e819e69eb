/*
 * Defines the base for quality checks that inspect DBObject instances of one class and report
 * CheckResult objects to a CheckMonitor. check(monitor, fct) gathers candidates from the factory's
 * current configuration, keeps those that match the check's class, and runs check(monitor, fct, o)
 * on each one. That method wraps the monitor in a SetDurationMonitor, calls the subclass's
 * perform, and turns any Throwable into a FAILURE result. Subclasses report through the send
 * helpers and may narrow message lists with the filter stored by setAdditionalFilter. Sorted
 * checks are ordered by ascending id.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractCheck implements Comparable<AbstractCheck>
    {

    /**
     * Class of the objects this check applies to; it drives isAppropriate, the choice of
     * candidates and isMOSTCheck.
     */
    final Class<? extends DBObject> cl;

    final String name;

    final String descr;

    /**
     * Read by compareTo, so it sets the order of sorted checks.
     */
    private final int id;

    /**
     * Stored by setAdditionalFilter and available to subclasses, which may hand it to
     * getFilteredCollection.
     */
    protected Object additionalFilter;

    /**
     * Stamps each result passing through it with the milliseconds elapsed since the wrapper was
     * built; a null target is allowed, and the results are then stamped and dropped.
     */
    public static class SetDurationMonitor implements CheckMonitor
        {

        private final CheckMonitor fwd;

        /**
         * Captured at construction; check builds a new wrapper for each object just before
         * perform, so each object is timed on its own.
         */
        private final long start = System.currentTimeMillis();

        public SetDurationMonitor(CheckMonitor fwd)
            {
            this.fwd = fwd;
            }

        @Override
        public void receiveResult(CheckResult r)
            {
            r.setDuration(System.currentTimeMillis() - start);
            if (fwd != null)
                {
                fwd.receiveResult(r);
                }
            }

        @Override
        public void receiveResults(Collection<CheckResult> rs)
            {
            for (CheckResult r : rs)
                {
                r.setDuration(System.currentTimeMillis() - start);
                }

            if (fwd != null)
                {
                fwd.receiveResults(rs);
                }
            }

        }

    public AbstractCheck(int id, Class<? extends DBObject> cl, String name, String descr)
        {
        this.id = id;
        this.cl = cl;
        this.name = name;
        this.descr = descr;

        }

    public int getId()
        {
        return id;
        }

    public Class<?> getCheckObjectClass()
        {
        return cl;
        }

    public String getName()
        {
        return name;
        }

    public String getDescription()
        {
        return descr;
        }

    public boolean isAppropriate(DBObject o)
        {
        return cl.isInstance(o);
        }

    public final void check(CheckMonitor monitor, Factory fct, DBObject o)
        {
        SetDurationMonitor sdm = new SetDurationMonitor(monitor);
        try
            {
            // perform gets the wrapper rather than the caller's monitor, so results sent through
            // the helpers are timed, and a null monitor does not fail here.
            perform(sdm, fct, o);
            }
        catch (Throwable t)
            {
            // Catching Throwable keeps one failing object from ending a run over many objects; the
            // FAILURE result carries the exception's simple class name and localized message, and
            // the error is then logged with the check name.
            sdm.receiveResult(new CheckResult(this, fct.getConfiguration(), o, CheckResult.Status.FAILURE, t.getClass()
                    .getSimpleName(), t.getLocalizedMessage()));
            LOG.logger().error("Es ist ein Fehler w\u00e4hrend der Pr\u00fcfung " + getName() + " aufgetreten.", t);
            }
        }

    public final void check(CheckMonitor monitor, Factory fct)
        {
        // getCheckCandidates may be overridden, but the isAppropriate test still drops any object
        // that is not an instance of cl.
        for (DBObject o : getCheckCandidates(fct))
            {
            if (isAppropriate(o))
                {
                check(monitor, fct, o);
                }
            }
        }

    protected Collection<? extends DBObject> getCheckCandidates(Factory fct)
        {
        // Compared with ==, so only a check built for exactly Configuration takes this branch; a
        // Configuration subclass falls through to the generic read at the end.
        if (cl == Configuration.class)
            {
            List<Configuration> configs =
                fct.getConfiguration().getAllSubConfigurations(true);
            List<Configuration> retList = new ArrayList<Configuration>();
            for (Configuration iConfiguration : configs)
                {
                if (iConfiguration instanceof Configuration)
                    {
                    retList.add(iConfiguration);
                    }
                }
            return retList;
            }
        else if (cl == Element.class)
            {
            return getCheckCandidatesForAllElements(fct);
            }
        return fct.readAllObjectsFromConfiguration(fct.getConfiguration(), cl);
        }

    private Collection<? extends DBObject> getCheckCandidatesForAllElements(Factory fct)
        {
        Assert.isTrue(cl == Element.class);
        List<DBObject> retList = new ArrayList<DBObject>();

        // Reads the objects of every persistent class that is Element or a subtype of it, one read
        // per class, and concatenates them in the order getPersistentClasses yields.
        for (Class<? extends DBObject> clazz : fct.getPersistentClasses())
            {
            if (!Element.class.isAssignableFrom(clazz))
            	{
				continue;
				}
            retList.addAll(readCheckCandidatesForAllElements(fct, clazz));
            }
        return retList;
        }

    /**
     * Hook for reading one Element subtype; overriding it changes each read without touching the
     * loop over classes.
     */
    protected Collection<? extends DBObject> readCheckCandidatesForAllElements(Factory fct,
            Class<? extends DBObject> clazz)
        {
        return fct.readAllObjectsFromConfiguration(fct.getConfiguration(), clazz);
        }

    /**
     * Inspects one object and reports through the given monitor; anything thrown is caught by
     * check and reported as FAILURE.
     */
    protected abstract void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception;

    protected final void sendInfo(CheckMonitor monitor, Factory fct, DBObject o, String name, String descr)
        {
        monitor.receiveResult(new CheckResult(this, fct.getConfiguration(), o, CheckResult.Status.INFO, name, descr));
        }

    protected final void sendWarning(CheckMonitor monitor, Factory fct, DBObject o, String name, String descr)
        {
        // Unlike sendInfo and sendError, warnings are built by the CheckResultFactory singleton.
        monitor
                .receiveResult(CheckResultFactory.getInstance().createCheckResult(fct, o, name, descr,
                        CheckResult.Status.WARNING, this));
        }

    protected final void sendError(CheckMonitor monitor, Factory fct, DBObject o, String name, String descr)
        {
        monitor.receiveResult(new CheckResult(this, fct.getConfiguration(), o, CheckResult.Status.ERROR, name, descr));
        }

    protected void sendError(CheckMonitor monitor, Factory fct, DBObject o, String name, ConstraintCheckResult result)
        {
        // The name argument is not read; each error message is sent with getName() as its name.
        send(monitor, fct, o, result.getErrors(ConstraintBundle.getBundle()), CheckResult.Status.ERROR);
        }

    protected void sendWarning(CheckMonitor monitor, Factory fct, DBObject o, String name, ConstraintCheckResult result)
        {
        send(monitor, fct, o, result.getWarnings(ConstraintBundle.getBundle()), CheckResult.Status.WARNING);
        }

    protected void send(CheckMonitor monitor, Factory fct, DBObject o, Collection<String> results,
            CheckResult.Status status)
        {
        // Sends one result per string, so an empty collection sends nothing; a status other than
        // INFO, WARNING or ERROR, such as FAILURE, is dropped.
        for (String result : results)
            {
            switch (status)
                {
                case INFO:
                    sendInfo(monitor, fct, o, getName(), result);
                    break;
                case WARNING:
                    sendWarning(monitor, fct, o, getName(), result);
                    break;
                case ERROR:
                    // result is a String, so this resolves to the String overload rather than back
                    // to the ConstraintCheckResult one.
                    sendError(monitor, fct, o, getName(), result);
                    break;
                default:
                    break;

                }
            }
        }

    /**
     * Speichert temporäre Filter während der Prüfungen, zb. Liste von Requirements selektierter MOST-Messages, welche geprüft werden sollen
     * 
     * @param _filter
     */
    public void setAdditionalFilter(Object _filter)
        {
        this.additionalFilter = _filter;
        }

    public boolean isMOSTCheck()
        {
        // For example, a check on de.evrirel.eedb.network.businessobjects.most.AbstractParameter
        // gives true: the name contains ".most." and no "BAP".
        return (this.cl.getCanonicalName().contains(".most.") && (!this.cl.getName().contains("BAP")));
        }

    @Override
    public int compareTo(AbstractCheck o)
        {
        // Ids 3 and 1 give 3 - 1 = 2, so the check with id 1 sorts first.
        return id - o.id;
        }

    /**
     * @param additionalFilter
     * @param messages
     * @return Die übergebene Liste Gefiltert durch additionalFilter wenn gesetzt
     */
    protected Collection<Message> getFilteredCollection(Object additionalFilter, Collection<Message> messages)
        {
        // A HashSet keeps a message once per equals and hashCode and does not keep the input
        // order.
        Collection<Message> filteredMessages = new HashSet<Message>();
        if (additionalFilter != null)
            {
            // For messages A, B and C and a filter holding B', where B.isSame(B') is true, only B
            // is kept; an empty filter set keeps nothing.
            if (additionalFilter instanceof Set<?>)
                {
                Set<Message> filterMsgs = (Set<Message>) additionalFilter;
                for (Message msg : messages)
                    {
                    for (Message filterMessage : filterMsgs)
                        {
                        if (msg.isSame(filterMessage))
                            {
                            filteredMessages.add(msg);
                            break;
                            }
                        }
                    }
                }
            else
                {
                // unbekannt, also keine Prüfung
                filteredMessages.addAll(messages);
                }
            }
        else
            {
            filteredMessages.addAll(messages);
            }
        return filteredMessages;
        }
    }
