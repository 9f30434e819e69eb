/*
 * Picks the detail panels and tree icon for a data type element. A static map pairs each concrete
 * data type class with its own details panel; getDetailPanels asks getDetailPanelClass for a match
 * and, if one is found, inserts it into a copy of the fixed panel list. The match is only looked
 * up in development mode, so elsewhere the fixed list comes back unchanged. The icon follows the
 * element's runtime class, and the node reports itself as a container.
 */
package de.evrirel.eedb.network.ui.tree.decorator.services;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.services.datatypes.panels.ArrayDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EditableScalableDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EditableStringDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.EnumDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.FixedCommonDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.datatypes.panels.StructureDataTypeUIDetails;
import de.evrirel.eedb.network.ui.services.panels.ServiceVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;

public class DataTypeDecorator extends PartialElementDecorator {
    
    /**
     * Lookup uses the exact runtime class through HashMap.get, so a subclass of one of these six
     * types finds no entry and gets only the fixed panels.
     */
    private static final HashMap<Class<?>,Class<?>> detailPanelsMap = new HashMap<Class<?>,Class<?>>();

    static {
        detailPanelsMap.put(FixedCommonDataType.class, FixedCommonDataTypeUIDetails.class);
        detailPanelsMap.put(EditableStringDataType.class, EditableStringDataTypeUIDetails.class);
        detailPanelsMap.put(EditableScalableDataType.class, EditableScalableDataTypeUIDetails.class);
        detailPanelsMap.put(EnumDataType.class, EnumDataTypeUIDetails.class);
        detailPanelsMap.put(StructureDataType.class, StructureDataTypeUIDetails.class);
        detailPanelsMap.put(ArrayDataType.class, ArrayDataTypeUIDetails.class);
        
    }
    
    private static Class<?>[] detailPanels = new Class<?>[] {
        ServiceVersionUIIdent.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,    
        AuthorizationUI.class,    
    };
    
    @Override
    public Class[] getDetailPanels() {
        Class<?> detailPanelClass = getDetailPanelClass();
        if (detailPanelClass != null) {
            // insert concrete dataType details panel
            Vector<Class<?>> panels = new Vector<Class<?>>(Arrays.asList(detailPanels));
            // Index 1 places the type panel right after ServiceVersionUIIdent. For a
            // FixedCommonDataType in development the result holds six classes:
            // ServiceVersionUIIdent, FixedCommonDataTypeUIDetails, ElementUIReferences,
            // ConsistencyChecksDetailsUI, DocumentLinkUI and AuthorizationUI.
            panels.add(1,detailPanelClass);
            return panels.toArray(new Class[0]);
        } else {
            // This branch returns the static array itself, not a copy, so writing into it would
            // change the panels of every data type node.
            return detailPanels;
        }
    }
    
    private Class<?> getDetailPanelClass() {
        // A null partial object yields null, and so does a class missing from the map.
        if (ApplicationContext.isDevelopment()) {
          return getPartialObject() != null ? detailPanelsMap.get(getPartialObject().getClass()) : null;  
        } else {
            return null;
        }
    }
    
    @Override
    public Icon getIcon() {
        // A partial object is required here, because getClass is called on it without the null
        // check that getDetailPanelClass makes.
        return ElementResources.getIcon(getPartialObject().getClass());
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
