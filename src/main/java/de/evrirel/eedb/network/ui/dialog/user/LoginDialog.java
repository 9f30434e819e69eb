/*
 * Login dialog that collects a user name and password and, in baseline mode, a baseline picked
 * from a sortable table. Its components are created lazily by getters, which also attach listeners
 * that call verifyFields; that method enables OK only when both fields are filled and, in baseline
 * mode, a row is selected. buildContent picks the layout by baseline mode and starts with OK
 * disabled. After the dialog closes, callers read getUser, getPassword and getBaselineControl; the
 * last one also stores the chosen baseline name, so getBaseliningTable can preselect it next time.
 */
package de.evrirel.eedb.network.ui.dialog.user;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class represents the dialog shown on application start.
 * Lets the user enter his login and a password and, in baseline mode,
 * choose a baseline.
 */
public class LoginDialog extends AbstractDialog {

    /**
     * Lazily created components; each stays null until its getter first runs.
     */
    private JNewSortingTable baseliningTable = null;
    private BaseliningTableModel baseliningTableModel = null;
    
    private JTextField userField = null;
    private JPasswordField passwordField = null;
    private JTextField databaseLabel = null;
    private JScrollPane baselineScrollPane;
    
    private static final String ICON = "dialog.authentication.icon";
    private static final String DIALOG_TITLE = "dialog.authentication.title";
    private static final String DESCRIPTION = "dialog.authentication.description";
    private static final String ERROR_TITLE = "dialog.loginbaselineerror.title";
    private static final String ERROR_DESCRIPTION = "dialog.loginbaselineerror.description";      

    /**
     * The user field is prefilled and the database shown in short form; the dialog is taller in
     * baseline mode (480 instead of 270) to make room for the table.
     */
    public LoginDialog(Frame owner,String user,String dataBase) {
        super(owner);
        getUserField().setText(user);
        getDatabaseLabel().setText(shortenDatabase(dataBase));
        setPreferredSize(new Dimension(410, ApplicationContext.isBaselineMode() ? 480 : 270));
    }

    
    private JScrollPane getBaselineScrollPane() {
        if (baselineScrollPane == null) {
            baselineScrollPane = new JScrollPane(getBaseliningTable());
            baselineScrollPane.setName("baselineScrollPane");
        }
        return baselineScrollPane;
    }
    
    private JNewSortingTable getBaseliningTable() {
        if (baseliningTable == null) {
            
            // The model is filled from the valid controls on first access only.
            baseliningTableModel = new BaseliningTableModel(UIController.getDbFactoryControl().getValidControls());
            
            // With no baselines an error message is shown on a new frame and an exception is
            // thrown, so the baseline content can't be built at all.
            if (baseliningTableModel.getRowCount() == 0) {
                JFrame frame = new JFrame();
                JOptionPane.showMessageDialog(frame,
                        ResourceUtils.getString(ERROR_DESCRIPTION),
                        ResourceUtils.getString(ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                throw new ArrayIndexOutOfBoundsException("Das Kontrollschema enthält keine Baselines!");
            }
            
            baseliningTable = new JNewSortingTable(baseliningTableModel);
            baseliningTable.setName("baseliningTable");
            baseliningTable.getColumnModel().getColumn(0).setPreferredWidth(200);
            baseliningTable.getColumnModel().getColumn(1).setPreferredWidth(50);
            baseliningTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
                private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                @Override
                public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
                    setHorizontalAlignment(SwingConstants.CENTER);
                    // Dates are centered and shown as day.month.year; a null date shows an empty
                    // cell.
                    return super.getTableCellRendererComponent(table,value == null ? "" : sdf.format((Date)value),isSelected,hasFocus,row,column);
                }
            });            
            baseliningTable.getColumnModel().getColumn(2).sizeWidthToFit();
            baseliningTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
                private final ImageIcon icon = new ImageIcon(getClass().getResource("/Icons/exportStatusSaved.png"));                
                public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
                    JLabel test = (JLabel)super.getTableCellRendererComponent(table,value, isSelected, hasFocus, row, column);
                    test.setText("");
                    test.setHorizontalAlignment(SwingConstants.CENTER);
                    // The Boolean value picks the icon: true shows it, false shows none, and the
                    // text is cleared so only the icon is visible.
                    test.setIcon(((Boolean)value).booleanValue() ? icon : null);
                    return test;
                }
            });            
            
            // Selection can change by keyboard or mouse, so both re-run verifyFields to update the
            // OK button.
            baseliningTable.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                    verifyFields();
                }
                public void keyPressed(KeyEvent e) {}
            });
            baseliningTable.addMouseListener(new MouseListener() {
                public void mouseReleased(MouseEvent e) {}
                public void mousePressed(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseClicked(MouseEvent e) {
                    verifyFields();
                }
            });
            
            // Preselects the row whose name equals the last used baseline, else the first row; the
            // index is a view row, as setRowSelectionInterval needs.
            int index = getTableIndex(baseliningTable, EEDBProperties.getLastBaseline());
            if (index > -1 ) {
                baseliningTable.setRowSelectionInterval(index, index);
            } else {
                if(baseliningTable.getRowCount() > 0 ){
                    baseliningTable.setRowSelectionInterval(0, 0);
                }
            }
        }
        return baseliningTable;
    }
    
    /**
     * Walks view rows, converting each to its model index to read the name column, and returns the
     * first matching view row or -1. The stored name is produced by the same getValueAt call, so
     * it matches in both development and normal mode; lastBaseline must not be null.
     */
    private int getTableIndex(JNewSortingTable table, String lastBaseline) {
        BaseliningTableModel model = (BaseliningTableModel)table.getModel();
        int i = 0;
        while( i < table.getRowCount() ) {
            String name = (String)model.getValueAt(table.convertRowIndexToModel(i), 0);
            if(lastBaseline.equals(name)) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }
    
    /**
     * In baseline mode this stores the selected row's name as the last baseline on each call and
     * returns that row's control; otherwise it returns the master baseline with no side effect.
     */
    public BaselineControl getBaselineControl() {
        if (ApplicationContext.isBaselineMode()) {
            EEDBProperties.setLastBaseline((String) baseliningTableModel.getValueAt(getBaseliningTable().getSelectedSortedRow(), 0));
            return baseliningTableModel.getRowObject(getBaseliningTable().getSelectedSortedRow());
        } else {
            return UIController.getDbFactoryControl().getMasterBaseline();
        }
    }
    
    /**
     * Keeps the text after the later of the last ':' and the first '/'. Example: "host:1521/SVC"
     * has ':' at 4 and '/' at 9, so start is 10 and the result is "SVC". With neither character
     * start is 0 and the whole string is kept; a null input is caught and returned as null.
     */
    private String shortenDatabase(String dataBase) {
        String shortDB = dataBase;
        try {
            int start = Math.max(dataBase.lastIndexOf(':'), dataBase.indexOf('/')) + 1;
            shortDB = dataBase.substring(start);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return shortDB;
    }
    
    
    @Override
    protected JComponent buildHeader() {
        return new HeaderPanel(
                ResourceUtils.getString(DIALOG_TITLE), 
                ResourceUtils.getString(DESCRIPTION), 
                ResourceUtils.getIcon(ICON));      
    }
    
    
    public JComponent buildContent() {
        if (ApplicationContext.isBaselineMode()) {
            return buildContentWithBaselines();
        } else {
            return buildContentWithoutBaselines();
        }
    }
    
    private JComponent buildContentWithBaselines() {
        JPanel content = new JPanel();
        content.setName("content");
        
        // One growing column; rows are label, gap, table taking the extra height, gap, credentials
        // panel, gap and button bar, so content goes into rows 1, 3, 5 and 7.
        content.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") }, //$NON-NLS-1$                 
                new RowSpec[] { 
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC
                }));
        
        content.add(new JLabel("Bitte Baseline wählen"),new CellConstraints(1,1));
        content.add(getBaselineScrollPane(),new CellConstraints(1,3));
        content.add(buildMainPanel(),new CellConstraints(1,5));
        // Development mode adds quick-login buttons next to OK and Cancel.
        content.add(ApplicationContext.isDevelopment() ? buildDevelopmentButtonBar() : buildButtonBarWithOKCancel(),new CellConstraints(1,7));
        
        // Must come after the button bar is built, since OK is only created there; until then
        // verifyFields does nothing.
        okButton.setEnabled(false);
        return content;
    }
    
    /**
     * Each quick-login button fills in a fixed user and password and calls doAccept at once,
     * without waiting for the OK button to be enabled.
     */
    private JPanel buildDevelopmentButtonBar() {
        JButton adminButton = new JButton("Admin");
        adminButton.setName("adminButton");
        adminButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getUserField().setText("Administrator");
                getPasswordField().setText("PASSWORD_PLACEHOLDER");
                doAccept();
            }
        });
        
        JButton tetButton = new JButton("devuser01");
        tetButton.setName("tetButton");
        tetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getUserField().setText("devuser01");
                getPasswordField().setText("PASSWORD_PLACEHOLDER");
                doAccept();
            }
        });
        
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(new JButton[] { adminButton, tetButton, createOKButton(true), createCancelButton() });
        buttonBar.setName("buildDevelopmentButtonBar");
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return buttonBar;
    }
    
    private JComponent buildContentWithoutBaselines(){
        JPanel content = new JPanel();
        content.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") }, //$NON-NLS-1$                 
                new RowSpec[] { 
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,                    
                }));
        // Credentials panel in row 1, button bar in row 3; row 2 is the gap.
        content.add(buildMainPanel(),new CellConstraints(1,1));
        content.add(buildButtonBarWithOKCancel(),new CellConstraints(1,3));
        okButton.setEnabled(false);
        return content;
    }
    
    /**
     * Two columns, right-aligned labels and a growing field column; separators set the credentials
     * apart from the read-only database field.
     */
    private JComponent buildMainPanel() {
        FormLayout layout = new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("right:pref"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("pref:grow")
        },new RowSpec[] {});
        
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        
        builder.appendSeparator();
        builder.append("Kennung",getUserField());
        builder.append("Passwort",getPasswordField());
        builder.appendSeparator();
        builder.append("Datenbank",getDatabaseLabel());
        return builder.getPanel();
    }
    
    
    @Override
    protected void resizeHook(JComponent component) {
        Resizer.DEFAULT.resize(component);
    }    

    private final JTextField getDatabaseLabel() {
        if(databaseLabel == null) {
            databaseLabel = UIFactory.createReadOnlyTextField();
            databaseLabel.setName("databaseLabel");
        }
        return databaseLabel;
    }

    private final JPasswordField getPasswordField() {
        if(this.passwordField == null) {
            this.passwordField = new JPasswordField();
            this.passwordField.setName("passwordField");

            // Every insert, removal or attribute change of the password re-checks whether OK may
            // be enabled.
            this.passwordField.getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    verifyFields();
                }

                public void removeUpdate(DocumentEvent e) {
                    verifyFields();
                }

                public void changedUpdate(DocumentEvent e) {
                    verifyFields();
                }
            });

        }
        return this.passwordField;
    }

    protected void verifyFields() {
        // Skipped while okButton is null, e.g. when the constructor prefills the user field before
        // the content exists.
        if(okButton != null){
            // In baseline mode this reads the table's selection, so the table must already exist;
            // outside baseline mode the selection is ignored.
            if(!StringUtilities.isEmpty(passwordField.getText()) && !StringUtilities.isEmpty(userField.getText()) && (!ApplicationContext.isBaselineMode() || baseliningTable.getSelectedRow() != -1)) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }
    private final JTextField getUserField() {
        if(this.userField == null) {
            this.userField = new JTextField();
            this.userField.setName("userField");

            this.userField.getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    verifyFields();
                }

                public void removeUpdate(DocumentEvent e) {
                    verifyFields();
                }

                public void changedUpdate(DocumentEvent e) {
                    verifyFields();
                }
            }
                    );
        }
        return this.userField;
    }

    public final String getUser() {
        return getUserField().getText();
    }

    public final String getPassword() {
        // Returns the password characters as a new String.
        return new String(getPasswordField().getPassword());
    }
    
    public void show() {
        // Focus goes to the password field, since the constructor usually prefills the user name.
        getPasswordField().requestFocus();
        super.show();
        
    }

}
