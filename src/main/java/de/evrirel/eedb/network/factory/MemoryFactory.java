/*
 * Keeps business objects in memory, one MemoryObjectFactory store per class named by
 * getAllPersistentClasses, and answers the factory interface from these stores without a database.
 * Registering or creating an object puts it into the store for its exact runtime class. Objects of
 * unlisted classes, and the shared CONTEXT_CONFIG, are not stored. Reads walk the listed classes
 * and merge the stores of every class assignable to the requested type, narrowed by the current
 * configuration where that applies. Commits and units of work only notify listeners, and most ID,
 * time and query lookups return empty results, null or the argument itself.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MemoryFactory extends AbstractFactory {

	/**
	 * Konfiguration, bei der alles gespeichert ist. Wird beim Erzeugen der
	 * Factory gesetzt.
	 */
	public static final Configuration CONTEXT_CONFIG = new Configuration(
					"keine Konfiguration");

	/**
	 * Maps each exact class to its store. Keys come only from newObjectFactory, so a lookup by a
	 * class that is not listed returns null, and objects of that class are silently not kept.
	 */
	private final Map<Class, MemoryObjectFactory> objectFactories;

	public MemoryFactory(IFactoryController controller) {
		super(controller);

		// Must be created before initialize(), which fills this map through getAllPersistentClasses()
		// while the subclass constructor has not yet run; that is why the subclass returns a
		// static list.
		this.objectFactories = new HashMap<Class, MemoryObjectFactory>(20);
		initialize();
		// registerObject leaves CONTEXT_CONFIG out of the stores, so here it only becomes the
		// current configuration. Later queries compare against it by identity to mean that no
		// configuration filter applies.
		setConfiguration(registerObject(CONTEXT_CONFIG));
	}
	
	/**
	 * Stores an object under its exact runtime class. An object whose class has no store, or the
	 * shared CONTEXT_CONFIG, is dropped without error, and a null object fails on getClass.
	 */
	private void addObject(Object object) {
		MemoryObjectFactory objectFactory = forClass(object.getClass());
		if ((objectFactory != null) && (object != CONTEXT_CONFIG)) {
			objectFactory.addObject(object);
		}
	}

	/**
	 * startRegister does nothing in this class, so only the commit at the end has an effect.
	 * Objects are added one by one and stay added if a later one throws.
	 */
	public void addObjectsInTransaction(Collection collection) {
		startRegister();

		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			addObject( iterator.next());
		}

		commitAndNew();
	}

	/** The classes whose objects are kept: those of getPersistentClasses and any the jobs keep beside them. */
	public abstract Collection<Class<? extends DBObject>> getAllPersistentClasses();

	/**
	 * Nothing is written anywhere because the objects already live in memory, so a commit only
	 * tells listeners. The notify flag is ignored here, unlike in commitAndResume.
	 */
	@Override
	public boolean commitAndNew(boolean notify) {
		notifyCommit();
		return true;
	}

	@Override
	public void newUnitOfWork() {
		notifyCommit();
	}


	public boolean commitAndResume() {
		return commitAndResume(true);
	}

	@Override
	public boolean commitAndResume(boolean notify) {
		if (notify)
			notifyCommit();
		return true;
	}

	/**
	 * Compares by identity. getOriginalVersionOfObject, readObject, refreshObject and lookupObject
	 * all hand back their argument, so this class makes no separate copies to compare.
	 */
	@Override
	public boolean comparePartialObjects(Object o1, Object o2) {
		return o1 == o2;
	}

	@Override
	public void deleteObject(Factorable obj) throws ReleaseException {
		deleteObjectWithoutNotify(obj);
		notifyDelete( obj);
	}

	/**
	 * releaseCheck runs first and may throw ReleaseException before anything changes. The object
	 * leaves its class store only after release returns. An object of an unlisted class is
	 * released but not removed.
	 */
	@Override
	public void deleteObjectWithoutNotify(Factorable obj) throws ReleaseException {
		obj.releaseCheck(getUser(), this);
		obj.release(this);
		final MemoryObjectFactory objectFactory = forClass(obj.getClass());
		if (objectFactory != null) {
			objectFactory.deleteObject( obj);
		}
	}
	
	private MemoryObjectFactory forClass(Class classname) {
		return objectFactories.get( classname);
	}

	@Override
	public <T> T getOriginalVersionOfObject(final T workingClone) {
		return workingClone;
	}
	
	public abstract Collection<Class<? extends DBObject>> getPersistentClasses();

	/**
	 * The release check in deleteObjectWithoutNotify runs as this fixed administrator role.
	 */
	public UserAsRole getUser() {
		return User.ADMINISTRATOR;
	}
	
	private void initialize() {
		for (Class clazz: getAllPersistentClasses()) {
			newObjectFactory( clazz);
		}
	}

	@Override
	public Object hasAnyReferenceTo(Object obj) {
		// Only users are checked. The first Version, in readAllObjects order, whose members
		// contain the user is returned. Any other object, or a user who is in no version, gives
		// null.
		if ( obj instanceof User ) {
			final User user = (User) obj;
			for (Object element : readAllObjects(Version.class)) {
				final Version version = (Version) element;
				if ( version.getMembers().contains( user ) )
					return version;
			}
		}
		return null;
	}

	@Override
	public boolean isFileBased() {
		return true;
	}

	/**
	 * Creates the object through the public no-argument constructor and stores the result. Any
	 * failure, for example an abstract class, prints the stack trace and returns null instead of
	 * throwing.
	 */
	@Override
	public Object newInstance(Class elementClass) {
		Object		object;
		
		try {
			object	= elementClass.newInstance();
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		
		addObject( object);
		return object;
	}

	/**
	 * Meldet eine Klasse an und instantiiert für diese Klasse eine 
	 * MemoryObjectFactory. Sollte in subclasses für alle gespeicherten Klassen
	 * aufgerufen werden.
	 * 
	 * @param classname
	 */
	protected void newObjectFactory(Class classname) {
		objectFactories.put( classname, new MemoryObjectFactory( classname));
	}

	/**
	 * Liest und liefert alle Objekte, wenn ihr Typ dem Parameter <tt>elementClass</tt>
	 * entspricht.
	 * @param elementClass
	 * @return Alle Objekte dieses Typs oder einen Subtyps.
	 */
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjects(Class<TB> elementClass) {
		// Asking for DBObject gathers every listed store, and asking for a listed class also
		// gathers its listed subclasses. Each store's part comes out sorted through its TreeSet,
		// so its elements must be Comparable. The parts follow the order of
		// getAllPersistentClasses.
		final Collection<TB> objects = new ArrayList<TB>();

		for (Class<? extends DBObject>  persistentClass : getAllPersistentClasses()) {
			
			if ( elementClass.isAssignableFrom(persistentClass )) {
				MemoryObjectFactory objectFactory = forClass(persistentClass);
				if (objectFactory != null) {
					objects.addAll( objectFactory.readAllObjects());
				}
			}
		}
		return objects;
	}

	@Override
	public <TB extends DBObject> Collection<TB> readAllObjectsMaintainOriginalOrder(Class<TB> elementClass) {
		final Collection<TB> objects = new ArrayList<TB>();

		for (Class<? extends DBObject>  persistentClass : getAllPersistentClasses()) {
			
			if ( elementClass.isAssignableFrom(persistentClass )) {
				MemoryObjectFactory objectFactory = forClass(persistentClass);
				if (objectFactory != null) {
					// Same selection as readAllObjects, but each class's objects keep their
					// insertion order and are not sorted.
					objects.addAll( objectFactory.readAllObjectsMaintainOrder());
				}
			}
		}
		return objects;
	}

	@Override
	public List<Review> readAllReviewsWithReminderDateUntilToday() {
		Date now = new Date(); 
		
		List<Review> lReminderReviews = new ArrayList<Review>();
		
		for (Review lReview : this.readAllObjects(Review.class)) {		
			 // Strictly before now: a review without a reminder is skipped, and a reminder set to
			 // this exact instant is not yet due.
			 if ((lReview.getReminder() != null) && lReview.getReminder().before(now))
				lReminderReviews.add(lReview);
		 }
	
		return lReminderReviews;
	}
	
	
	
	public boolean hasReviewsWithReminderDateUntilToday() {
		return !readAllReviewsWithReminderDateUntilToday().isEmpty();
	}

	
	
	
	public boolean hasNewSBTImportFiles(Factory _factory) {
		return false;
	}

	@Override
	public Collection<? extends IElement> getRootVersionsFromConfiguration() {
		// A null current configuration and CONTEXT_CONFIG both fall back to the root elements of
		// CONTEXT_CONFIG.
		if (getConfiguration() != null && getConfiguration() != CONTEXT_CONFIG) {
			return getConfiguration().getRootElements(this);
		} else {
			return CONTEXT_CONFIG.getRootElements(this);
		}
	}

	@Override
	public Collection readAllObjectsFromConfiguration(Configuration cfg, Class elementClass) {
		// The filter applies only when the class can belong to a configuration and cfg is not the
		// shared CONTEXT_CONFIG. Otherwise every stored object of the class is returned.
		if(Configuration.canBePartOfAConfiguration(elementClass) && cfg != CONTEXT_CONFIG) {
			return cfg.getIntersectionOfElements(readAllObjects(elementClass));
		} else {
			return readAllObjects(elementClass);
		}
	}

	@Override
	public Collection readAllObjectsFromConfiguration(Class elementClass) {
		return readAllObjectsFromConfiguration(getConfiguration(), elementClass);
	}

	@Override
	public Collection readAllObjectsWithName(Class elementClass, String name) {
		Collection allObjects = readAllObjectsFromConfiguration(elementClass);
		Collection filteredObjects = new ArrayList();
		Iterator objectIter = allObjects.iterator();
		while(objectIter.hasNext()) {
			// Every object read must implement Nameable, or this cast throws ClassCastException.
			Nameable namedObject = (Nameable) objectIter.next();
			// A null name matches exactly the objects whose getName() is null.
			// readAllObjectsWithNameFromConfiguration returns nothing for a null name instead.
			if(namedObject.getName() == null && name == null || (namedObject.getName() != null && namedObject.getName().equals(name))) {
				filteredObjects.add(namedObject);
			}
		}
		return filteredObjects;
	}

	@Override
	public Collection readAllPartialObjectsWithName(Class objectClass, String name) {
		return readAllObjectsWithName(objectClass, name);
	}

	@Override
	public Collection readAllObjectsWithAttribute(Class elementClass, PrimitiveAttributeRef attributeName, String name) {
		// No attribute filter is applied in memory: all three overloads return every object of the
		// class.
		return readAllObjects(elementClass);
	}
	
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjectsWithAttribute(Class<TB> elementClass, String attributeName, Object name) {
		return readAllObjects(elementClass);
	}

	@Override
	public Collection readAllObjectsWithAttribute(Class elementClass, String table, String column, Object value) {
		return readAllObjects(elementClass);
	}
	
	@Override
	public Collection readAllObjectsWithNameFromConfiguration(Class elementClass, String name) {
		Collection allObjects = readAllObjectsFromConfiguration(elementClass);
		Collection filteredObjects = new ArrayList();
		Iterator objectIter = allObjects.iterator();
		while(objectIter.hasNext()) {
			Nameable namedObject = (Nameable) objectIter.next();
			// Objects without a name are skipped.
			if(namedObject.getName() != null && namedObject.getName().equals(name)) {
				filteredObjects.add(namedObject);
			}
		}
		return filteredObjects;
	}
	
	@Override
	public Collection readAllPartialObjects(Class elementClass) {
		return readAllObjects(elementClass);
	}
	
	@Override
	public Collection readAllPartialObjectsWithIDs(Class elementClass, Collection<BigInteger> ids) {
		// readAllObjectsWithIDs always returns an empty set here, so this does too.
		return readAllObjectsWithIDs(elementClass, ids);
	}
	
	@Override
	public <T> T readObject(Object object) {
		return (T) object;
	}

	@Override
	public <T> T refreshObject(T object) {
		return object;
	}

	@Override
	public <T> Collection<T> registerAllObjects(Collection<T> objs) {
		for (T t : objs) {
			registerObject(t);
		}
		return objs;
	}

	@Override
	public <T> T registerNewObject(T obj) {
		// Unlike registerObject there is no null check here, so a null argument fails in
		// addObject.
		addObject((Object) obj);
		return obj;
	}

	@Override
	public <T> T registerObject(T obj) {
		if (obj == null)
			return null;
		addObject((Object) obj);
		return obj;
	}

	@Override
	public void release() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void revertAndResume(boolean notify) {
	}

	@Override
	public void startRegister() {
	}

	@Override
	public Collection<Version> getUsersRights(User user) {
		// No rights or modifications are kept in memory, so these three lookups give empty sets
		// for any user.
		return Collections.emptySet();
	}
	
	@Override
	public Collection<IndependentElementUserBased> getReviewUsersRights(User user) {
		return Collections.emptySet();
	}

	@Override
	public Collection<Modification<? extends HistoryOfChanges>> getModifications(User user) {
		return Collections.emptySet();
	}

	@Override
	public boolean isManagedClass(Class<?> cl) {
		return isPersistent(cl);
	}

	@Override
	public <T> T lookupObject(T obj) {
		return obj;
	}
	
	public boolean isExportable(String revItemName, String attrName) {
		// The first stored setting that matches both names decides, in readAllObjects order. With
		// no matching setting, the attribute counts as exportable.
		for(ReviewRequirementExportAttribute rrExpAttr: this.readAllObjects(ReviewRequirementExportAttribute.class)){
			if ( rrExpAttr.getReviewItemName().equals( revItemName ) &&
				 rrExpAttr.getAttributeName().equals( attrName ) ) {
				
				return rrExpAttr.getExport();
			}
		}
		return true;
	}

	@Override
	public Collection<ReviewRequirementExportAttribute> computeNetworkDataTableElements() {
		Collection<ReviewRequirementExportAttribute> result = new ArrayList<ReviewRequirementExportAttribute>();
		
		Collection<Review> revs = readAllObjects(Review.class);
		for (Review rev: revs) {
			for(ReviewVersion revVer: rev.getReviewVersions()){
				for(Interface inter: revVer.getInterfaces()){
					for(ReviewSubtitle revSub: inter.getReviewSubtitles()){
						for(ReviewItem revItem: revSub.getReviewItems()){
							for(ReviewItemAttributeValue revAttr: revItem.getReviewItemAttributeValues()){
								ReviewRequirementExportAttribute revPairs = new ReviewRequirementExportAttribute();
								revPairs.setReviewItemName(revItem.getName());
								revPairs.setAttributeName(revAttr.getName());
								result.add(revPairs);
							}
						}
					}
				}	
			}
		}
		return result;
	}

	@Override
	public Collection<ConfigurationAssignment> readAllConfigurationAssignmentsFor(Configuration cfg) {
		Collection<ConfigurationAssignment> res = new ArrayList<ConfigurationAssignment>();
		// Only the classes from getPersistentClasses that are assignable to Element are scanned,
		// not the extra ones from getAllPersistentClasses.
		for (Class<? extends DBObject> cl: getPersistentClasses()) {
			if (Element.class.isAssignableFrom(cl)) {
				for (Element e: readAllObjects((Class<? extends Element>) cl)) {
					for (ConfigurationAssignment ca: e.getAllConfigurationAssignments()) {
						// Configurations are compared by identity, not by equals.
						if (ca.getConfiguration() == cfg) res.add(ca);
					}
				}
			}
		}
		return res;
	}
	
  
  @Override
  public void clearCache(boolean commit) {
  }
  
  /**
   * No database or server stands behind this factory, so this method and the lookups that follow
   * return nothing, null or an empty set.
   */
  @Override
  public PDUConstant readNextFreePDUConstant(boolean useStatic, int length) {
    return null;
  }

  @Override
  public Timestamp getDatabaseTime() {
    return null;
  }

  @Override
  public Timestamp getServerTime() {
    return null;
  }
  
	@Override
	public <T extends IDBObject> T readObjectWithID(Class<T> elementClass, BigInteger id) {
		return null;
	}
	
	@Override
  public <T extends DBObject> Collection<T> readAllObjectsWithIDs(Class<T> elementClass, Collection<BigInteger> ids) {
    return Collections.<T> emptySet();
  }

	/**
	 * Export jobs are not tracked here, and both lookups return null rather than an empty list.
	 */
	@Override
	public List<ExportJob> readAllActiveExportJobs(User user, Timestamp finishDate) {
	  return null;
	}

  @Override
  public List<ExportJob> readAllExportJobsWithStatus(ExportStatus exportStatus) {
    return null;
  }

	@Override
	public void updateLastChanged() {
	}
	
	@Override
	public <T> Collection<T> readAllQuery(String sqlSelect, Class<T> refClass) {
		// SQL is not run in memory, so any query yields an empty list.
		return Collections.emptyList();
	}

	@Override
	public String wrapTable(String table) {
		// There is no database to map table names for, so the name is returned unchanged.
		return table;
	}

}
