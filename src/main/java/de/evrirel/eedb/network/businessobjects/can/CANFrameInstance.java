/*
 * Narrows the generic bus frame instance to its CAN form. Each accessor delegates to the
 * superclass and casts the result to the CAN-specific type. The two factory hooks supply a CAN
 * configuration assignment and a CAN triggering, so inherited logic that creates these objects
 * produces CAN variants.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Represents an instance of a {@linkplain CANFrame} on a {@linkplain CANBus}.
 *  Holds bus-specific settings. */
@Entity
@Table(name = "E_BUS_FRAME")
@DiscriminatorValue("CANFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class CANFrameInstance extends FrameInstance {

    @Override
    public CANFrameInstance getInheritedFrame(Configuration cfg) {
        return (CANFrameInstance)super.getInheritedFrame(cfg);
    }

    @Override
    public CANFrame getFrame() {
        return (CANFrame)super.getFrame();
    };

    @Override
    public CANBus getOwner() {
        return (CANBus)super.getOwner();
    }

    @Override
    protected ConfigurationAssignment createNewConfigurationAssignment() {
        // Called by the superclass when it needs a new assignment object, so inherited code
        // creates CAN-specific assignments here.
        return new ConfigurationAssignment4CANFrameInstance();
    }

    @Override
    protected MessageTriggering createNewTriggering() {
        return new CANMessageTriggering();
    }

    @Override
    public Collection<CANMessageTriggering> getTriggerings() {
        // The collection cast is unchecked, so an element of another type fails only when it is
        // read as CANMessageTriggering, not here.
        return (Collection<CANMessageTriggering>)super.getTriggerings();
    }

    @Override
    public CANMessageTriggering findTriggeringFor(TriggeredMessage message) {
        return (CANMessageTriggering) super.findTriggeringFor(message);
    }
}
