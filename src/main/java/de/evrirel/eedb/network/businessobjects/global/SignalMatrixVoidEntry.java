package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Matrix entry tying a message to a bit range and a multiplexer code, with no signal: getSignal
 * always returns null. The constructor fills the fields through the setters and registers one
 * configuration. The setters allow later changes, and the boxed muxCode may be null.
 */
public class SignalMatrixVoidEntry extends MultipleConfigEntry {
  private Message   message;
  private BitRange  bitRange;
  private Integer   muxCode;
  
  public SignalMatrixVoidEntry(Message message, BitRange bitRange, Integer muxCode, Configuration configuration) {
    setMessage(message);
    setBitRange(bitRange);
    setMuxCode(muxCode);
    addConfiguration(configuration);
  }

  public BitRange getBitRange() {
    return this.bitRange;
  }
  
  @Override
  public Message getMessage() {
    return this.message;
  }
  
  @Override
  public Signal getSignal() {
    return null;
  }
  
  public void setBitRange(BitRange newBitRange) {
    bitRange = newBitRange;
  }
  
  public void setMessage(Message newMessage) {
    this.message = newMessage;
  }

  public Integer getMuxCode() {
    return muxCode;
  }

  public void setMuxCode(Integer muxCode) {
    this.muxCode = muxCode;
  }

}
