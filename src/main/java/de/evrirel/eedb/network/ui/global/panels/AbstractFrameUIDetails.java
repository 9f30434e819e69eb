/*
 * Swing details panel for a frame. It shows declared, total and data lengths, a frame layout
 * selector and an editable table of PDU positions, and keeps them in step with the frame and the
 * registered configuration. setModel or setFrame bind a frame, push it into the shared
 * FrameTableModel and refresh the view. Any change of that model, of the layout combo box or of
 * the context configuration runs updateContent. updateContent recomputes both lengths, switches
 * which table columns may be edited and passes the total length to the subclass's checkPayload.
 * Subclasses fill the length panel in initLengthPanel and decide when showError is called.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.Frame.FrameLayout;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.ethernet.panels.FrameTableModel;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelEditPduPosition;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.util.Equal;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class AbstractFrameUIDetails extends CaptionPanel
{
    /**
     * Loaded once, when the class is initialized; if no "GUI" bundle is found, getBundle throws
     * MissingResourceException and the class cannot be used.
     */
    protected static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    protected static final String ICON_ERROR_PATH = "/Icons/exclamation.png"; //$NON-NLS-1$
    /**
     * Frame currently shown; null until setModel or setFrame binds one, and updateContent and
     * setCalculatedLength do nothing while it is null.
     */
    protected Frame frame;
    
    protected JPanel lengthPanel;
    protected JLabel totalLengthLabel;
    protected JLabel totalLengthTextLabel;
    protected JLabel dataLengthLabel;
    protected JLabel dataLengthTextLabel;
    protected JLabel frameLayoutLabel;
    protected JComboBox<FrameLayout> frameLayoutComboBox;
    protected JComponent pduSeparator;
    protected PanelEditPduPosition pduPositionPanel;
    protected FrameTableModel frameTableModel;
    protected JLabel errorLabel;
    
    public AbstractFrameUIDetails()
    {
        // initialize runs inside the constructor, so subclass overrides of initialize and
        // initLengthPanel run before the subclass's own field initializers and must not rely on
        // those fields.
        initialize();
        setName("EthernetFrameUIDetails"); //$NON-NLS-1$
    }
    
    protected void initialize()
    {
        setBorder(BorderFactory.createTitledBorder(resGUI.getString
            ("EthernetFrame.Border.Property"))); //$NON-NLS-1$
        setCaption("Details");
        setPanelClassification(DETAILS);
        // Replaces the titled border set just above, so only the dialog border is in effect.
        setBorder(Borders.DIALOG_BORDER);
        // One growing column; rows are the length panel (1), a paragraph gap (2), the separator
        // (3), a related gap (4) and the PDU table panel (5), which takes all extra height.
        setLayout(new FormLayout(new ColumnSpec[] {ColumnSpec.decode("pref:grow(1.0)")}, //$NON-NLS-1$
            new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)")}));  //$NON-NLS-1$
        add(getLengthPanel(), new CellConstraints(1,1));
        add(getPduSeparator(), new CellConstraints(1,3));
        // Building the PDU panel also creates the FrameTableModel, so the model exists before
        // initConnections adds its listener below.
        add(getPduPositionPanel(), new CellConstraints(1,5));
        initConnections();
    }
    
    protected void initConnections()
    {
        // This is a second listener on the same model, besides the one added in
        // getFrameTableModel, so each table change runs updateContent and also rewrites the data
        // length label with the calculated length.
        getFrameTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                setCalculatedLength();
            }
        });
    }
    
    @Override
    public void setModel(Object object)
    {
        // The cast throws ClassCastException for anything that is not a Frame; null passes.
        // updateContent runs here even when setFrame did nothing because the same frame was passed
        // again, so setting a frame again still refreshes the view.
        setFrame((Frame) object);
        updateContent();
    }
    
    @Override
    public void setFactory(Factory factory)
    {
        super.setFactory(factory);
        // Keeps the table model's factory the same as the panel's.
        getFrameTableModel().setFactory(factory);
    }
    
    protected void setFrame(Frame pFrame)
    {
        // Compares references. Passing the frame already shown skips everything here. Passing null
        // clears the field but leaves the labels and the table showing the previous frame's
        // values.
        if (frame != pFrame)
        {
            // The field is set before the combo box selection changes. The item listener therefore
            // compares against the new frame's own layout, finds them equal and does not write
            // back.
            frame = pFrame;
            if (getFrame() != null)
            {
                // A null declared length shows as empty text. The updateContent call below then
                // overwrites this label with the computed total length.
                getTotalLengthTextLabel().setText(getFrame().getDeclaredLength() != null ? ""+ getFrame().getDeclaredLength() : null); //$NON-NLS-1$
                getFrameLayoutComboBox().setSelectedItem(getFrame().getFrameLayout());
                getFrameTableModel().setFrame(getFrame());
                updateContent();
            }
            setCalculatedLength();
        }
    }
    
    public Frame getFrame()
    {
        return frame;
    }
    
    protected void updateContent()
    {
        if (getFrame() == null)
        {
            return;
        }
        Integer totalLength;
        Integer dataLength;
        // Static layout: total and data length are both the calculated length (e.g. 64 shows as 64
        // in both labels), and column 2 stays editable. Otherwise both come from the frame's data
        // and total length methods, and all six columns are locked.
        if (getFrame().isStaticLayout())
        {
            totalLength = getFrame().getCalculatedLength(UIController.getConfigurationRegistered());
            dataLength = getFrame().getCalculatedLength(UIController.getConfigurationRegistered());
            getPduPositionPanel().getSortingTable().setUnchangeableColumns(new int[]{0,1,3,4,5});
        }
        else
        {
            dataLength = getFrame().getDataLength(UIController.getConfigurationRegistered());
            totalLength = getFrame().getTotalLength(UIController.getConfigurationRegistered());
            getPduPositionPanel().getSortingTable().setUnchangeableColumns(new int[]{0,1,2,3,4,5});
        }
        // Redoing the table's look makes the new lock set and the column 2 renderer take effect on
        // screen.
        getPduPositionPanel().getSortingTable().updateUI();
        // A null length throws NullPointerException on toString. checkPayload only runs after both
        // labels are set.
        getDataLengthTextLabel().setText(dataLength.toString());
        getTotalLengthTextLabel().setText(totalLength.toString());
        checkPayload(totalLength);
    }
    
    /**
     * Called at the end of every updateContent that finds a frame, with the total length just
     * shown; implementations decide whether to call showError.
     */
    protected abstract void checkPayload(Integer totalLength);
    
    /**
     * true shows a fixed German message with the exclamation icon loaded from the classpath; false
     * clears both text and icon.
     */
    protected void showError(boolean error)
    {
        if (error)
        {
            getErrorLabel().setText("Maximale Payload \u00fcberschritten");
            getErrorLabel().setIcon(new ImageIcon(getClass().getResource(ICON_ERROR_PATH)));
        }
        else
        {
            getErrorLabel().setText(null);
            getErrorLabel().setIcon(null);
        }
    }
    
    @Override
    protected void configAssignmentChanged(Object configurable, Object source)
    {
        super.configAssignmentChanged(configurable, source);
        // An assignment change only re-renders the PDU table; the lengths are not recomputed here.
        updatePduContent();
    }
    
    @Override
    protected void contextConfigChanged()
    {
        super.contextConfigChanged();
        // setCalculatedLength runs last, so afterwards the data length label shows the calculated
        // length in both layouts, even where updateContent had put the frame's data length there.
        if (getFrame() != null)
        {
            updateContent();
            updatePduContent();
            setCalculatedLength();
        }
    }
    
    protected void updatePduContent()
    {
        getPduPositionPanel().getSortingTable().updateUI();
    }
    
    protected JPanel getLengthPanel()
    {
        if (lengthPanel == null)
        {
            lengthPanel = new JPanel();
            lengthPanel.setName("LengthPanel"); //$NON-NLS-1$
            // Runs only once per instance, on first access, after the empty panel is created and
            // named; subclasses add the length components to lengthPanel there.
            initLengthPanel();
        }
        return lengthPanel;
    }
    
    protected abstract void initLengthPanel();
    
    public JComponent getPduSeparator()
    {
        if (pduSeparator == null)
        {
            pduSeparator = DefaultComponentFactory.getInstance().createSeparator(
                "PDU-Collection");//$NON-NLS-1$
            pduSeparator.setName("sepPDU"); //$NON-NLS-1$
        }
        return pduSeparator;
    }
    
    protected JLabel getTotalLengthLabel()
    {
        if (totalLengthLabel == null)
        {
            totalLengthLabel = new JLabel();
            totalLengthLabel.setName("DeclaredLengthLabel"); //$NON-NLS-1$
            totalLengthLabel.setText(resGUI.getString(
                "EthernetFrame.Label.TotalLength")); //$NON-NLS-1$
        }
        return totalLengthLabel;
    }
    
    protected JLabel getTotalLengthTextLabel()
    {
        if (totalLengthTextLabel == null)
        {
            totalLengthTextLabel = new JLabel();
            totalLengthTextLabel.setName("DeclaredLengthTextField"); //$NON-NLS-1$
            totalLengthTextLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return totalLengthTextLabel;
    }
    
    protected JLabel getBytesLabel()
    {
        // Returns a new label on every call, because a Swing component can sit in only one
        // container; each place that needs a bytes unit label calls this again.
        JLabel bytesLabel = new JLabel();
        bytesLabel.setName("JLabel"); //$NON-NLS-1$
        bytesLabel.setText(resGUI.getString(
            "EthernetFrameUnit.Label.Bytes")); //$NON-NLS-1$
        return bytesLabel;
    }
    
    protected JLabel getDataLengthLabel()
    {
        if (dataLengthLabel == null)
        {
            dataLengthLabel = new JLabel();
            dataLengthLabel.setName("CalculatedLengthLabel"); //$NON-NLS-1$
            dataLengthLabel.setText(resGUI.getString(
                "EthernetFrame.Label.DataLength")); //$NON-NLS-1$
        }
        return dataLengthLabel;
    }
    
    protected JLabel getDataLengthTextLabel()
    {
        if (dataLengthTextLabel == null)
        {
            dataLengthTextLabel = new JLabel();
            dataLengthTextLabel.setName("CalculatedLengthTextLabel"); //$NON-NLS-1$
            dataLengthTextLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return dataLengthTextLabel;
    }
    
    protected JLabel getErrorLabel()
    {
        if (errorLabel == null)
        {
            errorLabel = new JLabel();
            errorLabel.setName("errorLabel"); //$NON-NLS-1$
            errorLabel.setForeground(java.awt.Color.red);
        }
        return errorLabel;
    }
    
    /**
     * Shows the calculated length of this frame, based on the registered
     * configuration, in the data length label.
     */
    public void setCalculatedLength()
    {
        // Uses the same registered configuration as updateContent; does nothing while no frame is
        // set.
        if (getFrame() != null)
        {
            getDataLengthTextLabel().setText(
                getFrame().getCalculatedLength(
                    UIController.getConfigurationRegistered()).toString());
        }
    }
    
    protected JLabel getFrameLayoutLabel()
    {
        if (frameLayoutLabel == null)
        {
            frameLayoutLabel = new JLabel();
            frameLayoutLabel.setName("frameLayoutLabel"); //$NON-NLS-1$
            frameLayoutLabel.setText(resGUI.getString(
                "EthernetFrame.Label.FrameLayout")); //$NON-NLS-1$
        }
        return frameLayoutLabel;
    }
    
    protected JComboBox<FrameLayout> getFrameLayoutComboBox()
    {
        if (frameLayoutComboBox == null)
        {
            // Offers every FrameLayout constant.
            frameLayoutComboBox = new JComboBox<FrameLayout>(FrameLayout.values());
            frameLayoutComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent pItemEvent)
                {
                    // One change fires both a DESELECTED and a SELECTED event, and getSelectedItem
                    // returns the new item for both. The first call writes the layout and
                    // refreshes; the second finds the values equal and does nothing.
                    FrameLayout newValue = (FrameLayout) frameLayoutComboBox.getSelectedItem();
                    if (!Equal.areObjectsEqual(newValue , getFrame().getFrameLayout()))
                    {
                        getFrame().setFrameLayout(newValue);
                        updateContent();
                    }
                }
            });
            frameLayoutComboBox.setName("frameTypeComboBox"); //$NON-NLS-1$
        }
        return frameLayoutComboBox;
    }
    
    public PanelEditPduPosition getPduPositionPanel()
    {
        if (pduPositionPanel == null)
        {
            // The panel is built on the shared FrameTableModel, the same instance setFrame feeds.
            pduPositionPanel = new PanelEditPduPosition(getFrameTableModel());
            pduPositionPanel.setName("pduPositionPanel"); //$NON-NLS-1$
            // by default only column 2 stays editable
            int[] unchangeableColumns =
            {
                0, 1, 3, 4, 5
            };
            // updateContent and disableInput later replace this set according to the layout.
            pduPositionPanel.getSortingTable().setUnchangeableColumns(
                unchangeableColumns);
            pduPositionPanel.getSortingTable().setColumnSizeToFitWithResizability(0, 2, 3);
            pduPositionPanel.getSortingTable().getColumnModel().getColumn(2).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
            {
                @Override
                public java.awt.Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column)
                {
                    JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // Dynamic layout: column 2's value is replaced by a centered "n/a". With a
                    // static layout, or with no frame, the model's value is shown right-aligned.
                    if (getFrame() != null && !getFrame().isStaticLayout())
                    {
                        cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
                        cellRenderer.setText("n/a"); //$NON-NLS-1$
                    }
                    else
                    {
                        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                    return cellRenderer;
                }
            });
            // Equal minimum and maximum fix column 5 at 150 pixels.
            pduPositionPanel.getSortingTable().getColumnModel().getColumn(5).setMinWidth(150);
            pduPositionPanel.getSortingTable().getColumnModel().getColumn(5).setMaxWidth(150);
            pduPositionPanel.getSortingTable().getColumnModel().getColumn(5).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
            {
                @Override
                public java.awt.Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    JLabel cellRenderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
                    return cellRenderer;
                }
            });
        }
        return pduPositionPanel;
    }
    
    protected FrameTableModel getFrameTableModel()
    {
        if (frameTableModel == null)
        {
            frameTableModel = new FrameTableModel();
            // The listener is attached on creation, so whichever getter first creates the model
            // also connects it to updateContent.
            frameTableModel.addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    updateContent();
                }
            });
        }
        return frameTableModel;
    }
    
    @Override
    public void disableInput()
    {
        super.disableInput();
        // Locks all six columns. A later updateContent, e.g. from a table change or a context
        // config change, resets the lock set from the frame layout and makes column 2 editable
        // again for static frames.
        getPduPositionPanel().getSortingTable().setUnchangeableColumns(new int[]{0,1,2,3,4,5});
    }
}
