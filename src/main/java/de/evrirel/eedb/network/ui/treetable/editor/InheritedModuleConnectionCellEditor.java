package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.EventObject;

/**
 * Boolean-Editor, nur editierbar wenn das Modul in der gewählten Konfiguration aktiv ist
 */
public class InheritedModuleConnectionCellEditor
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
  public InheritedModuleConnectionCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c)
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
    // Editable only while the module behind this instance, not the instance itself, is active in
    // the selected configuration.
    return ((ModuleInstance)c).getModule().isActive(ctt.getSelectedConfiguration());
  }
}
