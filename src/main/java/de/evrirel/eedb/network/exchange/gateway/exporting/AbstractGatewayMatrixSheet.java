package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Base sheet for gateway matrix exports. It maps bus names to colors and cell styles by looking
 * for a fixed infix in the upper-cased name.
 */
public abstract class AbstractGatewayMatrixSheet extends DefaultExcelSheet {
	private static final String INFIX_MOST = "MOST";
	private static final String INFIX_CAN_KOMFORT = "KOMFORT";
	private static final String INFIX_CAN_ANTRIEB = "ANTRIEB";
	private static final String INFIX_CAN_KOMBI = "KOMBI";
	private static final String INFIX_CAN_DIAGNOSE = "DIAGNOSE";
	private static final String INFIX_CAN_DASHBOARD = "DASHBOARD";
	private static final String INFIX_CAN_INFOTAINMENT = "INFOTAINMENT";
	private static final String INFIX_CAN_EXTENDED = "EXT";

	protected String name;
	protected ECU gateway;
	protected Configuration configuration;
	
	protected CellStyle headerStyleBAES;
	protected CellStyle headerStyleBAF;
	protected CellStyle headerStyleSIB;
	
	/**
	 * Caches the standard {@link CellStyle} per {@link Bus}.
	 */
	protected final Map<Bus, CellStyle> bus2CellStyleIntMap = new HashMap<Bus, CellStyle>();
	/**
	 * Caches the "C" {@link CellStyle} per {@link Bus}.
	 */
	protected final Map<Bus, CellStyle> bus2CellStyleCIntMap = new HashMap<Bus, CellStyle>();

	protected CellStyle cellStyleBAES;
	protected CellStyle cellStyleBAF;
	protected CellStyle cellStyleSIB;
	
	protected CellStyle cellStyleMOST;
	protected CellStyle cellStyleCANKomfort;
	protected CellStyle cellStyleCANAntrieb;
	protected CellStyle cellStyleCANKombi;
	protected CellStyle cellStyleCANDiagnose;
	protected CellStyle cellStyleCANDashboard;
	protected CellStyle cellStyleCANInfotainment;
	protected CellStyle cellStyleCANExtended;
	protected CellStyle cellStyleFLEXRAY;
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param name the name of the new sheet
	 * @param parent the parent {@link ExcelWorkbook}
	 */
	public AbstractGatewayMatrixSheet(String name, ExcelWorkbook parent) {
		super(parent);
		
		this.name = name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns the {@link AbstractGatewayMatrixTableModel} that holds the data for this sheet.
	 * 
	 * @return the {@link AbstractGatewayMatrixTableModel} that holds the data for this sheet
	 */
	public abstract AbstractGatewayMatrixTableModel getGatewayMatrixTableModel();
		
	/**
	 * FlexRay channels are matched by type before any name check, so they get rose whatever their
	 * name holds. A null bus gets white.
	 */
	protected short getBusColor(Bus bus) {
		if (bus != null) {
			if (bus instanceof FlexRayChannel) return IndexedColors.ROSE.getIndex();
			return getBusColor(bus.getName());
		}
		return IndexedColors.WHITE.getIndex();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getZoomInPercent() {
		// Every gateway matrix sheet opens at 75 percent zoom unless a subclass overrides this.
		return 75;
	}
	
	
	/**
	 * Returns the color index of the {@link Bus} with the given name.
	 * 
	 * @param busName the name of the {@link Bus} for which the color index will be returned
	 * @return the color index of the {@link Bus} with the given name
	 */
	protected short getBusColor(String busName) {
		// The order of the checks matters because names can hold more than one infix. "KOMFORT" is
		// tested before "KOMBI" and "EXT", so the first match wins. For example, "KOMBI_EXT" is
		// turquoise, not lavender.
		if(busName!=null) {
			if(busName.toUpperCase().indexOf(INFIX_CAN_KOMFORT) >= 0) return IndexedColors.LIGHT_YELLOW.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_CAN_ANTRIEB) >= 0) return IndexedColors.LIGHT_GREEN.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_CAN_KOMBI) >= 0) return IndexedColors.LIGHT_TURQUOISE.getIndex();
			// "EXT" is a plain substring, so any name that contains it, say "NEXT", counts as
			// extended unless an earlier infix matched.
			if(busName.toUpperCase().indexOf(INFIX_CAN_EXTENDED) >= 0) return IndexedColors.LAVENDER.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_CAN_DIAGNOSE) >= 0) return IndexedColors.GOLD.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_CAN_DASHBOARD) >= 0) return IndexedColors.LIGHT_TURQUOISE.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_CAN_INFOTAINMENT) >= 0) return IndexedColors.GREY_40_PERCENT.getIndex();
			if(busName.toUpperCase().indexOf(INFIX_MOST) >= 0) return IndexedColors.GREY_25_PERCENT.getIndex();
		}
		// Unknown or null names fall back to white, never null, so callers can always set a fill
		// color.
		return IndexedColors.WHITE.getIndex();
	}
	
	/**
	 * Returns the {@link CellStyle} for the {@link Bus} with the given name.

	 * @param busName the name of the {@link Bus} for which the {@link CellStyle} will be returned
	 * @return the {@link CellStyle} for the {@link Bus} with the given name
	 */
	protected CellStyle getBusStyle(String busName) {
		// This must test the infixes in the same order as getBusColor(String), or a bus could get
		// a style whose color differs from its color index.
		if(busName != null) {
			if(busName.toUpperCase().indexOf(INFIX_CAN_KOMFORT) >= 0) return this.cellStyleCANKomfort;
			if(busName.toUpperCase().indexOf(INFIX_CAN_ANTRIEB) >= 0) return this.cellStyleCANAntrieb;
			if(busName.toUpperCase().indexOf(INFIX_CAN_KOMBI) >= 0) return this.cellStyleCANKombi;			
			if(busName.toUpperCase().indexOf(INFIX_CAN_EXTENDED) >= 0) return this.cellStyleCANExtended;	
			if(busName.toUpperCase().indexOf(INFIX_CAN_DIAGNOSE) >= 0) return this.cellStyleCANDiagnose;
			if(busName.toUpperCase().indexOf(INFIX_CAN_DASHBOARD) >= 0) return this.cellStyleCANDashboard;
			if(busName.toUpperCase().indexOf(INFIX_CAN_INFOTAINMENT) >= 0) return this.cellStyleCANInfotainment;
			if(busName.toUpperCase().indexOf(INFIX_MOST) >= 0) return this.cellStyleMOST;
		}
		// Unlike getBusColor, this returns null for unmatched names. Callers must handle a missing
		// style, and so must they when the matching style field has not yet been set.
		return null;
	}
	
	/**
	 * Returns the {@link CellStyle} for the given {@link Bus}.
	 * 
	 * @param bus the {@link Bus} for which the {@link CellStyle} will be returned
	 * @return the {@link CellStyle} for the given {@link Bus} 
	 */
	protected CellStyle getBusStyle(Bus bus) {
		if(bus != null) {
			// FlexRay channels never reach the name lookup, so cellStyleFLEXRAY is used even if
			// the channel name holds a CAN or MOST infix.
			if (bus instanceof FlexRayChannel) return this.cellStyleFLEXRAY;
			String busName = bus.getName();
			return getBusStyle(busName);			
		}
		return null;
	}

	/**
	 * Initializes the header styles.
	 */
	protected void initializeHeaderStyles() {
		// Each header style is a new workbook style. Calling this more than once adds more styles
		// to the workbook instead of reusing the old ones.
		headerStyleBAES = this.getExcelWorkbook().createCellStyle();
		setDefaultHeaderValues(headerStyleBAES);
		headerStyleBAES.setFont(createHeaderFont(IndexedColors.RED.getIndex()));

		headerStyleBAF = this.getExcelWorkbook().createCellStyle();
		setDefaultHeaderValues(headerStyleBAF);
		headerStyleBAF.setFont(createHeaderFont(IndexedColors.LIGHT_BLUE.getIndex()));
				
		headerStyleSIB = this.getExcelWorkbook().createCellStyle();
		setDefaultHeaderValues(headerStyleSIB);
		headerStyleSIB.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		// Only the SIB header sets a fill color. The BAES and BAF headers differ only in font
		// color.
		headerStyleSIB.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
	}
	
	/**
	 * Returns the {@link Configuration} for this sheet.
	 *
	 * @return the {@link Configuration} for this sheet
	 */
	public Configuration getConfiguration() {
		return this.configuration;
	}

	/**
	 * Returns the gateway {@link ECU} whose data this sheet shows.
	 * 
	 * @return the gateway {@link ECU} whose data this sheet shows
	 */
	public ECU getGateway() {
		return this.gateway;
	}	

	/**
	 * Returns the name of this <code>Sheet</code> that will be shown as header.
	 * 
	 * @return the name of this <code>Sheet</code> that will be shown as header
	 */
	@Override
	public String getHeaderName() {
		// The null check is on the gateway name, yet the text comes from getNameAndNumber with the
		// current configuration, which may be null.
		return ((getGateway() != null) && (getGateway().getName() != null) ? "Gateway-Matrix " + getGateway().getNameAndNumber(getConfiguration()) : "Gateway-Matrix");
	}

	
	/**
	 * Sets the {@link Configuration} of this sheet.
	 *  
	 * @param newConfiguration the new {@link Configuration} of this sheet or <code>null</code> if unspecified
	 */
	public void setConfiguration(Configuration newConfiguration) {
		this.configuration = newConfiguration;
	}	
	
	/**
	 * Sets the new gateway of this sheet.
	 *  
	 * @param newGateway the new gateway of this sheet or <code>null</code> if unspecified
	 */
	public void setGateway(ECU newGateway) {
		this.gateway = newGateway;
	}

}
