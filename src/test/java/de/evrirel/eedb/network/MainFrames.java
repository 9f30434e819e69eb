package de.evrirel.eedb.network;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import de.evrirel.eedb.network.ui.MainFrame;
import de.tellevo.swing.EEDBThreadGroup;

/**
 * Starts a program's main and finds the main window that it opens on its boot thread.
 */
final class MainFrames {

	private MainFrames() {
	}

	/**
	 * Runs main, waits until the boot thread that it started has ended (postLoad included) and the
	 * window's pending events have run; then returns the visible main window, or null if there is
	 * none.
	 */
	static MainFrame start(Runnable main) throws Exception {
		List<Thread> before = Arrays.asList(threads());
		main.run();
		for (Thread t : threads()) {
			// an event dispatch thread that the boot thread starts belongs to its group too
			if (!before.contains(t) && !t.getClass().getName().equals("java.awt.EventDispatchThread")) {
				t.join(60000);
			}
		}
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame && f.isVisible()) {
				return (MainFrame) f;
			}
		}
		return null;
	}

	private static Thread[] threads() {
		Thread[] threads = new Thread[EEDBThreadGroup.getSingleton().activeCount() + 10];
		return Arrays.copyOf(threads, EEDBThreadGroup.getSingleton().enumerate(threads));
	}

	static void dispose(final Frame frame) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}
}
