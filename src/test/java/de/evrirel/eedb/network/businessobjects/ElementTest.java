/*
 * Checks how elements come into being in an in-memory model. createEcu repeats the editor's
 * creation steps, and the tests check the new element's configuration membership and version
 * number, and that a null or empty name yields no element. They also check that copyAsNew gives a
 * separate registered element that keeps a manager, the version number and the assignment flags,
 * but not configuration membership. Each test starts from its own TestModels.emptyModel(), so the
 * tests share no state.
 */
package de.evrirel.eedb.network.businessobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFBlockAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.util.AuthorizationHelper;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableVersionNumber;

import org.junit.Test;

/**
 * Creating elements as ElementController.addNewObjectWithDialog does, and new versions of them as
 * CopyObjectProgressDialog does (copyAsNew).
 */
public class ElementTest {

	/** addNewObjectWithDialog after its dialogs, for an element with versions per configuration */
	private static ECU createEcu(MemDBFactory pFct, String pName) {
		// A null or empty name would give null here, as elementWithoutNameIsNotCreated expects, so
		// callers must pass a real name.
		ECU ecu = (ECU) ElementHelper.createElement(pFct, pName, ECU.class);
		AuthorizationHelper.setAuthorizationForElement(pFct, ecu);
		ConfigurationHelper.addElementToCurrentConfiguration(pFct, ecu);
		// registerObject hands back the factory's instance of the visible root configuration, and
		// the assignment lookup below searches for that instance.
		Configuration globalConfig = pFct.registerObject(ConfigurationHelper.getVisibleRootConfig(pFct.getConfiguration()));
		ConfigurationAssignment ca = ecu.findConfigurationAssignment(globalConfig);
		// When the current configuration is a sub-configuration, the element has no root
		// assignment yet. One is added but deselected, so the root holds a version entry while the
		// element stays out of it; the first test checks this with isInConfiguration(global) being
		// false.
		if (ca == null) {
			ConfigurationHelper.addElementToRootConfiguration(pFct, ecu);
			ca = ecu.findConfigurationAssignment(globalConfig);
			ca.setSelected(new InheritableBoolean(false));
		}
		// The number is set on the root assignment, yet the first test reads 0.0.1 both through
		// the sub-configuration and through getNumber() without an argument.
		ca.setVersionNumber(new InheritableVersionNumber("0.0.1"));
		return ecu;
	}

	@Test
	public void newElementIsInTheCurrentConfigurationOnlyWithVersion001() {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		// Switching to a sub-configuration before creating makes createEcu take the branch that
		// adds a deselected root assignment.
		Configuration sub = TestModels.subConfiguration(fct, global, "Sub");
		fct.setConfiguration(sub);
		ECU ecu = createEcu(fct, "ECU_X");

		assertTrue(fct.readAllObjects(ECU.class).contains(ecu));
		assertEquals("ECU_X", ecu.getName());
		assertTrue(ecu.isInConfiguration(sub));
		assertFalse(ecu.isInConfiguration(global));
		assertEquals("0.0.1", ecu.getNumber(sub));
		assertEquals("0.0.1", ecu.getNumber());
	}

	@Test
	public void elementWithoutNameIsNotCreated() {
		MemDBFactory fct = TestModels.emptyModel();
		// Both null and the empty string count as no name.
		assertNull(ElementHelper.createElement(fct, null, ECU.class));
		assertNull(ElementHelper.createElement(fct, "", ECU.class));
	}

	@Test
	public void newVersionIsASeparateElementWithTheRightsButNotTheSelection() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		Configuration global = fct.getConfiguration();
		ECU ecu = createEcu(fct, "ECU_X");
		User member = new User("Duck");
		ecu.addManager(member);
		// The number is changed to 1.0.0 on the global configuration before copying, so the copy's
		// number can be told apart from the default 0.0.1.
		ecu.setVersionNumber(global, new InheritableVersionNumber("1.0.0"));

		// copyAsNew with a null second argument creates a new ECU and registers it in the factory.
		Element copy = ecu.copyAsNew(fct, null);
		assertNotSame(ecu, copy);
		assertTrue(fct.readAllObjects(ECU.class).contains(copy));
		// Exactly two ECUs: the original and its copy, nothing more.
		assertEquals(2, fct.readAllObjects(ECU.class).size());
		assertTrue(copy.isManager(member));
		// the copy keeps the number set, but is in no configuration until it is inserted
		assertEquals("1.0.0", copy.getNumber(global));
		assertFalse(copy.isInConfiguration(global));
		assertTrue(ecu.isInConfiguration(global));
		// changes to the copy leave the original alone
		copy.setVersionNumber(global, new InheritableVersionNumber("2.0.0"));
		assertEquals("1.0.0", ecu.getNumber(global));
	}

	@Test
	public void newVersionOfAFunctionClusterKeepsTheRwufFlags() {
		MemDBFactory fct = TestModels.emptyModel();
		WUSFunctionCluster cluster = fct.registerNewObject(new WUSFunctionCluster("WUS_X"));
		// The ECU assignment gets only the rwuf flag, while the FBlock assignment gets both
		// request and rwuf, so the copy can be checked for set and unset flags alike.
		WUSEcuAssignment ecuAss = new WUSEcuAssignment();
		ecuAss.setEcu(fct.registerNewObject(new ECU("ECU_X")));
		ecuAss.setRwuf(true);
		cluster.addEcuAssignment(ecuAss);
		WUSFBlockAssignment fblockAss = new WUSFBlockAssignment();
		fblockAss.setFBlock(fct.registerNewObject(new ProcessingModule("FB_X")));
		fblockAss.setRequest(true);
		fblockAss.setRwuf(true);
		cluster.addFblockAssignment(fblockAss);

		WUSFunctionCluster copy = (WUSFunctionCluster) cluster.copyAsNew(fct, null);
		// Each set holds a single assignment, so iterator().next() picks that one.
		WUSEcuAssignment ecuCopy = copy.getEcuAssignments().iterator().next();
		assertNotSame(ecuAss, ecuCopy);
		assertTrue(ecuCopy.isRwuf());
		// Request stays false: flags are carried over as they were, not all switched on.
		assertFalse(ecuCopy.isRequest());
		WUSFBlockAssignment fblockCopy = copy.getFblockAssignments().iterator().next();
		assertTrue(fblockCopy.isRwuf());
		assertTrue(fblockCopy.isRequest());
	}

	@Test
	public void newTPConnectionHasNoParentsYet() {
		MemDBFactory fct = TestModels.emptyModel();
		// Only created and added to the current configuration, without the authorization and root
		// steps of createEcu.
		TPConnection tp = (TPConnection) ElementHelper.createElement(fct, "TP_X", TPConnection.class);
		ConfigurationHelper.addElementToCurrentConfiguration(fct, tp);

		// as the tree asks for the parents of a new element
		assertTrue(tp.getParentVersions().isEmpty());
	}
}
