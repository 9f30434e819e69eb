/*
 * Boolean cell editor that allows editing only for a module instance that is active in the
 * configuration selected in the ConfigTreeTable. Its selection must also either be set explicitly
 * there or be backed by an explicit, non-empty connection list.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;

import java.util.Collection;
import java.util.EventObject;

/**
 * Editor zum Bearbeiten der selektion
 */
public class InheritedModuleCopySelCellEditor
        extends InheritedBooleanCellEditor
{
  /**
   * Generiere ein check-Box
   * 
   * @param pRef
   *          Mapping Objekt auf die Model-Daten der ConfigTreeTable
   * @param c
   *          Configurable-Wrapper für dieses Element
   */
  public InheritedModuleCopySelCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c)
  {
    super(pRef, c);
  }

  @Override
  public boolean isCellEditable(EventObject e)
  {
    if (!super.isCellEditable(e))
    {
      return false;
    }
    ConfigTreeTable ctt = (ConfigTreeTable) e.getSource();
    boolean modActive = c.isActive(ctt.getSelectedConfiguration());
    InheritedValue<?> selVal = ConfigurableVersionPart.SELECTED_REF.get(c, ctt.getSelectedConfiguration());
    InheritedValue<?> selConns = ModuleInstance.CONNECTIONS_REF.get(c, ctt.getSelectedConfiguration());
    // Connections count only when set explicitly in this configuration and not empty; their value
    // is cast to Collection.
    boolean hasExpliciteBus = !selConns.isInherited() && !((Collection<?>)selConns.getValue()).isEmpty();
    return modActive && (!selVal.isInherited() || hasExpliciteBus);
  }
}
