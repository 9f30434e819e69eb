/*
 * Links a Function (the owner) to a ProcessingModule, holding both in EclipseLink value holders,
 * and keeps a set of configuration assignments that persist with this instance.
 * initializeAssociations has to run first, because every accessor reads through the holders and
 * the set it creates. setFBlock keeps the module's own list of instances in step with this link,
 * and both copy and release go through it. Activity, visibility, name and toString all read the
 * owner and the module, so those must be set before they are used.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Instance of a ProcessingModule.
 * These are part of the function tree.
 */
@Entity
@Table(name = "FUNCTION_FBLOCK")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FBlockInstance extends ConfigurableVersionPart implements IVisibility {

    /** The function where this is an instance of. */
    @ManyToOne(targetEntity = Function.class)
    @JoinColumn(name = "FUNCTION_ID")
    private ValueHolderInterface owner;

    /** The processing module. */
    @ManyToOne(targetEntity = ProcessingModule.class)
    @JoinColumn(name = "FBLOCK_ID")
    private ValueHolderInterface fBlock;

    /**
     * Cascade ALL with orphanRemoval means an assignment taken out of this set is deleted along
     * with it, not just unlinked.
     */
    @OneToMany(targetEntity = ConfigurationAssignment4FBlockInstance.class, mappedBy = "owner",
        cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<ConfigurationAssignment4FBlockInstance> configAssignments;

    private static final String[] SORT_ATTRIBUTES = new String[] {
        "mId",
    };

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        // The new holders are empty, so getOwner and getFBlock return null until they are set;
        // isActive, isAllowedToView, getName and toString would then fail.
        this.owner = new ValueHolder();
        this.fBlock = new ValueHolder();
        this.configAssignments = new HashSet<ConfigurationAssignment4FBlockInstance>();
    }

    @Override
    public FBlockInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The copy points to the same ProcessingModule rather than a copy of it, and setFBlock
        // adds the copy to that module's instance list.
        FBlockInstance copy = (FBlockInstance)super.copy(reg, copyMap);
        if (getFBlock() != null) {
            copy.setFBlock(getFBlock());
        }

        return copy;
    }

    @Override
    public void release() {
        super.release();
        // Passing null through setFBlock removes this instance from its module's list before the
        // link is cleared.
        setFBlock(null);
    }

    @Override
    public Collection<ConfigurationAssignment4FBlockInstance> getConfigurationAssignments() {
        // The view is read-only, so changes go through addConfigurationAssignment and
        // removeConfigurationAssignment.
        return Collections.unmodifiableCollection(this.configAssignments);
    }

    @Override
    public ConfigurationAssignment4FBlockInstance createNewConfigurationAssignment() {
        return new ConfigurationAssignment4FBlockInstance();
    }

    @Override
    protected void addConfigurationAssignment(ConfigurationAssignment ca) {
        // Any assignment type other than ConfigurationAssignment4FBlockInstance fails this cast;
        // primSetOwner then sets the back-link so both sides agree.
        ConfigurationAssignment4FBlockInstance tca = (ConfigurationAssignment4FBlockInstance)ca;

        this.configAssignments.add(tca);
        tca.primSetOwner(this);
    }

    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
        // The assignment is released first and then dropped from the set, which by orphanRemoval
        // deletes it.
        cfgAss.release();
        this.configAssignments.remove(cfgAss);
    }

    @Override
    public boolean isActive(Configuration cfg) {
        // The checks stop at the first false result, so owner and module are only checked if the
        // inherited check passes.
        return super.isActive(cfg) && getOwner().isInConfiguration(cfg) && getFBlock().isInConfiguration(cfg);
    }

    @Override
    public boolean isAllowedToView(UserAsRole role) {
        return getOwner().isAllowedToView(role) && getFBlock().isAllowedToView(role);
    }

    @Override
    public Function getOwner() {
        return (Function)this.owner.getValue();
    }

    /**
     * Sets the owner.
     * 
     * @param f
     *            the owner.
     */
    public void primSetOwner(Function f) {
        this.owner.setValue(f);
    }

    /**
     * Returns the processing module of the instance.
     * 
     * @return the processing module.
     */
    public ProcessingModule getFBlock() {
        return (ProcessingModule)this.fBlock.getValue();
    }

    /**
     * Sets the ProcessingModule.
     * 
     * @param fblock
     *            The ProcessingModule.
     */
    public void setFBlock(ProcessingModule fblock) {
        // The old module forgets this instance before the holder changes; passing the same module
        // removes it and adds it again.
        if (getFBlock() != null) {
            getFBlock().primRemoveFBlockInstance(this);
        }

        this.fBlock.setValue(fblock);

        if (getFBlock() != null) {
            getFBlock().primAddFBlockInstance(this);
        }
    }

    @Override
    public String getName() {
        return getFBlock().getNameAndNumber();
    }

    @Override
    public String toString() {
        // For example, owner "Light" and module "Dimmer" give "Light - Dimmer".
        return getOwner().getName() + " - " + getFBlock().getName();
    }

    /**
     * Returns the attributes to sort elements.
     *
     * @return an array of the names of the attributes which are used for sorting e.g. name, id
     */
    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }
}
