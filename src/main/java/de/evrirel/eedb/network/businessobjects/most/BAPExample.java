package de.evrirel.eedb.network.businessobjects.most;

import java.util.Collection;
import java.util.HashSet;

/**
 * This class gathers collections to created exemplary BAPData. This is done purely to
 * make the code and the testcases more readable. This way, all VersionObjects don't
 * have to be referenced individually.
 */
public class BAPExample {
	/**
	 * Hash sets, so objects supplied by several builders are kept once, provided they are the same
	 * instances or compare equal.
	 */
	private Collection<BAPALsg> alsgs = new HashSet<>();
	private Collection<BAPFLsg> flsgs = new HashSet<>();
	private Collection<BAPFBlock> blocks = new HashSet<>();
	private Collection<BAPFunction> functions = new HashSet<>();
	private Collection<BAPParameter> parameters = new HashSet<>();
	private Collection<MOSTUnit> units = new HashSet<>();

	public Collection getParameters(){
		return parameters;
	}

	/**
	 * This returns some preconfigured example data. These are certainly only valid
	 * to a small degree, yet they give a good impression how much data there is.
	 * The purpose of this example data is to make the testcases a bit easier to
	 * read and write
	 */
	public static BAPExample getBAPExample1(){
		BAPExample bapExample = new BAPExample();
		
		// Each builder is created anew by its static getter, so the same parameters may arrive as
		// distinct instances unless the builders share them.
		bapExample.parameters.addAll(BAPParameterExample.getBapParameterExample1().getBAPParameters());
		bapExample.units.addAll(BAPParameterExample.getBapParameterExample1().getUnits());

		bapExample.functions.addAll(BAPFunctionExample.getBAPFunctionExample1().getFunctions());
		bapExample.parameters.addAll(BAPFunctionExample.getBAPFunctionExample1().getBapParameters());
		bapExample.units.addAll(BAPFunctionExample.getBAPFunctionExample1().getUnits());
		
		bapExample.blocks.addAll(BAPBlockExample.getBAPBlockExample1().getBlocks());
		bapExample.functions.addAll(BAPBlockExample.getBAPBlockExample1().getFunctions());
		bapExample.parameters.addAll(BAPBlockExample.getBAPBlockExample1().getBapParameters());
		bapExample.units.addAll(BAPBlockExample.getBAPBlockExample1().getUnits());
		
		bapExample.flsgs.addAll(BAPFLSGExample.getBAPFLSGExample1().getFlsgs());
		bapExample.blocks.addAll(BAPFLSGExample.getBAPFLSGExample1().getBlocks());
		bapExample.functions.addAll(BAPFLSGExample.getBAPFLSGExample1().getFunctions());
		bapExample.parameters.addAll(BAPFLSGExample.getBAPFLSGExample1().getBapParameters());
		bapExample.units.addAll(BAPFLSGExample.getBAPFLSGExample1().getUnits());
		
		// Order of these groups does not matter for the result, since every collection is an
		// unordered set.
		bapExample.alsgs.addAll(BAPALSGExample.getBAPALSGExample1().getAlsgs());
		bapExample.blocks.addAll(BAPALSGExample.getBAPALSGExample1().getBlocks());
		bapExample.functions.addAll(BAPALSGExample.getBAPALSGExample1().getFunctions());
		bapExample.parameters.addAll(BAPALSGExample.getBAPALSGExample1().getBapParameters());
		bapExample.units.addAll(BAPALSGExample.getBAPALSGExample1().getUnits());
		
		
		return bapExample;
	}


	public Collection<MOSTUnit> getUnits() {
		return units;
	}

	public Collection<BAPFunction> getFunctions() {
		return functions;
	}

	public Collection<BAPFBlock> getBlocks() {
		return blocks;
	}

	public Collection<BAPFLsg> getFlsgs() {
		return flsgs;
	}

	public Collection<BAPALsg> getAlsgs() {
		return alsgs;
	}

}
