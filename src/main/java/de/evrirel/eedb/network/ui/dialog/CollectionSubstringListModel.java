package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * List model that filters a given collection by configuration, substring and user rights, and
 * holds the result as an array snapshot.
 */
public class CollectionSubstringListModel extends AbstractListModel
{
   /**
    * Inner list with the objects to display in list. 
    */
   private transient Object[] listObjects = new Object[0];

   private final boolean showOnlyEditableObjects;
   /** Constructor
    * 
    * @param showOnlyEditableObjects  TRUE, if all objects to be removed which are not editable by the user (like special nodes)
    *                                 FALSE, if all invisible nodes shall be removed. 
    */
   public CollectionSubstringListModel(boolean showOnlyEditableObjects)
   {
      super();
      this.showOnlyEditableObjects = showOnlyEditableObjects;
   }
    
   /** Removes all elements from the list. 
    */
   public void clearListData()
   {
      // The old size is taken before clearing, so the removal event covers the indices that
      // existed, e.g. 3 elements give the interval 0..2.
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
   
   
   /** (non-Javadoc)
    * @see javax.swing.ListModel#getSize()
    */
   public int getSize()
   {
      return this.listObjects.length;
   }
   
   

   /**
    * Filters the given objects in the current configuration by the given String and sets them as list data.
    * 
    * @param allObjects the objects to filter.
    * @param infix      a String to be used to filter the objects found.
    * @param configMode configuration or all elements modus.
    * @param user       the user whose rights restrict the objects shown.
    * @return the objects set as list data.
    */
   public Collection<?> setListData(Collection allObjects, String infix, ConfigMode configMode, UserAsRole user)
   {
      // Use the elementCache to already prefilter the list model by the 
      // complete configuration and the filter string. 
      Collection<?> objects = ElementCache.filterElements(
                              UIController.getConfiguration(),
                              allObjects,
                              infix,
                              configMode);
      
      // if the collection must be edited by the user later, 
      // remove from this collection all objects which the user is not allowed to edit. 
      if (showOnlyEditableObjects)
      {
          // The filtered collection is changed in place, so the returned collection is the same
          // one shown in the list.
          DBObject.removeUnmanagedObjects(user, (Collection<? extends DBObject>) objects); 
      }
      else // Otherwise remove all objects which user is not allowed to see
      {
         // Remove all DBObjects in the DBObjectList, which the user is not allowed to see
         DBObject.removeInvisibleObjects(user, objects);
      }

      this.setObjects(objects);
      return objects;
      
   }
   
   
   /**
    * Sets new elements to the object list model of the list.
    * 
    * @param objects collection with the new elements to set.
    */
   protected void setObjects(Collection<?> objects)
   {
      this.listObjects = objects.toArray();
      // An empty result still fires a change for 0..0 so listeners refresh even though no elements
      // remain.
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
   


}
