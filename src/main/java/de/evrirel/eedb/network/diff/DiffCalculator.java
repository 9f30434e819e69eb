/*
 * Builds a diff tree by comparing two business objects reflectively and recording change, add and
 * remove entries on a ChangeNode. Per-class metadata comes from public String[] fields such as
 * DIFF_KEY_ATTRIBUTES and DIFF_COMPONENTS, which getAllFieldValues merges across the class
 * hierarchy. Values are read through public getters that getGetMethod resolves. Each matched pair
 * is handed back to Differentiable.getDiff, so the recursion runs through the objects themselves,
 * and reflection failures are rethrown unchecked.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.Equal;
import de.tellevo.util.StringUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiffCalculator {

	/**
	 * Values of this attribute are trimmed before comparison in getDiffAttributes, so whitespace
	 * at either end never counts as a difference.
	 */
	private static final String DESC_ATTRIBUTE = "description";
	public static final Object[] NO_OBJECTS = new Object[] {};
	public static final Class[] NO_CLASSES = new Class[] {};

	/**
	 * Matches each entry of the first collection to the first entry of the second that is the same
	 * instance or has equal key attributes. Distinct matches yield change nodes, unmatched
	 * first-side entries become add nodes, and leftover second-side entries become remove nodes.
	 * Example: {A,B} vs {B',C} with B matching B' gives change(B,B'), add A and remove C.
	 */
	public static void diffSubnodes(Collection origNodes1, Collection origNodes2, ChangeNode diffNode) {
		// Working on copies keeps the caller's collections intact while matched entries are
		// removed, and lets each second-side entry match only once.
		Collection subNodes1 = new ArrayList(origNodes1);
		Collection subNodes2 = new ArrayList(origNodes2);
		for (Iterator iter1 = subNodes1.iterator(); iter1.hasNext();) {
			Differentiable subNode1 = (Differentiable) iter1.next();
			boolean found = false;
			Differentiable subNode2 = null;
			for (Iterator iter2 = subNodes2.iterator(); iter2.hasNext();) {
				subNode2 = (Differentiable) iter2.next();

				// Identity is tested first because objects without key attributes never compare
				// equal by key, so they pair only with themselves, and that pairing adds no change
				// node.
				if (subNode1 == subNode2 || subNode1.areDiffKeyAttributesEqual(subNode2)) {
					found = true;
					if (subNode1 != subNode2) {
						ChangeNode changeNode = subNode1.getDiff(subNode2);
						diffNode.addChangeNode(changeNode);
					}
					break;
				}
			}
			if (found) {
				subNodes2.remove(subNode2);
			} else {
				diffNode.addAddNode(subNode1);
			}
		}
		for (Iterator iter = subNodes2.iterator(); iter.hasNext();) {
			Differentiable subNode2 = (Differentiable) iter.next();
			diffNode.addRemoveNode(subNode2);
		}
	}

	/**
	 * Pairs entries strictly by index. With sizes 3 and 5, indices 0 to 2 are diffed and indices 3
	 * and 4 of list1 become remove nodes.
	 */
	public static void diffSubnodes(OrderedList list0, OrderedList list1, ChangeNode diffNode) {

		// diff all pairable list entries
		int min = Math.min(list0.size(), list1.size());
		for (int i = 0; i < min; i++) {
			Differentiable differentiable0 = (Differentiable) list0.getAt(i);
			Differentiable differentiable1 = (Differentiable) list1.getAt(i);
			diffNode.addChangeNode(differentiable0.getDiff(differentiable1));
		}

		// all entries in list0 which are not diffed, lead to an added entry
		for (int i = min; i < list0.size(); i++) {
			Differentiable differentiable0 = (Differentiable) list0.getAt(i);
			diffNode.addAddNode(differentiable0);
		}

		// all entries in list1 which are not diffed, lead to a removed entry
		for (int i = min; i < list1.size(); i++) {
			Differentiable differentiable1 = (Differentiable) list1.getAt(i);
			diffNode.addRemoveNode(differentiable1);
		}
	}

	// Utilities

	public static boolean areDiffKeyAttributesEqual(Differentiable differentiable1, Differentiable differentiable2) {
		Set allKeyAttributes = differentiable1.getAllDiffKeyAttributes();
		if (allKeyAttributes.isEmpty()) {
			// Key attributes come from the first object only, and an empty set means the two
			// objects are treated as unequal.
			return false;
		}
		for (Iterator iter = allKeyAttributes.iterator(); iter.hasNext();) {
			String keyAttribute = (String) iter.next();
			try {
				Object value1 = getValue(differentiable1, keyAttribute);
				Object value2 = getValue(differentiable2, keyAttribute);
				if (!Equal.areObjectsEqual(value1, value2)) {
					return false;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/**
	 * Diffs each component named by the first object's DIFF_COMPONENTS. Null on one side gives an
	 * add or remove node, and collections are paired by key. Single objects are wrapped in
	 * one-element lists so the Collection overload pairs them by identity or key; such components
	 * must be Differentiable.
	 */
	public static void diffSubnodes(Differentiable differentiable1, Differentiable differentiable2, ChangeNode diffNode) {
		for (Iterator iter = getAllDiffComponents(differentiable1).iterator(); iter.hasNext();) {
			String componentName = (String) iter.next();
			try {
				Object component1 = getValue(differentiable1, componentName);
				Object component2 = getValue(differentiable2, componentName);
				if (component1 == null) {
					if (component2 == null) {
						continue;
					}
					diffNode.addRemoveNode((Differentiable) component2);
				} else if (component2 == null) {
					diffNode.addAddNode((Differentiable) component1);
				} else if (component1 instanceof Collection) {
					diffSubnodes((Collection) component1, (Collection) component2, diffNode);
				} else {
					List list1 = new ArrayList();
					list1.add(component1);
					List list2 = new ArrayList();
					list2.add(component2);
					diffSubnodes(list1, list2, diffNode);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static List<String> getDiffAttributes(Differentiable differentiable1, Differentiable differentiable2, Set<String> attributes) {
		List<String> diffAttributes = new ArrayList<String>();
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			String attribute = (String) iter.next();
			try {
				Object value1 = getValue(differentiable1, attribute);
				Object value2 = getValue(differentiable2, attribute);
				// The getter for this attribute must return String for the casts below.
				if (Equal.areObjectsEqual(DESC_ATTRIBUTE, attribute)) {
					value1 = StringUtilities.trim((String) value1);
					value2 = StringUtilities.trim((String) value2);
				}
				if (!Equal.areObjectsEqual(value1, value2)) {
					diffAttributes.add(attribute);
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return diffAttributes;
	}

	/**
	 * For property "name", tries public getName() and then isName(); if neither exists, the second
	 * NoSuchMethodException propagates. The property must be non-empty.
	 */
	public static Method getGetMethod(Class clazz, String property) throws NoSuchMethodException {
		String getMethodName = null;
		Method getMethod = null;
		try {
			getMethodName = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
			getMethod = clazz.getMethod(getMethodName, NO_CLASSES);
		} catch (NoSuchMethodException ex) {
			getMethodName = "is" + property.substring(0, 1).toUpperCase() + property.substring(1);
			getMethod = clazz.getMethod(getMethodName, NO_CLASSES);
		}
		return getMethod;
	}

	public static Object getValue(Object object, String attribute) throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		Method getMethod = getGetMethod(object.getClass(), attribute);
		return getMethod.invoke(object, NO_OBJECTS);
	}

	public static Set<String> getAllDiffKeyAttributes(Differentiable differentiable) {
		return getAllFieldValues(differentiable, "DIFF_KEY_ATTRIBUTES");
	}

	public static Set<String> getAllDiffAttributes(Differentiable differentiable) {
		return getAllFieldValues(differentiable, "DIFF_ATTRIBUTES");
	}

	public static Set<String> getAllDiffArguments(Differentiable differentiable) {
		return getAllFieldValues(differentiable, "DIFF_ARGUMENTS");
	}

	public static Set<String> getAllDiffComponents(Differentiable differentiable) {
		return getAllFieldValues(differentiable, "DIFF_COMPONENTS");
	}

	/**
	 * Unions the String[] values of the public field at every level from the runtime class up to
	 * Object. Because getField also finds inherited fields, a redeclared array is merged with its
	 * ancestors' arrays, and the set drops duplicates.
	 */
	public static Set<String> getAllFieldValues(Object object, String fieldName) {
		Set<String> allAttributes = new HashSet<String>();
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				// A level without the field is skipped.
				Field attributesField = clazz.getField(fieldName);
				String[] localAttributes = (String[]) attributesField.get(object);
				// add all local special_attributes to the allAttribute-List
				allAttributes.addAll(Arrays.asList(localAttributes));
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return allAttributes;
	}

}
