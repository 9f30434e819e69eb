package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.businessobjects.global.LINBusMasterEntry;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row of the LIN bus master table: a read-only label with the ECU name, two editable text
 * fields and an export checkbox. Every row shares FORM_LAYOUT, so the columns of all rows line up.
 */
public class LINBusMasterEntryPanel extends JPanel {
	/**
	 * Seven columns: bus master, gap, master name, gap, bus name, gap, export flag. Only the two
	 * name columns grow when the row widens. The cell indices 1, 3, 5 and 7 in the constructor
	 * depend on this order.
	 */
	public static final FormLayout FORM_LAYOUT = new FormLayout("pref,10dlu,pref:grow,10dlu,pref:grow,10dlu,pref", "pref");

    /** Modelelement fuer diese Zeile. */
    protected final LINBusMasterEntry entry;

    /**
     * LINBusMasterEntry Panel erzeugen.
     *
     * @param entry das LINBusMasterEntry Objekt
     * @param panelController der Controller, der die Panels verwaltet
     */
    public LINBusMasterEntryPanel(LINBusMasterEntry entry, LINBusUILDF panelController) {
        // The entry must be non-null, because the getters below read from it as soon as the
        // components are built.
        this.entry = entry;
        this.panelControl = panelController;
        this.panelControl.setName("panelControl");
        // The shared static layout instance is set directly, so any change to FORM_LAYOUT affects
        // every row panel.
        final FormLayout layout = FORM_LAYOUT;
        setLayout(layout);

        final CellConstraints cc = new CellConstraints(9, 1, CellConstraints.CENTER, CellConstraints.CENTER);
        // The bus master label and the export checkbox are centred in their cells. The text fields
        // fill their columns.
        add(getBusMaster(), cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
        add(getBusMasterName(), cc.xy(3, 1));
        add(getBusName(), cc.xy(5, 1));
        add(getExportAktiv(), cc.xy(7, 1, CellConstraints.CENTER, CellConstraints.CENTER));

    }

    /**
     * Liefert das Label, das den Bus Master dieses Eintrages darstellt.
     *
     * @return Liefert das Label, das den Bus Master dieses Eintrages darstellt.
     *
     * @see #busmaster
     */
    public JLabel getBusMaster() {
        // Components are created lazily, once per panel. Later calls return the same instance, so
        // listeners are attached only once.
        if (busmaster == null) {
            busmaster = new JLabel();
            // getECU() must be non-null for the label to be built. The text is set once and does
            // not follow later changes to the ECU name.
            busmaster.setText(entry.getECU().getName());
            busmaster.setName("busmaster");
        }
        return busmaster;
    }

    /**
     * Liefert das Feld, das den Bus Master Namen dieses Eintrages darstellt.
     *
     * @return Liefert das Feld, das den Bus Master Namen dieses Eintrages darstellt.
     *
     * @see #busmastername
     */
    public JTextField getBusMasterName() {
        if (busmastername == null) {
            busmastername = new JTextField();
            busmastername.setText(entry.getBusMasterName());
            busmastername.setName("busmaster");
            // The model is written on every key release, so it always holds the current field
            // text. Text that changes without a key release, such as a paste by mouse, is not
            // copied to the model.
            busmastername.addKeyListener(new KeyAdapter() {
            	@Override
            	public void keyReleased(final KeyEvent e) {
                    entry.setBusMasterName(busmastername.getText());
            	}
            });
        }
        return busmastername;
    }

    /**
     * Liefert das Feld, das den Bus Name dieses Eintrages darstellt.
     *
     * @return Liefert das Feld, das den Bus Name dieses Eintrages darstellt.
     *
     * @see #busname
     */
    public JTextField getBusName() {
        if (busname == null) {
            busname = new JTextField();
            busname.setText(entry.getBusName());
            busname.setName("busname");
            // Same key-release write-back as the master name field, here for the bus name.
            busname.addKeyListener(new KeyAdapter() {
            	@Override
            	public void keyReleased(final KeyEvent e) {
                    entry.setBusName(busname.getText());
            	}
            });
        }
        return busname;
    }

    /**
     * Liefert die CheckBox Export Aktiv
     *
     * @return das Feld Export Aktiv.
     *
     * @see #exportAktiv
     */
    public JCheckBox getExportAktiv() {
        if (exportAktiv == null) {
            exportAktiv = new JCheckBox();
            // The initial state is read with the configuration registered in UIController. Clicks
            // write back through setExportAktiv without that argument.
            exportAktiv.setSelected(entry.isExportAktiv(UIController.getConfigurationRegistered()));
            exportAktiv.setName("exportAktiv");
            exportAktiv.addActionListener(new ActionListener() {				
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The model is updated before calculatePanelsEditability runs, so the
                    // recalculation sees the new export state.
                    entry.setExportAktiv(getExportAktiv().isSelected());
                    panelControl.calculatePanelsEditability();
                }
            });
        }
        return exportAktiv;
    }

    /** Feld das den Bus Master dieses Eintrages darstellt. Seine Aufgaben sind: Anzeige. */
    private JLabel busmaster;
    /** Feld das den Bus Master Namen dieses Eintrages darstellt. Seine Aufgaben sind: Anzeige, Ändern. */
    private JTextField busmastername;
    /** Feld das den Bus Name dieses Eintrages darstellt. Seine Aufgaben sind: Anzeige, Ändern. */
    private JTextField busname;
    /** CheckBox Export Aktiv. Seine Aufgaben sind: Anzeige, Ändern. */
    private JCheckBox exportAktiv;
    /** Panel Controller, der die Bearbeitbarkeit der Panels berechnet. */
    LINBusUILDF panelControl;
}
