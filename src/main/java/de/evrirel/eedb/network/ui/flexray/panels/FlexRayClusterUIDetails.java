/*
 * Shows a FlexRay cluster's channel A, channel B and global parameter set as read-only name
 * fields, each with a "..." button that lets the user pick a different element. setModel hands the
 * cluster to setCluster, which fills the three fields from the cluster's references. The button
 * listeners go the other way: they write a chosen element into that same cluster and refresh the
 * matching field. Components are built lazily by their getters and cached in fields, and
 * initialize() places all of them in a five-column form grid when the panel is constructed. Both
 * paths read the cluster held in mCluster, so a cluster must be set before any button is used.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This panel displays the detail data of an FlexRayCluster.
 *
 *
 */

public class FlexRayClusterUIDetails extends CaptionPanel {

    /**
     * Lazily created components: each stays null until its getter first runs, and initialize()
     * calls every one of these getters during construction.
     */
    private JButton parameterButton;
    private JTextField parameterTextField;
    private JLabel parameterLabel;
    private JComponent parameterSeparator;
    private JButton channelBButton;
    private JButton channelAButton;
    private JTextField channelBTextField;
    private JTextField channelATextField;
    private JLabel kanalBLabel;
    private JLabel kanalALabel;

    /**
     * Lays out all components first and then names the panel itself, so a fully populated panel
     * exists before any model is set.
     */
    public FlexRayClusterUIDetails() {
        super();
        initialize();
        setName("FlexRayClusterUIDetails");
    }

    /**
     * Sets the model of this view.
     *
     * @param pObject The object representation of the model of this view.
     */
    @Override
    public void setModel(Object pObject) {
        // The cast throws ClassCastException for any non-null object that is not a FlexRayCluster,
        // while null passes through to setCluster.
        setCluster((FlexRayCluster) pObject);
    }

    /**
     * Method for variable mCluster.
     *
     * @return Returns mCluster.
     */
    protected FlexRayCluster getCluster() {
        return mCluster;
    }

    /**
     * To set an new cluster which is selected by the user. Also used by setModel(). NOTE: If you change anything in here also check
     * setModel().
     *
     * @param pCluster New cluster to be set.
     */
    protected final void setCluster(FlexRayCluster pCluster) {
        // Setting the same instance again does nothing, so the fields are not re-read even if that
        // cluster's channels or parameter changed in the meantime.
        if (mCluster != pCluster) {
            mCluster = pCluster;
            // For a null cluster, mCluster is cleared but the three text fields keep whatever
            // names they showed before.
            if (getCluster() != null) {
                // Kanal A
                if (getCluster().getFlexRayChannelA() != null) {
                    // A present channel is shown by its name, and an absent one clears the field
                    // with null text.
                    getChannelATextField().setText(getCluster().getFlexRayChannelA().getName());
                } else {
                    getChannelATextField().setText(null);
                }
                // Kanal B
                if (getCluster().getFlexRayChannelB() != null) {
                    // For a cluster with only channel A set, the first field shows A's name and
                    // this branch leaves the channel B field empty.
                    getChannelBTextField().setText(getCluster().getFlexRayChannelB().getName());
                } else {
                    getChannelBTextField().setText(null);
                }
                // Globaler Parametersatz
                if (getCluster().getParameter() != null) {
                    getParameterTextField().setText(getCluster().getParameter().getName());
                } else {
                    getParameterTextField().setText(null);
                }

            }
        }

    }
    /** current cluster */
    private FlexRayCluster mCluster;

    /**
     * This method initializes this
     */
    private void initialize() {
        setPanelClassification(DETAILS);
        setCaption("Details");
        setBorder(Borders.DIALOG_BORDER);
        // The columns are right-aligned labels, a gap, a text-field column that takes all extra
        // width, a gap, and then left-aligned buttons. Rows 1, 3, 5, 7 and 9 hold content and the
        // even rows are gaps. The paragraph gap before row 7 sets the channel block apart from the
        // parameter block.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"),
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("left:default"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
        final CellConstraints cc = new CellConstraints();
        // xyw(1, 1, 5) spans the separator across all five columns, including both gap columns.
        this.add(getChannelSeparator(), cc.xyw(1, 1, 5));
        this.add(getKanalALabel(), cc.xy(1, 3));
        this.add(getKanalBLabel(), cc.xy(1, 5));
        this.add(getChannelATextField(), cc.xy(3, 3));
        this.add(getChannelBTextField(), cc.xy(3, 5));
        this.add(getChannelAButton(), cc.xy(5, 3));
        this.add(getChannelBButton(), cc.xy(5, 5));
        // CellConstraints(1, 7, 5, 1) gives the same full-width span as xyw, one row high. The
        // two-argument form on the following lines places a component in a single cell.
        this.add(getParameterSeparator(), new CellConstraints(1, 7, 5, 1));
        this.add(getParameterLabel(), new CellConstraints(1, 9));
        this.add(getParameterTextField(), new CellConstraints(3, 9));
        this.add(getParameterButton(), new CellConstraints(5, 9));
    }

    private JComponent channelSeparator;

    protected JComponent getChannelSeparator() {
        // Each getter builds its component on the first call and returns the cached instance
        // afterwards, so initialize(), setCluster and the listeners all work on the same objects.
        if (channelSeparator == null) {
            channelSeparator = DefaultComponentFactory.getInstance().createSeparator("Kanäle");
            channelSeparator.setName("channelSeparator");
        }
        return channelSeparator;
    }

    protected JLabel getKanalALabel() {
        if (kanalALabel == null) {
            kanalALabel = new JLabel();
            kanalALabel.setText("Kanal A");
            kanalALabel.setName("kanalALabel");
        }
        return kanalALabel;
    }

    protected JLabel getKanalBLabel() {
        if (kanalBLabel == null) {
            kanalBLabel = new JLabel();
            kanalBLabel.setText("Kanal B");
            kanalBLabel.setName("kanalBLabel");
        }
        return kanalBLabel;
    }

    protected JTextField getChannelATextField() {
        if (channelATextField == null) {
            channelATextField = new JTextField();
            // The field is read-only, so the shown channel changes only through setCluster or the
            // button beside it.
            channelATextField.setEditable(false);
            channelATextField.setName("channelATextField");
        }
        return channelATextField;
    }

    protected JTextField getChannelBTextField() {
        if (channelBTextField == null) {
            channelBTextField = new JTextField();
            channelBTextField.setEditable(false);
            channelBTextField.setName("channelBTextField");
        }
        return channelBTextField;
    }

    protected JButton getChannelAButton() {
        if (channelAButton == null) {
            channelAButton = new JButton();
            channelAButton.setText("...");
            channelAButton.setToolTipText("Kanal A auswählen");
            channelAButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent pEvent) {
                    // The dialog lists FlexRayChannel elements from the panel's factory, and
                    // cancelling leaves both the cluster and the text field unchanged.
                    final ElementListDialog dialog = new ElementListDialog(getFactory(), FlexRayChannel.class, false);
                    dialog.open();
                    if (dialog.hasBeenCanceled()) {
                        return;
                    }
                    // The selection goes through the factory's registerObject and that result is
                    // cast to FlexRayChannel. The cluster is updated first; then the field shows
                    // the channel's name, or is cleared when the result is null.
                    final FlexRayChannel channel = (FlexRayChannel) getFactory().registerObject(dialog.getSelectedObject());
                    // getCluster() is dereferenced here, so a cluster has to be set before this
                    // button is pressed.
                    getCluster().setFlexRayChannelA(channel);
                    if (channel != null) {
                        getChannelATextField().setText(channel.getName());
                    } else {
                        getChannelATextField().setText(null);
                    }
                }
            });
            channelAButton.setName("channelAButton");
        }
        return channelAButton;
    }

    protected JButton getChannelBButton() {
        if (channelBButton == null) {
            channelBButton = new JButton();
            channelBButton.setText("...");
            channelBButton.setToolTipText("Kanal B auswählen");
            channelBButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent pEvent) {
                    // This follows the same flow as the channel A button, but the chosen channel
                    // is stored with setFlexRayChannelB and shown in the channel B field.
                    final ElementListDialog dialog = new ElementListDialog(getFactory(), FlexRayChannel.class, false);
                    dialog.open();
                    if (dialog.hasBeenCanceled()) {
                        return;
                    }
                    final FlexRayChannel channel = (FlexRayChannel) getFactory().registerObject(dialog.getSelectedObject());
                    getCluster().setFlexRayChannelB(channel);
                    if (channel != null) {
                        getChannelBTextField().setText(channel.getName());
                    } else {
                        getChannelBTextField().setText(null);
                    }
                }
            });
            channelBButton.setName("channelBButton");
        }
        return channelBButton;
    }

    protected JComponent getParameterSeparator() {
        if (parameterSeparator == null) {
            parameterSeparator = DefaultComponentFactory.getInstance().createSeparator("Globaler Parametersatz");
            parameterSeparator.setName("parameterSeparator");
        }
        return parameterSeparator;
    }

    protected JLabel getParameterLabel() {
        if (parameterLabel == null) {
            parameterLabel = new JLabel();
            parameterLabel.setText("Parameter");
            parameterLabel.setName("parameterLabel");
        }
        return parameterLabel;
    }

    protected JTextField getParameterTextField() {
        if (parameterTextField == null) {
            parameterTextField = new JTextField();
            // The field is read-only, so the parameter set is changed only through setCluster or
            // the parameter button.
            parameterTextField.setEditable(false);
            parameterTextField.setName("parameterTextField");
        }
        return parameterTextField;
    }

    protected JButton getParameterButton() {
        if (parameterButton == null) {
            parameterButton = new JButton();
            parameterButton.setText("...");
            parameterButton.setToolTipText("Parameter auswählen");
            parameterButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent pEvent) {
                    // Lists FlexRayClusterParameter elements instead of channels. Cancel,
                    // register, store and display then follow the channel buttons, with the result
                    // written through the cluster's setParameter.
                    final ElementListDialog dialog = new ElementListDialog(getFactory(), FlexRayClusterParameter.class, false);
                    dialog.open();
                    if (dialog.hasBeenCanceled()) {
                        return;
                    }
                    final FlexRayClusterParameter lParameter = (FlexRayClusterParameter) getFactory().registerObject(
                            dialog.getSelectedObject());
                    getCluster().setParameter(lParameter);
                    if (lParameter != null) {
                        getParameterTextField().setText(lParameter.getName());
                    } else {
                        getParameterTextField().setText(null);
                    }
                }
            });
            parameterButton.setName("parameterButton");
        }
        return parameterButton;
    }
}
