/*
 * Tests how elements belong to configurations, on the CAN example or on an empty model. A sub
 * configuration inherits its parent's members until it removes one, and it inherits again once
 * given a fresh InheritableBoolean. Adding a message to a configuration also adds the message's
 * structure, and a structure that a member still uses cannot be removed. A configuration that has
 * sub configurations, or that is the current one, cannot be deleted.
 */
package de.evrirel.eedb.network.sessionmanagement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.ReleaseCurrentConfigurationException;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;
import de.tellevo.inheritable.InheritableBoolean;

import org.junit.Test;

/**
 * Membership of elements in configurations: inheritance down the configuration tree, children
 * that follow their parents, and what may not be removed or released.
 */
public class ConfigurationTest {

	private static CANMessage message(MemDBFactory pFct, String pName) {
		// Takes the first message with that name, so the model must contain one; otherwise next()
		// throws.
		return (CANMessage) pFct.readAllObjectsWithName(CANMessage.class, pName).iterator().next();
	}

	@Test
	public void subConfigurationInheritsMembershipUntilItDeselects() throws Exception {
		MemDBFactory fct = TestModels.canExampleModel();
		Configuration cfg = fct.getConfiguration();
		Configuration sub = TestModels.subConfiguration(fct, cfg, "Sub");
		CANMessage msg = message(fct, "ACC_01");
		assertTrue(msg.isInConfiguration(sub));
		// Membership the sub configuration has not set itself is reported as inherited.
		assertTrue(msg.getSelected(sub).isInherited());

		// Removing the message from the sub configuration changes only the sub's membership; the
		// parent keeps it.
		sub.removeElement(msg);
		assertFalse(msg.isInConfiguration(sub));
		assertTrue(msg.isInConfiguration(cfg));
		// The intersection keeps only the messages the sub configuration holds, so the removed
		// message drops out.
		assertFalse(sub.getIntersectionOfElements(fct.readAllObjects(CANMessage.class)).contains(msg));
		// back to inherit: the sub configuration holds it again
		sub.setMembership(msg, new InheritableBoolean());
		assertTrue(msg.isInConfiguration(sub));
	}

	@Test
	public void addingAMessageAddsItsStructure() {
		MemDBFactory fct = TestModels.canExampleModel();
		// A separate configuration, not a sub one, so nothing is inherited and the structure can
		// only arrive through the message.
		Configuration other = new Configuration("Other");
		fct.registerNewObject(other);
		CANMessage msg = message(fct, "ACC_01");
		other.addElement(msg);
		assertTrue(msg.getMessageStructure().isInConfiguration(other));
	}

	@Test
	public void structureUsedByItsMessageCannotBeRemoved() {
		MemDBFactory fct = TestModels.canExampleModel();
		Configuration cfg = fct.getConfiguration();
		MessageStructure struct = message(fct, "ACC_01").getMessageStructure();
		try {
			// The message ACC_01 is still a member and uses the structure, so the removal must
			// throw and leave the structure in place.
			cfg.removeElement(struct);
			fail("structure removed although its message uses it");
		} catch (VersionHasParentsException expected) {
			assertTrue(struct.isInConfiguration(cfg));
		}
	}

	@Test
	public void removingAMessageReleasesItsStructureOnlyWhenNothingElseUsesIt() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration cfg = fct.getConfiguration();
		// registerNewObject returns the object it was given, with its own type, so the result is
		// used directly.
		CANMessage msg = fct.registerNewObject(new CANMessage("M"));
		MessageStructure struct = fct.registerNewObject(new MessageStructure("M_Struct"));
		msg.setMessageStructure(struct);
		cfg.addElement(msg);
		assertTrue(struct.isInConfiguration(cfg));
		cfg.removeElement(msg);
		// Nothing else uses the structure here, so it leaves together with its message.
		assertFalse(struct.isInConfiguration(cfg));

		// in the example the module still uses the structure of the removed message
		MemDBFactory example = TestModels.canExampleModel();
		CANMessage used = message(example, "ACC_01");
		example.getConfiguration().removeElement(used);
		// The structure stays a member even though the message that led to it has been removed.
		assertTrue(used.getMessageStructure().isInConfiguration(example.getConfiguration()));
	}

	@Test
	public void configurationInUseOrWithSubConfigurationsIsNotReleased() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		Configuration sub = TestModels.subConfiguration(fct, global, "Sub");
		try {
			// The global configuration still has Sub below it, so deleting it must fail.
			fct.deleteObject(global);
			fail("configuration with a sub configuration released");
		} catch (ExistingReferencesException2 expected) {
		}
		fct.setConfiguration(sub);
		try {
			// Sub is now the current configuration, so deleting it must fail even though it has no
			// sub configurations.
			fct.deleteObject(sub);
			fail("current configuration released");
		} catch (ReleaseCurrentConfigurationException expected) {
		}
		fct.setConfiguration(global);
		// Once global is current again, Sub can be deleted, and it also disappears from global's
		// list of sub configurations.
		fct.deleteObject(sub);
		assertFalse(fct.readAllObjects(Configuration.class).contains(sub));
		assertTrue(global.getSubConfigurations().isEmpty());
	}
}
