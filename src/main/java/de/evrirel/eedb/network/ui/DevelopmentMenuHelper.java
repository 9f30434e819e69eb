package de.evrirel.eedb.network.ui;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.developtools.FileCreationHelper;
import de.evrirel.eedb.network.ui.s3.ExportTableModel;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleHelper;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Helper class with methods to simplify development with Java swing. Each menu
 * item is encapsulated in a private method.
 *
 */
public final class DevelopmentMenuHelper {
	/**
	 * Creates the development tools menu as a submenu of the developer
	 * toolbar/menu version.
	 *
	 * @return the JMenu
	 */
	public static JMenu buildDeveloperMenu() {
		final JMenu menu = new JMenu("Entwicklung");
		menu.add(new JMenuItem(new AbstractAction("Test Dateien erstellen") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				FileCreationHelper.openFileCreationPanel();
			}
		}));
		menu.add(new JMenuItem(new AbstractAction(
				"Zufällige SVA Dateien erstellen") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				FileCreationHelper.openRandomizedSVAFilePanel();
			}
		}));

		menu.addSeparator();
		menu.add(createCopyPanelMenu());

		menu.addSeparator();
		menu.add(createExportAgainMenu());

		menu.addSeparator();
		menu.add(createBaselinesMenu());

		menu.addSeparator();
		menu.add(createToggleAdminTETV88D());
		menu.add(createAllRightsToTETV88D());

		return menu;
	}

	/**
	 * Generates the dynamic part of one menu by adding all currently open
	 * CaptionPanels of the mainpage to the menu.
	 *
	 * @return The menu with one entry for each open captionpanel. The reference
	 *         (pane.getClass().getSimpleName()) of each view will be added to
	 *         the clipboard with one click.
	 */
	private static JMenu createCopyPanelMenu() {
		final JMenu menu2 = new JMenu("UI Panel-Klasse kopieren...");
		menu2.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// The entries are rebuilt each time the menu opens, so the list always matches the
				// caption panels open at that moment.
				menu2.removeAll();
				for (CaptionPanel p : MainController
						.getDefaultParentStaticFrame().getMainPage()
						.getDetailPanel().getCaptionPanels()) {
					// The simple class name is read before the listener is built, and a click
					// copies exactly that string to the system clipboard.
					final String pClass = p.getClass().getSimpleName();
					JMenuItem pItem = new JMenuItem(p.getCaption() + " -> "
							+ pClass, ElementResources.getPaneIcon(p
							.getPanelClassification()));
					pItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							StringSelection selec = new StringSelection(pClass);
							Toolkit.getDefaultToolkit().getSystemClipboard()
									.setContents(selec, selec);
						}
					});
					menu2.add(pItem);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu2;
	}

	/**
	 * Generates the dynamic part of the "rerun last export" menu.
	 *
	 * @return Will contain a list of all currently remembered export filters.
	 */
	private static JMenu createExportAgainMenu() {
		final JMenu menu2 = new JMenu("Export nochmal starten...");
		menu2.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Rebuilt on every open so that it lists the filters remembered at that moment
				// rather than those present when the menu was created.
				menu2.removeAll();
				for (final AbstractExportFilter f : MainController
						.getInstance().getExportController().lastestFilters) {
					// A missing configuration or export object leaves its " -> " part out of the
					// label instead of printing null.
					String cfgName = f.getCfg() == null ? "" : " -> "
							+ f.getCfg().getName();
					String elementName = f.getExportObjectString() == null ? ""
							: " -> " + f.getExportObjectString();
					String name = "<html><b>" + f.getExportType().toString()
							+ "</b>" + cfgName + elementName + "</html>";
					JMenuItem pItem = new JMenuItem(name, ExportScheduleHelper
							.getIcon(f.getExportType()));
					pItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Reruns the remembered filter unchanged through a local export.
							MainController.getInstance().getExportController()
									.cmdExportLocal(f, true, null);
						}
					});
					menu2.add(pItem);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu2;
	}

	/**
	 * Generates the the "choose Baseline" menu.
	 *
	 * @return all currently available data-baselines for the current db-user
	 */
	private static JMenu createBaselinesMenu() {
		JMenu menu = new JMenu("Baseline wechseln...");
		final JMenu adminItem = new JMenu("Admin...");
		final JMenu tetItem = new JMenu("TETV88D...");
		menu.add(adminItem);
		menu.add(tetItem);
		// The valid controls are copied into a new list, so sorting never reorders the collection
		// that was returned.
		List<BaselineControl> baselines = new ArrayList<BaselineControl>(
				UIController.getDbFactoryControl().getValidControls());
		
		// sort baselines by scheme name and put MAST schemes to the front
		Collections.sort(baselines, new Comparator<BaselineControl>() {
			@Override
			public int compare(BaselineControl o1, BaselineControl o2) {
				// Scheme names containing "MAST" come before all others. Within each group the
				// scheme names are compared in their natural order.
				boolean m1 = o1.getSchemeName().indexOf("MAST") != -1;
				boolean m2 = o2.getSchemeName().indexOf("MAST") != -1;
				if (m1 != m2) {
					return m1 ? -1 : 1;
				}
				return o1.getSchemeName().compareTo(o2.getSchemeName());
			}
		});
		
		// add the baselines
		for (BaselineControl b : baselines) {
			addLoginMenu(adminItem, b, "Administrator");
			addLoginMenu(tetItem, b, "TETV88D");
		}
		return menu;
	}

	/**
	 * Adds a JMenu item for the specified baseline to the menu.
	 *
	 * @param menu
	 *            the menu to add the JMenu item to
	 * @param b
	 *            the baseline to add
	 * @param user
	 *            the access scheme for which to create a menu
	 */
	private static void addLoginMenu(final JMenu menu,
			final BaselineControl b, final String user) {
		// %tF formats the baseline date as year-month-day.
		String s = "<html><b>%s</b>: %s (%tF)</html>";
		// Keeps only the text after the last underscore, so "A_B_C" becomes "C". A name without an
		// underscore gives lastIndexOf of -1 and is kept whole.
		String schema = b.getSchemeName().substring(
				b.getSchemeName().lastIndexOf('_') + 1,
				b.getSchemeName().length());
		// Tagged baselines get the error status icon and all others get the finished icon.
		JMenuItem pItem = new JMenuItem(String.format(s, schema, b.getName(),
				b.getDate()), SwingResourceManager.getIcon(
				ExportTableModel.class,
				"/Icons/"
						+ (b.isTag() ? "exportStatusError.png"
								: "exportStatusFinished.png")));
		pItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				login(user, b);
			}
		});

		menu.add(pItem);
	}

	/**
	 * Creates a menu item allowing direct switching between admin and TET at
	 * the current baseline.
	 *
	 * @return an open representation, ready to be added to the toolbar.
	 */
	private static JMenuItem createToggleAdminTETV88D() {
		return new JMenuItem(new AbstractAction("Admin <-> TETV88D") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Factory fct = MainController.getInstance().getFactory();
				// Logs in as the opposite account on the same baseline: administrators switch to
				// TETV88D and everyone else switches to Administrator.
				login(fct.getUser().isAdministrator() ? "TETV88D"
						: "Administrator", fct.getBaseline());
			}
		});
	}

	/**
	 * Gives the logged in TETV88D user all rights on basis of reflection.
	 *
	 * @return an open representation, ready to be added to the toolbar.
	 */
	private static JMenuItem createAllRightsToTETV88D() {
		return new JMenuItem(new AbstractAction("TETV88D alle Rechte geben") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Factory fct = MainController.getInstance().getFactory();
				try {
					// Only acts when the logged-in user is a User whose database name is TETV88D;
					// any other user makes the action do nothing.
					if (fct.getUser() instanceof User
							&& ((User) fct.getUser()).getDbUserName().equals(
									"TETV88D")) {
						// Changes are made on the registered copy, so that commitAndResume writes
						// them to the database.
						User user = fct.registerObject((User) fct.getUser());
						for (Field field : User.class.getDeclaredFields()) {
							// Every boolean field is set to true and every Right field to WRITE,
							// found by reflection over all declared fields, private ones included.
							if (field.getType() == boolean.class
									|| field.getType() == User.Right.class) {
								field.setAccessible(true);
								field.set(user, field.getType() == boolean.class ? true
										: User.Right.WRITE);
							}
						}
						fct.commitAndResume();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Switches to the given user and baseline data. Reopens the element detail
	 * view for the previously selected type.
	 *
	 * @param user
	 *            the username to login with
	 * @param b
	 *            the baseline to use
	 */
	private static void login(String user, BaselineControl b) {
		// The selection type is read before logging in, because the login replaces the main model.
		Class<?> oldSelType = MainController.getInstance().getMainModel()
				.getSelectionType();
		MainController.getInstance().cmdLoginToDatabase(user, "<password>", b);
		// The detail view is only reopened for Nameable types. invokeLater lets the login finish
		// updating the UI before the view is opened and the search is started.
		if (oldSelType != null && Nameable.class.isAssignableFrom(oldSelType)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					MainController.getInstance().getMainPage()
							.openView(MainPage.PanelType.ElementDetail);
					MainController.getInstance().getMainPage()
							.getDetailPanel().startSearching(oldSelType.asSubclass(Nameable.class));
				}
			});
		}
	}
}
