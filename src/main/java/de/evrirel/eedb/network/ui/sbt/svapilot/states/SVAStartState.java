/*
 * Entry state of the pilot that inspects the context and chooses the first step of the selected
 * scenario. process checks protection or security requirements first. It then checks the
 * add-to-structure scenario and the alternative structure-search entry. Last come the activation,
 * deactivation and removal scenarios, each handled by its own helper. Every helper either stores a
 * next state in the context and returns OK or the context's autorun result, or sets a header and
 * an info callback whose button leads to an end state and returns userInteractionNeeded. The
 * checkedSignal flag makes a repeated run of this same instance skip the signal request lookup.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete.SVAChooseVModuleDeactState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete.SVARemoveActivationFuSiState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete.SVARemoveActivationSokState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete.SVARemoveDeactivationState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVAActivateSignalInFBlockState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVAChooseVModuleState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVAPerformActivationFuSiState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVAPerformActivationSokState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVASignalImportState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVASignalRequestState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure.SVASearchStruct4SignalLengthState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure.SVASearchStructure4SignalState;

import java.text.MessageFormat;
import java.util.Collection;

public class SVAStartState extends SVAState {

   /**
    * Becomes true once exactly one signal request was found and this instance was passed to the
    * request or import state. If process later runs on this instance again while no active signal
    * exists, the missing signal is reported instead of searching the requests a second time.
    */
   private boolean checkedSignal	= false;

   public SVAStartState( SVAContext context ) {
      super( context );
   }

   @Override
   protected SVAResult process() {

      // Requirement flags win over the scenario, so a protection requirement with
      // PERFORM_ACTIVATION goes to performRelevanz, not performActivation. The alternative entry
      // is tested only after ADD_SIGNAL_TO_STRUCTURE, so it never overrides that scenario.
      if( context.isProtectionRequirement() || context.isSecurityRequirement() ) {
         return performRelevanz();
      }
      else if( context.getScenario() == SVAScenario.ADD_SIGNAL_TO_STRUCTURE ) {
         return performAddSignalToStructure();
      }
      else if( context.isAlternatriveEntry4StrSearch() ) {
         return performAlternativeEntry();
      }
      else if( context.getScenario() == SVAScenario.PERFORM_ACTIVATION ) {
         return performActivation();
      }
      else if( context.getScenario() == SVAScenario.PERFORM_DEACTIVATION || context.getScenario() == SVAScenario.REMOVE_ACTIVATION ) {
         return performDeactivation();
      }
      else if( context.getScenario() == SVAScenario.REMOVE_DEACTIVATION ) {
         return performRemoveDeactivation();
      }
      else {
         // Any scenario not matched above ends the run and reports ERROR.
         setEndState( false, false );
         return ERROR;
      }
   }

   private SVAResult performAddSignalToStructure() {
      // With an active signal, the structures that carry it in the current configuration decide
      // the path. With none the user must pick a structure; otherwise the pilot ends with an info
      // that lists them.
      if( context.getUtils().isActiveSignalAvailable() ) {
         Collection<MessageStructure> structures = context.getSignal().getMessageStructures( getConfiguration() );
         if( structures.isEmpty() ) {
            context.setNextState( new SVASearchStructure4SignalState( context ) );
            return userInteractionNeeded( "Auswahl Struktur erforderlich" );
         }
         else {
            StringBuilder sb = new StringBuilder();
            for( MessageStructure messageStructure : structures ) {
               // Each structure adds a bracketed entry followed by a space, so structures A and B
               // yield "[A] [B] ", which fills the first placeholder of the resource message.
               sb.append( "[" + messageStructure.getNameAndNumber() + "] " );
            }
            Object[] args = { sb.toString() };
            setHeader( "Signal in der Konfiguration vorhanden", SVAMessageType.INFO.toString() );
            setInfoCallback( SVAMessageType.INFO,
                  MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.signalInStruct" ), args ), "OK",
                  new SVAEndState( context, false, true, true ), false );
            return OK;
         }
      }
      else { // !context.getUtils().isActiveSignalAvailable()

         if( !checkedSignal ) {
            Collection<SignalImportRequirement> requests = context.getUtils().findSignalRequests();

            // bei nur einem Antrag diesen im Anschluss weiterverarbeiten
            if( requests.size() == 1 ) {
               checkedSignal = true;
               context.setNextState( new SVASignalRequestState( context, requests.iterator().next(), this ) );
               return userInteractionNeeded( "" );
            }
            setHeader( "Signalantrag vorhanden Prüfung", SVAMessageType.ERROR.toString() );
            Object[] args = { getConfiguration().getNameAndNumber() };
            // Zero requests and several requests are both errors that end the run. Only the empty
            // case uses the resource message, filled with the configuration's name and number.
            if( requests.isEmpty() ) {
               setInfoCallback( SVAMessageType.ERROR,
                     MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.noSignalRequest" ), args ), "OK",
                     new SVAEndState( context, false, false ), false );
               return userInteractionNeeded( "Signalantrag vorhanden Prüfung: Kein Signalantrag vorhanden" );
            }
            else {
               setInfoCallback( SVAMessageType.ERROR, "Fehler: Mehrfache Signalantr\u00e4ge gefunden !", "OK",
                     new SVAEndState( context, false, false ), false );
               return userInteractionNeeded( "Signalantrag vorhanden Prüfung: Mehrfache Signalantr\u00e4ge gefunden !" );
            }
         }
         else {
            // Reached on a later run of this instance after a single request was handed on, when
            // the signal is still not active. The message names the requested signal and the
            // configuration.
            Object[] args = { context.getRequirement().getSigNameRef(), getConfiguration().getNameAndNumber() };
            setHeader( "Signalantrag vorhanden Prüfung", SVAMessageType.ERROR.toString() );
            setInfoCallback( SVAMessageType.ERROR,
                  MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.noSignal" ), args ), "OK",
                  new SVAEndState( context, false, true, true ), false );
            return userInteractionNeeded( "Signalantrag vorhanden Prüfung: Signal existiert nicht oder in Konfiguration nicht aktiv !" );
         }
      }
   }

   private SVAResult performRemoveDeactivation() {
      context.setNextState( new SVARemoveDeactivationState( context ) );
      return OK;
   }

   private SVAResult performDeactivation() {
      if( context.getUtils().isActiveSignalAvailable() ) {
         // Internal signals skip the structure check. Any other signal that no structure in the
         // configuration carries ends the run with an info.
         if( !context.getRequirement().getRequest().isInternalSignal() && context.getSignal().getMessageStructures( getConfiguration() ).isEmpty() ) {
            String msg = "Signal innerhalb des Geltungsbereichs in keiner Struktur vorhanden";
            setInfoCallback( SVAMessageType.INFO, msg, "OK", new SVAEndState( context, false, false ), false );
            return userInteractionNeeded( msg );
         }

         context.setNextState( new SVAChooseVModuleDeactState( context, true ) );
         return OK;
      }
      else {

         // Without an active signal neither deactivation nor removal goes on; the user gets an
         // info and the run ends.
         setHeader( "Signal vorhanden Prüfung", SVAMessageType.INFO.toString() );

         Object[] args = { getConfiguration().getNameAndNumber() };
         String msg = MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.signalNotAvailable" ), args );
         setInfoCallback( SVAMessageType.INFO, msg, "OK", new SVAEndState( context, false, false ), false );

         return userInteractionNeeded( msg );
      }

   }

   private SVAResult performActivation() {
      // Fall 1: Aktives Signal vorhanden
      if( context.getUtils().isActiveSignalAvailable() ) {
         // With no F-Block in the context the user first chooses a V-module. With an F-Block the
         // signal is activated directly in it.
         if( context.getFBlock() == null ) {
            context.setNextState( new SVAChooseVModuleState( context, true ) );
         }
         else {
            context.setNextState( new SVAActivateSignalInFBlockState( context ) );
         }
         return OK;
      }
      else { // Fall 2: Kein aktives Signal
         if( !checkedSignal ) {
            Collection<SignalImportRequirement> requests = context.getUtils().findSignalRequests();
            // Unlike the add-to-structure path, a single request goes straight to the import state
            // and returns OK rather than userInteractionNeeded.
            if( requests.size() == 1 ) {
               checkedSignal = true;
               context.setNextState( new SVASignalImportState( context, requests.iterator().next(), this ) );
               return OK;
            }
            setHeader( "Signalantrag vorhanden Prüfung", SVAMessageType.ERROR.toString() );
            Object[] args = { getConfiguration().getNameAndNumber() };
            // Zero and several requests share the header and the returned text; only the dialog
            // text differs.
            if( requests.isEmpty() ) {

               setInfoCallback( SVAMessageType.ERROR,
                     MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.noSignalRequest" ), args ), "OK",
                     new SVAEndState( context, false, false ), false );
            }
            else {
               setInfoCallback( SVAMessageType.ERROR, "Fehler: Mehrfache Signalantr\u00e4ge gefunden !", "OK",
                     new SVAEndState( context, false, false ), false );
            }
            return userInteractionNeeded( "Kein oder mehrfache Signalantr\u00e4ge gefunden" );

         }
         else {

            // Later run of this instance after the single request was handed to the import state,
            // with the signal still not active: report it and end.
            Object[] args = { context.getRequirement().getSigNameRef(), getConfiguration().getNameAndNumber() };
            setHeader( "Signalantrag vorhanden Prüfung", SVAMessageType.ERROR.toString() );
            setInfoCallback( SVAMessageType.ERROR,
                  MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.noSignal" ), args ), "OK",
                  new SVAEndState( context, false, false ), false );
            return userInteractionNeeded( "Signal nicht vorhanden oder nicht aktiv" );
         }
      }
   }

   private SVAResult performAlternativeEntry() {
      // Without a signal in the context, the structure search goes by signal length; otherwise it
      // goes by the signal itself. Whether the next state runs at once is left to the context's
      // autorun result.
      if( getSignal() == null ) {
         context.setNextState( new SVASearchStruct4SignalLengthState( context ) );
      }
      else {
         context.setNextState( new SVASearchStructure4SignalState( context ) );
      }
      return context.getAutorunResult();
   }

   private SVAResult performRelevanz() {

      // The protection and security paths need an active signal; without one the run ends with the
      // missing-signal error.
      if( !context.getUtils().isActiveSignalAvailable() ) {
         Object[] args = { context.getRequirement().getSigNameRef(), getConfiguration().getNameAndNumber() };
         setHeader( "Signalantrag vorhanden Prüfung", SVAMessageType.ERROR.toString() );
         setInfoCallback( SVAMessageType.ERROR,
               MessageFormat.format( RES_GUI.getString( "SVAStartState.dialog.msg.noSignal" ), args ), "OK",
               new SVAEndState( context, false, false ), false );
         return userInteractionNeeded( "Signal nicht vorhanden oder nicht aktiv" );
      }
      else {
         // Protection is tested before security, so a requirement flagged as both goes to the FuSi
         // state of its scenario.
         if( ( context.getScenario() == SVAScenario.PERFORM_ACTIVATION ) && context.isProtectionRequirement() ) {
            context.setNextState( new SVAPerformActivationFuSiState( context ) );
         }
         else if( ( context.getScenario() == SVAScenario.REMOVE_ACTIVATION ) && context.isProtectionRequirement() ) {
            context.setNextState( new SVARemoveActivationFuSiState( context ) );
         }
         else if( ( context.getScenario() == SVAScenario.PERFORM_ACTIVATION ) && context.isSecurityRequirement() ) {
            context.setNextState( new SVAPerformActivationSokState( context ) );
         }
         else if( ( context.getScenario() == SVAScenario.REMOVE_ACTIVATION ) && context.isSecurityRequirement() ) {
            context.setNextState( new SVARemoveActivationSokState( context ) );
         }
         return context.getAutorunResult();
      }
   }
}
