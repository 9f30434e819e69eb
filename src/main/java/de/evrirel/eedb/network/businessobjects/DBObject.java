package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.util.DevelopmentError;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.OrderedList1;
import de.tellevo.util.CompareTo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.ConversionValue;
import org.eclipse.persistence.annotations.ObjectTypeConverter;
import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.mappings.AggregateObjectMapping;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * Booleans are stored as the strings "JA" and "NEIN"; fields referring to it use the name in
 * BOOLCONV.
 */
@ObjectTypeConverter(
		name=DBObject.BOOLCONV, 
		dataType=String.class, 
		objectType=Boolean.class,
		conversionValues={
			@ConversionValue(dataValue="NEIN", objectValue="false"), 
			@ConversionValue(dataValue="JA", objectValue="true")})
@SequenceGenerator(name="Seq",
sequenceName="SEQ_CONFIGASS$ID",
allocationSize=10)
@MappedSuperclass
public abstract
class DBObject implements IDBObject, Differentiable, Serializable {

	/**
	 * Adjusts the mappings of the persistent classes using it.
	 */
	public static class Customizer implements DescriptorCustomizer {
    	/**
    	 * Wraps both reflection failures in an unchecked exception so callers need no checked
    	 * handling.
    	 */
    	public static Field getField(Class<?> cl, String name) {
    		try {
				return cl.getDeclaredField(name);
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
    	}
    	
		@Override
		public void customize(ClassDescriptor descriptor) throws Exception {
			Class<?> cl = descriptor.getJavaClass();
			// Runs for every persistent class using this customizer, adjusting each mapping before
			// use.
			for (DatabaseMapping m : descriptor.getMappings()) {
				if (m.getAttributeName() != null) {
					try {
						// we need to find the real type!
						Field f = cl.getDeclaredField(m.getAttributeName());
						Class<?> type = f.getType();
						// convert lists to OrderedList
						if (m.isManyToManyMapping() || m.isOneToManyMapping()) {
							CollectionMapping cm = (CollectionMapping)m;
							// OrderedList fields get that exact collection class and are loaded
							// eagerly, since indirection would replace them with a lazy proxy of
							// another type.
							if (type == OrderedList.class || type == OrderedList1.class) {
								cm.useCollectionClass(type);
								cm.dontUseIndirection();
							}
						// use ValueHolder only on declared ValueHolderInterface type attributes
						} else if (
							(m.isOneToOneMapping() || m.isManyToOneMapping()) &&
							 ValueHolderInterface.class.isAssignableFrom(f.getType())
						) {
							((ForeignReferenceMapping)m).useBasicIndirection();
						}
					} catch (NoSuchFieldException ex) {
						
					}
				}
				// Aggregates are always instantiated, even when all their columns are null.
				if (m.isAggregateObjectMapping()) {
					// no null`s allowed
					AggregateObjectMapping aom = (AggregateObjectMapping)m;
					aom.setIsNullAllowed(false);
				}
			}
		}
	}
	
	protected final static Logger logger = Logger.getLogger(DBObject.class);

	public final static String BOOLCONV="BooleanConverter";// only to use in annotations!!!

	@Id
	@GeneratedValue(generator = "Seq")
	@Column(name = "ID")
	private BigInteger mId;

	/**
	 * Returns the ID of the database object.
	 * 
	 * @return the ID of the database object.
	 */
	public final BigInteger getId() {
		return mId;
	}

	/**
	 * sets the ID for this database object.
	 * 
	 * @param pId
	 */
	@Override
	public final void setId(BigInteger pId) {
		mId = pId;
	}

	protected final void resetId() {
		mId = null;
	}

	// Equal only for the same concrete class and either the same instance or equal non-null IDs;
	// two different unsaved objects are never the same.
	public final boolean isSame(DBObject pOtherObject) {
		boolean result = false;
		if (pOtherObject == null) {
			return result;
		}
		if (pOtherObject.getClass() != (this.getClass())) {
			return result;
		}

		// identical objects are equal
		if (this == pOtherObject) {
			result = true;

			// first a null check
		} else if (((this.getId() == null) && (pOtherObject.getId() != null))
				|| ((this.getId() != null) && (pOtherObject.getId() == null))) {
			logger.warn("one of two compared objects has ID null");

		} else if ((this.getId() != null) && (this.getId().equals(pOtherObject.getId()))) {
			result = true;
		}
		return result;
	}
	
	// Removes in place through the iterator, so col must support removal; elements without
	// IVisibility are kept.
	public static void removeInvisibleObjects(UserAsRole user, Collection<?> col) {
		Iterator<?> i = col.iterator();
		while (i.hasNext()) {
			Object t = (Object)i.next();
			if (t instanceof IVisibility && !((IVisibility)t).isAllowedToView(user)) {
				i.remove();
			}
		}
	}
	
	// Only Version objects the user does not manage are removed; all others stay.
	public static void removeUnmanagedObjects(UserAsRole user, Collection<?> col) {
		Iterator<?> i = col.iterator();
		while (i.hasNext()) {
			DBObject t = (DBObject)i.next();
			if (t instanceof Version && !((Version)t).isManager(user)) {
				i.remove();
			}
		}
	}

	// Orders by ID, then by identity hash as a tiebreak, e.g. for unsaved objects with null IDs.
	public int compareTo(DBObject rhs) {
		return CompareTo.lexCompareTo(getId(), rhs.getId(), System.identityHashCode(this), System.identityHashCode(rhs));
	}
	
	/**
	 * get the original object of the given object
	 * @return the original object, or null if obj is null
	 */
	public static <T> T getOriginal(IBNObject obj) {
		if (obj == null)
			return null;
		IBNObject.OriginalValueHolder holder = new IBNObject.OriginalValueHolder();
		obj.getOriginal(holder);
		return (T) holder.obj;
	}
	
	/**
	 * stores the original object in the holder; by default this object itself
	 */
	public void getOriginal(IBNObject.OriginalValueHolder holder) {
		holder.obj = this;
	}

	/**
	 * creates a <em>deep</em> copy of this one. The new object is added to the reg
	 * @param reg the registry in which the object will be registered.
	 * @return
	 */
	public DBObject copyDeep(ObjectRegistry reg) {
		return deepCopy(reg, new HashMap<DBObject, DBObject>());
	}
	
	// copyMap maps each original to its copy, so shared or cyclic references are copied once and
	// point to the same copy.
	protected DBObject deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		// this method MUST be overwritten in ALL classes where own members are inserted!!!
		DBObject deepCopy = copyMap.get(this);
		if (deepCopy == null) {
			DBObject copy = null;
			try {
				// The clone is shallow; subclasses with their own members must copy them here.
				copy = (DBObject)this.clone();
			} catch (CloneNotSupportedException ex) {
				throw new DevelopmentError(ex);
			}
			// The registered object, not the raw clone, is stored and returned.
			deepCopy = reg.registerNewObject(copy);
			copyMap.put(this, deepCopy);
		}
		return deepCopy;
	}
	
	/**
	 * is the element able to delete? maybe there are some attached objects without access to delete
	 * or another meaning...
	 */
	public boolean canBeDeletedByUser(Factory fct, HashSet<String> reasons) {
		// The reason is added to the caller's set; the result is false exactly when a reason was
		// added.
		if (this instanceof INotRemovableByUser) {
			reasons.add("Elemente dieses Typs können nicht gelöscht werden");
		}
		return !(this instanceof INotRemovableByUser);
	}
	
	public void copyValues(List<ConfigurableAttributeRef<?, ?>> refs, 
			Configuration srcCfg, Object trg, Configuration trgCfg, boolean ignoreInherit) {
		for (ConfigurableAttributeRef<?,?> ref : refs) {
			ref.copyValue(this, srcCfg, trg, trgCfg, ignoreInherit);
		}
	}
	
	public boolean hasSameId(BigInteger id) {
		// A null id never matches, even when this object's ID is also null.
		return id != null && id.equals(getId());
	}
}
