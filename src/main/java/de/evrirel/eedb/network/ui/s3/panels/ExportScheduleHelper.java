/*
 * Builds the edit dialog for an export filter and turns a finished dialog back into a filter.
 * createExportDialog picks a dialog class from the filter's ExportType, first asking for a bus
 * type or checking for active gateways where needed. processExportDialog then hands the dialog to
 * the ExportController or builds a filter directly, and returns null when nothing usable came out
 * or nothing changed. The two getIcon methods map export categories and export types to icons for
 * display. All members are static and share no state.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.uif_lite.application.ActionManager;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.filter.AbstractBusExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportCategory;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;
import de.evrirel.eedb.network.exchange.gateway.exporting.NoGatewayForGatewayMatrixExportException;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.ExportController;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.IEditableExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.CommunicationExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.ExportGatewayDialog;
import de.evrirel.eedb.network.ui.dialog.export.FlexRayClusterExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.ServiceExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.WusExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.autosar.AUTOSAR32ExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.autosar.AUTOSAR41ExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.bus.BusExportDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ExportGatewayMatrixFileProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.GeneralFileFilter;
import de.evrirel.eedb.network.ui.filesystem.XMLFileChooser;
import de.tellevo.util.FileUtils;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/** Direktes generieren von Exportdialogen und entsprechenden Filtern.
 */
public class ExportScheduleHelper {

	/** Erzeugen des Dialogs. Erzeugt je nach Exporttyp die Unterklasse aus dem
	 *  Interface.
	 *
	 */
	public static IEditableExportDialog createExportDialog(Factory fct, AbstractExportFilter filter) {
		// Every dialog is parented to the main frame that MainController returns.
		MainFrame parentFrame = MainController.getDefaultParentStaticFrame();
		
		// Every dialog created here has a matching instanceof branch in createExportFilter. A new
		// case here needs a branch there too, or processExportDialog returns null for it.
		switch(filter.getExportType()) {
		
		case ASR4:
			return new AUTOSAR41ExportDialog(parentFrame, fct);
			
		case ASR3:
			return new AUTOSAR32ExportDialog(parentFrame, fct);
			
		case COMMUNICATION:
			return new CommunicationExportDialog(parentFrame, fct);
			
		case VSDE:
			return new WusExportDialog(parentFrame, fct);
			
		// Both FIBEX types share one dialog class and differ only in the FIBEXVersion passed.
		case FIBEX_31:
			return new FlexRayClusterExportDialog(parentFrame, fct, MainController.FIBEXVersion.fibex31);
			
		case FIBEX_PLUS:
			return new FlexRayClusterExportDialog(parentFrame, fct, MainController.FIBEXVersion.fibexPlus);
			
		// XML and HTML exports both open an XMLFileChooser, whose selected file filter later
		// supplies the file extension.
		case XML_EXPORT:
		case HTML_EXPORT:
			return new XMLFileChooser(fct);
			
		// Returns null when no gateway is active, after telling the user.
		case GATEWAY:
			return createGatewayDialog(parentFrame, fct);
			
		// All bus matrix formats go through the bus type lookup in createKMatrixDialog, so the
		// filter must be an AbstractBusExportFilter for these types.
		case DBC:
		case LDF:
		case K_MATRIX:
		case K_MATRIX_MODULE:
		case K_MATRIX_TIEF:
		case K_MATRIX_TIEF_MODULE:
			return createKMatrixDialog(parentFrame, fct, filter);
		case SERVICE_FIBEX:
		case SERVICE_ASR:
			// The flag is true only for SERVICE_FIBEX and false for SERVICE_ASR.
			return new ServiceExportDialog(parentFrame, fct,
					filter.getExportType() == ExportType.SERVICE_FIBEX);
		}
		// Export types without a case, for example BAP, MOST_DB, REVIEW or KENNUNGSFOLGEN, get no
		// dialog, and the caller receives null.
		return null;
	}
	
	/** erzeugt Dialog zum K-Matrix-Export 
	 */
	protected static IEditableExportDialog createKMatrixDialog(MainFrame parentFrame,
			Factory fct, AbstractExportFilter filter) {
		// The cast throws ClassCastException if a bus export type arrives with another filter
		// class.
		AbstractBusExportFilter busFilter = (AbstractBusExportFilter) filter;
		// When the filter already names a bus, its runtime class decides the dialog and the user
		// is not asked.
		Class<? extends Bus> busClass = busFilter.bus != null ? busFilter.bus.getClass() : null;
		if(busClass == null) {
			// Bus types offered in the picker, in this order; each row is rendered with the name
			// and icon from ElementResources.
			Class<?>[] busClasses = {CANBus.class, LINBus.class, EthernetBus.class, FlexRayChannel.class, MOSTBus.class};
			final JList<Class<?>> list = new JList<Class<?>>(busClasses);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setName("list");
			list.setCellRenderer(new DefaultListCellRenderer() {

				public Component getListCellRendererComponent(
						@SuppressWarnings("rawtypes") JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, 
							isSelected, cellHasFocus);
					label.setIcon(ElementResources.getIcon((Class<?>)value));
					label.setText(ElementResources.getName((Class<?>) value));
					return label;
				}

			});
			// Only a press on Cancel returns null. Confirming without a selection calls this
			// method again, which shows the picker anew until a type is chosen or the user
			// cancels.
			if(JOptionPane.showConfirmDialog(parentFrame, list,
					"Bitte Bustyp ausw\u00e4hlen", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.CANCEL_OPTION) {
				if(list.getSelectedValue() == null) 
					return createKMatrixDialog(parentFrame, fct, busFilter);
				// The unchecked cast holds because the list contains only Bus subclasses.
				busClass = (Class<? extends Bus>) list.getSelectedValue();
			} else return null;
		}
		// The BusExportDialog is configured by either the filter's own bus class or the chosen
		// one, together with the export type.
		return new BusExportDialog(parentFrame, fct, busClass, filter.getExportType());
	}

	private static ExportGatewayDialog createGatewayDialog(MainFrame parentFrame, Factory fct) {
		// activeGateways and gateways are read only after open() has returned.
		ExportGatewayMatrixFileProgressDialog pDialog = new ExportGatewayMatrixFileProgressDialog(fct);
		pDialog.open();
		// With no active gateway the user sees a NoGatewayForGatewayMatrixExportException message,
		// and no dialog is built.
		if(pDialog.activeGateways.isEmpty()) {
			EEDBOptionPane.showMessageDialog(parentFrame, new NoGatewayForGatewayMatrixExportException());
			return null;
		}
		else 
			return new ExportGatewayDialog(parentFrame, fct, pDialog.gateways);
	}

	
	
	/**
	 * Returns the new filter only when the dialog produced one that differs from oldFilter. Null
	 * means there is nothing to save, either because no filter came out or because it matches the
	 * old one.
	 */
	public static AbstractExportFilter processExportDialog(Factory fct, IEditableExportDialog dialog, AbstractExportFilter oldFilter) {
		AbstractExportFilter newFilter = createExportFilter(fct, dialog, oldFilter);
		if(newFilter == null)
			return null;
		//Make sure that no unneccessary changes have been made
		if(hasNoChanges(newFilter, oldFilter))
			return null;
		
		return newFilter;
	}
	
	
	/** HINWEIS: es wird nicht die Gleichheit der ExportFilter ausschlaggebend gemacht
	 * sondern nur ihre Aehnlichkeit und der Zielpfad.
	 */
	private static boolean hasNoChanges(AbstractExportFilter newFilter, AbstractExportFilter oldFilter) {
		// newFilter.filePath must not be null, as equals is called on it. For example, two similar
		// filters pointing to a.xml and b.xml count as changed.
		return newFilter.similarTo(oldFilter) && newFilter.filePath.equals(oldFilter.filePath);
	}
	
	private static AbstractExportFilter createExportFilter(Factory fct, IEditableExportDialog dialog,
			AbstractExportFilter oldFilter) {

		// Starts as an empty HashSet so that the branches building a single filter themselves can
		// add to it; the controller branches replace it with the collection they return.
		Collection<AbstractExportFilter> expFilters = new HashSet<AbstractExportFilter>();
		ExportController c = MainController.getInstance().getExportController();
		// Dispatches on the concrete dialog class. The first five branches delegate to the
		// ExportController; the others build one filter here and copy the dialog's target file
		// into filePath.
		if(dialog instanceof AUTOSAR32ExportDialog) {
			expFilters = c.createExportFilter((AUTOSAR32ExportDialog)dialog);
		}
		else if(dialog instanceof AUTOSAR41ExportDialog) {
			expFilters = c.createExportFilter((AUTOSAR41ExportDialog) dialog);
		}
		else if(dialog instanceof ExportGatewayDialog) {
			 // Only the gateway branch also needs the factory.
			 expFilters = c.createExportFilter((ExportGatewayDialog) dialog, fct);
		}
		else if(dialog instanceof BusExportDialog) {
			expFilters = c.createExportFilter((BusExportDialog) dialog);
		}
		else if(dialog instanceof FlexRayClusterExportDialog) {
			expFilters = c.createExportFilter((FlexRayClusterExportDialog) dialog);
		}
		else if(dialog instanceof WusExportDialog) {
			WusExportDialog d = (WusExportDialog) dialog;
			ExportFilterVSDE f = new ExportFilterVSDE(fct, d.getConfigurations(), d.getBusses());
			f.filePath = d.getExportFile().toString();
			expFilters.add(f);
		}
		else if(dialog instanceof CommunicationExportDialog) {
			CommunicationExportDialog d = (CommunicationExportDialog) dialog;
			ExportFilterCommunication f = new ExportFilterCommunication(fct, d.getConfigurations(), d.getSignals(),
					d.useInnerConfigs());
			f.filePath = d.getExportFile().toString();
			expFilters.add(f);
		}
		else if(dialog instanceof XMLFileChooser) {
			XMLFileChooser d = (XMLFileChooser) dialog;
			ExportContext ec = d.getExportContext();
			// The MOST filter takes its factory and configuration from the chooser's
			// ExportContext, not from fct.
			ExportFilterMOST f = new ExportFilterMOST(ec.getFactory(), ec.getFactory().getConfiguration(), ec);
			// The selected file and the extension of the chosen file filter go to
			// FileUtils.completeExtension to form the target path. The cast requires the chooser's
			// active filter to be a GeneralFileFilter.
			f.filePath = FileUtils.completeExtension(d.getSelectedFile(), (((GeneralFileFilter) d.getFileFilter()).getExtension())).toString();
			expFilters.add(f);
		}
		else if(dialog instanceof ServiceExportDialog) {
			ServiceExportDialog d = (ServiceExportDialog) dialog;
			ExportFilterService f = new ExportFilterService(d.getFactory(), 
					d.getConfigs(), d.getEcus(), d.getServices(), d.isExportFibex());
			f.filePath = d.getExportFile().toString();
			expFilters.add(f);
		}
		
		// Zero filters yield null and a single one is returned as is; only several filters are
		// narrowed down by findRelevantExport.
		if(expFilters.isEmpty())
			return null;
		else if(expFilters.size() == 1)
			return expFilters.iterator().next();
		else
			return findRelevantExport(expFilters, oldFilter);
	}
	
	/** Von den gelieferten Exportfiltern wird ein relevanter gesucht.
	 */
	private static AbstractExportFilter findRelevantExport(Collection<AbstractExportFilter> expFilters, AbstractExportFilter oldFilter) {
		// If oldFilter is a renaming filter, the first renaming filter in iteration order wins.
		// For example, an old renaming filter and new filters {A plain, B renaming} give B.
		// oldFilter must be non-null here.
		for(AbstractExportFilter f : expFilters) {
			if(f.isRenamingFilter() && oldFilter.isRenamingFilter()) {
				return f;
			}
		}
		// Otherwise the first filter in the collection's iteration order is taken.
		return expFilters.iterator().next();
	}
	
	/** Icon, das eine {@link ExportCategory} darstellt
	 */
	public static Icon getIcon(ExportCategory c) {
		// A null category has no icon.
		if(c == null)
		{
			return null;
		}
		
		switch(c)
		{
			case CAN:
				return ResourceUtils.getIcon("can.icon");
			case LIN:
				return ResourceUtils.getIcon("lin.icon");
			case FlexRay:
				return ResourceUtils.getIcon("flexray.icon");
			case Ethernet:
				return ResourceUtils.getIcon("ethernet.icon");
			case MOST:
				return ResourceUtils.getIcon("most.icon");
			case BAP:
				return ResourceUtils.getIcon("bap.icon");
			case Gateway:
				return ResourceUtils.getIcon("gateway.icon");
			case VSDE:
				return ResourceUtils.getIcon("wus.icon");
			case Empfangsbeziehungen:
				return ResourceUtils.getIcon("communication.icon");
			case Review:
				return ResourceUtils.getIcon("review.icon");
			// All three AUTOSAR categories share the same icon.
			case AUTOSAR32:
			case AUTOSAR41:
				return ResourceUtils.getIcon("autosar.icon");
			case AUTOSAR43:
				return ResourceUtils.getIcon("autosar.icon");
			case Kennungsfolgen:
				// Borrows the small icon of the action registered as "importXMLFile" in
				// ActionManager, so that action must exist when this is called.
				return (Icon) ((AbstractAction) ActionManager.get("importXMLFile")).getValue(AbstractAction.SMALL_ICON);
			case Service:
				return ResourceUtils.getIcon("services.icon");
		}
		// Reached only for categories without a case.
		return null;
	}
	
	public static Icon getIcon(ExportType type)
	{
		if(type == null)
		{
			return null;
		}
		
		switch(type)
		{
			case ASR4:
			case ASR3:
			// Service exports use the icon of their format: SERVICE_ASR the AUTOSAR icon and
			// SERVICE_FIBEX the FlexRay icon.
			case SERVICE_ASR:
				return ResourceUtils.getIcon("autosar.icon");
			case COMMUNICATION:
				return ResourceUtils.getIcon("communication.icon");
			case VSDE:
				return ResourceUtils.getIcon("wus.icon");
			case FIBEX_31:
			case FIBEX_PLUS:
			case SERVICE_FIBEX:
				return ResourceUtils.getIcon("flexray.icon");
			case XML_EXPORT:
			case BAP:
			case MOST_DB: 
				// These icons are loaded through SwingResourceManager relative to BusExportDialog
				// instead of through ResourceUtils keys.
				return SwingResourceManager.getIcon(BusExportDialog.class, "/Icons/xml16.gif");
			case HTML_EXPORT:
				return SwingResourceManager.getIcon(BusExportDialog.class, "images/eclipse/html_file.gif");
			case GATEWAY:
				return ResourceUtils.getIcon("gateway.icon");
				
			case DBC:
				return SwingResourceManager.getIcon(BusExportDialog.class, "/Icons/can16.gif");
			case LDF:
				return SwingResourceManager.getIcon(BusExportDialog.class, "/Icons/Lin16.gif");
			case K_MATRIX:
			case K_MATRIX_MODULE:
			case K_MATRIX_TIEF:
			case K_MATRIX_TIEF_MODULE:
				return SwingResourceManager.getIcon(BusExportDialog.class, "/Icons/Excel16.gif");
			case REVIEW:
				return ResourceUtils.getIcon("review.icon");
			case KENNUNGSFOLGEN:
				// Same borrowed action icon as the Kennungsfolgen category.
				return (Icon) ((AbstractAction) ActionManager.get("importXMLFile")).getValue(AbstractAction.SMALL_ICON); 
				
		}
		// Reached for any type without a case above.
		return null;
	}
}
