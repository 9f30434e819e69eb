/*
 * Lets the user find the Ethernet frames that can carry one Ethernet PDU, pick one, or start
 * creating a new frame, as one step of a wizard driven by an SVAContext. process() must run first:
 * it takes the PDU and any frame the context now holds, runs searchFrames(), and builds the
 * content panel. Four radio buttons pick the search scope, and each click runs searchFrames()
 * again, which refills shownFrames and makes either the error panel or the frame list visible. A
 * double-click in the list or the "Neuer Frame" button sets the context's next state to a
 * placement state and passes this state along as the one to come back to. Subclasses supply the
 * sending ECU and two of the mode labels.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListPanel;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.tellevo.util.Assert;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Swing parts are built lazily and cached in the fields below, so each getter returns the same
 * component on every call.
 */
public abstract class SVAAbstractSearchEthFramesWithState extends SVAState
{
	protected static final String ICON_ERROR_PATH = "/Icons/error.gif";
	protected EthernetPDU ethPdu;
	/**
	 * Refilled in place by searchFrames() and never replaced, so it stays the same instance that
	 * was handed to the list dialog when the list panel was built.
	 */
	protected List<EthernetFrame> shownFrames;
	/**
	 * Frames chosen while this state is active. Each process() run first drops any frame whose
	 * PDUs no longer include ethPdu.
	 */
	protected Set<EthernetFrame> selectedFrames;
	protected JLabel searchFrameLabel;
	protected JPanel searchFramePanel;
	protected JComponent searchFrameSeparator;
	protected JLabel sgVlanLabel;
	protected JLabel sgLabel;
	protected JLabel vlanLabel;
	protected JLabel allLabel;
	protected JRadioButton sgVlanRButton;
	protected JRadioButton sgRButton;
	protected JRadioButton vlanRButton;
	protected JRadioButton allRButton;
	protected ButtonGroup buttonGroup;
	protected JButton okButton;
	protected JButton newFrameButton;
	protected JPanel resultsPanel;
	protected JComponent resultsSeparator;
	protected JLabel errorLabel;
	protected JPanel errorPanel;
	protected JPanel resultListSubPanel;
	protected ElementListPanel frameListPanel;
	/**
	 * Holds this state so the anonymous listeners can pass it on as the state that follows frame
	 * placement.
	 */
	protected final SVAState actualState = this;
	protected SVAState nextState;

	/**
	 * nextState is assigned only when the argument is non-null; otherwise the field keeps its
	 * default of null.
	 */
	public SVAAbstractSearchEthFramesWithState(SVAContext context, SVAState nextState)
	{
		super(context);
		this.shownFrames = new ArrayList<EthernetFrame>();
		this.selectedFrames = new HashSet<EthernetFrame>();
		if(nextState != null)
		{
			this.nextState = nextState;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected SVAResult process()
	{
		// Pruning happens before a new frame is added, so a frame taken from the context in this
		// same run is never removed here.
		updateSelectedFrames();
		// On the first run the PDU comes from the context's current Message, which must be an
		// EthernetPDU. On later runs, any EthernetFrame the context now holds is recorded as
		// selected, and the context's current Message is set back to this PDU.
		if(this.ethPdu == null && this.context.getCurrentElement(Message.class) != null)
		{
			final Message msg = this.context.getCurrentElement(Message.class);
			Assert.isTrue(msg instanceof EthernetPDU);
			this.ethPdu = (EthernetPDU) msg;
		}
		else if(this.context.getCurrentElement(EthernetFrame.class) != null)
		{
			final EthernetFrame frame = this.context.getCurrentElement(EthernetFrame.class);
			this.selectedFrames.add(frame);
			this.context.setCurrentElement(Message.class, this.ethPdu);
		}
		// Must run before the panels are built: it creates the radio buttons through their
		// getters, and with sgVlanRButton selected by default the first search covers the sending
		// ECU on the current bus.
		searchFrames();
		final JPanel mainPanel = new JPanel();
		mainPanel.setName("MainPanel");
		// One growing column. The rows are label, gap, search mask, gap, and results, and only the
		// results row grows vertically.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
		}, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"),
		}));

		mainPanel.add(getSearchFrameLabel(), new CellConstraints(1, 1));
		mainPanel.add(getFrameSearchPanel(), new CellConstraints(1, 3));
		mainPanel.add(getSearchResultPanel(), new CellConstraints(1, 5));

		final String title = "PDU-Verortung";
		setHeader(title, "Bitte Maske für die Framesuche anpassen");
		setContentPanel(mainPanel);
		setButtons(true, new JButton[] { getOkButton(), getNewFrameButton() });
		// The returned result comes from the base class, which waits for the user under this
		// title.
		return userInteractionNeeded(title);
	}

	/**
	 * Uses the iterator's remove, so frames can be dropped from the set while it is being walked.
	 */
	private void updateSelectedFrames()
	{
		for(final Iterator<EthernetFrame> iterator = this.selectedFrames.iterator(); iterator.hasNext();)
		{
			final EthernetFrame frame = iterator.next();
			if(!frame.getPDUs().contains(this.ethPdu))
			{
				iterator.remove();
			}
		}
	}

	private EthernetPDU getEthPdu()
	{
		return this.ethPdu;
	}

	/**
	 * Picks a source by radio button. "SG + VLAN" gives the sending ECU's frames restricted to the
	 * current bus, and "SG" gives the same with no bus restriction. "VLAN" gives the current bus's
	 * frames mapped to factory instances, and "Alle" gives every frame from the factory plus any
	 * selected frame whose id is null. If no button is selected, the list ends up empty.
	 */
	protected void searchFrames()
	{
		final Bus bus = this.context.getCurrentBusRegistered();
		// The bus must be an EthernetBus, because the VLAN and SG+VLAN branches cast it.
		Assert.isTrue(bus instanceof EthernetBus);
		try
		{
			// The finally block always clears the wait cursor, even if a read throws.
			// updateContent() is reached only when the search succeeds.
			UIController.startWaiting(getDialog().getRootPane());
			final Collection<EthernetFrame> framesList = new ArrayList<EthernetFrame>();
			if(this.getSgRButton().isSelected() || this.getSgVlanRButton().isSelected())
			{
				framesList.addAll(this.getSendingFrames(this.getSgVlanRButton().isSelected() ? (EthernetBus) bus : null));
			}
			else if(this.getVlanRButton().isSelected())
			{
				framesList.addAll(this.getListForDialog(((EthernetBus) bus).getFrames()));
			}
			else if(this.getAllRButton().isSelected())
			{
				framesList.addAll(this.context.getFactory().readAllObjects(EthernetFrame.class));
				for(final EthernetFrame frame : this.selectedFrames)
				{
					if(frame.getId() == null)
					{
						framesList.add(frame);
					}
				}
			}
			this.shownFrames.clear();
			this.shownFrames.addAll(framesList);
			// Collections.sort requires EthernetFrame to be Comparable, so the frames are shown in
			// their natural order.
			Collections.sort(this.shownFrames);
		}
		finally
		{
			UIController.stopWaiting(getDialog().getRootPane());
		}
		updateContent();
	}

	/**
	 * Supplies the ECU whose sent frames make up the SG-based search modes. getSendingFrames
	 * registers it with the factory before using it.
	 */
	protected abstract ECU getSendingEcu();

	/**
	 * A null bus means the search is not limited to one bus. Frames are collected from two sources
	 * into a HashSet, which removes duplicates: the structures of each processing module's "SEND"
	 * signal transfers, and the frames of Zu1Transformations. The result is then mapped to the
	 * factory's instances.
	 */
	protected Collection<EthernetFrame> getSendingFrames(final EthernetBus bus)
	{
		final Collection<EthernetFrame> list = new HashSet<EthernetFrame>();

		final Configuration cfg = this.context.getConfigurationRegistered();
		final ECU ecu = this.getFct().registerObject(getSendingEcu());
		if(ecu == null)
		{
			// If the ECU cannot be registered, the result is empty, and the search shows the error
			// panel.
			return Collections.emptyList();
		}
		final Collection<ProcessingModule> modules = ecu.getProcessingModules(cfg, bus);
		for(final ProcessingModule mod : modules)
		{
			// With a bus, only send transfers on that bus are asked for; without one, all send
			// transfers in the configuration are used.
			for(final SignalTransfer transfer : bus != null ? mod.getSignalTransfers(cfg, bus, "SEND") : //$NON-NLS-1$
					mod.getSignalTransfers(cfg, "SEND")) //$NON-NLS-1$
			{
				// Transfers without a structure contribute nothing. Non-Ethernet frames in a
				// structure are skipped.
				if(transfer.getStructure() != null)
				{
					for(final Frame frame : transfer.getStructure().getFrames(null))
					{
						if(frame instanceof EthernetFrame)
						{
							list.add((EthernetFrame) frame);
						}
					}
				}
			}
		}
		final Collection<TransformationModule> tModules = ecu.getTransformationModules(cfg, bus);
		for(final TransformationModule mod : tModules)
		{
			for(final Transformation trafo : mod.getTransformations(cfg))
			{
				// Only Zu1Transformations carry a frame that is considered; every other
				// transformation type is skipped.
				if(!(trafo instanceof Zu1Transformation))
				{
					continue;
				}
				final Zu1Transformation zu1trafo = (Zu1Transformation) trafo;
				final Frame frame = zu1trafo.getFrame();
				// With a bus given, the frame counts only if the transformation routes to that bus
				// for this ECU.
				if((frame instanceof EthernetFrame) && ((bus == null) || zu1trafo.getDestinationBusses(cfg, ecu).contains(bus)))
				{
					list.add((EthernetFrame) frame);
				}
			}
		}
		return getListForDialog(list);
	}

	/**
	 * Returns each factory frame that isSame() matches against some frame in the input list, so
	 * the dialog shows the factory's instances and not the objects it was given. It compares every
	 * factory frame against every input frame, and the HashSet keeps a frame once even if it
	 * matches several inputs.
	 */
	private Collection<EthernetFrame> getListForDialog(Collection<EthernetFrame> list)
	{
		final Collection<EthernetFrame> dialogList = new HashSet<EthernetFrame>();
		for(final EthernetFrame frame : this.getFct().readAllObjects(EthernetFrame.class))
		{
			for(final EthernetFrame registeredFrame : list)
			{
				if(frame.isSame(registeredFrame))
				{
					dialogList.add(frame);
				}
			}
		}
		return dialogList;
	}

	protected void updateContent()
	{
		// The list model is refreshed only when there is something to show. The error panel and
		// the list sub-panel always have opposite visibility, and both sit in the same cell of the
		// results panel.
		if(!this.shownFrames.isEmpty())
		{
			getFrameListPanel().updateModel();
		}
		getErrorPanel().setVisible(this.shownFrames.isEmpty());
		getResultListSubPanel().setVisible(!this.shownFrames.isEmpty());
	}

	/**
	 * The ElementListDialog is built only to get its main panel; the dialog itself is not shown.
	 * The panel reads shownFrames, and the configuration scope is set to CONTEXT.
	 */
	private ElementListPanel getFrameListPanel()
	{
		if(this.frameListPanel == null)
		{
			final ElementListDialog d = new ElementListDialog(getDialog(), this.shownFrames, "", 0, //$NON-NLS-1$
					this.getFct().getUser(), false);
			d.setConfigMode(ConfigMode.CONTEXT);
			editConfigFilterPanel(d);
			this.frameListPanel = d.buildMainPanel();
			this.frameListPanel.setBorder(null);
			this.frameListPanel.setName("frameListPanel");

			// Preselection happens only once, when the panel is first built, and only if the first
			// search found exactly one frame.
			if(this.shownFrames.size() == 1)
			{
				this.frameListPanel.getElementList().setSelectedValue(this.shownFrames.iterator().next(), false);
			}
			final ElementInConfigurationListCellRenderer cellRenderer = new ElementInConfigurationListCellRenderer();
			cellRenderer.setConfiguration(this.context.getConfiguration());
			this.frameListPanel.getElementList().setCellRenderer(cellRenderer);
			this.frameListPanel.getElementList().addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Only a left-button double-click on a selected EthernetFrame moves the wizard
					// on, to placing the PDU in that frame, with this state passed along.
					if(e.getButton() == MouseEvent.BUTTON1)
					{
						if(e.getClickCount() == 2)
						{
							if((SVAAbstractSearchEthFramesWithState.this.frameListPanel.getSelectedObject() != null))
							{
								if(SVAAbstractSearchEthFramesWithState.this.frameListPanel.getSelectedObject() instanceof EthernetFrame)
								{
									final EthernetFrame frame = (EthernetFrame) SVAAbstractSearchEthFramesWithState.this.frameListPanel.getSelectedObject();
									SVAAbstractSearchEthFramesWithState.this.context.setNextState(new SVAPlaceEthPduState(
											SVAAbstractSearchEthFramesWithState.this.context, frame, SVAAbstractSearchEthFramesWithState.this.actualState));
								}
							}
						}
					}
				}
			});
		}
		return this.frameListPanel;
	}

	/**
	 * Renames the two configuration scope buttons and gives the second one absolute bounds: x 135,
	 * y 0, width 170, height 18.
	 */
	private void editConfigFilterPanel(ElementListDialog d)
	{
		d.getMainPanel().getConfigFilterPanel().getConfigContextButton().setText("Konfigurationsgenau"); //$NON-NLS-1$
		d.getMainPanel().getConfigFilterPanel().getConfigAllButton().setText("Konfigurationsübergreifend"); //$NON-NLS-1$
		d.getMainPanel().getConfigFilterPanel().getConfigAllButton().setBounds(135, 0, 170, 18);
	}

	/**
	 * The top row holds the prompt and the next row holds the frame list, which grows. Building
	 * this panel also builds the list panel.
	 */
	public JPanel getResultListSubPanel()
	{
		if(this.resultListSubPanel == null)
		{
			this.resultListSubPanel = new JPanel();
			this.resultListSubPanel.setName("resultSubPanel");
			this.resultListSubPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
			}, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
			}));

			final JLabel selectFrameTip = new JLabel();
			selectFrameTip.setName("SelectFrame");
			selectFrameTip.setText("Bitte einen Frame auswählen");

			this.resultListSubPanel.add(selectFrameTip, new CellConstraints(1, 1));
			this.resultListSubPanel.add(getFrameListPanel(), new CellConstraints(1, 3));
		}
		return this.resultListSubPanel;
	}

	/**
	 * The error panel and the result sub-panel share cell (1, 3). updateContent() keeps exactly
	 * one of them visible.
	 */
	private JPanel getSearchResultPanel()
	{
		if(this.resultsPanel == null)
		{
			this.resultsPanel = new JPanel();
			this.resultsPanel.setName("resultsPanel");
			this.resultsPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"),
			}, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
			}));
			this.resultsPanel.add(getResultsSeparator(), new CellConstraints(1, 1, 1, 1));
			this.resultsPanel.add(getErrorPanel(), new CellConstraints(1, 3));
			this.resultsPanel.add(getResultListSubPanel(), new CellConstraints(1, 3));
		}
		return this.resultsPanel;
	}

	private Component getResultsSeparator()
	{
		if(this.resultsSeparator == null)
		{
			this.resultsSeparator = DefaultComponentFactory.getInstance().createSeparator("Ergebnisse");
			this.resultsSeparator.setName("resultsSeparator");
		}
		return this.resultsSeparator;
	}

	private JPanel getErrorPanel()
	{
		if(this.errorPanel == null)
		{
			this.errorPanel = new JPanel();
			this.errorPanel.setName("errorPanel");
			this.errorPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC, }));
			this.errorPanel.add(getErrorLabel(), new CellConstraints(1, 1));
		}
		return this.errorPanel;
	}

	private JLabel getErrorLabel()
	{
		// The path starts with a slash, so the icon is looked up from the classpath root.
		final ImageIcon image = new ImageIcon(this.getClass().getResource(ICON_ERROR_PATH));

		if(this.errorLabel == null)
		{
			final String text = "Keinen passenden Frame gefunden. Bitte Suchkriterien anpassen!";
			this.errorLabel = new JLabel(text);
			this.errorLabel.setName("errorLabel");
			this.errorLabel.setIcon(image);
		}
		return this.errorLabel;
	}

	private Component getSearchFrameLabel()
	{
		if(this.searchFrameLabel == null)
		{
			this.searchFrameLabel = new JLabel();
			// The text is fixed when the label is first built. If no PDU is known at that point,
			// the label shows only "Framesuche für ".
			final String pduName = this.getEthPdu() != null ? this.getEthPdu().getName() : "";
			this.searchFrameLabel.setName("searchFrameLabel");
			this.searchFrameLabel.setText("Framesuche für " + pduName);
			final Font font = this.searchFrameLabel.getFont();
			final Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
			this.searchFrameLabel.setFont(boldFont);
		}
		return this.searchFrameLabel;
	}

	protected JPanel getFrameSearchPanel()
	{
		if(this.searchFramePanel == null)
		{
			this.searchFramePanel = new JPanel();
			this.searchFramePanel.setName("searchFramePanel");
			// Seventeen columns: an empty first column, then label and radio-button pairs at
			// columns 3/5, 7/9, 11/13 and 15/17, with gap columns in between. The separator in the
			// first row spans all seventeen.
			this.searchFramePanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("fill:25dlu"),
					FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("fill:25dlu"),
					FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("fill:25dlu"),
					FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
			}, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("default"), FormFactory.DEFAULT_ROWSPEC, }));
			this.searchFramePanel.add(getSearchFrameSeparator(), new CellConstraints(1, 1, 17, 1));
			this.searchFramePanel.add(getSgVlanLabel(), new CellConstraints(3, 3));
			this.searchFramePanel.add(getSgVlanRButton(), new CellConstraints(5, 3));
			this.searchFramePanel.add(getSgLabel(), new CellConstraints(7, 3));
			this.searchFramePanel.add(getSgRButton(), new CellConstraints(9, 3));
			this.searchFramePanel.add(getvlanLabel(), new CellConstraints(11, 3));
			this.searchFramePanel.add(getVlanRButton(), new CellConstraints(13, 3));
			this.searchFramePanel.add(getAllLabel(), new CellConstraints(15, 3));
			this.searchFramePanel.add(getAllRButton(), new CellConstraints(17, 3));
			// Grouping makes the four buttons mutually exclusive. They may already exist from the
			// first searchFrames() call, and the lazy getters return those same instances.
			this.buttonGroup = new ButtonGroup();
			this.buttonGroup.add(getSgVlanRButton());
			this.buttonGroup.add(getSgRButton());
			this.buttonGroup.add(getVlanRButton());
			this.buttonGroup.add(getAllRButton());
		}
		return this.searchFramePanel;
	}

	private Component getSearchFrameSeparator()
	{
		if(this.searchFrameSeparator == null)
		{
			this.searchFrameSeparator = DefaultComponentFactory.getInstance().createSeparator("Framesuche ");
			this.searchFrameSeparator.setName("searchFrameSeparator");
		}
		return this.searchFrameSeparator;
	}

	protected JRadioButton getSgVlanRButton()
	{
		if(this.sgVlanRButton == null)
		{
			this.sgVlanRButton = new JRadioButton();
			this.sgVlanRButton.setName("sgVlanRButton");
			this.sgVlanRButton.setSelected(true);
			// The listener fires on every click, including a click on the button that is already
			// selected, and each time the search runs again for the newly selected scope.
			this.sgVlanRButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					searchFrames();
				}
			});
		}
		return this.sgVlanRButton;
	}

	/**
	 * Subclasses provide the label for the ECU-on-current-bus mode shown at column 3.
	 */
	protected abstract Component getSgVlanLabel();

	protected JRadioButton getSgRButton()
	{
		if(this.sgRButton == null)
		{
			this.sgRButton = new JRadioButton();
			this.sgRButton.setName("sgRButton");
			this.sgRButton.setSelected(false);
			this.sgRButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					searchFrames();
				}
			});
		}
		return this.sgRButton;
	}

	/**
	 * Subclasses provide the label for the ECU-only mode shown at column 7.
	 */
	protected abstract Component getSgLabel();

	protected JRadioButton getVlanRButton()
	{
		if(this.vlanRButton == null)
		{
			this.vlanRButton = new JRadioButton();
			this.vlanRButton.setName("vlanRButton");
			this.vlanRButton.setSelected(false);
			this.vlanRButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					searchFrames();
				}
			});
		}
		return this.vlanRButton;
	}

	private Component getvlanLabel()
	{
		if(this.vlanLabel == null)
		{
			this.vlanLabel = new JLabel("VLAN");
			this.vlanLabel.setName("sgLabel");
		}
		return this.vlanLabel;
	}

	protected JRadioButton getAllRButton()
	{
		if(this.allRButton == null)
		{
			this.allRButton = new JRadioButton();
			this.allRButton.setName("allRButton");
			this.allRButton.setSelected(false);
			this.allRButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					searchFrames();
				}
			});
		}
		return this.allRButton;
	}

	private Component getAllLabel()
	{
		if(this.allLabel == null)
		{
			this.allLabel = new JLabel("Alle");
			this.allLabel.setName("allLabel");
		}
		return this.allLabel;
	}

	private JButton getNewFrameButton()
	{
		if(this.newFrameButton == null)
		{
			this.newFrameButton = new JButton("Neuer Frame");
			this.newFrameButton.setName("newFrameButton");
			// Chains two states: first create a new EthernetFrame, then place the PDU with this
			// state passed along. When this state runs process() again, any EthernetFrame then
			// current in the context is added to selectedFrames.
			this.newFrameButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SVAAbstractSearchEthFramesWithState.this.context.setNextState(new SVACreateElementState(
							SVAAbstractSearchEthFramesWithState.this.context, EthernetFrame.class, new SVAPlaceEthPduState(
									SVAAbstractSearchEthFramesWithState.this.context, SVAAbstractSearchEthFramesWithState.this.actualState)));
				}
			});
		}
		return this.newFrameButton;
	}

	/**
	 * Created once and passed to setButtons in process() together with the new-frame button.
	 */
	protected JButton getOkButton()
	{
		if(this.okButton == null)
		{
			this.okButton = new JButton("OK");
			this.okButton.setName("OKButton");
			this.okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
			});
		}
		return this.okButton;
	}
}
