/*
 * Assembles the Swing menu bars for two application variants from actions looked up by string key
 * in ActionManager, giving each menu and item a component name through setName. buildDatabase
 * stacks the database, user, element and interface menus, then an optional SBT menu, the help menu
 * and, in development mode, a developer menu. Which entries appear depends on the factory's user
 * roles, its baseline and editable state, and the application mode. buildMOSTEditor stacks only
 * file, edit and help menus, independent of any user. fillInterfaceMenu is public and static so
 * the same interface submenus can be filled into another menu, with a flag that leaves out import
 * entries.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.uif_lite.application.ActionManager;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.s3.ExportTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Builds the main menu bar as a composition of single menus.
 */
public final class MainMenuBuilder
{
    /**
     * Shared bundle read once per class load; here it only supplies the shallow-copy label for the
     * MOST editor's copy action.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Menus appear left to right in the order they are added. The SBT menu is added only when the
     * factory grants the SBT role, and the developer menu only in development mode. The factory is
     * passed on so the element and interface menus can check the user's rights.
     */
    JMenuBar buildDatabase(final Factory fct)
    {
        JMenuBar menubar = new JMenuBar();

        // Client properties read by the JGoodies Looks themes to style the bar's header and
        // border; buildMOSTEditor sets the same three so both bars look alike.
        menubar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        menubar.putClientProperty("jgoodies.windows.borderStyle", BorderStyle.SEPARATOR);
        menubar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);

        menubar.add(buildDatabaseMenu());
        menubar.add(buildUserMenu());
        menubar.add(buildEditMenu(fct.getUser()));
        menubar.add(buildInterfaceMenu(fct));
        if (fct.hasAccess(UserAsRole.ROLE.SBT))
        {
            menubar.add(buildSBTMenu(fct));
        }
        menubar.add(buildHelpMenu());

        if (ApplicationContext.isDevelopment())
        {
            menubar.add(DevelopmentMenuHelper.buildDeveloperMenu());
        }

        // Named differently from the MOST editor bar ("MOSTEditor"), so the two bars can be told
        // apart by component name.
        menubar.setName("Database");
        return menubar;
    }

    /**
     * Takes no factory, so its contents never vary with the user or their roles.
     */
    JMenuBar buildMOSTEditor()
    {
        JMenuBar menubar = new JMenuBar();

        menubar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        menubar.putClientProperty("jgoodies.windows.borderStyle", BorderStyle.SEPARATOR);
        menubar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);

        menubar.add(buildFileMenu());
        menubar.add(buildEditMenuMOSTEditor());
        menubar.add(buildHelpMenuMOSTEditor());

        menubar.setName("MOSTEditor");
        return menubar;
    }

    /**
     * Separators split the menu into groups: file lifecycle, FIBEX compatibility, import/export,
     * then exit. The keys newXMLFile, openXMLFile, saveFile, saveAsFile and exit are also used by
     * the database menu in test-editor mode.
     */
    private JMenu buildFileMenu()
    {
        JMenu menu = new JMenu(ActionManager.get("fileMenu"));
        menu.add(ActionManager.get("newXMLFile")).setName("NEW_XMLFILE_ID");
        menu.add(ActionManager.get("openXMLFile")).setName("OPEN_XMLFILE_ID");

        menu.add(ActionManager.get("saveFile")).setName("SAVE_FILE_ID");
        menu.add(ActionManager.get("saveAsFile")).setName("SAVE_AS_FILE_ID");
        menu.add(ActionManager.get("closeXMLFile")).setName("CLOSE_XMLFILE_ID");

        menu.addSeparator();

        menu.add(ActionManager.get("fibexCompatibility")).setName("FIBEX_COMPATIBILITY_ID");

        menu.addSeparator();

        menu.add(ActionManager.get("importXMLFile")).setName("IMPORT_XMLFILE_ID");

        menu.add(ActionManager.get("exportFile")).setName("EXPORT_FILE_ID");
        menu.add(ActionManager.get("exportHTMLFile")).setName("EXPORT_HTMLFILE_ID");

        menu.addSeparator();

        menu.add(ActionManager.get("exit")).setName("EXIT_ID");

        menu.setName("fileMenu");

        return menu;
    }

    /**
     * Compare and visibility entries are added only for internal users; every other entry is added
     * for everyone.
     */
    private JMenu buildEditMenu(final UserAsRole lUser)
    {
        JMenu menu = new JMenu(ActionManager.get("elementMenu"));
        menu.setName("editMenu");

        menu.add(ActionManager.get("newElement")).setName("NEW_ELEMENT_ID");
        menu.add(ActionManager.get("newElementSameType")).setName("NEW_ELEMENT_SAME_TYPE_ID");

        menu.add(ActionManager.get("saveElement")).setName("SAVE_ELEMENT_ID");
        menu.add(ActionManager.get("undoElement")).setName("UNDO_ELEMENT_ID");
        menu.add(ActionManager.get("copyElement")).setName("COPY_ELEMENT_ID");
        menu.add(ActionManager.get("deleteElement")).setName("DELETE_ELEMENT_ID");
        menu.add(ActionManager.get("deleteElementDeep")).setName("DELETE_ELEMENT_DEEP_ID");
        menu.add(ActionManager.get("replaceElement")).setName("REPLACE_ELEMENT_ID");
        menu.add(ActionManager.get("searchStructure4Length")).setName("SEARCH_STRUCTURE_4SIGNAL_LENGTH_ID");

        // The separators sit inside the block so that other users get a single separator before
        // the configuration-membership entry, not several in a row.
        if (lUser.isInternalUser())
        {
            menu.addSeparator();

            menu.add(ActionManager.get("compareElement")).setName("COMPARE_ELEMENT_ID");

            menu.addSeparator();

            menu.add(ActionManager.get("visibiltyElement")).setName("VISIBILITY_DIALOG_ID");
        }

        menu.addSeparator();

        menu.add(ActionManager.get("configurationMembership")).setName("CONFIGURATION_MEMBERSHIP_DIALOG_ID");

        return menu;
    }

    // only for MOST Editor
    private JMenu buildEditMenuMOSTEditor()
    {
        // Reuses the elementMenu action for its title but takes a different component name. Unlike
        // the database edit menu, it adds deep copy and compare for every user and has no save,
        // undo or replace entries.
        JMenu menu = new JMenu(ActionManager.get("elementMenu"));
        menu.setName("editMenuMOSTEditor");

        menu.add(ActionManager.get("newElement")).setName("NEW_ELEMENT_ID");
        menu.add(ActionManager.get("newElementSameType")).setName("NEW_ELEMENT_SAME_TYPE_ID");

        menu.add(ActionManager.get("copyElement")).setName("COPY_ELEMENT_ID");
        menu.add(ActionManager.get("deepCopyElement")).setName("DEEPCOPY_ELEMENT_ID");
        // The item is kept in a variable because it needs both an accelerator, the Delete key with
        // no modifiers, and a name, which a single chained call can't set.
        JMenuItem deleteItem = menu.add(ActionManager.get("deleteElement"));
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
        deleteItem.setName("DELETE_ELEMENT_ID");

        menu.add(ActionManager.get("compareElement")).setName("COMPARE_ELEMENT_ID");

        // Renames the copyElement action itself, after its item was added. Swing items follow
        // their action's property changes, so the copy entry shows the shallow-copy label, and so
        // does any other component built from this action.
        ActionManager.get("copyElement").putValue(Action.NAME, resGUI.getString("MOSTEditor.copyShallow"));
        return menu;
    }

    /**
     * Hard-coded German title with mnemonic D. The contents depend on the application mode: the
     * two DB editor modes get login and refresh, the test editor gets file entries, and exit is
     * appended last in every mode.
     */
    private JMenu buildDatabaseMenu()
    {
        JMenu menu = new JMenu("Datenbank");
        menu.setMnemonic('D');

        if ((ApplicationContext.getApplicationMode() == ApplicationContext.Mode.DB_EDITOR)
            || (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.DB_EDITOR_LOCAL))
        {
            menu.add(ActionManager.get("dbLogin")).setName("DB_LOGIN_ID");

            menu.addSeparator();

            menu.add(ActionManager.get("dbRefresh")).setName("DB_REFRESH");

            menu.addSeparator();
        }

        if (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR)
        {
            menu.add(ActionManager.get("newXMLFile")).setName("NEW_XMLFILE_ID");

            menu.addSeparator();

            menu.add(ActionManager.get("openXMLFile")).setName("OPEN_XMLFILE_ID");

            menu.add(ActionManager.get("saveFile")).setName("SAVE_FILE_ID");
            menu.add(ActionManager.get("saveAsFile")).setName("SAVE_AS_FILE_ID");


            menu.addSeparator();

            // JMenu.getItem returns null for separators, so the check skips them and only real
            // items lose their tooltips. Because the loop runs before exit is added, the exit item
            // keeps its tooltip.
            for (int i = 0; i < menu.getItemCount(); i++)
            {
                if (menu.getItem(i) != null)
                {
                    menu.getItem(i).setToolTipText(null);
                }
            }
        }

        menu.add(ActionManager.get("exit")).setName("EXIT_ID");
        menu.setName("databaseMenu");

        return menu;
    }

    /**
     * Groups password change, rights management and manager assignment; nothing here depends on
     * the user or the mode.
     */
    private JMenu buildUserMenu()
    {
        JMenu menu = new JMenu("Benutzer");
        menu.setMnemonic('B');

        menu.add(ActionManager.get("changePassword")).setName("CHANGE_PASSWORD_ID");

        menu.addSeparator();

        menu.add(ActionManager.get("addRights")).setName("ADD_RIGHTS_ID");
        menu.add(ActionManager.get("removeRights")).setName("REMOVE_RIGHTS_ID");
        menu.add(ActionManager.get("transferRights")).setName("TRANSFER_RIGTHS_ID");

        menu.addSeparator();

        menu.add(ActionManager.get("setManager")).setName("SET_MANAGER_ID");

        menu.setName("userMenu");

        return menu;
    }

    /**
     * Passes false for aExportOnly, so the database bar's interface menu also gets the import
     * entries.
     */
    private JMenu buildInterfaceMenu(final Factory fct)
    {
        JMenu menu = new JMenu("Schnittstellen");
        menu.setMnemonic('S');

        fillInterfaceMenu(fct, menu, false);

        return menu;
    }

    /**
     * Fills the interface menu with relevant interface exports
     * 
     * @param aExportOnly Flag to show only export menu entries
     */
    public static void fillInterfaceMenu(final Factory fct, final JMenu menu, final boolean aExportOnly)
    {

        // The user is read once and reused for the internal-user, coordinator and rights checks
        // below.
        final UserAsRole user = fct.getUser();

        // The CAN, LIN, FlexRay and Ethernet bus submenus are added for every user, in this order.
        JMenu menuCAN = new JMenu("CAN");
        menuCAN.setIcon(ResourceUtils.getIcon("can.icon"));
        menuCAN.add(ActionManager.get("exportCanBus")).setName("EXPORT_CAN_BUS_ID");
        menuCAN.setName("canMenu");
        menu.add(menuCAN);

        JMenu menuLIN = new JMenu("LIN");
        menuLIN.setIcon(ResourceUtils.getIcon("lin.icon"));
        menuLIN.add(ActionManager.get("exportLinBus")).setName("EXPORT_LIN_BUS_ID");
        menuLIN.setName("linMenu");
        menu.add(menuLIN);

        JMenu menuFLEXRAY = new JMenu("FlexRay");
        menuFLEXRAY.setIcon(ResourceUtils.getIcon("flexray.icon"));
        menuFLEXRAY.add(ActionManager.get("exportFlexRay")).setName("EXPORT_FLEXRAY_ID");
        menuFLEXRAY.add(ActionManager.get("exportFIBEX31FlexRay")).setName("EXPORT_FIBEX31_FLEXRAY_ID");
        menuFLEXRAY.add(ActionManager.get("exportFlexRayBus")).setName("EXPORT_FLEXRAY_BUS_ID");
        // FIBEX 3.1 import is the only FlexRay entry left out in export-only mode.
        if (!aExportOnly)
        {
            menuFLEXRAY.add(ActionManager.get("importFIBEX31FlexRay")).setName(
                "IMPORT_FIBEX31_ASTs_UPDATEBITS_FLEXRAY_ID");
        }
        menuFLEXRAY.setName("flexrayMenu");
        menu.add(menuFLEXRAY);

        JMenu menuETHERNET = new JMenu("Ethernet");
        menuETHERNET.setIcon(ResourceUtils.getIcon("ethernet.icon"));
        menuETHERNET.add(ActionManager.get("exportEthernetBus")).setName("EXPORT_ETHERNET_BUS_ID");
        menuETHERNET.setName("ethernetMenu");
        menu.add(menuETHERNET);

        // The MOST submenu is added only for internal users, and its import entry only when import
        // entries are wanted.
        if (user.isInternalUser())
        {

            JMenu menuMOST = new JMenu("MOST");
            menuMOST.setIcon(ResourceUtils.getIcon("most.icon"));
            if (!aExportOnly)
            {
                menuMOST.add(ActionManager.get("importDBXMLFile")).setName("IMPORT_DBXMLFILE_ID");
            }
            menuMOST.add(ActionManager.get("exportFile")).setName("EXPORT_FILE_ID");
            menuMOST.add(ActionManager.get("exportDBHTMLFile")).setName("EXPORT_HTMLFILE_ID");
            menuMOST.setName("mostMenu");
            menu.add(menuMOST);

        }

        // Gateway, AUTOSAR, communication and partial-network submenus are added for every user.
        JMenu menuGateway = new JMenu("Gateway");
        menuGateway.setIcon(ResourceUtils.getIcon("gateway.icon"));
        menuGateway.add(ActionManager.get("exportGatewayMatrix")).setName("EXPORT_GATEWAYMATRIX_ID");
        menuGateway.setName("matrixMenu");
        menu.add(menuGateway);

        JMenu menuAutosar = new JMenu("AUTOSAR");
        menuAutosar.setIcon(ResourceUtils.getIcon("autosar.icon"));
        menuAutosar.add(ActionManager.get("exportAUTOSAR32")).setName("EXPORT_AUTOSAR32_ID");
        menuAutosar.add(ActionManager.get("exportAUTOSAR41")).setName("EXPORT_AUTOSAR41_ID");
        menuAutosar.setName("autosarMenu");
        menu.add(menuAutosar);

        JMenu menuCommunication = new JMenu("Empfangsbeziehungen");
        menuCommunication.setIcon(ResourceUtils.getIcon("communication.icon"));
        menuCommunication.add(ActionManager.get("exportCommunication")).setName("EXPORT_COMMUNICATION_ID");
        menuCommunication.setName("commMenu");
        menu.add(menuCommunication);

        JMenu menuWUS = new JMenu("Teilnetzbetrieb");
        menuWUS.setIcon(ResourceUtils.getIcon("wus.icon"));
        menuWUS.add(ActionManager.get("exportWus")).setName("EXPORT_WUS_ID");
        menuWUS.setName("wusMenu");
        menu.add(menuWUS);

        // Everything up to the end of this block is added for internal users only.
        if (user.isInternalUser())
        {
            // Review exports are hidden when the factory holds a baseline.
            if (!fct.isBaseline())
            {
                JMenu menuReview = new JMenu("Review");
                menuReview.setIcon(ResourceUtils.getIcon("review.icon"));
                menuReview.add(ActionManager.get("exportReviewVersionDE")).setName("EXPORT_REVIEW_VERSION_DE_ID");
                menuReview.add(ActionManager.get("exportReviewVersionEN")).setName("EXPORT_REVIEW_VERSION_EN_ID");
                menuReview.add(ActionManager.get("exportReviewCompleteDE")).setName("EXPORT_REVIEW_COMPLETE_DE_ID");
                menuReview.add(ActionManager.get("exportReviewCompleteEN")).setName("EXPORT_REVIEW_COMPLETE_EN_ID");
                menuReview.add(ActionManager.get("exportECUOverview")).setName("EXPORT_REVIEW_ECU_OVERVIEW");
                menuReview.add(ActionManager.get("exportReviewOverviewVehicle")).setName(
                    "EXPORT_REVIEW_OVERVIEW_VEHICLE_ID");
                menuReview.add(ActionManager.get("exportReviewVernetzungsdaten")).setName(
                    "EXPORT_REVIEW_VERNETZUNGSDATEN_ID");
                menuReview.setName("reviewMenu");
                menu.add(menuReview);
            }

            JMenu menuKennungsfolgen = new JMenu("Kennungsfolgen");
            // Borrows the small icon set on the importXMLFile action instead of loading one by
            // resource key.
            menuKennungsfolgen.setIcon((Icon) ((AbstractAction) ActionManager.get("importXMLFile"))
                .getValue(Action.SMALL_ICON));
            menuKennungsfolgen.add(ActionManager.get("kennungsfolgenExport")).setName("EXPORT_KENNUNGSFOLGEN_ID");
            // Only constant coordinators get the nested import submenu, with its check and import
            // entries, below a separator.
            if (user.isConstCoordinator())
            {
                menuKennungsfolgen.addSeparator();
                JMenu menuImportKennfolgen = new JMenu("Kennungsfolgen importieren (LH0095)");
                menuImportKennfolgen.setName("importKennfolgenMenu");
                menuImportKennfolgen.add(ActionManager.get("kennungsfolgenCheck")).setName("KENNUNGSFOLGEN_CHECK_ID");
                menuImportKennfolgen
                    .add(ActionManager.get("kennungsfolgenImport")).setName("KENNUNGSFOLGEN_IMPORT_ID");

                menuKennungsfolgen.add(menuImportKennfolgen);
            }
            menuKennungsfolgen.setName("kennfolgenMenu");
            menu.add(menuKennungsfolgen);

            JMenu menuService = new JMenu("Service");
            menuService.setIcon(ElementResources.getIcon(Service.class));
            menuService.add(ActionManager.get("servicesFLEXRAY")).setName("SERVICES_FLEXRAY_ID");

            // The service import entry and its separator are left out in export-only mode.
            if (!aExportOnly)
            {
                menuService.addSeparator();
                menuService.add(ActionManager.get("servicesImport")).setName("SERVICES_IMPORT");
            }
            menuService.setName("serviceMenu");
            menu.add(menuService);

            // For internal users, export-only mode stops here, so the architecture menu, the
            // local-exports item and the options menu are never added. Users who are not internal
            // never reach this return, so in export-only mode they can still get the options menu
            // below.
            if (aExportOnly)
            {
                return;
            }

            // The architecture import appears only for users allowed to manage functions.
            if (user.isAllowedToManageFunctions())
            {
                JMenu menuArch = new JMenu("Architekturdaten");
                menuArch.setName("architectureMenu");
                menuArch.setIcon(ResourceUtils.getIcon("ProcessingModule.icon"));
                menuArch.add(ActionManager.get("architectureImport")).setName("ARCHITECTURE_IMPORT_ID");
                menu.add(menuArch);

            }

            // The item is given a name and an icon and added only when the factory is a baseline
            // or the user is an administrator.
            final JMenuItem item2 = new JMenuItem("Lokale Exporte");
            if (fct.isBaseline() || fct.getUser().isAdministrator())
            {
                item2.setName("menuItem");
                item2.setIcon(SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusFinished.png"));
                menu.add(item2);
            }

        }

        // Options are offered only to non-administrators whose factory is editable.
        if (!user.isAdministrator() && fct.isEditable())
        {
            menu.addSeparator();
            JMenu menuOptions = new JMenu("Optionen");
            menuOptions.setName("optionsMenu");
            menuOptions.setIcon(SwingResourceManager.getIcon(MainMenuBuilder.class, "/Icons/options.png"));
            // The checkbox copies the export controller's schedule flag once, when the menu is
            // built, and each click writes the new state back. A change to the flag made elsewhere
            // shows here only after the menu is built again.
            final JCheckBoxMenuItem item2 = new JCheckBoxMenuItem("Exporte in Sammelauftrag speichern");
            item2.setName("checkBoxMenuItem");
            item2.setSelected(MainController.getInstance().getExportController().addExportsToSchedule());
            item2.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(final ActionEvent e)
                    {
                        // By the time the listener runs, the checkbox has already toggled, so
                        // isSelected gives the new state to store.
                        MainController.getInstance().getExportController().setAddExportsToSchedule(item2.isSelected());
                    }
                });
            menuOptions.add(item2);

            menu.add(menuOptions);
        }
    }

    /**
     * Holds only the SBT import; buildDatabase adds this menu only for users with SBT role access.
     */
    private JMenu buildSBTMenu(final Factory fct)
    {
        JMenu menu = new JMenu("SBT");
        menu.setMnemonic('T');
        menu.setEnabled(true);

        menu.add(ActionManager.get("importSBT")).setName("IMPORT_SBT_ID");

        menu.setName("sbtMenu");

        return menu;
    }

    /**
     * The database bar's help menu, which offers help, release history and support entries before
     * the about entry.
     */
    private JMenu buildHelpMenu()
    {
        JMenu menu = new JMenu(ActionManager.get("helpMenu"));

        menu.add(ActionManager.get("helpDialog")).setName("HELP_DIALOG_ID");
        menu.add(ActionManager.get("releaseHistory")).setName("RELEASE_HISTORY_ID");
        menu.add(ActionManager.get("supportPage")).setName("SUPPORT_PAGE_ID");
        menu.addSeparator();
        menu.add(ActionManager.get("aboutDialog")).setName("ABOUT_DIALOG_ID");

        return menu;
    }

    // only for MOST Editor
    private JMenu buildHelpMenuMOSTEditor()
    {
        // Offers a user manual instead of the help, release history and support entries, and is
        // named so it can be told apart from the database help menu.
        JMenu menu = new JMenu(ActionManager.get("helpMenu"));

        menu.add(ActionManager.get("userManual")).setName("USER_MANUAL_ID");
        menu.addSeparator();
        menu.add(ActionManager.get("aboutDialog")).setName("ABOUT_DIALOG_ID");

        menu.setName("helpMenuMOSTEditor");

        return menu;
    }
}
