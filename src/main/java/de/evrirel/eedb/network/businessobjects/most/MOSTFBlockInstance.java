/*
 * Persists one placement of a MOST FBlock on an ECU, together with the configuration assignments
 * that this placement owns. The owner and FBlock links sit in value holders that
 * initializeAssociations creates, so it must run before any getter or setter. setFBlock keeps the
 * FBlock side in step by calling the old FBlock's remove hook and the new FBlock's add hook. copy
 * and release both change the link only through setFBlock. Activity and view rights combine this
 * object's own check with those of its ECU and its FBlock.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;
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

@Entity
@Table(name = "FBLOCKINST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTFBlockInstance extends ConfigurableVersionPart implements
		IVisibility {

	/**
	 * The ECU holding this instance; primSetOwner writes it directly, without calling anything on
	 * the ECU.
	 */
	@ManyToOne(targetEntity = ECU.class)
	@JoinColumn(name = "ECU_ID")
	private ValueHolderInterface owner;

	@ManyToOne(targetEntity = MOSTFBlock.class)
	@JoinColumn(name = "M_FBLOCK_ID")
	private ValueHolderInterface fBlock;

	/**
	 * Owned assignments: cascade ALL with orphan removal means an assignment dropped from this set
	 * is deleted when the change is persisted.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4MOSTFBlockInstance.class, mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
	private Set<ConfigurationAssignment4MOSTFBlockInstance> configAssignments;

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Fresh empty holders; without them getOwner and getFBlock would throw
		// NullPointerException.
		owner = new ValueHolder();
		fBlock = new ValueHolder();
		configAssignments = new HashSet<ConfigurationAssignment4MOSTFBlockInstance>();
	}

	@Override
	public MOSTFBlockInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Only the FBlock link is set here, and through setFBlock, so the shared FBlock's
		// primAddFBlockInstance is called for the copy.
		MOSTFBlockInstance copy = (MOSTFBlockInstance) super.copy(reg, copyMap);
		if (getFBlock() != null) {
			copy.setFBlock(getFBlock());
		}
		return copy;
	}

	@Override
	public void release() {
		super.release();
		// setFBlock(null) calls primRemoveFBlockInstance on the current FBlock and leaves the
		// holder empty.
		this.setFBlock(null);
	}

	@Override
	public Collection<ConfigurationAssignment4MOSTFBlockInstance> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	public ConfigurationAssignment4MOSTFBlockInstance createNewConfigurationAssignment() {
		return new ConfigurationAssignment4MOSTFBlockInstance();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Any other ConfigurationAssignment subtype makes this cast throw ClassCastException;
		// after adding, primSetOwner sets the back link to this instance.
		ConfigurationAssignment4MOSTFBlockInstance tca = (ConfigurationAssignment4MOSTFBlockInstance) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set, and orphan removal then deletes it.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	@Override
	public boolean isActive(Configuration cfg) {
		// Owner and FBlock are checked only when the inherited check passes, and both must be
		// non-null at that point.
		return super.isActive(cfg) && getOwner().isInConfiguration(cfg)
				&& getFBlock().isInConfiguration(cfg);
	}

	@Override
	public boolean isAllowedToView(UserAsRole role) {
		return (getOwner().isAllowedToView(role) && getFBlock().isAllowedToView(role));
	}

	@Override
	public ECU getOwner() {
		return (ECU) this.owner.getValue();
	}

	public void primSetOwner(ECU ecu) {
		this.owner.setValue(ecu);
	}

	public MOSTFBlock getFBlock() {
		return (MOSTFBlock) this.fBlock.getValue();
	}

	/**
	 * Moving from FBlock A to B calls A.primRemoveFBlockInstance(this), stores B, then calls
	 * B.primAddFBlockInstance(this); passing the current FBlock removes and re-adds it.
	 */
	public void setFBlock(MOSTFBlock fblock) {
		if (this.getFBlock() != null) {
			this.getFBlock().primRemoveFBlockInstance(this);
		}
		this.fBlock.setValue(fblock);
		if (this.getFBlock() != null) {
			this.getFBlock().primAddFBlockInstance(this);
		}
	}

	@Override
	public String getName() {
		// Uses the FBlock's name and number, so a missing FBlock throws NullPointerException.
		return getFBlock().getNameAndNumber();
	}

	@Override
	public String toString() {
		return this.getOwner().getName() + " - " + this.getFBlock().getName();
	}
}
