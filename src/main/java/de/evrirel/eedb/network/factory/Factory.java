package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.ConfigurationException;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * Access to the database objects.
 */
public interface Factory extends IFactory<DBObject>, ObjectRegistry {

    /**
     * Implementations may forbid this; the server factory throws on this call.
     */
    void addObjectsInTransaction(Collection objects);

    void commitAndNew();

    /**
     * Returns false when nothing was committed; the server factory always returns false.
     */
    public boolean commitAndNew(boolean writeToDB);

    boolean commitAndResume();

    boolean commitAndResume(boolean writeToDB);

    boolean comparePartialObjects(Object objectEquals1, Object objectEquals2);

    /**
     * Throws a ReleaseException when the object may not be released; the WithoutNotify variant
     * skips notifying the controller.
     */
    void deleteObject(Factorable object) throws ReleaseException;

    void deleteObjectWithoutNotify(Factorable object) throws ReleaseException;

    void delete(DBObject obj);

    @Override
    Configuration getConfiguration();

    <T> T getOriginalVersionOfObject(T obj);

    Collection<Class<? extends DBObject>> getPersistentClasses();

    @Override
    UserAsRole getUser();

    boolean isPersistent(Class persistentClass);

    /**
     * Merges a loaded collection into this factory's objects and returns the resulting list; it
     * may throw when the configuration does not match.
     */
    List mergeObjectsWithFactory(Collection newCollection, AbstractComparisonContext resetContext) throws ConfigurationException;

    List addObjectsToFactory(Collection newCollection, AbstractComparisonContext resetContext) throws ConfigurationException;

    Object newInstance(Class classToMake);

    @Override
    <TB extends DBObject> Collection<TB> readAllObjects(Class<TB> clazz);

    <TB extends DBObject> Collection<TB> readAllObjectsMaintainOriginalOrder(Class<TB> clazz);

    <TB extends DBObject> Collection<TB> readAllObjectsFromConfiguration(Configuration configuration, Class<TB> clazz);

    @Override
    <TB extends DBObject> Collection<TB> readAllObjectsFromConfiguration(Class<TB> clazz);

    <TB extends DBObject> Collection<TB> readAllObjectsWithName(Class<TB> clazz, String name);

    <TB extends DBObject> Collection<TB> readAllPartialObjectsWithName(Class<TB> clazz, String name);

    //this method is type-safe if you call it for classes that has the corresponding attribute with the matching type field set,
    //if you call it on a class where the literal of the attribute doesn't match your class literal, it will lead to exceptions
    //on refreshing
    <TB extends DBObject> Collection readAllObjectsWithAttribute(Class<TB> clazz, PrimitiveAttributeRef attributeRef, String attribute);

    //this method is type-safe if you call it for classes that has the corresponding attribute with the matching type field set,
    //if you call it on a class where the literal of the attribute doesn't match your class literal, it will lead to exceptions
    //on refreshing
    <TB extends DBObject> Collection<TB> readAllObjectsWithAttribute(Class<TB> clazz, String attributeName, Object attribute);

    /**
     * Restricts the query by name and by a single attribute value at once.
     */
    Collection readAllObjectsWithAttribute(Class clazz, String name, String attributeName, Object attribute);

    /*
     * The clazz parameter is redundant - if it is used, it should be checked whether it is consistent with Name
     */
    <TB> Collection<TB> readAllObjectsWithNameFromConfiguration(Class<TB> clazz, String name);

    <T extends DBObject> Collection<T> readAllObjectsWithIDs(Class<T> clazz, Collection<BigInteger> IDs);

    Collection readAllPartialObjects(Class clazz);

    Collection readAllPartialObjectsWithIDs(Class clazz, Collection<BigInteger> IDs);

    /**
     * Reads the stored state of an object that is already known, as distinct from the cached
     * state.
     */
    <T> T readObject(Object old);

    List<Review> readAllReviewsWithReminderDateUntilToday();

    boolean hasReviewsWithReminderDateUntilToday();

    <T> T refreshObject(T obj);

    /**
     * Frees the underlying session; the server factory does not log it out.
     */
    void release();

    void revertAndResume(boolean writeToDB);

    void setConfiguration(Configuration newConfig);

    /**
     * Counts the objects managed by this factory.
     */
    int size();

    void startRegister();

    @Override
    Collection<? extends IElement> getRootVersionsFromConfiguration();

    String getWindowTitle(String title);

    boolean isManagedClass(Class<?> clazz);

    public boolean isBaseline();

    public String getBaselineName();

    public BaselineControl getBaseline();

    Collection<Version> getUsersRights(User user);

    /**
     * Returns IndependentElementUserBased, one for each subject (aka Element) the logged in user is allowed to
     * participate in.
     */
    Collection<IndependentElementUserBased> getReviewUsersRights(User user);

    Collection<Modification<? extends HistoryOfChanges>> getModifications(User user);

    public <T> T lookupObject(T old);

    Collection<ReviewRequirementExportAttribute> computeNetworkDataTableElements();

    Collection<ConfigurationAssignment> readAllConfigurationAssignmentsFor(Configuration configuration);

    Collection<String> getAllTPChannelTypes();

    /**
     * When the flag is true, pending changes are written before the cache is cleared.
     */
    void clearCache(boolean writeToDB);

    String wrapTable(String tableName);

    PDUConstant readNextFreePDUConstant(boolean society, int pduid);

    List<ExportJob> readAllActiveExportJobs(User user, Timestamp timestamp);

    List<ExportJob> readAllExportJobsWithStatus(ExportStatus exportStatus);

    FunctionCatalogAttributes getAttributes();

    /**
     * Time read from the database, as opposed to getServerTime, which reads the application
     * server's clock.
     */
    Timestamp getDatabaseTime();

    Timestamp getServerTime();

    void setAttributes(FunctionCatalogAttributes attributes);

    /**
     * Opens a fresh unit of work, which is where subsequent registrations and changes are
     * collected.
     */
    void newUnitOfWork();

    boolean hasAccess(UserAsRole.ROLE permission);

    public void updateLastChanged();

	<T> Collection<T> readAllQuery(String QUERY,
			Class<T> clazz);

}
