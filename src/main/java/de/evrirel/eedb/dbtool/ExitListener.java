/*
 * Window listener that releases DBConnectionFactory's resources when the window is closing and
 * then ends the JVM with status 0.
 */
package de.evrirel.eedb.dbtool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitListener extends WindowAdapter
{
    @Override
    public void windowClosing(WindowEvent event)
    {
        DBConnectionFactory.dispose();
        System.exit(0);
    }
}
