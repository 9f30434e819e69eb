/*
 * Builds and runs the application's main panel: a horizontal split with a task area on the left
 * and, on the right, a container that stacks many view panels in a grid. Almost every component is
 * created lazily by its getter and cached in a field, so getters may be called repeatedly and in
 * any order. The panel registers itself on its MainModel. A "factory" event clears every view and
 * pushes the new factory into each panel. "commit" and "delete" events may rebuild the
 * configuration tree. openView switches the visible view by hiding every panel it manages and then
 * showing the one for the requested PanelType.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.uif_lite.application.ResourceUtils;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.MostEditor;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksUI;
import de.evrirel.eedb.network.ui.checks.NumberOfElementsUI;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.ecuaddressinfo.EcuAddressInformationUI;
import de.evrirel.eedb.network.ui.identifier.IdentifierUI;
import de.evrirel.eedb.network.ui.merging.MOSTEditorMergeUI;
import de.evrirel.eedb.network.ui.review.panels.ECUDataExportUI;
import de.evrirel.eedb.network.ui.review.panels.NetworkDataExportUI;
import de.evrirel.eedb.network.ui.review.panels.ReminderPanel;
import de.evrirel.eedb.network.ui.topology.SignalPathUI;
import de.evrirel.eedb.network.ui.topology.TopologyUI;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jdesktop.swingx.painter.MattePainter;

/**
 * Each view panel is wrapped in a SimpleInternalFrame, and that frame is wrapped in a border panel
 * with a one-row GridLayout. Visibility is toggled on the border panel, so the frame and its
 * content follow it.
 */
public class MainPage extends JPanel implements PropertyChangeListener {
	
	/**
	 * Bundle shared by all instances; the frame titles and the configuration frame strings are
	 * read from it.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	/**
	 * The whole INI value must match: "0x" followed by exactly six hex digits, for example
	 * "0x1A2B3C". "#1A2B3C" or "1A2B3C" is rejected.
	 */
	private static final String COLOR_REGEX_PATTERN = "0x([0-9a-fA-F]{6})";
	/**
	 * Parsed base 16 into the RGB fallback colour whenever the INI value is absent, blank,
	 * mis-formatted or fails to decode.
	 */
	private static final String DEFAULT_COLOR_TASKBAR = "FFFEFD";
	
	private static final ImageIcon ICON_REMOVE_LINK = SwingResourceManager.getIcon(MainTaskPane.class, "/Icons/removeLink.png");

	private MainModel mainModel = null;
	private MainStatusBar mainStatusBar;

	private JPanel taskBorderPanel = null;
	private SimpleInternalFrame taskFrame = null;
	private MainTaskPane jTaskPane = null;
	
	private ElementDetailsUI detailPanel = null;
	private ReferencesUI referencesPanel = null;
	
	private JPanel identifierBorderPanel = null;
	private SimpleInternalFrame identifierFrame = null;
	private IdentifierUI identifierPanel = null;
	
	private TopologyUI topologyPanel = null;
	private SignalPathUI signalPathPanel = null;

	private ConsistencyChecksUI checksPanel = null;
	private NetworkDataExportUI networkExportPanel = null;
	private ECUDataExportUI ecuExportPanel=null;
	private EcuAddressInformationUI ecuAddressInfoPanel;
	
	private JPanel welcomeBorderPanel = null;
	private SimpleInternalFrame welcomeFrame = null;
	private JPanel welcomePanel = null;
	private JPanel referencesBorderPanel = null;
	private JPanel ecuAddressInfoBorderPanel = null;
		
	private JPanel topologyBorderPanel = null;
	private JPanel signalPathBorderPanel = null;
	private JPanel checksBorderPanel = null;
	private JPanel networkExportBorderPanel = null;
	private SimpleInternalFrame reminderFrame = null;
	
	private JPanel reminderBorderPanel = null;
	private ReminderPanel reminderPanel = null;
	private SimpleInternalFrame networkExportFrame = null;
	private SimpleInternalFrame referencesFrame = null;
	private SimpleInternalFrame topologyFrame = null;
	private SimpleInternalFrame signalPathFrame = null;
	private SimpleInternalFrame checksFrame = null;
	private SimpleInternalFrame ecuAddressInfoFrame = null;
	
	private JPanel selectiveContainerPanel = null;
	
	private JScrollPane contextConfigPane = null;
	private ConfigTreeTable configTreeTable = null;

	private SimpleInternalFrame configFrame = null;
	
	private JSplitPane taskSplitPane;

	private JSplitPane mainSplitPane;

	private MOSTEditorMergeUI mergingPanel;
	private SimpleInternalFrame mergingFrame;
	private JPanel mergingBorderPanel;
	private NumberOfElementsUI numberOfElementsPanel;
	private SimpleInternalFrame numberOfElementsFrame;
	private JPanel numberOfElementsBorderPanel;
	private SimpleInternalFrame ecuExportFrame;
	private JPanel ecuExportBorderPanel;

	/**
	 * Identifies the views that openView can show, and supplies the icon, title and tooltip used
	 * to present each one.
	 */
	public enum PanelType {
		Checks,
		SignalPath,
		Topology,
		Reminder,
		References,
		EcuAddressInfo,
		Merging,
		Welcome,
		ElementDetail,
		Identifier,
		NetworkDataExport,
		ECUDataExport,
		NumberElements;
		
		/**
		 * Only Checks, SignalPath, Topology and Merging have their own icon; every other constant
		 * falls back to the information icon.
		 */
		public Icon getIcon(){
			switch (this) {
			case Checks:
				return ResourceUtils.getIcon("quality.level.warning.icon");
			case SignalPath:
				return ResourceUtils.getIcon("communication.icon");
			case Topology:
				return ResourceUtils.getIcon("visualization.small.icon");
			case Merging:
				return ResourceUtils.getIcon("merging.icon");
			default:
				return ResourceUtils.getIcon("quality.level.information.icon");
			}
		}
		
		/**
		 * The Checks title uses a different resource key when the application runs as the MOST
		 * editor. Reminder uses fixed German text instead of a resource key. Welcome and
		 * ElementDetail return null, so callers must handle a missing title.
		 */
		public String getTitle(){
			switch (this) {
			case Checks:
				return GUIResources.getString(ApplicationContext.isMOSTEditor()?"MainPage.label.MOST.checks":"MainPage.label.checks");
			case SignalPath:
				return GUIResources.getString("MainPage.label.signalPath");
			case Topology:
				return GUIResources.getString("MainPage.label.topology");
			case Merging:
				return GUIResources.getString("MainPage.label.merging");
			case EcuAddressInfo:
				return GUIResources.getString("MainPage.label.ecuaddressinfo");
			case NetworkDataExport:
				return GUIResources.getString("MainPage.label.networkdataexport");
			case Reminder:
				return "Wiedervorlage";
			case NumberElements:
				return GUIResources.getString("MainPage.label.numberElements");
			case ECUDataExport:
				return GUIResources.getString("MainPage.label.ecudataexport");
			case Identifier:
				return GUIResources.getString("MainPage.label.identifier");
			case References:
				return GUIResources.getString("MainPage.label.references");
			default:
				return null;
			}
		}
		
		/**
		 * Mirrors getTitle: the MOST-specific key applies to Checks, the Reminder text is fixed,
		 * and Welcome and ElementDetail yield null.
		 */
		public String getTooltip(){
			switch (this) {
			case Checks:
				return GUIResources.getString(ApplicationContext.isMOSTEditor()?"MainPage.tooltip.MOST.checks":"MainPage.tooltip.checks");
			case SignalPath:
				return GUIResources.getString("MainPage.tooltip.signalPath");
			case Topology:
				return GUIResources.getString("MainPage.tooltip.topology");
			case Merging:
				return GUIResources.getString("MainPage.tooltip.merging");
			case EcuAddressInfo:
				return GUIResources.getString("MainPage.tooltip.ecuaddressinfo");
			case NetworkDataExport:
				return GUIResources.getString("MainPage.tooltip.networkdataexport");
			case Reminder:
				return "Wiedervorlage von Reviews";
			case NumberElements:
				return GUIResources.getString("MainPage.tooltip.numberElements");
			case ECUDataExport:
				return GUIResources.getString("MainPage.tooltip.ecudataexport");
			case Identifier:
				return GUIResources.getString("MainPage.tooltip.identifier");
			case References:
				return GUIResources.getString("MainPage.tooltip.references");
			default:
				return null;
			}
		}
		
	}
	/**
	 * The model must be stored before initialize runs, because the lazily built views receive
	 * mainModel at construction. The listener is registered first so that later factory changes
	 * reach propertyChange. UIController learns of this page before any view exists.
	 */
	public MainPage(MainModel pMainModel) {
		super();
		mainModel  = pMainModel;
		pMainModel.addPropertyChangeListener(this);
		UIController.getUIController().setMainPage(this);
		this.initialize();
	}

	public MainModel getMainModel() {
		return mainModel;
	}

	public Factory getFactory(){
		return getMainModel().getFactory();
	}
	
	/**
	 * Da JMenuBar gesetzt werden muss nicht implementiert werden.
	 */
	public void setJMenuBar (JMenuBar pMenuBar) {
	}		
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Adding the main split pane builds the whole component tree: the task area, the
		// container, and every view panel inside it.
		this.setLayout(new BorderLayout());
		this.add(getMainSplitPane(), BorderLayout.CENTER);
		// The start state shows the welcome frame and hides the task area. The task pane is told
		// first, through openWelcomeView.
		openWelcomeView();
		if (ApplicationContext.isMOSTEditor()){
			// In MOST editor mode, drag-and-drop handling is installed on the whole page.
			MostEditor.initDragDropAction(this,true);
		}
	}
	
	/**
	 * This method initializes taskBorderPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getTaskBorderPanel() {
		// In MOST editor mode the left side holds only the task frame. Otherwise it holds a
		// vertical split with the task frame on top and the configuration tree below.
		if (taskBorderPanel == null){
			GridLayout gridLayout = new GridLayout();
			taskBorderPanel = new javax.swing.JPanel();
			taskBorderPanel.setName("taskBorderPanel");
			taskBorderPanel.setMaximumSize(new Dimension(0, 0));
			// A preferred width of 200 px is what resetToPreferredSizes on the main split pane
			// uses when the task area becomes visible.
			taskBorderPanel.setPreferredSize(new Dimension(200, 0));
			taskBorderPanel.setLayout(gridLayout);
			taskBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			taskBorderPanel.add(ApplicationContext.isMOSTEditor()?getTaskFrame():getTaskSplitPane(), null);
		}
		return taskBorderPanel;
	}
	/**
	 * This method initializes contextConfigPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getContextConfigPane() {
		if (contextConfigPane == null){
			contextConfigPane = new JScrollPane();
			contextConfigPane.setName("contextConfigPane");
			contextConfigPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
			contextConfigPane.setViewportView(getContextConfigTree());
		}
		return contextConfigPane;
	}

	/**
	 * This method initializes configTreeTable	
	 * 	
	 * @return ConfigTreeTable	
	 */
	private ConfigTreeTable getContextConfigTree() {
		// Lazily builds the configuration tree table. A selection change forwards the chosen
		// configuration to MainController. Mouse moves are recorded so that popup actions can find
		// the row under the pointer.
		if (configTreeTable == null){
			configTreeTable = new ConfigTreeTable(MainPage.this);
			configTreeTable.setName("configTreeTable");
			configTreeTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
			configTreeTable.addTreeSelectionListener(new TreeSelectionListener(){
				public void valueChanged(TreeSelectionEvent e) {
					// Intermediate selection events during a drag are skipped, so the controller
					// only sees the final choice. A selection that is not a Configuration (null)
					// is ignored.
					if (!configTreeTable.getSelectionModel().getValueIsAdjusting()){
						Configuration c = configTreeTable.getSelectedConfiguration();
						if (c != null){
							MainController.getInstance().setConfiguration(c);
						}
					}
				}
			});
			configTreeTable.addMouseMotionListener(new MouseMotionListener(){
				public void mouseDragged(MouseEvent e) {
				}
				public void mouseMoved(MouseEvent e) {
					// The popup is opened through setComponentPopupMenu, which gives the menu
					// actions no event location. The last mouse position stands in for the row the
					// user pointed at.
					MainPage.this.lastConfigPoint = new Point(e.getX(),e.getY());
				}
				
			});
			configTreeTable.setComponentPopupMenu(creatConfigTreePopupMenu());
		}
		return configTreeTable;
	}

	/**
	 * Builds the tree's context menu: four jump-to items, then a separator, then "add to links".
	 * Items are added in that order, so the separator and link item come last.
	 */
	private JPopupMenu creatConfigTreePopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		popup.setName("popup");
		
		JMenuItem itemAddLink = new JMenuItem(
				"Zu Links hinzufügen",MainTaskPane.ICON_ADD_LINK);
		itemAddLink.setName("itemAddLink");
		itemAddLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// lastConfigPoint stays null until the mouse has moved over the table, in which
				// case the action does nothing.
				if (lastConfigPoint != null){
					int row = getContextConfigTree().rowAtPoint(lastConfigPoint);
					// rowAtPoint returns -1 when the point lies below the last row, so no
					// configuration is taken.
					if (row >= 0){
						Object o = getContextConfigTree().getModel().getValueAt(row, 0);
						if (o instanceof Configuration){
							getTaskPane().addLink((Configuration) o);
						}
					}
				}
			}
		});
		
		JSeparator sep = new JSeparator();
		sep.setName("sep");
		
		// The numbers are panel classifications. They choose the item icon and the caption panel
		// that is selected after the jump. Passing null as the target makes each item act on the
		// row under the last mouse position.
		addJumpToMenuItem(14, "Prüfungen", popup, null);
		addJumpToMenuItem(22, "ToDo Managment", popup, null);
		addJumpToMenuItem(21, "SVA-Pilot", popup, null);
		addJumpToMenuItem(12, "Konfigurationstabelle", popup, null);
				
		popup.add(sep);
		popup.add(itemAddLink);
		return popup;
	}
	
	/**
	 * Adds a menu item that jumps to a configuration's detail view. A non-null target is used
	 * directly. Otherwise the row under lastConfigPoint supplies the object. Anything that is not
	 * a Configuration makes the click do nothing.
	 */
	protected void addJumpToMenuItem(int panelClassification,String label,
			JPopupMenu popup,final Object target) {
		JMenuItem itemJumpTo = new JMenuItem(label,
				ElementResources.getPaneIcon(panelClassification));
		itemJumpTo.setName(label);
		itemJumpTo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object o = target;
				if (o == null && lastConfigPoint != null){
					int row = getContextConfigTree().rowAtPoint(lastConfigPoint);
					if (row >= 0){
						o = getContextConfigTree().getModel().getValueAt(row, 0);
					}
				}
				if (o instanceof Configuration){
					// The current element is saved before the selection changes, so edits are not
					// lost when the detail view switches objects.
					MainController.getInstance().cmdSaveElement(true);
					getContextConfigTree().setSelectedConfiguration((Configuration) o);
					UIController.getUIController().switchViewAndShowObject(o, this);
					// The caption panel is selected only after the view has switched and shows the
					// new object, so the requested pane applies to that object.
					getDetailPanel().selectCaptionPanel(panelClassification);
				}
			}
		});
		popup.add(itemJumpTo);
	}

	/**
	 * Rebuilds the tree model from the main model's factory and reselects that factory's
	 * configuration. This keeps the tree selection in step after a reload.
	 */
	public void initConfigTree(Factory factory){
		getContextConfigTree().initModel(getFactory(), false);
		getContextConfigTree().setSelectedConfiguration(getFactory().getConfiguration());

	}
	
	/**
	 * Written by the tree's mouse-motion listener and read by the popup actions; it is null before
	 * the first mouse move.
	 */
	protected Point lastConfigPoint;
	
	private SimpleInternalFrame getTaskFrame() {
		if (taskFrame == null){
			taskFrame = new SimpleInternalFrame("Task");
			taskFrame.setName("taskFrame");
			taskFrame.add(getTaskPane());
		}
		return taskFrame;
	}

	/**
	 * This method initializes taskSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	protected JSplitPane getTaskSplitPane() {
		// The 0.5 resize weight shares extra height equally between the task frame and the
		// configuration frame. The divider starts 515 px from the top and can be collapsed with
		// one click.
		if (taskSplitPane == null){
			taskSplitPane = new JSplitPane();
			taskSplitPane.setName("taskSplitPane");
			taskSplitPane.setResizeWeight(0.5D);
			taskSplitPane.setDividerSize(10);
			taskSplitPane.setDividerLocation(515);
			taskSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			taskSplitPane.setLeftComponent(getTaskFrame());
			taskSplitPane.setRightComponent(getConfigurationFrame());
			taskSplitPane.setOneTouchExpandable(true);
		}
		return taskSplitPane;
	}

	/**
	 * This method initializes configFrame	
	 * 	
	 * @return SimpleInternalFrame
	 */
	private SimpleInternalFrame getConfigurationFrame() {
		if (configFrame == null) {
			configFrame = new SimpleInternalFrame(resGUI.getString("ConfigFilterPanel.contextConfig")); //$NON-NLS-1$
			configFrame.setName("configFrame");
			configFrame.setContent(getContextConfigPane());
			// The title passed to the constructor is immediately replaced by this one, so only
			// this key's text is shown.
			configFrame.setTitle(resGUI.getString("ElementDetailsUI.configurationFrame.title")); //$NON-NLS-1$
		}
		return configFrame;
	}

	/**
	 * The task pane is created with a back reference to this page. Outside MOST editor mode it is
	 * painted with the colour from the INI setting.
	 */
	public MainTaskPane getTaskPane() {
		if (jTaskPane == null) {
			jTaskPane = new MainTaskPane(this);
			jTaskPane.setName("jTaskPane");
			if(!ApplicationContext.isMOSTEditor()){
				final Color bgColor = determineTaskbarBackgroundColor();
				jTaskPane.setBackgroundPainter(new MattePainter(bgColor));
			}
		}
		return jTaskPane;
	}

	/**
	 * Reads color code from INI-file to set taskbar background color.
	 * If color code is not correct format, a default color will be returned.
	 */
	private Color determineTaskbarBackgroundColor() {
		// Reads "RGBTaskbar" and decodes it only if it passes the format check. For example,
		// "0x336699" becomes that colour, while "336699" or a blank value gives the default.
		final Color defaultColor = new Color(Integer.parseInt(DEFAULT_COLOR_TASKBAR, 16));
		final String colorValue = INISettings.getParameter("RGBTaskbar");
		Color result;
		
		if(hasColorValueCorrectFormat(colorValue)) {
			try {
				// The catch covers a NumberFormatException from Color.decode. After the pattern
				// check it is a second fallback to the default.
				result = Color.decode(colorValue);
			} catch (NumberFormatException nfe) {
				result = defaultColor;
			}
		} else {
			result = defaultColor;
		}
		
		return result;
	}

	private boolean hasColorValueCorrectFormat(final String colorValue) {
		boolean correctFormat = false;
		// The regex is applied only to a value that isNotBlank accepts; any other value counts as
		// mis-formatted.
		if(StringUtilities.isNotBlank(colorValue)) {
			correctFormat = colorValue.matches(COLOR_REGEX_PATTERN);
		}
		return correctFormat;
	}

	/**
	 * The detail panel shares this page's status bar, so messages it reports appear in the single
	 * status bar.
	 */
	public ElementDetailsUI getDetailPanel() {
		if (detailPanel == null) {
			detailPanel = new ElementDetailsUI(mainModel);
			detailPanel.setName("detailPanel");
			detailPanel.setBorder(createStandardBorder());
			detailPanel.setMainStatusBar(this.getStatusBar());
		}
		return detailPanel;
	}
	
	/**
	 * Each of these border panels holds exactly one frame. Their visibility, not the frame's, is
	 * what openView and closeDetailViews switch.
	 */
	private JPanel getReferencesBorderPanel() {
		if (referencesBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			referencesBorderPanel = new javax.swing.JPanel();
			referencesBorderPanel.setName("referencesBorderPanel");
			referencesBorderPanel.setLayout(gridLayout);
			referencesBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			referencesBorderPanel.add(getReferencesFrame(), null);
		}
		return referencesBorderPanel;
	}
	
	private JPanel getEcuAddressBorderPanel() {
		if (ecuAddressInfoBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			ecuAddressInfoBorderPanel = new javax.swing.JPanel();
			ecuAddressInfoBorderPanel.setName("ecuAddressBorderPanel");
			ecuAddressInfoBorderPanel.setLayout(gridLayout);
			ecuAddressInfoBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			ecuAddressInfoBorderPanel.add(getEcuAddressInfoFrame(), null);
		}
		return ecuAddressInfoBorderPanel;
	}

	private JPanel getIdentifierBorderPanel() {
		if (identifierBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			identifierBorderPanel = new javax.swing.JPanel();
			identifierBorderPanel.setName("identifierBorderPanel");
			identifierBorderPanel.setLayout(gridLayout);
			identifierBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			identifierBorderPanel.add(getIdentifierFrame(), null);
		}
		return identifierBorderPanel;
	}

	private SimpleInternalFrame getIdentifierFrame() {
		if (identifierFrame == null) {
			identifierFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			identifierFrame.setName("identifierFrame");
			identifierFrame.add(getIdentifierPanel());
		}
		return identifierFrame;
	}
	
	/**
	 * Public so other controllers can reach the identifier view; it is created on first access
	 * even if its view was never opened.
	 */
	public IdentifierUI getIdentifierPanel() {
		if(identifierPanel == null){
			identifierPanel = new IdentifierUI(mainModel);
			identifierPanel.setName("identifierPanel");
		}
		return identifierPanel;
	}
	
	private SimpleInternalFrame getReferencesFrame() {
		if (referencesFrame == null) {
			referencesFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			referencesFrame.setName("referencesFrame");
			referencesFrame.add(getReferencesPanel());
	    }
		return referencesFrame;
	}
	
	/**
	 * Public accessor. The instance is the same one shown inside the references frame, so changes
	 * made through it are visible there.
	 */
	public ReferencesUI getReferencesPanel() {
		if (referencesPanel == null) {
			referencesPanel = new ReferencesUI(mainModel);
			referencesPanel.setName("referencesPanel");
	    }
		return referencesPanel;
	}
	
	private ReminderPanel getReminderPanel() {
		if (reminderPanel == null) {
			reminderPanel = new ReminderPanel();
			reminderPanel.setName("reminderPanel");
	    }
		return reminderPanel;
	}
	
	
	NetworkDataExportUI getNetworkExportPanel() {
		if (networkExportPanel == null) {
			networkExportPanel = new NetworkDataExportUI();
			networkExportPanel.setName("networkExportPanel");
		}
		return networkExportPanel;
	}
	
	ECUDataExportUI getECUExportPanel() {
		if (ecuExportPanel == null) {
			ecuExportPanel = new ECUDataExportUI();
			ecuExportPanel.setName("ecuExportPanel");
		}
		return ecuExportPanel;
	}
	
	private JPanel getTopologyBorderPanel() {
		if (topologyBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			topologyBorderPanel = new javax.swing.JPanel();
			topologyBorderPanel.setName("topologyBorderPanel");
			topologyBorderPanel.setLayout(gridLayout);
			topologyBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			topologyBorderPanel.add(getTopologyFrame(), null);
		}
		return topologyBorderPanel;
	}
	
	private JPanel getSignalPathBorderPanel() {
		if (signalPathBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			signalPathBorderPanel = new javax.swing.JPanel();
			signalPathBorderPanel.setName("signalPathBorderPanel");
			signalPathBorderPanel.setLayout(gridLayout);
			signalPathBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			signalPathBorderPanel.add(getSignalPathFrame(), null);
		}
		return signalPathBorderPanel;
	}

	private JPanel getChecksBorderPanel() {
		if (checksBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			checksBorderPanel = new javax.swing.JPanel();
			checksBorderPanel.setName("checksBorderPanel");
			checksBorderPanel.setLayout(gridLayout);
			checksBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			checksBorderPanel.add(getChecksFrame(), null);
		}
		return checksBorderPanel;
	}

	private JPanel getNumberOfElementsBorderPanel() {
		if (numberOfElementsBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			numberOfElementsBorderPanel = new javax.swing.JPanel();
			numberOfElementsBorderPanel.setName("numberOfElementsBorderPanel");
			numberOfElementsBorderPanel.setLayout(gridLayout);
			numberOfElementsBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			numberOfElementsBorderPanel.add(getNumberOfElememtsFrame(), null);
		}
		return numberOfElementsBorderPanel;
	}

	private JPanel getMergingBorderPanel() {
		if (mergingBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			mergingBorderPanel = new javax.swing.JPanel();
			mergingBorderPanel.setName("mergingBorderPanel");
			mergingBorderPanel.setLayout(gridLayout);
			mergingBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			mergingBorderPanel.add(getMergingFrame(), null);
		}
		return mergingBorderPanel;
	}
	
	private JPanel getReminderBorderPanel() {
		if (reminderBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			reminderBorderPanel = new javax.swing.JPanel();
			reminderBorderPanel.setName("reminderBorderPanel");
			reminderBorderPanel.setLayout(gridLayout);
			reminderBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			reminderBorderPanel.add(getReminderFrame(), null);
		}
		return reminderBorderPanel;
	}
	
	private JPanel getNetworkDataExportBorderPanel() {
		if (networkExportBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			networkExportBorderPanel = new javax.swing.JPanel();
			networkExportBorderPanel.setName("networkExportBorderPanel");
			networkExportBorderPanel.setLayout(gridLayout);
			networkExportBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			networkExportBorderPanel.add(getNetworkExportFrame(), null);
		}
		return networkExportBorderPanel;
	}


	private SimpleInternalFrame getNetworkExportFrame() {
		if (networkExportFrame == null) {
			networkExportFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			networkExportFrame.setName("networkExportFrame");
			networkExportFrame.add(getNetworkExportPanel());
		}
		return networkExportFrame;
	}
	
	private JPanel getECUDataExportBorderPanel() {
		if (ecuExportBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			ecuExportBorderPanel = new javax.swing.JPanel();
			ecuExportBorderPanel.setName("ecuExportBorderPanel");
			ecuExportBorderPanel.setLayout(gridLayout);
			ecuExportBorderPanel.setBorder(createStandardBorder());
			gridLayout.setRows(1);
			ecuExportBorderPanel.add(getECUExportFrame(), null);
		}
		return ecuExportBorderPanel;
	}
	
	private SimpleInternalFrame getECUExportFrame() {
		if (ecuExportFrame == null) {
			ecuExportFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			// The ECU export frame gets the same component name as the network export frame.
			ecuExportFrame.setName("networkExportFrame");
			ecuExportFrame.add(getECUExportPanel());
		}
		return ecuExportFrame;
	}
	
	private SimpleInternalFrame getReminderFrame() {
		if (reminderFrame == null) {
			reminderFrame = new SimpleInternalFrame("Wiedervorlage");
			reminderFrame.setName("reminderFrame");
			reminderFrame.add(getReminderPanel());
		}
		return reminderFrame;
	}
	
	private SimpleInternalFrame getTopologyFrame() {
		if (topologyFrame == null) {
			topologyFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			topologyFrame.setName("topologyFrame");
			topologyFrame.add(getTopologyPanel());
	    }
		return topologyFrame;
	}
	
	private SimpleInternalFrame getSignalPathFrame() {
		if (signalPathFrame == null) {
			signalPathFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			signalPathFrame.setName("signalPathFrame");
			signalPathFrame.add(getSignalPathPanel());
		}
		return signalPathFrame;
	}

	private SimpleInternalFrame getChecksFrame() {
		if (checksFrame == null) {
			checksFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			checksFrame.setName("checksFrame");
			checksFrame.add(getChecksPanel());
		}
		return checksFrame;
	}

	private SimpleInternalFrame getNumberOfElememtsFrame() {
		if (numberOfElementsFrame == null) {
			numberOfElementsFrame = new SimpleInternalFrame("Mengengerüst");
			numberOfElementsFrame.setName("numberOfElementsFrame");
			numberOfElementsFrame.add(getNumberOfElementsPanel());
		}
		return numberOfElementsFrame;
	}

	private SimpleInternalFrame getEcuAddressInfoFrame() {
		if (ecuAddressInfoFrame == null) {
			ecuAddressInfoFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.analysis")); //$NON-NLS-1$
			ecuAddressInfoFrame.setName("ecuAddressInfoFrame");
			// Only the ECU address view is wrapped in a scroll pane, so its content can exceed the
			// frame and still be reached.
			JScrollPane scrollPane = new JScrollPane(getEcuAddressInfoPanel());
			scrollPane.setName("EcuAddressScrollPane");
			ecuAddressInfoFrame.add(scrollPane);
		}
		return ecuAddressInfoFrame;
	}
	
	private SimpleInternalFrame getMergingFrame() {
		if (mergingFrame == null) {
			mergingFrame = new SimpleInternalFrame(resGUI.getString("MainPage.label.merging")); //$NON-NLS-1$
			mergingFrame.setName("mergingFrame");
			mergingFrame.add(getMergingPanel());
		}
		return mergingFrame;
	}

	private TopologyUI getTopologyPanel() {
		if (topologyPanel == null) {
			topologyPanel = new TopologyUI(mainModel);
			topologyPanel.setName("topologyPanel");
	    }
		return topologyPanel;
	}
	
	private SignalPathUI getSignalPathPanel() {
		if (signalPathPanel == null) {
			signalPathPanel = new SignalPathUI(mainModel);
			signalPathPanel.setName("signalPathPanel");
		}
		return signalPathPanel;
	}

	private ConsistencyChecksUI getChecksPanel() {
		if (checksPanel == null) {
			checksPanel = new ConsistencyChecksUI();
			checksPanel.setName("checksPanel");
		}
		return checksPanel;
	}

	private NumberOfElementsUI getNumberOfElementsPanel() {
		if (numberOfElementsPanel == null) {
			numberOfElementsPanel = new NumberOfElementsUI();
			numberOfElementsPanel.setName("numberOfElementsPanel");
		}
		return numberOfElementsPanel;
	}
	
	private EcuAddressInformationUI getEcuAddressInfoPanel() {
		if (ecuAddressInfoPanel == null) {
			ecuAddressInfoPanel = new EcuAddressInformationUI(mainModel);
			ecuAddressInfoPanel.setName("ecuAddressInfoPanel");
		}
		return ecuAddressInfoPanel;
	}
	
	private MOSTEditorMergeUI getMergingPanel() {
		if (mergingPanel == null) {
			mergingPanel = new MOSTEditorMergeUI();
			mergingPanel.setName("mergingPanel");
		}
		return mergingPanel;
	}

	private JPanel getWelcomeBorderPanel() {
		if (welcomeBorderPanel == null) {
			GridLayout gridLayout = new GridLayout();
			welcomeBorderPanel = new javax.swing.JPanel();
			welcomeBorderPanel.setName("welcomeBorderPanel");
			welcomeBorderPanel.setLayout(gridLayout);
			// Uses its own padding of 6 px on top and 4 px at the sides, instead of the empty
			// standard border the other views get.
			welcomeBorderPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 0, 4));
			gridLayout.setRows(1);
			welcomeBorderPanel.add(getWelcomeFrame(), null);
		}
		return welcomeBorderPanel;
	}
	
	private SimpleInternalFrame getWelcomeFrame() {
		if (welcomeFrame == null) {
			welcomeFrame = new SimpleInternalFrame("Welcome"); //$NON-NLS-1$
			welcomeFrame.setName("welcomeFrame");
			welcomeFrame.add(getWelcomePanel());
		}
		return welcomeFrame;
	}

	private JPanel getWelcomePanel() {
		if (welcomePanel == null) {
			welcomePanel = new WelcomePanel();
			welcomePanel.setName("welcomePanel");
		}
		return welcomePanel;
	}
	
	/**
	 * Hides the detail panel and the analysis views, then revalidates. The welcome, reminder and
	 * export panels are left as they are.
	 */
	public void closeDetailViews(){
		getDetailPanel().setVisible(false);
		getReferencesBorderPanel().setVisible(false);
		getIdentifierBorderPanel().setVisible(false);
		getChecksBorderPanel().setVisible(false);
		getSignalPathBorderPanel().setVisible(false);
		getTopologyBorderPanel().setVisible(false);
		getMergingBorderPanel().setVisible(false);
		getEcuAddressBorderPanel().setVisible(false);
		getNumberOfElementsBorderPanel().setVisible(false);
		validate();
	}
	
	public void openReferencesView(){
		openView(PanelType.References);
	}
	/**
	 * The merging panel is cleared each time its view opens, so it starts empty.
	 */
	public void openMergingView(){
		openView(PanelType.Merging);
		getMergingPanel().clear();
	}
	public void openNumberOfElementsView(){
		openView(PanelType.NumberElements);
	}
	
	public void openIdentifierView(){
		openView(PanelType.Identifier);
	}
	
	/**
	 * Every managed panel is hidden first, so at most one of them stays visible after the switch.
	 * The GridBagLayout skips invisible components, so the one shown gets the whole container.
	 */
	public void openView(PanelType pPanelType){
		getDetailPanel().setVisible(false);
		getReferencesBorderPanel().setVisible(false);
		getTopologyBorderPanel().setVisible(false);
		getSignalPathBorderPanel().setVisible(false);
		getChecksBorderPanel().setVisible(false);
		getWelcomeBorderPanel().setVisible(false);
		getReminderBorderPanel().setVisible(false);
		getIdentifierBorderPanel().setVisible(false);
		getNetworkDataExportBorderPanel().setVisible(false);
		getECUDataExportBorderPanel().setVisible(false);
		getMergingBorderPanel().setVisible(false);
		getEcuAddressBorderPanel().setVisible(false);
		getNumberOfElementsBorderPanel().setVisible(false);
		
		// Unlike the other cases, Welcome also hides the task area on the left. Reopening it is
		// left to openUserView or openMOSTMinorView.
		switch (pPanelType) {
		case Checks: 
			getChecksBorderPanel().setVisible(true);
			break;
		case SignalPath: 
			getSignalPathBorderPanel().setVisible(true);
			break;
		case Topology: 
			getTopologyBorderPanel().setVisible(true);
			break;
		case Merging: 
			getMergingBorderPanel().setVisible(true);
			break;
		case EcuAddressInfo:
			getEcuAddressBorderPanel().setVisible(true);
			break;
		case NetworkDataExport: 
			getNetworkDataExportBorderPanel().setVisible(true);
			break;
		case Reminder: 
			getReminderBorderPanel().setVisible(true);
			break;
		case NumberElements: 
			getNumberOfElementsBorderPanel().setVisible(true);
			break;
		case ECUDataExport: 
			getECUDataExportBorderPanel().setVisible(true);
			break;
		case Identifier: 
			getIdentifierBorderPanel().setVisible(true);
			break;
		case References: 
			getReferencesBorderPanel().setVisible(true);
			break;
		case ElementDetail: 
			getDetailPanel().setVisible(true);
			break;
		case Welcome: 
			getTaskBorderPanel().setVisible(false);
			getWelcomeBorderPanel().setVisible(true);
			getWelcomeBorderPanel().requestFocus();
			break;
		default:
			break;
		}
		// validate is required so the layout recomputes after visibility changes; otherwise the
		// old panel's space could remain.
		validate();
	}
	/**
	 * The task pane is switched before openView runs, so both sides show the welcome state
	 * together.
	 */
	public void openWelcomeView(){
		getTaskPane().openWelcomeView();
		openView(PanelType.Welcome);
	}
	/**
	 * Shows the task area and hides the welcome frame without going through openView. Resetting
	 * the split moves the divider back to the task panel's 200 px preferred width.
	 */
	public void openMOSTMinorView(){
		getTaskPane().openMOSTMinorView();
		getTaskBorderPanel().setVisible(true);
		getWelcomeBorderPanel().setVisible(false);
		getMainSplitPane().resetToPreferredSizes();
		validate();
	}
	/**
	 * Same steps as openMOSTMinorView, but the task pane is configured for the given user's role.
	 */
	public void openUserView(UserAsRole user){
		getTaskPane().openUserView(user);
		getTaskBorderPanel().setVisible(true);
		getWelcomeBorderPanel().setVisible(false);
		getMainSplitPane().resetToPreferredSizes();
		validate();
	}
	
	/**
	 * This method initializes selectiveContainerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSelectiveContainerPanel() {
		// Panels share grid rows: row 0 holds the detail panel, and rows 1 to 4 hold the other
		// views. All have weight 1 and fill BOTH. Because openView leaves one visible, the shared
		// rows never compete for space.
		if (selectiveContainerPanel == null) {
			GridBagConstraints gridBagWelcV = new GridBagConstraints();
			GridBagConstraints gridBagElemD = new GridBagConstraints();
			GridBagConstraints gridBagReferences = new GridBagConstraints();
			GridBagConstraints gridBagTopology = new GridBagConstraints();
			GridBagConstraints gridBagReminder = new GridBagConstraints();
			GridBagConstraints gridBagIdentifier = new GridBagConstraints();
			GridBagConstraints gridBagSignalPath = new GridBagConstraints();
			GridBagConstraints gridBagNumberOfElements = new GridBagConstraints();
			GridBagConstraints gridBagmerging = new GridBagConstraints();
			GridBagConstraints gridBagchecks = new GridBagConstraints();
			GridBagConstraints gridBagEcuAddressInfo = new GridBagConstraints();
			GridBagConstraints gridBagNetworkDataExport = new GridBagConstraints();
			GridBagConstraints gridBagECUDataExport = new GridBagConstraints();
			selectiveContainerPanel = new JPanel();
			selectiveContainerPanel.setName("selectiveContainerPanel");
			selectiveContainerPanel.setBorder(BorderFactory.createEmptyBorder());
			selectiveContainerPanel.setLayout(new GridBagLayout());
			gridBagElemD.gridx = 0;
			gridBagElemD.gridy = 0;
			gridBagElemD.weightx = 1;
			gridBagElemD.weighty = 1;
			gridBagElemD.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getDetailPanel(), gridBagElemD);
			gridBagReferences.gridx = 0;
			gridBagReferences.gridy = 1;
			gridBagReferences.weightx = 1;
			gridBagReferences.weighty = 1;
			gridBagReferences.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getReferencesBorderPanel(), gridBagReferences);
			gridBagIdentifier.gridx = 0;
			gridBagIdentifier.gridy = 1;
			gridBagIdentifier.weightx = 1;
			gridBagIdentifier.weighty = 1;
			gridBagIdentifier.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getIdentifierBorderPanel(), gridBagIdentifier);
			gridBagTopology.gridx = 0;
			gridBagTopology.gridy = 2;
			gridBagTopology.weightx = 1;
			gridBagTopology.weighty = 1;
			gridBagTopology.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getTopologyBorderPanel(), gridBagTopology);
			gridBagSignalPath.gridx = 0;
			gridBagSignalPath.gridy = 2;
			gridBagSignalPath.weightx = 1;
			gridBagSignalPath.weighty = 1;
			gridBagSignalPath.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getSignalPathBorderPanel(), gridBagSignalPath);
			gridBagchecks.gridx = 0;
			gridBagchecks.gridy = 2;
			gridBagchecks.weightx = 1;
			gridBagchecks.weighty = 1;
			gridBagchecks.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getChecksBorderPanel(), gridBagchecks);
			gridBagWelcV.gridx = 0;
			gridBagWelcV.gridy = 3;
			gridBagWelcV.weightx = 1;
			gridBagWelcV.weighty = 1;
			gridBagWelcV.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getWelcomeBorderPanel(), gridBagWelcV);
			gridBagReminder.gridx = 0;
			gridBagReminder.gridy = 4;
			gridBagReminder.weightx = 1;
			gridBagReminder.weighty = 1;
			gridBagReminder.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getReminderBorderPanel(), gridBagReminder);
			gridBagNetworkDataExport.gridx = 0;
			gridBagNetworkDataExport.gridy = 3;
			gridBagNetworkDataExport.weightx = 1;
			gridBagNetworkDataExport.weighty = 1;
			gridBagNetworkDataExport.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getNetworkDataExportBorderPanel(), gridBagNetworkDataExport);
			gridBagECUDataExport.gridx = 0;
			gridBagECUDataExport.gridy = 3;
			gridBagECUDataExport.weightx = 1;
			gridBagECUDataExport.weighty = 1;
			gridBagECUDataExport.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getECUDataExportBorderPanel(), gridBagECUDataExport);
			gridBagEcuAddressInfo.gridx = 0;
			gridBagEcuAddressInfo.gridy = 1;
			gridBagEcuAddressInfo.weightx = 1;
			gridBagEcuAddressInfo.weighty = 1;
			gridBagEcuAddressInfo.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getEcuAddressBorderPanel(), gridBagEcuAddressInfo);
			gridBagmerging.gridx = 0;
			gridBagmerging.gridy = 2;
			gridBagmerging.weightx = 1;
			gridBagmerging.weighty = 1;
			gridBagmerging.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getMergingBorderPanel(), gridBagmerging);
			gridBagNumberOfElements.gridx = 0;
			gridBagNumberOfElements.gridy = 1;
			gridBagNumberOfElements.weightx = 1;
			gridBagNumberOfElements.weighty = 1;
			gridBagNumberOfElements.fill = GridBagConstraints.BOTH;
			selectiveContainerPanel.add(getNumberOfElementsBorderPanel(), gridBagNumberOfElements);
		}
		return selectiveContainerPanel;
	}
	
	/**
	 * Empties every view's graph, table model or content. Creating a view panel that does not yet
	 * exist is a side effect. The merging and detail panels are not touched here.
	 */
	public void clearAll(){
		getTopologyPanel().clearGraph();
		getSignalPathPanel().clearGraph();
		getReferencesPanel().getCheckResultsTableModel().clearRowObjects();
		getIdentifierPanel().getIdentifierTableModel().clearRows();
		getReminderPanel().getReminderTableModel().clearRows();
		getChecksPanel().clear();
		getNetworkExportPanel().getNetworkDataExportTableModel().clearRows();
		getECUExportPanel().getECUDataExportTableModel().clearRows();
		getEcuAddressInfoPanel().clear();
		getNumberOfElementsPanel().clear();
	}

	/**
	 * Called for every MainModel property change. Only "factory", "commit" and "delete" are acted
	 * on; other names are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName() == "factory"){
			initFactory((Factory)evt.getNewValue());
		}
		if (evt.getPropertyName() == "commit" || evt.getPropertyName() == "delete"){
			rebuildConfigTreeIfNeeded(evt);
		}
	}

	/**
	 * The tree is rebuilt only outside the MOST editor, and only while the detail panel searches
	 * for Configuration. Commits or deletes during other searches leave the tree unchanged.
	 */
	private void rebuildConfigTreeIfNeeded(PropertyChangeEvent evt) {
		if (ApplicationContext.isMOSTEditor()){
			return;
		}
		
		if (getSearchClass() != null
				&& getSearchClass() == Configuration.class) {
			initConfigTree(getFactory());
		}
	}

	/**
	 * Reads the search class from the detail panel, creating that panel if needed. A null result
	 * skips the rebuild.
	 */
	private Class<?> getSearchClass() {
		return getDetailPanel() != null?getDetailPanel().getSearchClass():null;
	}

	/**
	 * Resets the UI for a newly loaded factory. The panels are cleared first so data from the
	 * previous factory does not stay visible. A null factory returns to the welcome view.
	 */
	private void initFactory(Factory factory) {
		UIController.getUIController().clearAll();
		if (factory== null){
			openWelcomeView();
		}else{
			// MOST editor branch: the review tree pane is removed, and the factory goes to the
			// MOST-related views, including reminder and merging. The configuration tree is not
			// initialised.
			if(ApplicationContext.isMOSTEditor()){
				openMOSTMinorView();
				closeDetailViews();
				getDetailPanel().remRevTreePane();
				getDetailPanel().setFactory(factory);
				getReferencesPanel().setFactory(factory);
				getIdentifierPanel().setFactory(factory);
				getTopologyPanel().setFactory(factory);
				getSignalPathPanel().setFactory(factory);
				getChecksPanel().setFactory(factory);
				getReminderPanel().setFactory(factory);
				getMergingPanel().setFactory(factory);
			}else{
				// The detail panel gets the factory here before the user view opens, and again
				// after setRevTreePane swaps its panes.
				getDetailPanel().setFactory(factory);
				// The user comes from UIController's factory, not from the parameter. It decides
				// which task pane view openUserView builds.
				UserAsRole user = UIController.getUIController().getFactory().getUser();
				initConfigTree(factory);
				openUserView(user);
				closeDetailViews();
				getDetailPanel().setRevTreePane();
				getDetailPanel().setFactory(factory);
				getReferencesPanel().setFactory(factory);
				getIdentifierPanel().setFactory(factory);
				getTopologyPanel().setFactory(factory);
				getSignalPathPanel().setFactory(factory);
				getChecksPanel().setFactory(factory);
				getNetworkExportPanel().setFactory(factory);
				getECUExportPanel().setFactory(factory);
				getNumberOfElementsPanel().setFactory(factory);
				if(ApplicationContext.isMOSTEditor()){
					getMergingPanel().setFactory(factory);
				}
				// The reminder view receives the factory only when the user has review access.
				// Without that access it keeps its previous state, which clearAll already emptied.
				if(factory.hasAccess(UserAsRole.ROLE.Review)){
					getReminderPanel().setFactory(factory);
				}
				// The task pane is initialised last, after every view has received the new
				// factory.
				getTaskPane().initFactory(factory);
			}
		}
	}
	/**
	 * The task area is placed on the left and the view container on the right. Building the split
	 * pane creates both subtrees.
	 */
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getTaskBorderPanel(), getSelectiveContainerPanel());
			mainSplitPane.setName("mainSplitPane");
		}
		return mainSplitPane;
	}
	/**
	 * Returns a new empty border on each call, so no border instance is shared between panels.
	 */
	private Border createStandardBorder() {
		return BorderFactory.createEmptyBorder();
	}
	/**
	 * Created on first use. Within this class it is only handed to the detail panel and is not
	 * added to this page's own layout.
	 */
	public MainStatusBar getStatusBar() {
		if(mainStatusBar == null){
			mainStatusBar = new MainStatusBar();
			mainStatusBar.setName("mainStatusBar");
			mainStatusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 3));
		}
		return mainStatusBar;
	}
	
	/**
	 * A null configuration leaves the current tree selection unchanged.
	 */
	public void setContextConfig(Configuration cfg){
		
		if (cfg != null){
			getContextConfigTree().setSelectedConfiguration(cfg);
		}
	}
	
}
