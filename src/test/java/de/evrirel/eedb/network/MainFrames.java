package de.evrirel.eedb.network;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
		// Only threads that main starts in the application's thread group are waited for. Threads
		// that were already alive before main runs are left alone.
		List<Thread> before = Arrays.asList(threads());
		main.run();
		for (Thread t : threads()) {
			// an event dispatch thread that the boot thread starts belongs to its group too
			if (!before.contains(t) && !t.getClass().getName().equals("java.awt.EventDispatchThread")) {
				// Waits at most 60 s per thread. A thread still running after that is passed by
				// without notice.
				t.join(60000);
			}
		}
		// This empty task returns only after every event queued before it has run.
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
		// The 10 spare slots leave room for threads started between the count and the enumeration.
		// Any threads beyond the array are not listed. The copy cuts the array to the number
		// enumerate filled.
		Thread[] threads = new Thread[EEDBThreadGroup.getSingleton().activeCount() + 10];
		return Arrays.copyOf(threads, EEDBThreadGroup.getSingleton().enumerate(threads));
	}

	/** Waits up to 30 s for a showing dialog that holds a component of the type; null if none shows. */
	static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		// 300 rounds of 100 ms make up the 30 s limit.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				// Only direct children of the dialog's content pane are checked, so a component
				// nested deeper is never found.
				for (Component c : w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane().getComponents() : new Component[0]) {
					if (type.isInstance(c)) {
						return type.cast(c);
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Closes the message that shows next, once the events before it have run, and returns its text. */
	static String closeMessage() throws Exception {
		final JOptionPane pane = awaitDialog(JOptionPane.class);
		if (pane == null) {
			return null;
		}
		EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		// the call that showed it has gone on
		EventQueue.invokeAndWait(() -> {
		});
		return String.valueOf(pane.getMessage()).trim();
	}

	static void dispose(final Frame frame) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}
}
