/*
 * Registers one Swing action per command id with the JGoodies ActionManager, so menus, toolbars
 * and welcome screens can fetch an action by its string key. Most actions simply forward the event
 * to a method on the MainController passed in. A few instead pick the controller method by
 * application mode at the moment they fire, pass fixed arguments such as a language or a list of
 * export types, or open context-sensitive JavaHelp. initializeFor has to run before anything asks
 * ActionManager for these ids, and every action it registers dispatches to the controller it was
 * given.
 */
package de.evrirel.eedb.network.tool;

import com.jgoodies.uif_lite.application.ActionManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.AbstractAction;

/**
 * Holds the action id constants and the registration code; the constructor is private, so
 * initializeFor is the only way to create an instance, and it keeps no reference to the instance
 * afterwards.
 */
public final class Actions {

	/**
	 * File commands. Each string value is the key passed to ActionManager.register below, so
	 * lookups go by the value, not the constant name, and two constants sharing one value would
	 * collide on a single key. The *_WELCOME_ID variants are separate keys with their own action
	 * objects, and some of them behave differently from their plain counterparts.
	 */
	public static final String NEW_XMLFILE_ID = "newXMLFile";
	public static final String NEW_XMLFILE_WELCOME_ID = "newXMLFileWelcome";
	public static final String OPEN_XMLFILE_ID = "openXMLFile";
	public static final String OPEN_XMLFILE_WELCOME_ID = "openXMLFileWelcome";
	public static final String CLOSE_XMLFILE_ID = "closeXMLFile";
	public static final String EXPORT_HTMLFILE_ID = "exportHTMLFile";
	public static final String EXPORT_DBHTMLFILE_ID = "exportDBHTMLFile";
	public static final String NEW_TESTDATA_ID = "newTestData";
	public static final String NEW_TESTDATA_WELCOME_ID = "newTestDataWelcome";
	public static final String EXPORT_FILE_ID = "exportFile";
	public static final String IMPORT_XMLFILE_ID = "importXMLFile";
	public static final String SAVE_AS_FILE_ID = "saveAsFile";
	public static final String EXIT_ID = "exit";
	public static final String EXIT_WELCOME_ID = "exitWelcome";

	/**
	 * Element commands; the actions registered for them pass nothing about an element, so which
	 * element they act on is decided entirely inside the controller.
	 */
	public static final String NEW_ELEMENT_ID = "newElement";
	public static final String NEW_ELEMENT_SAME_TYPE_ID = "newElementSameType";
	public static final String NEW_ELEMENT_SAME_TYPE_SELECTED_ID = "newElementSameTypeSelected";
	public static final String SAVE_ELEMENT_ID = "saveElement";
	public static final String UNDO_ELEMENT_ID = "undoElement";
	public static final String DELETE_ELEMENT_ID = "deleteElement";
	public static final String DELETE_ELEMENT_DEEP_ID = "deleteElementDeep";
	public static final String COPY_ELEMENT_ID = "copyElement";
	public static final String DEEPCOPY_ELEMENT_ID = "deepCopyElement";
	public static final String SEARCH_ELEMENT_ID = "searchElement";
	public static final String COMPARE_ELEMENT_ID = "compareElement";
	public static final String COMPARE_ELEMENTS_ID = "compareElements";
	public static final String FIBEX_COMPATIBILITY_ID = "fibexCompatibility";
	public static final String REPLACE_ELEMENT_ID = "replaceElement";
	public static final String SEARCH_STRUCTURE_4SIGNAL_ID = "searchStructure";
	public static final String SEARCH_STRUCTURE_4SIGNAL_LENGTH_ID = "searchStructure4Length";
	public static final String SVA_PILOT = "svaPilot";
	public static final String CREATE_REFERENCE_EXPORTS_ID = "createReferenceExports";
	
	public static final String ADD_SHAFT_ID = "addShaft";
	public static final String ADD_FLANGE_ID = "addFlange";
	public static final String ADD_SEGMENT_ID = "addSegment";
	public static final String DELETE_ITEM_ID = "deleteItem";

	/**
	 * Database session and rights commands, each registered below with a controller method that
	 * takes no event data.
	 */
	public static final String DB_LOGIN_ID = "dbLogin";
	public static final String DB_REFRESH = "dbRefresh";
	public static final String CHANGE_CONFIG_ID = "changeConfig";
	public static final String RELEASE_CONFIG_ID = "releaseConfig";
	public static final String ADD_CONFIG_ID = "addConfig";
	public static final String REMOVE_CONFIG_ID = "removeConfig";
	public static final String CHANGE_PASSWORD_ID = "changePassword";
	public static final String ADD_RIGHTS_ID = "addRights";
	public static final String REMOVE_RIGHTS_ID = "removeRights";
	public static final String SET_MANAGER_ID = "setManager";
	public static final String TRANSFER_RIGHTS_ID = "transferRights";

	/**
	 * Per-bus export ids; each of the four actions passes a bus class and its own list of export
	 * formats to one shared controller method, cmdExportBus.
	 */
	public static final String EXPORT_CAN_BUS_ID = "exportCanBus";
	public static final String EXPORT_LIN_BUS_ID = "exportLinBus";
	public static final String EXPORT_FLEXRAY_BUS_ID = "exportFlexRayBus";
	public static final String EXPORT_ETHERNET_BUS_ID = "exportEthernetBus";
	public static final String IMPORT_DBXMLFILE_ID = "importDBXMLFile";
	public static final String SAVE_FILE_ID = "saveFile";
	public static final String IMPORT_DBBAPFILE_ID = "importDBBAPFile";
	public static final String EXPORT_DBBAPFILE_ID = "exportDBBAPFile";
	public static final String EXPORT_DBSSWFILE_ID = "exportDBSSWFile";
	public static final String EXPORT_FLEXRAY_ID = "exportFlexRay";
	public static final String EXPORT_FIBEX31_FLEXRAY_ID = "exportFIBEX31FlexRay";
	public static final String IMPORT_FIBEX31_ASTS_UPDATEBITS_FLEXRAY_ID = "importFIBEX31FlexRay";
	public static final String EXPORT_GATEWAYMATRIX_ID = "exportGatewayMatrix";

	/**
	 * Language-paired export ids: each DE/EN pair reaches the same controller method and differs
	 * only in the ExchangeResources.LANG constant it passes.
	 */
	public static final String EXPORT_REVIEW_VERSION_DE_ID = "exportReviewVersionDE";
	public static final String EXPORT_REVIEW_VERSION_SELECTED_DE_ID = "exportReviewVersionSelectedDE";
	public static final String EXPORT_REVIEW_VERSION_EN_ID = "exportReviewVersionEN";
	public static final String EXPORT_REVIEW_VERSION_SELECTED_EN_ID = "exportReviewVersionSelectedEN";
	public static final String EXPORT_REVIEW_COMPLETE_DE_ID = "exportReviewCompleteDE";
	public static final String EXPORT_REVIEW_COMPLETE_EN_ID = "exportReviewCompleteEN";
	public static final String EXPORT_REVIEW_COMPLETE_SELECTED_DE_ID = "exportReviewCompleteSelectedDE";
	public static final String EXPORT_REVIEW_COMPLETE_SELECTED_EN_ID = "exportReviewCompleteSelectedEN";
	public static final String EXPORT_REVIEW_OVERVIEW_VEHICLE_ID = "exportReviewOverviewVehicle";
	public static final String EXPORT_REVIEW_OVERVIEW_VEHICLE_SELECTED_ID = "exportReviewOverviewVehicleSelected";
	public static final String EXPORT_REVIEW_VERNETZUNGSDATEN_ID = "exportReviewVernetzungsdaten";
	public static final String EXPORT_REVIEW_ECU_OVERVIEW="exportECUOverview";

	public static final String EXPORT_DOWNLOAD = "exportDownload";
	public static final String OPEN_BASELINE_JOBS = "openBaselineJobs";

	public static final String REVIEW_REOPEN_ID = "reopenReview";

	/**
	 * Help commands; HELP_DIALOG_ID is handled through JavaHelp directly, the others through the
	 * controller.
	 */
	public static final String SUPPORT_PAGE_ID = "supportPage";
	public static final String RELEASE_HISTORY_ID = "releaseHistory";
	public static final String HELP_DIALOG_ID = "helpDialog";
	public static final String OPEN_ABOUT_DIALOG_ID = "openAboutDialog";
	public static final String ABOUT_DIALOG_ID = "aboutDialog";
	public static final String USER_MANUAL_ID = "userManual";

	/**
	 * Menu ids; of these, the file, help and element menu ids are registered below with actions
	 * that do nothing when fired.
	 */
	public static final String FILE_MENU_ID = "fileMenu";
	public static final String HELP_MENU_ID = "helpMenu";
	public static final String ELEMENT_MENU_ID = "elementMenu";
	public static final String FIBEX_COMPATIBILITY_MENU_ID = "fibexCompatibilityMenu";
	public static final String VISIBILITY_DIALOG_ID = "visibiltyElement";
	public static final String CONFIGURATION_MEMBERSHIP_DIALOG_ID = "configurationMembership";

	public static final String RELOAD_TREE_ID = "reloadTree";

	public static final String EXPORT_COMMUNICATION_ID = "exportCommunication";

	// WUs
	public static final String EXPORT_AUTOSAR32_ID = "exportAUTOSAR32";
	/**
	 * AUTOSAR and WUs export ids, each mapped to its own argument-free controller method.
	 */
	public static final String EXPORT_AUTOSAR41_ID = "exportAUTOSAR41";
	public static final String EXPORT_WUS_ID = "exportWus";

	public static final String IMPORT_SBT_ID = "importSBT";
	// Kennungsfolgen
	public static final String EXPORT_KENNUNGSFOLGEN_ID = "kennungsfolgenExport";
	/**
	 * Unmerge, sequence check, sequence import and architecture import ids, each registered below
	 * with its own controller method.
	 */
	public static final String UNMERGE_ELEMENT_ID = "unmergeElement";
	public static final String KENNUNGSFOLGEN_CHECK_ID = "kennungsfolgenCheck";
	public static final String KENNUNGSFOLGEN_IMPORT_ID = "kennungsfolgenImport";
	public static final String ARCHITECTURE_IMPORT_ID = "architectureImport";
	// Services
	
	public static final String SERVICES_FLEXRAY_ID = "servicesFLEXRAY";

	public static final String SERVICES_IMPORT = "servicesImport";

	/**
	 * Target of every action's dispatch; final and set once, so all actions registered by one
	 * instance share this controller.
	 */
	private final MainController controller;

	/**
	 * Model passed to initializeFor, held for the life of the instance and exposed through
	 * getModule.
	 */
	private final MainModel module;

	/**
	 * Stores both references, then registers. The anonymous actions capture this instance, so it
	 * stays reachable through ActionManager even though initializeFor drops its own reference.
	 */
	private Actions(MainModel pModule, MainController pController) {
		controller = pController;
		module = pModule;
		registerActions();
	}

	/**
	 * Creates an instance purely for its registration side effect. A second call registers new
	 * action objects under the same ids, bound to the new controller; what becomes of the earlier
	 * objects depends on ActionManager.
	 */
	public static void initializeFor(MainModel pMainModel, MainController pController) {
		new Actions(pMainModel, pController);
	}

	/**
	 * Single indirection to the routine that performs all registrations.
	 */
	private void registerActions() {
		registerActionsViaAnonymousClasses();
	}

	/**
	 * AbstractAction is Serializable and the anonymous subclasses declare no serialVersionUID,
	 * hence the suppressed warning. Each register call pairs a constant key with a fresh action
	 * object; getController() is only called when an action fires, never during registration.
	 */
	@SuppressWarnings("serial")
	private void registerActionsViaAnonymousClasses() {
		// The mode is read on every firing, not once at registration: in TEST_EDITOR mode this
		// runs cmdNewFile, in any other mode cmdNewXMLFile, so a later mode change takes effect
		// without re-registering.
		ActionManager.register(NEW_XMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				if (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR) {
					getController().cmdNewFile();					
				} else {
					getController().cmdNewXMLFile();
				}
			}
		});
		// Unlike NEW_XMLFILE_ID, the welcome variant ignores the mode and always calls
		// cmdNewXMLFile.
		ActionManager.register(NEW_XMLFILE_WELCOME_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdNewXMLFile();
			}
		});
		// Same mode check as the new-file action: TEST_EDITOR mode goes to cmdImportBusnetDB, any
		// other mode to cmdOpenXMLFile with null as the first argument and true as the second.
		ActionManager.register(OPEN_XMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				if (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR) {
					getController().cmdImportBusnetDB();
				} else {
					getController().cmdOpenXMLFile(null, true);
				}
			}
		});
		// Always takes the non-test-editor open path, whatever the current mode.
		ActionManager.register(OPEN_XMLFILE_WELCOME_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdOpenXMLFile(null, true);
			}
		});

		// NEW_TESTDATA_ID and its welcome variant both reach cmdNewTestData; changing one
		// registration without the other makes the two entry points behave differently.
		ActionManager.register(NEW_TESTDATA_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdNewTestData();
			}
		});
		ActionManager.register(NEW_TESTDATA_WELCOME_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdNewTestData();
			}
		});
		// Save-as, close and export-file map one-to-one to argument-free controller methods.
		ActionManager.register(SAVE_AS_FILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSaveAsFile();
			}
		});
		ActionManager.register(CLOSE_XMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdCloseXMLFile();
			}
		});
		ActionManager.register(EXPORT_FILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportFile();
			}
		});

		// IMPORT_DBXMLFILE_ID further down is registered with the same call and the same null
		// argument, so both ids import identically.
		ActionManager.register(IMPORT_XMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportXMLFile(null);
			}
		});
		// Plain save, distinct from the save-as action above and from the element save below.
		ActionManager.register(SAVE_FILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSaveFile();
			}
		});

		// The download id opens the export dialog instead of exporting directly; what gets
		// exported is chosen on the controller side.
		ActionManager.register(EXPORT_DOWNLOAD, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdOpenExportDialog();
			}
		});
		// Opens the baseline jobs dialog through the controller.
		ActionManager.register(OPEN_BASELINE_JOBS, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdOpenBaselineDialog();
			}
		});
		// The plain and DB HTML export ids both reach cmdExportHTMLFile, so any difference between
		// them would have to be made inside the controller.
		ActionManager.register(EXPORT_HTMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportHTMLFile();
			}
		});
		ActionManager.register(EXPORT_DBHTMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportHTMLFile();
			}
		});

		// Both exit ids route through aboutToExitApplication; nothing in this class ends the
		// process itself.
		ActionManager.register(EXIT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().aboutToExitApplication();
			}
		});

		ActionManager.register(EXIT_WELCOME_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().aboutToExitApplication();
			}
		});

		// The three creation commands each call a different controller method without arguments;
		// which type the new element gets is not decided here.
		ActionManager.register(NEW_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdNewElement();
			}
		});

		ActionManager.register(NEW_ELEMENT_SAME_TYPE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdNewElementOfSameType();
			}
		});

		ActionManager.register(NEW_ELEMENT_SAME_TYPE_SELECTED_ID,
				new AbstractAction() {
					public void actionPerformed(final ActionEvent pEvent) {
						getController().cmdNewElementOfTypeOfSelected();
					}
				});
		// Passes a fixed false to cmdSaveElement; this action has no path that passes true.
		ActionManager.register(SAVE_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSaveElement(false);
			}
		});

		// Undo applies to the current element as tracked by the controller.
		ActionManager.register(UNDO_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdUndoElement();
			}
		});

		// Copy and deep copy are separate ids with separate controller methods, mirrored by plain
		// and deep delete below.
		ActionManager.register(COPY_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdCopyElement();
			}
		});
		ActionManager.register(DEEPCOPY_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdDeepCopyElement();
			}
		});
		ActionManager.register(DELETE_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdDeleteElement();
			}
		});
		ActionManager.register(DELETE_ELEMENT_DEEP_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdDeleteElementDeep();
			}
		});
		// Single compare, FIBEX compatibility and multi-element compare each get their own
		// controller method.
		ActionManager.register(COMPARE_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdCompareElement();
			}
		});
		ActionManager.register(FIBEX_COMPATIBILITY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdFIBEXCompatibility();
			}
		});
		ActionManager.register(COMPARE_ELEMENTS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdCompareElements();
			}
		});

		// Login opens the database session the other database actions work against; no credentials
		// pass through here.
		ActionManager.register(DB_LOGIN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdLoginToDatabase();
			}
		});

		// Always refreshes with true as the argument.
		ActionManager.register(DB_REFRESH, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdRefreshDatabase(true);
			}
		});

		ActionManager.register(CHANGE_PASSWORD_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdChangePassword();
			}
		});
		// Add rights, remove rights, set manager and transfer rights each map one-to-one to a
		// controller method.
		ActionManager.register(ADD_RIGHTS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdAddRights();
			}
		});
		ActionManager.register(REMOVE_RIGHTS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdRemoveRights();
			}
		});
		ActionManager.register(SET_MANAGER_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSetManager();
			}
		});
		ActionManager.register(TRANSFER_RIGHTS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdTransferRights();
			}
		});

		ActionManager.register(IMPORT_DBXMLFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportXMLFile(null);
			}
		});
		// BAP import, BAP export and SSW export are forwarded without arguments.
		ActionManager.register(IMPORT_DBBAPFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportBAPFile();
			}
		});

		ActionManager.register(EXPORT_DBBAPFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportBAPFile();
				
			}
		});
		ActionManager.register(EXPORT_DBSSWFILE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportSSWFile();
			}
		});
		
		// Sequence export, the first of the export-only actions grouped here.
		ActionManager.register(EXPORT_KENNUNGSFOLGEN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportKennungsfolgen();
			}
		});
		
		// Two FlexRay cluster exports with separate controller methods, followed by the FIBEX
		// update-bits import.
		ActionManager.register(EXPORT_FLEXRAY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportFlexRayCluster();
			}
		});
		ActionManager.register(EXPORT_FIBEX31_FLEXRAY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportFIBEX31FlexRayCluster();
			}
		});
		ActionManager.register(IMPORT_FIBEX31_ASTS_UPDATEBITS_FLEXRAY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportFIBEX30ASTsUpdateBitsFlexRayCluster();
			}
		});
		// Gateway matrix export, forwarded without arguments.
		ActionManager.register(EXPORT_GATEWAYMATRIX_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportGatewayMatrix();
			}
		});

		// Example of a language pair: EXPORT_REVIEW_VERSION_DE_ID fires
		// cmdExportReviewVersion(LANG.DE) and its EN twin fires the same method with LANG.EN.
		// Supporting another language would take a new id plus a registration passing the other
		// constant.
		ActionManager.register(EXPORT_REVIEW_VERSION_DE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewVersion(ExchangeResources.LANG.DE);
			}
		});
		ActionManager.register(EXPORT_REVIEW_VERSION_EN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewVersion(ExchangeResources.LANG.EN);
			}
		});
		// The selected variants use their own controller method with the same language argument.
		ActionManager.register(EXPORT_REVIEW_VERSION_SELECTED_DE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewVersionSelected(ExchangeResources.LANG.DE);
			}
		});
		ActionManager.register(EXPORT_REVIEW_VERSION_SELECTED_EN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewVersionSelected(ExchangeResources.LANG.EN);
			}
		});
		ActionManager.register(EXPORT_REVIEW_COMPLETE_DE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewComplete(ExchangeResources.LANG.DE);
			}
		});
		ActionManager.register(EXPORT_REVIEW_COMPLETE_EN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewComplete(ExchangeResources.LANG.EN);
			}
		});
		// The selected-object variants of the complete export pass the language to
		// cmdExportReviewCompleteSelectedObject.
		ActionManager.register(EXPORT_REVIEW_COMPLETE_SELECTED_DE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewCompleteSelectedObject(ExchangeResources.LANG.DE);
			}
		});
		ActionManager.register(EXPORT_REVIEW_COMPLETE_SELECTED_EN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewCompleteSelectedObject(ExchangeResources.LANG.EN);
			}
		});
		// The overview and networking-data exports below take no language argument.
		ActionManager.register(EXPORT_REVIEW_ECU_OVERVIEW, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewOverviewECU();
			}
		});
		// Vehicle overview, with a separate method for the selected variant right after it.
		ActionManager.register(EXPORT_REVIEW_OVERVIEW_VEHICLE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewOverviewVehicle();
			}
		});
		ActionManager.register(EXPORT_REVIEW_OVERVIEW_VEHICLE_SELECTED_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewOverviewVehicleSelected();
			}
		});
		ActionManager.register(EXPORT_REVIEW_VERNETZUNGSDATEN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportReviewVernetzungsdaten();
			}
		});
		// Release history, support page, about dialog and user manual are all opened by controller
		// methods.
		ActionManager.register(RELEASE_HISTORY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdHistory();
			}
		});
		ActionManager.register(SUPPORT_PAGE_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSupport();
			}
		});
		ActionManager.register(ABOUT_DIALOG_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdAboutDialog();
			}
		});
		ActionManager.register(USER_MANUAL_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdUserManual();
			}
		});
		// Builds a JavaHelp DisplayHelpFromSource listener from MainFrame's help broker on each
		// firing and hands it the same event, so the help shown follows the component that fired
		// the event rather than a fixed topic.
		ActionManager.register(HELP_DIALOG_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				ActionListener listener = new CSH.DisplayHelpFromSource(MainFrame.getHelpBroker());
				listener.actionPerformed(pEvent);
			}
		});
		// The file menu id gets an action whose actionPerformed is empty: looking up the key
		// succeeds, but firing it has no effect.
		ActionManager.register(FILE_MENU_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				// do nothing
			}
		});
		// Same empty action for the help menu id.
		ActionManager.register(HELP_MENU_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				// do nothing
			}
		});

		// Same empty action for the element menu id.
		ActionManager.register(ELEMENT_MENU_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				// do nothing
			}
		});

		// Reopen is forwarded without arguments.
		ActionManager.register(REVIEW_REOPEN_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdReviewReopen();
			}
		});

		// Both dialog-driven actions leave the choice of element and values to the dialog the
		// controller opens.
		ActionManager.register(VISIBILITY_DIALOG_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdChangeVisibilityWithDialog();
			}
		});
		ActionManager.register(CONFIGURATION_MEMBERSHIP_DIALOG_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdAddToConfigurationWithDialog();		
			}
		});

		// CAN export passes CANBus.class plus six formats: DBC, the four K_MATRIX variants and
		// VSDE. The four K_MATRIX variants appear in every bus export, while the extra formats
		// differ per bus.
		ActionManager.register(EXPORT_CAN_BUS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportBus(CANBus.class, ExportType.DBC, ExportType.K_MATRIX, ExportType.K_MATRIX_MODULE, ExportType.K_MATRIX_TIEF, ExportType.K_MATRIX_TIEF_MODULE,ExportType.VSDE);
			}
		});
		// LIN puts LDF where CAN has DBC and passes no VSDE, giving five formats.
		ActionManager.register(EXPORT_LIN_BUS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportBus(LINBus.class, ExportType.LDF, ExportType.K_MATRIX, ExportType.K_MATRIX_MODULE, ExportType.K_MATRIX_TIEF, ExportType.K_MATRIX_TIEF_MODULE);
			}
		});
		// FlexRay passes FlexRayChannel.class, not a bus class, with the four K_MATRIX variants
		// plus VSDE.
		ActionManager.register(EXPORT_FLEXRAY_BUS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportBus(FlexRayChannel.class, ExportType.K_MATRIX, ExportType.K_MATRIX_MODULE, ExportType.K_MATRIX_TIEF, ExportType.K_MATRIX_TIEF_MODULE,ExportType.VSDE);
			}
		});
		// Ethernet gets only the four K_MATRIX variants.
		ActionManager.register(EXPORT_ETHERNET_BUS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportBus(EthernetBus.class, ExportType.K_MATRIX, ExportType.K_MATRIX_MODULE, ExportType.K_MATRIX_TIEF, ExportType.K_MATRIX_TIEF_MODULE);
			}
		});
		// Communication table, WUs, AUTOSAR and FlexRay services exports, each forwarded without
		// arguments.
		ActionManager.register(EXPORT_COMMUNICATION_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportCommunicationTable();
			}
		});
		ActionManager.register(EXPORT_WUS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportWusVSDE();
			}
		});
		ActionManager.register(EXPORT_AUTOSAR32_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportAUTOSAR32();
			}
		});
		ActionManager.register(EXPORT_AUTOSAR41_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportAUTOSAR41();
			}
		});
		ActionManager.register(SERVICES_FLEXRAY_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdExportServicesFLEXRAY();
			}
		});
		// Services import goes through a controller-side dialog, unlike the services export above.
		ActionManager.register(SERVICES_IMPORT, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportServicesWithDialog();
			}
		});
		// Replace is forwarded without arguments; the controller decides which elements are
		// replaced.
		ActionManager.register(REPLACE_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdReplaceElements();
			}
		});
		// The two structure searches, by signal and by signal length, call separate controller
		// methods.
		ActionManager.register(SEARCH_STRUCTURE_4SIGNAL_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSearchStructure4Signal();
			}
		});
		ActionManager.register(SEARCH_STRUCTURE_4SIGNAL_LENGTH_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdSearchStructure4SignalLength();
			}
		});
		// SBT import, unmerge, sequence check and sequence import each map one-to-one to a
		// controller method.
		ActionManager.register(IMPORT_SBT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdImportSBT();
			}
		});
		ActionManager.register(UNMERGE_ELEMENT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdUnMergeElement();
			}
		});
		ActionManager.register(KENNUNGSFOLGEN_CHECK_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdKennungsfolgenCheck();
			}
		});
		ActionManager.register(KENNUNGSFOLGEN_IMPORT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdKennungsfolgenImport();
			}
		});
		// Architecture import opens the controller's data import dialog.
		ActionManager.register(ARCHITECTURE_IMPORT_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdOpenArchitectureDataImport();
			}
		});
		// SVA-Pilot
		ActionManager.register(SVA_PILOT, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdRunSVAMultiimport();
			}
		});
		
		// Reference exports are the last registration; any action added later follows the same
		// register-and-forward pattern.
		ActionManager.register(CREATE_REFERENCE_EXPORTS_ID, new AbstractAction() {
			public void actionPerformed(final ActionEvent pEvent) {
				getController().cmdRunReferenceExports();
			}
		});
	}

	/**
	 * Package-private accessor that every action calls when it fires; the field is final, so each
	 * call returns the controller passed to the constructor.
	 */
	MainController getController() {
		return controller;
	}

	/**
	 * Returns the model passed to initializeFor, unchanged for the life of the instance.
	 */
	MainModel getModule() {
		return module;
	}
}
