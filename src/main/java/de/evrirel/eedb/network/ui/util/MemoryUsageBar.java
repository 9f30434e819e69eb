/*
 * Shows heap use in megabytes as a progress bar with a garbage-collection button, and keeps a
 * timestamped history that a double-click opens as a dialog. Outside server mode, the constructor
 * starts a background thread that wakes about once a second, updates the bar, and stores bytes
 * used and total in two maps keyed by the current time in milliseconds. Every 300th update removes
 * entries older than an hour. The maps are written by that thread and are read when startDialog
 * passes them to MemoryUsageDialog.
 */
package de.evrirel.eedb.network.ui.util;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.LOG;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

/**
 * A small gui widget that uses a progress bar to display all
 * current memory parameters in a textual form.
 * In addition it displays a button that triggers a
 * garbage collection.
 * Double clicking on the bar shows the memory usage historically
 * as a graph.
 */
@SuppressWarnings("serial")
public class MemoryUsageBar extends JPanel {	
	private static final Logger 		LOGGER 					= Logger.getLogger(LOG.class);

	/**
	 * Arguments are used, total and max, all in megabytes, for example "120 of 256M (max 512M)".
	 */
	public static final String MESSAGE = "{0} of {1}M (max {2}M)";
	
	/**
	 * Interval in milli seconds between two updates of this UI element.
	 */
	private static final int UPDATE_INTERVAL = 1000;
	
	/**
	 * back tracking time for memory history in msec,
	 * 3600000 = 1h
	 */
	private final static long 			BACK_TRACKING_TIME 		= 3600000;
	
	/**
	 * resource bundle.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	private final JProgressBar usageBar;
   /**
    * Keys are milliseconds since the epoch; values are bytes, not the megabytes shown on the bar.
    */
   HashMap<Long,Long> 				timeToUsed 				= new HashMap<Long,Long>();
   HashMap<Long,Long> 				timeToTotal 			= new HashMap<Long,Long>();
   /**
    * Counts updates; at one update per second, 300 updates trigger a cleanup roughly every five
    * minutes.
    */
   private int 						cleanupCounter 			= 0;

	public MemoryUsageBar() {
		super(new BorderLayout());
		this.usageBar = new JProgressBar();
		usageBar.setName("usageBar");
		usageBar.setPreferredSize(new Dimension(200, 20));
		usageBar.setStringPainted(true);
		add(usageBar, BorderLayout.CENTER);
		
		usageBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				if (ev.getClickCount() == 2) {
					startDialog();
				}
			}
		});

		// add button
		final JButton button = new JButton(
			ResourceUtils.getIcon("memoryusagebar.recyclebin"));
		button.setName("button");
		button.setPreferredSize(new Dimension(20, 20));
		button.setToolTipText(
			resGUI.getString("MainPage.tooltip.garbageCollect"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runtime.getRuntime().gc();
			}
		});
		add(button, BorderLayout.EAST);

		// In server mode no updater thread starts, so the bar is never filled and no history is
		// recorded.
		if (!ApplicationContext.isServer()) {
			final MemoryUpdater updater = new MemoryUpdater();
			final Thread tr = new Thread(updater);
			tr.start();			
		} // else: no gui!
	}

	/**
	 * Called when the used did a double click on the bar.
	 */
	protected void startDialog() {
		// The dialog is given the live maps and copies them itself.
		final MemoryUsageDialog memoryUsageDialog = new MemoryUsageDialog(
			MainController.getDefaultParentStaticFrame(), timeToUsed, 
				timeToTotal, Runtime.getRuntime().maxMemory());
		memoryUsageDialog.show();
	}

	private class MemoryUpdater implements Runnable {
		public void run() {
			final Runtime runtime = Runtime.getRuntime();
			// runtime is never null, so this loop runs for the life of the thread; an interrupted
			// sleep just starts the next update early.
			while (runtime != null) {
				try {
					Thread.sleep(UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					// OK
				}

				try {
					// Each value is truncated to whole megabytes before used is computed, for
					// example total 256.9M and free 100.7M give 256 - 100 = 156.
					int total = (int) (runtime.totalMemory() / (1024 * 1024));
					int max = (int) (runtime.maxMemory() / (1024 * 1024));
					int free = (int) (runtime.freeMemory() / (1024 * 1024));
					final int used = total - free;
	
					usageBar.setMaximum(total);
					usageBar.setValue(used);
					usageBar.setString(MessageFormat.format(MESSAGE, 
						Integer.valueOf(used), Integer.valueOf(total), Integer.valueOf(max)));
					
					final long now = System.currentTimeMillis();
					
					timeToUsed.put(now, runtime.totalMemory() - runtime.freeMemory());
					timeToTotal.put(now, runtime.totalMemory());
					
					maybeCleanup();
				} catch (Throwable e) {
					LOG.logger().error("update memory bar failed", e);
				}
			}
		}
	}

	public void maybeCleanup() {
		cleanupCounter++;
		if (cleanupCounter % 300 == 0) {
			cleanup(timeToUsed);
			cleanup(timeToTotal);
		}
	}

	private void cleanup(HashMap<Long, Long> timeMap) {
		final long now = System.currentTimeMillis(); 
		// Iterates over a copy of the key set, so removing entries from the map does not disturb
		// the iteration.
		final HashSet<Long> keys = new HashSet<Long>(timeMap.keySet());								
		for (Long time : keys) {
			// Keeps only samples from the last BACK_TRACKING_TIME milliseconds, which is one hour.
			if (now - time > BACK_TRACKING_TIME) {
				timeMap.remove(time);
			}
		}	
	}
}
