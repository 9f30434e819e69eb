/*
 * Matrix entry for a signal with no message: getMessage always returns null, and getSignal returns
 * the signal given at construction, which is registered under one configuration.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class SignalMatrixInternalEntry extends MultipleConfigEntry {
  private Signal  signal;
  
  public SignalMatrixInternalEntry(Signal signal, Configuration configuration) {
    this.signal = signal;
    addConfiguration(configuration);
  }

  @Override
  public Message getMessage() {
    return null;
  }
  
  @Override
  public Signal getSignal() {
    return signal;
  }
}
