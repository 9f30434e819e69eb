package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * List model that takes its elements from a factory search; indexOf compares partial objects
 * through that factory.
 */
public class FactorySubstringListModel extends AbstractListModel
{
   /**
    * Inner list with the objects to display in list. 
    */
   private transient Object[] listObjects = new Object[0];

   /**
    * Constructor
    */
   public FactorySubstringListModel()
   {
      super();
   }
    
   /** Removes all elements from the list. 
    */
   public void clearListData()
   {
      // The factory is cleared too, so indexOf after clearing fails with a null factory once the
      // list holds elements again.
      setFactory(null);
      int index = (this.getSize() - 1);
      this.listObjects = new Object[0];
      if (index >= 0)
         this.fireIntervalRemoved(this,0,index);
   }
   
   /**
    * @see javax.swing.ListModel#getElementAt(int)
    */
   public Object getElementAt(int i)
   {
      return this.listObjects[i];
   }
   
   
   /**
    * @return Returns the factory that is defining the data in the list model. 
    */
   private Factory getFactory()
   {
      return factory;
   }
   /** (non-Javadoc)
    * @see javax.swing.ListModel#getSize()
    */
   public int getSize()
   {
      return this.listObjects.length;
   }
   
   /**
    * Matches through the factory's partial comparison instead of equals; the factory must be set
    * whenever the list is not empty.
    */
   public int indexOf(Object elem)
   {
      for (int i = 0; i < this.listObjects.length; ++i)
      {
         if (this.getFactory().comparePartialObjects(this.listObjects[i], elem)) 
            return i;
      }
      return -1;
   }

   /**
    * Sets the factory.  
    * @param factory The factory to set.
    */
   private void setFactory(Factory factory)
   {
      this.factory = factory;
   }
    
   /**
    * Sets as list data the objects searched in the given factory for the given class and String.
    * 
    * @param factory  the factory to search in.
    * @param clazz    the class of the object family to search for. 
    * @param infix    a String to be used to filter the objects found.
    * @param configMode configuration or all elements modus.
    * @param pObjectFilter a specific filter to be used to forfine the results in the e.g. by substring search for names 
    *                       specified filtered collection.
    *                       If set to null, no specific filtering will be performed. 
    *                       The object filter must use the data contained in the given list model to reduce to the final
    *                       collection to be presented.
    */
   public void setListData(Factory factory, Class clazz, String infix, ConfigMode configMode, ObjectFilter pObjectFilter)
   {
      // Use the elementCache to already prefilter the list model by the 
      // complete configuration and the filter string. 
      this.setFactory(factory);
      Collection objects = ElementCache.getFilteredElements(
                                 factory,
                               clazz,
                                 infix,
                                 configMode);
      // Comparable element classes other than Signal are sorted and deduplicated through a
      // TreeSet; Signal keeps the order it has in the cache.
      if (Comparable.class.isAssignableFrom(clazz) && clazz != Signal.class)
      {
         objects = new TreeSet(objects);
      }
      // The filter works on the already narrowed and possibly sorted collection.
      if (pObjectFilter != null)
         objects = pObjectFilter.doFiltering(objects);
      
      this.setObjects(objects);
      
   }
   
   
   /**
    * Sets new elements to the object list model of the list.
    * 
    * @param objects collection with the new elements to set.
    */
   protected void setObjects(Collection objects)
   {
      
      // A null collection clears the list, which also drops the factory that setListData just set.
      if (objects != null)
      {
         this.listObjects = objects.toArray();
      }
      else
      {
         this.clearListData();
      }
      // An empty result still fires a change for 0..0 so listeners refresh.
      int index = (this.getSize() - 1);
      if (index >= 0)
      {
         this.fireContentsChanged(this,0,index);
      }
      else
      {
         this.fireContentsChanged(this,0,0);
      }

   }
   
   /**
    * @return All objects contained in the list.
    */
   public final Collection<?> getListObjects()
   {
      // Returns a fixed-size view backed by the internal array, not a copy.
      return (listObjects == null) ? Collections.EMPTY_LIST : Arrays.asList(listObjects);
   }

   /**
    * Factory to be used as reference. 
    */
   private Factory factory;
}
