/*
 * Represents one function as an ID node under the function-list ID package. The short name is ID_
 * followed by the function id (id 42 gives ID_42), the function name is not exported, and the same
 * id is returned as the SDG GID.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFunctionListIds;

/**
 * ID Node
 */
public class ASRFunctionID extends ASRAbstractFunction {

    private static String ID = "ID_";

    public ASRFunctionID(AutosarExportModel41 model, PackageFunctionListIds parent, Function function) {
        super(model, parent, function);
        exportFunctionName = false;
        setShortNameFromConstant(ID + functionId);
    }

    @Override
    protected String getSdgGid() {
        return functionId;
    }
}
