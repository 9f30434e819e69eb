/*
 * Lays out one Excel sheet that lists PDU constants, one row each, sorted by number. Columns 0 and
 * 1 hold name and value. Columns 2 to 64 each hold the message names that use the constant at that
 * length, or X where the length is not allowed. Columns 65 to 69 hold description, status, date,
 * platform and responsible person. In global workbook mode, messages and platforms are gathered
 * across all configurations, skipping those under a Baukasten listed in NONO_CONFIG_NAMES;
 * otherwise only the workbook's single configuration counts.
 */
package de.evrirel.eedb.network.exchange.kennfolgen;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Representation of a excel sheet for Kennungsfolgen
 *
 */
public class KennungsfolgenSheet extends DefaultExcelSheet {
	
	private CellStyle mHeaderStyle;
	private CellStyle mCellStyleCenter;
	private CellStyle mCellStyleWrap;
	/**
	 * Copy of the constants passed in, sorted in the constructor, so row index i in getValueAt is
	 * element i of this list.
	 */
	private final List<PDUConstant> kennungsfolgen = new ArrayList<>();
	private CellStyle mCellStyleLeft;
	/**
	 * getColumnName never returns entry 2, which appears as the merged caption instead; columns 65
	 * to 69 take entries 3 to 7 through pColumnPos - 62, e.g. 65 - 62 = 3 gives "Bemerkung".
	 */
	private static final String[] COL_NAMES = new String[]{"ID", "S-PDU Kennungsfolgen", "PDU-Länge [Byte]=", "Bemerkung", "Vergabestatus", "Vergabedatum", "Reserviert für Fzg.-Plattform", "Verantwortlich"};
	/**
	 * Baukasten configuration names left out of global-mode platform and message listings.
	 */
	private static final String[] NONO_CONFIG_NAMES = new String[]{"HW_Review", "SANDBOX", "Test_und_Prototypen"};
	
	
	public KennungsfolgenSheet(String string, Collection<PDUConstant> pKennungsfolgen, KennungsfolgenWorkbook pWorkbook) {
		super(pWorkbook);
		this.kennungsfolgen.addAll(pKennungsfolgen);
		// Rows appear in ascending getNumber() order regardless of the order the collection
		// delivers.
		Collections.sort(this.kennungsfolgen, new Comparator<PDUConstant>() {
			
			@Override
			public int compare(PDUConstant o1, PDUConstant o2) {
				return o1.getNumber().compareTo(o2.getNumber());
			}
		});
		// The style fields are handed out by getMergingAreas, getHeaderStyle and getStyleAt, so
		// they are built here before any of those can be called.
		this.initializeStyles();
	}
	
	@Override
	protected Font createHeaderFont(short pColor) {
		Font font = this.getExcelWorkbook().createFont();
		font.setColor(pColor);
		font.setFontName("Courier New");
		font.setFontHeightInPoints((short) 10);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		return font;
	}
	
	@Override
	public int getColumnCount() {
		// 2 fixed columns plus 63 length columns (2 to 64) plus 5 trailing columns gives 70, which
		// matches getColumnName and getValueAt.
		return 70;
	}
	
	// Columns 0-1: ID and value, 2-64: PDU lengths, 65-69: remaining COL_NAMES entries
	@Override
	public String getColumnName(int pColumnPos) {
		if (pColumnPos < 2) {
			return COL_NAMES[pColumnPos];
		} else if (pColumnPos <= 64) {
			// A length column is headed by its own index, which getLengthValue also passes on as
			// the length, e.g. column 8 is headed "8".
			return String.valueOf(pColumnPos);
		} else {
			return COL_NAMES[pColumnPos - 62];
		}
	}

	@Override
	public short getColumnWidth(int pColumnPos) {
		// POI column widths are in 1/256 of a character, so this gives 20 characters; only column
		// 1, the value, gets 60.
		short wide = (short) (20 * 256);
		short extraWide = (short) (60 * 256);
		return pColumnPos == 1 ? extraWide : wide;
	}
	
	@Override
	public int getFirstContentRow() {
		return 3;
	}
	
	@Override
	public int getFirstHeaderRow() {
		return 0;
	}
	
	@Override
	public String getHeaderName() {
		return "Kennungsfolgen";
	}
	
	@Override
	public Collection<MergingArea> getMergingAreas() {
		Collection<MergingArea> lMergingAreas = new HashSet<>();
		// One header caption spans all 63 length columns, 2 to 64.
		MergingArea lMergingArea = new MergingArea("PDU-Länge [Byte]=", 2, 64, 0, 0, this.mHeaderStyle, this.getExcelWorkbook());
		lMergingAreas.add(lMergingArea);
		return lMergingAreas;
	}
	
	@Override
	public String getName() {
		return "S-PDU Kennungsfolgen";
	}

	@Override
	public int getRowCount() {
		return this.kennungsfolgen.size();
	}
	
	@Override
	public CellStyle getHeaderStyle(int row, int pColumn) {
		return this.mHeaderStyle;
	}
	
	private void initializeStyles() {
		// Header style: default header settings, no rotation, vertically centred, wrapped text and
		// a bold black header font.
		this.mHeaderStyle = this.getExcelWorkbook().createCellStyle();
		this.setDefaultHeaderValues(this.mHeaderStyle);
		this.mHeaderStyle.setRotation((short) 0);
		mHeaderStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		this.mHeaderStyle.setWrapText(true);
		Font lFont = this.createHeaderFont(IndexedColors.BLACK.getIndex());
		lFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		this.mHeaderStyle.setFont(lFont);
		CellStyle mCellStyle = this.getExcelWorkbook().createCellStyle();
		mCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		mCellStyle.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
		this.setDefaultCellValues(mCellStyle);
		this.mCellStyleCenter = this.getExcelWorkbook().createCellStyle();
		this.setDefaultCellValues(this.mCellStyleCenter);
		this.mCellStyleCenter.setAlignment(CellStyle.ALIGN_CENTER);
		this.mCellStyleCenter.setWrapText(true);
		this.mCellStyleCenter.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
		this.mCellStyleCenter.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		this.mCellStyleLeft = this.getExcelWorkbook().createCellStyle();
		this.setDefaultCellValues(this.mCellStyleLeft);
		this.mCellStyleLeft.setAlignment(CellStyle.ALIGN_LEFT);
		this.mCellStyleLeft.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
		this.mCellStyleLeft.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		this.mCellStyleWrap = this.getExcelWorkbook().createCellStyle();
		this.setDefaultCellValues(this.mCellStyleWrap);
		this.mCellStyleWrap.setWrapText(true);
		this.mCellStyleWrap.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		this.mCellStyleWrap.setAlignment(CellStyle.ALIGN_LEFT);
		this.mCellStyleWrap.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
	}
	
	@Override
	protected Font createCellFont(short pColor) {
		Font font = this.getExcelWorkbook().createFont();
		font.setColor(pColor);
		font.setFontHeightInPoints((short) 8);
		font.setFontName("Courier New");
		return font;
	}
	
	@Override
	public CellStyle getStyleAt(int pRow, int pColumn) {
		// The value column is left-aligned, the description column 65 wraps left-aligned, and
		// every other column is centred and wrapped.
		return pColumn == 1 ? this.mCellStyleLeft : (pColumn == 65 ? this.mCellStyleWrap : this.mCellStyleCenter);
	}
	
	@Override
	public Object getValueAt(int pRow, int pColumn) {
		PDUConstant kf = this.kennungsfolgen.get(pRow);
		if (pColumn == 0) {
			return kf.getName();
		} else if (pColumn == 1) {
			return kf.getValue();
		} else if (pColumn >= 2 && pColumn <= 64) {
			return this.getLengthValue(kf, pColumn);
		} else if (pColumn == 65) {
			return kf.getDescription();
		} else if (pColumn == 66) {
			return kf.getVergabeStatus();
		} else if (pColumn == 67) {
			return kf.getAssignmentDateString();
		} else if (pColumn == 68) {
			return this.getPlatform(kf);
		} else {
			// Any column index past 69 yields an empty string.
			return pColumn == 69 ? kf.getResponsible() : "";
		}
	}
	
	/**
	 * Global mode collects every configuration of the constant's structures that has a relevant
	 * message, maps each one to its Baukasten configuration, drops null and excluded names, and
	 * returns the sorted names. Local mode returns the workbook configuration's name if an active
	 * structure has a relevant message in it, and an empty string otherwise.
	 */
	private String getPlatform(PDUConstant kf) {
		if (this.getExcelWorkbook().isGlobal()) {
			Set<Configuration> configurations = new TreeSet<>();
			Set<String> configNames = new TreeSet<>();
			for (MessageStructure structure : kf.getBackStructures()) {
				for (Configuration cfg : structure.getConfigurations()) {
					for (Message message : structure.getMessagesInConfiguration(cfg)) {
						if (this.isRelevantForStructureAndMessage(kf, structure, message, true)) {
							configurations.add(cfg);
							// One relevant message is enough to record this configuration, so the
							// break moves on to the next configuration.
							break;
						}
					}
				}
			}

			for (Configuration cfg : configurations) {
				Configuration baukastenConfiguration = this.getBaukastenConfiguration(cfg);
				if (baukastenConfiguration != null && !Arrays.asList(NONO_CONFIG_NAMES).contains(baukastenConfiguration.getName())) {
					configNames.add(baukastenConfiguration.getName());
				}
			}

			// Every comma is followed by a line break, so each platform name sits on its own line
			// in the cell.
			return CollectionsOps.sortedCommaSeparatedList(configNames).replaceAll(",", ",\n");
		} else {
			Configuration cfg = this.getExcelWorkbook().cfg;
			for (MessageStructure structure : kf.getBackStructures()) {
				if (structure.isActive(cfg)) {
					for (Message message : structure.getMessagesInConfiguration(cfg)) {
						if (this.isRelevantForStructureAndMessage(kf, structure, message, false)) {
							return cfg.getName();
						}
					}
				}
			}
			return "";
		}
	}
	
	private String getLengthValue(PDUConstant kf, int pColumn) {
		// Lengths the constant may not be used for are marked X instead of listing messages.
		if (!kf.isUsageAllowedForLength(pColumn)) {
			return "X";
		} else {
			// The TreeSet drops duplicate names when several structures share a message, and it
			// keeps the names sorted.
			TreeSet<String> messageNames = new TreeSet<>();
			for (MessageStructure structure : kf.findBackStructures(pColumn)) {
				if (this.getExcelWorkbook().isGlobal()) {
					for (Message msg : structure.getMessages()) {
						if (this.canExportMessageGlobally(kf, structure, msg)) {
							messageNames.add(msg.getName());
						}
					}
				} else {
					Configuration cfg = this.getExcelWorkbook().cfg;
					// In local mode a structure counts only if it is active in cfg and uses this
					// constant there; then each of its messages that is active in cfg is listed.
					if (structure.isActive(cfg) && this.getExcelWorkbook().isRelevantForStructure(kf, cfg, structure)) {
						for (Message msg : structure.getMessages()) {
							if (msg.isActive(cfg)) {
								messageNames.add(msg.getName());
							}
						}
					}
				}
			}

			// The cell stays empty when no message qualifies.
			return messageNames.isEmpty() ? "" : CollectionsOps.insertSeparator(messageNames, ",\n");
		}
	}
	
	private boolean canExportMessageGlobally(PDUConstant kf, MessageStructure structure, Message msg) {
		// A message counts globally only if neither it nor its structure lives solely in excluded
		// Baukasten configurations, and it is active in some configuration where the structure
		// uses this constant.
		return !this.isContainedOnlyInIrrelevantConfigs(structure) && !this.isContainedOnlyInIrrelevantConfigs(msg) && this.isRelevantForStructureAndMessage(kf, structure, msg, true);
	}
	
	/**
	 * Looks for one structure configuration in which the constant is the structure's static or
	 * dynamic PDU constant and the message is active. With doPrototypeConfigsCheck set,
	 * configurations under an excluded Baukasten are skipped. Configurations with no Baukasten,
	 * such as the global one, are always checked.
	 */
	private boolean isRelevantForStructureAndMessage(PDUConstant kf, MessageStructure structure, Message msg, boolean doPrototypeConfigsCheck) {
		for (Configuration config : structure.getConfigurations()) {
			Configuration baukastenConfig = this.getBaukastenConfiguration(config);
			if (baukastenConfig == null || !doPrototypeConfigsCheck || !Arrays.asList(NONO_CONFIG_NAMES).contains(baukastenConfig.getName())) {
				if (this.getExcelWorkbook().isRelevantForStructure(kf, config, structure) && msg.isActive(config)) {
					return true;
				}
			}
		}

		return false;
	}
	
	// True only if the element has configurations and all of them belong to an excluded Baukasten
	private boolean isContainedOnlyInIrrelevantConfigs(Element element) {
		// The flag starts false, so an element without configurations is not treated as
		// irrelevant. It is set to true on each pass and reset, ending the loop, at the first
		// configuration outside the excluded list.
		boolean containedOnlyInIrrelevantConfigs = false;
		for (Configuration config : element.getConfigurations()) {
			containedOnlyInIrrelevantConfigs = true;
			Configuration baukastenConfig = this.getBaukastenConfiguration(config);
			if (baukastenConfig == null || !Arrays.asList(NONO_CONFIG_NAMES).contains(baukastenConfig.getName())) {
				containedOnlyInIrrelevantConfigs = false;
				break;
			}
		}

		return containedOnlyInIrrelevantConfigs;
	}
	
	// The Baukasten configuration is the one directly below the global configuration
	private Configuration getBaukastenConfiguration(Configuration config) {
		// Returns null for the global configuration itself, and also when no ancestor sits
		// directly below global. Example: for the chain cfg, then P, then global, the result is P.
		Configuration baukastenConfig = null;
		if (config.isGlobal()) {
			return null;
		} else if (config.getSuperConfiguration() != null && config.getSuperConfiguration().isGlobal()) {
			return config;
		} else {
			// The first ancestor, in the order getAllSuperConfigurations returns them, whose
			// parent is global is taken.
			for (Configuration superConf : config.getAllSuperConfigurations()) {
				if (superConf != null && superConf.getSuperConfiguration() != null && superConf.getSuperConfiguration().isGlobal()) {
					baukastenConfig = superConf;
					break;
				}
			}

			return baukastenConfig;
		}
	}
	
	@Override
	public int getZoomInPercent() {
		return 80;
	}

	@Override
	public int getFreezeColumns() {
		// Keeps the name and value columns in view while scrolling sideways.
		return 2;
	}
	
	@Override
	public KennungsfolgenWorkbook getExcelWorkbook() {
		// The cast holds because the constructor accepts only a KennungsfolgenWorkbook.
		return (KennungsfolgenWorkbook)super.getExcelWorkbook();
	}

	
}
