package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactoryController;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;
import de.tellevo.util.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Abstract base class for different duplicate detectors.
 * You do not need to extend this class if you just 
 * want to list differences in duplicates.
 *
 * @param <T> Type of the objects to compare.
 */
public abstract class DuplicatesAnalyzer<T extends Element> implements IFactoryController {
	/**
	 * Candidate infixes are tried in array order and the first one that matches wins, so an entry
	 * that is a prefix of a later entry hides it. For example "MQB" and "MxB" cannot shadow each
	 * other, but adding "M" before them would.
	 */
	final static String [] INFIX = {"_", "AU526", "AU561", "AU641", "Audi", "B8", "C7", "Cayenne", "Charisma", "D4", "EID", "MDF", "MIB", "MLB", "MQB", "MxB", "NF", "PAG", "PF", "Q5", "SCU", "Touareg", "VW428", "VW526", "WFS"};

	final Map<String, Integer> hit = new TreeMap<String, Integer>();
	final Class<T> cl;
	DBFactoryClient fct;
	
	protected DuplicatesAnalyzer(Class<T> cl, String connUser, String connPassword, String connString) {
		this.cl = cl;

		fct = new DBFactoryClient(GUIErrorHandler.getInstance(), this, connUser, connString);
		fct.loginToDatabase(connUser, connPassword);
		fct.logMessages(true);
	}

	/*
	 * INFIX analysis
	 * ==============
	 * 
	 * The following code supports the check method with
	 * fuzzy string matching by ignoring a fixed set of infixes.
	 */
	
	/** 
	 * Skip a set of infixes iteratively.
	 * 
	 * @param s The string over which possible infixes are skipped.
	 * @param index The position to start the check.
	 * @return The index after skipping any possible infix.
	 */
	protected final int skipInfix(String s, int index) {
		// Infixes are skipped repeatedly until none matches, so "MQBAU526" starting at index 0
		// advances by 3 and then by 5, returning 8. The loop also stops at the end of the string,
		// so an index at or past the length is returned unchanged.
		int i = index;
		boolean skipped = true;
		while(skipped && i<s.length()) {
			skipped = false;
			for(String infix : INFIX) {
				if(s.startsWith(infix, i)) {
					i += infix.length();
					skipped = true;
					break;
				}
			}
		}
		return i;
	}
	
	/**
	 * Check if two strings only differ by some infixes.  Infixes may 
	 * be inserted between any two characters. They may also occur consecutively.
	 * So a string like "MQBAU526" can simply considered the same as "MQB".
	 * 
	 * @param s1 The first string.
	 * @param s2 The second string.
	 * @return true when both strings only differ by infixes.
	 */
	public boolean matchModuloInfix(String s1, String s2) {
		// The two cursors advance in lockstep after each pair of equal characters, and infixes are
		// skipped independently on each side. Two strings that consist only of infixes, including
		// two empty strings, therefore match.
		int i1 = 0;
		int i2 = 0;
		while(true) {
			i1 = skipInfix(s1, i1);
			i2 = skipInfix(s2, i2);
			// Both strings are exhausted together only when everything left over was infix text,
			// so "MQB_X" matches "X" because "MQB" and "_" are skipped before comparing 'X'.
			if(i1 == s1.length() && i2 == s2.length()) return true;
			else if(i1 >= s1.length() || i2 >= s2.length()) return false;
			else if(s1.charAt(i1) != s2.charAt(i2)) return false;
			else {
				i1++;
				i2++;
			}
		}
	}
	
	public Collection<T> getAllObjects() {
		return fct.readAllObjects(cl);
	}
	
	public final void addHit(String h) {
		// Counts occurrences per message; the TreeMap keeps the final statistics sorted by message
		// text.
		Integer i = hit.get(h);
		if(i == null) hit.put(h, 1);
		else          hit.put(h, 1+i);
	}
	
	/**
	 * Method is called to check if two different elements represent different
	 * potentially identical versions of the same element.
	 * Instance may implement classical string matching or more infix based 
	 * fuzzy search methods. 
	 */
	public boolean match(String s1, String s2) {
		// Exact match by default; subclasses override this to loosen or drop the name criterion
		// used for grouping.
		return s1.equals(s2);
	}
	
	/**
	 * Method is called to check if an element is "analyzable". Instances 
	 * may do additional access checks. Called before duplicate search.
	 */
	public boolean accept(T o) {
		return true;
	}

	/**
	 * Print out an attribute difference for two elements.
	 */
	void printDiff(String attr, T o1, Object v1, T o2, Object v2) {
		printDiff(attr, o1, v1, o2, v2, true);
	}
	
	/**
	 * Print out an attribute difference for two elements enabling you
	 * to temporary turn off automated addHit generation.
	 */
	void printDiff(String attr, T o1, Object v1, T o2, Object v2, boolean reportHit) {		
		System.out.format("\tdifference in %s: @%d = %s, @%d = %s%n", attr, o1.getId(), v1, o2.getId(), v2);
		if(reportHit) addHit("difference in " + attr);
	}	

	/**
	 * Helper to find a method by name in getX or isX style.
	 * 
	 * @param name The name of the requested getter or field.
	 * @return Getter method for that field.
	 */
	Method getMethod(String name) throws SecurityException, NoSuchMethodException {
		// The lookup order is the exact name, then "getName", then "isName", so a public method
		// whose name equals the attribute takes precedence over its getter. An empty name throws
		// from substring before the second lookup.
		try {
			return cl.getMethod(name);
		} catch(NoSuchMethodException e) {
			try {
				return cl.getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
			} catch(NoSuchMethodException ee) {
				return cl.getMethod("is" + name.substring(0, 1).toUpperCase() + name.substring(1));
			}
		}
	}
	
	/**
	 * Default implementation to compare elements attribute by attribute. 
	 * Uses reflection to compare all primitive attributes. This way all 
	 * attributes of a class are always considered.
	 * 
	 * @param o1 First element to compare.
	 * @param o2 Second element to compare.
	 * @return Number of differences found. 
	 */
	protected int checkPrimitiveFields(T o1, T o2) {
		int res = 0;
		// Only fields declared directly on cl are compared, not inherited ones. Container and
		// other reference fields are skipped because their type matches none of the listed kinds.
		for(Field f : cl.getDeclaredFields()) {
			Class<?> t = f.getType();
			if(Number.class.isAssignableFrom(t) 
				|| String.class.isAssignableFrom(t) 
				|| Enum.class.isAssignableFrom(t) 
				|| Date.class.isAssignableFrom(t) 
				|| t.isPrimitive()) {
				try {
					// Makes private fields readable; failures are printed and the field is not
					// counted as a difference.
					f.setAccessible(true);
					Object v1 = f.get(o1);
					Object v2 = f.get(o2);
					if(!Equal.areObjectsEqual(v1, v2)) {
						res ++;
						printDiff(f.getName(), o1, v1, o2, v2);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	/**
	 * Want to limit your comparison only to a specified set of attributes. 
	 * Use this method on an array of attributes (method or field names). 
	 * 
	 * @param o1 The first element to compare.
	 * @param o2 The second element to compare.
	 * @param args The methods or fields to compare.
	 * @return Number of differences.
	 */
	int checkAttributes(T o1, T o2, Collection<String> args) {
		int diffs = 0;
		for(String f : args) {
			try {
				Method m = getMethod(f);
				Object v1 = m.invoke(o1);
				Object v2 = m.invoke(o2);
				if(!Equal.areObjectsEqual(v1, v2)) {
					printDiff(f, o1, v1, o2, v2);
					diffs ++;
				}
			} catch(Throwable t) {
				LOG.logger().error(t);
			}
		}
		return diffs;
	}
	
	/**
	 * Check all elements for duplicates and print out differences.
	 */
	public void check() {
		Collection<T> all = getAllObjects();
		// Message logging stays on while all objects are read and is turned off for the per-object
		// access during comparison.
		fct.logMessages(false);

		List<List<T>> groups = new ArrayList<List<T>>();
		// Each object joins the first group whose first member's name matches it, so grouping
		// depends on iteration order and on match being applied against the group head only.
		// Objects with a null or empty name are left out entirely.
		outer: for(T o : all) {
			if(o.getName() != null && o.getName().length() > 0) {
				for(List<T> col : groups) {
					if(match(o.getName(), col.get(0).getName())) {						
						col.add(o);
						continue outer;
					}
				}
				List<T> g = new ArrayList<T>();
				g.add(o);
				groups.add(g);
			}
		}
		
		Iterator<List<T>> i = groups.iterator();
		while(i.hasNext()) {
			List<T> col = i.next();
			// Singletons are dropped before accept runs, and groups are checked again afterwards
			// because rejected members can shrink a group below two.
			if(col.size() <= 1) {
				i.remove();
			} else {
				Iterator<T> j = col.iterator();
				while(j.hasNext()) {
					if(!accept(j.next())) j.remove();
				}
				if(col.size() <= 1) {
					i.remove();
				}
			}
		}

		for(List<T> g : groups) {
			// Within a group the shortest name comes first, with ties broken alphabetically, so
			// the base name such as "MQB" leads variants like "MQBAU526".
			Collections.sort(g, new Comparator<T>() {
				public int compare(T o1, T o2) {
					String n1 = o1.getName();
					String n2 = o2.getName();
					
					int l = n1.length() - n2.length();
					if(l != 0) return l;

					return n1.compareTo(n2);

				}
			});
		}
		
		// Groups are ordered by the name of their head after the inner sort; each group has at
		// least two members here, so get(0) is always present.
		Collections.sort(groups, new Comparator<List<T>>() {
				public int compare(List<T> o1, List<T> o2) {
					return o1.get(0).getName().compareTo(o2.get(0).getName());
				}				
			});
				
		int duplicateCnt = 0;
		int identicalCnt = 0;
		
		// Clears hits from any earlier run so the statistics cover only this check.
		hit.clear();
		
		LOG.logger().info("Groups");
		LOG.logger().info("======");
		for(List<T> col : groups) {
			// A group of n objects counts as n-1 duplicates, for example 3 members give 2.
			duplicateCnt += col.size() - 1;

			for(T t : col) {
				System.out.format("%s %s (%d)", t.getName(), t.getNumber(), t.getId());				
				for(Configuration cfg : new TreeSet<Configuration>(t.getConfigurations())) {
					LOG.logger().info(", " + cfg.getName());
				}				
			}
						
			for(int i1=0; i1<col.size(); i1++) {
				System.out.format("  %4d %s%n", i1, col.get(i1).getName());

				boolean identical = false;				
				// Each member is compared only against the members before it, and an identical
				// result stops the search at the first earlier match. Each member is therefore
				// counted as identical at most once.
				for(int j=0; j<i1; j++) {
  				  if(check(col.get(i1), col.get(j)) == 0) {
  					identical = true;
					System.out.format("\tidentisch zu %s%n", col.get(j).getName());
  					break;
  				  } 
				}
				if(identical) identicalCnt++;
			}	
			
		}

		LOG.logger().info("Statistics");
		LOG.logger().info("==========");
		
		System.out.format("%3d duplicates in %d groups.%n", duplicateCnt, groups.size());
		System.out.format("%3d identical duplicates.%n", identicalCnt);		
		
		for(Map.Entry<String, Integer> e : hit.entrySet()) {
			System.out.format("%5d %s%n", e.getValue(), e.getKey());
		}
	}

	/**
	 * Compare two elements. 
	 * 
	 * @return Number of differences found.
	 */
	protected abstract int check(T o1, T o2);
	
	@Override
	public void notifyCommit() {
		
	}

	@Override
	public void notifyRollback() {

	}

	@Override
	public void notifyDelete(Factorable oldObj) {
		
	}
	
	@Override
	public void notifyOptimisticLockException() {
		
	}

	@Override
	public String getEnvironmentDescription() {
		return "Analyser: " + getClass().getSimpleName();
	}
	
	@Override
	public void setFactory(Factory object) {
		// The factory can be replaced through this callback, and fct is also used by subclasses to
		// read the configuration.
		fct = (DBFactoryClient)object;		
	}

}
