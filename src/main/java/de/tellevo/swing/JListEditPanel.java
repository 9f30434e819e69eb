/*
 * Builds a panel with a single-selection list in a scroll pane above an add button and a remove
 * button. Each component is created on the first call to its getter, and later calls return the
 * same instance; the constructor's calls build them all. A selection listener on the list keeps
 * the remove button enabled only while a row is selected and the add button is enabled, and
 * resetElements swaps in new list contents.
 */
package de.tellevo.swing;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class
    JListEditPanel
    extends
    JPanel
{

    private JScrollPane elementListScrollPane;
    private JButton addElementButton;
    private JButton removeElementButton;
    private JList elementList;

    private static final String ICON_ADD = "dialog.buttonAdd.icon";
    private static final String ICON_REMOVE = "dialog.buttonRemove.icon";

    public
        JListEditPanel()
    {
        // Three columns (button, glue, button) put the two buttons at the left and right edges.
        // The first row starts at zero height and takes all extra height, above a gap and a button
        // row of preferred height.
        setLayout( new FormLayout(
            new ColumnSpec[] { FormFactory.BUTTON_COLSPEC, FormFactory.GLUE_COLSPEC, FormFactory.BUTTON_COLSPEC },
            new RowSpec[] { RowSpec.decode( "fill:0px:grow(1.0)" ), FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC } ) );
        add( getAddElementButton(), new CellConstraints( 1, 3 ) );
        add( getRemoveElementButton(), new CellConstraints( 3, 3 ) );
        // The scroll pane spans all three columns of the first row.
        add( getElementListScrollPane(), new CellConstraints( 1, 1, 3, 1 ) );
        setName( "JListEditPanel" );
    }

    public
        JList
        getElementList()
    {
        if( elementList == null )
        {
            elementList = new JList();
            elementList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // The setListData call in resetElements installs a different model, so this
            // DefaultListModel is only in place until the first reset.
            elementList.setModel( new DefaultListModel() );
            elementList.addListSelectionListener( new ListSelectionListener()
            {
                public
                    void
                    valueChanged(
                        ListSelectionEvent event
                    )
                {
                    // This check only runs on a selection change. Disabling the add button later
                    // leaves the remove button as it was until the selection changes again.
                    getRemoveElementButton()
                        .setEnabled( !elementList.isSelectionEmpty() && getAddElementButton().isEnabled() );
                }
            } );
            elementList.setName( "elementList" );
        }
        return elementList;
    }

    public
        JScrollPane
        getElementListScrollPane()
    {
        if( elementListScrollPane == null )
        {
            elementListScrollPane = new JScrollPane();
            elementListScrollPane.setViewportView( getElementList() );
            elementListScrollPane.setName( "elementListScrollPane" );
        }
        return elementListScrollPane;
    }

    public
        JButton
        getRemoveElementButton()
    {
        if( removeElementButton == null )
        {
            removeElementButton = new JButton();
            // Starts disabled because a new list has no selection.
            removeElementButton.setEnabled( false );
            removeElementButton.setText( "Entfernen" );
            removeElementButton.setIcon( ResourceUtils.getIcon( ICON_REMOVE ) );
            removeElementButton.setName( "removeElementButton" );

        }
        return removeElementButton;
    }

    public
        JButton
        getAddElementButton()
    {
        if( addElementButton == null )
        {
            addElementButton = new JButton();
            addElementButton.setText( "Hinzuf\u00fcgen" );
            addElementButton.setIcon( ResourceUtils.getIcon( ICON_ADD ) );
            addElementButton.setName( "addElementButton" );
        }
        return addElementButton;
    }

    public
        void
        resetElements(
            Collection elements
        )
    {
        // A null collection throws here. Installing the new model clears the selection, and that
        // change runs the listener, which disables the remove button.
        getElementList().setListData( elements.toArray() );
    }
}
