package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferencesOwner;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.util.StringUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for selection of one object.
 * The elements of the given type (mObjectClass) are offered for selection.
 */
public class SelectObjectPanel extends JPanel {
    private JButton     button;
    private JTextField  textField;
    private Class       mObjectClass;
    private Factory     mFactory;
    /**
     * Transient: the listener and selected object are not written when the panel is serialized.
     */
    transient private ActionListener mActionListener = null;
    transient private Object mObject;
    
    /**
     * Used for shared Selectable of Reviewables - Show the name of the shared reference when selected.
     */
    private ISharedReferencesOwner mSharedContext;

    /**
     * Constructor
     */
    public SelectObjectPanel() {
        initialize();
        setName("SelectObjectPanel");
    }
        
    /**
     * Constructor
     * 
     * @param      pObjectClass  Class of objects that shall be selectable.   
     */
    public SelectObjectPanel(Class pObjectClass) {
        // The class is set before initialize so the button's dialog can use it.
        setObjectClass(pObjectClass);
        initialize();
        setName("SelectObjectPanel");
    }
    
    /**
     * Sets the factory used by the selection dialog.
     * 
     * @param      pFactory   The factory to be used
     */
    public void setFactory(Factory pFactory) {
        mFactory = pFactory;
    }    
    
    /**
     * Sets the object that shall be shown if the panel is open.
     * 
     * @param     pObject   The object that shall be shown
     */
    public void setSelectedObject(Object pObject) {
        mObject = pObject;
        showObject();
    }
    
    /**
     * @return The current selected objects (null if nOne)
     */
    public Object getSelectObject() {
        return mObject;
    }    
    
    /**
     * This method initializes this
     */
    private void initialize() {
        setLayout(new FormLayout(
                new ColumnSpec[] {
                    ColumnSpec.decode("default:grow(1.0)"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC},
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC}));
        add(getTextField(), new CellConstraints());
        add(getButton(), new CellConstraints(3, 1));

    }

    /**
     * @return not editable Textfield that shows the name of the selected object
     */
    public JTextField getTextField() {
        if (textField == null) {
            textField = new JTextField();
            textField.setEditable(false);
            textField.setName("selectObjectPanelTextField");
        }
        return textField;
    }
    
    public JButton getButton() {
        if (button == null) {
            button = new JButton();
            button.setName("selectObjectPanelButton");
            button.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent pActionEvent) {
                    if (getObjectClass() != null) {
                        ElementListDialog lElementListDialog = 
                            new ElementListDialog(mFactory, getObjectClass(), 0, false);
                        lElementListDialog.open();
                        if (lElementListDialog.hasBeenCanceled() == false) {
                            Collection lSelectedObjects = lElementListDialog.getSelectedObjects();
                            // Only a single selection is accepted; zero or several selected
                            // objects clear the current object.
                            if (lSelectedObjects.size() == 1) {
                                mObject = lSelectedObjects.toArray()[0];
                            } else {
                                mObject = null;
                            }
                            
                            if (mActionListener != null) {
                                // The listener is called with a null event, so it must not read
                                // the event.
                                mActionListener.actionPerformed(null);
                            }
                        } else {
                            // On cancel the previous object is kept and the hook runs instead of
                            // the listener.
                            notifyDialogHasBeenCanceled();
                        }
                        // Runs on both paths so the text always matches mObject.
                        showObject();
                    }
                }
            });
            button.setText("...");
        }
        return button;
    }

    protected void notifyDialogHasBeenCanceled() {
        // to be overriden (if a specific action shall be performed 
        // if this dialogs is canceled)
    }

    /**
     * Updates the view (text in text field)
     */
    private void showObject() {
    	// The shared name takes precedence over EcuType and Nameable texts when a shared context
    	// is set.
    	String changeType = getSharedText();
    	
        if (mObject == null) {
            getTextField().setText("");
        }
        else if(changeType != null) {
        	getTextField().setText(changeType);
        	// Italic marks a shared name; the font is not reset, so later texts stay italic too.
        	getTextField().setFont(getTextField().getFont().deriveFont(Font.ITALIC));
        }
        else if (mObject instanceof EcuType) {
            getTextField().setText(((EcuType) mObject).getShowString());
        }
        else if (mObject instanceof Nameable) {
            getTextField().setText(((Nameable) mObject).getName());
        } else {
            getTextField().setText("Unknown object");
        }
    }

    private String getSharedText() {
    	if(mSharedContext != null && mObject instanceof ISharedReferencesOwner){
    		ISharedReferencesOwner owner = (ISharedReferencesOwner)mObject;
    		
    		for(SharedReference ref : owner.getSharedReferences()){
    			// Targets are compared by identity with the context; only a non-empty name counts,
    			// and the first match wins.
    			if(ref.getTargetVersion() == mSharedContext && StringUtilities.notEmpty(ref.getName())){
    				return ref.getName();
    			}
    		}
    	}
    	
    	// Null means no shared name applies, letting showObject fall back to the object's own
    	// text.
    	return null;
	}

    public void setActionListener(ActionListener pActionListener) {
        mActionListener = pActionListener;
    }

    public Class getObjectClass() {
        return mObjectClass;
    }

    public void setObjectClass(Class objectClass) {
        mObjectClass = objectClass;
    }
    
    /**
     * Optional Context to be set if selection panel is used in Review context.
     * 
     * @param mSharedContext Review context to be displayed for shared selectables.
     */
    public final void setSharedContext(ISharedReferencesOwner mSharedContext){
    	this.mSharedContext = mSharedContext;
    }
}
