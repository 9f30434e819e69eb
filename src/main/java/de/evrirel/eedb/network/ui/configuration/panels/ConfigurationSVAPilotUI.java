/*
 * Shows and edits the SVA-Pilot setting of one configuration, next to three filterable lists built
 * from cached port requirements and modification records. The components are built lazily by their
 * getters, and initialize lays them out once. setModel or setCfg registers the configuration,
 * syncs the pilot checkbox and calls updateListContent. updateListContent clears and refills all
 * three lists, and it runs again on every filter edit, limit toggle or spinner change.
 * updateListContent reads the stored configuration, so those listeners rely on setCfg having
 * stored a non-null one first. The item limit and the limit switch are static, so every instance
 * shares them.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.list.SortedListModel;
import de.tellevo.util.Assert;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConfigurationSVAPilotUI extends CaptionPanel {

    /**
     * Loaded once per class and read only for the right-hand label; ResourceBundle throws a
     * MissingResourceException if the key is absent when that label is first built.
     */
    private static ResourceBundle RES_GUI = ResourceBundle.getBundle("GUI");

    /**
     * Static and shared by all instances; the spinner starts at this value and writes back to it,
     * so it stays in the spinner's range of 100 to 10000.
     */
    private static int MAX_ITEMS = 500;
    /**
     * Static switch for the item limit; it sets the initial state of the limit checkbox and
     * whether the spinner is enabled.
     */
    private static boolean USE_LIMIT = false;

    /**
     * Holds the object returned by the factory's registerObject in setCfg, not necessarily the
     * object that was passed in; setSVAPilot and updateListContent both work on it.
     */
    private Configuration configuration;

    private JLabel leftLabel;
    private JLabel centerLabel;
    private JLabel rightLabel;

    private JTextField leftFilterTextField;
    private JTextField centerFilterTextField;
    private JTextField rightFilterTextField;

    private JScrollPane leftScrollPane;
    private JScrollPane centerScrollPane;
    private JScrollPane rightScrollPane;

    /**
     * Left and right lists hold port requirements, while the center list holds modification
     * records whose change text names a commit to SBT.
     */
    private JList<AbstractPortRequirement> leftList;
    private JList<AbstractPortRequirement> rightList;
    private JList<Modification4Version> centerList;

    private JCheckBox checkBoxSVAPilot;

    private JSpinner spinner;
    private JPanel spinnerPanel;

    private JSplitPane splitPane;

    private JPanel leftPanel;

    private JPanel centerPanel;
    private JPanel rightPanel;
    private JCheckBox checkBoxUseLimit;
    /**
     * Initializes a new ConfigurationSVAPilotUI.
     */
    public ConfigurationSVAPilotUI() {

        // initialize runs first and, through the lazy getters, creates every child component
        // before the panel's name is set.
        initialize();
        setName("ConfigurationSVAPilotUI");
    }

    private void initialize() {

        this.setCaption("SVA-Pilot");
        this.setPanelClassification(SVA_PILOT);
        this.setBorder(Borders.DIALOG_BORDER);
        // One growing column and five rows: checkbox, 10dlu gap, growing split pane, unrelated
        // gap, spinner panel; the add calls below use rows 1, 3 and 5 to match.
        this.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("10dlu"),
                RowSpec.decode("fill:default:grow(1.0)"), FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

        this.add(this.getCheckBoxSVAPilot(), new CellConstraints(1, 1));
        this.add(this.getSplitPane(), new CellConstraints(1, 3));
        this.add(this.getSpinnerPanel(), new CellConstraints(1, 5));

    }

    /**
     * Builds a nested split: the inner pane splits left and center evenly (0.5), and the outer
     * pane gives 0.666 of any extra width to that inner pair. With 300 px extra, the inner pair
     * gets about 200 (100 each) and the right panel about 100, so the three columns grow about
     * equally.
     */
    private JSplitPane getSplitPane() {
        if (this.splitPane == null) {
            JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.getLeftPanel(), this.getCenterPanel());
            sp.setName("splitPane1");
            sp.setBorder(null);
            sp.setResizeWeight(0.5d);
            this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sp, this.getRightPanel());
            this.splitPane.setName("splitPane");
            this.splitPane.setBorder(null);
            this.splitPane.setResizeWeight(0.666f);
            // The preferred size is taken from this panel's size at the moment the split pane is
            // first built.
            this.splitPane.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
        }
        return this.splitPane;
    }

    private JLabel getLeftLabel() {
        if (this.leftLabel == null) {
            this.leftLabel = new JLabel(" Alle SVA der Konfiguration: ");
            this.leftLabel.setName("leftLabel");
        }
        return this.leftLabel;
    }

    private JLabel getCenterLabel() {
        if (this.centerLabel == null) {
            this.centerLabel = new JLabel(" Bearbeitet und an SBT best\u00e4tigt:");
            this.centerLabel.setName("centerLabel");
        }
        return this.centerLabel;
    }

    private JLabel getRightLabel() {
        if (this.rightLabel == null) {
            this.rightLabel = new JLabel(" " + RES_GUI.getString("SVAMultiimportDialog.dialog.userInteractionNeeded"));
            this.rightLabel.setName("rightLabel");
        }
        return this.rightLabel;
    }

    protected JScrollPane getLeftScrollPane() {
        if (this.leftScrollPane == null) {
            this.leftScrollPane = new JScrollPane();
            this.leftScrollPane.setViewportView(this.getLeftList());
            this.leftScrollPane.setName("areaInProgressListPanel");
        }
        return this.leftScrollPane;
    }

    @SuppressWarnings("unchecked")
    private JList<AbstractPortRequirement> getLeftList() {
        if (this.leftList == null) {
            this.leftList = new JList<AbstractPortRequirement>();
            this.leftList.setName("areaInProgressList");
            this.leftList.setCellRenderer(new ElementListCellRenderer());
            // A SortedListModel with the date comparator keeps each element added later in
            // updateListContent in comparator order.
            SortedListModel<AbstractPortRequirement> model = new SortedListModel<AbstractPortRequirement>(SBTHelper.getPortRequirementDateComparator());
            this.leftList.setModel(model);
        }
        return this.leftList;
    }

    protected JScrollPane getCenterScrollPane() {
        if (this.centerScrollPane == null) {
            this.centerScrollPane = new JScrollPane();
            this.centerScrollPane.setViewportView(this.getCenterList());
            this.centerScrollPane.setName("finishedAndAcceptedPanel");
        }
        return this.centerScrollPane;
    }

    @SuppressWarnings("unchecked")
    private JList<Modification4Version> getCenterList() {
        if (this.centerList == null) {
            this.centerList = new JList<Modification4Version>();
            this.centerList.setName("finishedAndAcceptedList");
            // The renderer swaps the value for the trimmed commit text from getCommitedSVAText; a
            // value that is not a Modification4Version renders as an empty string, and every row
            // gets the CommunicationPortRequirement icon.
            this.centerList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                    String text = "";
                    if (value instanceof Modification4Version) {
                        text = getCommitedSVAText((Modification4Version) value);
                    }
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                    label.setIcon(ElementResources.getIcon(CommunicationPortRequirement.class));
                    return label;
                }
            });
            // getModComparator orders this list newest first.
            this.centerList.setModel(new SortedListModel<Modification4Version>(this.getModComparator()));
        }
        return this.centerList;
    }

    protected JScrollPane getRightScrollPane() {
        if (this.rightScrollPane == null) {
            this.rightScrollPane = new JScrollPane();
            this.rightScrollPane.setViewportView(this.getRightList());
            this.rightScrollPane.setName("userInteractionNeededPanel");
        }
        return this.rightScrollPane;
    }

    @SuppressWarnings("unchecked")
    private JList<AbstractPortRequirement> getRightList() {
        if (this.rightList == null) {
            this.rightList = new JList<AbstractPortRequirement>();
            this.rightList.setName("userInteractionNeededList");
            this.rightList.setCellRenderer(new ElementListCellRenderer());
            this.rightList.setModel(new SortedListModel<AbstractPortRequirement>(SBTHelper.getPortRequirementDateComparator()));
        }
        return this.rightList;
    }

    private JPanel getLeftPanel() {
        if (this.leftPanel == null) {
            this.leftPanel = this.createPanel(this.getLeftLabel(), this.getLeftFilterTextField(), this.getLeftScrollPane());
            this.leftPanel.setName("leftPanel");
        }
        return this.leftPanel;
    }

    private JPanel getCenterPanel() {
        if (this.centerPanel == null) {
            this.centerPanel = this.createPanel(this.getCenterLabel(), this.getCenterFilterTextField(), this.getCenterScrollPane());
            this.centerPanel.setName("centerPanel");
        }
        return this.centerPanel;
    }

    private JPanel getRightPanel() {
        if (this.rightPanel == null) {
            this.rightPanel = this.createPanel(this.getRightLabel(), this.getRightFilterTextField(), this.getRightScrollPane());
            this.rightPanel.setName("rightPanel");
        }
        return this.rightPanel;
    }

    /**
     * Builds a panel with the label on top, the filter field below and the list filling the rest.
     */
    private JPanel createPanel(JLabel label, JTextField filterTextField, JScrollPane scrollPane) {
        JPanel panel = new JPanel();
        // Rows are label, related gap, filter field, related gap and a growing list row; the cell
        // constraints below use rows 1, 3 and 5 to fill them.
        panel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)") }));
        panel.setName("panel");
        panel.add(label, new CellConstraints(1, 1, CellConstraints.FILL, CellConstraints.FILL));
        panel.add(filterTextField, new CellConstraints(1, 3, CellConstraints.FILL, CellConstraints.FILL));
        panel.add(scrollPane, new CellConstraints(1, 5, CellConstraints.FILL, CellConstraints.FILL));
        return panel;
    }

    private JCheckBox getCheckBoxSVAPilot() {
        if (this.checkBoxSVAPilot == null) {
            this.checkBoxSVAPilot = new JCheckBox("SVA-Pilot benutzen");
            this.checkBoxSVAPilot.setName("checkBoxSVAPilot");
            this.checkBoxSVAPilot.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    try {
                        // stopWaiting sits in finally, so the wait state ends even when
                        // setSVAPilot throws.
                        UIController.startWaiting(ConfigurationSVAPilotUI.this);
                        ConfigurationSVAPilotUI.this.setSVAPilot(ConfigurationSVAPilotUI.this.checkBoxSVAPilot.isSelected());
                    } finally {
                        UIController.stopWaiting(ConfigurationSVAPilotUI.this);
                    }
                }
            });
        }
        return this.checkBoxSVAPilot;
    }

    private JCheckBox getCheckBoxUseLimit() {
        if (this.checkBoxUseLimit == null) {
            this.checkBoxUseLimit = new JCheckBox("Maximale Anzahl Eintr\u00E4ge pro Liste:", USE_LIMIT);
            this.checkBoxUseLimit.setName("checkBoxUseLimit");
            this.checkBoxUseLimit.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Writing the static field makes the limit apply to every instance; the
                    // spinner is usable only while the limit is on, and the lists are rebuilt at
                    // once.
                    USE_LIMIT = ConfigurationSVAPilotUI.this.checkBoxUseLimit.isSelected();
                    ConfigurationSVAPilotUI.this.getMaxItemsSpinner().setEnabled(USE_LIMIT);
                    ConfigurationSVAPilotUI.this.updateListContent();
                }
            });
        }
        return this.checkBoxUseLimit;
    }

    private JPanel getSpinnerPanel() {
        if (this.spinnerPanel == null) {
            this.spinnerPanel = new JPanel();
            this.spinnerPanel.setName("spinnerPanel");
            this.spinnerPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC },
                    new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
            this.spinnerPanel.add(this.getCheckBoxUseLimit(), new CellConstraints(1, 1));
            this.spinnerPanel.add(this.getMaxItemsSpinner(), new CellConstraints(3, 1));
        }
        return this.spinnerPanel;
    }

    private JSpinner getMaxItemsSpinner() {
        if (this.spinner == null) {
            // Starts at the shared MAX_ITEMS, with a range of 100 to 10000 and a step of 100.
            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(MAX_ITEMS, 100, 10000, 100);
            this.spinner = new JSpinner(spinnerModel);
            this.spinner.setEnabled(USE_LIMIT);
            this.spinner.setName("spinner");
            ((JSpinner.DefaultEditor) this.spinner.getEditor()).getTextField().setEditable(false);
            this.spinner.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(final ChangeEvent e) {
                    JSpinner jSpinner = (JSpinner) e.getSource();
                    // Stores the new limit in the shared static and rebuilds the lists; the limit
                    // only affects them while USE_LIMIT is true.
                    MAX_ITEMS = ((Integer) jSpinner.getModel().getValue()).intValue();
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

            });
        }
        return this.spinner;
    }

    private JTextField getLeftFilterTextField() {
        if (this.leftFilterTextField == null) {
            this.leftFilterTextField = new JTextField();
            this.leftFilterTextField.setName("InProgressFilterTextField");
            // Every document change, such as each keystroke, rebuilds all three lists, not only
            // the left one; the other two filter fields behave the same way.
            this.leftFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }
            });
        }
        return this.leftFilterTextField;
    }

    private JTextField getCenterFilterTextField() {
        if (this.centerFilterTextField == null) {
            this.centerFilterTextField = new JTextField();
            this.centerFilterTextField.setName("finishedFilterTextField");
            this.centerFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }
            });
        }
        return this.centerFilterTextField;
    }

    private JTextField getRightFilterTextField() {
        if (this.rightFilterTextField == null) {
            this.rightFilterTextField = new JTextField();
            this.rightFilterTextField.setName("unfinishedFilterTextField");
            this.rightFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    ConfigurationSVAPilotUI.this.updateListContent();
                }
            });
        }
        return this.rightFilterTextField;
    }

    @Override
    public void setModel(final Object pObject) {

        // The argument is cast to Configuration, so any other type throws a ClassCastException.
        this.setCfg((Configuration) pObject);

    }

    /**
     * Clears all three models and refills them from the current configuration, its
     * sub-configurations and the element cache, applying each list's own filter text.
     */
    private void updateListContent() {
        this.clearLists();
        Collection<Configuration> cfgs = this.configuration.getAllSubConfigurations(true);
        Collection<AbstractPortRequirement> svas = ElementCache.getElements(AbstractPortRequirement.class, this.getFactory());
        int count = 0;
        for (AbstractPortRequirement sva : svas) {
            // Only port requirements that belong to one of the collected configurations are
            // counted or shown.
            if (sva.isInConfigurations(cfgs)) {
                // count is only incremented while USE_LIMIT is true, because of the short-circuit.
                // With MAX_ITEMS = 100, count goes from 0 to 100 without passing the test, so 101
                // in-configuration elements are handled and the loop breaks on the next one. The
                // limit counts candidates before filtering.
                if (USE_LIMIT && count++ > MAX_ITEMS) {
                    break;
                }
                // The left list takes every counted element whose name passes the left filter.
                if (this.isNotFilteredElement(this.getLeftFilterTextField().getText(), sva.getName())) {
                    ((SortedListModel<AbstractPortRequirement>) this.getLeftList().getModel()).addElement(sva);
                }
                if (sva.isTodo() && this.isNotFilteredElement(this.getRightFilterTextField().getText(), sva.getName())) {
                    ((SortedListModel<AbstractPortRequirement>) this.getRightList().getModel()).addElement(sva);
                }
            }
        }
        // The center list is filled from modification records and is not subject to the item
        // limit.
        for (Modification4Version commitedSVA : this.computeCommitedSVAs(cfgs)) {
            if (this.isNotFilteredElement(this.getCenterFilterTextField().getText(), commitedSVA.getChange())) {
                ((SortedListModel<Modification4Version>) this.getCenterList().getModel()).addElement(commitedSVA);
            }
        }
    }

    /**
     * Writes the flag to the configuration first, then to each cached port requirement that is
     * active in it; being active is a separate check from the membership test used for the lists.
     */
    private void setSVAPilot(final boolean enable) {
        this.getConfiguration().setUseSVAPilot(enable);
        for (AbstractPortRequirement sva : ElementCache.getElements(AbstractPortRequirement.class, this.getFactory())) {

            // only set to true or false if sva is effective in this configuration
            if (sva.isActive(this.getConfiguration())) {
                // The element is refreshed and then registered with the factory, and the flag is
                // set on the registered object; a null result is skipped.
                AbstractPortRequirement req = this.getFactory().refreshObject(sva);
                req = this.getFactory().registerObject(req);
                if (req != null) {
                    req.setUseSVAPilot(enable);
                }
            }
        }
    }

    private boolean isNotFilteredElement(final String filter, final String s) {
        // An empty filter lets every element through; otherwise ElementCache.matchesFilter decides
        // whether the name matches.
        return StringUtilities.isEmpty(filter) || ElementCache.matchesFilter(s, filter);
    }

    /**
     * Collects, across all given configurations, each modification whose change text starts with
     * the translated CommunicationPortRequirement name and ends with the literal commit suffix;
     * null change texts are skipped.
     */
    private List<Modification4Version> computeCommitedSVAs(final Collection<Configuration> cfgs) {
        List<Modification4Version> list = new ArrayList<Modification4Version>();
        String prefix = DiffResources.getTranslationForClass(CommunicationPortRequirement.class);
        for (Configuration cfg : cfgs) {
            for (Modification4Version mod : cfg.getModifications()) {
                String change = mod.getChange();
                if (change != null && change.startsWith(prefix)) {
                    if (change.endsWith("wurde an SBT commited")) {
                        list.add(mod);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Empties all three sorted models, so updateListContent always rebuilds from scratch.
     */
    private void clearLists() {
        ((SortedListModel<AbstractPortRequirement>) this.getLeftList().getModel()).clear();
        ((SortedListModel<AbstractPortRequirement>) this.getRightList().getModel()).clear();
        ((SortedListModel<Modification4Version>) this.getCenterList().getModel()).clear();
    }

    public void setCfg(final Configuration cfg) {
        // registerObject is called even for a null cfg, and its result replaces the stored
        // configuration.
        this.configuration = this.getFactory().registerObject(cfg);
        // With a null cfg, the checkbox and lists keep their previous contents.
        if (cfg != null) {
            // The checkbox is synced from the registered configuration rather than from the
            // argument.
            this.getCheckBoxSVAPilot().setSelected(this.getConfiguration().isUseSVAPilot());
            this.updateListContent();
        }
    }

    /**
     * @return the configuration
     */
    public Configuration getConfiguration() {
        return this.configuration;
    }

    @Override
    public void disableInput() {
        super.disableInput();
        // After the base class disables input, the three filter fields are made editable again so
        // the lists can still be filtered.
        this.getLeftFilterTextField().setEditable(true);
        this.getCenterFilterTextField().setEditable(true);
        this.getRightFilterTextField().setEditable(true);
    }

    /**
     * Sorts newest first by comparing the second date against the first: between an earlier and a
     * later record, the later one is placed first.
     */
    private Comparator<Modification4Version> getModComparator() {
        return new Comparator<Modification4Version>() {

            @Override
            public int compare(final Modification4Version o1, final Modification4Version o2) {
                // Both records and their dates must be non-null, or Assert rejects them during
                // sorting.
                Assert.isNotNull(o1);
                Assert.isNotNull(o2);
                Assert.isNotNull(o1.getDate());
                Assert.isNotNull(o2.getDate());
                return o2.getDate().compareTo(o1.getDate());
            }
        };
    }

    private String getCommitedSVAText(final Modification4Version mod) {
        String prefix = DiffResources.getTranslationForClass(CommunicationPortRequirement.class);
        String change = mod.getChange();
        // String.replace removes every occurrence of the prefix and of the suffix, then the result
        // is trimmed. For example, with prefix P, "P X wurde an SBT commited" becomes "X"; a null
        // change gives an empty string.
        return change != null ? change.replace(prefix, "").replace("wurde an SBT commited", "").trim() : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFactory(final Factory factory) {
        super.setFactory(factory);
        // The pilot checkbox is enabled only when a factory is set and it is not a baseline.
        this.getCheckBoxSVAPilot().setEnabled(factory != null && factory.isBaseline() == false);
    }
}
