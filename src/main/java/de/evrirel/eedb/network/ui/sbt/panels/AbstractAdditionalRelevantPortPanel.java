package de.evrirel.eedb.network.ui.sbt.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Color;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

/**
 * Abstract UI component for a panel, which encapsulates additional entries for
 * a relevant port requirement. See {@link #getSeparator()} for further details.
 *
 */

public abstract class AbstractAdditionalRelevantPortPanel extends AbstractAdditionalPortPanel {

    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    protected JTextArea reasonField;

    protected JLabel reasonLabel;

    protected JComponent separator;


    protected AbstractAdditionalRelevantPortPanel() {
        // Nine columns: two right-aligned label/field pairs with a fixed gap between them. Extra
        // width is split 0.1 to the first field and 0.9 to the second. There is one row that
        // grows.
        this(new FormLayout("right:pref,4dlu,left:pref:grow(0.1),0dlu,8dlu,right:pref,4dlu,left:pref:grow(0.9),2dlu", "top:pref:grow"));
    }
	/**
	 * Creates an instance of this panel, giving it a specified layout manager,
	 * which is being used to arrange all the additions (text fields, labels,
	 * etc.) via a dedicated method.
	 * 
	 * @param layout
	 *            the layout manager to use
	 * @see #getSeparator()
	 */
	protected AbstractAdditionalRelevantPortPanel(LayoutManager layout) {
		super(layout);
		// Runs inside the superclass constructor, before subclass field initializers. An
		// initialize() override must not depend on fields of its own class being set yet.
		initialize();
	}

    /**
     * Gets the {@link JComponent} to be displayed as separator at the very top
     * of this panel. Separators, unlike labels, are spanning the entire width
     * of a panel.
     *
     * @see ComponentFactory
     * @see DefaultComponentFactory
     * @see LayoutStyle
     *
     * @return the separator to be used as heading for this panel
     */
    @Override
    public JComponent getSeparator() {
        // Built once and then reused, so every caller gets the same component instance.
        if (separator == null) {
            separator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("AbstractAdditionalRelevantPortPanel.Seperator"));
            separator.setName("triggeringSeparator");
        }
        return separator;
    }

    /**
     * Used for updating the internal status of the corresponding task UI elements.
     */
    @Override
    public void updateTaskStatus() {

    }

    /**
     * Gets the optional {@link JLabel} used for indicating whether <em>ALL</em>
     * ports associated with the element have been declared as being missing or
     * not.
     *
     * @return a label, which indicates whether ALL ports have been declared as
     *         missing or not; <code>null</code> for not using one
     */
    @Override
    public JLabel getMissingLabel() {
        // Returning null means this panel never uses a missing label.
        return null;
    }

    /**
     * Sets up the layout of the additional fields; called from the
     * constructor.
     *
     */
    protected abstract void initialize();

    public JLabel getReasonLabel() {
        // Created on first request so repeated calls return the same label.
        if (reasonLabel == null) {
            reasonLabel = new JLabel(resGUI.getString("AbstractAdditionalRelevantPortPanel.Reason"));
            reasonLabel.setName("ReasonLabel");
        }
        return reasonLabel;
    }

    /**
     * Holds the reason for the underlying task.
     *
     * @return a read-only text area with the reason
     */
    public JTextArea getReasonField() {
        // Created once and reused so layout and callers share one component.
        if (reasonField == null) {
            reasonField = new JTextArea();
            reasonField.setName("reasonField");
            // The area is read-only but stays enabled, so the text keeps its normal colour and can
            // still be selected and copied.
            reasonField.setEditable(false);
            reasonField.setEnabled(true);
            reasonField.setBorder(new LineBorder(Color.GRAY, 1));
            reasonField.setLineWrap(true);
            reasonField.setRows(2);
            reasonField.setAlignmentX(2.0F);
            reasonField.setAlignmentY(1.0F);
        }
        return reasonField;
    }
}
