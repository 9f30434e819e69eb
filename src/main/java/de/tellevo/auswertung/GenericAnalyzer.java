package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.ECU;

/**
 * A generic analyzer looking at all primitive fields 
 * but not containers. 
 * <p>
 * This class can be used to find duplicates in classes 
 * that do not have reference containers.
 */
public class GenericAnalyzer<T extends Element> extends DuplicatesAnalyzer<T> {
	
	/**
	 * Protected so that instances are obtained through create, which infers T from the class
	 * argument.
	 */
	protected GenericAnalyzer(Class<T> cl, String connUser, String connPassword, String connString) {
		super(cl, connUser, connPassword, connString);
	}

	/**
	 * Generic analyzer for any class. Find duplicates for any 
	 * business object using the simplest generic model.
	 * <p>
	 * Do not use this for compound objects like messages, signals
	 * or structures. It requires more specialized matching strategies. 
	 */	
	public static <U extends Element> GenericAnalyzer<U> create(Class<U> cl, String connUser, String connPassword, String connString) {
		return new GenericAnalyzer<U>(cl, connUser, connPassword, connString);
	}
	
	@Override
	protected int check(T o1, T o2) {
		return checkPrimitiveFields(o1, o2);
	}
	
	@Override
	public boolean match(String s1, String s2) {
		// Names that differ only by known infixes are grouped together, unlike the exact default.
		return matchModuloInfix(s1, s2);
	}

	public static void main(String[] args) {
		// Expects args as user, password and connection string; fewer than three arguments throw
		// ArrayIndexOutOfBoundsException.
		create(ECU.class, args[0], args[1], args[2]).check();
	}

}
