/*
 * Checks who may modify, view, release, delete and hide elements, configurations and users. The
 * rights come from a user's per-area roles, from membership and manager entries on the element,
 * and from the internal flag and the SVA pilot name. Each test builds its own users through the
 * user helper, changes roles and entries step by step, and asserts after each change. Tests that
 * register or delete objects start from a fresh empty model from TestModels, so nothing carries
 * over between tests.
 */
package de.evrirel.eedb.network.accessmanagement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evrirel.eedb.network.businessobjects.ExistingReferencesException;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.UnsufficientRightsToModifyVisibilityException;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.junit.Test;

/**
 * Who may change, release, hide and see elements and users: the rights of a user on the classes
 * of its bus roles, together with its membership and manager rights on single elements.
 */
public class AccessRightsTest {

	/**
	 * Builds an internal user whose database user name equals its name, with only the CAN role set
	 * to the given right.
	 */
	private static User user(String pDbName, User.Right pCanRight) {
		User user = new User(pDbName);
		user.setDbUserName(pDbName);
		user.setCanRole(pCanRight);
		user.setInternalUser(true);
		return user;
	}

	@Test
	public void modifyingNeedsMembershipAndTheWriteRightForTheClass() {
		// Each step changes one input, asserting after each: membership first, then the CAN right
		// from WRITE to READ to NONE.
		User duck = user("duck", User.Right.WRITE);
		ECU ecu = new ECU();
		assertFalse(ecu.isAllowedToModify(duck));
		ecu.addMember(duck);
		assertTrue(ecu.isAllowedToModify(duck));
		// With READ the member may no longer modify, but may still view ECUs. With NONE even
		// viewing fails.
		duck.setCanRole(User.Right.READ);
		assertFalse(ecu.isAllowedToModify(duck));
		assertTrue(duck.isAllowedToView(ECU.class));
		duck.setCanRole(User.Right.NONE);
		assertFalse(duck.isAllowedToView(ECU.class));
		// the SVA pilot needs the class right only
		User pilot = user(User.SVA_PILOT, User.Right.WRITE);
		// The pilot was never added as a member of this ECU.
		assertTrue(ecu.isAllowedToModify(pilot));
	}

	@Test
	public void bapRoleGrantsItsClasses() {
		// The CAN role is NONE, so only the BAP role can grant rights on BAPALsg.
		User bap = user("bap", User.Right.NONE);
		bap.setBapRole(User.Right.WRITE);
		BAPALsg asg = new BAPALsg("ASG");
		asg.addMember(bap);
		assertTrue(asg.isAllowedToModify(bap));
		bap.setBapRole(User.Right.READ);
		assertFalse(asg.isAllowedToModify(bap));
		assertTrue(bap.isAllowedToView(BAPALsg.class));
	}

	@Test
	public void ethernetAndServiceRolesMakeResponsibleForTheirClasses() {
		User user = user("eth", User.Right.NONE);
		user.setEthernetRole(User.Right.READ);
		// READ is enough for responsibility, and the ethernet role does not cover services.
		assertTrue(UserRole.isResponsibleFor(user, EthernetFrame.class));
		assertFalse(UserRole.isResponsibleFor(user, Service.class));
		user.setServiceRole(User.Right.WRITE);
		assertTrue(UserRole.isResponsibleFor(user, Service.class));
	}

	@Test
	public void changingAConfigurationNeedsItsMembership() {
		User duck = user("duck", User.Right.WRITE);
		Configuration cfg = new Configuration("Sub");
		assertFalse(cfg.isAllowedToAddOrRemoveElements(duck));
		cfg.addMember(duck);
		assertTrue(cfg.isAllowedToAddOrRemoveElements(duck));
		// A user named SVA_PILOT may change the configuration without membership and with no CAN
		// right.
		assertTrue(cfg.isAllowedToAddOrRemoveElements(user(User.SVA_PILOT, User.Right.NONE)));
	}

	@Test
	public void releasingNeedsAManagerWithTheWriteRight() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		User duck = user("duck", User.Right.WRITE);
		ECU ecu = fct.registerNewObject(new ECU());
		fct.getConfiguration().addElement(ecu);
		ecu.addMember(duck);
		// A member without a manager entry must get UnsufficientRightsToReleaseException.
		try {
			ecu.releaseCheck(duck, fct);
			fail("a member who is no manager released the element");
		} catch (UnsufficientRightsToReleaseException expected) {
		}
		ecu.addManager(duck);
		// Once duck is a manager, the same call passes. After the switch to READ, the manager may
		// no longer delete.
		ecu.releaseCheck(duck, fct);
		duck.setCanRole(User.Right.READ);
		assertFalse(ecu.isAllowedToDelete(duck));
	}

	@Test
	public void elementStillUsedIsNotReleased() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		CANMessage msg = fct.registerNewObject(new CANMessage("M"));
		MessageStructure struct = fct.registerNewObject(new MessageStructure("M_Struct"));
		msg.setMessageStructure(struct);
		// Deleting a structure that a message still uses throws ExistingReferencesException2 and
		// leaves the structure in the model.
		try {
			fct.deleteObject(struct);
			fail("structure released although its message uses it");
		} catch (ExistingReferencesException2 expected) {
			assertTrue(fct.readAllObjects(MessageStructure.class).contains(struct));
		}
	}

	@Test
	public void userIsDeletedOnlyByAUserManagerAndOnlyWhenNoElementNamesIt() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		User duck = fct.registerNewObject(user("duck", User.Right.WRITE));
		User manager = user("manager", User.Right.NONE);
		// The manager has no user manager role yet, so releasing duck is refused.
		try {
			duck.releaseCheck(manager, fct);
			fail("user deleted by a user who manages no users");
		} catch (UnsufficientRightsToReleaseException expected) {
		}
		manager.setUserManagerRole(true);
		ECU ecu = fct.registerNewObject(new ECU());
		// Membership on a registered ECU is a reference to duck that blocks its deletion until it
		// is removed.
		ecu.addMember(duck);
		try {
			duck.releaseCheck(manager, fct);
			fail("user deleted while an element names it");
		} catch (ExistingReferencesException2 expected) {
		}
		ecu.removeMember(duck);
		// With the reference gone, deleteObject removes the user from the model.
		fct.deleteObject(duck);
		assertFalse(fct.readAllObjects(User.class).contains(duck));
	}

	@Test
	public void hiddenElementIsSeenByInternalUsersAndHiddenOnlyByItsManagers() throws Exception {
		User duck = user("duck", User.Right.WRITE);
		User external = user("ext", User.Right.WRITE);
		// Both users have WRITE. Only the internal flag and the manager entry differ between them.
		external.setInternalUser(false);
		ProcessingModule module = new ProcessingModule();
		module.addManager(duck);
		try {
			// The external user is no manager and may not change visibility.
			module.modifyVisibility(external, false);
			fail("external user changed the visibility");
		} catch (UnsufficientRightsToModifyVisibilityException expected) {
		}
		module.modifyVisibility(duck, false);
		// Of the two users, only the internal manager still sees the hidden module.
		assertFalse(module.isAllowedToView(external));
		assertTrue(module.isAllowedToView(duck));
		// an element still used by another may not be hidden
		module.modifyVisibility(duck, true);
		// An ECU outside any model that takes the module is enough to count as a use.
		new ECU().addModule(module);
		try {
			module.modifyVisibility(duck, false);
			fail("module hidden while an ECU uses it");
		} catch (ExistingReferencesException expected) {
			// The failed hide leaves the module visible.
			assertTrue(module.getVisibility());
		}
	}
}
