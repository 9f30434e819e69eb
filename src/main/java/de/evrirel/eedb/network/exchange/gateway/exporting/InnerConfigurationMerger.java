package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges entries that agree on every non-configuration column into one entry holding the union of
 * their configurations.
 */
public abstract class InnerConfigurationMerger {
	/**
	 * Equality and hash code depend only on non-configuration columns, so entries differing only
	 * in configurations end up as the same map key.
	 */
	class EntryWrapper {
		final HavingConfigurations entry;

		EntryWrapper(final HavingConfigurations entry) {
			this.entry = entry;
		}

		@Override
		public final boolean equals(final Object o) {
			if (o instanceof EntryWrapper) {
				final EntryWrapper rhs = (EntryWrapper) o;

				for (int col = 0; col < getColumnCount(); col++) {
					if (!isColumnWithConfigurations(col))
						if (!Equal.areObjectsEqual(getValueAt(entry, col), getValueAt(rhs.entry, col)))
							return false;
				}

				return true;
			}

			return false;
		}

		@Override
		public final int hashCode() {
			int res = 0;
			for (int col = 0; col < getColumnCount(); col++) {
				final Object val = getValueAt(entry, col);
				// XOR of the column hashes ignores column order, and null values add nothing, in
				// line with equals treating two nulls as equal.
				if (!isColumnWithConfigurations(col) && val != null)
					res ^= val.hashCode();
			}

			return res;
		}

		@Override
		public String toString() {
			final StringBuilder buf = new StringBuilder();
			buf.append('[');

			for (int col = 0; col < getColumnCount(); col++) {
				if (col > 0)
					buf.append(',');

				buf.append(StringUtilities.toString(getValueAt(entry, col)));
			}

			buf.append(']');
			return buf.toString();
		}
	}

	/**
	 * Returns the value for the specified column within the specified entry.
	 * 
	 * @param entry
	 *            The entry whose value is wanted.
	 * @param column
	 *            The column whose value is wanted.
	 * 
	 * @return The value specified by the <code>column</code> parameter.
	 */
	public abstract Object getValueAt(HavingConfigurations entry, int column);

	/**
	 * Returns the amount of columns available.
	 * 
	 * @return The amount of columns available.
	 */
	public abstract int getColumnCount();

	/**
	 * Determines whether the specified column holds configurations or a normal
	 * parameter.
	 * 
	 * @param column
	 *            The column to check.
	 * @return {@code true} if the given column holds configurations,
	 *         {@code false} otherwise.
	 */
	public abstract boolean isColumnWithConfigurations(int column);

	/**
	 * The first entry of each equal group is kept and modified in place, and the result keeps the
	 * order of first occurrence. An empty collection gives an empty list.
	 */
	public <T extends HavingConfigurations> List<T> mergeEntriesForInnerConfig(final Collection<T> entries) {
		final List<T> mergedEntries = new ArrayList<T>();

		final Map<EntryWrapper, HavingConfigurations> entryKey2EntriesMap = new HashMap<EntryWrapper, HavingConfigurations>();
		for (final T entry : entries) {
			final EntryWrapper key = new EntryWrapper(entry);

			final HavingConfigurations equalEntry = entryKey2EntriesMap.get(key);
			if (equalEntry == null) {
				mergedEntries.add(entry);

				entryKey2EntriesMap.put(key, entry);
			} else {
				// Configurations of later duplicates are added to the retained entry; any
				// duplicate handling is up to addConfiguration.
				for (final Configuration configuration : entry.getConfigurations()) {
					equalEntry.addConfiguration(configuration);
				}
			}
		}

		final Comparator<Configuration> cmp = new Comparator<Configuration>() {
			public int compare(final Configuration o1, final Configuration o2) {
				return CompareTo.compareTo(o1.getName(), o2.getName());
			}
		};

		for (final HavingConfigurations entry : mergedEntries) {
			// Sorting in place requires getConfigurations to return a mutable list, and it
			// reorders the entries' own lists.
			Collections.sort(entry.getConfigurations(), cmp);
		}

		return mergedEntries;
	}
}
