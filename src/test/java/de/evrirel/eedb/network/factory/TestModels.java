/*
 * Builds MemDBFactory instances filled with example business objects for the tests, all sharing a
 * controller whose callbacks do nothing. emptyModel registers one configuration and makes it the
 * current one; canExampleModel does the same with the CAN example's own configuration and then
 * registers each element collection and adds it to that configuration. sampleModel starts from the
 * CAN model and adds the MOST, FlexRay and BAP examples the same way, while users, review objects,
 * units and the configurable example are only registered, not added as members. addToConfiguration
 * needs the current configuration to be set first, which is why every builder calls
 * setConfiguration before adding elements. subConfiguration hangs a new, registered configuration
 * under a given one.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.UserExample;
import de.evrirel.eedb.network.businessobjects.ConfigurableExample;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANExample;
import de.evrirel.eedb.network.businessobjects.global.FibexFlexRayExample;
import de.evrirel.eedb.network.businessobjects.most.BAPExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.review.ReviewExample;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.Collection;

/**
 * Builds the in-memory models the way the test editor does (MainModel.loadEmptyFactory and
 * loadSampleFactory), for the business-object tests.
 */
public final class TestModels {

	/** The editor's controller only refreshes windows; the tests have none. */
	public static final IFactoryController CONTROLLER = new IFactoryController() {
		// Commit, delete, rollback, lock-conflict and factory callbacks are empty, so nothing in
		// the tests reacts to them; only the environment description returns a value.
		public void notifyCommit() {}
		public void notifyDelete(Factorable changedObject) {}
		public void notifyRollback() {}
		public void notifyOptimisticLockException() {}
		public String getEnvironmentDescription() { return "test"; }
		public void setFactory(Factory factory) {}
	};

	private TestModels() {}

	/** As loadEmptyFactory: one configuration GLOBAL with id 1, set as the current one. */
	public static MemDBFactory emptyModel() {
		MemDBFactory lFactory = new MemDBFactory(CONTROLLER);
		lFactory.startRegister();
		Configuration config = new Configuration("GLOBAL");
		// The id is set before registration, so the configuration is registered already carrying
		// id 1.
		config.setId(BigInteger.ONE);
		lFactory.registerNewObject(config);
		// From here on getConfiguration returns this configuration, and it is the one that later
		// additions through addElements go to.
		lFactory.setConfiguration(config);
		return lFactory;
	}

	/** As MainModel.addToConfiguration */
	private static void addToConfiguration(Collection<? extends Element> col, MemDBFactory fct) {
		fct.startRegister();
		// The whole collection is registered before it becomes a member, and each call opens its
		// own registration with startRegister.
		fct.registerAllObjects(col);
		fct.getConfiguration().addElements(col);
	}

	/** As the first part of loadSampleFactory: CANExample.example5() in its configuration. */
	public static MemDBFactory canExampleModel() {
		MemDBFactory lFactory = new MemDBFactory(CONTROLLER);
		lFactory.startRegister();
		CANExample canExample = CANExample.example5();
		// The example brings its own configuration, so no new one is created; it is registered and
		// made current before any element is added.
		lFactory.registerNewObject(canExample.getConfiguration());
		lFactory.setConfiguration(canExample.getConfiguration());
		addToConfiguration(canExample.getEcus(), lFactory);
		addToConfiguration(canExample.getBusses(), lFactory);
		addToConfiguration(canExample.getModules(), lFactory);
		addToConfiguration(canExample.getMessages(), lFactory);
		addToConfiguration(canExample.getMessageStructures(), lFactory);
		addToConfiguration(canExample.getSignals(), lFactory);
		// Units are registered but do not become members of the configuration.
		lFactory.registerAllObjects(canExample.getUnits());
		return lFactory;
	}

	/** As loadSampleFactory: the test editor's sample data of all bus systems. */
	public static MemDBFactory sampleModel() {
		// Reuses the CAN model, so its configuration is the current one that all the following
		// additions go to.
		MemDBFactory lFactory = canExampleModel();
		// Both MOST examples go through the same three steps: blocks, then functions, then
		// parameters.
		for (MOSTFBlockExample most : new MOSTFBlockExample[] { MOSTFBlockExample.getExBlock_Vehicle(),
				MOSTFBlockExample.getExBlock_Diagnosis() }) {
			addToConfiguration(most.getBlocks(), lFactory);
			addToConfiguration(most.getFunctions(), lFactory);
			addToConfiguration(most.getParameters(), lFactory);
		}
		FibexFlexRayExample flexRay = FibexFlexRayExample.getFibexFlexRayExample();
		addToConfiguration(flexRay.getChannels(), lFactory);
		addToConfiguration(flexRay.getClusters(), lFactory);
		addToConfiguration(flexRay.getClusterParameters(), lFactory);
		addToConfiguration(flexRay.getControllerParameters(), lFactory);
		// Users and the review example's objects are registered only and never added to the
		// configuration.
		lFactory.registerAllObjects(UserExample.getUsers());
		lFactory.registerAllObjects(ReviewExample.getExample().getObjects());
		BAPExample bap = BAPExample.getBAPExample1();
		addToConfiguration(bap.getAlsgs(), lFactory);
		addToConfiguration(bap.getFlsgs(), lFactory);
		addToConfiguration(bap.getFunctions(), lFactory);
		addToConfiguration(bap.getParameters(), lFactory);
		addToConfiguration(bap.getBlocks(), lFactory);
		// As with the CAN units, the BAP units are registered only.
		lFactory.registerAllObjects(bap.getUnits());
		ConfigurableExample configurable = new ConfigurableExample();
		// The configurable example contributes extra configurations and elements, both registered
		// without being made current or becoming members.
		lFactory.registerAllObjects(configurable.getNewConfigurations());
		lFactory.registerAllObjects(configurable.getNewElements());
		return lFactory;
	}

	/** A sub configuration of the given one, registered in the factory. */
	public static Configuration subConfiguration(Factory pFactory, Configuration pSuper, String pName) {
		Configuration sub = new Configuration(pName);
		// The new configuration is only registered; it does not become the factory's current one,
		// and no elements are added to it.
		sub.setSuperConfiguration(pSuper);
		pFactory.registerNewObject(sub);
		return sub;
	}
}
