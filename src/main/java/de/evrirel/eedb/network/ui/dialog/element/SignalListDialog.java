/*
 * List dialog over Signal objects that lets several signals be chosen and inserted into the
 * message structure behind a CANMessageStructureTableModel. The content is the inherited main
 * panel plus a bar holding a choose button and a close button. Choosing calls doApply, which does
 * not close the dialog, so the user can insert several times. doApply registers each selected
 * signal with the factory and adds it to the table, asking first when the structure already holds
 * it.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.can.subpanels.CANMessageStructureTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class SignalListDialog extends ElementListDialog
{
    private final CANMessageStructureTableModel tableModel;

    // Instance Creation ********************************************************

    public SignalListDialog(
            final Frame owner,
            final Factory factory,
            final CANMessageStructureTableModel tableModel)
    {
        // Multiple-interval selection lets a single choose action insert several signals.
        super(owner, factory, Signal.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
        this.tableModel = tableModel;
        setName("SignalListDialog");
    }

    // Building *****************************************************************

    @Override
    public JPanel buildContent()
    {
        final JPanel content = new JPanel(new BorderLayout());
        content.setName("contentPanel");
        content.add(buildMainPanel(), BorderLayout.CENTER);
        // Replaces the usual button bar with the choose and close buttons.
        content.add(buildButtonBarWithChooseClose(), BorderLayout.SOUTH);
        return content;
    }

    protected JComponent buildButtonBarWithChooseClose()
    {
        final JPanel bar = ButtonBarFactory.buildRightAlignedBar(
                                                  new JButton[] {
                                                          createChooseButton(),
                                                          createCloseButton(true)
                                                  });
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return bar;
    }

    protected JButton createChooseButton()
    {
        final JButton button = new JButton("Auswählen");
        button.setName("chooseButton");
        button.addActionListener(new ActionListener()
                {
                   
                    public void actionPerformed(final ActionEvent e)
                    {
                        doApply();
                    }
                });
        return button;
    }

    // Actions ******************************************************************

    @Override
    public void doApply()
    {
        // The structure's signals are fetched once, before any row is added in this pass.
        final Collection signals = tableModel.getMessageStructure().getSignals();
        final Iterator objectIter = getSelectedObjects().iterator();
        while (objectIter.hasNext())
        {
            final Signal signal = (Signal)objectIter.next();
            // Registering first means the duplicate check and the inserted row both use the object
            // the factory returns rather than the listed one.
            final Signal registeredSignal = getFactory().registerObject(signal);
            // The question appears only for a signal already in the structure. Yes inserts it
            // again; No or closing the box skips just that signal, and the loop goes on.
            if (!signals.contains(registeredSignal)
                || JOptionPane.showConfirmDialog(
                        this,
                        "Die Struktur enthält bereits das Signal '"
                            + registeredSignal.getName() + "'.\n"
                            + "Soll das Signal dennoch eingefügt werden?",
                        ApplicationContext.getGlobals().getProductName(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE)
                   == JOptionPane.YES_OPTION)
            {
                tableModel.addRow(registeredSignal);
            }
        }
    }
}
