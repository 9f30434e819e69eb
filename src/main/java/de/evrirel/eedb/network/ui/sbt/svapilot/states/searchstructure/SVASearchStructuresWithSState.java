/*
 * Runs one wizard step that searches the message structures sent by processing modules and lets
 * the user pick one for the current signal, or continue another way. process first calls
 * searchStructures, which fills structuresListWithS through acceptStructure and
 * filterEntriesByCycleTime. It then lays out lazily built panels whose radio buttons, cycle-time
 * field and FuSi check box each rerun the search when they change. After each search,
 * updateContent shows either the error label or the result list and clears selStr. The list
 * selection listener sets selStr again, and the OK button hands it to the context as the chosen
 * MessageStructure. The footer buttons choose the next chain of wizard states, and processAuto
 * clicks OK when process reports a ready result.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIDetails;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVACreateStructureState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAPlaceSignalState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringEthState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringState;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.text.JIntegerValidatingField;
import de.tellevo.util.Assert;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SVASearchStructuresWithSState extends SVAState {
    /**
     * Sorted search hits. searchStructures clears and refills this list in place, so the field
     * keeps the same list object that getStrListPanel passes to ElementListDialog.
     */
    private List<MessageStructure> structuresListWithS = new ArrayList<MessageStructure>();

    private static final String SEARCH_STR_MSG = "Struktursuche für ";

    private static final String SEARCH_STR_SEP = "Struktursuche";

    private static final String CYCLE_TIME = "Zykluszeit";

    private static final String FUSI = "FuSi Vorhalt";

    private static final String GUIDANCE = "Vorhalt";

    private static final String RESULTS = "Ergebnisse";

    private static final String ICON_ERROR_PATH = "/Icons/error.gif";

    private JPanel labelPanel;

    private JLabel searchStrLabel;

    private JPanel searchStrPanel;

    private JComponent searchStrSeparator;

    private JLabel pModuleLabel;

    private JLabel sgLabel;

    private JRadioButton pModuleRButton;

    private JRadioButton sgRButton;

    private ButtonGroup ecuVModulButtonGroup;

    private JPanel cycleTimePanel;

    private javax.swing.JComponent cycleTimeSeparator;

    private JLabel cycleTimeLabel;

    private JLabel equalLabel;

    private JLabel greaterEqualLabel;

    private JLabel smallerEqualLabel;

    private JIntegerValidatingField cycleTimeTextField;

    private JRadioButton equalRButton;

    private JRadioButton greaterEqualRButton;

    private JRadioButton smallerEqualRButton;

    private ButtonGroup ineqButtonGroup;

    private JPanel guidancePanel;

    private javax.swing.JComponent guidanceSeparator;

    private JLabel fusiLabel;

    private JCheckBox fusiCheckBox;

    private JPanel resultsPanel;

    private javax.swing.JComponent resultsSeparator;

    private JPanel resultListSubPanel;

    private ElementListPanel strListPanel;

    /**
     * Detail view of the selected structure. It stays null until getResultListSubPanel builds it,
     * which is why the selection code checks it before use.
     */
    private CANMessageStructureUIDetails msgStrUI;

    /**
     * Structure currently chosen in the result list. The list listener sets it, and so does
     * process on a single hit; each search resets it to null, and the OK button stores it into the
     * context.
     */
    private MessageStructure selStr;

    private JLabel errorLabel;

    private JButton okButton;

    private JButton newStrButton;

    private JButton chooseStrButton;

    public SVASearchStructuresWithSState( SVAContext context ) {
        super(context);
    }

    @Override
    protected SVAResult process() {

        // The search runs before the layout is built. Its first call therefore creates the
        // buttons, field, check box and result panels lazily and sets the context's FuSi flag, and
        // the getters below return those same instances.
        searchStructures();

        JPanel mainPanel = new JPanel();

        mainPanel.setName("MainPanel");

        // @formatter:off
        FormLayout mainLayout = new FormLayout(
                new ColumnSpec[] {
                        ColumnSpec.decode("default:grow(1.0)") 
                },

                new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,                 // Label
                        FormFactory.RELATED_GAP_ROWSPEC,             // gap
                        FormFactory.DEFAULT_ROWSPEC,                 // Struktursuche
                        FormFactory.RELATED_GAP_ROWSPEC,             // gap
                        FormFactory.DEFAULT_ROWSPEC,                 // Zykluszeit
                        FormFactory.RELATED_GAP_ROWSPEC,             // gap
                        FormFactory.DEFAULT_ROWSPEC,                 // Vorhalt
                        FormFactory.RELATED_GAP_ROWSPEC,             // gap
                        FormFactory.DEFAULT_ROWSPEC,                 // Ergebnisse
                        FormFactory.RELATED_GAP_ROWSPEC             // gap                
                });
        // @formatter:on
        mainPanel.setLayout(mainLayout);

         // Content sits in the odd rows 1 to 9; the even rows of mainLayout are gaps.
         mainPanel.add(getLabelPanel(), new CellConstraints(1, 1)); 
         mainPanel.add(getStructSearchPanel(), new CellConstraints(1, 3)); 
         if( getCycleTimePanel() != null ) {
             mainPanel.add(getCycleTimePanel(), new CellConstraints(1, 5)); 
         }
         mainPanel.add(getGuidancePanel(), new CellConstraints(1, 7)); 
         mainPanel.add(getSearchResultPanel(), new CellConstraints(1, 9));

        String title = "Strukturen mit \"S\" am F-Block bzw. Steuergerät suchen";

        setHeader(title, "Bitte Maske für die Struktursuche anpassen");
        setContentPanel(mainPanel);

        // With a signal the footer offers new structure, OK and manual choice; without one the
        // inherited default buttons are used.
        if( getSignal() != null ) {
            setButtons(getNewStrButton(), getOkButton(), getChooseStrButton());
        }
        else {
            setButtons(true);
        }

        // Automatic completion is only tried when there is a signal and at least one hit;
        // otherwise the page waits for the user.
        if( getSignal() != null && !structuresListWithS.isEmpty() ) {
            if( structuresListWithS.size() == 1 ) {
                // With exactly one hit it is selected silently. selStr and OK are set here as well,
                // because the value may already be selected and then no selection event fires.
                getStrListPanel().getElementList()
                        .setSelectedValue(structuresListWithS.iterator()
                                .next(), false);
                selStr = structuresListWithS.iterator().next();
                getOkButton().setEnabled(true);
                if( msgStrUI != null ) {
                    msgStrUI.setModel(getFct().registerObject(selStr));
                }
                return OK;
            }
            else {
                // With several hits, processTodoSelections from the base class may pick one from
                // the list. If it reports success the step ends with OK; otherwise the user has to
                // choose.
                if( processTodoSelections(getStrListPanel().getElementList(), structuresListWithS,
                        false) ) {
                    return OK;
                }
                else {
                    return userInteractionNeeded(title, structuresListWithS);
                }
            }
        }
        else {
            // Reached without a signal or without hits, so an empty result also needs the user to
            // act.
            return userInteractionNeeded(title);
        }

    }

    @Override
    protected SVAResult processAuto() {
        // On a single hit, process has already selected it and enabled OK, so clicking OK here
        // stores selStr and sets the next state just as a user click would. Any other result is
        // passed through without a click.
        SVAResult result = process();
        if( result == OK ) {
            getOkButton().doClick(); // simulate click on OK
        }
        return result;
    }

    /**
     * Signalname
     * 
     * @return
     */
    private JPanel getLabelPanel() {
        if( labelPanel == null ) {
            labelPanel = new JPanel();
            labelPanel.setName("labelPanel");
            //@formatter:off
            labelPanel.setLayout(new FormLayout(new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC
                       },
                                                new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC
                       }));
            //@formatter:on
            labelPanel.add(getSearchStrLabel(), new CellConstraints(1, 1));
        }
        return labelPanel;
    }

    private Component getSearchStrLabel() {
        if( searchStrLabel == null ) {
            searchStrLabel = new JLabel();
            // Without a signal the heading shows only the prefix.
            String signalName = getSignal() != null ? getSignal().getName() : "";
            searchStrLabel.setName("searchStrLabel");
            searchStrLabel.setText(SEARCH_STR_MSG + signalName);

            Font font = searchStrLabel.getFont();
            // Builds a bold font of the same face and size from the label's current font.
            Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
            searchStrLabel.setFont(boldFont);
        }
        return searchStrLabel;
    }

    /**
     * Panel mit Inhalt: Struktursuche
     * 
     * @return
     */
    protected JPanel getStructSearchPanel() {
        if( searchStrPanel == null ) {
            searchStrPanel = new JPanel();
            searchStrPanel.setName("searchStrPanel");
            //@formatter:off
            searchStrPanel.setLayout(new FormLayout(new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("fill:25dlu"),
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("default:grow(1.0)")
                       },
                                                                    new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("default"),
                            FormFactory.DEFAULT_ROWSPEC
                       }));
            //@formatter:on
            searchStrPanel.add(getSearchStrSeparator(), new CellConstraints(1, 1, 9, 1));
            // Labels sit in columns 3 and 7 and the radio buttons in columns 5 and 9; the
            // separator above spans all nine columns.
            searchStrPanel.add(getPModuleLabel(), new CellConstraints(3, 3));
            searchStrPanel.add(getPModuleRButton(), new CellConstraints(5, 3));
            searchStrPanel.add(getSgLabel(), new CellConstraints(7, 3));
            searchStrPanel.add(getSgRButton(), new CellConstraints(9, 3));

            // The group is built only here, after getPModuleRButton has already decided which of
            // the two buttons starts selected. From then on, selecting one deselects the other.
            ecuVModulButtonGroup = new ButtonGroup();
            ecuVModulButtonGroup.add(getPModuleRButton());
            ecuVModulButtonGroup.add(getSgRButton());
        }
        return searchStrPanel;
    }

    private JRadioButton getSgRButton() {
        if( sgRButton == null ) {
            sgRButton = new JRadioButton();
            sgRButton.setName("sgCheckBox");
            // Starts unselected; getPModuleRButton selects it instead when no processing module is
            // current.
            sgRButton.setSelected(false);
            sgRButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    // Both radio buttons rerun the search, and searchStructures reads their state
                    // directly, so no value is passed.
                    searchStructures();
                }
            });
        }
        return sgRButton;
    }

    private Component getSgLabel() {
        if( sgLabel == null ) {
            sgLabel = new JLabel("SG");
            sgLabel.setName("sgLabel");
        }
        return sgLabel;
    }

    private JRadioButton getPModuleRButton() {
        if( pModuleRButton == null ) {
            pModuleRButton = new JRadioButton();
            pModuleRButton.setName("pModuleRButton");
            // Without a current processing module the F-Block choice is disabled, and the search
            // falls back to all modules of the ECU by selecting the SG button.
            if( context.getCurrentElement(ProcessingModule.class) == null ) {
                pModuleRButton.setEnabled(false);
                pModuleRButton.setSelected(false);
                getSgRButton().setSelected(true);
            }
            else {
                pModuleRButton.setSelected(true);
            }
            pModuleRButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    searchStructures();
                }
            });
        }
        return pModuleRButton;
    }

    private Component getPModuleLabel() {
        if( pModuleLabel == null ) {
            pModuleLabel = new JLabel("F-Block");
            pModuleLabel.setName("pModuleLabel");
            // Greyed out under the same condition that disables the F-Block radio button.
            if( context.getCurrentElement(ProcessingModule.class) == null ) {
                pModuleLabel.setEnabled(false);
            }
        }
        return pModuleLabel;
    }

    private Component getSearchStrSeparator() {
        if( searchStrSeparator == null ) {

            searchStrSeparator = DefaultComponentFactory.getInstance()
                    .createSeparator(SEARCH_STR_SEP);

            searchStrSeparator.setName("searchStrSeparator");
        }
        return searchStrSeparator;
    }

    /**
     * Panel mit Inhalt:Zykluszeit
     * 
     * @return
     */
    private JPanel getCycleTimePanel() {
        if( cycleTimePanel == null ) {
            cycleTimePanel = new JPanel();
            cycleTimePanel.setName("cycleTimePanel");
            //@formatter:off
            cycleTimePanel.setLayout(new FormLayout(
                        
                       new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("fill:65dlu"),
                            ColumnSpec.decode("fill:11dlu"),
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("fill:25dlu"),
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("fill:25dlu"),
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("default:grow(1.0)")
                       },

                       new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("default")
                       }));
            //@formatter:on
            cycleTimePanel.add(getCycleTimeSeparator(), new CellConstraints(1, 1, 17, 1));
            // Row 3 holds the label and field, followed by the three comparison labels and buttons
            // in pairs; the separator spans all 17 columns.
            cycleTimePanel.add(getCycleTimeLabel(), new CellConstraints(3, 3));
            cycleTimePanel.add(getCycleTimeTextField(), new CellConstraints(5, 3));
            cycleTimePanel.add(geEqualLabel(), new CellConstraints(7, 3));
            cycleTimePanel.add(getEqualRButton(), new CellConstraints(9, 3));
            cycleTimePanel.add(getGreaterEqualLabel(), new CellConstraints(11, 3));
            cycleTimePanel.add(getGreaterEqualRButton(), new CellConstraints(13, 3));
            cycleTimePanel.add(getSmallerEqualLabel(), new CellConstraints(15, 3));
            cycleTimePanel.add(getSmallerEqualRButton(), new CellConstraints(17, 3));

            // The three comparison buttons are exclusive, and acceptStructure treats any state
            // other than = or >= as <=.
            ineqButtonGroup = new ButtonGroup();
            ineqButtonGroup.add(getEqualRButton());
            ineqButtonGroup.add(getGreaterEqualRButton());
            ineqButtonGroup.add(getSmallerEqualRButton());
        }
        return cycleTimePanel;
    }

    private JRadioButton getSmallerEqualRButton() {
        if( smallerEqualRButton == null ) {
            smallerEqualRButton = new JRadioButton();
            smallerEqualRButton.setName("smallerEqualRButton");
            smallerEqualRButton.setSelected(false);
            smallerEqualRButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    searchStructures();
                }
            });
        }
        return smallerEqualRButton;
    }

    private Component getSmallerEqualLabel() {
        if( smallerEqualLabel == null ) {
            smallerEqualLabel = new JLabel("<=");
            smallerEqualLabel.setName("smallerEqualLabel");
        }
        return smallerEqualLabel;
    }

    private JRadioButton getGreaterEqualRButton() {
        if( greaterEqualRButton == null ) {
            greaterEqualRButton = new JRadioButton();
            greaterEqualRButton.setName("greaterEqualRButton");
            greaterEqualRButton.setSelected(false);
            greaterEqualRButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    searchStructures();
                }
            });
        }
        return greaterEqualRButton;
    }

    private Component getGreaterEqualLabel() {
        if( greaterEqualLabel == null ) {
            greaterEqualLabel = new JLabel(">=");
            greaterEqualLabel.setName("greaterEqualLabel");
        }
        return greaterEqualLabel;
    }

    private JRadioButton getEqualRButton() {
        if( equalRButton == null ) {
            equalRButton = new JRadioButton();
            equalRButton.setName("equalRButton");
            // Equality is the default comparison. Example: with the field at its default 0, a
            // triggering with cycle time 100 is rejected until the user changes the field or the
            // comparison.
            equalRButton.setSelected(true);
            equalRButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    searchStructures();
                }
            });
        }
        return equalRButton;
    }

    private Component geEqualLabel() {
        if( equalLabel == null ) {
            equalLabel = new JLabel("=");
            equalLabel.setName("equalLabel");
        }
        return equalLabel;
    }

    private JIntegerValidatingField getCycleTimeTextField() {
        if( cycleTimeTextField == null ) {
            cycleTimeTextField = new JIntegerValidatingField();
            BigDecimal cycleTime = null;
            // The port requirement's cycle time prefills the field only when the step is not
            // entered through the alternative entry and the requirement is a
            // CommunicationPortRequirement.
            if( !context.isAlternatriveEntry4StrSearch() && context.getPortConn()
                    .getPortRequirement() instanceof CommunicationPortRequirement ) {
                cycleTime = ((CommunicationPortRequirement) context.getPortConn()
                        .getPortRequirement()).getCycleTime();
            }
            // A missing cycle time becomes 0, and BigDecimal.intValue cuts a value such as 12.7
            // down to 12.
            cycleTimeTextField.setValue(cycleTime == null ? 0 : cycleTime.intValue());
            cycleTimeTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased( KeyEvent e ) {
                    // Every key release reruns the full search, so each typed digit refreshes the
                    // results.
                    searchStructures();
                }
            });
            cycleTimeTextField.setName("cycleTimeTextField");
        }
        return cycleTimeTextField;
    }

    private Component getCycleTimeLabel() {
        if( cycleTimeLabel == null ) {
            cycleTimeLabel = new JLabel(CYCLE_TIME);
            cycleTimeLabel.setName("cycleTimeLabel");
        }
        return cycleTimeLabel;
    }

    private Component getCycleTimeSeparator() {
        if( cycleTimeSeparator == null ) {

            cycleTimeSeparator = DefaultComponentFactory.getInstance().createSeparator(CYCLE_TIME);

            cycleTimeSeparator.setName("cycleTimeSeparator");
        }
        return cycleTimeSeparator;
    }

    /**
     * Panel mit Inhalt: Vorhalt
     * 
     * @return
     */
    private JPanel getGuidancePanel() {
        if( guidancePanel == null ) {
            guidancePanel = new JPanel();
            guidancePanel.setName("guidancePanel");
            //@formatter:off
            guidancePanel.setLayout(new FormLayout(new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("default:grow(1.0)")
                       },
                                                                         new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("default")
                       })); 
            //@formatter:on 
            guidancePanel.add(getGuidanceSeparator(), new CellConstraints(1, 1, 5, 1));
            guidancePanel.add(getFusiLabel(), new CellConstraints(3, 3));
            guidancePanel.add(getFusiCheckBox(), new CellConstraints(5, 3));
        }
        return guidancePanel;
    }

    private JCheckBox getFusiCheckBox() {
        if( fusiCheckBox == null ) {
            fusiCheckBox = new JCheckBox();
            fusiCheckBox.setName("fusiCheckBox");
            // FuSi starts on, and the context is set to match as soon as the box exists.
            // acceptStructure calls this getter, so the first search already sets the context
            // flag.
            fusiCheckBox.setSelected(true);
            context.setFuSi(true);
            fusiCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    // The context flag is updated before the new search, so both follow the box.
                    context.setFuSi(getFusiCheckBox().isSelected());
                    searchStructures();
                }
            });
        }
        return fusiCheckBox;
    }

    private Component getFusiLabel() {
        if( fusiLabel == null ) {
            fusiLabel = new JLabel(FUSI);
            fusiLabel.setName("fusiLabel");
        }
        return fusiLabel;
    }

    private Component getGuidanceSeparator() {
        if( guidanceSeparator == null ) {

            guidanceSeparator = DefaultComponentFactory.getInstance().createSeparator(GUIDANCE);
            guidanceSeparator.setName("guidanceSeparator");
        }
        return guidanceSeparator;
    }

    /**
     * Panel mit Inhalt: Ergebnisliste
     * 
     * @return
     */
    private JPanel getSearchResultPanel() {

        if( resultsPanel == null ) {
            resultsPanel = new JPanel();
            resultsPanel.setName("resultsPanel");
            //@formatter:off
            resultsPanel.setLayout(new FormLayout(new ColumnSpec[] {
                                ColumnSpec.decode("default:grow(1.0)")
                      },
                        new RowSpec[] {
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.RELATED_GAP_ROWSPEC,
                                RowSpec.decode("default:grow(1.0)")
                      }));
            //@formatter:on  
            resultsPanel.add(getResultsSeparator(), new CellConstraints(1, 1, 1, 1));
            // The error label and the result list share cell (1, 3); updateContent makes only one
            // of them visible, depending on whether there are hits.
            resultsPanel.add(getErrorLabel(), new CellConstraints(1, 3));
            resultsPanel.add(getResultListSubPanel(), new CellConstraints(1, 3));
        }
        return resultsPanel;
    }

    private JLabel getErrorLabel() {

        // The icon is loaded on every call, though it is applied only when the label is first
        // created.
        ImageIcon image = new ImageIcon(this.getClass().getResource(ICON_ERROR_PATH));
        if( errorLabel == null ) {
            String text = "Keine passende Struktur gefunden. Bitte Suchkriterien anpassen!";
            // Without a signal the label uses the shorter text, without the hint to adjust the
            // search criteria.
            if( getSignal() == null ) {
                text = "Keine passenden Strukturen gefunden.";
            }
            errorLabel = new JLabel(text);
            errorLabel.setName("errorLabel");
            errorLabel.setIcon(image);

        }
        return errorLabel;
    }

    private JPanel getResultListSubPanel() {

        if( resultListSubPanel == null ) {
            resultListSubPanel = new JPanel();
            resultListSubPanel.setName("ResultList");
            //@formatter:off
            resultListSubPanel.setLayout(new FormLayout(new ColumnSpec[] {
                                ColumnSpec.decode("default:grow(1.0)")
                      },
                        new RowSpec[] {
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.RELATED_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.RELATED_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.RELATED_GAP_ROWSPEC
                      }));
            //@formatter:on  

            msgStrUI = new CANMessageStructureUIDetails();
            msgStrUI.setName("MsgStrDetails");
            // Gets the same factory this state uses to register the selected structure before
            // passing it to setModel.
            msgStrUI.setFactory(getFct());

            JLabel selectStructTip = new JLabel();
            selectStructTip.setName("SelectStruct");
            selectStructTip.setText("Bitte eine Struktur auswählen");

            resultListSubPanel.add(selectStructTip, new CellConstraints(1, 1));
            resultListSubPanel.add(getStrListPanel(), new CellConstraints(1, 3));
            // Row 5 shows the bit view of the structure chosen in the list above it.
            resultListSubPanel.add(msgStrUI.getCANMessageStructureBitViewPanel(),
                    new CellConstraints(1, 5));

        }
        return resultListSubPanel;
    }

    private Component getResultsSeparator() {
        if( resultsSeparator == null ) {

            resultsSeparator = DefaultComponentFactory.getInstance().createSeparator(RESULTS);
            resultsSeparator.setName("resultsSeparator");
        }
        return resultsSeparator;
    }

    /**
     * searches the sent structures of the selected processing module(s) that match the search criteria
     */
    private void searchStructures() {
        try {
            // The wait cursor is stopped in finally, so a failing search does not leave it on.
            // updateContent runs only when the search finished without an exception.
            UIController.startWaiting(getDialog().getRootPane());

            // A set, so a structure reached through several signal transfers or modules is listed
            // once.
            Collection<MessageStructure> structuresWithS = new HashSet<MessageStructure>();

            Collection<ProcessingModule> modules = new HashSet<ProcessingModule>();

            // Both sources may add modules. With F-Block selected only the current processing
            // module is searched; with SG, all processing modules of the ECU in the active
            // configuration are searched.
            if( getPModuleRButton().isSelected() && context.getCurrentElement(ProcessingModule.class) != null ) {
                modules.add(context.getCurrentElement(ProcessingModule.class));
            }
            if( getSgRButton().isSelected() ) {
                modules.addAll(context.getEcu()
                        .getProcessingModules(getConfiguration()));
            }

            for( ProcessingModule module : modules ) {
                // Only transfers returned for the "SEND" query are considered, and each one's
                // structure is tested by acceptStructure.
                for( SignalTransfer signalTransfer : module.getSignalTransfers(getConfiguration(),
                        "SEND") ) {
                    if( acceptStructure(signalTransfer.getInfo()
                            .getStructure()) ) {
                        structuresWithS.add(signalTransfer.getInfo()
                                .getStructure());
                    }
                }
            }

            structuresListWithS.clear();
            structuresListWithS.addAll(structuresWithS);
            // Sorting uses the natural order of MessageStructure, so the shown order does not
            // depend on the set's iteration order.
            Collections.sort(structuresListWithS);

        }
        finally {
            UIController.stopWaiting(getDialog().getRootPane());
        }

        updateContent();
    }

    /**
     * Updates the content of the wizard page
     */
    private void updateContent() {

        // Each search drops the previous selection, because it may no longer be among the hits.
        selStr = null;

        // Since selStr was just cleared, OK ends up disabled here until the list listener reports
        // a new selection.
        getOkButton().setEnabled(!structuresListWithS.isEmpty() && (selStr != null));

        getNewStrButton().setVisible(getSignal() != null);

        getErrorLabel().setVisible(structuresListWithS.isEmpty());
        if( !structuresListWithS.isEmpty() ) {
            // The list model is refreshed only when there are hits; with none, the list panel is
            // hidden anyway.
            getStrListPanel().updateModel();
        }
        getResultListSubPanel().setVisible(!structuresListWithS.isEmpty());
    }

    /**
     * @param str
     * @return true if structure accepted
     */
    private boolean acceptStructure( MessageStructure str ) {
        // A current bus is required, because the cycle-time and LIN checks below read it.
        Assert.isTrue(context.getCurrentElement(Bus.class) != null);
        // A missing signal length is checked as 0.
        int signalSize = context.getSignalLength() == null ? 0 : context.getSignalLength()
                .intValue();

        // First gate: the structure must pass checkFreePositions4Length for the signal size, the
        // signal's Intel word type (taken as Intel without a signal) and the state of the FuSi
        // box.
        boolean accept = str.checkFreePositions4Length(signalSize,
                (getSignal() != null ? getSignal().isWordTypeIntel() : true), getFusiCheckBox()
                        .isSelected(), getConfiguration());

        if( !accept ) {
            return false;
        }

        // The triggering check runs only when the field has a value and the bus has message
        // triggerings. In that case its answer is final and the LIN check is skipped.
        if( searchCycleTime() ) {

            MessageTriggering t;

            t = ((BusWithMessageTriggerings) context.getCurrentElement(Bus.class)).findTriggeringFor(
                    getConfiguration(), getFct().registerObject(str));

            // If this bus has no triggering for the structure, the structure is rejected; a
            // triggering without a cycle time accepts it regardless of the field.
            if( t == null ) {
                return false;
            }
            else if( t.getCycleTime1(getConfiguration()) == null ) {
                return true;
            }
            else if( getEqualRButton().isSelected() ) {

                return t.getCycleTime1(getConfiguration())
                        .intValue() == getCycleTimeTextField().getValue()
                                .intValue();
            }
            else if( getGreaterEqualRButton().isSelected() ) {

                // Example: with triggering cycle time 100 and field value 50, the structure is
                // accepted with >= but rejected with = or <=.
                return t.getCycleTime1(getConfiguration())
                        .intValue() >= getCycleTimeTextField().getValue()
                                .intValue();
            }
            // Reached when neither = nor >= is selected, which in the three-button group means <=.
            return t.getCycleTime1(getConfiguration())
                    .intValue() <= getCycleTimeTextField().getValue()
                            .intValue();
        }
        // A LIN bus reaching this point needs at least one schedule entry for the structure that
        // passes the cycle-time filter.
        if( context.getCurrentElement(Bus.class) instanceof LINBus ) {
            LINBus linBus = (LINBus) context.getCurrentElement(Bus.class);
            Collection<ScheduleTableEntry> scheduleEntries = linBus.getScheduleEntriesForStruct(str,
                    getConfiguration());
            ScheduleTableEntry stEntry = filterEntriesByCycleTime(scheduleEntries);

            if( stEntry == null ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Vergleicht die Zykluszeiten der {@link ScheduleTableEntry} mit der eingegebenen Zykluszeit gemäß der
     * gewählten Vergleichsoption ("=", ">=" oder "<="). Ein Eintrag ohne Zykluszeit oder eine fehlende
     * Eingabe gilt als passend.
     * 
     * @param scheduleEntries
     * @return erster passender {@link ScheduleTableEntry} oder null
     */
    private ScheduleTableEntry filterEntriesByCycleTime( Collection<ScheduleTableEntry> scheduleEntries ) {

        // Entries are scanned in collection order and the first match wins. An empty collection
        // yields null, which makes acceptStructure reject the structure.
        for( ScheduleTableEntry scheduleTableEntry : scheduleEntries ) {

            // An entry without a cycle time, or an empty field, matches at once.
            if( scheduleTableEntry.getCycleTime() == null || getCycleTimeTextField().getValue() == null ) {
                return scheduleTableEntry;
            }

            // Example: with entries of 10 and 20 and field value 15, <= returns the 10 entry, >=
            // returns the 20 entry, and = returns none.
            if( getEqualRButton().isSelected() && scheduleTableEntry.getCycleTime()
                    .intValue() == getCycleTimeTextField().getValue()
                            .intValue() ) {
                return scheduleTableEntry;
            }
            else if( getGreaterEqualRButton().isSelected() && scheduleTableEntry.getCycleTime()
                    .intValue() >= getCycleTimeTextField().getValue()
                            .intValue() ) {
                return scheduleTableEntry;
            }
            else if( getSmallerEqualRButton().isSelected() && scheduleTableEntry.getCycleTime()
                    .intValue() <= getCycleTimeTextField().getValue()
                            .intValue() ) {
                return scheduleTableEntry;

            }

        }

        return null;
    }

    private boolean searchCycleTime() {
        // The triggering comparison applies only to buses implementing BusWithMessageTriggerings,
        // and acceptStructure relies on this test for its cast.
        return getCycleTimeTextField().getValue() != null && context.getCurrentElement(Bus.class) instanceof BusWithMessageTriggerings;
    }

    private JButton getOkButton() {
        if( okButton == null ) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            // Disabled until a structure is selected.
            okButton.setEnabled(false);
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Hands the selected structure to the context and continues with placing the
                    // signal, followed by editing its triggering.
                    context.setCurrentElement(MessageStructure.class, selStr);
                    context.setNextState(new SVAPlaceSignalState(context,
                            new SVAEditSignalTriggeringState(context)));
                }
            });

        }
        return okButton;
    }

    private JButton getNewStrButton() {
        if( newStrButton == null ) {
            newStrButton = new JButton("Neue Struktur");
            newStrButton.setName("NewStrButton");
            // Hidden until updateContent shows it, which happens only when a signal exists.
            newStrButton.setVisible(false);
            newStrButton.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent e ) {

                    // The new structure is created first. Its triggering is then set up, using the
                    // Ethernet variant when the registered current bus is an EthernetBus, and then
                    // the signal is placed and its triggering edited.
                    SVAReceiveElementsState state = (context
                            .getCurrentBusRegistered() instanceof EthernetBus)
                            ? new SVASetTriggeringEthState(context,
                                    new SVAPlaceSignalState(context,
                                            new SVAEditSignalTriggeringState(context)))
                            : new SVASetTriggeringState(context,
                                    new SVAPlaceSignalState(context,
                                            new SVAEditSignalTriggeringState(context)));

                    context.setNextState(new SVACreateStructureState(context, state));

                }
            });
        }
        return newStrButton;
    }

    private JButton getChooseStrButton() {
        if( chooseStrButton == null ) {
            chooseStrButton = new JButton("Struktur manuell auswählen");
            chooseStrButton.setName("chooseStrButton");
            chooseStrButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Offers every MessageStructure in the element cache, not just the search
                    // hits. SVACheckStructureHasPlaceState then checks the chosen structure before
                    // the signal is placed.
                    Collection<? extends Version> elements = ElementCache
                            .getElements(MessageStructure.class, getFct());
                    context.setNextState(new SVASelectElementsState(context, elements,
                            new SVACheckStructureHasPlaceState(context, elements,
                                    new SVAPlaceSignalState(context,
                                            new SVAEditSignalTriggeringState(context))),
                            false));
                }
            });
        }
        return chooseStrButton;
    }

    /**
     * list of structures with "S"
     */
    private ElementListPanel getStrListPanel() {
        if( strListPanel == null ) {
            // The dialog is used only to build the list panel. It receives the hit list field with
            // its configuration filter hidden and the context configuration mode.
            ElementListDialog d = new ElementListDialog(getDialog(), structuresListWithS, "", 0,
                    getFct().getUser(), false);
            d.setHideConfigFilter(true);
            d.setConfigMode(ConfigMode.CONTEXT);
            strListPanel = d.buildMainPanel();
            strListPanel.setBorder(null);
            strListPanel.setName("strListPanel");

            // This preselects a single hit when the panel is first built. The listener is
            // registered after this call, so it does not see this selection. process selects the
            // value again after the listener is in place and sets selStr itself.
            if( structuresListWithS.size() == 1 ) {
                strListPanel.getElementList()
                        .setSelectedValue(structuresListWithS.iterator()
                                .next(), false);
            }
            // Cells are drawn by StructWithParamsCellRenderer, which is given the wizard context.
            strListPanel.getElementList()
                    .setCellRenderer(new StructWithParamsCellRenderer(context));
            strListPanel.getElementList()
                    .getSelectionModel()
                    .addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged( ListSelectionEvent pEvent ) {

                    // Each selection change replaces selStr, enables OK only for a non-null
                    // selection, and shows the structure in the detail view once that view exists.
                    selStr = (MessageStructure) strListPanel.getElementList().getSelectedValue();
                    boolean enableOkButton = selStr != null;
                    getOkButton().setEnabled(enableOkButton);
                    if( msgStrUI != null ) {
                        msgStrUI.setModel(getFct().registerObject(selStr));
                    }

                }
            });

        }
        return strListPanel;
    }

    @Override
    protected Dimension getPreferredSize() {
        // Fixed preferred size, independent of how many hits are listed.
        return new Dimension(900, 760);
    }

    @Override
    public void cancelAction() {
        // Only the search-structure scenario without a signal passes false as the third end-state
        // flag; every other case passes true.
        if( context.getScenario() == SVAScenario.SEARCH_STRUCTURE && context.getSignal() == null ) {
            setEndState(false, false, false);
        }
        else {
            setEndState(false, false, true);
        }
    }
}
