/*
 * Holds what every diff tree entry shares: a name, the parent ChangeNode and a map of named String
 * arguments. toString renders the node as name(value,value), and getProtokoll prefixes that with
 * padding. compareTo orders nodes by class name, then name, then argument count, then argument
 * values.
 */
package de.evrirel.eedb.network.diff;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Basic type for the generic diff result.
 * 
 */
@SuppressWarnings("rawtypes")
public abstract class DiffNode implements Comparable {
	private String name;
	private ChangeNode parent;
	/**
	 * HashMap order decides the argument order in toString and compareTo.
	 */
	private final Map argumentMap = new HashMap();

	public DiffNode(String name) {
		this();
		setName(name);
	}

	public DiffNode() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProtokoll() {
		return getProtokoll("");
	}

	public String getProtokoll(String lpad) {
		StringBuffer protokoll = new StringBuffer();
		protokoll.append(lpad).append(toString());
		return protokoll.toString();
	}

	public String toString() {
		StringBuffer protokoll = new StringBuffer();
		protokoll.append(name);
		if (!getArgumentNames().isEmpty()) {
			protokoll.append("(");
			for (Iterator iter = getArgumentNames().iterator(); iter.hasNext();) {
				String argumentName = (String) iter.next();
				String argumentValue = getArgumentValue(argumentName);
				if (argumentValue != null) {
					String argument = argumentValue;
					protokoll.append(argument);
					if (iter.hasNext()) {
						protokoll.append(",");
					}
				}
			}
			protokoll.append(")");
		}
		return protokoll.toString();
	}

	public abstract String getType();

	public ChangeNode getParent() {
		return parent;
	}

	public void setParent(ChangeNode parent) {
		this.parent = parent;
	}

	public Collection getArgumentNames() {
		// The view is read-only but live, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(argumentMap.keySet());
	}

	public void addArgument(String name, String value) {
		argumentMap.put(name, value);
	}

	public void removeArgument(String argumentName) {
		argumentMap.remove(argumentName);
	}

	public void addArguments(Map argumentMap) {
		for (Iterator arg_iter = argumentMap.entrySet().iterator(); arg_iter.hasNext();) {
			Map.Entry entry = (Map.Entry) arg_iter.next();
			String entryName = (String) entry.getKey();
			Object value = entry.getValue();
			// A null value is stored as "".
			addArgument(entryName, value == null ? "" : value.toString());
		}
	}

	/**
	 * Each key gets the prefix: prefix "old." and key "speed" give "old.speed".
	 */
	public void addArguments(String argumentNamePrefix, Map argumentMap) {
		for (Iterator arg_iter = argumentMap.entrySet().iterator(); arg_iter.hasNext();) {
			Map.Entry entry = (Map.Entry) arg_iter.next();
			String entryName = (String) entry.getKey();
			Object value = entry.getValue();
			addArgument(argumentNamePrefix + entryName, value == null ? "" : value.toString());
		}
	}

	public void clearArguments() {
		argumentMap.clear();
	}

	@Override
	public int compareTo(Object o) {
		DiffNode diffNode = (DiffNode) o;
		int result = this.getClass().toString().compareTo(o.getClass().toString());
		if (result != 0) {
			return result;
		}
		result = getName().compareTo(diffNode.getName());
		if (result != 0) {
			return result;
		}
		// When class and name are equal, the node with fewer arguments sorts first.
		result = getArgumentNames().size() - diffNode.getArgumentNames().size();
		if (result != 0) {
			return result;
		}
		// Walks this node's argument names; a name the other node lacks is compared against "".
		for (Iterator iter = getArgumentNames().iterator(); iter.hasNext();) {
			String argumentName = (String) iter.next();
			String argument1 = getArgumentValue(argumentName);
			String argument2 = diffNode.getArgumentValue(argumentName);
			result = argument1.compareTo(argument2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	public String getArgumentValue(String argumentName) {
		Object value = argumentMap.get(argumentName);
		return value == null ? "" : value.toString();
	}

	public Map getArguments() {
		// Returns the live map, so changes made through it alter this node.
		return argumentMap;
	}
}
