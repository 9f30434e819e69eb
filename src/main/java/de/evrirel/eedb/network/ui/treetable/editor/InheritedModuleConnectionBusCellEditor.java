/*
 * Edits the connections of a module instance by letting the user pick buses in an inherited
 * element list dialog; non-Ethernet modules can also pick individual bus ports. Before the dialog
 * opens, non-Ethernet modules build the busPorts list from the instance's owner, and the dialog's
 * filter then drops Ethernet buses and appends matching bus ports. setValues groups the dialog's
 * selection into one NewConnection per bus, and getInitialSelectedValues maps existing connections
 * back to buses or bus ports to preselect. Ethernet modules list only EthernetBus elements and are
 * not filtered; rollbackInheritedValue releases the connections of an explicit value.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.TransientBusPort;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableAttributeRefWithArgs;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableValue;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

/**
 * Zellen-Editor zur Auswahl von Bussen bzw. Bus-Ports für die Verbindungen einer
 * Modul-Instanz.<br>
 * Die gewählten Ports werden je Bus zu Verbindungen zusammengefasst.
 */
public class InheritedModuleConnectionBusCellEditor
        extends InheritedRelationCellEditor
{
  /**
   * Für die Auswahl verfügbare Bus-Port-Kombinationen
   */
  private List<TransientBusPort> busPorts;

  /**
   * Factory taken from the UI controller when the editor is created; it registers the chosen buses
   * and ports and supplies the configuration used for filtering.
   */
  Factory fct = UIController.getUIController().getFactory();

  /**
   * @param pRef
   *          ref
   * @param c
   *          c
   */
  public InheritedModuleConnectionBusCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c)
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
    // Editing also requires the instance to be active in the configuration selected in the
    // ConfigTreeTable.
    return c.isActive(ctt.getSelectedConfiguration());
  }

  @Override
  protected InheritedElementListDialog createDialog(final Factory fct, Configuration cfg, Class<?> clazz)
  {
    final InheritedElementListDialog dialog = super.createDialog(fct, cfg, clazz);
    // The dialog is set to context mode and filtered by filterItems, which reads the dialog's
    // current search text and config mode on each filtering.
    dialog.setConfigMode(ConfigMode.CONTEXT);
    dialog.setObjectFilter(new ObjectFilter()
    {
      @Override
      public Collection<Object> doFiltering(Collection<Object> pCollection)
      {
        return filterItems(pCollection, dialog);
      }
    });
    return dialog;
  }

  @Override
  protected void invokeDialog(JTable table, Configuration pCfg, int row, int column)
  {
    if (!isEthernetModule())
    {
      // busPorts is filled only here, before the base call; filterItems and
      // getInitialSelectedValues read it for non-Ethernet modules.
      initBusPortItems();
    }
    super.invokeDialog(table, pCfg, row, column);
  }

  /**
   * Initialisiere die für die Auswahl verfügbaren Bus-Ports
   */
  @SuppressWarnings("unchecked")
  private void initBusPortItems()
  {
    // Bus ports come from the owner of the module instance and are sorted by their natural order;
    // each bus is then replaced by its partial element from the ElementCache.
    busPorts = TransientBusPort.create(getModuleInstance().getOwner());
    Collections.sort(busPorts);
    for (TransientBusPort t : busPorts)
    {
      t.bus = ElementCache.getPartialElement(t.bus, fct);
    }
  }

  /**
   * Filters the objects respecting the context
   * 
   * @param pCollection
   *          Elements to filter
   * @param dialog
   *          Actual dialog to get search-string from and name of target
   * @return Filtered set
   */
  protected Collection<Object> filterItems(Collection<Object> pCollection, final InheritedElementListDialog dialog)
  {
    // Bei Ethernet-Modulen keine Filterung
    if (isEthernetModule())
    {
      return pCollection;
    }
    // Nur die Busse haben - keine EthernetBusse
    Iterator<?> iterator = pCollection.iterator();

    while (iterator.hasNext())
    {
      // Every item is cast to Bus, so the incoming collection must hold only buses.
      Bus bus = (Bus) iterator.next();
      if (bus instanceof EthernetBus)
      {
        iterator.remove();
      }
    }

    // Bus ports are filtered with the dialog's own search text and config mode, against the
    // factory's configuration.
    ConfigMode configMode = dialog.getMainPanel().getConfigFilterPanel().getConfigMode();
    // Mit BusPorts
    Collection<TransientBusPort> filteredbusPorts = ElementCache.filterElements(fct.getConfiguration(), busPorts,
        dialog.getSearchText(), configMode);

    // Disallow SwitchPorts if V-Module
    if (isVModule())
    {
      for (TransientBusPort tPort : filteredbusPorts)
      {
        if (!tPort.ecuPort.isSwitchPort())
        {
          pCollection.add(tPort);
        }
      }
    }
    else
    {
      pCollection.addAll(filteredbusPorts);
    }
    // The returned collection is the input changed in place: the buses minus Ethernet buses, plus
    // the chosen bus ports.
    return pCollection;
  }

  @Override
  protected void setValues(Factory fct, Configuration cfg, InheritedElementListDialog dialog)
  {
    HashMap<Bus, Collection<Port>> map;
    NewConnection conn;
    // A fresh set replaces values on every call.
    values = new HashSet<DBObject>();
    // Portmapping erstellen
    map = getPortMap(dialog.getSelectedObjects());
    for (Bus bus : map.keySet())
    {
      // One connection per bus, holding either its port set or null when the bus itself was
      // picked.
      conn = new NewConnection(bus, map.get(bus));
      values.add(conn);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void rollbackInheritedValue(InheritableValue<?> val)
  {
    if (val instanceof InheritableCollection<?>)
    {
      InheritableCollection<DBObject> v = (InheritableCollection<DBObject>) val;
      // Only an explicit collection with a value has its connections released; inherited values
      // are left alone.
      if (v != null && !v.getInherit() && v.getValue() != null)
      {
        for (DBObject o : v.getValue())
        {
          NewConnection c = (NewConnection) o;
          c.release();
        }
      }
    }
  }

  /**
   * Separierung der auf den einzelnen Bussen realisierten Verkehre auf mehreren
   * Connections
   * 
   * @param selections
   *          Gewählte Elemente - BusPorts und Busse
   * @return Zuordnung von Bussen zu Ports
   */
  private HashMap<Bus, Collection<Port>> getPortMap(Collection<IConfigurable> selections)
  {
    // Zuordnen je Bus
    HashMap<Bus, Collection<Port>> map = new HashMap<Bus, Collection<Port>>();
    for (IConfigurable c : selections)
    {
      // A whole bus maps to null ports, so order matters when a bus is picked both whole and by
      // port. A later whole-bus pick replaces the port set with null, while a later port pick on a
      // null entry starts a new set. For example, [bus B, port P on B] gives B→{P}, but [port P on
      // B, bus B] gives B→null.
      if (c instanceof Bus)
      {
        map.put(fct.registerObject((Bus) c), null);
      }
      else
      {
        // Items other than buses are taken to be TransientBusPorts; the bus and the ECU port are
        // both registered with the factory, and the port is grouped under the registered bus,
        // which serves as the HashMap key.
        Bus bus = fct.registerObject(((TransientBusPort) c).bus);
        // Map-Element für Bus erzeugen, Liste: Ports
        if (map.get(bus) == null)
        {
          map.put(bus, new HashSet<Port>());
        }
        map.get(bus).add(fct.registerObject(((TransientBusPort) c).ecuPort));
      }
    }
    return map;
  }

  @Override
  protected Object getInitialSelectedValues(Configuration cfg)
  {
    // Falls nichts gesetzt, null zurückgeben
    if (getRef().get(c, cfg).getValue() == null)
    {
      return null;
    }
    else
    {
      Collection<IConfigurable> coll = new HashSet<IConfigurable>();
      for (NewConnection con : getRef().get(c, cfg).getValue())
      {
        // Connections without a bus are skipped.
        if (con.getBus() == null)
        {
          continue;
        }
        /*
         * FIXME: getBus-Check nicht gültig! Wie wird NewConnection auf Ethernet oder
         * Non-Ethernet Connections geprüft?
         */
        else if (!isEthernetModule() && con.getBus() instanceof EthernetBus)
        {
          // Passende BusPorts übernehmen: Bus und Port stehen bereits in der übergebenen
          // Connection
          for (TransientBusPort busPort : busPorts)
          {
            // A bus port is preselected when its bus is the same as the connection's and the
            // connection contains its ECU port; this branch reads busPorts, which initBusPortItems
            // fills.
            if (busPort.bus.isSame(con.getBus()) && con.getEcuPorts().contains(busPort.ecuPort))
            {
              coll.add(busPort);
            }
          }
        }
        else
        {
          // Otherwise the whole bus is preselected.
          coll.add(con.getBus());
        }
      }

      return coll;
    }
  }

  @Override
  protected Class<?> getRelationType()
  {
    // The dialog lists EthernetBus elements for Ethernet modules and any Bus otherwise.
    return isEthernetModule() ? EthernetBus.class : Bus.class;
  }

  private ModuleInstance getModuleInstance()
  {
    // The editor requires its configurable to be a ModuleInstance; the casts here and in the
    // module checks depend on it.
    return (ModuleInstance) c;
  }

  private boolean isEthernetModule()
  {
    return ((ModuleInstance) c).getModule() instanceof EthernetModule;
  }

  private boolean isVModule()
  {
    // Processing modules are the V-modules whose switch ports filterItems leaves out.
    return ((ModuleInstance) c).getModule() instanceof ProcessingModule;
  }

  /**
   * Helper for more concrete reference type
   * 
   * @return
   *         Ref
   */
  @SuppressWarnings("unchecked")
  private ConfigurableAttributeRefWithArgs<Collection<NewConnection>, InheritableCollection<NewConnection>> getRef()
  {
    // Narrows ref to the connection-collection type read by getInitialSelectedValues.
    return (ConfigurableAttributeRefWithArgs<Collection<NewConnection>, InheritableCollection<NewConnection>>) ref;
  }
}
