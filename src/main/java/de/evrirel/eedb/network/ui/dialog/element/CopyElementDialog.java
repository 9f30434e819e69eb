/*
 * Collects the settings for copying a database object once or many times and hands them back as a
 * CopyParameters value, or null when the dialog is cancelled. The static openers build the dialog,
 * and init creates one shared CopyParameters from the object before the Swing components are built
 * lazily by their getters. Listeners on those components write into that shared instance, then
 * refresh the preview and the enabled state through setEditablities. CopyParameters derives the
 * target names from either a zero-padded counter range or a loaded CopyList. doAccept checks the
 * visibility and infix requirements before closing. copyParameters must exist before getPanel
 * runs, because the combo box and radio-button getters read it while they are being built.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.general.panels.OkCancelPanel;
import de.tellevo.swing.text.JIntegerValidatingField;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for copying an element, either once or multiple times.
 */
public class CopyElementDialog extends AbstractDialog {

    /**
     * Key for icon in ResourceBundle
     */
    private static final String ICON = "dialog.copy.icon";

    /**
     * Key for Dialog title in ResourceBundle
     */
    private static final String DIALOG_TITLE = "dialog.copy.title";

    /**
     * Key for Dialog title shallow copy in ResourceBundle
     */
    private static final String TITLE_SHALLOWCOPY = "dialog.shallowcopy.title";

    /**
     * Key for Dialog title deep copy in ResourceBundle
     */
    private static final String TITLE_DEEPCOPY = "dialog.deepcopy.title";

    /**
     * Key for Dialog description in ResourceBundle
     */
    private static final String DESCRIPTION = "dialog.copy.description";

    /**
     * Key for the copy list selection dialog
     */
    private static final String COPY_ELEMENT_DIALOG_SELECT_COPY_LIST =
        "CopyElementDialog.SelectCopyList";

    /**
     * Resource bundle for GUI strings
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    private JCheckBox deepCopyCheckbox;

    private JCheckBox copySignalsCheckbox;

    private JLabel listeLabel; 

    private JButton loadListeButton; 

    private JTextField listeTextField; 

    private JLabel stellenLabel; 

    private JRadioButton kopierenMitZaehlerRadioButton; 

    private JRadioButton kopierenMitZeichenketteRadioButton; 

    private JComboBox visibleComboBox; 

    private JComponent visibleSeparator; 

    private JComponent separator_1; 

    private ButtonGroup buttonGroup = new ButtonGroup(); 

    private ButtonGroup buttonGroup2 = new ButtonGroup(); 

    private JComponent separator; 

    private JRadioButton einfacheKopieRadioButton; 

    private JLabel previewLabel; 

    private JRadioButton mehrfacheKopieRadioButton; 

    private JTextField previewTextField; 

    private JIntegerValidatingField digitsIntegerValidatingField; 

    private JIntegerValidatingField startIntegerValidatingField; 

    private JIntegerValidatingField anzahlIntegerValidatingField; 

    private JLabel anzahlLabel; 

    private JLabel startLabel; 

    private OkCancelPanel okCancelPanel; 

    private JTextField infixTextField; 

    private JLabel infixLabel; 

    private JTextField nameTextField; 

    private JLabel nameLabel; 

    private JPanel panel; 

    private HeaderPanel headerPanel;
    
    /**
     * Element being copied; its type decides which checkboxes appear and whether visibility
     * control applies, and when it is null the parameters keep their plain defaults.
     */
    private DBObject dbObject = null;

    /**
     * Single parameters instance shared by every listener and returned to the caller; it is
     * created in init before the panel is built.
     */
    private CopyParameters copyParameters;

    private Factory fct;

    /**
     * Set only by configureForCopySignal; while true the counter controls and the deep-copy
     * checkbox stay disabled in setEditablities.
     */
    private boolean copySignal = false;

    /**
     * Computed once in init; controls both whether the visibility separator and combo box are
     * shown and whether doAccept checks the selection.
     */
    private boolean needsVisibilityControl;
   
    /**
     * When true, doAccept refuses to close until a copy list is loaded and the infix field is
     * non-empty.
     */
    private boolean needsInfix = false; 

    /**
     * Constructor argument; it chooses the header title in the MOST editor and is copied into the
     * default parameters.
     */
    private boolean deepCopy;
    
    /**
     * Erzeugt ein neues Fenster.
     */
    public CopyElementDialog(Frame owner) {
		// Builds only the base dialog; init is not run, so no CopyParameters exist on this path.
		super(owner);
	}

    /**
     * Path used by the static openers: the base dialog is created first, then init builds
     * parameters and components.
     */
    protected CopyElementDialog(Factory f, Frame pOwnerFrame, DBObject pDBObject, boolean deepCopy) {
		super(pOwnerFrame);
		init(f, pDBObject, deepCopy);
	}


    /**
     * Value object filled by the dialog's listeners and read by the caller. It turns the chosen
     * mode and strings into concrete target names, and most setters are private, so only the
     * enclosing dialog can change them.
     */
    public static class CopyParameters { 
        
        /**
         * Joins the element name and the generated string whenever the pattern is empty or is not
         * found in the element name.
         */
        private static final String SEP = "_";
    
        /**
         * Mirrors the visibility combo box; it is true when the first item is selected, which is
         * also the initial selection.
         */
        private boolean visible;
        
        /**
         * Target name for a single copy, kept in step with the name field on each key release.
         */
        private String name = "";

        /**
         * Counter defaults: start 1, count 10 and length 2 produce "01" through "10".
         */
        private int start = 1;

        private int count = 10;

        private int counterLength = 2;

        private String prefix = "";

        private String suffix = "";

        /**
         * Substring of the element name that each generated string replaces; it is copied from the
         * infix field by updatePreview.
         */
        private String pattern = "";

        private boolean multiple = false;
        
        /**
         * Selects the source of generated strings: the loaded copy list when true, otherwise the
         * counter range.
         */
        private boolean copyWithList = false;
        
        private CopyList copyList = null;

        private String elementName;

        /**
         * Deep-copy checkbox state; it only takes effect through isCopyStructure when deepCopy is
         * false.
         */
        private boolean copyStructure;

        private boolean copySignals;

        private boolean deepCopy;


        private CopyList getCopyList() {
            return copyList;
        }

        private void setCopyList(CopyList list) {
            this.copyList = list;
        }

        private boolean isCopyWithList() {
            return copyWithList;
        }

        public boolean isVisible() {
            return visible;
        }

        private void setVisible(boolean pVisible) {
            this.visible = pVisible;
        }

        /**
         * Rebuilt on every call. In list mode it returns the copy list's strings, or an empty list
         * when none is loaded. Otherwise it counts from start up to start+count-1, padding each
         * number: start 8, count 3 and length 2 give "08", "09", "10".
         */
        public List<String> getStrings() {
            if(copyWithList) {
                return copyList == null ? new ArrayList<String>() : copyList.getStrings();
            } else {
                List<String> counterList = new ArrayList<String>();
                for (int i = getStart(); i < getStart() + getCount(); i++) {
                    counterList.add(getNumberString(i , getCounterLength()));
                }
                return counterList;
            }
        }

        /**
         * The infix parameter here is one generated string, not the infix field. If the pattern
         * occurs in the element name, every literal occurrence is replaced: "Msg_A_1" with pattern
         * "A" and string "05" gives "Msg_05_1". Otherwise the string is appended: "Msg" gives
         * "Msg_05".
         */
        public String getName(String elementName, String infix) {
            if (StringUtilities.notEmpty(pattern)) {
                int i = elementName.indexOf(pattern);
                if (i >= 0) {
                    return elementName.replace(pattern, infix);
                } else {
                    return elementName + SEP + infix;
                }
            }else {
                return elementName + SEP + infix;
            }
        }

        /**
         * Indexes into a freshly built getStrings list, so an index outside its size throws from
         * List.get.
         */
        public String getName(String elementName, int index) {
            return getName(elementName, getStrings().get(index));
        }

        /**
         * Left-pads with zeros up to the requested width and leaves longer numbers unchanged: 7
         * with 3 digits gives "007", and 123 with 2 gives "123".
         */
        private String getNumberString(int pNumber, int pDigits) {
            String result = String.valueOf(pNumber);
            while (result.length() < pDigits) {
                result = "0" + result;
            }
            return result;
        }
        
        public String getName() {
            return name;
        }
        private void setName(String name){
            this.name = name;
        }

        private int getStart() {
            return start;
        }

        private void setStart(int start) {
            this.start = start;
        }

        private int getCount() {
            return count;
        }

        private void setCount(int pCount) {
            this.count = pCount;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String pPrefix) {
            this.prefix = pPrefix;
        }
        
        /**
         * Shows the first and last generated names joined by " ... ", or only the first when there
         * is a single string. With element "Msg", start 1 and count 10 the result is "Msg_01 ...
         * Msg_10". It is empty for a single copy or when no strings exist.
         */
        public String getPreviewString() {
            if (multiple && !getStrings().isEmpty()) {
                StringBuffer sb = new StringBuffer();
                List<String> strings = getStrings();
                sb.append(getName(elementName, strings.get(0)));
                sb.append(strings.size() > 1 ? " ... " : "");
                sb.append(strings.size() > 1 ? getName(elementName, strings.get(strings.size() - 1)) : "");
                return sb.toString();
            }
            return "";
        }

        private int getCounterLength() {
            return counterLength;
        }

        private void setCounterLength(int pPatternLength) {
            this.counterLength = pPatternLength;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String pSuffix) {
            this.suffix = pSuffix;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public void setMultiple(boolean multiple) {
            this.multiple = multiple;
        }

        public void setCopyWithList(boolean b) {
            copyWithList = b;
        }

        private void setPattern(String pattern) {
            this.pattern = pattern;
        }

        private void setElementName(String s) {
            elementName = s;
        }

        public void setCopyStructure(boolean selected) {
            this.copyStructure = selected;
        }

        public boolean isCopyStructure() {
            // Deep copy overrides the structure option, so this is false whenever deepCopy is set,
            // whatever the checkbox shows.
            return copyStructure && !deepCopy;
        }

        public final boolean isDeepCopy() {
            return deepCopy;
        }

        public final  void setDeepCopy(boolean deepCopy) {
            this.deepCopy = deepCopy;
        }

        /**
         * Names are collected in a HashSet, so duplicate generated names collapse and the result
         * can be smaller than the strings list. For a single copy it holds only the name entered
         * in the name field.
         */
        public final Collection<String> getNames() {
            Collection<String> names = new HashSet<>();
            if(multiple) {
                for(int i = 0 ; i < getStrings().size() ; i++) {
                    names.add(getName(elementName, i));
                }
            }
            else {
                names.add(getName());
            }
            return names;
        }

        public final boolean isCopySignals() {
            return copySignals;
        }

        public final void setCopySignals(boolean copySignals) {
            this.copySignals = copySignals;
        }
        
    }

    /**
     * Resizes before packing so the packed size uses the resized components. The result is read
     * after setVisible returns, and null means the dialog was cancelled. setResizable(true)
     * overrides the false that init sets.
     */
    public static CopyParameters openDialog(Factory f, Frame pOwnerFrame, DBObject pElement, boolean deepCopy) {
        CopyElementDialog lCopyElementDialog = new CopyElementDialog(f, pOwnerFrame, pElement, deepCopy);
        lCopyElementDialog.resizeHook(lCopyElementDialog.getPanel());
        lCopyElementDialog.pack();
        lCopyElementDialog.setResizable(true);
        lCopyElementDialog.locateOnScreen();
        
        lCopyElementDialog.setVisible(true);
        return lCopyElementDialog.hasBeenCanceled() ? null : lCopyElementDialog.copyParameters;
    }
    
    /**
     * Same sequence as openDialog, except that the controls are switched to copy-signal mode
     * before resizing and packing so that the packed layout reflects the switched state.
     */
    public static CopyParameters openCopySignalDialog(Factory f, Frame pOwnerFrame, DBObject pElement, boolean deepCopy) {
        CopyElementDialog lCopyElementDialog = new CopyElementDialog(f, pOwnerFrame, pElement, deepCopy);
        lCopyElementDialog.configureForCopySignal();
        lCopyElementDialog.resizeHook(lCopyElementDialog.getPanel());
        lCopyElementDialog.pack();
        lCopyElementDialog.setResizable();
        lCopyElementDialog.locateOnScreen();
        
        lCopyElementDialog.setVisible(true);
        return lCopyElementDialog.hasBeenCanceled() ? null : lCopyElementDialog.copyParameters;
    }

    /**
     * Forces a multiple copy driven by a copy list, with an infix required at accept time.
     */
    private void configureForCopySignal()
    {
        copySignal = true;
        setNeedsInfix(true);
        this.getEinfacheKopieRadioButton().setEnabled(false);
        getMehrfacheKopieRadioButton().setSelected(true);
        getKopierenMitZeichenketteRadioButton().setSelected(true);
        getKopierenMitZeichenketteRadioButton().setEnabled(true);
        // setSelected on the radio buttons fires no action events, so their listeners do not run
        // and the parameters must be set explicitly here.
        getCopyParameters().setMultiple(true);
        getCopyParameters().setCopyWithList(true);
        updatePreview();
        // setEditablities already disables the counter controls because copySignal is true. The
        // deep-copy checkbox is hidden only afterwards, because setEditablities never changes its
        // visibility.
        setEditablities();
        
        getKopierenMitZaehlerRadioButton().setEnabled(false);
        getDeepCopyCheckbox().setEnabled(false);
        getDeepCopyCheckbox().setVisible(false);
    }

    /**
     * setup UI
     */
    protected void init(Factory f, DBObject pDBObject, boolean deepCopy) {
        setPreferredSize(new Dimension(640, 490));
        setLocationRelativeTo(null);

        getContentPane().setLayout(new BorderLayout()); 

        dbObject = pDBObject;
        fct = f;
        this.deepCopy = deepCopy;
        // Visibility control applies only outside the MOST editor, for an internal user, and when
        // the object implements IVisibilityFlag; a null user turns it off.
        needsVisibilityControl = !ApplicationContext.isMOSTEditor() && fct.getUser() != null &&
                        fct.getUser().isInternalUser() && dbObject instanceof IVisibilityFlag;
        
        // Adds the header panel, which reads no parameters, so it is safe to run before
        // copyParameters is created.
        initialize();

        
        // Must come before getPanel: the visibility combo box and the list/counter radio buttons
        // read copyParameters while they are constructed.
        copyParameters = getDefaultCopyParameters();
        getContentPane().add(getHeaderPanel(), BorderLayout.NORTH);
        getContentPane().add(getPanel(), BorderLayout.CENTER);
        // Pushes the parameter defaults into the fields only after the panel exists, since the
        // field getters create the components on first call.
        setDefaults();

        // Copies the still-empty infix text into the pattern, then applies the initial enabled
        // states and preview.
        updatePreview();
        setEditablities();
        setName("CopyElementDialog");
        setResizable(false);
        packedSuccessfully = true;
    }


    /**
     * Fills the fields from the current parameters: name "<element> (copy)", start 1, count 10, an
     * empty infix and 2 digits by default.
     */
    protected void setDefaults() {
        getNameTextField().setText(copyParameters.getName());
        getStartIntegerValidatingField().setValue(copyParameters.getStart());
        getAnzahlIntegerValidatingField().setValue(copyParameters.getCount());
        getInfixTextField().setText(copyParameters.getPrefix());
        getDigitsIntegerValidatingField().setValue(copyParameters.getCounterLength());
    }


    protected void showPreview() {
        // Reads the field directly rather than through its getter, so the preview field must
        // already have been built by getPanel.
        previewTextField.setText(copyParameters.getPreviewString());
    }


    /**
     * Derives the width of the highest counter value by repeated division by ten, raises the
     * counter length when it is too short, and makes that width the field minimum. Example: start
     * 95 and count 10 give max 104, so 3 digits; a length of 2 is raised to 3. The minimum can
     * also drop, for example to 1 when start 1 and count 5 give max 5.
     */
    protected void checkNumberOfDigits() {
        int start = copyParameters.getStart();
        int count = copyParameters.getCount();
        // number of digits needed for the highest counter value
        int max = start + count - 1;
        int numberOfDigits = 1;
        while (max >= 10) {
            max = max / 10;
            numberOfDigits++;
        }

        if (numberOfDigits > copyParameters.getCounterLength()) {
            getDigitsIntegerValidatingField().setValue(numberOfDigits);
            copyParameters.setCounterLength(numberOfDigits);
        }
        getDigitsIntegerValidatingField().setMinValue(numberOfDigits);
    }


    protected void setEditablities() {
        // The MOST editor check only applies when a factory is present.
        boolean isMOSTEditor = fct != null && ApplicationContext.isMOSTEditor();
        boolean multipleCopy = getMehrfacheKopieRadioButton().isSelected();
        boolean zaehlerSelected = getKopierenMitZaehlerRadioButton().isSelected();
        boolean zeichenketteSelected = getKopierenMitZeichenketteRadioButton().isSelected();

        getNameLabel().setEnabled(!multipleCopy);
        getNameTextField().setEnabled(!multipleCopy);
        getNameTextField().setEditable(!multipleCopy);
        getVisibleSeparator().setVisible(needsVisibilityControl);
        getVisibleComboBox().setVisible(needsVisibilityControl);
        // Deep copy is available only in multiple mode and never in copy-signal mode.
        getDeepCopyCheckbox().setEnabled(multipleCopy && !copySignal);
        getCopySignalsCheckbox().setEnabled(multipleCopy && supportsCopySignals());

        // Counter fields need multiple mode, the counter radio selected and no copy-signal mode;
        // the list fields need multiple mode and the list radio selected.
        setEnabled(getCounterComponents(), multipleCopy && zaehlerSelected && !copySignal);
        setEnabled(getCopyListComponents(), multipleCopy && zeichenketteSelected);

        getInfixTextField().setEnabled(multipleCopy);
        getPreviewTextField().setEnabled(multipleCopy);
        getKopierenMitZaehlerRadioButton().setEnabled(multipleCopy && !copySignal);
        getKopierenMitZeichenketteRadioButton().setEnabled(multipleCopy);
        // In the MOST editor the list radio and the list fields are hidden entirely, not just
        // disabled.
        if(isMOSTEditor) {
            getKopierenMitZeichenketteRadioButton().setVisible(false);
            for(JComponent c : getCopyListComponents()) {
                c.setVisible(false);
            }
        }
        // Each state change ends by refreshing the preview, so the callers do not need to do it
        // themselves.
        showPreview();
    }


    /**
     * Each call builds a new array; the getters create any component that does not exist yet.
     */
    private JComponent[] getCounterComponents() {
        return new JComponent[] {getStartLabel(),
                                 getStartIntegerValidatingField(),
                                 getAnzahlLabel(),
                                 getAnzahlIntegerValidatingField(),
                                 getStellenLabel(),
                                 getDigitsIntegerValidatingField()};
    }

    private JComponent[] getCopyListComponents() {
        return new JComponent[]{getListeTextField(), getLoadListeButton(), getListeLabel()};
    }


    private void setEnabled(JComponent[] components, boolean enabled) {
        for(JComponent component : components){
            component.setEnabled(enabled);
        }
    }


    /**
     * When dbObject is null only the field defaults apply, so elementName stays unset. An object
     * that is not Nameable yields "unknown (copy)".
     */
    private CopyParameters getDefaultCopyParameters() {
        CopyParameters lResult = new CopyParameters();
        if (dbObject != null) {
            lResult.setElementName(getElementName());
            lResult.setName(getElementName() + " (copy)");
            lResult.setPrefix("");
            lResult.setDeepCopy(deepCopy);
        }
        return lResult;
    }

    private String getElementName() {
        return dbObject instanceof Nameable ? ((Nameable) dbObject).getName() : "unknown";
    }

    /**
     * builds the content pane
     */
    @Override
    protected JComponent buildContent() {
       // Content is assembled in init through the content pane rather than through this hook.
       return null;
    }
    
    /**
     * initializes the component
     */
	private void initialize() {
        getContentPane().add(getHeaderPanel());
    }

    /**
     * resizes the component passed in
     * @param pContent
     */
	@Override
	protected void resizeHook(JComponent pContent) {
        Resizer.DEFAULT.resize(pContent);
    }

    /**
     * returns the header panel of the dialog
     */
	@Override
	protected HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
	        headerPanel = new HeaderPanel();
	        // In the MOST editor the title follows the deepCopy flag; otherwise the generic copy
	        // title is used.
	        headerPanel.setTitle(ResourceUtils.getString(ApplicationContext.isMOSTEditor() ? deepCopy ? TITLE_DEEPCOPY : TITLE_SHALLOWCOPY : DIALOG_TITLE));
	        headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
	        headerPanel.setIcon(ResourceUtils.getIcon(ICON));
            headerPanel.setName("headerPanel");
        }
	    return headerPanel;
	}

    protected JPanel getPanel() {
		if (panel == null) {
			// Column 2 holds the mode radio buttons and column 5 the sections. Rows 2/4 hold
			// visibility, 6/8 single copy, 10/12 multiple copy, and row 14 the buttons.
			panel = new JPanel(new FormLayout(
					"4dlu:grow,center:pref,10dlu,right:min,left:pref,4dlu:grow", 
					"10dlu,center:pref,4dlu,top:pref,10dlu,center:pref,4dlu,top:pref,10dlu,center:pref,4dlu,top:pref,10dlu,bottom:pref,10dlu"));
			panel.setBorder(Borders.DIALOG_BORDER);
            panel.add(getVisibleSeparator(), "5,2");
            panel.add(getVisibleComboBox(), "5,4");
            panel.add(getEinfacheKopieRadioButton(), "2,6");
            panel.add(getSimplyCopySeparator(), "5,6");
            panel.add(getSimpleCopyPanel(), "5,8");
            panel.add(getMehrfacheKopieRadioButton(), "2,10");
            panel.add(getMultipleCopySeparator(), "5,10");
			panel.add(getMultipleCopyPanel(), "5,12");

			// Constraint "4,14,2,1" places the button panel at column 4, row 14, spanning two
			// columns and one row.
			panel.add(getOkCancelPanel(), "4,14,2,1");
        	panel.setName("panel");
		}
		return panel;
	}

    private JPanel simpleCopyPanel;
    private JPanel multiCopyPanel;

    protected JPanel getSimpleCopyPanel() {
        if (simpleCopyPanel == null) {
            simpleCopyPanel =
                    new JPanel(new FormLayout("left:pref,4dlu,left:100dlu,2dlu", "center:pref"));
            simpleCopyPanel.setName("simpleCopyPanel");
            simpleCopyPanel.add(getNameLabel(), "1,1");
            simpleCopyPanel.add(getNameTextField(), "3,1,2,1");
        }
        return simpleCopyPanel;
    }


    protected JPanel getMultipleCopyPanel() {
        if (multiCopyPanel == null) {
            multiCopyPanel =
                    new JPanel(
                               new FormLayout(
                                              "left:120dlu,4dlu,right:pref,4dlu,left:30dlu,10dlu,right:pref,4dlu,left:30dlu,10dlu,right:pref,4dlu,left:30dlu,0dlu",
                                              "center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref"));

            // Rows 1, 3, 5, 7/9 and 11/13 hold, in order, the checkboxes, the copy list, the
            // counter, the infix and the preview; the preview spans all 13 columns.
            multiCopyPanel.add(getDeepCopyCheckbox(), "1,1");
            multiCopyPanel.add(getCopySignalsCheckbox(), "5,1,7,1");

            multiCopyPanel.add(getKopierenMitZeichenketteRadioButton(), "1,3");
            multiCopyPanel.add(getListeLabel(), "3,3");
            multiCopyPanel.add(getListeTextField(), "5,3,7,1");
            multiCopyPanel.add(getLoadListeButton(), "13,3,2,1");

            multiCopyPanel.add(getKopierenMitZaehlerRadioButton(), "1,5");
            multiCopyPanel.add(getStartLabel(), "3,5");
            multiCopyPanel.add(getStartIntegerValidatingField(), "5,5");
            multiCopyPanel.add(getAnzahlLabel(), "7,5");
            multiCopyPanel.add(getAnzahlIntegerValidatingField(), "9,5");
            multiCopyPanel.add(getStellenLabel(), "11,5");
            multiCopyPanel.add(getDigitsIntegerValidatingField(), "13,5");

            multiCopyPanel.add(getInfixLabel(), "1,7");
            multiCopyPanel.add(getInfixTextField(), "1,9,2,1");

            multiCopyPanel.add(getPreviewLabel(), "1,11");
            multiCopyPanel.add(getPreviewTextField(), "1,13,13,1");

            multiCopyPanel.setName("multiCopyPanel");
        }
        return multiCopyPanel;
    }


    protected JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new JLabel();
			nameLabel.setText(resGUI.getString("CopyElementDialog.Label.Name"));
            nameLabel.setName("nameLabel");
		}
		return nameLabel;
	}

    protected JTextField getNameTextField() {
		if (nameTextField == null) {
			nameTextField = new JTextField();
            // keyReleased fires after the text has changed, so the name written to the parameters
            // includes the last typed character.
            nameTextField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent pKeyEvent) {
					copyParameters.setName(nameTextField.getText());
                    showPreview();
				}
			});
            nameTextField.setName("nameTextField");
		}
		return nameTextField;
	}

    protected JLabel getInfixLabel() {
		if (infixLabel == null) {
			infixLabel = new JLabel();
			infixLabel.setText(resGUI.getString("CopyElementDialog.Label.Prefix"));
            infixLabel.setName("infixLabel");
		}
		return infixLabel;
	}

    protected JTextField getInfixTextField() {
		if (infixTextField == null) {
			infixTextField = new JTextField();
            infixTextField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent pKeyEvent) {
                    // The infix text becomes the replacement pattern first, so the preview that
                    // follows uses the new pattern.
                    updatePreview();
                    showPreview();
				}
			});
            infixTextField.setName("infixTextField");
		}
		return infixTextField;
	}

    protected OkCancelPanel getOkCancelPanel() {
		if (okCancelPanel == null) {
			okCancelPanel = new OkCancelPanel();
            // Both buttons delegate to the base dialog's cancel and accept handling; doAccept is
            // overridden below with validation.
            setDefaultButton(okCancelPanel.getOkButton());
            okCancelPanel.getCancelButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					doCancel();
				}
			});
            okCancelPanel.getOkButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					doAccept();
				}
			});
            okCancelPanel.setName("okCancelPanel");
		}
		return okCancelPanel;
	}

    protected JLabel getStartLabel() {
		if (startLabel == null) {
			startLabel = new JLabel();
			startLabel.setText(resGUI.getString("CopyElementDialog.Label.Start"));
            startLabel.setName("startLabel");
		}
		return startLabel;
	}

    protected JLabel getAnzahlLabel() {
		if (anzahlLabel == null) {
			anzahlLabel = new JLabel();
			anzahlLabel.setText(resGUI.getString("CopyElementDialog.Label.Quantity"));
            anzahlLabel.setName("anzahlLabel");
		}
		return anzahlLabel;
	}

    protected JIntegerValidatingField getAnzahlIntegerValidatingField() {
		if (anzahlIntegerValidatingField == null) {
			anzahlIntegerValidatingField = new JIntegerValidatingField();
			// Width is capped at 30. The count must be at least 1 and cannot be empty.
			anzahlIntegerValidatingField.setMaximumSize(new Dimension(30, 0));
            anzahlIntegerValidatingField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Count is updated before the digit check because checkNumberOfDigits reads
					// count from the parameters.
					copyParameters.setCount(anzahlIntegerValidatingField.getValue());
					checkNumberOfDigits();
					showPreview();
				}
			});
			anzahlIntegerValidatingField.setMinValue(1);
            anzahlIntegerValidatingField.setNullable(false);
            anzahlIntegerValidatingField.setName("anzahlIntegerValidatingField");
		}
		return anzahlIntegerValidatingField;
	}

    protected JIntegerValidatingField getStartIntegerValidatingField() {
		if (startIntegerValidatingField == null) {
			startIntegerValidatingField = new JIntegerValidatingField();
            startIntegerValidatingField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent pKeyEvent) {
					copyParameters.setStart(startIntegerValidatingField.getValue());
					checkNumberOfDigits();
					showPreview();
				}
			});
			// Start may be 0 but not empty; it feeds the same digit check as the count.
			startIntegerValidatingField.setMinValue(0);
            startIntegerValidatingField.setNullable(false);
            startIntegerValidatingField.setName("startIntegerValidatingField");
		}
		return startIntegerValidatingField;
	}

    protected JIntegerValidatingField getDigitsIntegerValidatingField() {
		if (digitsIntegerValidatingField == null) {
			digitsIntegerValidatingField = new JIntegerValidatingField();
			// Initial minimum of 2 matches the default counter length; checkNumberOfDigits later
			// replaces this minimum.
			digitsIntegerValidatingField.setMinValue(2);
            digitsIntegerValidatingField.setNullable(false);
            digitsIntegerValidatingField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					copyParameters.setCounterLength(digitsIntegerValidatingField.getValue());
					showPreview();

				}
			});
            digitsIntegerValidatingField.setName("digitsIntegerValidatingField");
		}
		return digitsIntegerValidatingField;
	}


    protected JTextField getPreviewTextField() {
		if (previewTextField == null) {
			previewTextField = new JTextField();
			previewTextField.setEditable(false);
            previewTextField.setName("previewTextField");
		}
		return previewTextField;
	}

    protected JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			previewLabel.setText(resGUI.getString("CopyElementDialog.Label.ObjectNamePreview"));
            previewLabel.setName("previewLabel");
		}
		return previewLabel;
	}

    protected JRadioButton getEinfacheKopieRadioButton() {
		if (einfacheKopieRadioButton == null) {
			einfacheKopieRadioButton = new JRadioButton();
			// Single copy is the initial mode. buttonGroup keeps the two mode buttons mutually
			// exclusive.
			einfacheKopieRadioButton.setSelected(true);
			einfacheKopieRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyParameters.setMultiple(false);
					setEditablities();
				}
			});
			buttonGroup.add(einfacheKopieRadioButton);
            einfacheKopieRadioButton.setName("einfacheKopieRadioButton");
		}
		return einfacheKopieRadioButton;
	}

    protected JRadioButton getMehrfacheKopieRadioButton() {
		if (mehrfacheKopieRadioButton == null) {
			mehrfacheKopieRadioButton = new JRadioButton();
			mehrfacheKopieRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyParameters.setMultiple(true);
					setEditablities();
				}
			});
			buttonGroup.add(mehrfacheKopieRadioButton);
            mehrfacheKopieRadioButton.setName("mehrfacheKopieRadioButton");
		}
		return mehrfacheKopieRadioButton;
	}

    protected JComponent getMultipleCopySeparator() {
		if (separator == null) {
			separator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("CopyElementDialog.Separator.MultipleCopy"));
            separator.setName("MultipleCopySeparator");
		}
		return separator;
	}

    protected JComponent getSimplyCopySeparator() {
		if (separator_1 == null) {
			separator_1 = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("CopyElementDialog.Separator.SimpleCopy"));
            separator_1.setName("SimplyCopySeparator");
		}
		return separator_1;
	}
    
    protected JComponent getVisibleSeparator() {
        if (visibleSeparator == null) {
            visibleSeparator = DefaultComponentFactory.getInstance().createSeparator("Sichtbarkeit Fremdmarke");
            visibleSeparator.setFocusable(false);
            visibleSeparator.setName("visibleSeparator");
        }
        return visibleSeparator;
    }
    
    protected JComboBox getVisibleComboBox() {
        if (visibleComboBox == null) {
            // Visibility starts at the first item, and the parameters are set immediately so they
            // match before any user action.
            visibleComboBox = new JComboBox(new Object[] {"freigegeben", "gesperrt"});
            visibleComboBox.setSelectedItem("freigegeben");
            copyParameters.setVisible(isComboboxItemReleaseSelected(visibleComboBox));
            visibleComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pE) {
                    copyParameters.setVisible(isComboboxItemReleaseSelected(visibleComboBox));
                }
            });
            visibleComboBox.setName("visibleComboBox");
        }
        return visibleComboBox;
    }

    private boolean isComboboxItemReleaseSelected(JComboBox visibleComboBox) {
        // Returns true only when the selected item is the first item, "freigegeben"; a null combo
        // box gives false.
        return visibleComboBox != null && visibleComboBox.getSelectedItem() == "freigegeben";
    }

    @Override
    public void doAccept()
    {
        // Checks run in order, and the first failing one shows a message and keeps the dialog
        // open. The infix check fails when no copy list is loaded or when the infix field is
        // empty.
        if(needsVisibilityControl && getVisibleComboBox().getSelectedItem() == null)
        {
            EEDBOptionPane.showMessageDialog(getParent(), "NEW_ELEMENT_DIALOG_VISIBILITY_UNSET");
            return;
        }
        else if(needsInfix && (copyParameters.getCopyList() == null || getInfixTextField().getText().isEmpty()))
        {
            EEDBOptionPane.showMessageDialog(getParent(), "NEW_ELEMENT_DIALOG_INFIX_NEEDED");
            return;
        }
        else
        {
            // All checks passed, so acceptance is left to the base dialog.
            super.doAccept();
        }
    }
    
    protected JRadioButton getKopierenMitZeichenketteRadioButton() {
		if (kopierenMitZeichenketteRadioButton == null) {
			kopierenMitZeichenketteRadioButton = new JRadioButton();
            kopierenMitZeichenketteRadioButton.setText(resGUI.getString("CopyElementDialog.CopyWithList"));
            kopierenMitZeichenketteRadioButton.setName("kopierenMitZeichenketteRadioButton");
            // Initial selection comes from copyWithList, which is false by default, so the counter
            // button starts selected.
            kopierenMitZeichenketteRadioButton.setSelected(copyParameters.isCopyWithList());
			kopierenMitZeichenketteRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyParameters.setCopyWithList(true);
					setEditablities();
				}
			});
			buttonGroup2.add(kopierenMitZeichenketteRadioButton);
		}
		return kopierenMitZeichenketteRadioButton;
	}

    protected JRadioButton getKopierenMitZaehlerRadioButton() {
		if (kopierenMitZaehlerRadioButton == null) {
			kopierenMitZaehlerRadioButton = new JRadioButton();
            kopierenMitZaehlerRadioButton.setText(resGUI.getString("CopyElementDialog.CopyWithCounter"));
            kopierenMitZaehlerRadioButton.setName("kopierenMitZaehlerRadioButton");
            kopierenMitZaehlerRadioButton.setSelected(!copyParameters.isCopyWithList());
			kopierenMitZaehlerRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyParameters.setCopyWithList(false);
					// Rereads the count from the field so the parameters match the visible counter
					// settings when switching back from list mode.
					copyParameters.setCount(getAnzahlIntegerValidatingField().getValue());
					setEditablities();
				}
			});
			buttonGroup2.add(kopierenMitZaehlerRadioButton);
		}
		return kopierenMitZaehlerRadioButton;
	}

    protected JLabel getStellenLabel() {
		if (stellenLabel == null) {
			stellenLabel = new JLabel();
			stellenLabel.setText(resGUI.getString("CopyElementDialog.Label.Places"));
		}
		return stellenLabel;
	}

    protected JTextField getListeTextField() {
		if (listeTextField == null) {
			listeTextField = new JTextField();
            listeTextField.setName("listeTextField");
		}
		return listeTextField;
	}

    protected JButton getLoadListeButton() {
		if (loadListeButton == null) {
			loadListeButton = new JButton();
			loadListeButton.setText("...");
            loadListeButton.setName("loadListeButton");
			loadListeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadCopyListe();
				}
			});
		}
		return loadListeButton;
	}

    protected void loadCopyListe() {
        // The selection is made among all CopyList objects the factory reads; a null result, such
        // as on cancel, keeps the current list.
        Object selected = SelectElementListDialog.showSingleSelectionInputDialog(this, getFactory().readAllObjects(CopyList.class), COPY_ELEMENT_DIALOG_SELECT_COPY_LIST);
		if (selected != null) {
			copyParameters.setCopyList((CopyList)selected);
			// The list is reloaded before its name and strings are read for the text field and
			// preview.
			copyParameters.getCopyList().forceReload();
			getListeTextField().setText(copyParameters.getCopyList().getName());
			showPreview();
		}
	}

    protected JLabel getListeLabel() {
		if (listeLabel == null) {
			listeLabel = new JLabel();
			listeLabel.setText(resGUI.getString("CopyElementDialog.CopyList"));
		}
		return listeLabel;
	}

    protected Factory getFactory() {
        return fct;
    }

	private void updatePreview() {
		// Only updates the pattern; callers must follow with showPreview or setEditablities to
		// refresh the display. The infix field must already exist.
		copyParameters.setPattern(infixTextField.getText());
	}

	protected CopyParameters getCopyParameters() {
		return copyParameters;
	}

    protected JCheckBox getDeepCopyCheckbox() {
		if (deepCopyCheckbox == null) {
			deepCopyCheckbox = new JCheckBox();
            deepCopyCheckbox.setText(resGUI.getString("CopyElementDialog.DeepCopy"));
            deepCopyCheckbox.setName("deepCopyCheckbox");
            // Shown only for Message, MessageStructure and EthernetFrame objects.
            deepCopyCheckbox.setVisible(supportsDeepCops());
            deepCopyCheckbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    // Stores the structure choice. For an EthernetFrame the separate signals
                    // checkbox decides whether signals are copied; for the other types signal
                    // copying follows this checkbox.
                    copyParameters.setCopyStructure(deepCopyCheckbox.isSelected());
                    getCopySignalsCheckbox().setEnabled(supportsCopySignals());
                    if(!(dbObject instanceof EthernetFrame))
                    {
                        getCopyParameters().setCopySignals(deepCopyCheckbox.isSelected()); 
                    }
				}
			});
		}
		return deepCopyCheckbox;
	}
    
    protected JCheckBox getCopySignalsCheckbox() {
        if (copySignalsCheckbox == null) {
            copySignalsCheckbox = new JCheckBox();
            copySignalsCheckbox.setText("Signale kopieren");
            copySignalsCheckbox.setName("copySignalsCheckbox");
            // Shown only for an EthernetFrame, and enabled only while the deep-copy checkbox is
            // selected.
            copySignalsCheckbox.setVisible(dbObject instanceof EthernetFrame);
            copySignalsCheckbox.setEnabled(supportsCopySignals());
            copySignalsCheckbox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    copyParameters.setCopySignals(copySignalsCheckbox.isSelected());
                }
            });
        }
        return copySignalsCheckbox;
    }

    private boolean supportsDeepCops() {
        return dbObject instanceof Message || dbObject instanceof MessageStructure || dbObject instanceof EthernetFrame;
    }
    
    private boolean supportsCopySignals() {
        // Creates the deep-copy checkbox if needed, since its selection decides the result.
        return dbObject instanceof EthernetFrame && getDeepCopyCheckbox().isSelected();
    }

    private void setNeedsInfix(boolean needsInfix) {
        // Set to true by configureForCopySignal; it is checked in doAccept.
        this.needsInfix = needsInfix;
    }

}
