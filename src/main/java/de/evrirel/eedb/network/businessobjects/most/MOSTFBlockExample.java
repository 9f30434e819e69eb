/*
 * Builds sample MOST function blocks together with their functions and parameters. The two
 * MOSTFBlock objects are created lazily and cached in static fields, so every example built from
 * them shares the same block object. Each MOSTFBlockExample instance holds its own collections of
 * blocks, functions and parameters. The Vehicle example pulls its functions and parameters from
 * MOSTFunctionExample.
 */
package de.evrirel.eedb.network.businessobjects.most;

import java.util.Collection;
import java.util.HashSet;

public class MOSTFBlockExample {
	
	/**
	 * Per-instance collections, filled only by the static factory methods below; the getters
	 * return them directly.
	 */
	private Collection<MOSTParameter> parameters = new HashSet<MOSTParameter>();
	private Collection<MOSTFunction> functions = new HashSet<MOSTFunction>();
	private Collection<MOSTFBlock> blocks = new HashSet<MOSTFBlock>();


	private static MOSTFBlock mostFBlock_Diagnosis;
	private static MOSTFBlock mostFBlock_Vehicle;


	public MOSTFBlockExample() {
	}

	/**
	 * Returns a collection of all MOSTParameters
	 */
	public Collection<MOSTParameter> getParameters() {
		return this.parameters;
	}

	/**
	 * Returns a collection of all MOSTFBlocks
	 */
	public Collection<MOSTFBlock> getBlocks() {
		return this.blocks;
	}

	/**
	 * Returns a collection of all MOSTFunctions
	 */
	public Collection<MOSTFunction> getFunctions() {
		return this.functions;
	}

	public static MOSTFBlockExample getExBlock_Diagnosis(){
		MOSTFBlockExample exBlock_Diagnosis = new MOSTFBlockExample();
		exBlock_Diagnosis.blocks.add(MOSTFBlockExample.getMostFBlock_Diagnosis());
		return exBlock_Diagnosis;
	}
	
	public static MOSTFBlock getMostFBlock_Diagnosis(){
		// Created on the first call only. Protocol id 6 falls in the range 0x00 to 0x0F, so
		// getFBlockKindName reports Administration.
		if (MOSTFBlockExample.mostFBlock_Diagnosis == null) {
			MOSTFBlockExample.mostFBlock_Diagnosis = new MOSTFBlock();
			MOSTFBlockExample.mostFBlock_Diagnosis.setName("Diagnosis");
			MOSTFBlockExample.mostFBlock_Diagnosis.setProtocolId(6);
		}		
		return MOSTFBlockExample.mostFBlock_Diagnosis;
		
	}
	
	public static MOSTFBlock getMostFBlock_Vehicle(){
		if (MOSTFBlockExample.mostFBlock_Vehicle == null) {
			MOSTFBlockExample.mostFBlock_Vehicle = new MOSTFBlock();
			MOSTFBlockExample.mostFBlock_Vehicle.setName("Vehicle");
			MOSTFBlockExample.mostFBlock_Vehicle.setProtocolId(5);
			
			// Only the Version function is added to the cached block itself; NotificationCheck
			// appears only in the example's functions collection.
			MOSTFBlockExample.mostFBlock_Vehicle.addFunction(MOSTFunctionExample
					.getMostFunction_Version());		
		}		
		return MOSTFBlockExample.mostFBlock_Vehicle;
		
	}
	
	public static MOSTFBlockExample getExBlock_Vehicle(){
		MOSTFBlockExample exBlock_Vehicle = new MOSTFBlockExample();
		exBlock_Vehicle.blocks.add(MOSTFBlockExample.getMostFBlock_Vehicle());


		MOSTFunctionExample functionEx_Version = MOSTFunctionExample
				.getExFunction_Version();
		exBlock_Vehicle.functions.add(functionEx_Version.getFunction());
		// Each function example's parameters are merged into one set, so a parameter listed twice
		// is kept once.
		exBlock_Vehicle.parameters.addAll(functionEx_Version.getParameters());
		
		
		MOSTFunctionExample functionEx_NotificationCheck = MOSTFunctionExample
				.getExFunction_NotificationCheck();
		exBlock_Vehicle.functions.add(functionEx_NotificationCheck.getFunction());
		exBlock_Vehicle.parameters.addAll(functionEx_NotificationCheck.getParameters());
		
		return exBlock_Vehicle;
		
	}
	
}
