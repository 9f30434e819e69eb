/*
 * Contract for objects that can replace one referenced signal with another.
 */
package de.evrirel.eedb.network.businessobjects.can;

public interface FlexibleUserOfSignal {
   public void exchangeSignal(Signal oldSignal, Signal newSignal);
}
