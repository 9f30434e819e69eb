/*
 * Models a structure data type stored in SRV_DATATYPE that owns an ordered list of members,
 * persisted and removed together with it. Adding or removing a member also registers or
 * unregisters it with the member's own data type, so that type's reverse list stays aligned; this
 * only goes downward. createNewStructureMember builds a default member and links it both ways.
 * release first runs the inherited release and then detaches every member. getMaxMemberDataID
 * reports the highest member tag.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;

import java.util.ArrayList;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

@Entity
@Table(name="SRV_DATATYPE")
@DiscriminatorValue("StructureDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class StructureDataType extends AbstractDataType implements IOwner {

	/** Stores the parents to which this object can be associated to. */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { 
        Property.class, RemoteProcedureCall.class, Event.class,
        StructureDataType.class, ArrayDataType.class, Service.class };
    /** Stores the children classes which this object can be associated to. */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = AbstractDataType.ALL_SUBCLASSES;

    /**
     * The member's owner field is the owning side of this relation, and the list stays null until
     * initializeAssociations assigns it.
     */
    @OneToMany(targetEntity = StructureDataTypeMember.class, mappedBy = "owner", cascade=CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private OrderedList<StructureDataTypeMember> structureMembers;

    @Override
    protected StructureDataType copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        return (StructureDataType) super.copy(reg,copyMap);
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // An empty list replaces any existing one, discarding members held in memory.
        structureMembers = new OrderedList<StructureDataTypeMember>();
    }

    public OrderedList<StructureDataTypeMember> getStructureMembers() {
        return structureMembers;
    }

    public void addStructureMember(StructureDataTypeMember m) {
        // The member's owner is not set here, so callers other than createNewStructureMember must
        // call setOwner. A member with no data type is added without any downward registration.
        structureMembers.add(m);
        if (m.getDataType() != null) {
            // NOTE - we only go "downward" not up top structure!
            m.getDataType().primAddStructureDataTypeMember(m);
        }
    }

    public void removeStructureMember(StructureDataTypeMember m) {
        // Mirrors addStructureMember by unregistering the member from its current data type.
        structureMembers.remove(m);
        if (m.getDataType() != null) {
            // NOTE - we only go "downward" not up top structure!
            m.getDataType().primRemoveStructureDataTypeMember(m);
        }
    }

    public long getMaxMemberDataID() {
        // Starting at 0 means an empty structure, or one whose tags are all null or non-positive,
        // yields 0. For example, tags 3, null and 7 give 7, with the null tag counted as 0.
        long max = 0;
        for (StructureDataTypeMember member : getStructureMembers()) {
            if (member.getTagAsLong() > max) {
                max = member.getTagAsLong();
            }
        }
        return max;
    }    
    
    public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public StructureDataTypeMember createNewStructureMember() {
        StructureDataTypeMember m = new StructureDataTypeMember();
        // The default name is set first, and the owner is set before adding so the new member is
        // linked in both directions.
        m.setName("newMember");
        m.setOwner(this);
        addStructureMember(m);
        return m;
    }

    @Override
    public boolean isComplexType() {
        // Marks structures as complex types.
        return true;
    }

    @Override
    public void release(Factory reg) {
        super.release(reg);
        // The loop runs over a copy because removeStructureMember changes the list it would
        // otherwise be iterating.
        for (StructureDataTypeMember m : new ArrayList<StructureDataTypeMember>(getStructureMembers())) {
            removeStructureMember(m);
        }
    }
            
   
}
