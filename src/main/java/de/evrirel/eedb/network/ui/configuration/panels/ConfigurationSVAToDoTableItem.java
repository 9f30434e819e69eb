package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.SVATodoSelection;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * One row of the SVA to-do table, built from a PortConfigConnection. Sender columns stay null
 * until initSender runs, except for receivers without structures.
 */
public class ConfigurationSVAToDoTableItem {

	private static final String[] SKIP_TODO_ENTRIES = {"TODO:", "(SBT-Multiimport)"};
	
	Factory fct;
	Configuration cfgRegistered;
	PortConfigConnection pcc;
	AbstractPortRequirement req;
	Signal signal;
	boolean isSender;
	boolean isSelected;
	String structures;
	String senderFBlocks;
	String senderECUs;
	Collection<? extends DBObject> choices;
	Collection<? extends DBObject> selections;

	public ConfigurationSVAToDoTableItem(Factory pFct, PortConfigConnection pPcc, boolean pSender) {
		fct = pFct;
		pcc = pPcc;
		isSender = pSender;
		init();
	}

	/**
	 * Each lookup is optional. Without a configuration, structures stays null. Without an active
	 * signal, the to-do selection is never read and choices stay null.
	 */
	private void init() {
		Configuration config = SBTHelper.findConfiguration(fct, pcc);
		if ( config !=  null )
			cfgRegistered = fct.registerObject(config);
		Object app = fct.readObject(pcc.getPortRequirement());
		if ( app instanceof AbstractPortRequirement ) {
			req = (AbstractPortRequirement)app;
		}
		signal = SBTHelper.findActiveSignal(fct, pcc.getPortRequirement());
		if ( signal == null )
			return;
		// Receivers with no message structure get empty sender strings here, so a later initSender
		// call is not needed to show blanks.
		if ( cfgRegistered != null ) {
			structures = CollectionsOps.sortedCommaSeparatedList(fct.registerObject(signal).getMessageStructures(cfgRegistered));
			if ( isSender == false && StringUtilities.isEmpty(structures)) {
				// überspringen, wenn keine Strukturen belegt.
				senderFBlocks = "";
				senderECUs = "";
			}
		}
		// Only the most recent to-do selection is used. A stored selection wins over an implicit
		// one.
		SVATodoSelection todoSelection = pcc.getTodoSelections().getLastSelection();
		if ( todoSelection != null && todoSelection.hasChoices()) {
			choices = fct.readAllObjectsWithIDs(todoSelection.getElementClass(), todoSelection.choices);
			if ( todoSelection.hasSelections()) {
				selections = fct.readAllObjectsWithIDs(todoSelection.getElementClass(), todoSelection.selections);
			} else if ( choices.size() == 1 ) {
				selections = Collections.singleton(choices.iterator().next());
			}
		}
	}
	
	/**
	 * Berechnet die Sender-FBlocks und Sender-SGs des Signals.
	 * Läuft als long-run-process. 
	 * 
	 */
	public void initSender() {

		NewProgressDialog pDialog = new NewProgressDialog("ToDo-Management", "Sender werden berechnet - bitte warten...") {
			
			@Override
			protected List<LocalizedException> perform() throws Exception {
				HashSet<ECU> ecus = new HashSet<ECU>(); 
				HashSet<ProcessingModule> fBlocks = new HashSet<ProcessingModule>(); 
				// Without a configuration or a registered signal, both sets stay empty and the
				// sender fields become empty lists rather than null.
				if ( cfgRegistered != null && fct.registerObject(signal) != null ) {
					// Setzt typmäßig senden voraus.
					for (SignalTransfer st : fct.registerObject(signal).getSignalTransfers(cfgRegistered, "SEND")) {
						fBlocks.add(st.getProcessingModule());
						ecus.addAll(st.getProcessingModule().getECUs(cfgRegistered));
					}
				}
				// Inactive modules and ECUs are dropped before formatting, so only active ones are
				// shown.
				ConfigurationAssignment.filterActive(cfgRegistered, fBlocks);
				ConfigurationAssignment.filterActive(cfgRegistered, ecus);
				senderFBlocks = CollectionsOps.sortedCommaSeparatedList(fBlocks);
				senderECUs = CollectionsOps.sortedCommaSeparatedList(ecus);
				return null;
			}
		};
		pDialog.open();
	}

	/** 
	 * @return the sVA
	 */
	public String getSVA() {
		// Example: export id 12, signal "Speed" and ECU "A" give "12_Speed_A". A missing export id
		// is formatted as "null".
		return String.format("%s_%s_%s", getExportId(), getSignal(), getECU());
	}

	/** 
	 * @return the fBlock
	 */
	public String getFBlock() {
		return pcc.getPortRequirement().getName();
	}

	/** 
	 * Lesbares ToDo ohne die Einträge aus SKIP_TODO_ENTRIES.
	 * 
	 * @return the toDo
	 */
	public String getToDo() {
		String todo = StringUtilities.notNull(pcc.getLogData());
		if ( !todo.startsWith("TODO:"))
			return todo;	
		for (String s : SKIP_TODO_ENTRIES) {
			// The entries are removed wherever they occur, not only at the start, and the text is
			// trimmed after each removal.
			todo = todo.replace(s,"").trim();
		}
		return todo;
	}

	/** 
	 * @return the structure
	 */
	public String getStructures() {
		return structures;
	}

	/** 
	 * @return the senderFBlock
	 */
	public final String getSenderFBlocks() {
		return senderFBlocks;
	}

	/** 
	 * @return the senderECUs
	 */
	public final String getSenderECUs() {
		return senderECUs;
	}

	/** 
	 * @return the Signal
	 */
	private String getSignal() {
		return StringUtilities.notNull(pcc.getPortRequirement().getSigNameRef());
	}

	/** 
	 * @return the ECU der PortRequirement, nicht die PortSelection.
	 */
	private String getECU() {
		return StringUtilities.notNull(pcc.getPortRequirement().getEcuNameRef());
	}

	/** 
	 * @return the ExportId der PortRequirement.
	 */
	private String getExportId() {
		return pcc.getPortRequirement().getExportIdAsString();
	}

	/**
	 * @return die ausgewählten Objekte als Liste, "Auswahl" wenn nur Auswahlwerte
	 *         vorhanden sind, sonst null.
	 */
	public String getChoicesOrSelectedObject() {
		if ( hasSelections() )
			return CollectionsOps.sortedCommaSeparatedList(getSelections());
		return hasChoices() ? "Auswahl" : null;
	}

	/** 
	 * @return the selected object
	 */
	public final Collection<? extends DBObject> getSelections() {
		// Never returns null. The returned view is read-only.
		if ( selections == null )
			return Collections.emptySet();
		return Collections.unmodifiableCollection(selections);
	}

	/**
	 * Selektierten Bean setzen.
	 * 
	 * @param coll Gesetzte Bean.
	 * @return if beans could be set in backend.
	 */
	public final boolean setSelections(Collection<? extends DBObject> coll) {
		// The local value is set even when the backend write fails, so a false return leaves the
		// item and the backend out of step.
		selections = coll;
		// schreiben
		PortConfigConnection req = fct.readObjectWithID(PortConfigConnection.class, pcc.getId());
		// Reads the connection again by id so the write goes to a freshly registered instance.
		if ( req != null ) {
			req = fct.registerObject(req);
			req.setTodoSelections(getSelections(), null);
		}
		return req != null;
	}

	/**
	 * @return wenn der Eintrag Auswahlwerte hat.
	 */
	public boolean hasChoices() {
		return CollectionsOps.notEmpty(choices);
	}
	/**
	 * @return wenn der Eintrag ausgewählte Werte hat.
	 */
	public boolean hasSelections() {
		return CollectionsOps.notEmpty(selections);
	}

	/**
	 * @return: 0 wenn Struktur oder 2 bei Objekt ausgewählt werden muss.
	 */
	public int getSelectionMode () {
		// Only the first choice decides the mode, so a mixed choice list is treated by its first
		// element.
		if ( !hasChoices() )
			return 2;
		return  choices.iterator().next() instanceof MessageStructure ? 0 : 2;
	}

	/** 
	 * @return Je nach dem werden auszuwählende Objekte oder Struktur zurückgegeben.  
	 */
	public final Collection<? extends DBObject> getChoices() {
		return choices;
	}

	/**
	 * Selektion für Kopieren/Löschen.
	 * 
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Setzen Selektion für Kopieren/Löschen.
	 * 
	 * @param selected the isSelected to set
	 */
	public final void setSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * Prüft, ob die Auswahlwerte des anderen Eintrags enthalten sind und das ToDo gleich ist.  
	 * 
	 * @param item Anderer Eintrag.
	 * @return true bei gleicher Auswahl und gleichem ToDo.
	 */
	public boolean hasSameChoiceAndTodo(ConfigurationSVAToDoTableItem item) {
		// One-sided containment: this item's choices must include all of the other item's, not the
		// other way round.
		return hasChoices() && item.hasChoices()
				&& getChoices().containsAll(item.getChoices())
				&& CompareTo.lexCompareTo(getToDo(), item.getToDo()) == 0;
	}

	/**
	 * Prüft, ob der andere Eintrag dasselbe Signal in derselben Konfiguration behandelt.  
	 * 
	 * @param item Anderer Eintrag.
	 * @return true bei gleichem Signal und gleicher Konfiguration.
	 */
	public boolean hasSameSignalAndConfig(ConfigurationSVAToDoTableItem item) {
		// An item never matches itself. Both signal name and configuration name must compare
		// equal.
		return this != item && CompareTo.lexCompareTo(getSignal(), item.getSignal(), pcc.getConfigNameRef(), item.pcc.getConfigNameRef()) == 0;
	}
}
