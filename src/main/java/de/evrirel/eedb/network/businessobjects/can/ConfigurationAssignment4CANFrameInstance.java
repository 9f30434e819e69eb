/*
 * Persists configuration assignments of CAN frame instances in table E_BUS_FRAME_CA under
 * discriminator CANFrameInstance, adding no members to the inherited frame-instance assignment.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4FrameInstance;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "E_BUS_FRAME_CA")
@DiscriminatorValue(value = "CANFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4CANFrameInstance extends ConfigurationAssignment4FrameInstance {
}
