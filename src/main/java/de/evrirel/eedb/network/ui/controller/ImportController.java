/*
 * Runs the editor's import flows. Each flow picks a file, or takes one from the caller, and checks
 * rights and format. It then reads the data behind a progress dialog and either reports errors or
 * lets the user accept the new elements. Read elements go into the current factory. A database
 * factory is committed after the user confirms and released if they refuse; a file-based factory
 * keeps the changes and only lists them. A failure reverts the factory with revertAndResume(true).
 * The last chosen directory is stored per FILE_TYPE through EEDBProperties. Apart from the
 * SwingWorker in importXMLFile, each flow opens a progress dialog and reads the dialog's result
 * fields directly after open() returns.
 */
package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTDTDComparisonContext;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.MOSTXSDComparisonContext;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ImportHelper;
import de.evrirel.eedb.network.exchange.architecturedata.importing.ArchitecturedataImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.fibex31.Fibex31DocumentImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.fibex31.PDUTriggeringWrapper;
import de.evrirel.eedb.network.exchange.fibex.importing.most.ByteOrderNotSupportedFIBEXMOSTImportException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FIBEXMOSTImportException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.FILE_TYPE;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.exchange.sbt.SBTController;
import de.evrirel.eedb.network.exchange.sbt.importing.SBTImporterBaseline;
import de.evrirel.eedb.network.exchange.sbt.importing.SBTImporterMaster;
import de.evrirel.eedb.network.exchange.serializer.XMLSerializer;
import de.evrirel.eedb.network.exchange.service.importing.AbstractServiceImporter;
import de.evrirel.eedb.network.exchange.service.importing.fibex.ServiceImporterFibex;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImportException;
import de.evrirel.eedb.network.exchange.xml.importing.Importer;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterBAP;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOSTWithDTD;
import de.evrirel.eedb.network.exchange.xml.importing.InvalidMOSTDBException;
import de.evrirel.eedb.network.factory.AbstractFactory;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactoryController;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.ConfigurationException;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.tool.fibex.FibexCompabilityTransformator;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.MainPage;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.ProgressDialog;
import de.evrirel.eedb.network.ui.dialog.VersionNumberPanel;
import de.evrirel.eedb.network.ui.dialog.element.FIBEXCompatibilityDialog;
import de.evrirel.eedb.network.ui.dialog.element.FIBEXImportDialog;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementListDialogWithConsistencyCheck;
import de.evrirel.eedb.network.ui.dialog.progress.ImportArchitecturedataProgressDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ImportFibexMostProgressDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ImportSBTProgressDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ImportServiceProgressDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ProgressDialogHelper;
import de.evrirel.eedb.network.ui.filesystem.JSONFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.xmlbeans.XmlException;
import org.eclipse.persistence.indirection.ValueHolder;
import org.jdesktop.swingx.JXDatePicker;

/**
 * The class keeps no state of its own besides the main model passed to the superclass. resGUI,
 * MLOGGER and the frame and factory getters used below are not declared here, so they are
 * inherited.
 */
public class ImportController extends AbstractAdditionalController {

	/**
	 * Path to the units XML file.
	 */
	private static final String UNITS_XML = "/most/units20140224.xml";

	/**
	 * Constructor.
	 * @param _mainModel the main model
	 */
	public ImportController(final MainModel _mainModel) {
		super(_mainModel);
	}

	/**
	 * Runs the FIBEX-for-MOST import in its own progress dialog, then checks byte order, then
	 * handles either the dialog's throwable or its collected error text. The only return statement
	 * returns pMostFile, so the result is the input file whether the import succeeded, failed or
	 * was declined.
	 */
	private File importFibexMostWithDialog(final Factory pFactory, final File pMostFile,
			final boolean pElementsWillBeAdded, final String pVersionNumber) {
		ImportFibexMostProgressDialog pDialog = new ImportFibexMostProgressDialog(pFactory, pMostFile, pVersionNumber);
		pDialog.open();
		// The byte-order check runs before the throwable is inspected, so a warning file can be
		// written even for a failed import. A null importedElements yields an empty string and
		// therefore no file.
		String warnings = checkStreamParametersOnByteOrder(pDialog.importedElements);
		if (warnings.length() > 0) {
			// Writes the warnings to an error file derived from the input file, replacing its
			// suffix, and offers to show it.
			saveImportErrorsToFile(pDialog, pMostFile, warnings, true, true);
		}
		// Every failure branch shows the error in its own way and then calls revertAndResume(true)
		// on the factory, so the pending changes of this import are not committed.
		if (pDialog.throwable != null) {
			if (pDialog.throwable instanceof ConfigurationException) {
				ConfigurationException ce = (ConfigurationException) pDialog.throwable;
				JOptionPane.showMessageDialog(getDefaultParentFrame(), ce.getMessage());
				pFactory.revertAndResume(true);
			} else if (pDialog.throwable instanceof FIBEXMOSTImportException) {
				FIBEXMOSTImportException ie = (FIBEXMOSTImportException) pDialog.throwable;
				EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), ie);
				pFactory.revertAndResume(true);
			} else if (pDialog.throwable instanceof InvocationTargetException
					&& ((InvocationTargetException) pDialog.throwable).getTargetException() instanceof XmlException) {
				XmlException ie = (XmlException) ((InvocationTargetException) pDialog.throwable).getTargetException();
				EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), ie);
				pFactory.revertAndResume(true);
			} else if (pDialog.throwable instanceof InvocationTargetException
					&& ((InvocationTargetException) pDialog.throwable).getTargetException() instanceof IOException) {
				IOException ioe = (IOException) ((InvocationTargetException) pDialog.throwable).getTargetException();
				MainControllerHelper.showThrowable(ioe);
				pFactory.revertAndResume(true);
			} else {
				MainControllerHelper.showThrowable(pDialog.throwable);
				pFactory.revertAndResume(true);
			}
		} else {
			// An empty error text counts as success. A file-based factory only lists the new
			// elements, and only when elements are being added. A database factory asks for
			// confirmation: OK commits, any other answer releases it.
			if (pDialog.fibexMOSTImportErrors.length() == 0) {
				if (pFactory.isFileBased()) {
					if (pElementsWillBeAdded) {
						SelectElementListDialog.showSingleSelectionMessageDialog(
							getDefaultParentFrame(),
							Configuration.orderByClassAndName(pDialog.newElements),
							"SelectElementListDialog.InsertNewElements.Message.Text");
					}
				} else {
					if (SelectElementListDialog.showSingleSelectionConfirmDialog(
						getDefaultParentFrame(),
						Configuration.orderByClassAndName(pDialog.newElements),
						"SelectElementListDialog.InsertNewElements.Message.Text") == JOptionPane.OK_OPTION) {
						pFactory.commitAndResume();
					} else {
						((DBFactory) pFactory).release();
					}
				}
			} else {
				// With errors, the report is saved and offered. The factory is neither committed
				// nor reverted on this path.
				saveImportErrorsToFile(pDialog, pMostFile, pDialog.fibexMOSTImportErrors, true, true);
			}
		}
		return pMostFile;
	}

	/**
	 * Looks for a MOSTParameter whose stream property has at least one case with a stream signal
	 * field position. Example: a parameter with cases c1 (0 positions) and c2 (2 positions) sets
	 * byteOrderFound at c2 and adds one localized warning line. A null or matchless collection
	 * yields "".
	 */
	private String checkStreamParametersOnByteOrder(final Collection<Element> pElements) {
		StringBuffer warnings = new StringBuffer();
		if (pElements != null) {
			for (Element elem : pElements) {
				if (elem instanceof MOSTParameter) {
					MOSTParameter param = (MOSTParameter) elem;
					ParameterProperty property = param.getProperty();
					if (property instanceof ParameterStreamProperty) {
						ParameterStreamProperty streamProperty = (ParameterStreamProperty) property;
						if (streamProperty.getCases().size() > 0) {
							boolean byteOrderFound = false;
							for (Object propertyCaseObj : streamProperty.getCases()) {
								// The cases collection must hold only ParameterStreamCase objects;
								// anything else throws ClassCastException here.
								ParameterStreamCase streamCase = (ParameterStreamCase) propertyCaseObj;
								if (streamCase.getStreamSignalFieldPositions().size() > 0) {
									byteOrderFound = true;
									break;
								}
							}
							if (byteOrderFound) {
								warnings.append(new ByteOrderNotSupportedFIBEXMOSTImportException()
									.getLocalizedMessage());
								warnings.append(FileUtils.LINE_SEPARATOR);
								// This break leaves the outer element loop. The result therefore
								// holds at most one warning line, however many parameters match.
								break;
							}
						}
					}
				}
			}
		}
		return warnings.toString();
	}

	/**
	 * Lets the user choose a FIBEX 3.1 file and updates the FlexRay cluster
	 * from it.
	 */
	@SuppressWarnings("checkstyle:JavaNCSS")
	public void importFIBEX31ASTsUpdateBitsFlexRayClusterWithDialog() {
		// Returns silently when there is no factory or when
		// MainControllerHelper.checkConfiguration rejects the current one.
		if (getFactory() == null) {
			return;
		}
		if (!MainControllerHelper.checkConfiguration(getFactory())) {
			return;
		}

		SecureFileChooser lFileDialog = new SecureFileChooser();
		lFileDialog.setName("lFileDialog");
		lFileDialog.addChoosableFileFilter(XMLFilter.FIBEX_FILTER);

		File lFile = null;
		// The chooser opens in the directory last remembered for FIBEX31_IMPORT, looked up by the
		// factory's user and configuration.
		lFileDialog.setCurrentDirectory(
			new File(
				EEDBProperties.getDirectory(
					FILE_TYPE.FIBEX31_IMPORT,
					getFactory().getUser(),
					getFactory().getConfiguration())));
		int lResult =
			lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());

		if (lResult != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File lCurrentDirectory = lFileDialog.getCurrentDirectory();
		// The directory is remembered only after the user approves. The Busnet and XML import
		// methods below store it even when the chooser is cancelled.
		EEDBProperties.setDirectory(
			FILE_TYPE.FIBEX31_IMPORT,
			lCurrentDirectory.getPath(),
			getFactory().getConfiguration(), getFactory());

		lFile = lFileDialog.getSelectedFile();

		// check file
		if (lFile == null || !lFile.exists()) {
			EEDBOptionPane.showMessageDialog(
				MainController.getDefaultParentStaticFrame(),
				"FIBEX_FILE_NOT_CORRECT");
			return;
		}

		// The chosen file is handed to the private overload together with the current factory.
		importFIBEX31ASTsUpdateBitsFlexRayClusterWithDialog(lFile, getFactory());
	}

	/**
	 * Reads the FIBEX 3.1 document in a NewProgressDialog and collects the resulting PDU
	 * triggering wrappers in res. It then shows either an error message or a FIBEXImportDialog
	 * holding every collected wrapper.
	 */
	private void importFIBEX31ASTsUpdateBitsFlexRayClusterWithDialog(final File pFile,
			final Factory pFactory) {
		final Collection<PDUTriggeringWrapper> res = new ArrayList<>();
		// A mutable ValueHolder is used because the anonymous perform() can only capture
		// effectively final locals. It starts as false, so the error message appears only when
		// importFibex returned null.
		final ValueHolder importError = new ValueHolder(Boolean.valueOf(false));
		NewProgressDialog pDialog = new NewProgressDialog(
				resGUI.getString("MainController.importFlexRayCluster.importFIBEX31ASTsUpdateBits"), //$NON-NLS-1$
				resGUI.getString("MainController.importFlexRayCluster.FlexRayClusterIsBeingImported")) { //$NON-NLS-1$
			@Override
			protected List<LocalizedException> perform() throws Exception {
				final Fibex31DocumentImporter fibex31DocumentImporter = new Fibex31DocumentImporter(pFactory);
				final Collection<PDUTriggeringWrapper> importElements = fibex31DocumentImporter.importFibex(pFile);
				// A null result from importFibex marks the file as unreadable. Any returned
				// wrappers are kept in res, which outlives the dialog.
				importError.setValue(importElements == null);
				if (importElements != null) {
					res.addAll(importElements);
				}
				for (PDUTriggeringWrapper w : res) {
					// Only wrappers whose state for the current configuration is DIFFERENT start
					// out accepted. The others still reach the import dialog but are not
					// preselected.
					w.setAccepted(w.getState(pFactory.getConfiguration())
						== PDUTriggeringWrapper.State.DIFFERENT);
				}
				// A null list means perform() itself reports no localized exceptions to the
				// dialog.
				return null;
			}
		};
		pDialog.open();
		if ((Boolean) importError.getValue()) {
			EEDBOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), "FIBEX_FILE_NOT_CORRECT");
		} else {
			FIBEXImportDialog importDialog = new FIBEXImportDialog(
				MainController.getDefaultParentStaticFrame(), getFactory());
			importDialog.setTriggerings(res);
			importDialog.open();
		}
	}

	/**
	 * Converts the file into business objects on a SwingWorker, adds them to the factory and then
	 * handles the outcome in done() on the event thread. The MOST path uses a format-specific
	 * importer and consistency checks; the other path uses ImporterBAP. The method itself returns
	 * pFinalFile or null, depending on what worker.get() yields.
	 */
	@SuppressWarnings("checkstyle:JavaNCSS")
	private File importXMLFile(final Factory pFactory, final boolean pElementsWillBeAdded,
			final File pFinalFile, final String pFinalNumber, final ImportContext pContext,
			final boolean pIsMOST,
			final FileFormat pFileFormat,
			final boolean waitDialog) {
		final ProgressDialog pDialog = new ProgressDialog(
			getDefaultParentFrame(),
			resGUI.getString("MainController.importXML.functionCatalog"), //$NON-NLS-1$
			resGUI.getString("MainController.importXML.functionCatalogIsImported"), false); //$NON-NLS-1$
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
			// These fields are written in doInBackground and read in done(). The done() method
			// runs only after doInBackground has finished.
			private Collection importedElements;
			private final List<CheckResult> checkResults = new ArrayList<>();

			private Importer importer;
			private Collection newElements;

			@Override
			protected Object doInBackground() throws Exception {
				try {
					if (pIsMOST) {
						// ImporterMOST.createInstance chooses the importer implementation from
						// pFileFormat. BAP files ignore the format.
						importer = ImporterMOST.createInstance(pFileFormat);
					} else {
						importer = new ImporterBAP();
					}
					try {
						importedElements = importer.convertToBusinessObjects(pFinalFile, pFinalNumber, pContext);
					} catch (ImportException e) {
						return e; // Rückgabe einer Exception aus doInBackground funktioniert
						// Werfen einer Exception jedoch nicht
					} catch (IOException e) {
						return e; // Rückgabe einer Exception aus doInBackground funktioniert
						// Werfen einer Exception jedoch nicht
					}
					final String elementsReadFromGUI = resGUI.getString(
							"MainController.importXML.elementsReadFrom"); //$NON-NLS-1$
					// Example: with 42 elements read from "fcat.xml", the arguments {42,
					// "fcat.xml"} are filled into the localized pattern by MessageFormat.
					Object[] args = {importedElements.size(), pFinalFile.getName()};
					final String elementsReadFromMsg = MessageFormat.format(elementsReadFromGUI, args);
					MLOGGER.info(elementsReadFromMsg);
					if (pIsMOST) {
						ProgressDialogHelper.logMOSTElements(importedElements);
					} else {
						ProgressDialogHelper.logBAPElements(importedElements);
					}
					// now add the objects to the factory
					try {
						// Only MOSTXSD31 uses the XSD comparison context. Every other format, BAP
						// imports included, is compared with the DTD context.
						AbstractComparisonContext comparisonContext = pFileFormat
							== XMLFactory.FileFormat.MOSTXSD31
							? new MOSTXSDComparisonContext()
							: new MOSTDTDComparisonContext();
						// addObjectsToFactory returns the elements it treats as new. This
						// collection, not importedElements, is logged as unique and later offered
						// for confirmation.
						newElements = pFactory.addObjectsToFactory(
								importedElements, comparisonContext);
						if (pIsMOST) {
							// Consistency checks run only for MOST imports and fill checkResults,
							// which the confirmation dialog in done() displays.
							ImporterMOST.checkElements(pFactory, newElements, checkResults);
						}
					} catch (ConfigurationException e) {
						return e; // Rückgabe einer Exception aus doInBackground funktioniert
						// Werfen einer Exception jedoch nicht
					}
					final String uniqueElementsImportedGUI = resGUI.getString("MainController.importXML.uniqueElementsImported");
					args = new Object[] {newElements.size()};
					final String uniqueElementsImportedMsg = MessageFormat.format(uniqueElementsImportedGUI, args);
					MLOGGER.info(uniqueElementsImportedMsg);
					if (pIsMOST) {
						ProgressDialogHelper.logMOSTElements(newElements);
					} else {
						ProgressDialogHelper.logBAPElements(newElements);
					}
					return null;
				} finally {
					// Disposing in finally closes the progress dialog on a normal result, on a
					// returned exception and on a thrown one alike.
					pDialog.dispose();
				}
			}

			@Override
			protected void done() {
				// A dialog that showed after doInBackground disposed it closes here.
				pDialog.dispose();
				// In MOST converter mode no error dialogs or model violation reports are shown; a
				// failure result only reverts the factory.
				boolean showErrors = ApplicationContext.getApplicationMode()
					!= ApplicationContext.Mode.MOST_CONVERTER;
				Object result;
				try {
					// get() hands back an exception that doInBackground returned. An exception
					// thrown inside doInBackground arrives as ExecutionException and is stored in
					// result as well.
					result = get();
				} catch (InterruptedException e) {
					result = e;
				} catch (ExecutionException e) {
					result = e;
				}

				if (result != null && showErrors) {
					if (result instanceof ConfigurationException) {
						ConfigurationException ce = (ConfigurationException) result;
						JOptionPane.showMessageDialog(getDefaultParentFrame(), ce.getMessage());
						pFactory.revertAndResume(true);
					} else if (result instanceof ImportException) {
						ImportException ie = (ImportException) result;
						EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), ie);
						pFactory.revertAndResume(true);
					} else if (result instanceof IOException) {
						IOException ioe = (IOException) result;
						MainControllerHelper.showThrowable(ioe);
						pFactory.revertAndResume(true);
					} else if (result instanceof Exception) {
						MainControllerHelper.showThrowable((Exception) result);
						pFactory.revertAndResume(true);
					}
				} else if (result != null) {
					pFactory.revertAndResume(true);
				} else {
					// Model violations gathered in the import context are written by the importer
					// into an error file, which is then offered to the user. A write failure
					// reverts the factory.
					if (!pContext.getModelViolations().isEmpty() && showErrors) {
						try {
							File errorFile = importer.saveImportExceptions(
								pFinalFile, pContext.getModelViolations(), importedElements, newElements);
							showImportErrorFile(null, errorFile);
						} catch (IOException ioe) {
							if (showErrors) {
								MainControllerHelper.showThrowable(ioe);
							}
							pFactory.revertAndResume(true);
						}
					}
					// This is the same decision as in the FIBEX flow. For a database factory, the
					// dialog also shows the consistency results gathered in doInBackground.
					if (pFactory.isFileBased()) {
						if (pElementsWillBeAdded) {
							SelectElementListDialog.showSingleSelectionMessageDialog(
								getDefaultParentFrame(),
								Configuration.orderByClassAndName(newElements),
								"SelectElementListDialog.InsertNewElements.Message.Text");
						}
					} else {
						if (SelectElementListDialogWithConsistencyCheck.showDialog(
								getDefaultParentFrame(), Configuration.orderByClassAndName(newElements), checkResults,
								"SelectElementListDialog.InsertNewElements.Message.Text")
								== JOptionPane.OK_OPTION) {

							// This second progress dialog shadows the outer pDialog and covers
							// only the commit.
							final ProgressDialog pDialog = new ProgressDialog(
								getDefaultParentFrame(),
								resGUI.getString("MainController.importXML.functionCatalog"), //$NON-NLS-1$
								resGUI.getString("MainController.importXML.functionCatalogIsImported"), false); //$NON-NLS-1$
							SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
								@Override
								protected Object doInBackground() throws Exception {
									try {
										// The element cache is flagged for reload before the
										// commit starts.
										ElementCache.markReload();
										pFactory.commitAndResume();
										return null;
									} finally {
										// Closing in finally removes the commit dialog even if
										// commitAndResume throws.
										pDialog.close();
									}
								}

							};
							// The commit worker is started before open(), so the work is already
							// scheduled when the dialog shows.
							worker.execute();

							pDialog.open();

						} else {
							((DBFactory) pFactory).release();
						}
					}
				}
			}
		};
		// When waitDialog is false, the dialog is never opened and worker.get() below blocks the
		// calling thread. The return value then reflects only doInBackground; done() may still be
		// queued on the event thread.
		worker.execute();
		if (waitDialog) {
			// Work that ends before the dialog shows has disposed it too early; it then closes once
			// shown, or in done when that runs later.
			pDialog.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					if (worker.isDone()) {
						pDialog.dispose();
					}
				}
			});
			pDialog.open();
		}
		try {
			// A non-null result means doInBackground returned an exception instead of throwing it;
			// then, as on an execution failure, null is returned and callers treat the import as
			// failed. Interruption still yields the file.
			if (worker.get() == null) {
				return pFinalFile;
			}
			return null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return pFinalFile;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Imports a Busnet database xml file.
	 *
	 * @param pFactory file factory
	 * @param pFile import file; may be null
	 *
	 * @return the file or null; if <code>pFile</code> is null and the file chooser
	 *         is cancelled, null is returned
	 */
	File importBusnetFile(final AbstractFactory pFactory, final File pFile) {
		// Uses pFile when it is given. Otherwise it asks with a Busnet database filter and returns
		// null when the user cancels. On success it reads the file, rebuilds the configuration
		// tree and returns the file.
		File file = pFile;
		if (file == null) {
			SecureFileChooser fileDialog = new SecureFileChooser();
			fileDialog.addChoosableFileFilter(XMLFilter.BUSNET_DATABASE_FILTER);
			fileDialog.setName("importBusnetFileDialog");
			fileDialog.setCurrentDirectory(
				new File(
					EEDBProperties.getDirectory(
						FILE_TYPE.XML,
						getFactory().getUser(),
						getFactory().getConfiguration())));
			fileDialog.setDialogTitle(resGUI.getString(
					"MainController.importXML.dialogTitle")); //$NON-NLS-1$
			int result = fileDialog.showOpenDialog(getDefaultParentFrame());
			file = fileDialog.getSelectedFile();
			File currentDirectory = fileDialog.getCurrentDirectory();
			// The directory is stored before the cancel check, so even a cancelled chooser updates
			// the remembered XML directory.
			EEDBProperties.setDirectory(
				FILE_TYPE.XML,
				currentDirectory.getPath(),
				getFactory().getConfiguration(), getFactory());
			if (result != JFileChooser.APPROVE_OPTION || file == null) {
				return null;
			}
		}

		try {
			importBusnetDB(pFactory, file);
			// The configuration tree is rebuilt only after a successful read; on an invalid file
			// the progress dialog has shown the error and null is returned.
			getMainPage().initConfigTree(pFactory);
		} catch (InvalidMOSTDBException ex) {
			return null;
		}
		return file;
	}

	/**
	 * Checks rights, obtains the file and version number, detects the format and dispatches to the
	 * matching reader. It returns null on a rights refusal, a cancel, an unknown or unsupported
	 * format, an unreadable MOST database, or a failed XML import; otherwise it returns the file.
	 */
	File importFile(final Factory pFactory, final boolean pIsMOST,
			final boolean pElementsWillBeAdded, final boolean pXmlImport, final File pFile,
			final boolean waitDialog) {
		// check rights
		Configuration config = pFactory.getConfiguration();
		// The rights checks use MOSTFBlock or BAPFBlock, depending on pIsMOST. They check both the
		// configuration's permission and the user's create right.
		Class fBlockClass = pIsMOST
			? MOSTFBlock.class : BAPFBlock.class;
		if (!config.isAllowedToCreateModifyDelete(fBlockClass, pFactory)) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "IMPORT_ONLY_WITHIN_CONFIGURATION");
			return null;
		}
		// check that the user may create function blocks
		if (!pFactory.getUser().isAllowedToCreate(fBlockClass)) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "UNSUFFICIENT_RIGHTS_TO_CREATE_ELEMENT");
			return null;
		}

		File file = pFile;
		// The panel is attached only to the chooser. When pFile is passed, it is never displayed,
		// and finalNumber is its initial value.
		VersionNumberPanel versionNumberPanel = new VersionNumberPanel();
		versionNumberPanel.setName("versionNumberPanel");
		if (file == null) {
			SecureFileChooser fileDialog = new SecureFileChooser();
			fileDialog.setName("importFileDialog");
			// In the MOST editor the database filter is offered only when elements are not being
			// added, and the FIBEX function-catalog filter always. Elsewhere only the DTD
			// function-catalog filter is offered.
			if (pIsMOST && ApplicationContext.isMOSTEditor()) {
				if (!pElementsWillBeAdded) {
					fileDialog.addChoosableFileFilter(XMLFilter.MOST_DATABASE_FILTER);
				}
				fileDialog.addChoosableFileFilter(XMLFilter.MOST_FIBEXFCAT_FILTER);
			} else {
				fileDialog.addChoosableFileFilter(XMLFilter.MOST_FCATDTD_FILTER);
			}
			// The remembered-directory key depends on the kind of import: MOST_DTD_IMPORT for
			// MOST, BAP_DTD_IMPORT otherwise.
			FILE_TYPE exportRunResult;
			if (pIsMOST) {
				exportRunResult = FILE_TYPE.MOST_DTD_IMPORT;
			} else {
				exportRunResult = FILE_TYPE.BAP_DTD_IMPORT;
			}
			fileDialog.setCurrentDirectory(new File(
				EEDBProperties.getDirectory(
					exportRunResult,
					pFactory.getUser(),
					pFactory.getConfiguration())));
			fileDialog.setAccessory(versionNumberPanel);
			fileDialog.setDialogTitle(resGUI.getString(
					"MainController.importXML.dialogTitle")); //$NON-NLS-1$
			int result = fileDialog.showOpenDialog(getDefaultParentFrame());
			file = fileDialog.getSelectedFile();
			File currentDirectory = fileDialog.getCurrentDirectory();
			EEDBProperties.setDirectory(
				exportRunResult,
				currentDirectory.getPath(),
				pFactory.getConfiguration(), pFactory);
			if (result != JFileChooser.APPROVE_OPTION || file == null) {
				return null;
			}
		}

		String finalNumber = versionNumberPanel.getNumber();

		// ImportHelper.getFormat derives the format from the file. A null result stops the import
		// with an invalid-file message.
		FileFormat fileFormat = ImportHelper.getFormat(file);
		if (fileFormat == null) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "INFORM_INVALID_FCAT_IMPORT_FILE");
			return null;
		}
		// An XMLFactory has its export format set to the detected format before anything is read.
		if (pFactory instanceof XMLFactory) {
			((XMLFactory) pFactory).setExportFormat(fileFormat);
		}

		switch (fileFormat) {
			case MOSTDB:
				// MOSTDB and FIBEX4MOST are read only in the MOST editor. Outside it, these cases
				// just break, and the file is returned without being read.
				if (ApplicationContext.isMOSTEditor()) {
					try {
						importMostDB((XMLFactory) pFactory, file);
					} catch (InvalidMOSTDBException ex) {
						// the progress dialog has shown the error
						return null;
					}
				}
				break;
			case FIBEX4MOST:
				if (ApplicationContext.isMOSTEditor()) {
					// The returned file is ignored here; importFile returns the chosen file
					// whatever the FIBEX import outcome.
					importFibexMostWithDialog(pFactory, file, pElementsWillBeAdded, finalNumber);
				}
				break;
			default:
				// Outside the MOST editor, only MOSTDTD passes. Example: MOSTXSD31 there shows
				// FORMAT_NOT_SUPPORTED with the format as argument and returns null.
				if (fileFormat != FileFormat.MOSTDTD && !ApplicationContext.isMOSTEditor()) {
					EEDBOptionPane.showMessageDialog(
						"FORMAT_NOT_SUPPORTED", new Object[]{
							fileFormat}, JOptionPane.ERROR_MESSAGE);
					return null;
				}
				// startRegister is called before any registerObject call and before the import.
				pFactory.startRegister();
				ImportContext ctx = new ImportContext(pFactory, pXmlImport);
				ctx.setClassesToAuthorize(DBFactory.MOST_AUTHORIZABLE_CLASSES);
				Set<UserAsRole> usersToAuthorize = new HashSet<>();
				// Only for a MOST import outside the MOST editor, each user with the XML importer
				// role is registered in the factory and passed to the context as a user to
				// authorize. Otherwise the set stays empty.
				if (pIsMOST && !ApplicationContext.isMOSTEditor()) {
					for (User userAsRole : pFactory.readAllObjects(User.class)) {
						if (userAsRole.isXmlImporterRole()) {
							usersToAuthorize.add(pFactory.registerObject(userAsRole));
						}
					}
				}
				ctx.setUsersToAuthorize(usersToAuthorize);
				// The file is replaced by importXMLFile's result, so a failed XML import makes
				// this method return null.
				file = importXMLFile(pFactory, pElementsWillBeAdded,
					file, finalNumber, ctx, pIsMOST, fileFormat, waitDialog);
				break;
		}
		return file;
	}

	/**
	 * Deletes every existing MOSTUnit, then reads the zipped MOST XML into the factory. A unit
	 * whose deletion throws ReleaseException stays. Any localized exception returned by the read
	 * leaves pDialog.exceptions non-empty, which becomes an InvalidMOSTDBException naming the
	 * file.
	 */
	private void importMostDB(final XMLFactory xmlFactory,
			final File file)
			throws InvalidMOSTDBException {
		NewProgressDialog pDialog = new NewProgressDialog(
			resGUI.getString("MainController.importMostDB.title"),
			resGUI.getString("MainController.importMostDB")) {
			@Override
			protected List<LocalizedException> perform()
					throws Exception {
				for (Object unit : xmlFactory.readAllObjects(MOSTUnit.class)) {
					try {
						xmlFactory.deleteObject((MOSTUnit) unit);
					} catch (ReleaseException ex) {
						//ignore Exception
					}
				}
				return new MOSTXMLSerializer().readZipped(xmlFactory, file);
			}
		};
		pDialog.open();
		// the dialog has shown why the file could not be read
		if (!pDialog.exceptions.isEmpty()) {
			throw new InvalidMOSTDBException(file.getName());
		}
	}

	/**
	 * Reads a zipped file through XMLSerializer, with the same failure rule as importMostDB but
	 * without the unit cleanup.
	 */
	private void importBusnetDB(final AbstractFactory fct, final File file)
			throws InvalidMOSTDBException {
		NewProgressDialog pDialog = new NewProgressDialog(
			"Importiere Datei", "Datei wird importiert - bitte warten...") {
			@Override
			protected List<LocalizedException> perform()
					throws Exception {
				return new XMLSerializer().readZipped(fct, file);
			}
		};
		pDialog.open();
		if (!pDialog.exceptions.isEmpty()) {
			throw new InvalidMOSTDBException(file.getName());
		}
	}

	private void showImportErrorFile(final Component p, final File pErrorFile) {
		// Delegates to MainControllerHelper with the CONFIRM_SHOW_IMPORT_ERRORS key. p may be
		// null, as the XML import passes it.
		MainControllerHelper.showErrorFile(p, pErrorFile, "CONFIRM_SHOW_IMPORT_ERRORS", null); //$NON-NLS-1$
	}

	/*
	 * Save import errors to file
	 */
	private File saveImportErrorsToFile(final Component p, final File pFile,
			final String pErrorReport, final Boolean pShow, final boolean replaceSuffix) {
		File errorFile = MainControllerHelper.getErrorFile(pFile, replaceSuffix);
		MainControllerHelper.writeToFile(errorFile, pErrorReport);
		if (pErrorReport.length() != 0 && pShow) {
			showImportErrorFile(p, errorFile);
		} else if (errorFile.exists() && !errorFile.delete()) {
			LOG.logger().info("Could not delete file " + errorFile.getName());
		}
		return errorFile;
	}

	/**
	 * Reads the default units into the current factory.
	 *
	 * @param _fc factory controller
	 */
	void readDefaultUnits(final IFactoryController _fc) {
		// Loads the bundled units into the current factory.
		readUnitsFromEmptyFCAT(getFactory(), _fc);
	}

	/**
	 * Reads the units from the bundled units file into a new, empty factory
	 * and registers them as new objects in the target factory.
	 *
	 * @param pTargetFactory factory that receives the units
	 * @param _fc            factory controller
	 */
	void readUnitsFromEmptyFCAT(final Factory pTargetFactory, final IFactoryController _fc) {
		// The bundled units file is read with the DTD-based MOST importer.
		ImporterMOST importer = new ImporterMOSTWithDTD();
		// The temporary XMLFactory is rooted at the remembered XML directory for the target's user
		// and configuration, or at "" when none is stored.
		XMLFactory factory = new XMLFactory(
			_fc,
			EEDBProperties.getDirectory(FILE_TYPE.XML, pTargetFactory.getUser(),
				pTargetFactory.getConfiguration())
				!= null ? EEDBProperties.getDirectory(
				FILE_TYPE.XML, pTargetFactory.getUser(),
				pTargetFactory.getConfiguration()) : "");
		Collection importedElements = null;
		ImportContext context = new ImportContext(factory, true);
		URL fileURL = getClass().getResource(UNITS_XML);
		try {
			// The units file is read with an empty version number. Import and I/O errors are
			// swallowed, leaving importedElements null.
			importedElements = importer.convertToBusinessObjects(
				fileURL, "", context);
		} catch (ImportException e) {
			// ignored, no units are added
		} catch (IOException e) {
			// ignored, no units are added
		}
		//now store the imported units in the target factory
		if (importedElements != null) {
			// Only MOSTUnit instances are registered, as new objects in the target factory. Every
			// other object read from the file is discarded.
			for (Object importedElement : importedElements) {
				if (importedElement instanceof MOSTUnit) {
					pTargetFactory.registerNewObject(importedElement);
				}
			}
		}
	}

	/**
	 * Import SBT data.
	 */
	public void importSBT() {
		//differentiate between baseline and master
		if (getFactory().isBaseline()) {
			// Whether the factory is a baseline decides which SBT importer runs.
			importSBTBaseline();
		} else {
			importSBTMaster();
		}
	}

	/**
	 * Import services by opening a FileChooserDialog and
	 * then calling importServices.
	 */
	public boolean importServicesWithDialog() {
		Factory fct = MainController.getInstance().getFactory();
		// Administrators are refused first, with a fixed message, before the Service create right
		// is checked.
		if (getFactory().getUser().isAdministrator()) {
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Diese Aktion ist für Administratoren nicht verfügbar");
			return false;
		}
		if (!fct.getUser().isAllowedToCreate(Service.class)) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "UNSUFFICIENT_RIGHTS_TO_CREATE_ELEMENT");
			return false;
		}

		SecureFileChooser sfc = new SecureFileChooser();
		sfc.setName("importServiceDialog");
		// Removes the chooser's initial filter, which for a JFileChooser is the accept-all filter.
		// It then offers FIBEX, JSON and ARXML, with FIBEX preselected.
		sfc.removeChoosableFileFilter(sfc.getFileFilter());
		sfc.addChoosableFileFilter(XMLFilter.FIBEX_FILTER);
		sfc.addChoosableFileFilter(new JSONFilter());
		sfc.addChoosableFileFilter(XMLFilter.ARXML_FILTER);
		sfc.setFileFilter(XMLFilter.FIBEX_FILTER);
		VersionNumberPanel versionNumberPanel = new VersionNumberPanel();
		versionNumberPanel.setName("versionNumberPanel");
		sfc.setAccessory(versionNumberPanel);

		int result = sfc.showOpenDialog(MainController.getDefaultParentStaticFrame());

		File file = sfc.getSelectedFile();

		//cancel was clicked --> return
		if (result != JFileChooser.APPROVE_OPTION || file == null) {
			return false;
		}
		// No service is preselected for comparison when the import starts from the dialog.
		return importServices(file, null, versionNumberPanel.getNumber());
	}

	/**
	 * Import services from a file. Only FIBEX files are imported.
	 *
	 * @param file the Service file
	 * @param preSelectedService add a selected service for comparison
	 * @param versionNumber the version number of the file
	 * @return true if the import finished without errors
	 */
	public boolean importServices(final File file, final Service preSelectedService,
			final String versionNumber) {
		Factory fct = MainController.getInstance().getFactory();

		AbstractServiceImporter<?> serviceImporter = null;
		if (XMLFilter.FIBEX_FILTER.accept(file)) {
			serviceImporter = new ServiceImporterFibex(fct, file, versionNumber, preSelectedService);
		}

		// Only a file accepted by the FIBEX filter gets an importer. Any other file returns false
		// without a message.
		if (serviceImporter != null) {
			ImportServiceProgressDialog importDialog = new ImportServiceProgressDialog(serviceImporter);
			importDialog.open();

			// Success means the progress dialog collected no exceptions.
			if (importDialog.exceptions.isEmpty()) {
				EEDBOptionPane.showInfoDialog("SERVICE_IMPORT_FINISHED");
				return true;
			}

			// the import reported errors
			EEDBOptionPane.showErrorDialog("SERVICE_IMPORT_FAILED");
			return  false;
		}
		return false;
	}

	/**
	 * Import data from a SBT-baseline.
	 */
	private void importSBTBaseline() {

		//Check if all necessary settings are set
		List<LocalizedException> errors = SBTController.checkSettings(getFactory());
		// Only the first failed setting is shown, even if several are reported.
		if (!errors.isEmpty()) {
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, errors.iterator().next().getLocalizedMessage());
			return;
		}

		//Ask for Date of Baseline
		JXDatePicker datePicker = new JXDatePicker(new Date());
		datePicker.setName("datePicker");
		// The date picker starts at today and is shown inside an OK/Cancel confirm dialog. Cancel
		// ends the import without a message.
		if (JOptionPane.showConfirmDialog(getDefaultParentFrame(),
				datePicker, "Bitte wählen Sie ein Datum aus", JOptionPane.OK_CANCEL_OPTION)
				== JOptionPane.OK_OPTION) {
			Date date = datePicker.getDate();

			// A missing date or one after the current moment is rejected. A date picked for today
			// is accepted, because it compares as earlier than now.
			if (date == null || date.compareTo(new Date()) > 0) {
				EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Sie haben ein ungültiges Datum eingegeben");
				return;
			}

			SBTImporterBaseline importer = new SBTImporterBaseline(getFactory(), date);
			// The baseline importer runs in an SBT progress dialog, which also receives the
			// baseline path from INISettings.
			new ImportSBTProgressDialog(importer,
				INISettings.getSBTBaselinePath(getFactory(), true)).open();
		}
	}

	/**
	 * Import data from a Master-fcat.
	 */
	private void importSBTMaster() {
		SBTImporterMaster importer = new SBTImporterMaster(getFactory());
		// The master import takes its path from the SBTImportPath INI parameter.
		new ImportSBTProgressDialog(importer, INISettings.getParameter("SBTImportPath")).open();
	}

	/**
	 * Import an Architecture-Data-File (*.acxml).
	 *
	 * @param selectedFile the file
	 * @throws Exception if something goes wrong during the import
	 */
	public void importArchitecturedata(final File selectedFile) throws Exception {
		ArchitecturedataImporter importer = new ArchitecturedataImporter(getFactory(), selectedFile);
		ImportArchitecturedataProgressDialog pDialog = new ImportArchitecturedataProgressDialog(importer);
		pDialog.open();
	}

	/**
	 * Searches only the direct children of the frame's content pane and returns the first
	 * MainPage. Without one it throws IllegalStateException.
	 */
	private MainPage getMainPage() {
		Container contentPane = getDefaultParentFrame().getContentPane();
		for (int i = 0; i < contentPane.getComponentCount(); i++) {
			Component component = contentPane.getComponent(i);
			if (component instanceof MainPage) {
				return (MainPage) component;
			}
		}

		throw new IllegalStateException("No component of type MainPage found");
	}

	/**
	 * Run the FIBEX compatibility transformations.
	 */
	public void fibexCompatibility() {
		// Asks which transformations to apply and applies them to every MOSTParameter, logging to
		// a temporary text file. The log is offered only when something changed. A cancel returns
		// immediately, and so does a factory with no parameters, in that case without the
		// status-bar message.
		FIBEXCompatibilityDialog fibexCompatibilityDialog =
			new FIBEXCompatibilityDialog(getDefaultParentFrame(), getFactory());
		fibexCompatibilityDialog.open();
		if (fibexCompatibilityDialog.hasBeenCanceled()) {
			return;
		}

		boolean moveStreamCaseDescriptions = fibexCompatibilityDialog.isMoveStreamCaseDescriptions();
		boolean addArrayNamesAndDescriptions = fibexCompatibilityDialog.isAddArrayNamesAndDescriptions();
		boolean addRecordNamesAndDescriptions = fibexCompatibilityDialog.isAddRecordNamesAndDescriptions();

		Collection<MOSTParameter> allMOSTParameters =
			getFactory().readAllObjects(MOSTParameter.class);
		if (allMOSTParameters.size() == 0) {
			return;
		}
		boolean changesMade = false;
		FileOutputStream logStream = null;
		OutputStreamWriter logStreamWriter = null;
		File tmpLogFile = null;
		try {
			tmpLogFile = FileUtils.createTempFile("FIBEXCompatibility", ".txt");
			logStream = new FileOutputStream(tmpLogFile);
			logStreamWriter = new OutputStreamWriter(logStream);
			// changesMade starts as false. If an IOException occurs before this assignment, it
			// stays false and no log is offered.
			changesMade |= FibexCompabilityTransformator.fibexCompatibilityTransformations(
				allMOSTParameters,
				logStreamWriter,
				moveStreamCaseDescriptions,
				addArrayNamesAndDescriptions,
				addRecordNamesAndDescriptions);
		} catch (IOException ex) {
			LOG.logger().info(ex, ex);
			MainControllerHelper.showThrowable(ex);
		} finally {
			// Closing the writer flushes its buffered text and closes the underlying stream. The
			// following close on logStream then has no further effect.
			if (logStreamWriter != null) {
				try {
					logStreamWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					MainControllerHelper.showThrowable(e);
				}
			}
			if (logStream != null) {
				try {
					logStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					MainControllerHelper.showThrowable(e);
				}
			}
		}
		if (tmpLogFile != null && changesMade) {
			MainControllerHelper.showErrorFile(
				getDefaultParentStaticFrame(), tmpLogFile, "CONFIRM_SHOW_FIBEX_COMPATIBILITY_LOG", null);
		}
		// The status-bar action key is shown whenever a run got past the parameter check, whether
		// or not anything changed.
		getStatusBar().showActionKey("fibexCompatibility");

	}

}
