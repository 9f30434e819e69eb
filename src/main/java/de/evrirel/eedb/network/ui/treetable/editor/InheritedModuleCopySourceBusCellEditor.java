/*
 * Relation editor for the source bus that a module instance copies triggerings from. Editing is
 * allowed only after the base check passes and the instance is active in the ConfigTreeTable's
 * selected configuration. Copying must also be switched on there, and either the selection is
 * explicit or there are explicit, non-empty connections.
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
 * Editor zur Auswahl eines Quell-Busses für die Triggering-Übernahme für die Module-Instance
 */
public class InheritedModuleCopySourceBusCellEditor
        extends InheritedRelationCellEditor
{
  /**
   * Generiere einen Relations-Editor zur Bus-Auswahl
   * 
   * @param pRef
   *          pRef
   * @param c
   *          c
   */
  public InheritedModuleCopySourceBusCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c)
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
    InheritedValue<?> selCopy = ModuleInstance.COPY_TRIGGERING_SEL.get(c, ctt.getSelectedConfiguration());
    boolean hasExpliciteBus = !selConns.isInherited() && !((Collection<?>)selConns.getValue()).isEmpty();
    // COPY_TRIGGERING_SEL is read as a Boolean, so copying must be switched on before a source bus
    // can be chosen.
    return modActive && (Boolean)selCopy.getValue() && (!selVal.isInherited() || hasExpliciteBus);
  }
}
