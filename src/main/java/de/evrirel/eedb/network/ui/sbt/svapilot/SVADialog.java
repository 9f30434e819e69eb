/*
 * Runs an SVAContext state machine inside a dialog. Each public constructor first captures the
 * factory's configuration and clears transient cache data, then builds the context from a
 * requirement or a port connection. build() starts the machine with SVAStartState, and states swap
 * their panels into the two scroll panes through setContentPanel and setButtonPanel. open(RunMode)
 * records the run mode and either opens at once, opens after proveElementsExist passes, or only
 * sets the autorun result to ERROR. The cancel button, window closing and the Escape key all end
 * in the current state's cancelAction, and dispose restores the captured configuration unless the
 * run mode is AUTO.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.application.ResourceIDs;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext.RunMode;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAStartState;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Ein AbstractDialog, der für die SBT-E2E-Erweiterung verwendet wird
 * und an den eine bestimmte Operation übergeben wird, die ausgeführt werden soll
 */
public class SVADialog extends AbstractDialog {


    /**
     * Fixed 800x600 preferred size that both public constructors apply.
     */
    public static final Dimension PREFERRED_SIZE = new Dimension(800, 600);
    /**
     * Created in each public constructor after the private constructor has run; holds scenario,
     * run mode, current state and autorun result, and almost every method here reads it.
     */
    protected SVAContext context;
    protected Factory fct;
    /**
     * Configuration of the factory at creation time; resetConfig puts it back through
     * MainController, and it may be null.
     */
    protected Configuration oldCfg;

    /**
     * Created lazily by getScrollPane; setContentPanel replaces its viewport on every call.
     */
    private JScrollPane scrollPane;
    private JScrollPane buttonScrollPane;

    /**
     * Set at the end of dispose and checked by setVisible, so a disposed dialog can no longer be
     * shown or hidden.
     */
    private boolean disposed = false;


    /**
     * GUI text bundle for the messages shown by proveElementsExist.
     */
    public static final ResourceBundle RES_GUI = GUIResources.getBundle();

    /**
     * Erzeugt einen neuen SVADialog und einen daraus resultierenden Kontext, der die Rahmenelemente der Eingabe wie
     * Parameter, Datenstruktur und Konfiguration enth?lt und festlegt
     *
     * @param scenario  gew?nschte Aktion (bspw. PERFORM_ACTIVATION)
     * @param fct       aktuelle Factory
     * @param req       die verwendeten Requirementdaten
     */
    public SVADialog(SVAScenario scenario, Factory fct, AbstractPortRequirement req, boolean writeLog, Signal signal) {
        // Runs the private constructor first so fct and oldCfg are set and the cache is reset
        // before the context is built from them.
        this(fct);
        context = new SVAContext(this, req, fct, scenario, writeLog, signal);

        // The title comes after the context exists because getDefaultTitle reads the scenario from
        // it.
        setPreferredSize(PREFERRED_SIZE);
        setTitle(getDefaultTitle());

        configureWindowClosing();
    }

    /**
     * Erzeugt einen neuen SVADialog und einen daraus resultierenden Kontext, der die Rahmenelemente der Eingabe wie
     * Parameter, Datenstruktur und Konfiguration enth?lt und festlegt
     *
     * @param scenario  gew?nschte Aktion (bspw. PERFORM_ACTIVATION)
     * @param fct       aktuelle Factory
     * @param portConn  die ausgewählte Portverbindung
     */
    public SVADialog(Factory fct, PortConfigConnection portConn, SVAScenario scenario, boolean writeLog, Signal signal) {
        // Same order as the requirement constructor, but the context is built from the selected
        // port connection.
        this(fct);
        context = new SVAContext(this, portConn, fct, scenario, writeLog, signal);

        setPreferredSize(PREFERRED_SIZE);
        setTitle(getDefaultTitle());

        configureWindowClosing();
    }

    /**
     * Konstruktor, welcher die urspr?nglich global geladene Konfiguration ?bernimmt, um bei Abruch des Dialogs diese wiederherzustellen
     *
     * @param fct aktuelle Factory
     */
    private SVADialog(Factory fct) {
        // The parent frame comes from MainController; oldCfg keeps the factory's configuration so
        // it can be restored when the dialog is disposed.
        super(MainController.getDefaultParentStaticFrame());
        this.fct = fct;
        this.oldCfg = fct.getConfiguration();
        // Transient cache data is cleared on every dialog creation, before either context is
        // built.
        ElementCache.resetTransientData();
    }

    /**
     * Setzt die alte Konfiguration wieder, sofern welche beim Start gesetzt war
     */
    protected void resetConfig() {
        // With no configuration captured at creation, nothing is restored and the current global
        // configuration stays.
        if (oldCfg != null)
            MainController.getInstance().setConfiguration(oldCfg);
    }

    /** Titel, der für diesen Dialog verwendet wird */
    public String getDefaultTitle() {
        // The scenario's toString gives its display text, so PERFORM_ACTIVATION yields BusNet
        // SVAPilot "Aktivierung hinzufügen"; a null scenario yields empty quotes.
        return "BusNet SVAPilot \"" + (context.getScenario() == null ? "" : context.getScenario().toString()) + "\"";
    }

    @Override
    protected JComponent buildContent() {
        // One growing column; rows are a gap, a growing row for the state content, another gap,
        // and a default-height row for the buttons.
        JPanel content =
            new JPanel(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") },
                new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"),
                    FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
        content.setName("contentPanel");
        // Rows 2 and 4 hold the two scroll panes; rows 1 and 3 are the gaps.
        content.add(getScrollPane(), "1,2");
        content.add(getButtonScrollPane(), "1, 4");
        return content;
    }

    @Override
    protected HeaderPanel buildHeader() {
        // Header starts with the global product name, description and about icon; setHeader,
        // setHeaderTitle and setHeaderDescription overwrite these texts later.
        return new HeaderPanel(ApplicationContext.getGlobals().getProductName(), ApplicationContext.getGlobals()
            .getDescription(), ResourceUtils.getIcon(ResourceIDs.ABOUT_ICON));
    }

    /**
     * Lazy creation lets buildContent and setContentPanel share one instance whatever order they
     * are called in.
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setBorder(null);
            scrollPane.setName("scrollPane");
        }
        return scrollPane;
    }

    private JScrollPane getButtonScrollPane() {
        if (buttonScrollPane == null) {
            buttonScrollPane = new JScrollPane();
            buttonScrollPane.setBorder(null);
            buttonScrollPane.setName("buttonScrollPane");
        }
        return buttonScrollPane;
    }

    /**
     * The bar holds only the cancel button from createCancelButton; further buttons can be shown
     * through setButtonPanel.
     */
    protected JComponent buildButtonBar() {
        JPanel bar = ButtonBarFactory.buildCloseBar(createCancelButton());
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);

        return bar;
    }

    public void setHeader(String title, String desc) {
        setHeaderTitle(title);
        setHeaderDescription(desc);
    }

    public void setHeaderTitle(String title) {
        getHeaderPanel().setTitle(title);
    }

    public void setHeaderDescription(String desc) {
        getHeaderPanel().setDescription(desc);
    }

    @Override
    protected void resizeHook(JComponent dialogContent) {
        Resizer.ONE2ONE.resizeDialogContent(dialogContent);
    }

    @Override
    protected HeaderPanel getHeaderPanel() {
        // The cast holds because buildHeader returns a HeaderPanel.
        return (HeaderPanel) super.getHeaderPanel();
    }

    @Override
    public void build() {
        // super.build() creates the components first; only then is the start state set, so it
        // finds the scroll panes in place.
        super.build();
        context.setNextState(new SVAStartState(context));
    }

    /**
     * Setzt das anzuzeigende Panel im Panel und in der ScrollPane für das Anzeigen von Elementen
     *
     * @param panel das anzuzeigende Panel
     */
    public void setContentPanel(JPanel panel) {
        // A new viewport per call replaces the previously shown panel instead of adding to it.
        JViewport viewPort = new JViewport();
        viewPort.setName("viewPort");
        viewPort.setView(panel);
        getScrollPane().setViewport(viewPort);
    }

    /**
     * Same replacement as setContentPanel, for the button area.
     */
    public void setButtonPanel(JPanel panel) {
        JViewport viewPort = new JViewport();
        viewPort.setView(panel);
        getButtonScrollPane().setViewport(viewPort);
    }

    @Override
    protected JButton createCancelButton() {
        // Label from the dialog's resources, with "Cancel" as fallback text.
        JButton button = new JButton(getString("button.cancel.text", "Cancel"));

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The button does not close the dialog itself; the current state decides what
                // cancelling does.
                context.getCurrentState().cancelAction();
            }
        });

        return button;
    }


    /**
     * Changes only the context's scenario; the title set in the constructor is not updated.
     */
    public void setScenario(SVAScenario newScenario) {
        context.setScenario(newScenario);
    }


    /**
     * Checks in fixed order: ECU present, configuration present, modify rights on an existing
     * FBlock, an FBlock where the scenario needs one, processing modules on the ECU, and a
     * supported scenario for protection requirements. The first failure returns false, and showGUI
     * decides whether a message explains it. The ECU and configuration checks must stay before
     * getProcessingModules, which uses both.
     */
    private boolean proveElementsExist(boolean showGUI) {
        SVAScenario scenario = context.getScenario();
        if (context.getEcu() == null) {
            if (showGUI) {
                // The message names the ECU reference from the requirement.
                Object[] param = new Object[] { context.getRequirement().getEcuNameRef() };
                EEDBOptionPane.showDialog(1,
                    MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noECU"), param));
            }
            return false;
        }
        if (context.getConfiguration() == null) {
            if (showGUI) {
                // The message names the configuration reference from the port connection.
                Object[] param = new Object[] { context.getPortConn().getConfigNameRef() };
                EEDBOptionPane.showDialog(1,
                    MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noConfig"), param));
            }
            return false;
        }

        // Rights are checked only when an FBlock exists; a missing FBlock is handled by the next
        // check.
        if (context.getFBlock() != null
            && !context.getFBlock().isAllowedToModify(context.getFactory().getUser())) {
            if (showGUI) {
                Object[] param = new Object[] { context.getRequirement().getFBlockNameRef() };
                EEDBOptionPane.showDialog(1,
                    MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noRightsForPModule"), param));
            }
            return false;
        }

        if (context.getFBlock() == null) {
            // A missing FBlock is accepted except for REMOVE_DEACTIVATION and for protection
            // requirements.
            if (scenario == SVAScenario.REMOVE_DEACTIVATION || context.isProtectionRequirement()) {
                if (showGUI) {
                    EEDBOptionPane.showDialog(1,
                        RES_GUI.getString("SVAStartState.dialog.msg.noFBlock"));
                }
                return false;
            }
        }

        // Except for ADD_SIGNAL_TO_STRUCTURE, the ECU needs at least one processing module in the
        // configuration.
        if ((scenario != SVAScenario.ADD_SIGNAL_TO_STRUCTURE)
            && context.getEcu().getProcessingModules(context.getConfiguration()).isEmpty()) {
            if (showGUI) {
                Object[] param = new Object[] { context.getRequirement().getEcuNameRef() };
                EEDBOptionPane.showDialog(1,
                    MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noVModulesFound"), param));
            }
            return false;
        }

        if (context.isProtectionRequirement()) {
            // Protection requirements allow only PERFORM_ACTIVATION and REMOVE_ACTIVATION;
            // PERFORM_DEACTIVATION, for example, fails here.
            if (scenario != SVAScenario.PERFORM_ACTIVATION && scenario != SVAScenario.REMOVE_ACTIVATION) {
                if (showGUI) {
                    EEDBOptionPane.showDialog(1, "Aktion wird nicht unterstützt");
                }
                return false;
            }
        }


        // alles ok, dann einfach weitermachen

        return true;

    }


    @Override
    public void open() {
        // Opening without an argument means MANUAL mode.
        open(RunMode.MANUAL);
    }


    public void open(RunMode runMode) {
        // The run mode is stored first because the checks below and dispose read it.
        context.setRunMode(runMode);

        // With the alternative structure-search entry and any scenario but
        // ADD_SIGNAL_TO_STRUCTURE, the dialog opens without running proveElementsExist.
        if (context.isAlternatriveEntry4StrSearch() && context.getScenario() != SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
            super.open();
            return;
        }

        // In AUTO mode the checks show no messages and false is passed to super.open; if a check
        // fails the dialog is not opened and only the autorun result becomes ERROR.
        if (proveElementsExist(runMode != RunMode.AUTO)) {
            super.open(runMode != RunMode.AUTO);
            return;
        }
        else {
            // automatisierte Pr?fung absofort (auch fr zuk?nftige Schritte) nicht ok: Rückgabe
            context.setAutorunResult(SVAResult.ERROR);
        }

    }

    @Override
    public void setVisible(boolean b) {
        // After dispose every call is ignored, with true or false.
        if (!disposed)
            super.setVisible(b);
    }

    @Override
    public void dispose() {
        // In AUTO mode the configuration left by the run stays in place; otherwise the one
        // captured at creation is restored.
        super.dispose();
        if (context.getRunMode() != RunMode.AUTO)
            resetConfig();
        disposed = true;
    }

    /**
     * Closing Operationen festlegen
     */
    @Override
    protected void configureWindowClosing() {
        // DISPOSE_ON_CLOSE makes closing the window call the overridden dispose, which restores
        // the configuration.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The close request is passed to the current state only while the dialog is
                // visible.
                if (isVisible()) {
                    context.getCurrentState().cancelAction();
                }
            }
        });

        // register the escape key as "cancel"
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape also sets the inherited canceled flag, which the cancel button and window
                // closing do not.
                canceled = true;
                context.getCurrentState().cancelAction();
            }
        });
    }

    public final SVAContext getContext() {
        return context;
    }
}
