package de.evrirel.eedb.network.tool;

import de.evrirel.eedb.network.accessmanagement.UserExample;
import de.evrirel.eedb.network.businessobjects.ConfigurableExample;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.CANExample;
import de.evrirel.eedb.network.businessobjects.global.FibexFlexRayExample;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.most.BAPExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.review.ReviewExample;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactoryController;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.LOG;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public final class MainModel extends Model {

	/** Factory wurde geaendert */
	public static final String PROPERTYNAME_FACTORY = "factory";
	/** ein Projekt wurde geöffnet */
	public static final String PROPERTYNAME_PROJECT = "project";
	/** die Selektion wurde geaendert */
	public static final String PROPERTYNAME_SELECTION = "selection";
	/** der Selektionstyp wurde geaendert */
	public static final String PROPERTYNAME_SELECTION_TYPE = "selectionType";
	/** die Configuration hat sich geändert */
	public static final String PROPERTYNAME_CONFIGURATION = "configuration";
	/** Daten vor Commit sichern. Beispiel: Undo, Redo. */
	public static final String PROPERTYNAME_PREPARE_COMMIT = "prepareCommit";
	/** Commit vom aktuellen Objektzustand */
	public static final String PROPERTYNAME_COMMIT = "commit";
	/** flag, der in der Statuszeile den Rollback vermerkt */
	public static final String PROPERTYNAME_ROLLBACK = "rollback";
	/** Undo durchgeführt */
	public static final String PROPERTYNAME_UNDO = "undo";
	/** Neues */
	public static final String PROPERTYNAME_NEW = "new";
	/** Kopieren */
	public static final String PROPERTYNAME_COPY = "copy";
	/** löschen von Dinge (die im Popup markiert wurden) */
	public static final String PROPERTYNAME_DELETE = "delete";

	/** forciere das expand */
	public static final String PROPERTYNAME_FORCE_TREE_EXPAND = "forceTreeExpand";

	/** Repaint (Aktualisierung) des Struktur-Baumes (JTree) für Headerdaten */
	public static final String PROPERTYNAME_REPAINT_TREE = "repaintTree";

	/** hat sich die Module/Bus-Zuordnung verändert */
	public static final String PROPERTYNAME_CONFIGASS = "configAssignment";

	/** der Export Table Scheduler hat ein Request mit der Id (String) erhalten */
	public static final String PROPERTYNAME_EXPORT_SCHEDULE = "exportSchedule";

	/*
	 * Wenn eine Kanteninstanz ihren Eigenschaften an einem Port geändert hat
	 */
	// TODO Nicht sauber, müsste allgemeiner gefasst sein!!!!
	public static final String PROPERTYNAME_PORT_CHANGED = "portChanged";

	/**
	 * The logger is registered under Version, not MainModel, so its output appears under that
	 * class's category.
	 */
	private static Logger logger = Logger.getLogger(Version.class);

	private Factory factory = null;

	private DBFactoryControl dbFactoryControl = null;

	/** aktuell selektiertes Objekt - folgt der Selection */
	private Object selection;

	/** aktuelle Mengenselektion (kann z.B. für den Drucker oder das Laden dienen). */
	private Collection<Object> selections;

	/** aktueller Selektionstyp eines Objekts (entspricht z.B. einem Baumknoten.) */
	private Class<?> selectionType;

	public Factory getFactory() {
		return factory;
	}

	/**
	 * Listeners always get null as the old value, so the event fires even when the same factory is
	 * set again.
	 */
	public void setFactory(Factory pNewFactory) {
		getFactory();
		this.factory = pNewFactory;
		if (this.factory != null) {
			// Registration is started on the new factory before listeners are told about it.
			this.factory.startRegister();
		}
		firePropertyChange(PROPERTYNAME_FACTORY, null, pNewFactory, this);
	}

	public void setConfiguration(Configuration config) {
		// Throws NullPointerException if no factory has been set yet.
		Configuration oldConfig = getFactory().getConfiguration();
		getFactory().setConfiguration(config);

		firePropertyChange(PROPERTYNAME_CONFIGURATION, oldConfig, config,
				this);
		if (config != null) {
			// Only the id is stored in the properties; a null config leaves the stored value as it
			// was.
			EEDBProperties.setConfiguration("" + config.getId());
		}
	}

	/**
	 * Registriert die Elemente in der Factory und fügt sie deren
	 * Konfiguration hinzu.
	 */
	private static void addToConfiguration(
			Collection<? extends Element> col,
			MemDBFactory fct) {
		// Assumes the factory's configuration is already set; with no configuration, cfg is null
		// and addElements throws.
		fct.startRegister();
		Configuration cfg = fct.getConfiguration();

		fct.registerAllObjects(col);
		cfg.addElements(col);
	}

	public void loadSampleFactory(IFactoryController controller) {
		MemDBFactory lFactory = new MemDBFactory(controller);
		// The factory is set before it is filled, so listeners see it at once; it is set again at
		// the end so they refresh once it holds data.
		setFactory(lFactory);

		lFactory.startRegister();

		CANExample canExample = CANExample.example5();
		lFactory.registerNewObject(canExample.getConfiguration());
		// The configuration must be registered and set before any addToConfiguration call, because
		// that method adds to fct.getConfiguration().
		lFactory.setConfiguration(canExample.getConfiguration());

		addToConfiguration(canExample.getEcus(), lFactory);
		addToConfiguration(canExample.getBusses(), lFactory);
		addToConfiguration(canExample.getModules(), lFactory);
		addToConfiguration(canExample.getMessages(), lFactory);
		addToConfiguration(canExample.getMessageStructures(), lFactory);
		addToConfiguration(canExample.getSignals(), lFactory);
		// The busses are added a second time here; whether that is harmless depends on how
		// registerAllObjects and addElements treat duplicates.
		addToConfiguration(canExample.getBusses(), lFactory);
		lFactory.registerAllObjects(canExample.getUnits());

		// add Example Moste
		MOSTFBlockExample mostExampleBlock_Vehicle = MOSTFBlockExample.getExBlock_Vehicle();
		addToConfiguration(mostExampleBlock_Vehicle.getBlocks(), lFactory);
		addToConfiguration(mostExampleBlock_Vehicle.getFunctions(), lFactory);
		addToConfiguration(mostExampleBlock_Vehicle.getParameters(), lFactory);
		MOSTFBlockExample mostExampleBlock_Diagnosis = MOSTFBlockExample.getExBlock_Diagnosis();
		addToConfiguration(mostExampleBlock_Diagnosis.getBlocks(), lFactory);
		addToConfiguration(mostExampleBlock_Diagnosis.getFunctions(), lFactory);
		addToConfiguration(mostExampleBlock_Diagnosis.getParameters(), lFactory);

		// add FibexFlexRay Clusters + Channels
		FibexFlexRayExample fibexFlexRayExample = FibexFlexRayExample
				.getFibexFlexRayExample();
		addToConfiguration(
				fibexFlexRayExample.getChannels(), lFactory);
		addToConfiguration(
				fibexFlexRayExample.getClusters(), lFactory);
		addToConfiguration(
				fibexFlexRayExample.getClusterParameters(), lFactory);
		addToConfiguration(
				fibexFlexRayExample.getControllerParameters(),
				lFactory);

		ReviewExample mSchnittstellenFactory = ReviewExample.getExample();
		// Users, review objects and units are only registered, not added to the configuration.
		lFactory.registerAllObjects(UserExample.getUsers());
		lFactory.registerAllObjects(mSchnittstellenFactory.getObjects());
		BAPExample bapExample = BAPExample.getBAPExample1();
		addToConfiguration(bapExample.getAlsgs(), lFactory);
		addToConfiguration(bapExample.getFlsgs(), lFactory);
		addToConfiguration(bapExample.getFunctions(), lFactory);
		addToConfiguration(bapExample.getParameters(), lFactory);
		addToConfiguration(bapExample.getBlocks(), lFactory);
		lFactory.registerAllObjects(bapExample.getUnits());

		ConfigurableExample configurableExample = new ConfigurableExample();
		lFactory.registerAllObjects(configurableExample.getNewConfigurations());
		lFactory.registerAllObjects(configurableExample.getNewElements());

		// Factory setzen updated das Modell..
		setFactory(lFactory);
	}

	public void loadEmptyFactory(IFactoryController controller) {
		MemDBFactory lFactory = new MemDBFactory(controller);
		setFactory(lFactory);

		lFactory.startRegister();
		// An empty factory still gets one configuration with id 1, so code that reads
		// getConfiguration() has a value to work with.
		Configuration config = new Configuration("GLOBAL");
		config.setId(BigInteger.ONE);
		lFactory.registerNewObject(config);
		lFactory.setConfiguration(config);

		// Factory setzen updated das Modell..
		setFactory(lFactory);
	}

	public void newXMLFactory(IFactoryController controller) {
		setFactory(new XMLFactory(controller, EEDBProperties
				.getDirectory(ExportRunResult.FILE_TYPE.XML, null, null)));
	}

	public boolean isProjectFilePathValid() {
		return false;
	}

	/**
	 * Returns the selection.
	 * 
	 * @return Object
	 */
	public Object getSelection() {
		return selection;
	}

	/**
	 * Sets the selection.
	 * 
	 * @param pNewSelection
	 *            The selection to set
	 */
	public void setSelection(Object pNewSelection, Object source) {
		// Leaving a selection commits pending changes to it first, so the commit has to happen
		// before the selection field is replaced.
		Object oldSelection = getSelection();
		if (oldSelection != null) {
			if (shouldCommit(oldSelection)) {
				// Listeners get the chance to save state, for example for undo, before the commit
				// runs.
				firePropertyChange(MainModel.PROPERTYNAME_PREPARE_COMMIT,
						oldSelection, pNewSelection, source);
				ActionLogger.log(ActionLogger.Type.save, oldSelection);
				// Runs on every selection change whose old selection is committable; with no
				// factory set this throws a NullPointerException.
				factory.commitAndNew(true);
				// vorherige Selektion nach dem Commit neu laden
				factory.refreshObject(oldSelection);
			}
		}
		// PROPERTYNAME_SELECTION always carries null as the old value, so the event fires even
		// when the same object is selected again.
		selection = pNewSelection;
		firePropertyChange(PROPERTYNAME_SELECTION, null, pNewSelection, source);
	}

	private boolean shouldCommit(Object selection) {
		// Types in UNCREATABLES are not committed, except Function, which is always committed.
		return selection != null
				&& (!MainController.UNCREATABLES.contains(selection.getClass()) || selection.getClass() == Function.class);
	}

	public void setSelections(Collection<Object> pNewSelections, Object source) {
		selections = pNewSelections;
	}

	/**
	 * @see java.beans.PropertyChangeSupport#firePropertyChange(PropertyChangeEvent)
	 */
	public void firePropertyChange(PropertyChangeEvent ev) {
		if (getChangeSupport() != null)
			getChangeSupport().firePropertyChange(ev);
	}

	/**
	 * Report a bound property update to any registered listeners. The event is
	 * fired on the event dispatch thread; from other threads the call waits
	 * until it has been delivered there.
	 * 
	 * @param prop
	 *            The programmatic name of the property that was changed.
	 * @param old
	 *            The old value of the property.
	 * @param newO
	 *            The new value of the property.
	 * @param source
	 *            The source of the event.
	 */
	public void firePropertyChange(final String prop, final Object old,
			final Object newO, final Object source) {
		// On the event dispatch thread the event is delivered at once; calling invokeAndWait from
		// that thread would throw.
		if (EventQueue.isDispatchThread()) {
			firePropertyChange(new PropertyChangeEvent(source, prop, old, newO));
		} else {
			try {
				// Blocks the calling thread until listeners have run, so state they change is
				// visible once this method returns.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						MainModel.this.firePropertyChange(new PropertyChangeEvent(
								source, prop, old, newO));
					}
				});
			} catch (InterruptedException e) {
				// An interrupt is wrapped unchecked and the thread's interrupt flag is not set
				// again.
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public Class<?> getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(Class<?> pNewSelectionType) {
		Class<?> oldSelectionType = getSelectionType();
		selectionType = pNewSelectionType;
		firePropertyChange(PROPERTYNAME_SELECTION_TYPE, oldSelectionType,
				pNewSelectionType, this);
	}


	public void aboutToExitApplication() {
		if (requestForWindowClose()) {
			exitApplication();
		}
	}

	private boolean requestForWindowClose() {
		return true;
	}


	public void exitApplication() {
		if (getFactory() instanceof DBFactoryClient) {
			DBFactoryClient dbFactory = (DBFactoryClient) getFactory();
			dbFactory.logoutOfDatabase();
		}

		logger.info("Exiting");
		LOG.logger().info("Exiting from " + getClass());
		// Ends the JVM at once; the database logout above must come first, or the session is not
		// closed.
		System.exit(0);
	}

	/**
	 * @return collection of the current mass selections.
	 */
	public Collection<Object> getSelections() {
		// Never returns null; before any mass selection is set the result is an empty, immutable
		// list.
		return selections == null ? Collections.emptyList() : selections;
	}

	public void resetSelection() {
		selection = null;
		selections = Collections.emptyList();
	}

	/**
	 * Provide factory/model belonging to controller an unique one
	 */
	public DBFactoryControl getDbFactoryControl() {
		// Created lazily and logs in on first access; this is not synchronized, so the single
		// instance holds only with calls from one thread.
		if (this.dbFactoryControl == null) {
			this.dbFactoryControl = new DBFactoryControl();
			this.dbFactoryControl.loginToDatabase();
		}
		return this.dbFactoryControl;
	}

}
