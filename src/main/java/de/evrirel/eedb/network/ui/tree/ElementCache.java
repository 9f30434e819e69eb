package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * ElementCache stores collections of database objects to prevent extra calls to <br>
 * Factory TODO: rename into Cache
 */
public final class ElementCache // TODO: Cache-zuständigkeit prüfen, auch fernab von ElementTree ???
{
   /**
    * The cache is one process-wide instance reached only through static methods, and nothing in
    * the class synchronizes access to it.
    */
   private static ElementCache                 instance = new ElementCache();
   /**
    * The state is 0 (clean), RELOAD or UPDATE, and the next getElements call consumes it; RELOAD
    * takes priority over UPDATE.
    */
   private static final int                    RELOAD = 1;
   private static final int                    UPDATE = 2;

   private static final String                 REGEX_PREFIX= "regex:";
   
   private HashMap<Class<?>, UnmodifiableList> map      = new HashMap<Class<?>, UnmodifiableList>();

   private int                                 state    = 0;

   /**
    * This list keeps callers from changing a cached collection through the public add and remove
    * methods. The cache itself changes it only through privAdd, privRemove, insertSorted and set,
    * and set is left public.
    */
   private static final class UnmodifiableList extends ArrayList
   {
      /**
       * A single shared instance is thrown every time, so its stack trace shows where it was
       * created, not where the call was made.
       */
      private static final UnsupportedOperationException UNSUPPORTED_EXCEPTION = new UnsupportedOperationException("Don't touch the ElementCache, stupid !");

      private UnmodifiableList(Collection<?> objs)
      {
         super(objs);
      }

      @Override
      public boolean add(Object e)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      @Override
      public boolean remove(Object o)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      @Override
      public boolean removeAll(Collection c)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      @Override
      public boolean addAll(Collection c)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      @Override
      public boolean addAll(int index, Collection c)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      @Override
      public boolean retainAll(Collection c)
      {
         throw UNSUPPORTED_EXCEPTION;
      }

      private boolean privAdd(Object e)
      {
         return super.add(e);
      }

      private boolean privRemove(Object o)
      {
         return super.remove(o);
      }

      /**
       * Keeps the list ordered by toString compared case-insensitively, and ignores an element
       * that contains() already finds. With "beta" and "Delta" in the list, "alpha" goes in at
       * index 0 and "zeta" goes at the end.
       */
      private void insertSorted(Object o)
      {
         if(contains(o))
         {
            return;
         }
         
         for (int i = 0; i < size(); i++)
         {
            // schieb nach links
            if (o.toString().toLowerCase().compareTo(get(i).toString().toLowerCase()) < 0)
            {
               super.add(i, o);
               return;
            }
         }
   
         // letzter in der Liste
         super.add(o);
      }

   }

   private ElementCache()
   {
      super();
   }

   /**
    * Every AbstractDataType subclass shares one entry, so asking for any data type returns all
    * data types together.
    */
   private static Class<?> getClass4Map(Class<?> clazz)
   {
      // alle Unterklassen von AbstractDataType werden unter einem gemeinsamen Schlüssel abgelegt
      if (AbstractDataType.class.isAssignableFrom(clazz))
      {
         return AbstractDataType.class;
      }

      return clazz;
   }

   private static UnmodifiableList privGet(Class<?> clazz)
   {
      clazz = getClass4Map(clazz);
      return instance.map.get(clazz);
   }

   private static void privPut(Class<?> clazz, UnmodifiableList list)
   {
      clazz = getClass4Map(clazz);
      instance.map.put(clazz, list);
   }

   /**
    * Returns a collection of all objects of the given class object.
    * 
    * @param <TB>
    * @param clazz
    * @return objByClass
    */
   @SuppressWarnings("unchecked")
   public static <TB> Collection<TB> getElements(Class<TB> clazz, Factory f)
   {
      // A pending RELOAD drops every cached class, and the requested class is then read again
      // below.
      if (instance.state == RELOAD)
      {
         instance.resetMap();
         instance.state = 0;
      }

      // UPDATE refreshes only the class requested by this call, then clears the flag, so other
      // cached classes are not refreshed.
      if (instance.state == UPDATE)
      {
         updatePartialObjects(clazz, f);
         instance.state = 0;
      }

      // In the MOST editor the class is read from the factory on every call, so the cache never
      // serves it.
      if (privGet(clazz) == null || ApplicationContext.isMOSTEditor())
      {
         loadPartialObjects(clazz, f);
      }

      return (Collection<TB>) privGet(clazz);
   }

   /**
    * Returns the object from the element cache which is the same as the given parameter.
    * If such an object is not cached, null is returned.
    * 
    * @param <T>
    * @param element The object to match.
    * @return The object from the cache or null.
    */
   @SuppressWarnings("unchecked")
   public static <T> T getPartialElement(T element, Factory f)
   {
      T result;
      // Loads the whole collection for the element's class, so the lookup can trigger a factory
      // read. The match uses DBObject.isSame, not equals, and the search is linear.
      Collection<T> elements = (Collection<T>) getElements(element.getClass(), f);

      for (T o : elements)
      {
         if (((DBObject)o).isSame((DBObject)element))
         {
            result = o;
            return result;
         }
      }
      return null;
   }

   /**
    * Returns a collection containing all elements of the given collection that have been replaced by equal elements already in the cache.
    * 
    * @param <TB>
    * @param elements The collection of objects to search for.
    * @return A new collection containing either the element from the first {@code elements} collection or optionally a from the cache.
    */
   public static <TB extends Version> Collection<TB> getPartialElements(Collection<TB> elements, Factory f)
   {
      @SuppressWarnings("unchecked")
      final Collection<TB> result = new HashSet<TB>();
      for (TB e : elements)
      {
         TB e_match = getPartialElement(e, f);
         result.add(e_match != null ? e_match : e);
      }
      return result;
   }

   private static void loadPartialObjects(Class<?> clazz, Factory f)
   {
      Collection< ? > objs = f.readAllPartialObjects(clazz);
      // The list that is stored contains only the objects this factory's user is allowed to see.
      DBObject.removeInvisibleObjects( f.getUser(), objs);

      privPut(clazz, new UnmodifiableList(objs));
   }

   public static void registerNewObject(DBObject e, Factory f)
   {
      Collection elements = privGet(e.getClass());

      if (elements == null)
      {
         loadPartialObjects(e.getClass(), f);
      }

      // Loading first guarantees the entry exists, so the new object is added into the complete
      // sorted list rather than into an empty one.
      privGet(e.getClass()).insertSorted(e);
   }

   public static void removeFromCache(Factorable o, Factory f)
   {
      // Nothing happens if this class was never loaded, because there is no cached list to remove
      // from.
      if (o != null && privGet(o.getClass()) != null)
      {
         @SuppressWarnings("unchecked")
         Factorable partialElement = getPartialElement(o, f);
         // remove the object we received from the UI, or remove its copy in the cache (if any operation gave us the same object ?!?)
         if (partialElement == null || ! privGet(o.getClass()).privRemove(partialElement))
         {
            // UNDONE: PENDING - Was ist, wenn man irgendeinen Kram retrieved hat, die Factory ihn aber nicht mehr kennt ???
            privPut(o.getClass(), null);
         }
      }
   }

   /**
    * Updates all objects of the given class which are in the cache without reloading them.
    * 
    * @param clazz The class to update.
    */
   private static void updatePartialObjects(Class<?> clazz, Factory f)
   {
      UnmodifiableList elements = privGet(clazz);

      if (elements == null)
      {
         loadPartialObjects(clazz, f);
      } else
      {
         // Each entry is replaced in place with the factory's current object through set. Objects
         // the factory no longer knows (lookup returns null) stay in the list unchanged.
         for (Object po : elements)
         {
            Object o = f.lookupObject(po);
            if (o != null)
            {
               elements.set(elements.indexOf(po), o);
            }
         }
      }
   }

   public static Collection<?> getFilteredElements(Factory f, Class<?> clazz, String filter, ConfigMode configMode)
   {
      return filterElements(f.getConfiguration(), getElements(clazz, f), filter, configMode);
   }

   public static Collection<?> getFilteredElementsByAttribute(Factory f, Class<?> clazz, String getterName, String filter, ConfigMode configMode) throws SecurityException, IllegalArgumentException, NoSuchMethodException,
   IllegalAccessException, InvocationTargetException
   {
      return filterElementsByAttribute(f.getConfiguration(), getElements(clazz, f), getterName, filter, configMode);
   }

   public static void markReload()
   {
      instance.state = RELOAD;

   }

   // TODO: a collection of objects should save time for markUpdate too ...
   public static void markUpdate()
   {
      // UPDATE never replaces a pending RELOAD, because RELOAD already covers it.
      if (instance.state == 0)
      {
         instance.state = UPDATE;
      }
   }

   public static boolean needsReload()
   {
      return instance.state == RELOAD;
   }

   public static Collection filterElements(Configuration c, Collection elements, String filter, ConfigMode configMode)
   {
      // An empty filter skips the name filter, and only the configuration filter is applied.
      if (StringUtilities.notEmpty(filter))
      {
         return filterConfig(c, filterName(elements, filter), configMode);
      } else
      {
         return filterConfig(c, elements, configMode);
      }
   }

   public static Collection filterElementsByAttribute(Configuration c, Collection elements, String getterName, String filter, ConfigMode configMode) throws SecurityException, IllegalArgumentException, NoSuchMethodException,
   IllegalAccessException, InvocationTargetException
   {
      // With no getter name this falls back to the name filter. A getter that does not exist, or
      // that returns something other than a String, throws.
      if (StringUtilities.notEmpty(getterName))
      {
         return filterConfig(c, filterAttribute(elements, getterName, filter), configMode);
      } else
      {
         return filterElements(c, elements, filter, configMode);
      }
   }

   /**
    * Filters elements from cache by a string. Such an element matches the filter if:<br>
    * element: is of type 'INameable' or 'CommunicationPortRequirement' or neither based <br>
    * result: list of the field corresponding to the element type (see above) which matches the filter<br>
    * matching: via StringUtilities.matches or matching by RegEx<br>
    * (RegEx prefix: 'regex:')<br>
    * 
    * @param elements
    * @param filter
    * @return list of matching elements
    */
   public static Collection filterName(Collection elements, String filter)
   {
      final Collection filtered = new java.util.ArrayList();

      for (final Object o : elements)
      {
         final Collection<String> stringsToCheck = new java.util.HashSet<String>();

         // The candidate strings are the name, or the extended name, or toString, plus the hex
         // protocol ID when the object has one. The element matches if any one of them matches.
         if (o instanceof INameable)
         {
            stringsToCheck.add(((INameable) o).getName());
         } else if (o instanceof CommunicationPortRequirement)
         {
            stringsToCheck.add(((CommunicationPortRequirement) o).getExtendedName());
         } else
         {
            stringsToCheck.add(o.toString());
         }

         if (o instanceof ApplicationProtocolable)
         {
            stringsToCheck.add(((ApplicationProtocolable)o).getProtocolIdAsHexString());
         }
         for (final String s : stringsToCheck )
         {
            if(matchesFilter(s, filter) )
            {
               filtered.add(o);
               break;
            }
         }
      }

      return filtered;
   }
   
   public static boolean matchesFilter(String s, String filter)
   {
      // The bare string "regex:" is not treated as a regex and goes to the plain matcher. A regex
      // has to match the whole string, because Pattern.matches is used.
      final boolean useRegexp = (filter.startsWith(REGEX_PREFIX) && filter.length() > REGEX_PREFIX.length());

      if (useRegexp)
      {
         try
         {
            return Pattern.matches(filter.substring(REGEX_PREFIX.length(), filter.length()), s);
         } catch (final PatternSyntaxException e)
         {
            // ungültiger RegEx-Filter: kein Treffer
         } catch (final IndexOutOfBoundsException e)
         {
            LOG.logger().debug("Fehler bei  der Eingabe vom RegEx-Filter " + filter);
         }
         // invalid regex
         return false ;
      }
      return StringUtilities.matches(s, filter);
   }

   private static Collection filterAttribute(Collection elements, String getterName, String filter) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
   InvocationTargetException
   {
      Collection filtered = new java.util.ArrayList();
      for (Object o : elements)
      {
         // Only INameable elements can pass, and the value must start with the filter according to
         // StringUtilities.startsWith.
         if (o instanceof INameable && StringUtilities.startsWith(getValue(o, getterName), filter))
         {
            filtered.add(o);
         }
      }
      return filtered;
   }

   private static String getValue(Object o, String getterName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
   {
      Method m = o.getClass().getMethod(getterName);
      return (String) m.invoke(o);
   }

   private static Collection filterConfig(Configuration c, Collection elements, ConfigMode configMode)
   {
      // With no configuration, or with mode ALL, the input collection itself is returned and not a
      // copy. Elements that are not IConfigurable always pass.
      if ((c != null) && (configMode != ConfigMode.ALL))
      {
         Collection filteredElements = new java.util.ArrayList();
         for (Object o : elements)
         {
            if (o instanceof IConfigurable)
            {
               if (!((IConfigurable) o).isInConfiguration(c))
               {
                  continue;
               }
            }
            filteredElements.add(o);
         }
         return filteredElements;
      } else
      {
         return elements;
      }
   }

   private void resetMap()
   {
      // A new map is installed rather than the old one being cleared, so a list a caller already
      // holds keeps its old contents.
      map = new HashMap<Class<?>, UnmodifiableList>();
   }

   /**
    * Returns name and number of the given version. If the number is empty in the configuration of the factory,
    * the registered configuration is used instead.
    * @param element
    * @param f
    * @return name and number, or null if element or factory is null
    */
   public static String getNameAndNumber(IVersion element, Factory f)
   {
      if (element != null)
      {
         if (f != null)
         {
            // When this factory's configuration gives no number, the registered configuration is
            // used, so that a number can still be shown.
            if (StringUtilities.isEmpty(element.getNumber(f.getConfiguration())))
            {
               return element.getNameAndNumber(UIController.getConfigurationRegistered());
            }
            return element.getNameAndNumber(f.getConfiguration());
         }
      }

      return null;
   }

   @SuppressWarnings("unchecked")
   public static void resetTransientData()
   {
      for (Collection< ? extends Object> coll : instance.map.values())
      {
         // Entries are null after removeFromCache has cleared a class.
         if (coll == null)
         {
            continue;
         }

         for (Object e : coll)
         {
            if (e instanceof ITransientData)
            {
               ((ITransientData) e).resetTransientData();
            }
         }
      }
   }
}
