package de.evrirel.eedb.network.businessobjects.most;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class BAPFunctionExample.
 */
public class BAPFunctionExample {

	/** The bap parameters. */
	private Collection<BAPParameter> bapParameters = new ArrayList<BAPParameter>();

	/** The units. */
	private Collection<MOSTUnit> units = new ArrayList<MOSTUnit>();

	/** The functions. */
	private Collection<BAPFunction> functions = new ArrayList<BAPFunction>();

	/** The bap function1. */
	private BAPFunction bapFunction1;

	/**
	 * Gets the bap parameters.
	 *
	 * @return the bap parameters
	 */
	public Collection<BAPParameter> getBapParameters() {
		return bapParameters;
	}

	/**
	 * Gets the functions.
	 *
	 * @return the functions
	 */
	public Collection<BAPFunction> getFunctions() {
		return functions;
	}

	/**
	 * Gets the units.
	 *
	 * @return the units
	 */
	public Collection<MOSTUnit> getUnits() {
		return units;
	}

	/**
	 * Gets the bap function1.
	 *
	 * @return the bap function1
	 */
	public BAPFunction getBapFunction1() {
		// Created lazily once, so repeated calls return the same instance.
		if (bapFunction1 == null) {
			bapFunction1 = new BAPFunction("bapFunction1");
		}
		return bapFunction1;
	}

	/**
	 * Gets the BAP function example1.
	 *
	 * @return the BAP function example1
	 */
	public static BAPFunctionExample getBAPFunctionExample1() {
		BAPFunctionExample bapFunctionExample = new BAPFunctionExample();
		// Uses the getter so that the collection and getBapFunction1() share one object.
		bapFunctionExample.functions.add(bapFunctionExample.getBapFunction1());
		return bapFunctionExample;
	}

}
