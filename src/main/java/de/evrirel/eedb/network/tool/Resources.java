/*
 * Holds the resource keys for the application's icons, images and strings, and turns those keys
 * into values through the JGoodies ResourceUtils lookup. Each constant is only a key, and the
 * private getIcon and getString helpers pass a key on unchanged. The two public logo getters
 * choose between a large and a small pair of image keys based on the ApplicationContext flag. The
 * keys are plain dotted strings that must match entries in whatever resource bundle ResourceUtils
 * has loaded.
 */
package de.evrirel.eedb.network.tool;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;

import javax.swing.Icon;

/**
 * Zentrale Stelle für die Ressourcen der Anwendung.
 */
public final class Resources {
    
	// String IDs
    public static final String GRADIENT_ICON_ID = "gradient.icon";        
    /**
     * The three diff keys share the "diff." prefix and differ only in the action segment, so add,
     * remove and change icons can be kept together in the bundle.
     */
    public static final String DIFF_ADD_ICON_ID = "diff.add.icon";
    public static final String DIFF_REMOVE_ICON_ID = "diff.remove.icon";
    public static final String DIFF_CHANGE_ICON_ID = "diff.change.icon";
    
    // Menu Icon IDs
    public static final String APPLICATION_ICON_ID = "application.icon";	
	public static final String MAINPAGE_CUT_ICON_ID = "mainpage.cut.icon";
	public static final String MAINPAGE_VIEW_ICON_ID = "mainpage.view.icon";
	public static final String MAINPAGE_REFRESH_ICON_ID = "mainpage.refresh.icon";
	public static final String MAINPAGE_SORT_ICON_ID = "mainpage.sort.icon";

	// Icons Quality
	public static final String QUALITY_OK_ICON_ID = "quality.ok.icon";
	public static final String QUALITY_ERROR_ICON_ID = "quality.error.icon";
	public static final String QUALITY_ICON_ID = "quality.icon";
	/**
	 * The five quality level keys run from identifier through failure and all follow the pattern
	 * "quality.level.<level>.icon". Adding a level means adding both a key here and a matching
	 * bundle entry.
	 */
	public static final String QUALITY_LEVEL_IDENTIFIER_ID = "quality.level.identifier.icon";
	public static final String QUALITY_LEVEL_INFORMATION_ID = "quality.level.information.icon";
	public static final String QUALITY_LEVEL_WARNING_ID = "quality.level.warning.icon";
	public static final String QUALITY_LEVEL_ERROR_ID = "quality.level.error.icon";
	public static final String QUALITY_LEVEL_FAILURE_ID = "quality.level.failure.icon";
	
	// Status Icons
	public static final String OKAY_ID = "okay.icon";
	public static final String ERROR_ID = "error.icon";
	public static final String EXCLAMATION_ID = "exclamation.icon";
	
	// Icons
	public static final String MERGING_ICON_ID = "merging.icon";
	/**
	 * Unlike most icon keys, this one has no ".icon" suffix. Its bundle entry must use exactly
	 * this spelling.
	 */
	public static final String MEMORYUSAGEBAR_RECYCLEBIN = "memoryusagebar.recyclebin";
	public static final String REFERENCES_ICON_ID = "references.icon";
	public static final String IDENTIFIER_ICON_ID = "identifier.icon";
	public static final String VISUALIZATION_ICON_ID = "visualization.icon";
	public static final String VISUALIZATION_SMALL_ICON_ID = "visualization.small.icon";
	
	// Panel Icons
	public static final String PANEL_IDENTIFICATION_ICON_ID = "panel.identification.icon";
	public static final String PANEL_PROTOCOL_ICON_ID = "panel.protocol.icon";
	public static final String PANEL_REFERENCES_ICON_ID = "panel.references.icon";
	public static final String PANEL_ADMINISTRATION_ICON_ID = "panel.administration.icon";
	public static final String PANEL_CONSISTENCY_ICON_ID = "panel.consistency.icon";
	public static final String PANEL_TRIGGERING_ICON_ID = "panel.triggering.icon";
	public static final String PANEL_CAN_ICON_ID = "panel.can.icon";
	public static final String PANEL_LIN_ICON_ID = "panel.lin.icon";
	public static final String PANEL_FLEXRAY_ICON_ID = "panel.flexray.icon";
	public static final String PANEL_BUSSES_ICON_ID = "panel.busses.icon";
	public static final String PANEL_PORTS_ICON_ID = "panel.ports.icon";
	public static final String PANEL_DOCUMENTS_ICON_ID = "panel.documents.icon";
	public static final String PANEL_CONFIG_TABLE_ICON_ID = "panel.configtable.icon";
	public static final String PANEL_CHECKS_ICON_ID = "panel.checks.icon";
	public static final String PANEL_NETWORKDATAEXPORT_ICON_ID = "panel.networkdataexport.icon";
	public static final String PANEL_ECUDATAEXPORT_ICON_ID = "panel.ecudataexport.icon";
	public static final String PANEL_NUMBEROFELEMENTS_ICON_ID = "panel.numberOfElements.icon";
	/**
	 * The inherit and disinherit keys also lack the ".icon" suffix and are looked up exactly as
	 * written.
	 */
	public static final String PANEL_CONFIGASS_INHERIT = "panel.configass.inherit";
	public static final String PANEL_CONFIGASS_DISINHERIT = "panel.configass.disinherit";
	/**
	 * These three keys use a "panel.config." prefix with camel-case endings instead of the
	 * "panel.*.icon" pattern of the panel keys above.
	 */
	public static final String PANEL_DEFAULT_VALUES_ICON_ID = "panel.config.defValues";
	public static final String PANEL_SVA_PILOT_ICON_ID = "panel.config.svaPilot";
	public static final String PANEL_SVA_TODO_ICON_ID = "panel.config.svaTodo";
	
	// Default values
	public static final String DEFAULT_PROJECT_NAME_ID = "defaultProject.name";

	// OEM icons
	public static final String AUDI_IMG_ID = "audi.img";
	/**
	 * The small variants add ".small" after ".img", so each small key is its large key with that
	 * suffix, as in "audi.img" becoming "audi.img.small".
	 */
	public static final String AUDI_SMALL_IMG_ID = "audi.img.small";
    public static final String PORSCHE_IMG_ID = "porsche.img";
    public static final String PORSCHE_SMALL_IMG_ID = "porsche.img.small";
	
	// Network Icons
	public static final String CAN_ICON_ID = "can.icon";
	public static final String LIN_ICON_ID = "lin.icon";
    public static final String MOST_ICON_ID = "most.icon";
    public static final String BAP_ICON_ID = "bap.icon";
    public static final String AUTOSAR_ICON_ID = "autosar.icon";
    public static final String FLEXRAY_ICON_ID = "flexray.icon";
    public static final String ETHERNET_ID = "ethernet.icon";
    /**
     * The Ethernet bus check keys sit under the "panel." prefix although they are grouped with the
     * network icons. The source and target variants insert one more segment before ".icon".
     */
    public static final String ETHERNET_BUS_CHECK_ID = "panel.ethernetbus.check.icon";
    public static final String ETHERNET_BUS_CHECK_S_ID = "panel.ethernetbus.check.source.icon";
    public static final String ETHERNET_BUS_CHECK_T_ID = "panel.ethernetbus.check.target.icon";
    
    // Node Icons
    public static final String GATEWAY_ICON_ID = "gateway.icon";
      
    // Review Icon
    public static final String REVIEW_ICON_ID = "review.icon";
    
    // SBT Icon
    public static final String SBT_ICON_ID = "sbt.icon";
    
    // Communication Icon
    public static final String COMMUNICATION_ICON_ID = "communication.icon";
    
    // WUS Icon
    public static final String WUS_ICON_ID = "wus.icon";
    
    // Services Icon
    public static final String SERVICES_ICON_ID = "services.icon";
    
    
	/**
	 * The id goes to ResourceUtils unchanged. Any key constant here only resolves if the loaded
	 * bundle defines an entry with that exact string.
	 */
	private static Icon getIcon(String id) {
		return ResourceUtils.getIcon(id);
	}

	/**
	 * Looks up a string resource by its id.
	 * @param id
	 */
	private static String getString(String id) {
		// Like getIcon, this passes the id straight through, so the key spelling must match the
		// bundle entry exactly.
		return ResourceUtils.getString(id);
	}

	// Getter für die Ressourcen.
	
    public static Icon getLogo() {
        // The flag is read on every call, so the icon returned follows the ApplicationContext
        // state at call time. True selects the first key, false the second.
        return getIcon(ApplicationContext.isDevelopmentOrBusnetNG() ? PORSCHE_IMG_ID : AUDI_IMG_ID);
    }
    
    public static Icon getLogoSmall() {
        // This uses the same flag test as getLogo, so for a given flag value the small and large
        // logos always come from the same branch.
        return getIcon(ApplicationContext.isDevelopmentOrBusnetNG() ? PORSCHE_SMALL_IMG_ID : AUDI_SMALL_IMG_ID);
    }
}
