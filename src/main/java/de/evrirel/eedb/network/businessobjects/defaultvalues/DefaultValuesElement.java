/*
 * Persists a named group of default-value entries in the DEF_VALUES_ELEM table and owns those
 * entries. Entries are created or attached through this class, which sets each entry's back link
 * before putting it into the entry set. The entry set stays null until initializeAssociations
 * runs, so that call must come before any add, remove or read of the set. Because the mapping
 * cascades all operations and removes orphans, taking an entry out of the set also deletes it once
 * changes are persisted.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DefaultDifferentiable;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;
import de.tellevo.util.Assert;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "DEF_VALUES_ELEM")
@DiscriminatorValue("DefaultValuesElement")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class DefaultValuesElement extends DefaultDifferentiable implements IOwner {
   
   public static final String TABLE_MSG = "Botschaft/Frame/PDU";
   public static final String TABLE_CAN = "CAN";
   public static final String TABLE_FLEXRAY = "FlexRay";
   public static final String TABLE_ETHERNET = "Ethernet";
   
   public final static PrimitiveAttributeRef<String> NAME_REF = PrimitiveAttributeRef.create(DefaultValuesElement.class, "name", String.class);
   public final static PrimitiveAttributeRef<String> ATTRIBUTE_REF = PrimitiveAttributeRef.create(DefaultValuesElement.class, "attribute", String.class);
   /**
    * Sort keys are length first, then name. So "A2" (length 2) comes before "A10" (length 3),
    * although plain text order would put "A10" first.
    */
   private final static String[] SORT_ATTRIBUTES = new String[] { "length(name)","name" };
   
   @Column(name="NAME")
   private String name;
   
   @Column(name="ATTRIBUTE")
   private String attribute;
   
   @OneToMany(targetEntity=DefaultValuesEntry.class,mappedBy="valElement",cascade=CascadeType.ALL,orphanRemoval = true)
   private Set<DefaultValuesEntry> defValuesEntries;


   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
   
   public String getAttribute() {
      return attribute;
   }

   public void setAttribute(String attribute) {
      this.attribute = attribute;
   }

   /**
    * Replaces the entry set with a new empty one, so calling it on a loaded element drops the
    * entries it held.
    */
   public void initializeAssociations() {
      this.defValuesEntries = new HashSet<DefaultValuesEntry>();
   }
   
   public DefaultValuesEntry addDefaultValuesEntry() {
      DefaultValuesEntry defEntry = new DefaultValuesEntry();
      return addDefaultValuesEntry(defEntry);
   }
   
   /**
    * Sets the entry's back link to this element before adding it to the set. Returns the same
    * object, so the no-argument overload can hand back the instance it just created.
    */
   public DefaultValuesEntry addDefaultValuesEntry(DefaultValuesEntry defEntry) {
      Assert.isNotNull(defEntry);
      defEntry.primSetValElement(this);
      defValuesEntries.add(defEntry);
      return defEntry;
   }

   public void removeDefaultValuesEntry(DefaultValuesEntry defEntry) {
      Assert.isNotNull(defEntry);
      defValuesEntries.remove(defEntry);
   }

   public Set<DefaultValuesEntry> getDefValuesEntries() {
      return defValuesEntries;
   }
   
   @Override
   public String[] getDiffAttributes() {
      return null;
   }
   
   /**
    * Returns the shared array itself, not a copy, so writing into the result changes the sort
    * order for every caller.
    */
   public static String[] sortBy() {
      return SORT_ATTRIBUTES;
   }

}
