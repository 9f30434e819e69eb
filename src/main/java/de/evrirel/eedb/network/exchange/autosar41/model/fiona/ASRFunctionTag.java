/*
 * Represents one function as a tag node under the tags package. The short name is built from the
 * TAG_ prefix and the function, the function name is exported, and the function name is what is
 * returned as the SDG GID.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTags;

/**
 * TAG Node
 */
public class ASRFunctionTag extends ASRAbstractFunction {

    private static String TAG = "TAG_";

    public ASRFunctionTag(AutosarExportModel41 model, PackageTags parent, Function function) {
        super(model, parent, function);
        exportFunctionName = true;
        setShortNameFromElement(TAG, function, null);
    }

    @Override
    protected String getSdgGid() {
        return functionName;
    }

}
