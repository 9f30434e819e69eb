/*
 * Loads the busnetModel resource bundle once, at class initialisation, and hands out that same
 * instance.
 */
package de.evrirel.eedb.network.errorhandling;

import java.util.ResourceBundle;

public final class ConstraintBundle {
	
	private static  ResourceBundle resGUI= java.util.ResourceBundle.getBundle("busnetModel");
	
	private ConstraintBundle() {
		
	}
	
	public static ResourceBundle getBundle() {
		return resGUI;
	}

}
