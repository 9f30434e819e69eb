/*
 * Persists a configuration assignment owned by a frame instance that either inherits its frame or
 * points to an explicit FrameInstance. The inheritFrame flag and the inheritedFrame value holder
 * together make up the InheritableToOneRelation that getInheritedFrame returns and
 * setInheritedFrame accepts. Every change of the stored frame goes through primSetInheritedFrame,
 * which removes this assignment from the old frame's back references and adds it to the new
 * frame's, so copy, release and the setter keep both sides consistent. The holder field has no
 * initializer here; initializeAssociations creates it, and primGetInheritedFrame reads it without
 * a null check.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name="E_BUS_FRAME_CA")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class ConfigurationAssignment4FrameInstance extends ConfigurationAssignment {

	/**
	 * Attribute reference naming the "inheritedFrame" property, typed with the relation wrapper
	 * that getInheritedFrame and setInheritedFrame exchange.
	 */
	public static final InheritableAttributeRef<FrameInstance, InheritableToOneRelation<FrameInstance>>
	    FRAME_INSTANCE_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4FrameInstance.class, "inheritedFrame", InheritableToOneRelation.class);

	/**
	 * Defaults to true, so a new assignment inherits its frame until setInheritedFrame receives a
	 * non-inheriting relation.
	 */
	@Column(name = "INHERIT_E_BUS_FRAME")
	@Convert("BooleanConverter")
	private boolean inheritFrame = true;

    @ManyToOne(targetEntity=de.evrirel.eedb.network.businessobjects.global.FrameInstance.class)
    @JoinColumn(name = "E_BUS_FRAME_ID")
	private ValueHolderInterface inheritedFrame;


    @Override
    public ConfigurationAssignment4FrameInstance copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {

		// super.copy builds the new instance, and only the frame reference is added here; it is
		// set through primSetInheritedFrame so the frame also records the copy as a back
		// reference.
		ConfigurationAssignment4FrameInstance copy = (ConfigurationAssignment4FrameInstance) super.copy(reg, copyMap);

		if (this.primGetInheritedFrame() != null) {
			copy.primSetInheritedFrame(this.primGetInheritedFrame());
		}

    	return copy;
    }

    @Override
    public boolean isRedundant() {
    	// Redundant only if the superclass check passes and the frame is inherited; an explicit
    	// frame makes the assignment meaningful, even a null one set through a non-inheriting
    	// relation.
    	return super.isRedundant() && this.inheritFrame;
    }

	@Override
	public void initializeAssociations() {
	    super.initializeAssociations();
		// A fresh empty holder makes primGetInheritedFrame return null instead of failing.
		this.inheritedFrame = new ValueHolder();
	}

	/**
	 * Owner frame instance, stored as OWNER_ID in the CONFIGASS table; primSetOwner assigns only
	 * this side of the link.
	 */
	@ManyToOne
    @JoinColumn(name = "OWNER_ID", table="CONFIGASS")
    private FrameInstance owner = null;

    @Override
    public FrameInstance getOwner() {
        return this.owner;
    }

    public void primSetOwner(final FrameInstance owner) {
        this.owner = owner;
    }

    public FrameInstance primGetInheritedFrame() {
		return (FrameInstance) this.inheritedFrame.getValue();
	}

	// keeps the back reference on the referenced frame in sync
	private void primSetInheritedFrame(final FrameInstance instance) {
		// Detach from the current frame before overwriting the holder, because after setValue the
		// old frame is no longer reachable from here.
		if (this.primGetInheritedFrame() != null) {
			this.primGetInheritedFrame().primRemoveBackInheritedFrame(this);
		}

		// Example: switching from frame A to frame B calls A.primRemoveBackInheritedFrame(this),
		// stores B, then calls B.primAddBackInheritedFrame(this); passing null only detaches.
		this.inheritedFrame.setValue(instance);

		if (this.primGetInheritedFrame() != null) {
			this.primGetInheritedFrame().primAddBackInheritedFrame(this);
		}
	}

	@Override
	public void release() {
	    super.release();
	    // Clearing the frame after super.release removes this assignment from the frame's back
	    // references.
	    this.primSetInheritedFrame(null);
	}

	public InheritableToOneRelation<FrameInstance> getInheritedFrame() {
		// While inheriting, returns the no-argument relation and ignores any stored frame;
		// otherwise it wraps the stored frame, which may be null.
		return this.inheritFrame ? new InheritableToOneRelation<FrameInstance>() : new InheritableToOneRelation<FrameInstance>(this.primGetInheritedFrame());
	}

	public void setInheritedFrame(final InheritableToOneRelation<FrameInstance> value) {
		// An inheriting relation drops the stored frame; a non-inheriting one stores its value,
		// null included, and turns inheritance off.
		if (value.getInherit()) {
			this.inheritFrame = true;
			this.primSetInheritedFrame(null);
		} else {
			this.inheritFrame = false;
			this.primSetInheritedFrame(value.getValue());
		}
	}

}
