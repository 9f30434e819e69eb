/*
 * Reads and writes baseline control records and baseline or export jobs in a separate
 * BusNetControl persistence unit through one EntityManager. loginToDatabase must be called first:
 * it takes the connection URL, user and encrypted password from INISettings and creates em, which
 * every other method uses. Each query sets the cache store mode to REFRESH so returned entities
 * carry current database state rather than cached values. Add, delete and update each run in their
 * own transaction.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.businessobjects.baselining.ScheduledExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.tellevo.util.Assert;
import de.tellevo.util.DesEncrypter;
import de.tellevo.util.LOG;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.eclipse.persistence.exceptions.DatabaseException;

public class DBFactoryControl {

    /**
     * Null until loginToDatabase has run.
     */
    protected EntityManager em;

    public Collection<ScheduledExportJob> getAliveScheduledJobs(BaselineControl baseline) {
        // A job is alive when its state is one of the four new or working states; jobs in any
        // other state are excluded.
        Query query = em.createQuery("SELECT e FROM " + ScheduledExportJob.class.getSimpleName() + " e where e.baseline = :baseline and e.state in (:stateNewTest, :stateNewRef, :stateWorkingTest, :stateWorkingRef)");
        query.setParameter("stateNewTest", ScheduledExportJob.WorkingState.NEW_TEST);
        query.setParameter("stateNewRef", ScheduledExportJob.WorkingState.NEW_REF);
        query.setParameter("stateWorkingTest", ScheduledExportJob.WorkingState.WORKING_TEST);
        query.setParameter("stateWorkingRef", ScheduledExportJob.WorkingState.WORKING_REF);
        query.setParameter("baseline", baseline);
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");
        return query.getResultList();
    }

    public ScheduledExportJob getAliveScheduledJob(BaselineControl baseline, ReferenceExportJob job) {
        // A null job fails the assertion before any query is built.
        Assert.isNotNull(job, "You need to supply a job here !");

        Query query = em.createQuery("SELECT e FROM " + ScheduledExportJob.class.getSimpleName() + " e where e.baseline = :baseline and e.referenceExportJobID = :jobID and e.state in (:stateNewTest, :stateNewRef, :stateWorkingTest, :stateWorkingRef)");
        query.setParameter("stateNewTest", ScheduledExportJob.WorkingState.NEW_TEST);
        query.setParameter("stateNewRef", ScheduledExportJob.WorkingState.NEW_REF);
        query.setParameter("stateWorkingTest", ScheduledExportJob.WorkingState.WORKING_TEST);
        query.setParameter("stateWorkingRef", ScheduledExportJob.WorkingState.WORKING_REF);
        query.setParameter("baseline", baseline);
        query.setParameter("jobID", job.getId());
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");

        // Returns null when no row matches, otherwise the first result; with several matches the
        // query fixes no order.
        return (ScheduledExportJob) (query.getResultList().isEmpty() ? null : query.getResultList().iterator().next());
    }

    public Collection<ScheduledExportJob> getAllReferenceExportJobs() {
        // Returns every ScheduledExportJob, whatever its baseline or state.
        Query query = em.createQuery("SELECT e FROM " + ScheduledExportJob.class.getSimpleName() + " e");
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");
        return query.getResultList();
    }

    public Collection<BaselineJob> getAllJobs() {
        // Ordered by date, oldest first.
        Query query = em.createQuery("SELECT e FROM BaselineJob e order by e.date");
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");
        return query.getResultList();
    }

    public Collection<BaselineJob> getJobs(BaselineJob.WorkingState status) {
        // A null status fails the assertion before the query is built.
        Assert.isNotNull(status);
        Query query = em.createQuery("SELECT e FROM BaselineJob e where e.state = :state order by e.date");
        query.setParameter("state", status);
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");

        return query.getResultList();
    }

    public Collection<BaselineJob> getNewJobs() {
        return getJobs(BaselineJob.WorkingState.NEW);
    }

    public void add(DBObject obj) {
        em.getTransaction().begin();
        // An object already managed by em is not persisted again, but the transaction still
        // commits.
        if (!em.contains(obj)) {
            LOG.logger().info(obj.getId());
            em.persist(obj);
            LOG.logger().info(obj.getId());
        }
        em.getTransaction().commit();
        LOG.logger().info(obj.getId());
    }

    public <T> void refreshObject(T object) {
        em.refresh(object);
    }

    public void loginToDatabase() throws DatabaseException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("javax.persistence.jdbc.url", INISettings.getParameter("ConnectionString"));
        map.put("javax.persistence.jdbc.user", INISettings.getParameter("ControlDbUser"));
        // The password is stored encrypted in the settings and decrypted with DesEncrypter before
        // use.
        map.put("javax.persistence.jdbc.password", DesEncrypter.decrypt(INISettings.getParameter("ControlDbPw")));

        em = Persistence.createEntityManagerFactory("BusNetControl", map).createEntityManager();
        LOG.logger().info("Logged in: ");
    }

    public void deleteObject(DBObject obj) {
        LOG.logger().info("del:" + obj.getId());
        em.getTransaction().begin();
        // If remove or commit throws, the still active transaction is rolled back and the
        // exception propagates.
        try {
            em.remove(obj);
            em.getTransaction().commit();
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
        }
    }

    public void updateObject(DBObject obj) {
        LOG.logger().info("update:" + obj.getId());
        em.getTransaction().begin();
        // merge copies the state of the passed object into the managed instance; obj itself does
        // not become managed.
        em.merge(obj);
        em.getTransaction().commit();
    }

    public Collection<BaselineControl> getValidControls() {
        return getControls(BaselineControl.State.RDY);
    }

    public Collection<BaselineControl> getEmptyControls() {
        return getControls(BaselineControl.State.EMPTY);
    }

    public Collection<BaselineControl> getControls(BaselineControl.State status) {
        Assert.isNotNull(status);
        // Results are ordered by name.
        Query query = em.createQuery("select e From BaselineControl e where e.state = :state order by e.name");
        query.setParameter("state", status);
        query.setHint("javax.persistence.cache.storeMode", "REFRESH");
        return query.getResultList();
    }

    public BaselineControl getMasterBaseline() {
        // Returns the first ready control marked as master, or null when no ready control is the
        // master.
        for (BaselineControl bc : getValidControls()) {
            if (bc.isMaster()) {
                return bc;
            }
        }

        return null;
    }
}
