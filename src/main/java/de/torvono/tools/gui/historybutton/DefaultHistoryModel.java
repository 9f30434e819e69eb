package de.torvono.tools.gui.historybutton;

import de.evrirel.eedb.network.ui.controller.UIController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * History kept as a list of visited elements with a pointer to the current one. Going back or
 * forward moves the pointer; adding an element drops the elements ahead of the current one.
 * Listeners hear of each change: {@link HistoryModelListener#backStatusChanged()} after going back,
 * {@link HistoryModelListener#forwardStatusChanged()} after going forward, and both after the
 * history was added to, removed from or cleared.
 */
public class DefaultHistoryModel implements HistoryModel {

	/** visited elements, oldest first */
	private final List<Object> history = new ArrayList<Object>();

	/** index of the current element in history, -1 if empty */
	private int current = -1;

	/** most elements kept in the history */
	private int maximumPossibilities = 50;

	private final List<HistoryModelListener> listeners = new ArrayList<HistoryModelListener>();

	public void setMaximumPossibilities(final int maxnum) {
		maximumPossibilities = maxnum;
		// Lowering the maximum drops the oldest elements at once, as far as trim allows.
		trim();
		fireStatusChanged();
	}

	public boolean isBackPossible() {
		// False for an empty history (current -1) and at the oldest element.
		return current > 0;
	}

	public boolean isForwardPossible() {
		// An empty history gives -1 < -1, so false.
		return current < history.size() - 1;
	}

	public Object back() {
		if (isBackPossible()) {
			current--;
			// Listeners are iterated over a copy, so one may add or remove itself while being
			// notified.
			for (final HistoryModelListener l : new ArrayList<HistoryModelListener>(listeners)) {
				l.backStatusChanged();
			}
		}
		return getCurrentElement();
	}

	public Object forward() {
		if (isForwardPossible()) {
			current++;
			for (final HistoryModelListener l : new ArrayList<HistoryModelListener>(listeners)) {
				l.forwardStatusChanged();
			}
		}
		return getCurrentElement();
	}

	public void addHistoryModelListener(final HistoryModelListener historyModelListener) {
		listeners.add(historyModelListener);
	}

	public void removeHistoryModelListener(final HistoryModelListener historyModelListener) {
		listeners.remove(historyModelListener);
	}

	/**
	 * @return the elements before the current one, the nearest first
	 */
	@SuppressWarnings("unchecked")
	public List<UIController.HistoryObject> getBackPossibilities() {
		// Math.max guards the empty case, where subList(0, -1) would throw. [a, b, c] with current
		// 2 gives [b, a].
		final List<Object> res = new ArrayList<Object>(history.subList(0, Math.max(current, 0)));
		Collections.reverse(res);
		return (List<UIController.HistoryObject>) (List<?>) res;
	}

	/**
	 * @return the elements after the current one, the nearest first
	 */
	@SuppressWarnings("unchecked")
	public List<UIController.HistoryObject> getForwardPossibilities() {
		// [a, b, c] with current 0 gives [b, c]. An empty history gives subList(0, 0), which is
		// empty.
		final List<Object> res = new ArrayList<Object>(history.subList(current + 1, history.size()));
		return (List<UIController.HistoryObject>) (List<?>) res;
	}

	public void addToHistory(final Object element) {
		// Elements ahead of the current one are discarded before the new one is appended.
		history.subList(current + 1, history.size()).clear();
		history.add(element);
		current = history.size() - 1;
		trim();
		fireStatusChanged();
	}

	public Object getCurrentElement() {
		return (current >= 0) ? history.get(current) : null;
	}

	public void clearHistory() {
		history.clear();
		current = -1;
		fireStatusChanged();
	}

	/**
	 * Removes every occurrence of the element; the pointer stays on the same current element, or
	 * moves to the one before if the current one is removed.
	 */
	public void removeFromHistory(final Object element) {
		for (int i = history.size() - 1; i >= 0; i--) {
			// Matches by identity or by equals, so null elements can be removed as well.
			if (history.get(i) == element || (element != null && element.equals(history.get(i)))) {
				history.remove(i);
				// The index never drops below 0. Removing the current element at index 0 therefore
				// makes the following element current. For [a, b, c] with current 1, removing a or
				// b leaves current at 0.
				if (i <= current && current > 0) {
					current--;
				}
			}
		}
		if (history.isEmpty()) {
			current = -1;
		}
		fireStatusChanged();
	}

	/**
	 * Drops the oldest elements beyond the maximum.
	 */
	private void trim() {
		// The current element and those after it are never removed. The history can therefore stay
		// above the maximum while the current element is near the start.
		while (history.size() > maximumPossibilities && current > 0) {
			history.remove(0);
			current--;
		}
	}

	/**
	 * Both events fire because adding, removing or clearing can change both directions.
	 */
	private void fireStatusChanged() {
		for (final HistoryModelListener l : new ArrayList<HistoryModelListener>(listeners)) {
			l.backStatusChanged();
			l.forwardStatusChanged();
		}
	}
}
