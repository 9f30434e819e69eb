package de.evrirel.eedb.network.businessobjects.most;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class creates a data structure that resembles a small amount of example data
 * for the creation of test to reduce the amount of clumsy code in the test cases for
 * the application. It is now possible to refer to a convenient set of example data
 * for the test cases at invocation.
 * <br/>
 */
public class BAPFLSGExample {

	// parameters
	private Collection<BAPParameter> bapParameters;
	/**
	 * Lists, not sets, so adding the same object twice keeps both.
	 */
	private Collection<MOSTUnit> units;

	// functions
	private Collection<BAPFunction> functions;

	// blocks
	private Collection<BAPFBlock> blocks;

	// lsgs
	private Collection<BAPFLsg> flsgs;

	// FLSG1
	private BAPFLsg flsg1;

	/**
	 *  default constructor
	 */
	public BAPFLSGExample() {

		// parameters
		this.bapParameters = new ArrayList<>();
		this.units = new ArrayList<>();

		// functions
		this.functions = new ArrayList<>();

		// blocks
		this.blocks = new ArrayList<>();

		// FLSGs
		this.flsgs = new ArrayList<>();

	}

	public static BAPFLSGExample getBAPFLSGExample1() {

		BAPFLSGExample example1 = new BAPFLSGExample();
		
		// Only the FLSG is filled; parameters, units, functions and blocks stay empty for this
		// example.
		example1.flsgs.add(example1.getFlsg1());
				
		return example1;
	}

	
	 /**
	  * @return brings in bapparams collection
	  */
	public Collection<BAPParameter> getBapParameters() {
		return bapParameters;
	}


	public Collection<BAPFBlock> getBlocks() {
		return blocks;
	}

	public BAPFLsg getFlsg1() {
		// Created once per example instance, so repeated calls return the same FLSG.
		if (flsg1 == null) {
			flsg1 = new BAPFLsg("FLSG1");
		}
		return flsg1;
	}


	public Collection<BAPFunction> getFunctions() {
		return functions;
	}

	public Collection<MOSTUnit> getUnits() {
		return units;
	}

	public Collection<BAPFLsg> getFlsgs() {
		return flsgs;
	}

}
