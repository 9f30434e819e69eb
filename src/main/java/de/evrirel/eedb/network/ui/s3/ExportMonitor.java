package de.evrirel.eedb.network.ui.s3;

import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.MainStatusBar;
import de.tellevo.util.LOG;

import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * Der ExportMonitor prüft im Intervall von 1 Minute, ob es fertige Exporte gibt.
 */
public class ExportMonitor extends Timer {

	/** Abfrage-Rhythmus in Millisekunden **/
	private static final int DELAY = 1000 * 60;
	
	/** Factory **/
	private Factory fct;
	
	/** Main Status-Bar für die Anzeige **/
	private MainStatusBar statusBar;
	
	/**
	 * Datenbank-Zeitpunkt des letzten Kontrollvorgangs
	 */
	private Timestamp lastVisit;
	
	
	/**
	 * Konstruktor.
	 * @param delay = Abfrage-Rhythmus
	 * @param action = Einsprungspunkt
	 */
	public ExportMonitor(final int delay, ActionListener action) {
		super(delay, action);
	}
	
	/**
	 * Konstruktor.
	 * @param fct = Factory
	 * @param statusBar = StatusBar fürs Anzeigen des Icons
	 */
	public ExportMonitor(Factory fct, MainStatusBar statusBar) {
		// Passing null registers no listener here; the monitor listener is only added below when a
		// system tray exists, so without one the timer fires into nothing.
		this(DELAY, null);
		this.fct = fct;
		this.statusBar = statusBar;
		// The first check runs 10 seconds after start; later checks follow every 60000 ms (1000 *
		// 60).
		setInitialDelay(1000 * 10);
		
		/* System-Tray muss vorhanden sein*/
		if(SystemTray.isSupported()) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						// Every failure is caught and logged so one failed check does not reach
						// the Swing timer; the next tick tries again.
						monitorExportsLoop();
					}
					catch(Throwable e) {
						LOG.logger().error("Export-Monitor failed", e);
					}
				}
			});
		}
	}

	protected void monitorExportsLoop() {
		// lastVisit stays null until rememberLastVisit is called, so the first checks pass null as
		// the reference time.
		if(ExportHelper.hasFinishedExportJobsForUser(fct, lastVisit)) {
			showInfo();
		}
		else {
			removeInfo();
		}
	}

	private void removeInfo() {
		statusBar.getInfoButton().setVisible(false);
	}

	private void showInfo() {
		JButton infoButton = statusBar.getInfoButton();
		infoButton.setVisible(true);
		infoButton.setToolTipText("<html><b>Neue Exporte bereit zum Abholen</b></html>");
		// A synthetic mouse move over the button at 0,0 makes the tooltip manager treat the button
		// as hovered, so the tooltip can show without the user pointing at it.
		ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(infoButton, 0, 0 ,0, 0, 0, 0, false));
	}
	
	/**
	 * Merkt sich den letzten Besuch des Export-Monitors.
	 */
	public final void rememberLastVisit() {
		// The visit time is taken from the database clock, not the local clock, so it compares
		// with database timestamps; without a factory it resets to null.
		lastVisit = fct != null ? fct.getDatabaseTime() : null;
		removeInfo();
	}
}
