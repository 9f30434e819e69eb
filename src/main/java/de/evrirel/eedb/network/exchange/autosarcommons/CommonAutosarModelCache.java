/*
 * Keeps at most one computed AUTOSAR model per configuration, keyed by the configuration's name
 * and number, next to a per-configuration status. Caching applies only when the filter's
 * optionalRequiredDate is set and disableCaching is false; otherwise each call builds a fresh
 * model. A caller that finds no model valid for its filter marks the configuration CALCULATING,
 * and a background thread builds the model and stores DONE or ERROR. Callers then poll every ten
 * seconds, and both maps are only touched while holding the modelCache lock.
 */
package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.LOG;

import java.util.HashMap;

/**
 * 
 * Gemeinsamer Cache fuer Autosar Exporte, so dass die Daten nur ein mal berechnet werden muessen.
 * 
 * Cache Regeln: -> Die Daten werden generell pro Konfig gecached. -> Daten werden nur dann
 * gecached, wenn das optionalRequiredDate gesetzt wird. Ein gecachtes Modell wird nur verwendet,
 * solange es fuer den Filter gueltig ist, sonst wird es neu berechnet.
 */
public abstract class CommonAutosarModelCache<E extends CommonAutosarModel<?, ?>> {
  /**
   * Sperrt den gesamten Cache. Es werden in jedem Export alle Berechnungen neu berechnet
   */
  public static boolean disableCaching = false;

  /**
   * Keys are name-and-number strings, so configurations that report the same string share an
   * entry.
   */
  private class StatusCache {
    private final HashMap<String, STATUS> cfg2Status = new HashMap<>();

    public void remove(Configuration cfg) {
      cfg2Status.remove(cfg.getNameAndNumber());
    }

    public void put(Configuration cfg, STATUS status) {
      cfg2Status.put(cfg.getNameAndNumber(), status);
    }

    public STATUS get(Configuration cfg) {
      return cfg2Status.get(cfg.getNameAndNumber());
    }

    public void clear() {
      cfg2Status.clear();
    }
  }

  private class ModelCache<E extends CommonAutosarModel<?, ?>> {
    private final HashMap<String, E> cfg2Model = new HashMap<>();

    public void remove(Configuration cfg) {
      cfg2Model.remove(cfg.getNameAndNumber());
    }

    public void put(Configuration cfg, E model) {
      cfg2Model.put(cfg.getNameAndNumber(), model);
    }

    public E get(Configuration cfg) {
      return cfg2Model.get(cfg.getNameAndNumber());
    }

    public void clear() {
      cfg2Model.clear();
    }
  }

  private final StatusCache statusCache = new StatusCache();
  private final ModelCache<E> modelCache = new ModelCache<>();
  /**
   * Written by the background thread and read without locking.
   */
  private Throwable lastError;

  public E getModel(AbstractExportFilterAUTOSAR filter, UuidData uuidData, IFactory fct) {
    Configuration cfg = filter.getCfg();
    if (filter.optionalRequiredDate != null && !disableCaching) {
      E model = getInstantModel(filter);
      while (model == null) {
        STATUS stat;
        synchronized (modelCache) {
          stat = getStatus(cfg, filter);
          // OLD means a finished model no longer fits this filter; dropping both entries lets the
          // same pass start a fresh calculation.
          if (stat == STATUS.OLD) {
            LOG.logger().info("Remove old Model");
            statusCache.remove(cfg);
            modelCache.remove(cfg);
            stat = null;
          }
          // The CALCULATING mark is set while still holding the lock, so concurrent callers see it
          // and wait instead of starting a second calculation.
          if (stat == null) {
            statusCache.put(cfg, STATUS.CALCULATING);
            LOG.logger().info("Start calculating new Model");
            startCalc(filter, uuidData, fct);
          }
        }
        // DONE is followed by re-reading the model; if it is still not valid for the filter, the
        // loop runs again.
        if (stat == STATUS.DONE) {
          model = getInstantModel(filter);
        } else if (stat == STATUS.ERROR) {
          // An ERROR status stays stored, so later calls for this configuration also return null
          // until clear runs.
          return null;
        } else {
          try {
            // Covers CALCULATING: the caller waits ten seconds, and an interrupt is only logged
            // before polling resumes.
            Thread.sleep(10_000);
          } catch (InterruptedException e) {
            LOG.logger().error(e, e);
          }
        }
      }
      return model;
    } else {
      return getUncachedModel(filter, uuidData, fct);
    }
  }

  public abstract E getUncachedModel(final AbstractExportFilterAUTOSAR filter, final UuidData uuidData,
      final IFactory fct);

  private void startCalc(final AbstractExportFilterAUTOSAR filter, final UuidData uuidData, final IFactory fct) {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        try {
          Configuration cfg = filter.getCfg();
          E model = getUncachedModel(filter, uuidData, fct);
          synchronized (modelCache) {
            modelCache.put(cfg, model);
            statusCache.put(cfg, STATUS.DONE);
          }
        } catch (Throwable e) {
          lastError = e;
          synchronized (modelCache) {
            statusCache.put(filter.getCfg(), STATUS.ERROR);
          }
        }
      }
    };
    Thread th = new Thread(run);
    th.start();
  }

  /**
   * Only the map lookup is locked; validity against the filter is checked outside the lock.
   */
  private E getInstantModel(AbstractExportFilterAUTOSAR filter) {
    E model;
    synchronized (modelCache) {
      model = modelCache.get(filter.getCfg());
    }
    if (model != null && model.isValid(filter)) {
      return model;
    }
    return null;
  }

  /**
   * A DONE status becomes OLD when the stored model fails the filter, and null when no model is
   * stored or the date is unset, which makes the caller recalculate.
   */
  private synchronized STATUS getStatus(Configuration cfg, AbstractExportFilterAUTOSAR filter) {
    STATUS stat = statusCache.get(cfg);
    if (stat == STATUS.DONE) {
      E model = modelCache.get(cfg);
      if (model != null && filter.optionalRequiredDate != null) {
        if (!model.isValid(filter))
          stat = STATUS.OLD;
      } else {
        stat = null;
      }
    }
    return stat;
  }

  /**
   * A calculation already running can still store its result after this.
   */
  public void clear() {
    synchronized (modelCache) {
      modelCache.clear();
      statusCache.clear();
    }
    lastError = null;
  }

  private enum STATUS {
    CALCULATING, DONE, OLD, ERROR
  }

  public final Throwable getLastError() {
    return lastError;
  }

  /**
   * resets the last error
   */
  public void resetLastError() {
    lastError = null;
  }
}
