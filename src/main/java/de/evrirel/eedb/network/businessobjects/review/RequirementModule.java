/*
 * Persistent module that groups requirements through ordered position entries and holds per-user
 * access rights. A requirement is attached by wrapping it in a RequirementModulePosition. The add
 * and remove methods here call setRequirementModule on the position, which calls back into them,
 * and the contains checks end that exchange, so module and position keep matching references. The
 * rights set is filled through the user-right hooks overridden from the base class, and release
 * detaches every position.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.OrderedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "S_REQ_MODULE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class RequirementModule extends IndependentElementUserBased {

    /**
     * Cascading all operations with orphan removal means positions are persisted with the module
     * and deleted once dropped from this list.
     */
    @OneToMany(targetEntity = RequirementModulePosition.class, mappedBy = "mRequirementModul", cascade = CascadeType.ALL, orphanRemoval=true)
    private OrderedList<RequirementModulePosition> mRequirementModulePositions =
        new OrderedList<RequirementModulePosition>();

    @OneToMany(targetEntity = RequirementModuleUserRight.class, mappedBy = "privilegedObject", cascade = CascadeType.ALL, orphanRemoval=true)
    private Set<RequirementModuleUserRight> rights = new HashSet<>();

    public RequirementModule() {
        // empty constructor
    }

    /**
     * Builds a new list in position order; a requirement added twice appears twice.
     */
    public Collection<Requirement> getRequirements() {
        Collection<Requirement> lRequirementCollection = new ArrayList<Requirement>();
        Collection<RequirementModulePosition> lRequirementModulPositionCollection = this.getRequirementModulePositions();
        for (RequirementModulePosition lRequirementModulPosition : lRequirementModulPositionCollection) {
            lRequirementCollection.add(lRequirementModulPosition.getRequirement());
        }
        return lRequirementCollection;
    }

    /**
     * There is no duplicate check: each call creates a new position, even for a requirement
     * already in the module.
     */
    public void addRequirement(Requirement pRequirement) {
        RequirementModulePosition lRequirementModulPosition = new RequirementModulePosition();
        lRequirementModulPosition.setRequirement(pRequirement);
        addRequirementModulePosition(lRequirementModulPosition);
    }

    /**
     * Example: adding position P appends it, then P.setRequirementModule(this) stores this module
     * and calls back here, where contains is now true and the call returns.
     */
    public void addRequirementModulePosition(RequirementModulePosition pRequirementModulPosition) {
        if (!getRequirementModulePositions().contains(pRequirementModulPosition)) {
            getRequirementModulePositions().add(pRequirementModulPosition);
            pRequirementModulPosition.setRequirementModule(this);
        }
    }

    public void removeRequirementModulePosition(RequirementModulePosition pRequirementModulPosition) {
        if (getRequirementModulePositions().contains(pRequirementModulPosition)) {
            getRequirementModulePositions().remove(pRequirementModulPosition);
            pRequirementModulPosition.setRequirementModule(null);
        }
    }

    public OrderedList<RequirementModulePosition> getRequirementModulePositions() {
        return mRequirementModulePositions;
    }

    @Override
    public void release(Factory fct) {
        // Copied first because each position's release calls setRequirementModule(null), which
        // removes it from the live list during iteration.
        Collection<RequirementModulePosition> lRequirementModulePositions =
            new ArrayList<RequirementModulePosition>(getRequirementModulePositions());
        for (RequirementModulePosition lRequirementModulePosition : lRequirementModulePositions) {
          lRequirementModulePosition.release(fct);
        }
    }

    protected ObjectUserRight createUserRight() {
        return new RequirementModuleUserRight();
    }

    @Override
    protected UserRight addNewUserRight() {
    	// Registering the new right in rights lets the cascade persist it together with the
    	// module.
    	RequirementModuleUserRight res = new RequirementModuleUserRight();
    	rights.add(res);
    	return res;
    }

    @Override
    protected Collection<RequirementModuleUserRight> getUserRights() {
    	return rights;
    }

    @Override
    protected void removeUserRight(UserRight r){
    	rights.remove(r);
    }
       
    @Override
    public String toString() {
        return this.getName();
    }

}
