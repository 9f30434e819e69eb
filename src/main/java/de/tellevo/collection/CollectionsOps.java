package de.tellevo.collection;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public final class CollectionsOps {

	/**
	 * Cannot instantiate this class.
	 */
	private CollectionsOps() {
	}

	/**
	 * Retrieves the first element of a collection.
	 * 
	 * @param <T>
	 *            type of the elements of the collection.
	 * @param l
	 *            the collection.
	 * @return the first element of the collection if not empty else
	 *         <code>null</code>
	 */
	public static <T> T first(Collection<T> l) {
		if (l.isEmpty()) {
			return null;
		}
		Iterator<T> it = l.iterator();
		return it.next();
	}

	/**
	 * @param <T>
	 *            the type of entries.
	 * @param l
	 *            a variable number of entries.
	 * @return the first entry of the array. Return <code>null</code> if the
	 *         array is not set or empty.
	 */
	public static <T> T first(T... l) {
		if (l == null || l.length == 0) {
			return null;
		}
		return l[0];
	}

	public interface ObjectWriter<T> {

		String write(T t);

	}

	/**
	 * @param <T>
	 *            content elements.
	 * @param coll
	 *            the collection.
	 * @param separator
	 *            the separator string.
	 * @return the collection where instead of the <code>toString()</code> only
	 *         <code>getName()</code> is used for instances of
	 *         {@link INameable}
	 * 
	 *         <pre>
	 *  e.g.
	 * 
	 * 
	 *         {
	 * 			class Test implements INameable {
	 * 
	 * 			    &#064;Override
	 * 				public String getName() {
	 * 					return &quot;test&quot;;
	 * 				};
	 * 				&#064;Override
	 * 				public String toString() {
	 * 					return &quot;testmorestuff&quot;;
	 * 				}
	 * 		    }
	 * 		    ArrayList list = new ArrayList(); 
	 * 		    list.add(new Integer(1)); 
	 *          list.add(new Integer(2));
	 *          list.add(new Test());
	 *          System.out.println(insertSeparator(list,&quot;, &quot;));
	 *          } 
	 *         </pre>
	 */
	public static <T> String insertSeparator(final Collection<T> coll, final String separator) {
		return insertSeparator(coll, separator, new ObjectWriter<T>() {

			@Override
			public String write(T object) {
				if (object instanceof INameable) {
					return ((INameable) object).getName();
				}
				return object.toString();
			}

		});
	}

	/**
	 * @param elements
	 *            Collection of {@link DBObject DBObjects} from which the IDs
	 *            shall be collected.
	 * @return A collection of all IDs. Each ID is only once in the list.
	 */
	public static Collection<BigInteger> collectIDs(Collection<? extends DBObject> elements) {
		Collection<BigInteger> coll = new HashSet<BigInteger>();
		// A HashSet keeps each ID once; objects without an ID are left out.
		for (Object element : elements) {
			DBObject object = (DBObject) element;
			if (object.getId() != null) {
				coll.add(object.getId());
			}
		}
		return coll;
	}

	/**
	 * @param <T>
	 *            the type of the elements to collect.
	 * @param elements
	 *            A collection of objects. Use
	 *            {@link INameable#getName()} as preferred output identifier.
	 * @return A collection of the String representation of the
	 *         {@link #insertSeparator(Collection, String)}.
	 */
	public static <T> Collection<String> collectNames(Collection<T> elements) {
		// Names go into a HashSet, so distinct objects sharing a name are reported once and the
		// order is not kept.
		Collection<String> coll = new HashSet<String>();
		for (Object object : elements) {
			if (object instanceof INameable) {
				coll.add(((INameable) object).getName());
			} else {
				coll.add(object.toString());
			}
		}
		return coll;
	}

	/**
	 * @param <T>
	 *            the type of the elements to collect.
	 * @param elements
	 *            A collection of objects. Use
	 *            {@link IVersion#getNameAndNumber(Configuration)} as preferred
	 *            output identifier for each object that implements the
	 *            {@link IVersion} interface, {@link INameable#getName()}
	 *            otherwise.
	 * @param cfg
	 *            {@link Configuration} of the environment from where the method
	 *            is called.
	 * @return A collection of the String representation of the
	 *         {@link #insertSeparator(Collection, String)}.
	 */
	public static <T> Collection<String> collectNameAndNumber(Collection<T> elements, Configuration cfg) {
		Collection<String> coll = new HashSet<String>();
		for (Object object : elements) {
			// IVersion is tested before INameable, so an object implementing both is written with
			// its name and number.
			if (object instanceof IVersion) {
				coll.add(((IVersion) object).getNameAndNumber(cfg));
			} else if (object instanceof INameable) {
				coll.add(((INameable) object).getName());
			} else {
				coll.add(object.toString());
			}
		}
		return coll;
	}

	/**
	 * @param <T>
	 *            content elements.
	 * @param coll
	 *            the collection.
	 * @param separator
	 *            the separator string.
	 * @param writer
	 *            the writer for writing objects.
	 * @return the list with <code>separator</code> between each entry.
	 */
	public static <T> String insertSeparator(final Collection<T> coll, final String separator, ObjectWriter<T> writer) {
		StringBuffer buf = new StringBuffer();
		// The separator goes before every kept value except the first, e.g. values a, b, c with ",
		// " give "a, b, c".
		boolean first = true;
		Iterator<T> iter = coll.iterator();
		while (iter.hasNext()) {
			T object = iter.next();
			String value = writer.write(object);
			// Elements whose written value is empty are skipped entirely, so they add neither text
			// nor a separator; a writer returning null throws here.
			if (value.isEmpty()) {
				continue;
			}
			if (first) {
				first = false;
			} else {
				buf.append(separator);
			}
			// The null check comes after the write call, so a null element reaches the writer
			// first; the default writer calls toString on it and throws.
			if (object != null) {
				buf.append(value);
			}
		}
		return buf.toString();
	}

	/**
	 * @param c1
	 *            the first collection.
	 * @param c2
	 *            the second.
	 * @return a list representing the intersection of <code>c1</code> and
	 *         <code>c2</code>
	 */
	public static List intersect(Collection c1, Collection c2) {
		List interSect = new ArrayList();
		Iterator iter = c1.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (c2.contains(o)) {
				interSect.add(o);
			}
		}
		return interSect;
	}

	/**
	 * @param l
	 *            the list
	 * @return the last entry of the list.
	 */
	public static Object last(List l) {
		return lastButN(l, 1);
	}

	/**
	 * @param l
	 *            the list
	 * @param n
	 *            the n for first size() - n.
	 * @return the last entry -n relative to the list. If too long <code>null</code> otherwise the requested object.
	 */
	public static Object lastButN(List l, int n) {
		// For n = 1 and a list of size 3 this returns index 2; a list shorter than n gives null,
		// while n = 0 with a non-empty list throws IndexOutOfBoundsException.
		if (l.size() < n) {
			return null;
		}
		return l.get(l.size() - n);
	}

	public static Object lastButOne(List l) {
		return lastButN(l, 2);
	}

	/**
	 * Function to replace a part of a string with another string.
	 * 
	 * @param sourceString
	 *            the string where the sub string is replaced
	 * @param replacementSource
	 *            the sub string to be replaced
	 * @param replacementTarget
	 *            the replacement of the sub string
	 */
	public static String replace(String sourceString, String replacementSource, String replacementTarget) {
		String returnString;
		// Only the first occurrence is replaced; see replaceAll for every occurrence.
		int index = sourceString.indexOf(replacementSource);
		if (index >= 0) {
			returnString = sourceString.substring(0, index) + replacementTarget
			+ sourceString.substring(index + replacementSource.length());
		} else {
			returnString = sourceString;
		}
		return returnString;
	}

	/**
	 * @param source
	 *            the source.
	 * @param pattern
	 *            the pattern.
	 * @param replace
	 *            the replacer.
	 * @return the new string where all occurrences of <code>pattern</code> are
	 *         replaced by <code>replace</code> in <code>source</code>
	 */
	public static String replaceAll(String source, String pattern, String replace) {
		int start = 0;
		int end = 0;
		StringBuffer result = new StringBuffer();

		// The search resumes after the inserted text's source span, so a replacement containing
		// the pattern is not replaced again. An empty pattern matches at the same index forever
		// and never ends.
		while ((end = source.indexOf(pattern, start)) >= 0) {
			result.append(source.substring(start, end));
			result.append(replace);
			start = end + pattern.length();
		}
		result.append(source.substring(start));
		return result.toString();
	}

	public static String sortedCommaSeparatedList(Collection coll) {
		// The TreeSet drops elements that compare equal and needs mutually comparable elements,
		// otherwise ClassCastException.
		return insertSeparator(new TreeSet(coll), ", ");
	}

	public static String sortedSeparatedList(Collection coll, String sep) {
		return insertSeparator(new TreeSet(coll), sep);
	}

	/**
	 * @param coll
	 *            the collection.
	 * @return a comma separated list of the collection.
	 */
	public static String commaSeparatedList(Collection coll) {
		return insertSeparator(coll, ", ");
	}

	/**
	 * @param c1
	 *            collection 1
	 * @param c2
	 *            collection 2
	 * @return true iff <code>c1.containsAll(c2)</code> and
	 *         <code>c2.containsAll(c1)</code> returns true;
	 */
	public static boolean equals(Collection c1, Collection c2) {
		// Both null count as equal. Duplicates and order are ignored, so [a, a, b] equals [a, b].
		if (c1 == null && c2 == null) {
			return true;
		}
		if (c1 == null || c2 == null) {
			return false;
		}
		if (!c1.containsAll(c2)) {
			return false;
		}
		if (!c2.containsAll(c1)) {
			return false;
		}
		return true;
	}

	/**
	 * Method to retrieve a sorted list with the order according to the
	 * {@link Object#toString() strings}.
	 * 
	 * @param <T>
	 *            the type of the elements.
	 * @param elements
	 *            the elements to be sorted.
	 * @return a new list with the sort elements.
	 */

	public static <T> List<T> asSortedList(Collection<T> elements) {
		List<T> sortedList = new ArrayList<T>();
		sortedList.addAll(elements);
		// Ordering is by the string form only, so elements with equal strings keep their input
		// order, as Collections.sort is stable.
		Collections.sort(sortedList, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return StringUtilities.compare(o1.toString(), o2.toString());
			}
		});
		return sortedList;
	}

	/**
	 * Method to retrieve a sorted list with the order according to the
	 * {@link IDBObject#getId() ids}.
	 * 
	 * @param <T>
	 *            the type of the elements.
	 * @param elements
	 *            the elements to be sorted.
	 * @return the sorted elements; a given list is sorted in place, any other
	 *         collection is copied into a new list.
	 */
	public static <T extends IDBObject> List<T> asSortedListSortID(Collection<T> elements) {
		@SuppressWarnings("unchecked")
		List<T> sortedList = (List<T>) (elements instanceof List ? elements : new ArrayList<T>(elements));
		Collections.sort(sortedList, new Comparator<T>() {

			@Override
			public int compare(T lhs, T rhs) {
				return CompareTo.lexCompareTo(lhs.getId(), rhs.getId());
			}

		});
		return sortedList;
	}

	/**
	 * This method checks if the given collection is set and not empty.
	 * 
	 * @param coll
	 *            collection that will be checked for not null and not empty
	 * @return false if it is empty or null, otherwise true
	 */
	public static boolean notEmpty(Collection<?> coll) {
		return coll != null && !coll.isEmpty();
	}

	/**
	 * @param coll
	 *            a collection.
	 * @return <code>true</code> iff the collection is null or empty.
	 * @see #notEmpty(Collection)
	 */
	public static boolean isEmpty(Collection<?> coll) {
		return !notEmpty(coll);
	}

	/**
	 * @param <T>
	 *            the type of the array elements.
	 * @param array
	 *            the array.
	 * @return <code>true</code> iff the array is null or empty.
	 */
	public static <T> boolean isEmpty(T... array) {
		return array == null || array.length == 0;
	}

	public static <T extends IDBObject> Collection<T> singleton(T element) {
		if (element == null) {
			// A null element gives an empty set rather than a set holding null; both results are
			// immutable.
			return Collections.emptySet();
		} else {
			return Collections.singleton(element);
		}
	}

	public static int[] convertIntegerToIntArray(Collection<Integer> coll) {
		int[] ints = new int[coll.size()];
		int i = 0;
		for (Integer integer : coll) {
			// Unboxing a null entry throws NullPointerException.
			ints[i] = integer;
			i++;
		}
		return ints;
	}

	/**
	 * Adds the element <code>e</code> to the collection <code>coll</code> if
	 * <code>e</code> is not <code>null</code>.
	 * 
	 * @param coll
	 *            the collection to which the element <code>e</code> is added
	 * @param e
	 *            the element to be added to <code>coll</code>
	 */
	public static <T> void addIfNotNull(Collection<T> coll, T e) {
		if (e != null) {
			coll.add(e);
		}
	}
}
