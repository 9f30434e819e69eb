/*
 * Common base for the AUTOSAR 3.2 export elements, which form a tree through parent links under
 * one export model. It fills the multilingual long-name and description fields. It builds short
 * names by joining the checked short names of business objects with separators. It also decides,
 * per export context, whether an element belongs to the ECU extract, which in turn drives
 * isExportable. Elements that do not decide this themselves through IECUFilterable take the answer
 * of their nearest ancestor that does.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;

import org.apache.xmlbeans.StringEnumAbstractBase;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.L2;
import org.autosar.x322.L4;
import org.autosar.x322.LENUM;
import org.autosar.x322.MLDATA2;
import org.autosar.x322.MLDATA4;

public abstract class AbstractModelElement extends CommonAutosarElement<AbstractModelElement, AutosarExportModel32, AutosarExportContext32> {

    /**
     * Default separator used by the short-name builders to join name parts.
     */
    private static final String SEP = "__";
    protected String longName;

    public AbstractModelElement(AutosarExportModel32 _model, AbstractModelElement parent, IDBObject... uuidRelevants) {
        super(_model, parent, uuidRelevants);
    }

    @Override
    protected void initLongName(Version v) {
        // Uses the version's name and number as resolved against the model's configuration,
        // interned so repeated names share storage.
        longName = v.getNameAndNumber(getModel().getCfg()).intern();
    }

    //------------------------------------
    // EXPORT
    //------------------------------------
    @Override
    public boolean isExportable(AutosarExportContext32 _context) {
        return isInEcuExtract(_context);
    }

    /**
     * Adds one L2 entry tagged for all languages and carrying the description. A null container is
     * skipped, so callers can pass an absent field.
     */
    protected void setDescription(MLDATA2 mDesc) {
        if (mDesc != null) {
            L2 newElem = mDesc.addNewL2();
            newElem.setL(LENUM.FOR_ALL);
            setText(newElem, description);
        }
    }

    /**
     * Works like setDescription but writes the long name into an L4 entry.
     */
    protected void setLongName(MLDATA4 mLongName) {
        if (mLongName != null) {
            L4 newElem = mLongName.addNewL4();
            newElem.setL(LENUM.FOR_ALL);
            setText(newElem, longName);
        }
    }

    @Override
    public void setShortNameFromElement(String prefix, String suffix, INameable el1, INameable el2) {
        StringBuilder elementName = new StringBuilder();
        if (prefix != null) {
            elementName.append(prefix);
        }
        elementName.append(checkShortNameFromElement(el1));
        elementName.append(SEP);
        elementName.append(checkShortNameFromElement(el2));
        if (suffix != null) {
            elementName.append(suffix);
        }
        setShortname(elementName.toString());
    }

    @Override
    public void setShortNameFromElement(INameable el1, String sep1, INameable el2, String sep2, INameable el3) {
        StringBuilder elementName = new StringBuilder();
        elementName.append(checkShortNameFromElement(el1));
        elementName.append(sep1);
        elementName.append(checkShortNameFromElement(el2));
        elementName.append(sep2);
        elementName.append(checkShortNameFromElement(el3));
        setShortname(elementName.toString());
    }

    /**
     * Works like the two-element form, but each non-null addon and the suffix is preceded by the
     * double underscore. Example: null prefix, checked names "X" and "Y", addon1 5, addon2 null
     * and suffix "T" give "X__Y__5__T".
     */
    public void setShortNameFromElement(String prefix, INameable el1, INameable el2, Long addon1, Long addon2, String suffix) {
        StringBuilder elementName = new StringBuilder();
        if (prefix != null) {
            elementName.append(prefix);
        }
        elementName.append(checkShortNameFromElement(el1));
        elementName.append(SEP);
        elementName.append(checkShortNameFromElement(el2));
        if (addon1 != null) {
            elementName.append(SEP);
            elementName.append(addon1);
        }
        if (addon2 != null) {
            elementName.append(SEP);
            elementName.append(addon2);
        }
        if (suffix != null) {
            elementName.append(SEP);
            elementName.append(suffix);
        }
        setShortname(elementName.toString());
    }


    //------------------------------------
    // Filter
    //------------------------------------
    public boolean isInEcuExtract(AutosarExportContext32 _context) {
        // Without a filter, every element is included.
        if (!_context.isFiltered()) {
            return true;
        }
        if (this instanceof IECUFilterable) {
            return ((IECUFilterable)this).isNativelyInEcuExtract(_context);
        } else {
            // Non-filterable elements inherit their parent's answer, so the upward walk relies on
            // reaching an IECUFilterable ancestor such as a package.
            return ((AbstractModelElement)parent).isInEcuExtract(_context);
        }
    }

    //------------------------------------
    // TP
    //------------------------------------
    public String getConnectionPduName(Bus bus, TPCANMConnection tpConn, Long srcAdd, Long trgAdd) {
        // Joins the bus short name, the channel-type short name, the source address and the target
        // address with single underscores. "Functional" for multicast, otherwise "Physical", is
        // appended with no separator. Example: names "B1" and "CH", addresses 16 and 32, not
        // multicast, give "B1_CH_16_32Physical".
        return getShortNameFromElement(bus) +
                "_" +
                getShortNameFromElement(tpConn.getTPChannelType()) +
                "_" +
                srcAdd +
                "_" +
                trgAdd +
                (tpConn.isMulticast() ? "Functional" : "Physical");
    }

    //------------------------------------
    // Utility
    //------------------------------------
    @Override
    public <S extends StringEnumAbstractBase> String convertDirectionToString(S dir) {
        // Only OUT maps to "SEND"; every other direction value yields "RECV".
        if (dir.equals(COMMUNICATIONDIRECTIONTYPE.OUT)) {
            return "SEND";
        } else {
            return "RECV";
        }
    }
}
