/*
 * Builds and writes the Kennungsfolgen Excel workbook for one configuration or for the global
 * view. The configuration comes from the filter, falling back to the factory's current one, and a
 * null or global configuration means global mode. getSheets reads all PDU constants once and, in
 * local mode, keeps only those used in the configuration. It wraps them in one
 * KennungsfolgenSheet, which calls back into isGlobal, cfg and isRelevantForStructure while it
 * fills cells.
 */
package de.evrirel.eedb.network.exchange.kennfolgen;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKennungsfolgen;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Representation of an excel workbook for Kennungsfolgen
 *
 */

public class KennungsfolgenWorkbook extends ExcelWorkbook {

	private List<DefaultExcelSheet> mSheets =null;
	/**
	 * Package-visible so KennungsfolgenSheet can read it; null means global mode.
	 */
	Configuration cfg;

	public KennungsfolgenWorkbook(Factory pProxiedFactory,  ExportFilterKennungsfolgen filter) {
		super(pProxiedFactory, ExcelWorkbook.WORKBOOK_TYPE.XLSX_STREAM);

		cfg = filter.getCfg();
		// If both the filter and the factory give null, cfg stays null and isGlobal reports true.
		if( cfg == null && null != pProxiedFactory) 
        	cfg = pProxiedFactory.getConfiguration(); 
	}

	public void createExcelFile(ExportRunResult result) {
		this.sheets = this.getSheets();

		this.createSheets();
		try {
			// A write failure becomes a technical error plus ERROR status on the result.
			this.write(result.exportFile);
			result.setResult(ExportRunResult.RESULT.OK);
		} catch (IOException pIOException) {
			result.addTechnicalError(pIOException);
			result.setResult(ExportRunResult.RESULT.ERROR);
		}		
	}

	public boolean createExcelFile(File pFile){
		this.sheets = this.getSheets();
		this.createSheets();
		try {
			this.write(pFile);
		} catch (IOException pIOException) {
			pIOException.printStackTrace();
		}
		return true;
	}

	@Override
	public List<DefaultExcelSheet> getSheets() {
		// Built once and cached, so repeated calls share one sheet and read the factory only once.
		if (this.mSheets == null) {
			this.mSheets = this.createKennungsfolgenSheets();  	      	
		}
		return mSheets;
	}

	private List<DefaultExcelSheet> createKennungsfolgenSheets() {
		List<DefaultExcelSheet> lSheets = new ArrayList<>();
		Collection<PDUConstant> allPDUConstants = this.getFactory().readAllObjects(PDUConstant.class);

		Collection<PDUConstant> pduConstants = new ArrayList<>();
       
        if (isGlobal()) {
            pduConstants.addAll(allPDUConstants);
        } else {
            for (PDUConstant c : allPDUConstants) {
                // In local mode a constant stays only if one of its structures uses it in cfg and
                // has messages there.
                if (isUsedInConfiguration(c, cfg)) {
                    pduConstants.add(c);
                }
            }
        }
		
		lSheets.add(new KennungsfolgenSheet("S-PDU Kennungsfolgen", pduConstants, this));

		return lSheets;
	}

    public boolean isUsedInConfiguration(PDUConstant c, Configuration cfg) {
        for (MessageStructure str : c.getBackStructures()) {
            // A structure counts when it is active in cfg, uses c as its static or dynamic
            // constant there, and has at least one message in cfg.
            if (str.isActive(cfg) && isRelevantForStructure(c, cfg, str) && !str.getMessagesInConfiguration(cfg).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRelevantForStructure(PDUConstant c, Configuration cfg, MessageStructure str) {
        // The structure's constant type for cfg decides which reference is compared, and == means
        // the very same object must be referenced; any other type, including null, gives false.
        PDUConstantType type = str.getDbcGenMsgPDUConstantsType(cfg);
        if (type == PDUConstantType.STATIC
                && str.getStaticPDUConstant() != null
                && str.getStaticPDUConstant() == c) {
            return true;
        }
        if (type == PDUConstantType.DYNAMIC
                && str.getDynamicPDUConstant() != null
                && str.getDynamicPDUConstant()  == c) {
            return true;
        }
        return false;
    }
    
    protected boolean isGlobal() {
        return cfg == null || cfg.isGlobal();
    }
}
