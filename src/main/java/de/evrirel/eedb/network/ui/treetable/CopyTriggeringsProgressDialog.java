package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringCopyHelper;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Dieser Dialog führt das Kopieren von Triggerings auf neue Busse durch
 * und bietet anschließend die Möglichkeit das Ergebnis zu überprüfen.
 * 
 */
class CopyTriggeringsProgressDialog extends NewProgressDialog
{
    /**
     * Set as soon as at least one configuration has copying requested, even if nothing ends up
     * being copied, so callers can tell "nothing selected" apart from "selected but zero copies".
     */
    public boolean copyingAttempted = false;
    
    /**
     * Das gesuchte Steuergerät
     */
    private ModuleInstance modInst;

    /**
     * Version-Factory zum registrieren der unveränderlichen Objekte
     */
    private Factory fct;
    
    /**
     * Die Message-Triggerings, die wieder freigegeben werden müssen, wenn das
     * Kopieren für eine untergeordnete URS wieder rückgängig gemacht werden soll
     */
    private HashMap<Configuration, List<MessageTriggering>> copiedTriggerings = new HashMap<Configuration, List<MessageTriggering>>();

    /**
     * Anzahl der Aktionen
     */
    public int count = 0;
    
    /**
     * Liste aller Doubletten
     */
    private HashMap<Bus, HashMap<MessageStructure, Message>> allDoubles = new HashMap<Bus, HashMap<MessageStructure, Message>>();
    
    /**
     * Liste aller ersetzten Nachrichten (alt->neu)
     */
    private HashMap<Bus, HashMap<Message, Message>> allReplaced = new HashMap<Bus, HashMap<Message,Message>>();
    
    /**
     * Bei mehreren möglichen Quell-URS
     */
    private Configuration sourceConfiguration;
    
    /**
     * Konstruktor
     * 
     * @param _modInstance das Steuergerät
     * @param _fct die Version-Factory zum registrieren der unveränderlichen
     *            Objekte
     */
    public CopyTriggeringsProgressDialog(ModuleInstance _modInstance, Factory _fct)
    {
        // The final true is passed straight to NewProgressDialog; its meaning is defined there.
        super(resGUI.getString("TopoTreePanel.copyTriggerings.progress.title"),
                resGUI.getString("TopoTreePanel.copyTriggerings.progress.text"),
                true);
        modInst = _modInstance;
        fct = _fct;
    }
    
    /**
     * Runs the copy for every configuration assignment of the module instance, then resets the
     * copy selection and source on all of them. Returns the collected exceptions; a
     * VersionHasParentsException on reset is added to them and does not abort the remaining
     * assignments.
     */
    @Override
    protected List<LocalizedException> perform() throws Exception
    {
        // Starts from an empty undo map so triggerings from an earlier run are never deactivated
        // by this one.
        copiedTriggerings.clear();
        // Only a ProcessingModule has signal transfers to derive messages from; any other module
        // returns at once without touching selections.
        if (!(modInst.getModule() instanceof ProcessingModule))
            return exceptions;
        
        // für jede im RB gewählte URS...
        for (ConfigurationAssignment4ModuleInstance configAssignment : modInst.getConfigurationAssignments())
        {
            // prüfen, ob für diese URS das Kopieren gewählt ist
            if (!(modInst.getCopyTriggeringSel(configAssignment.getConfiguration()).isSpecified(true) || 
                    (modInst.getCopyTriggeringSel(configAssignment.getConfiguration()).getValue() && 
                    !modInst.getCopyTriggeringSource(configAssignment.getConfiguration()).isInherited())))
                continue;
            
            // The source configuration may be asked for inside the loops below, so a chooser can
            // appear during perform.
            this.copyingAttempted = true;
            
            // zunächst prüfen, ob Quellbus der höhergeordneten URS gewählt wurde
            BusWithMessageTriggerings srcBus = modInst.getCopyTriggeringSource(configAssignment.getConfiguration()).getValue();
            // With a source bus the triggerings are copied with their parameters; without one each
            // message is registered with standard values.
            if (srcBus != null)
            {
                // für URS...
                for (Bus bus : modInst.getBusses(configAssignment.getConfiguration()))
                {
                    // prüfen, ob Bus an dieser URS angelegt ist
                    if (bus instanceof BusWithMessageTriggerings)
            
                    {
                        // Zum Merken der doppelten Nachrichten
                        HashMap<MessageStructure, Message> doubles = new HashMap<MessageStructure, Message>();
                        // Maps are created per target bus, so allDoubles and allReplaced hold one
                        // entry per bus that actually produced doubles or replacements. A later
                        // bus object equal to an earlier one overwrites its entry.
                        HashMap<Message, Message> replaced = new HashMap<Message, Message>();
                        
                        // Jetzt alle Nachrichten des Moduls mit Triggerings kopieren
                        this.count += copyAllTriggeringsFromBusToBus(
                                (ProcessingModule) modInst.getModule(), // Modul
                                srcBus, // Quellbus in höherg. Version
                                this.getSourceConfig(), // Quell-URS
                                (BusWithMessageTriggerings) bus, // Zielbus
                                configAssignment.getConfiguration(), // Ziel-URS
                                doubles, // Nachrichtendopplungen
                                replaced); // ersetzte Nachrichten (alt->neu)  

                        // Wenn dort Nachrichten auftraten, die mehr als einmal
                        // nacheinander über denselben Bus registriert wurden...
                        if (!doubles.isEmpty())
                            this.allDoubles.put(bus, doubles);
                        
                        // Wenn dort Nachrichten automatisch ersetzt wurden, z.B. weil ihre
                        // Nachrichtendefinition bereits auf dem Zielbuu existiert
                        if (!replaced.isEmpty())
                            this.allReplaced.put(bus, replaced);
                        
                    }
                }
            }
            // Wenn kein Bus ausgewählt wurde
            else
            {   
                // für URS...
                for (Bus bus : modInst.getBusses(configAssignment.getConfiguration()))
                {
                    // prüfen, ob Bus an dieser URS angelegt ist
                    if (bus instanceof BusWithMessageTriggerings)
                    {
                        // Zum Merken der doppelten Nachrichten
                        HashMap<MessageStructure, Message> doubles = new HashMap<MessageStructure, Message>();
                        // Same per-bus bookkeeping as in the copy branch, so both report methods
                        // work the same way for either branch.
                        HashMap<Message, Message> replaced = new HashMap<Message, Message>();
                        
                        // Jetzt alle Nachrichten des Moduls mit Triggerings anlegen
                        this.count += registerAllTriggeringsToBus(
                                (ProcessingModule) modInst.getModule(), // Modul
                                this.getSourceConfig(), // Quell-URS
                                (BusWithMessageTriggerings) bus, // Zielbus
                                configAssignment.getConfiguration(), // Ziel-URS
                                doubles, // Nachrichtendopplungen
                                replaced); // ersetzte Nachrichten (alt->neu)
                        
                        // Wenn dort Nachrichten auftraten, die mehr als einmal
                        // nacheinander über denselben Bus registriert wurden...
                        if (!doubles.isEmpty())
                            this.allDoubles.put(bus, doubles);
                        
                        // Wenn dort Nachrichten automatisch ersetzt wurden, z.B. weil ihre
                        // Nachrichtendefinition bereits auf dem Zielbuu existiert
                        if (!replaced.isEmpty())
                            this.allReplaced.put(bus, replaced);
                    }
                }
            }
        }
        // Falls etwas angelegt wurde...
        for (ConfigurationAssignment4ModuleInstance configAssignment : modInst.getConfigurationAssignments()) {

            // ...die Auswahl für das Kopieren alter Triggerings auf die
            // unterste URS zurückziehen
            if (this.count > 0 && modInst.getCopyTriggeringSel(configAssignment.getConfiguration()).isSpecified(false))
                deactivateCopiedTriggeringsForCfg(configAssignment.getConfiguration(), configAssignment.getConfiguration());
            
            // ...was in tieferen URS zum Kopieren ausgewählt war, wieder
            // zurücksetzen
            try {
                // Both values are reset for every assignment, including those that were skipped,
                // so a finished run never leaves a pending copy request behind.
                modInst.setCopyTriggeringSel(configAssignment.getConfiguration(), new InheritableBoolean());
                modInst.setCopyTriggeringSource(configAssignment.getConfiguration(), new InheritableToOneRelation<>(
                        null));
            } catch (VersionHasParentsException e) {
                // The reset fails for versions that have parents; the error is reported and the
                // loop goes on with the next assignment.
                this.exceptions.add(e);
            }
        }
        // The undo map is only needed during deactivation above, so it is emptied before
        // returning.
        copiedTriggerings.clear();
        return exceptions;
    }

    /**
     * Wird keine Quell-URS existieren, wird eine ausgewählt
     * 
     * @return Quell-URS
     */
    private Configuration getSourceConfig()
    {
        // Keeps reopening the chooser until a configuration is picked, so cancelling never returns
        // null. The first choice is cached for the whole dialog and also serves all later buses
        // and configurations.
        while (sourceConfiguration == null)
        {
            // Liste mit den URS zum Auswählen der Quell-URS erzeugen
            String title = "<html>Bitte Quellkonfiguration<br/>für das Kopieren der Triggerings wählen:</html>";
            // readAllObjects returns a raw collection, so the unchecked warning is suppressed
            // here.
            @SuppressWarnings("unchecked")
            ElementListDialog configChooser = new ElementListDialog(this, this.fct.readAllObjects(Configuration.class),
                    title, ListSelectionModel.SINGLE_SELECTION,
                    this.fct.getUser(), false);
            configChooser.setHideConfigFilter(true);
            // Blocks until the user closes the chooser; hasBeenCanceled is read only afterwards.
            configChooser.openWithForcedSelection();

            // Wurde keine Quell-URS ausgewählt, neu starten
            if (!configChooser.hasBeenCanceled())
                sourceConfiguration = (Configuration) configChooser.getSelectedObject();
        }
        // Never null at this point, because the loop above only ends once a configuration was
        // selected.
        return sourceConfiguration;
    }
    
    /**
     * Reklamiert alle Nachrichten, die mehr als einmal nacheinander über denselben Bus registriert werden
     * 
     * @param frame
     *            MainFrame zum anzeigen des Dialogs
     */
    public void reportDoubles(Frame frame)
    {
        // Wenn dort Nachrichten mehr Fach registriert werden, muss dies 
        // dem Nutzer explizit berichtet werden
        StringBuffer buffy = new StringBuffer(GUIResources.getString("TopoTreePanel.copyTriggerings.doubles.prefix"));
        // Each line shows the bus, the message structure and the first message registered with
        // that structure. For example, two buses with two doubles each give four lines between the
        // prefix and the suffix.
        for (Map.Entry<Bus, HashMap<MessageStructure, Message>> busEntry : this.allDoubles.entrySet())
        {
            for (Map.Entry<MessageStructure, Message> structEntry : busEntry.getValue().entrySet())
                buffy.append(MessageFormat.format(GUIResources.getString("TopoTreePanel.copyTriggerings.doubles.line"),
                        busEntry.getKey(),
                        structEntry.getKey(),
                        structEntry.getValue()));
        }
        // The prefix and suffix are always added, so an empty map still shows a dialog; check
        // hasDoubles first.
        buffy.append(GUIResources.getString("TopoTreePanel.copyTriggerings.doubles.suffix"));
        
        JOptionPane.showMessageDialog(frame, 
                buffy.toString(),
                GUIResources.getString("TopoTreePanel.copyTriggerings.doubles.title"),
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Reklamiert alle ersetzten Nachrichten
     * 
     * @param frame
     *            MainFrame zum anzeigen des Dialogs
     */
    public void reportReplaced(Frame frame) {
        // Nachrichten, die ersetzt werden, muss dies 
        // dem Nutzer explizit berichtet werden
        StringBuffer buffy = new StringBuffer(GUIResources.getString("TopoTreePanel.copyTriggerings.replaced.prefix"));
        // A null replacement means no matching message was found on the target bus; it is shown as
        // "-" because MessageFormat would otherwise print "null".
        for (Map.Entry<Bus, HashMap<Message, Message>> busEntry : this.allReplaced.entrySet()) {
            for (Map.Entry<Message, Message> structEntry : busEntry.getValue().entrySet())
                buffy.append(MessageFormat.format(GUIResources.getString("TopoTreePanel.copyTriggerings.replaced.line"),
                        busEntry.getKey(),
                        structEntry.getKey(),
                        structEntry.getValue() == null ? "-" : structEntry.getValue()));
        }
        // As with doubles, the dialog appears even when nothing was replaced; check hasReplaced
        // first.
        buffy.append(GUIResources.getString("TopoTreePanel.copyTriggerings.replaced.suffix"));
        
        JOptionPane.showMessageDialog(frame, 
                buffy.toString(),
                GUIResources.getString("TopoTreePanel.copyTriggerings.replaced.title"),
                JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * An _targetBus werden für alle Nachrichten eines Moduls die
     * entsprechenden Triggerings gemäß der Vorlage von _srcBus erstellt, wenn
     * _srcBus nicht null ist.
     * 
     * @param _mod das Steuergerät
     * @param _srcBus der Bus mit den Kopiervorlagen
     * @param srcCfg die URS auf der _srcBus liegt
     * @param _targetBus der Bus auf dem die Nachrichten registriert werden sollen
     * @param targetCfg die URS auf der die neuen Triggerings angelegt werden sollen
     * @param doubles Zum Merken der doppelten Nachrichten
     * @param replaced Zum Merken der ersetzten Nachrichten (alt->neu)
     * @return Anzahl der neu angelegten Registrierungen
     */
    private int copyAllTriggeringsFromBusToBus(
            ProcessingModule _mod, // Modul
            BusWithMessageTriggerings _srcBus, // Quellbus in höherg. Version
            Configuration srcCfg, // die URS auf der _srcBus liegt
            BusWithMessageTriggerings _targetBus, // Zielbus
            Configuration targetCfg, // Ziel-URS
            HashMap<MessageStructure, Message> doubles, // Nachrichtendopplungen
            HashMap<Message, Message> replaced) // ersetzte Nachrichten (alt->neu)
    {
        // Without a source bus nothing is copied and the count contribution is zero.
        if (_srcBus == null)
            return 0;
        
        // Zählen, wieviele Triggerings kopiert wurden
        int triggCount = 0;
        
        // Liste aller Nachrichten des Moduls
        HashSet<TriggeredMessage> messages = getMessagesForModule(_mod, srcCfg);
        
        // Nicht dieselbe Definition ein zweites Mal registrieren
        HashMap<MessageStructure, Message> copied = new HashMap<MessageStructure, Message>();
        
        // The result of this call is discarded; the loop below fetches the same triggerings again.
        this.fct.getOriginalVersionOfObject(_srcBus).getMessageTriggerings(srcCfg);
        
        // Alle Triggerings des Quellbusses durchgucken
        for (MessageTriggering msgTriggering : this.fct.getOriginalVersionOfObject(_srcBus).getMessageTriggerings(srcCfg))
        { 
            
            // Prüfen, ob Nachricht zum Modul gehört und gleichzeitig auf
            // beiden Bussen registrierbar ist...
            if (msgTriggering.getMessage() != null && messages.contains(msgTriggering.getMessage()))
            {
                // Übereinstimmende Nachricht anhand der Nummer finden...
                TriggeredMessage message = TriggeringCopyHelper.findMessageForBus(_targetBus, msgTriggering.getMessage(), srcCfg);
                
                // Gibt es eine andere Nachricht mit demselben Namen?
                if (message != msgTriggering.getMessage())
                	replaced.put(msgTriggering.getMessage(), message);
                
                // Und kann es eine geben?
                if (message == null)
                    continue;
                
                // Triggering nicht doppelt registieren
                MessageStructure struct = msgTriggering.getMessage().getMessageStructure();
                // Only the first triggering per message structure is copied to the target bus.
                // Later ones are recorded as doubles against that first message and skipped.
                if (copied.get(struct) != null)
                {
                    // The stored value is the message that was copied first, not the current one.
                    doubles.put(struct, copied.get(struct));
                    continue;
                }copied.put(struct, msgTriggering.getMessage());
                
                // Triggering mit Parametern anlegen...
                MessageTriggering newTriggering = TriggeringCopyHelper.copyCompleteNewTriggeringFromExisting(this.fct, message, _targetBus, msgTriggering, srcCfg, targetCfg);
                // The helper may return null when no triggering can be created; such messages are
                // neither counted nor added to the undo list.
                if (newTriggering != null)
                {
                	// Triggering auf neu angelegter URS aktivieren
                    newTriggering.setSelected(targetCfg, new InheritableBoolean(true));
                    
                    // Triggering für mögliches "Undo" vermerken
                    this.getCopiedTriggeringsForCfg(targetCfg).add(newTriggering);

                    // Zählen, wieviele Triggerings kopiert wurden
                    triggCount++;
                }
            }
        }
        // Counts only triggerings that were really created. Doubles, skipped messages and failed
        // copies do not add to it.
        return triggCount;
    }

    /**
     * Registriert auf _targetBus alle Nachrichten gemäß ihrer korrekten Default-Werte
     * 
     * @param _mod das Steuergerät
     * @param srcCfg die URS auf der _srcBus liegt
     * @param _targetBus der Bus auf dem die Nachrichten registriert werden sollen
     * @param targetCfg die URS auf der die neuen Triggerings angelegt werden sollen
     * @param doubles Zum Merken der doppelten Nachrichten
     * @param replaced Zum Merken der ersetzten Nachrichten (alt->neu)
     * @return Anzahl der neu angelegten Registrierungen
     */
    private int registerAllTriggeringsToBus(ProcessingModule _mod, // Modul
            Configuration srcCfg, // die URS auf der _srcBus liegt
            BusWithMessageTriggerings _targetBus, // Zielbus
            Configuration targetCfg, // Ziel-URS
            HashMap<MessageStructure, Message> doubles, // Nachrichtendopplungen
            HashMap<Message, Message> replaced) // ersetzte Nachrichten (alt->neu)
    {
        // Zählen, wieviele Triggerings kopiert wurden
        int triggCount = 0;

        // Alle Nachrichten suchen...
        HashSet<TriggeredMessage> messages = getMessagesForModule(_mod, srcCfg);
        
        // Nicht dieselbe Definition ein zweites Mal registrieren
        HashMap<MessageStructure, Message> copied = new HashMap<MessageStructure, Message>();
        
        // Alle Nachrichten durchgucken
        for (TriggeredMessage msg : messages)
        {
            // Übereinstimmende Nachricht anhand der Nummer finden...
            TriggeredMessage newMsg = TriggeringCopyHelper.findMessageForBus(_targetBus, msg, srcCfg);
            // The message is swapped for its match on the target bus, so the structure key and the
            // registration below use the target-bus message. A null match is still recorded as a
            // replacement to "-" before it is skipped.
            if (newMsg != msg) {
            	replaced.put(msg, newMsg);
            	msg = newMsg;
            }
            
            // Und kann es eine geben?
            if (newMsg == null)
                continue;
            
            // Triggering nicht doppelt registieren
            MessageStructure struct = msg.getMessageStructure();
            // Only the first message per structure is registered; later ones are recorded as
            // doubles pointing at the first.
            if (copied.get(struct) != null)
            {
                doubles.put(struct, copied.get(struct));
                continue;
            }copied.put(struct, msg);
            
            // Nachricht aufbereiten...
            MessageTriggering newTriggering = TriggeringCopyHelper.registerTriggeringWithStandardValues(fct, msg, _targetBus);
            // A null result means the helper did not register anything; such a message is not
            // counted.
            if (newTriggering != null)
            {
                // Triggering auf neu angelegter URS aktivieren
                newTriggering.setSelected(targetCfg, new InheritableBoolean(true));
                
                // Triggering für mögliches "Undo" vermerken
                this.getCopiedTriggeringsForCfg(targetCfg).add(newTriggering);

                // Zählen, wieviele Triggerings kopiert wurden
                triggCount++;
            }
        }
        // Number of triggerings newly registered on the target bus.
        return triggCount;
    }
    
    /**
     * Gibt alle Nachrichten zurück, die in diesem Steuergerät Verwendung
     * finden
     * 
     * @param _mod das Steuergerät
     * @param cfg URS auf der gesucht werden soll
     * @return alle Nachrichten, die in diesem Steuergerät Verwendung finden
     */
    private HashSet<TriggeredMessage> getMessagesForModule(ProcessingModule _mod, Configuration cfg)
    {
        // Liste aller Nachrichten des Moduls
        HashSet<TriggeredMessage> messages = new HashSet<TriggeredMessage>();
        
        // Signaltransfers des Modulss durchforsten...
        for (SignalTransfer transfer : this.fct.getOriginalVersionOfObject(_mod).getSignalTransfers(cfg))
        {
            // Ausschalten das ungültige Objekte behandelt werden...
            if (transfer.getInfo() == null || transfer.getInfo().getStructure() == null)
                continue;
            
            // Nachrichtenaufbau feststellen...
            MessageStructure struct = transfer.getInfo().getStructure();
            
            // An welchen Nachrichten hängt die aktuelle Struktur?
            for (Message triggeredMessage : struct.getMessagesInConfiguration(cfg))
                
                // Registrierte Nachrichte?
                if (triggeredMessage instanceof TriggeredMessage)
                    messages.add((TriggeredMessage) triggeredMessage);
        }
        // This is a set, so a message reached by several signal transfers appears only once.
        // Iteration order follows HashSet and is not stable.
        return messages;
    }
    
    /**
     * Deaktiviert alle Triggerings rekursiv, die in der aktuellen und den
     * übergeordneten URS kopiert wurden.
     * 
     * @param configuration die URS für die Triggerings deaktiviert werden sollen
     * @param assignmentCfg die URS, an der die Auswahl der zu kopierenden
     *            Triggerings zurückgezogen wurde
     */
    private void deactivateCopiedTriggeringsForCfg(Configuration configuration, Configuration assignmentCfg)
    {
        // Rekursiv alle kopierten Triggerings deaktiviern...
        for (MessageTriggering trg : this.getCopiedTriggeringsForCfg(configuration))
            trg.setSelected(assignmentCfg, new InheritableBoolean(false));
        
        // Ohne übergeordnete URS ist hier Feierabend...
        if (configuration.getSuperConfiguration() != null)
            deactivateCopiedTriggeringsForCfg(configuration.getSuperConfiguration(), assignmentCfg);
    }

    /**
     * Liefert die Liste der für eine URS kopierten Triggerings. Diese
     * Triggerings müssen wieder freigegeben werden, wenn das Kopieren für eine
     * untergeordnete URS wieder rückgängig gemacht / entfernt werden soll.
     * 
     * @param cfg die Konfiguration für die die kopierten Triggerings
     *            zurückgegeben werden sollen
     * @return Liste mit den Triggerings, die für diesen Scope kopiert wurden,
     *         bzw. leere Liste, wenn diesem Scope keine Triggerings kopiert
     *         wurden.
     */
    private List<MessageTriggering> getCopiedTriggeringsForCfg(Configuration cfg)
    {
        // Trggering für eine URS enthalten?
        List<MessageTriggering> list = this.copiedTriggerings.get(cfg);
        
        // Und gleichzeit leere Liste, wenn sie noch nicht exisitiert
        if (list == null)
        {
            // The new list is stored in the map, so additions through the returned list are kept
            // for later undo.
            list = new ArrayList<MessageTriggering>();
            this.copiedTriggerings.put(cfg, list);
        }
        // Never null. The same list instance is returned for the same configuration until the map
        // is cleared.
        return list;
    }
    
    /**
     * @return true wenn Doppelte Nachrichten auftraten
     */
    public boolean hasDoubles() {
        // Entries are only put when non-empty, so in practice any entry means true; the check
        // keeps this correct if empty maps are ever stored.
        for (Map.Entry<Bus, HashMap<MessageStructure, Message>> entry : allDoubles.entrySet())
            if (!entry.getValue().isEmpty())
                return true;
        return false;
	}

    /**
     * @return true wenn Ersetzte Nachrichten auftraten
     */
    public boolean hasReplaced() {
        // Same as hasDoubles, but for replacements; a null replacement still counts as one.
        for (Map.Entry<Bus, HashMap<Message, Message>> entry : allReplaced.entrySet())
            if (!entry.getValue().isEmpty())
                return true;
        return false;
	}
}
