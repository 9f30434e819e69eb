/*
 * Pass-through state placed in front of another state. It reads the absolutely scheduled timings
 * of the given PDU triggering in the current configuration, then sets the state given at
 * construction as the context's next state and returns OK.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.util.Collection;

public class SVASyncScheduleTimingState extends SVAState {

   /**
    * State that follows this one; every run sets it unchanged as the next state.
    */
   private SVAState           nextState;
   private PDUTriggering      triggering;

   public SVASyncScheduleTimingState(SVAContext context, SVAState nextState, PDUTriggering t) {
      super(context);
      this.nextState = nextState;
      this.triggering = t;
   }

   @Override
   protected SVAResult process() {
      Collection<AbsolutelyScheduledTiming> asts = triggering.getAbsolutelyScheduledTimings(getConfiguration());
      if (!asts.isEmpty()) {
         AbsolutelyScheduledTiming ast = asts.iterator().next();
      }
      context.setNextState(nextState);
      return OK;
   }

}
