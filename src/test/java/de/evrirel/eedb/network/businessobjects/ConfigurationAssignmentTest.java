/*
 * Tests version numbers that an ECU holds per configuration, read and written through
 * Element.VERSION_NUMBER_REF. Each test makes an empty in-memory factory, hangs sub configurations
 * under its root, registers an ECU and sets numbers in chosen configurations. The assertions cover
 * inheritance down the tree, removal of an assignment reset to inherit, a number that follows a
 * configuration's own number, and copying with or without inherited values.
 */
package de.evrirel.eedb.network.businessobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.VersionNumber;

import org.junit.Test;

/**
 * Values that an element holds per configuration (here its version number, read and written
 * through its attribute ref as the tree tables do): inherited down the configuration tree until a
 * configuration sets its own.
 */
public class ConfigurationAssignmentTest {

	/**
	 * The effective number in the configuration, whether set there or inherited from above.
	 */
	private static String number(ECU pEcu, Configuration pCfg) {
		return Element.VERSION_NUMBER_REF.get(pEcu, pCfg).getValue().getVersionNumber();
	}

	@Test
	public void valueIsInheritedUntilASubConfigurationSetsItsOwn() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		Configuration sub = TestModels.subConfiguration(fct, global, "Sub");
		// Chain global, Sub, SubSub: values flow down it.
		Configuration subSub = TestModels.subConfiguration(fct, sub, "SubSub");
		ECU ecu = fct.registerNewObject(new ECU());
		global.addElement(ecu);

		// Set only at the root, so Sub has no own value and takes this one.
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber("1.0.0"), global);
		InheritedValue<VersionNumber> inSub = Element.VERSION_NUMBER_REF.get(ecu, sub);
		assertTrue(inSub.isInherited());
		assertEquals("1.0.0", inSub.getValue().getVersionNumber());
		// In global the value is its own, so it is not marked inherited.
		assertFalse(Element.VERSION_NUMBER_REF.get(ecu, global).isInherited());

		// Trace: global 1.0.0, Sub 2.0.0; SubSub has none and takes the nearest ancestor's, 2.0.0,
		// while global keeps 1.0.0.
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber("2.0.0"), sub);
		assertEquals("1.0.0", number(ecu, global));
		assertEquals("2.0.0", number(ecu, sub));
		assertEquals("2.0.0", number(ecu, subSub));
		// getNumber for a configuration is expected to agree with the ref's value.
		assertEquals("2.0.0", ecu.getNumber(subSub));
		// the number of the global configuration is the element's own number
		assertEquals("1.0.0", ecu.getNumber());
	}

	@Test
	public void settingInheritAgainDropsTheAssignmentThatHoldsNothingElse() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		Configuration sub = TestModels.subConfiguration(fct, global, "Sub");
		ECU ecu = fct.registerNewObject(new ECU());
		global.addElement(ecu);
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber("1.0.0"), global);
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber("2.0.0"), sub);

		// The no-argument number means inherit; Sub's assignment then holds nothing, is expected
		// to disappear, and Sub reads global's 1.0.0 again.
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber(), sub);
		assertNull(ecu.findConfigurationAssignment(sub));
		assertEquals("1.0.0", number(ecu, sub));
		// the global assignment still holds the selection, so it stays
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber(), global);
		assertTrue(ecu.findConfigurationAssignment(global) != null);
		// The ECU was added only to global, yet it is expected to count as in Sub, with no
		// assignment there.
		assertTrue(ecu.isInConfiguration(sub));
	}

	@Test
	public void numberReferringToAConfigurationFollowsThatConfiguration() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		Configuration release = TestModels.subConfiguration(fct, global, "Release");
		release.setNumber("4.1.0");
		ECU ecu = fct.registerNewObject(new ECU());
		release.addElement(ecu);
		// A number built from a configuration refers to it instead of copying its text, so
		// changing 4.1.0 to 4.2.0 shows through.
		Element.VERSION_NUMBER_REF.set(ecu, new InheritableVersionNumber(release), release);
		assertEquals("4.1.0", ecu.getNumber(release));
		release.setNumber("4.2.0");
		assertEquals("4.2.0", ecu.getNumber(release));
	}

	@Test
	public void copiedValueKeepsWhetherItWasInherited() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		Configuration sub = TestModels.subConfiguration(fct, global, "Sub");
		ECU src = fct.registerNewObject(new ECU());
		ECU trg = fct.registerNewObject(new ECU());
		// Set in global only, so src's value in sub is inherited.
		Element.VERSION_NUMBER_REF.set(src, new InheritableVersionNumber("1.0.0"), global);

		// With false, an inherited value is not copied, leaving trg without a sub assignment.
		Element.VERSION_NUMBER_REF.copyValue(src, sub, trg, sub, false);
		assertNull(trg.findConfigurationAssignment(sub));
		// With true, the value lands as trg's own in sub: 1.0.0, not marked inherited.
		Element.VERSION_NUMBER_REF.copyValue(src, sub, trg, sub, true);
		assertEquals("1.0.0", number(trg, sub));
		assertFalse(Element.VERSION_NUMBER_REF.get(trg, sub).isInherited());
	}
}
