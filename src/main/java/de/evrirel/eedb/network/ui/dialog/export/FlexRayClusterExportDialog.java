/*
 * Dialog for exporting FlexRay clusters in one of two FIBEX variants; it frames a
 * FlexRayClusterExportPanel with a variant-specific header and OK/Cancel buttons. The factory and
 * variant are stored in the constructor because the header and the panel read them when first
 * built. Getters for the selected clusters, output file, mapping files and sender option all
 * delegate to that panel. prepareData fills the panel from an ExportFilterFIBEX.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.inheritable.MappingFileObject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FlexRayClusterExportDialog extends AbstractExportDialog {

	private static final String ICON_FIBEX31 = "dialog.flexrayFibex31Export.icon";
	private static final String TITLE_FIBEX31 = "dialog.flexrayFibex31Export.title";
	private static final String DESCRIPTION_FIBEX31 = "dialog.flexrayFibex31Export.description";
	private static final String ICON_FIBEX_PLUS = "dialog.flexrayFibexPlusExport.icon";
	private static final String TITLE_FIBEX_PLUS = "dialog.flexrayFibexPlusExport.title";
	private static final String DESCRIPTION_FIBEX_PLUS = "dialog.flexrayFibexPlusExport.description";
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private HeaderPanel headerPanel;

	private Factory factory;
	private MainController.FIBEXVersion fibexVersion;

	private FlexRayClusterExportPanel flexRayClusterExportPanel;

	/**
	 * Factory and FIBEX version must be set before anything calls the lazy getters, since the
	 * header and the panel are built from them.
	 */
	public FlexRayClusterExportDialog(final Frame pOwner, final Factory pFactory, final MainController.FIBEXVersion pFIBEXVersion) {
		super(pOwner);
		setFactory(pFactory);
		setFibexVersion(pFIBEXVersion);

		// Four columns with only the third growing, and five rows with only the fourth growing;
		// the trailing Double.MIN_VALUE weights close each axis.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);
	}

	@Override
	protected JComponent buildHeader() {
		return getHeaderPanel();
	}
	
	@Override
	protected JComponent buildContent() {
		return getContentPanel();
	}
	
	protected JComponent getContentPanel() {
		if(contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setName("contentPanel");
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getFlexRayClusterExportPanel());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	@Override
	protected HeaderPanel getHeaderPanel() {
		if(headerPanel == null) {
			headerPanel = new HeaderPanel();
			// Only fibex31 selects the FIBEX 3.1 keys; any other value, including null, selects
			// the FIBEX plus keys for title, description and icon.
			headerPanel.setTitle(ResourceUtils.getString(getFibexVersion() == MainController.FIBEXVersion.fibex31 ? TITLE_FIBEX31 : TITLE_FIBEX_PLUS));
			headerPanel.setDescription(ResourceUtils.getString(getFibexVersion() == MainController.FIBEXVersion.fibex31 ? DESCRIPTION_FIBEX31 : DESCRIPTION_FIBEX_PLUS));
			headerPanel.setIcon(ResourceUtils.getIcon(getFibexVersion() == MainController.FIBEXVersion.fibex31 ? ICON_FIBEX31 : ICON_FIBEX_PLUS));
			headerPanel.setName("headerPanel");
		}
		return headerPanel;
	}

	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = buildButtonBarWithOKCancel();
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}
	
	public Factory getFactory() {
		return factory;
	}

	public void setFactory(Factory factory) {
		this.factory = factory;
	}

	public MainController.FIBEXVersion getFibexVersion() {
		return fibexVersion;
	}

	public void setFibexVersion(MainController.FIBEXVersion fibexVersion) {
		this.fibexVersion = fibexVersion;
	}
	
	public FlexRayClusterExportPanel getFlexRayClusterExportPanel() {
		if(flexRayClusterExportPanel == null) {
			// Built with the factory, the version and the dialog's owner as they are at the first
			// call.
			flexRayClusterExportPanel = new FlexRayClusterExportPanel(getFactory(), getFibexVersion(), getOwner());
			flexRayClusterExportPanel.setName("flexRayClusterExportPanel");
		}
		return flexRayClusterExportPanel;
	}

	/**
	 * Replacing the panel after getContentPanel has run leaves the old panel in the content panel
	 * while the getters below read the new one.
	 */
	public void setFlexRayClusterExportPanel(FlexRayClusterExportPanel flexRayClusterExportPanel) {
		this.flexRayClusterExportPanel = flexRayClusterExportPanel;
	}
	
	/**
	 * Returns a new list in which each cluster selected in the panel has been passed through the
	 * factory's getOriginalVersionOfObject.
	 */
	public List<FlexRayCluster> getSelectedFlexRayClusters() {
		List<FlexRayCluster> selectedFlexRayClusters = new ArrayList<>();
		for (FlexRayCluster selectedObject : getFlexRayClusterExportPanel().getSelectedClusters()) {
			selectedFlexRayClusters.add(getFactory().getOriginalVersionOfObject(selectedObject));
		}
		return selectedFlexRayClusters;
	}
	
	public File getFlexRayFile() {
		return getFlexRayClusterExportPanel().getFlexRayFile();
	}

	public Properties getMappingFileContent() {
		return getFlexRayClusterExportPanel().getMappingFileContent();
	}

	public Collection<MappingFileObject> getMappingFiles() {
		return getFlexRayClusterExportPanel().getMappingFiles();
	}

	public boolean getExactSenders() {
		return getFlexRayClusterExportPanel().getExactSenders();
	}

	/**
	 * Rejects any filter that is not an ExportFilterFIBEX, so open does not show the dialog.
	 */
	@Override
	public boolean prepareData(final Factory fct, final AbstractExportFilter filter) {
		if (!(filter instanceof ExportFilterFIBEX))
			return false;
		ExportFilterFIBEX f = (ExportFilterFIBEX)filter;
		
		// Clusters are loaded from the given factory first, because selectClusters can only mark
		// clusters already present in the panel.
		getFlexRayClusterExportPanel().initClusters(fct);
		getFlexRayClusterExportPanel().selectClusters(f.clusters);
		getFlexRayClusterExportPanel().getCheckBoxExactSenders().setSelected(f.exactSenders);
		// The path goes into both the text field and the panel's file, and the button state is
		// refreshed only after the file is set.
		getFlexRayClusterExportPanel().getExportFileTextField().setText(f.filePath);
		getFlexRayClusterExportPanel().setFlexRayFile(new File(f.filePath));
		getFlexRayClusterExportPanel().updateExportFileButton();
		return true;
	}
}
