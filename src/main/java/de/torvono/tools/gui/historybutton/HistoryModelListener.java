/*
 * Callbacks a history model sends when back or forward availability, or the history contents,
 * change.
 */
package de.torvono.tools.gui.historybutton;

public interface HistoryModelListener {

    //~ Methods ----------------------------------------------------------------

    void backStatusChanged();

    void forwardStatusChanged();

    void historyChanged();
}
