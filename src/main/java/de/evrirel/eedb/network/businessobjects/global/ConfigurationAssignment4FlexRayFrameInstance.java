package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Inheritable configuration assignments of {@link FlexRayFrameInstance}.
 */
@Entity
@Table(name = "E_BUS_FRAME_CA")
@DiscriminatorValue("FlexRayFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4FlexRayFrameInstance
      extends ConfigurationAssignment4FrameInstance {

   /**
    * The absolute scheduled timings of the {@link FlexRayFrameInstance}
    * in the context of this configuration assignment.
    */
   public static final InheritableAttributeRef<Collection<AbsolutelyScheduledTiming>, InheritableCollection<AbsolutelyScheduledTiming>> ASTS_REF =
         InheritableAttributeRef
               .createIAR(ConfigurationAssignment4FlexRayFrameInstance.class,
                          "absolutelyScheduledTimings", InheritableCollection.class);

   /**
    * Whether the {@link AbsolutelyScheduledTiming} objects are inherited.
    */
   @Column(name = "INHERIT_ASTS")
   @Convert("BooleanConverter")
   private boolean inheritAsts = true;

   
   /**
    * Bidirectional mapping to the {@link AbsolutelyScheduledTiming} objects.
    * Zero-or-many mapping.
    */
   @OneToMany(targetEntity = AbsolutelyScheduledTiming.class,
      mappedBy = "backFlexRayFrameInstance", cascade = CascadeType.ALL, orphanRemoval = true)
   private Set<AbsolutelyScheduledTiming> absolutelyScheduledTimings;


   /**
    * The set must exist before copy or setAbsolutelyScheduledTimings iterate over it.
    */
   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      this.absolutelyScheduledTimings = new HashSet<AbsolutelyScheduledTiming>();
   }


   /**
    * Each timing is copied deeply and pointed back at the new assignment, so the copy owns its own
    * timings. The inheritAsts flag is not copied here.
    */
   @Override
   public ConfigurationAssignment4FlexRayFrameInstance copy(ObjectRegistry reg,
         Map<VersionPart, VersionPart> copyMap) {
      final ConfigurationAssignment4FlexRayFrameInstance copy =
            (ConfigurationAssignment4FlexRayFrameInstance) super.copy(reg, copyMap);
      
      // copy all absolutely scheduled timings
      for (final AbsolutelyScheduledTiming ast : this.absolutelyScheduledTimings) {
         final AbsolutelyScheduledTiming astCopy = (AbsolutelyScheduledTiming) ast.copy(reg, copyMap);
         copy.absolutelyScheduledTimings.add(astCopy);
         astCopy.primSetFlexRayFrameInstance(copy);      
      }
      
      return copy;
   }
   
   @Override
   public FlexRayFrameInstance getOwner() {
      // The cast relies on the owner of this subclass always being a FlexRayFrameInstance.
      return (FlexRayFrameInstance) super.getOwner();
   }

   /**
    * Redundant only if the base state is redundant and the timings are inherited.
    */
   @Override
   public boolean isRedundant() {
      return super.isRedundant() && this.inheritAsts;
   }
   
  
   /**
    * Get all the absolutely scheduled timings.
    * @return The absolutely scheduled timings.
    */
   public InheritableCollection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings() {
      // Callers get a read-only view, so changes must go through setAbsolutelyScheduledTimings.
      // While inherited, an empty collection is returned.
      return this.inheritAsts ? new InheritableCollection<AbsolutelyScheduledTiming>()
                              : new InheritableCollection<AbsolutelyScheduledTiming>(
                                  Collections.unmodifiableCollection(this.absolutelyScheduledTimings));
   }

   /**
    * Set the absolutely scheduled timings.
    * @param asts The absolutely scheduled timings to set.
    */
   public void setAbsolutelyScheduledTimings(InheritableCollection<AbsolutelyScheduledTiming> asts) {
      // The flag is set first; the branch below then either drops every local timing or reconciles
      // the local set with the given one.
      this.inheritAsts = asts.getInherit();
      if (this.inheritAsts) {
         // inherit: release all local absolutely scheduled timings
         for (final AbsolutelyScheduledTiming ast : this.absolutelyScheduledTimings) {
            ast.release();
         }
         this.absolutelyScheduledTimings.clear();
      }
      else 
      {
         // remove all absolutely scheduled timings from this configuration assignment
         // that are not member of the set to be set
         Iterator<AbsolutelyScheduledTiming> i = this.absolutelyScheduledTimings.iterator();
         while (i.hasNext()) {
            final AbsolutelyScheduledTiming ast = i.next();
            // Timings absent from the new value are released and removed through the iterator,
            // which avoids a ConcurrentModificationException.
            if (!asts.getValue().contains(ast)) {
               ast.release();
               i.remove();
            }
         }
         // add all those timings from the given set which are unknown in this context
         for (final AbsolutelyScheduledTiming ast : asts.getValue()) {
            // A timing that is added must be unowned or already belong to this assignment; it is
            // never taken from another one.
            Assert.isTrue(ast.getOwner() == null || ast.getOwner() == this);
            // Timings already present are left as they are, so calling this again with the same
            // set changes nothing.
            if (!this.absolutelyScheduledTimings.contains(ast)) {
               this.absolutelyScheduledTimings.add(ast);
               ast.primSetFlexRayFrameInstance(this);
            }
         }
      }
   }
   
   
   
   
}
