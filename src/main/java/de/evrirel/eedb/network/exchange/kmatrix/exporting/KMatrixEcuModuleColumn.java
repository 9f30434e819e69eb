package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Beinhaltet die Technischen Daten einer ECU
 * Unterteilt sich ggf. in mehrere Spalten für die Module.
 *
 */
public class KMatrixEcuModuleColumn
{
   /**
    * The first column of this ECU. Module columns follow it, then the optional "other" columns for
    * processing and transformation modules.
    */
   public final int ecuCol;
   public final ECU ecu;
   // FlexRay: port of the ECU or null, other buses: null
   public final Port port;
   // For every ECU there is a list of all available ModuleInstance
   private final List<ModuleInstance> modules;
   private final Collection<ModuleInstance> deselectedModules;
   private int vModDummyCol = -1;
   private int tModDummyCol = -1;
   private final ExcelExportOptions options;
   private final Bus bus;
   private final Configuration cfg;

   /**
    * @param ecu Der ECU mit seinen Ports.
    * @param port Der Port des ECUs
    * @param bus Der Bus auf dem die ECU sitzt.
    * @param cfg Konfiguration in der gearbeitet wird.
    * @param ecuCol Spalten-Index der ECU.
    * @param modules Alle Module die der ECU zugeordnet sind.
    * @param deselectedModInstances Abgewählte Module.
    * @param configExportType Die Optionen nach der die Daten exportiert werden.
    */
   public KMatrixEcuModuleColumn(final ECU ecu, final Port port, final Bus bus, final Configuration cfg,
      final int ecuCol, final Collection<ModuleInstance> modules,
      final Collection<ModuleInstance> deselectedModInstances, final ExcelExportOptions configExportType)
   {
      this.ecu = ecu;
      this.port = port;
      this.bus = bus;
      this.cfg = cfg;
      this.ecuCol = ecuCol;
      // A copy is taken so that the sort in initModuleColumns does not reorder the caller's
      // collection.
      this.modules = new ArrayList<ModuleInstance>(modules);
      deselectedModules = deselectedModInstances;
      options = configExportType;
      initModuleColumns();
   }

   private void initModuleColumns()
   {
      // The dummy columns come right after the last module column. For example, with ecuCol 10 and
      // 3 modules, the processing-module dummy is column 14 and the transformation-module dummy is
      // column 15.
      int count = ecuCol + modules.size() + 1;
      if (needsAdditionalModuleColumn(ecu, ProcessingModule.class))
      {
         vModDummyCol = count++;
      }
      // The transformation-module dummy column exists only for ECUs without a port, that is, on
      // non-FlexRay buses.
      if (port == null && needsAdditionalModuleColumn(ecu, TransformationModule.class))
      {
         tModDummyCol = count++;
      }

      Collections.sort(modules, new KMatrixModuleComparator(ecu));
   }

   /**
    * @return Gibt die Anzahl der Spalten die von dieser ECU in der K-Matrix reserviert werden zurück.
    */
   public int size()
   {
      int count = 1;
      // Without module export the ECU takes exactly one column, and the module and dummy columns
      // are not counted.
      if (!options.isModule())
      {
         return count;
      }

      count += modules.size();
      if (vModDummyCol != -1)
      {
         count++;
      }
      if (tModDummyCol != -1)
      {
         count++;
      }
      return count;
   }

   private boolean needsAdditionalModuleColumn(final ECU ecu, final Class<? extends Module> clazz)
   {
      if (!options.isModule() || !options.isModuleSeparate())
      {
         return false;
      }
      else if (port != null) // FlexRay Port? Connected?
      {
         // For a port, getAdditionalModules is called without the module class, so the same check
         // is made for both dummy kinds. Only the processing dummy can use it, though, because the
         // transformation dummy is never added when a port exists.
         return !KMatrixHelper.getAdditionalModules(port, ecu, bus, cfg, deselectedModules).isEmpty();
      }
      else
      {
         return !KMatrixHelper.getAdditionalModules(ecu, cfg, bus, clazz, deselectedModules, null).isEmpty();
      }
   }

   /**
    * @param column Spalte.
    * @return Ob diese ECU Verantwortlich fuer die uebergebene Spalte ist.
    */
   public boolean isResponsible(final int column)
   {
      // Covers ecuCol through ecuCol + size() - 1. For example, with ecuCol 10 and size 4, this is
      // columns 10 to 13.
      return column >= ecuCol && column <= ecuCol + size() - 1;
   }

   /**
    * @param column Spalte.
    * @return True wenn die uebergebene Spalte die ECU ist.
    */
   public boolean isECUColumn(final int column)
   {
      return ecuCol == column;
   }

   /**
    * @param column Spalte.
    * @return True wenn die uebergebene Spalte die Spalte fuer sonstige Verarbeitungsmodule ist.
    */
   public boolean isAdditionalVModuleColumn(final int column)
   {
      return column == vModDummyCol;
   }

   /**
    * @param column Spalte.
    * @return True wenn die uebergebene Spalte die Spalte fuer Sonstige Transformations Module ist.
    */
   public boolean isAdditionalTModuleColumn(final int column)
   {
      return column == tModDummyCol;
   }

   /**
    * Gibt das Module das in einer Spalte beinhaltet ist zurueck.
    * 
    * @param column Spalte.
    * @return Gibt das Module das in einer Spalte beinhaltet ist zurueck.
    */
   public ModuleInstance getModule(final int column)
   {
      // The first module is in column ecuCol + 1. Callers must pass a module column, not the ECU
      // column or a dummy column, or the index is wrong or out of range.
      return modules.get(column - ecuCol - 1);
   }

   /**
    * @param column Spalte.
    * @return Den Spaltennamen fuer die uebergebene Spalte.
    */
   public String getColumnName(final int column)
   {
      if (this.isECUColumn(column))
      {
         return port != null ? port.getName() : KMatrixHelper.getEcuName(bus, ecu, cfg);
      }
      else if (this.isAdditionalVModuleColumn(column))
      {
         return "Sonstige F-Blöcke";
      }
      else if (this.isAdditionalTModuleColumn(column))
      {
         return "Sonstige T-Module";
      }
      else
      {
         // Any column that is not the ECU column or a dummy column is treated as a module column.
         return KMatrixModuleComparator.getEcuModuleName(ecu, getModule(column));
      }
   }

   public List<ModuleInstance> getModules()
   {
      return Collections.unmodifiableList(modules);
   }

   /**
    * Liefert alle Module, die mit einer ECUModuleColumn verbunden sind.
    * 
    * @return alle verbundenen Module
    */
   public Collection<ModuleInstance> getAllModules()
   {
      // Each call builds a new result set, so the result is worked out again every time rather
      // than cached.
      return port != null
         ? KMatrixHelper.getConnectedModules(port, ecu, bus, cfg, new HashSet<ModuleInstance>(), true)
         : KMatrixHelper.getExportModuleInstances(ecu, cfg, bus, null, new HashSet<ModuleInstance>(), options);
   }
}
