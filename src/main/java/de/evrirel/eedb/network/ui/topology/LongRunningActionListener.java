/*
 * Wraps an action so the given component shows the wait cursor while the subclass's perform runs.
 */
package de.evrirel.eedb.network.ui.topology;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that shows the wait cursor while performing
 */
abstract class LongRunningActionListener implements ActionListener {

    private final Component cmp;

    public LongRunningActionListener( Component cmp) {
        this.cmp = cmp;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        Cursor c = cmp.getCursor();
        try {
            cmp.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR) );
            perform( e);
        } finally {
            // Restoring in finally puts the earlier cursor back even when perform throws.
            cmp.setCursor( c);
        }
    }

    abstract void perform( ActionEvent e);
}
