/*
 * Imports a batch of port requirements by running each of their configuration connections through
 * an SVA dialog in automatic mode. The work runs on a new thread, or in the caller's thread when
 * runInServer is set before startImport. importRequirements walks the requirements in the order
 * SBTHelper returns them, importRequirement refreshes each one and passes every connection to
 * importPortConfig, and importPortConfig maps the dialog's SVAResult to a State. Every State goes
 * to the listeners; outside server mode they are called on the Swing event thread through
 * invokeAndWait, so the worker waits until they return.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.importer;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVADialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Helper class to multi import sva requirements
 * The Import can be performed in an extra thread as well as synchron
 * For synchron import
 *  - instantiate the class
 *  - set runInServer to true
 *  - set importCancelled if the import should be cancelled
 *  - call startImport()
 */
public class SVAMultiImporter {

	protected static final Logger	logger			= Logger.getLogger(SVAMultiImporter.class);

	private Factory					fct				= null;

	private Collection<AbstractPortRequirement>	requirements	= null;

	/**
	 * IDs of connections imported successfully in this run, plus the matching requests the dialog
	 * handled along the way; a connection found here is reported OK without opening the dialog
	 * again.
	 */
	private Collection<BigInteger>	handledIDs		= new HashSet<BigInteger>();

	private Collection<IMultiImportListener>	listeners	= null;

	/**
	 * Read only between requirements, so setting it does not stop a requirement that is already
	 * being imported.
	 */
	private boolean					importCancelled	= false;

	// Only used in non-server mode
	private Thread					thread			= null;

	private boolean runInServer = false;

	public SVAMultiImporter(Factory fct,
							Collection<AbstractPortRequirement> requirements,
							Collection<IMultiImportListener> listeners) {
		this.fct = fct;
		this.requirements = requirements;
		this.listeners = listeners;
	}

	public void startImport() {
		if (!isRunInServer()) {
			thread = new Thread(new Runnable() {
				@Override public void run() {
					importRequirements();
				}
			});

			thread.start();
		}
		else {
			importRequirements();
		}
	}

	private void importRequirements() {
		for (AbstractPortRequirement req : SBTHelper.getOrderedRequirementsByType(requirements)) {
			informListener(State.IMPORT_STARTED, req);
			// The flag is read after IMPORT_STARTED was sent, so on cancel the listeners see a
			// start for a requirement that is never imported, then CANCELLED and no IMPORT_DONE.
			if (!importCancelled) {
				importRequirement(req);
			}
			else {
				informListener(State.CANCELLED, null);
				return;
			}
		}
		informListener(State.IMPORT_DONE, null);
	}

	private void importRequirement(AbstractPortRequirement req) {
		try {
			// original Antrag noch vorhanden?
			AbstractPortRequirement r = fct.refreshObject(req);

			// A null refresh is treated as the requirement having been processed elsewhere, as the
			// log text says.
			if (r == null) {
				LOG.logger().error("Antrag " + req.getName() + " wurde von einem anderen Benutzer bereits bearbeitet");
				informListener(State.IMPORT_FAILED, req);
				return;
			}

			// original Antrag besitzt noch Konfigurationsverbindungen?
			if (r.getConfigConnections().isEmpty()) {
				LOG.logger().error("Antrag " + req.getName() + " besitzt keinen Scope und ist ungültig !");
				informListener(State.IMPORT_FAILED, req);
				return;
			}

			// original Antrag gefunden
			for (PortConfigConnection pcc : r.getConfigConnections()) {
				// The first failing connection ends this requirement, and its specific state is
				// passed on so that export errors reach importFailedWithExportError; connections
				// imported before it keep their IDs in handledIDs.
				State result = importPortConfig(pcc);
				if (result.isFailed()) {
					informListener(result, req);
					return;
				}
			}
			informListener(State.IMPORT_OK, req);
		}
		catch(Throwable t) {
			// Catching every Throwable turns any error into IMPORT_FAILED for this requirement and
			// lets the loop go on with the next one.
			LOG.logger().error("Multiimport von " + req.getName() + " fehlgeschlagen", t);
			informListener(State.IMPORT_FAILED, req);
		}
	}

	private State importPortConfig(PortConfigConnection c) {
		// Checked before the commit, so a connection shared by several requirements costs no
		// transaction and no dialog a second time.
		if (handledIDs.contains(c.getId()))
			return State.IMPORT_OK;

		// refresh
		fct.commitAndNew(/* isQuery = */false);
		// The connection is read again after the factory's pending work is committed; null means
		// it can no longer be found, which counts as a plain failure.
		PortConfigConnection conn = fct.readObjectWithID(c.getClass(), c.getId());

		if (conn == null)
			return State.IMPORT_FAILED;

		// open svadialog
		PortConfigConnection pcc = fct.registerObject(conn);
		pcc.removeAllToDoLogEntries();

		// Open and process dialog in the context of current thread.
		final SVADialog dialog = new SVADialog(fct, pcc, null, true, null);

		SVAContext context = dialog.getContext();
		Exception exception = null;

		// An exception from the dialog is stored as ERROR_EXCEPTION, which getImportState maps to
		// IMPORT_FAILED_EXPORT_ERROR.
		try {
			dialog.open(SVAContext.RunMode.AUTO);
		}
		catch(Exception e) {
			// exceptions thrown during the states handling are handled as ERROR_EXCEPTION
			exception = e;
			context.setAutorunResult(SVAResult.ERROR_EXCEPTION);
		}

		// finishAutorun runs even after an exception and before the result is read.
		context.finishAutorun();
		SVAResult result = context.getAutorunResult();
		State state = getImportState(result);
		AbstractPortRequirement portRequirement = c.getPortRequirement();

		if (result == SVAResult.ERROR_ENDLESS_LOOP) {
			logger.info(String.format("Autorun -> !!! ENDLESS LOOP DETECTED !!! for SVA: %s / %s",
					portRequirement, c.getName()));
		} else if (result == SVAResult.ERROR_EXCEPTION){
			logger.info(String.format("Exception has been thrown!!! %s", exception));
		} else if(!isRunInServer()) {
			// the logger message is only logged if the SVA is not running in server modus.
			logger.info(String.format("Autorun finished: %s / %s with result: %s",
					portRequirement, c.getName(), result));
		}

		// Only successful connections are recorded, so a failed one shared with a later
		// requirement is tried again.
		if (state == State.IMPORT_OK) {
			if (isRunInServer() && c.isSender()) {
				// in server import mode, receivers of a sender are marked to use the SVA pilot
				SBTHelper.setUseSVAPilotForReceivers(fct, Collections.singleton(c));
			}

			handledIDs.add(c.getId());

			for (PortConfigConnection req : context.getHandledMatchingSVARequests()) {
				handledIDs.add(req.getId());
			}
		}

		return state;
	}

	/**
	 * IMPORT_STARTED, IMPORT_DONE and CANCELLED only signal progress to listeners; isFailed
	 * matches the two states that stop a requirement.
	 */
	private enum State {
		IMPORT_OK,
		IMPORT_STARTED,
		IMPORT_FAILED,
		IMPORT_FAILED_EXPORT_ERROR,
		IMPORT_DONE,
		CANCELLED;

		public boolean isFailed() {
			return this == IMPORT_FAILED|| this == IMPORT_FAILED_EXPORT_ERROR;
		}
	}

	/**
	 * For example, ERROR_ENDLESS_LOOP gives IMPORT_FAILED_EXPORT_ERROR, and any non-OK result not
	 * listed gives IMPORT_FAILED; a null result fails the assertion.
	 */
	private State getImportState(SVAResult result) {
		Assert.isTrue(result != null);
		switch (result) {
		case OK:
			return State.IMPORT_OK;
		case ERROR_ENDLESS_LOOP:
		case ERROR_EXPORT_FAILED:
		case ERROR_EXCEPTION:
			return State.IMPORT_FAILED_EXPORT_ERROR;
		default:
			return State.IMPORT_FAILED;
		}
	}

	private void informListener(final State state, final AbstractPortRequirement req) {
		if (CollectionsOps.isEmpty(listeners))
			return;

		// In thread mode the worker blocks until the listeners have run on the event thread;
		// exceptions from them are logged, and the import goes on.
		if (!isRunInServer()) {
			try {
				// GUI special: cannot work in a thread, status must be informed in main (Swing-thread)
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						updateListeners(state, req);
					}
				});
			}
			catch(InvocationTargetException e) {
				logger.error("SBT Multiimport failed", e);
			}
			catch(InterruptedException e) {
				logger.error("SBT Multiimport failed", e);
			}
		}
		else {
			// Server special: listeners are informed directly in the current thread
			updateListeners(state, req);
		}
	}

	private void updateListeners(final State state, final AbstractPortRequirement req) {

			for (IMultiImportListener listener : listeners) {
				switch (state) {
				case CANCELLED:
					listener.importCancelled();
					break;
				case IMPORT_STARTED:
					listener.importStarted(req);
					break;
				case IMPORT_OK:
					listener.imported(req);
					break;
				case IMPORT_FAILED:
					listener.importFailed(req);
					break;
				case IMPORT_FAILED_EXPORT_ERROR:
					listener.importFailedWithExportError(req);
					break;
				case IMPORT_DONE:
					listener.importDone();
					break;
				default:
					break;
				}
			}
	}

	public final void setImportCancelled(boolean importCancelled) {
		this.importCancelled = importCancelled;
	}

	/**
	 * Stays false in server mode, because no thread is created there.
	 */
	public boolean isImportRunning() {
		return thread != null && thread.isAlive();
	}

	public final boolean isImportCancelled() {
		return importCancelled;
	}

	public void setRunInServer(boolean runInServer) {
		this.runInServer = runInServer;
	}

	public boolean isRunInServer() {
		return runInServer;
	}
}
