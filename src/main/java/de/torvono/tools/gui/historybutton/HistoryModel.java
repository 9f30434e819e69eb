/*
 * Contract for a back/forward navigation history. Elements are added with addToHistory, moved
 * through with back and forward, and the current one is read with getCurrentElement.
 * isBackPossible, isForwardPossible and the two possibility lists describe what can be reached.
 * Registered HistoryModelListener instances are told when status or contents change.
 */
package de.torvono.tools.gui.historybutton;

import de.evrirel.eedb.network.ui.controller.UIController;

import java.util.List;

public interface HistoryModel {

    //~ Methods ----------------------------------------------------------------

    public abstract void setMaximumPossibilities(int maxnum);

    public abstract boolean isBackPossible();

    public abstract boolean isForwardPossible();

    public abstract Object back();

    public abstract Object forward();

    public abstract void addHistoryModelListener(HistoryModelListener historyModelListener);

    public abstract void removeHistoryModelListener(HistoryModelListener historyModelListener);

    public abstract List<UIController.HistoryObject> getBackPossibilities();

    public abstract List<UIController.HistoryObject> getForwardPossibilities();

    public abstract void addToHistory(Object element);

    public abstract Object getCurrentElement();

    public abstract void clearHistory();

    public abstract void removeFromHistory(Object element);
}
