package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;

import java.math.BigInteger;

/**
 * Wrapper that makes a plain id (for example the id of an ECU, a module or a signal, or a length)
 * usable as a UUID-relevant {@link IDBObject}: the UUID part is built from the wrapped id.
 */
public final class UUIDWrapper implements IDBObject {

  private BigInteger id;

  private UUIDWrapper(BigInteger id) {
    this.id = id;
  }

  /**
   * @param id the id to wrap
   * @return a new wrapper holding the id
   */
  public static UUIDWrapper wrap(BigInteger id) {
    return new UUIDWrapper(id);
  }

  @Override
  public BigInteger getId() {
    return id;
  }

  @Override
  public void setId(BigInteger id) {
    // Changing the id changes what isSame matches and the UUID part built from it.
    this.id = id;
  }

  @Override
  public boolean isSame(DBObject dbObject) {
    // Compares ids only, not types: any object with an equal id counts as the same, and a null id
    // never matches.
    return dbObject != null && id != null && id.equals(dbObject.getId());
  }

  @Override
  public void getOriginal(OriginalValueHolder holder) {
    // The wrapper itself is handed out as the original value.
    holder.obj = this;
  }
}
