package com.jgoodies.uifextras.convenience;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.GradientBackgroundPanel;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DefaultAboutToolPanel extends JPanel 
{
    
    /**
     * Shown verbatim in the value column, so changing a displayed version means editing its
     * constant here.
     */
    private static final String MOST_DTD_VERSION = "6.05.3";
    private static final String AUTOSAR_XSD_VERSION = "3.2.0";
    private static final String BAP_XSD_VERSION = "1.3";
    private static final String BAP_DTD_VERSION = "0.32";
    private static final String FIBEX_PLUS_XSD_VERSION = "1.4";
    private static final String FIBEX_XSD_VERSION = "3.1.0";
    /**
     * Icon resource paths, passed together with this class to SwingResourceManager.getIcon.
     */
    private static final String ICON_AUDI_PATH = "/Icons/Audi-Logo-64.gif";
    private static final String ICON_TELLEVO_PATH = "/Icons/TellevoLogo_vertikal_farbe_sRGB_120.png";
    private static final String ICON_MOSTCO_PATH = "/Icons/MOSTCo.gif";
    private static final String ICON_AUTOSAR_PATH = "/Icons/AutosarLogo.png";
    
    /**
     * Cached components: each stays null until its getter first runs and is then reused on every
     * later call.
     */
    private JLabel bapXsdVersionLabel;
    private JLabel bapDtdVersionLabel;
    private JLabel bapXsdLabel;
    private JLabel bapDtdLabel;
    private JLabel fibexPlusXsdVersionLabel;
    private JLabel fibexPlusXsdTextLabel;
    private JLabel fibexXsdVersionLabel;
    private JLabel fibexXsdTextLabel;
    private JLabel audiIconLabel;
    private JLabel mostCoIconLabel;
    private JLabel tellevoIconLabel;
    private JLabel autosarIconLabel;
    private JPanel panel;
    private JLabel productLabel;
    private JTextArea copyrightLabel;
    private JLabel autosarXsdTextLabel;
    private JLabel autosarXsdVersionLabel;

    
    /**
     * Builds the whole panel eagerly, so every application-context lookup for the labels happens
     * at construction time.
     */
    public DefaultAboutToolPanel() {
        initialize();
    }
    
    /**
     * Created on the first call and cached, so the product text is read from the context only once
     * per panel.
     */
    private JLabel getProductLabel() {
        if (productLabel == null) {
            productLabel = UIFactory.createBoldLabel(ApplicationContext.getGlobals().getProductText());
        }
        return productLabel;
    }
    
    private JTextArea getCopyrightLabel() {
        if (copyrightLabel == null) {
            copyrightLabel = UIFactory.createMultilineLabel(getVersionText());
        }
        return copyrightLabel;
    }
    
    private void initialize() {
        FormLayout layout = new FormLayout(
            new ColumnSpec[] {
                ColumnSpec.decode("right:pref"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("left:pref:grow(1.0)"),
            },
            new RowSpec[] {
                FormFactory.PREF_ROWSPEC, //product
                FormFactory.PREF_ROWSPEC, //copyright
                RowSpec.decode("10dlu"),
                FormFactory.MIN_ROWSPEC,  //version
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //Java version
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //MOST dtd version
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //BAP dtd
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //BAP xsd
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //FIBEX
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //FIBEX+
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, //Autosar
                RowSpec.decode("top:4dlu:grow(1.0)"),
                FormFactory.DEFAULT_ROWSPEC, //Logos
            });
        
        // Preferred size is fixed in pixels, and the 14dlu border is taken from inside it before
        // the grid is laid out.
        setPreferredSize(new Dimension(533, 392));
        setBorder(Borders.DLU14_BORDER);
        setLayout(layout);
        // Row indices below must match the row specs above. A new name/value row needs one content
        // spec and one gap spec, and every later index shifts by two: a row inserted after JRE
        // would take row 8 and push MOST dtd to 10.
        CellConstraints cc = new CellConstraints();
        add(getProductLabel(), cc.xyw(1, 1, 3));
        add(getCopyrightLabel(), cc.xyw(1, 2, 3));
        add(new JLabel("Version"), cc.xy(1, 4));
        add(new JLabel(ApplicationContext.getGlobals().getFullVersion()), cc.xy(3, 4));
        add(new JLabel("JRE"), cc.xy(1, 6));
        // Shows the JRE actually running the panel, read from the java.version system property at
        // construction.
        add(new JLabel(System.getProperty("java.version")), cc.xy(3, 6));
        add(new JLabel("MOST dtd"), cc.xy(1, 8));
        add(new JLabel(MOST_DTD_VERSION), cc.xy(3, 8));
        add(getBapDtdTextLabel(), new CellConstraints(1, 10));
        add(getBapDtdVersionLabel(), new CellConstraints(3, 10));
        add(getBapXsdTextLabel(), new CellConstraints(1, 12));
        add(getBapXsdVersionLabel(), new CellConstraints(3, 12));
        add(getFibexXsdTextLabel(), new CellConstraints(1, 14));
        add(getFibexXsdVersionLabel(), new CellConstraints(3, 14));
        add(getFibexPlusXsdTextLabel(), new CellConstraints(1, 16));
        add(getFibexPlusXsdVersionLabel(), new CellConstraints(3, 16));
        add(getAutosarXsdTextLabel(), new CellConstraints(1, 18));
        add(getAutosarXsdVersionLabel(), new CellConstraints(3, 18));
        // Logo strip spans columns 1 to 3 in the last row, below the growing spacer row.
        add(getPanel(), new CellConstraints(1, 20, 3, 1)); 
    }
    
    /**
     * The button's action closes the window that contains this panel. The cast requires that
     * window to be an AbstractDialog, so using the panel in another window makes a click throw
     * ClassCastException, and a panel with no window ancestor throws NullPointerException.
     */
    protected JButton createShowLicenseButton() {
        JButton button = new JButton("Show License");
        button.setMnemonic('S');
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((AbstractDialog) SwingUtilities.getWindowAncestor(DefaultAboutToolPanel.this)).close();
            }
        });
        return button;
    }

    /**
     * Subclasses can override getAcknowledgementsText to change the text while keeping this
     * plain-label component.
     */
    protected JComponent buildAcknowledgementsPanel() {
        return UIFactory.createPlainLabel(getAcknowledgementsText());
    }
    
    protected String getAcknowledgementsText() {
        return ResourceUtils.getString("aboutDialog.acknowledgements.text");
    }
    
    private String getVersionText() {
        String webAddress = ApplicationContext.getGlobals().getVendorURL();        
        try {
            URL url = new URL(webAddress);
            webAddress = url.getHost();
        } catch (MalformedURLException e) {
            Logger.getLogger("About").warning("Malformed vendor URL" + webAddress);
        }
        String copyright = ApplicationContext.getGlobals().getFullCopyright();
        return "Copyright " + copyright + ", " + webAddress;
    }
    
    /**
     * Lazily builds the logo strip on a gradient-background panel. It has three equally growing,
     * centred columns separated by related gaps, and one growing row that centres its content
     * vertically. The three logo labels take columns 1, 3 and 5.
     */
    protected JPanel getPanel() {
        if (panel == null) {
            panel = new GradientBackgroundPanel();
            panel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        ColumnSpec.decode("center:default:grow"),
                        FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("center:default:grow"),
                        FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("center:default:grow"),
                    },
                    new RowSpec[] {
                        RowSpec.decode("center:default:grow"),
                    }));
            panel.add(getAudiIconLabel(), new CellConstraints(1, 1));
            panel.add(getMostCoIconLabel(), new CellConstraints(3, 1));
            panel.add(getTellevoIconLabel(), new CellConstraints(5, 1));
        }
        return panel;
    }
    
    /**
     * Icon-only label: the image is fetched once, when the label is first created, and the cached
     * label is returned afterwards.
     */
    protected JLabel getTellevoIconLabel() {
        if (tellevoIconLabel == null) {
            tellevoIconLabel = new JLabel();
            tellevoIconLabel.setIcon(SwingResourceManager.getIcon(getClass(), ICON_TELLEVO_PATH));
        }
        return tellevoIconLabel;
    }
    
    protected JLabel getMostCoIconLabel() {
        if (mostCoIconLabel == null) {
            mostCoIconLabel = new JLabel();
            mostCoIconLabel.setIcon(SwingResourceManager.getIcon(getClass(), ICON_MOSTCO_PATH));
        }
        return mostCoIconLabel;
    }
    
    protected JLabel getAudiIconLabel() {
        if (audiIconLabel == null) {
            audiIconLabel = new JLabel();
            audiIconLabel.setIcon(SwingResourceManager.getIcon(getClass(), ICON_AUDI_PATH));
            // Puts any text below the icon; this label is given no text here, so the setting only
            // matters if a caller adds one.
            audiIconLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        }
        return audiIconLabel;
    }
    
    protected JLabel getAutosarIconLabel() {
        if (autosarIconLabel == null) {
            autosarIconLabel = new JLabel();
            autosarIconLabel.setIcon(SwingResourceManager.getIcon(getClass(), ICON_AUTOSAR_PATH));
        }
        return autosarIconLabel;
    }
    
    /**
     * Each text/version label pair follows the same lazy pattern: create it on the first call, set
     * fixed text, cache it.
     */
    protected JLabel getFibexXsdTextLabel() {
        if (fibexXsdTextLabel == null) {
            fibexXsdTextLabel = new JLabel();
            fibexXsdTextLabel.setText("FIBEX xsd");
        }
        return fibexXsdTextLabel;
    }
    
    protected JLabel getFibexXsdVersionLabel() {
        if (fibexXsdVersionLabel == null) {
            fibexXsdVersionLabel = new JLabel();
            fibexXsdVersionLabel.setText(FIBEX_XSD_VERSION);
        }
        return fibexXsdVersionLabel;
    }
    
    protected JLabel getFibexPlusXsdTextLabel() {
        if (fibexPlusXsdTextLabel == null) {
            fibexPlusXsdTextLabel = new JLabel();
            fibexPlusXsdTextLabel.setText("FIBEX+ xsd");
        }
        return fibexPlusXsdTextLabel;
    }
    
    protected JLabel getFibexPlusXsdVersionLabel() {
        if (fibexPlusXsdVersionLabel == null) {
            fibexPlusXsdVersionLabel = new JLabel();
            fibexPlusXsdVersionLabel.setText(FIBEX_PLUS_XSD_VERSION);
        }
        return fibexPlusXsdVersionLabel;
    }
    
    protected JLabel getBapDtdTextLabel() {
        if (bapDtdLabel == null) {
            bapDtdLabel = new JLabel();
            bapDtdLabel.setText("BAP dtd");
        }
        return bapDtdLabel;
    }
    
    protected JLabel getBapXsdTextLabel() {
        if (bapXsdLabel == null) {
            bapXsdLabel = new JLabel();
            bapXsdLabel.setText("BAP xsd");
        }
        return bapXsdLabel;
    }
    
    protected JLabel getBapDtdVersionLabel() {
        if (bapDtdVersionLabel == null) {
            bapDtdVersionLabel = new JLabel();
            bapDtdVersionLabel.setText(BAP_DTD_VERSION);
        }
        return bapDtdVersionLabel;
    }
    
    protected JLabel getBapXsdVersionLabel() {
        if (bapXsdVersionLabel == null) {
            bapXsdVersionLabel = new JLabel();
            bapXsdVersionLabel.setText(BAP_XSD_VERSION);
        }
        return bapXsdVersionLabel;
    }

    /**
     * Private, unlike the other text/version getters, so subclasses cannot replace the two labels
     * in this row.
     */
    private JLabel getAutosarXsdTextLabel() {
        if (autosarXsdTextLabel == null) {
            autosarXsdTextLabel = new JLabel();
            autosarXsdTextLabel.setText("Autosar xsd");
        }
        return autosarXsdTextLabel;
    }
    
    private JLabel getAutosarXsdVersionLabel() {
        if (autosarXsdVersionLabel == null) {
            autosarXsdVersionLabel = new JLabel();
            autosarXsdVersionLabel.setText(AUTOSAR_XSD_VERSION);
        }
        return autosarXsdVersionLabel;
    }
}
