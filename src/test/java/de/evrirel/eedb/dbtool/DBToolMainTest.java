package de.evrirel.eedb.dbtool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The database admin tool as DBToolMain starts it: its first screen is the login form, whose
 * Login button waits for the fields to be filled.
 */
public class DBToolMainTest {

	private Frame frame;

	@After
	public void dispose() {
		if (frame != null) {
			frame.dispose();
		}
	}

	@Test
	public void showsLoginForm() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());

		DBToolMain.main(new String[] { "-ezconnect" });

		for (int i = 0; i < 100 && frame == null; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Frame && w.isShowing() && "Datenbanktool".equals(((Frame) w).getTitle())) {
					frame = (Frame) w;
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("no window Datenbanktool", frame);
		JButton login = findButton(frame, "Login");
		assertNotNull("no Login button", login);
		assertFalse(login.isEnabled());
	}

	private static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton b = findButton((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
