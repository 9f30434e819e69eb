/*
 * Lists signal transfers and adds a "copy to" button that copies the selected transfers into
 * another ProcessingModule. performCopyToAction picks the destination, refuses the transfers' own
 * module or one the user may not modify, then runCopyTo copies each transfer inside a progress
 * dialog. A copy that duplicates an existing destination transfer is discarded. It is reported
 * afterwards only if the two transfers belong to different configurations. setFactory must be
 * called before copying, since the dialog and every copy step use fct. viewSelectionChanged
 * enables the button only when a factory is set and editable. forMost switches between the
 * parent's full column set and a short fixed one.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;

public class PanelTableEditSignalTransfer extends PanelAddRemoveEditConfigurable {
	/**
	 * The path is resolved against PanelAddRemove's class resources, not this class.
	 */
	private static final String ICON_COPY_PATH = "/images/eclipse/copy_edit.gif";
	private Factory fct;
	/**
	 * True keeps the parent's column set; false limits the table to six columns.
	 */
	private boolean forMost;

	/**
	 * Static so the constructor can build the button inside the super(...) call, before any
	 * instance state exists.
	 */
	public static JButton createCopyToButton() {
		JButton jButton = new JButton("Kopieren nach...",
				SwingResourceManager.getIcon(PanelAddRemove.class, ICON_COPY_PATH));
		jButton.setName("copyToButton");
		return jButton;
	}

	/**
	 * @param forMost
	 *            Soll die große oder kleine Variante erstellt werden
	 */
	public PanelTableEditSignalTransfer(JComponent parent, boolean forMost) {
		super(parent, createCopyToButton());
		this.forMost = forMost;
		getSecondAdditionalButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				performCopyToAction();
			}
		});
		swapAdditionalButtons();
	}

	/**
	 * Reads the selection only after the destination dialog closes. A cancel, no chosen module or
	 * an empty selection ends without any change.
	 */
	protected void performCopyToAction() {
		ElementListDialog dialog = new ElementListDialog(fct, ProcessingModule.class, false);
		dialog.setConfigMode(ConfigMode.CONTEXT);
		dialog.open();
		final Collection<SignalTransfer> selectedTransfers = getSelectedTransfers();
		if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null && !selectedTransfers.isEmpty()) {
			// The destination is registered in fct before it is compared with the owner of the
			// first transfer taken from the selection set.
			ProcessingModule destModule = fct.registerObject((ProcessingModule) dialog.getSelectedObject());
			if (destModule == selectedTransfers.iterator().next().getOwner()) {
				EEDBOptionPane.showDialog(1,
						"Signale k\u00f6nnen nicht in den gleichen F-Block kopiert werden");
				return;
			}
			if (!destModule.isAllowedToModify(fct.getUser())) {
				EEDBOptionPane.showDialog(1,
						"Sie besitzen keine Rechte um den (Ziel) F-Block zu \u00e4ndern");
				return;
			}
			// Filled inside the progress dialog's perform method and read here once open returns.
			final List<SignalTransfer> invalidTransfers = new ArrayList<>();
			runCopyTo(fct, destModule, selectedTransfers, invalidTransfers);
			if (!invalidTransfers.isEmpty()) {
				showNotCopyInfo(invalidTransfers);
			}
			// Jumps to the destination even when some transfers were skipped.
			UIController.getUIController().jumpToElement(destModule, this);
		}
	}

	private void runCopyTo(final Factory fct, final ProcessingModule destModule,
			final Collection<SignalTransfer> selectedTransfers, final List<SignalTransfer> invalidTransfers) {
		NewProgressDialog pDialog = new NewProgressDialog("Kopieren", "Signaltransfers werden kopiert...") {

			@Override
			protected List<LocalizedException> perform() throws Exception {
				for (SignalTransfer t : selectedTransfers) {
					// check whether Port with the same name already exists in
					// destination F block --> else skip port
					Port destPort = null;
					for (Port p : destModule.getPorts()) {
						if (t.getPort() != null && p != null && t.getPort().getName().equals(p.getName())) {
							destPort = p;
							break;
						}
					}
					// A fresh copy map per transfer, so no mapping from one copy leaks into the
					// next.
					Map<VersionPart, VersionPart> copyMap = new HashMap<VersionPart, VersionPart>();
					SignalTransfer copy = (SignalTransfer) t.copy(fct, copyMap);
					// destPort stays null when the source has no port or the destination has no
					// port with that name.
					copy.setPort(destPort);
					// If a matching transfer already exists with the port set, the search is
					// repeated with the port cleared. Example: source port "A" matches an existing
					// transfer, so the port is dropped. If no port-less match exists, the copy is
					// then added without a port.
					SignalTransfer existingTransfer = findTransfer(copy, destModule);
					if (existingTransfer != null && copy.getPort() != null) {
						copy.setPort(null);
						existingTransfer = findTransfer(copy, destModule);
					}
					// New transfers are registered, attached to the module and, for the receive
					// direction, mapped onto its module instances.
					if (existingTransfer == null) {
						fct.registerNewObject(copy);
						destModule.addTransfer(copy);
						addMappedRx(copy, destModule);
					} else {
						// The duplicate copy is released. The source counts as not copied only
						// when its configuration set differs from the existing transfer's.
						copy.release();
						if (!compareConfigurations(fct, existingTransfer, t)) {
							invalidTransfers.add(t);
						}
					}
				}
				return null;
			}

		};
		pDialog.open();
	}

	private void addMappedRx(SignalTransfer transfer, ProcessingModule module) {
		// Only transfers with direction "RECV" are mapped. Every module instance of the module
		// gets the mapping.
		if (transfer.getDirection().equals("RECV")) {
			Collection<ModuleInstance> allModInstances = module.getModuleInstances();
			for (ModuleInstance modInst : allModInstances) {
				modInst.addMappedRx(transfer);
			}
		}
	}

	/**
	 * Builds the set of configurations containing each transfer and returns true when the sets
	 * match. Example: s1 in {C1, C2} and s2 in {C1} gives false.
	 */
	private boolean compareConfigurations(Factory fct, SignalTransfer s1, SignalTransfer s2) {
		Collection<Configuration> configs = fct.readAllObjects(Configuration.class);
		Collection<Configuration> coll1 = new HashSet<Configuration>();
		Collection<Configuration> coll2 = new HashSet<Configuration>();

		for (Configuration configuration : configs) {
			// Membership is tested against the factory-registered configuration.
			Configuration cfg = fct.registerObject(configuration);
			if (s1.isInConfiguration(cfg)) {
				coll1.add(configuration);
			}
			if (s2.isInConfiguration(cfg)) {
				coll2.add(configuration);
			}
		}
		return coll1.equals(coll2);
	}

	/**
	 * Returns the first destination transfer that compareTo reports as equal, or null if none.
	 */
	private SignalTransfer findTransfer(SignalTransfer t, ProcessingModule destModule) {
		for (SignalTransfer tDest : destModule.getSignalTransfers()) {
			if (t.compareTo((IConfigurableVersionPart) tDest) == 0) { return tDest; }
		}
		return null;
	}

	private void showNotCopyInfo(List<SignalTransfer> invalidTransfers) {
		int maxItems = 40;
		// At most 40 transfers are listed, and "..." marks that more exist. Sorting the subList
		// view also reorders those first entries in invalidTransfers itself.
		List<SignalTransfer> coll = invalidTransfers.subList(0, Math.min(maxItems, invalidTransfers.size()));
		Collections.sort(coll);
		JTextArea info = new JTextArea("Folgende SignalTranfers existieren bereits auf Zielseite und wurden nicht kopiert:\n"
				+ CollectionsOps.insertSeparator(coll, "\n")
				+ (invalidTransfers.size() > maxItems ? "\n..."
						: ""));
		info.setName("info");
		// Not editable but left enabled, so the text keeps its normal look and can still be
		// selected and copied.
		info.setEditable(false);
		info.setEnabled(true);
		EEDBOptionPane.showDialog(1, info);
	}

	private Collection<SignalTransfer> getSelectedTransfers() {
		// The HashSet drops duplicate selections, and its iteration order is unspecified. Every
		// selection must be a SignalTransfer.
		Collection<SignalTransfer> coll = new HashSet<SignalTransfer>();
		for (Object o : getSelections()) {
			coll.add((SignalTransfer) o);
		}
		return coll;
	}

	@Override
	protected void viewSelectionChanged(int pSelectedRowNum) {
		super.viewSelectionChanged(pSelectedRowNum);
		// A row number of -1 means nothing is selected.
		getSecondAdditionalButton().setEnabled(pSelectedRowNum != -1 && fct != null && fct.isEditable());
	}

	public void setFactory(Factory factory) {
		this.fct = factory;
	}

	@Override
	protected ConfigurableAttributeRef<?, ?>[] getConfigurableRefs() {
		if (forMost) { return super.getConfigurableRefs(); }
		// Short set: selection plus five transfer attributes.
		return new ConfigurableAttributeRef<?, ?>[] {ConfigurableVersionPart.SELECTED_REF, AbstractTransfer.FUSI,
				AbstractTransfer.SOK, AbstractTransfer.VFB, AbstractTransfer.KL15AUS, AbstractTransfer.INITVALUE};
	}

	@Override
	protected boolean allowMultiEdit() {
		return true;
	}

	@Override
	protected Collection<ConfigurableAttributeRef<?, ?>> getMultiEditUnmodifiableAttributeRefs() {
		// VFB stays locked when several rows are edited at once.
		return Arrays.asList(new ConfigurableAttributeRef<?, ?>[] {AbstractTransfer.VFB});
	}

}
