/*
 * Lets the user move or copy a source user's access rights on chosen elements to a destination
 * user, and optionally hand over that user's change-history entries. Choosing a source user fills
 * two element lists through computeElements inside a progress dialog: every visible element, and
 * the subset the current user may transfer. The JList shows one of the two, depending on the hide
 * checkbox. Its renderer greys out, and its selection model refuses, entries the current user may
 * not transfer. doAccept checks both users and the selection. doApply runs doTransferRights in a
 * progress dialog between fct.startRegister and fct.commitAndResume.
 */
package de.evrirel.eedb.network.ui.dialog.user;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.s3.AbstractRequest;
import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportRequest;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.tellevo.util.CompareTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Dialog state is shared by the inner classes: both the renderer and the selection model read
 * srcUser and fct on every paint or selection change, so they must agree with the element lists
 * built for that source user.
 */
public class TransferRightsDialog extends AbstractDialog
{  
  /**
   * Colours each Authorized entry by whether the current user (fct.getUser()) may transfer rights
   * from srcUser. Any other value keeps the base renderer's look.
   */
  private class Renderer extends ElementListCellRenderer
  {
    public Renderer()
    {
    }
 
    @Override
    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof Authorized){
        Authorized elem = (Authorized)value;
        if (elem.isAllowedToTransferRight(fct.getUser(), srcUser)){
          setForeground(COLOR_ENABLED, isSelected);
        } else {
          setForeground(COLOR_DISABLED, isSelected);
        }
      }
      return this;
    }
  }
  
  /**
   * Keeps rows the current user may not transfer out of the selection. Anchor and lead moves onto
   * such rows are ignored, and interval requests are split into runs of allowed rows.
   */
  private class SelectionModel extends DefaultListSelectionModel
  {
    public SelectionModel(){
    }
    @Override
    public void setAnchorSelectionIndex(int i)
    {
      if (isNotFilteredOut(i))
      {
        super.setAnchorSelectionIndex(i);
      }
    }
  
    @Override
    public void setLeadSelectionIndex(int leadIndex)
    {
      if (isNotFilteredOut(leadIndex))
      {
        super.setLeadSelectionIndex(leadIndex);
      }
    }
  
    @Override
    public void addSelectionInterval(int index0, int index1)
    {
      addSetSelectionInterval(index0, index1, true);
    }
    
    @Override
    public void setSelectionInterval(int index0, int index1)
    {
      addSetSelectionInterval(index0, index1, false);
    }
    
    /**
     * Returns true for any index outside the model, such as -1, which Swing uses for "no anchor",
     * and for any non-Authorized value, such as schedules. Only an Authorized entry failing
     * isAllowedToTransferRight is blocked.
     */
    private boolean isNotFilteredOut(int i)
    {
      boolean result = true;
      if (i < 0 || i >=  getList().getModel().getSize())
      {
        return result;
      }
      Object v = getList().getModel().getElementAt(i);
      if (v instanceof Authorized){
        result = ((Authorized)v).isAllowedToTransferRight(fct.getUser(), srcUser);
      }
      return result;
    }
    
    /**
     * Handles one run of allowed rows per call and recurses for the rest, so the depth grows with
     * the number of blocked gaps. Only the first run uses set when add is false; later runs always
     * add, so they do not clear the first run. Example with rows 0 to 5 and rows 2 and 3 blocked:
     * setSelectionInterval(0,5) sets 0..1, then recurses with (2,5), skips to 4 and adds 4..5.
     */
    private void addSetSelectionInterval(int index0, int index1, boolean add)
    {
      if (index0 <= index1) 
      {
        // Iterate from index0 to index1 and select the first shown (not filtered out) elements
        int i = index0;
        while (i <= index1 && !isNotFilteredOut(i))
        {
          i ++;
        }
        if (i > index1)
        {
          // All between index0 to index1 are filtered out
          return;
        }
        int j = i; // remember for later operation
        // Continue to find the first hidden element (or index1, if not available)
        while (j <= index1 && isNotFilteredOut(j))
        {
          j ++;
        }
        if (add)
        {
          super.addSelectionInterval(i, j - 1);
        }
        else
        {
          super.setSelectionInterval(i, j - 1);
        }
        // If still somthing left to do do tail recursion
        if (j <= index1)
        {
          addSetSelectionInterval(j, index1, true);
        }
      }
      else
      {
        // Iterate from index0 to index1 and select the first shown (not filtered out) elements
        int i = index0;
        while (i >= index1 && !isNotFilteredOut(i))
        {
          i--;
        }
        if (i < index1)
        {
          // All between index0 to index1 are filtered out
          return;
        }
        int j = i; // remember for later operation
        // Continue to find the first hidden element (or index1, if not available)
        while (j >= index1 && isNotFilteredOut(j))
        {
          j--;
        }
        if (add)
        {
          super.addSelectionInterval(i, j + 1);
        }
        else
        {
          super.setSelectionInterval(i, j + 1);
        }
        // If still somthing left to do do tail recursion
        if (j >= index1)
        {
          addSetSelectionInterval(j, index1, true);
        }
      }
    }
  }
  
  /**
   * Foreground colours come from the look-and-feel defaults at class load time.
   */
  private static final Color COLOR_ENABLED = UIManager.getColor("List.foreground");
  private static final Color COLOR_DISABLED = UIManager.getColor("Label.disabledForeground");

  private static final String THREE_POINTS = "...";
  
  /**
   * Resource keys resolved through ResourceUtils in getHeaderPanel.
   */
  private static final String ICON = "dialog.transferUserRights.icon";
  private static final String DIALOG_TITLE = "dialog.transferUserRights.title";
  private static final String DESCRIPTION = "dialog.transferUserRights.description";
  
  private static final boolean OLD_LAYOUT = false;

  private JPanel buttonPanel;
  private JPanel contentPanel;
  private JPanel panel;
  private HeaderPanel headerPanel;
  private JTextField dstTextField;
  private JTextField srcTextField;
  private JList list;
  private JCheckBox hideCheckBox;

  private final Frame owner;
  private final Factory fct; 
  /**
   * Set only through setSrcUser; a change rebuilds the element lists.
   */
  private User srcUser;
  private User dstUser;
  /**
   * Every element of the source user that is shown when the hide checkbox is off: versions the
   * current user may view, review-based elements and schedules of the user's export requests,
   * sorted by CompareTo.NAMEABLE_CLASS_COMP.
   */
  private List<INameable> allElements;
  /**
   * Those entries of allElements the current user may transfer; schedules are never added here.
   * Shown when the hide checkbox is on.
   */
  private List<INameable> modifiableElements;
  private JRadioButton noneModificationsRadio;
  private JRadioButton selectedModificationsRadio;
  private JRadioButton allModificationsRadio;
  private JRadioButton moveRadio;
  private JRadioButton copyRadio;
   
  /**
   * Builds no components; they are created lazily by the getters once buildHeader or buildContent
   * is called.
   */
  public TransferRightsDialog(Frame dialogOwner, Factory factory)
  {
    super(dialogOwner);
    owner  = dialogOwner;
    fct = factory;
    setName("TransferRigthsDialog");
  }
  
  public Factory getFactory(){
    return fct;
  }
  
  /**
   * Updates the read-only text field and then rebuilds the element lists. A null user clears the
   * list at once without a progress dialog.
   */
  public void setSrcUser(User u)
  {
    srcUser = u;
    if (u == null){
      getSrcTextField().setText(null);
    } else {
      getSrcTextField().setText(u.getCompleteName());
    }
    updateElements();
  }

  /**
   * Only the text field changes; the element list depends on the source user alone.
   */
  public void setDstUser(User u)
  {
    dstUser = u;
    if (u == null){
      getDstTextField().setText(null);
    } else {
      getDstTextField().setText(u.getCompleteName());
    }
  }

  @Override
  public void doAccept()
  {
    if (this.srcUser == null){
      EEDBOptionPane.showMessageDialog(owner, "TRANSFER_RIGHTS_NO_SRC_USER");
    } else if (this.dstUser == null){
      EEDBOptionPane.showMessageDialog(owner, "TRANSFER_RIGHTS_NO_DST_USER");
    } else if (getSelectedElements().isEmpty()){
      EEDBOptionPane.showMessageDialog(owner, "TRANSFER_RIGHTS_NO_ELEMENTS");
    } else {
      super.doAccept();
    }
  }

  @Override
  public void doApply()
  {
    // Compares by reference, so nothing happens when both fields hold the same User instance or
    // either is null.
    if (dstUser != srcUser && dstUser != null && srcUser != null){
      final String title = "Rechte übertragen";
      final String message = "Rechte werden auf Benutzer: " + dstUser.getName() + " übertragen."; 
      // The transfer runs inside the progress dialog's perform; any exception from
      // doTransferRights leaves perform.
      final NewProgressDialog dialog = new NewProgressDialog(title, message) {

        @Override
        protected List<LocalizedException> perform() throws Exception
        {
          doTransferRights();
          return null;
        }
      };
      dialog.open();
    }
  }
  
  /**
   * Works on registered copies su and du throughout a single register unit. History entries are
   * reassigned first, then the rights, and everything is committed together by commitAndResume,
   * which is not reached if an earlier step throws.
   */
  private void doTransferRights(){
    fct.startRegister();
    // The copy flag is passed to Authorized.transferRight only; schedules ignore it.
    boolean copy = getCopyCheckBox().isSelected();
    User su = fct.registerObject(srcUser);
    User du = fct.registerObject(dstUser);
    Collection<INameable> selElements = getSelectedElements();

    // Transfer the user infos of the modifications
    if (getAllModificationsRadio().isSelected() || getSelectedModificationsRadio().isSelected())
    {
      for (Modification<? extends HistoryOfChanges> mod : fct.getModifications(su))
      {
        HistoryOfChanges obj = mod.getHistoryOfChanges();
        // "All" reassigns every modification of the source user; "selected" only those whose
        // history object is among the selected list entries.
        if (getAllModificationsRadio().isSelected() || selElements.contains(obj))
        {
          mod.setUser(du);
          // The stored user text is rewritten too, so it names the destination user.
          mod.setUserInfo(du.getCompleteName());
        }
      }
    }

    // Transfer the rights itself
    for (INameable v : selElements){
      // Each element is registered before it changes so the commit picks it up. Elements that are
      // neither Authorized nor AbstractSchedule are skipped.
      if (v instanceof Authorized){
        Authorized authorized = (Authorized)fct.registerObject(v);
        authorized.transferRight(su, du, copy);
      } else if (v instanceof AbstractSchedule) { // Transfer the user infos of the schedule
        AbstractSchedule schedule = (AbstractSchedule)fct.registerObject(v);
        schedule.transferUser(su, du);
      }
    }
    
    fct.commitAndResume();
  }

  @Override
  protected JComponent buildHeader()
  {
    return getHeaderPanel();
  }

  @Override
  protected JComponent buildContent()
  {
    return getContentPanel();
  }

  @Override
  protected void resizeHook(JComponent component)
  {
    new Resizer(0.5f).resize(component);
  }
  
  @Override
  protected HeaderPanel getHeaderPanel(){
    // Built once and then reused; title, description and icon come from the resource keys above.
    if (headerPanel==null){
      headerPanel = new HeaderPanel();
      headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
      headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
      headerPanel.setIcon(ResourceUtils.getIcon(ICON));
      headerPanel.setName("headerPanel");
    }
    return headerPanel;
  }

  protected JPanel getPanel(){
    if (panel == null){

      panel = new JPanel();
      // Column 1 holds labels, column 3 the growing fields and list, and column 5 the "..."
      // buttons. Odd rows hold content and even rows are gaps. Row 9 is the only growing row, so
      // extra height goes to the list.
      panel.setLayout(new FormLayout(
          new ColumnSpec[] {  //columns
              ColumnSpec.decode("right:default"), //column 1
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,  //column 2
              ColumnSpec.decode("default:grow(1.0)"),  //column 3
              FormFactory.RELATED_GAP_COLSPEC, //column 4
              ColumnSpec.decode("center:default"),  //column 5
          }, //end of columns
          new RowSpec[] {
              FormFactory.DEFAULT_ROWSPEC,  // row 1
              FormFactory.RELATED_GAP_ROWSPEC,  //row 2
              FormFactory.DEFAULT_ROWSPEC,  //row 3
              FormFactory.RELATED_GAP_ROWSPEC,  //row 4
              FormFactory.DEFAULT_ROWSPEC,  //row 5
              FormFactory.UNRELATED_GAP_ROWSPEC,  //row 6
              FormFactory.DEFAULT_ROWSPEC,   //row 7
              FormFactory.RELATED_GAP_ROWSPEC, //row 8
              RowSpec.decode("fill:default:grow(1.0)"),  //row 9
              FormFactory.RELATED_GAP_ROWSPEC,  //row 10
                FormFactory.DEFAULT_ROWSPEC,  //row 11
                FormFactory.RELATED_GAP_ROWSPEC,  //row 12
              FormFactory.DEFAULT_ROWSPEC,  //row 13
              FormFactory.RELATED_GAP_ROWSPEC,  //row 14
              FormFactory.DEFAULT_ROWSPEC,  //row 15
              FormFactory.UNRELATED_GAP_ROWSPEC,  //row 16
              FormFactory.DEFAULT_ROWSPEC,  //row 17
              FormFactory.RELATED_GAP_ROWSPEC,  //row 18
              FormFactory.DEFAULT_ROWSPEC,  //row 19
              FormFactory.RELATED_GAP_ROWSPEC,  //row 20
              FormFactory.DEFAULT_ROWSPEC,  //row 21
          } //end of rows
      ));

      panel.setBorder(Borders.DIALOG_BORDER);

      // row 1
      JLabel label = new JLabel();
      label.setFocusable(false);
      label.setText("Zugriffsrechte übertragen");
      // Spans all five columns.
      panel.add(label, new CellConstraints(1, 1, 5, 1));

      // row 3
      JLabel srcLabel = new JLabel();
      srcLabel.setFocusable(false);
      srcLabel.setText("von");
      panel.add(srcLabel, new CellConstraints(1, 3));
      panel.add(getSrcTextField(), new CellConstraints(3, 3));
      JButton srcButton = new JButton();
      srcButton.setName("srcButton");
      // Opens a user chooser and, unless it is canceled, sets the source user.
      srcButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
          selectSrcUser();
        }
      });
      
      srcButton.setText("...");

      
      panel.add(srcButton, new CellConstraints(5, 3));

      // row 5
      JLabel dstLabel = new JLabel();
      dstLabel.setFocusable(false);
      dstLabel.setText("auf");
      panel.add(dstLabel, new CellConstraints(1, 5, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
      panel.add(getDstTextField(), new CellConstraints(3, 5));
      JButton dstButton = new JButton();
      dstButton.setName("dstButton");
      // Opens a user chooser and, unless it is canceled, sets the destination user.
      dstButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
          selectDstUser();
        }
      });
      dstButton.setText("...");
      panel.add(dstButton, new CellConstraints(5, 5));

      // row 7
      JLabel label1 = new JLabel();
      label1.setFocusable(false);
      label1.setText("für die markierten Elemente");
      panel.add(label1, new CellConstraints(1, 7, 5, 1));
      
      // row 9
      final JScrollPane scrollPane = new JScrollPane();
      scrollPane.setName("scrollPane");
      // The list spans columns 3 to 5, so it also uses the button column width.
      panel.add(scrollPane, new CellConstraints(3, 9, 3, 1));
      scrollPane.setViewportView(getList());

      // row 11
      panel.add(getHideCheckBox(), new CellConstraints(3, 11, 3, 1));

      // row 12
      final JSeparator sep2 = new JSeparator(SwingConstants.HORIZONTAL);
      sep2.setName("separator2");
      panel.add(sep2, new CellConstraints(1, 12, 5, 1));

      // row 13
      ButtonGroup btnGrp2 = new ButtonGroup();
      btnGrp2.add(getMoveCheckBox());
      btnGrp2.add(getCopyCheckBox());
      panel.add(getMoveCheckBox(), new CellConstraints(3, 13, 3, 1));
      // row 15
      panel.add(getCopyCheckBox(), new CellConstraints(3, 15, 3, 1));

      // row 16
      final JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
      sep.setName("separator");
      panel.add(sep, new CellConstraints(1, 16, 5, 1));

      // Also creates the three modification radios on first use, before they join their group
      // below.
      setModOptions(); // align the modification options with the move/copy choice
      // row 17
      ButtonGroup btnGrp = new ButtonGroup();
      btnGrp.add(getAllModificationsRadio());
      btnGrp.add(getSelectedModificationsRadio());
      btnGrp.add(getNoneModificationsRadio());

      panel.add(getNoneModificationsRadio(), new CellConstraints(3, 17, 3, 1));
      panel.add(getSelectedModificationsRadio(), new CellConstraints(3, 19, 3, 1));
      panel.add(getAllModificationsRadio(), new CellConstraints(3, 21, 3, 1));

      panel.setName("panel");
    }

    return panel;
  }

  /**
   * The form fills the centre and the OK/Cancel bar sits at the bottom.
   */
  protected JPanel getContentPanel()
  {
    if (contentPanel == null)
    {
      contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(getPanel());
      contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
      contentPanel.setName("contentPanel");
    }

    return contentPanel;
  }

  protected JPanel getButtonPanel()
  {
    if (buttonPanel == null)
    {
      buttonPanel = buildButtonBarWithOKCancel();
      buttonPanel.setName("buttonPanel");
    }
    return buttonPanel;
  }

  private void initialize(){
    this.getContentPane().add(this.getHeaderPanel(), BorderLayout.NORTH);
    this.getContentPane().add(this.getContentPanel());
  }
    
  /**
   * Read-only and unfocusable; filled only by setSrcUser.
   */
  private JTextField getSrcTextField()
  {
    if (srcTextField == null)
    {
      srcTextField = new JTextField();
      srcTextField.setFocusable(false);
      srcTextField.setEditable(false);
      srcTextField.setName("srcTextField");
    }
    return srcTextField;
  }

  /**
   * Read-only and unfocusable; filled only by setDstUser.
   */
  private JTextField getDstTextField()
  {
    if (dstTextField == null)
    {
      dstTextField = new JTextField();
      dstTextField.setFocusable(false);
      dstTextField.setEditable(false);
      dstTextField.setName("dstTextField");
    }
    return dstTextField;
  }

  /**
   * Renderer and selection model must be installed together: one greys out the rows the other
   * refuses to select.
   */
  private JList getList()
  {
    if (list == null)
    {
      list = new JList();
      list.setCellRenderer(new Renderer());
      list.setSelectionModel(new SelectionModel());
      list.setName("list");
    }
    return list;
  }

  private JCheckBox getHideCheckBox()
  {
    if (hideCheckBox == null)
    {
      hideCheckBox = new JCheckBox();
      // Toggling swaps the whole list model, and JList.setModel clears the selection, so the user
      // must select again.
      hideCheckBox.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
          selectElements();
        }
      });
      hideCheckBox.setText("Elemente mit unzureichenden Rechten unterdrücken");
      hideCheckBox.setName("hideCheckBox");
    }
    return hideCheckBox;
  }
  
  private JRadioButton getAllModificationsRadio()
  {
    if (allModificationsRadio == null)
    {
      allModificationsRadio = new JRadioButton();
      allModificationsRadio.setText("Änderungshistorie für alle Elemente übertragen");
      allModificationsRadio.setName("allModificationsCheckBox");
    }
    return allModificationsRadio;
  }

  private JRadioButton getSelectedModificationsRadio()
  {
    if (selectedModificationsRadio == null)
    {
      selectedModificationsRadio = new JRadioButton();
      selectedModificationsRadio.setText("Änderungshistorie für ausgewählte Elemente übertragen");
      selectedModificationsRadio.setName("selectedModificationsCheckBox");
    }
    return selectedModificationsRadio;
  }

  /**
   * The default choice, so no history is transferred unless the user picks another option.
   */
  private JRadioButton getNoneModificationsRadio()
  {
    if (noneModificationsRadio == null)
    {
      noneModificationsRadio = new JRadioButton();
      noneModificationsRadio.setSelected(true);
      noneModificationsRadio.setText("Änderungshistorie nicht übertragen");
      noneModificationsRadio.setName("selectedModificationsCheckBox");
    }
    return noneModificationsRadio;
  }

  private JRadioButton getCopyCheckBox()
  {
    if (copyRadio == null)
    {
      copyRadio = new JRadioButton();
      copyRadio.setText("Rechte kopieren");
      copyRadio.setName("copyCheckBox");
      copyRadio.setSelected(false);
      // Both move and copy radios call setModOptions, so the history options follow either click.
      copyRadio.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
          setModOptions();
        }
      });
    }
    return copyRadio;
  }
  
  /**
   * In copy mode "none" is forced and all three options are disabled. In move mode they are
   * enabled again but keep the current choice, which is "none" after a copy phase.
   */
  protected void setModOptions(){
    if (getCopyCheckBox() != null && getCopyCheckBox().isSelected()){
      // force Modifications transfer off, if copy right
      getNoneModificationsRadio().setSelected(true);
      getNoneModificationsRadio().setEnabled(false);
      getSelectedModificationsRadio().setEnabled(false);
      getAllModificationsRadio().setEnabled(false);
    } else {
      // enable Modifications transfer because not copy right
      getNoneModificationsRadio().setEnabled(true);
      getSelectedModificationsRadio().setEnabled(true);
      getAllModificationsRadio().setEnabled(true);
    }
  }
  
  private JRadioButton getMoveCheckBox()
  {
    if (moveRadio == null)
    {
      moveRadio = new JRadioButton();
      moveRadio.setSelected(true);
      moveRadio.setText("Rechte verschieben");
      moveRadio.setName("moveCheckBox");
      moveRadio.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
          setModOptions();
        }
      });
    }
    return moveRadio;
  }

  /**
   * After open returns, the chosen object is cast to User and applied; a cancel leaves the source
   * user unchanged.
   */
  private void selectSrcUser(){
    final ElementListDialog dialog = new ElementListDialog(owner, fct, 
        User.class, false);
    dialog.open();
    if (!dialog.hasBeenCanceled()){
      setSrcUser((User)dialog.getSelectedObject());
    }
  }

  /**
   * Same flow as selectSrcUser, but for the destination, which does not rebuild the list.
   */
  private void selectDstUser(){
    final ElementListDialog dialog = new ElementListDialog(
        owner, fct, User.class,
        false);
    dialog.open();
    if (!dialog.hasBeenCanceled()){
      setDstUser((User)dialog.getSelectedObject());
    }
  }

  /**
   * A null source yields empty lists and an empty JList. Otherwise computeElements and
   * selectElements run inside a progress dialog.
   */
  private void updateElements(){
    if (srcUser == null){
      allElements = Collections.emptyList();
      modifiableElements = Collections.emptyList();
      selectElements();
    } else {

      final String title = "Elemente berechnen";
      final String message = "Betroffene Elemente werden berechnet";
      final NewProgressDialog dialog = new NewProgressDialog(title, message) {

        @Override
        protected List<LocalizedException> perform() throws Exception
        {
          computeElements();
          selectElements();
          return null;
        }
      };
      dialog.open();
    }
  }
  
  /**
   * New lists replace the fields before they are filled. Versions are added only if the current
   * user may view them; review-based elements are added without that check. Both kinds enter
   * modifiableElements only if the current user may transfer them from srcUser.
   */
  private void computeElements(){
    allElements = new ArrayList<INameable>();
    modifiableElements = new ArrayList<INameable>();
    for (Version v : fct.getUsersRights(srcUser)){
      if (v.isAllowedToView(fct.getUser()))
      {
        allElements.add(v);
        if (v.isAllowedToTransferRight(fct.getUser(), srcUser)){
          modifiableElements.add(v);
        }
        v.getNameAndNumber(UIController.getConfiguration()); // to be fast in rendering
      }
    }
    for (IndependentElementUserBased v : fct.getReviewUsersRights(srcUser)){
      allElements.add(v);
      if (v.isAllowedToTransferRight(fct.getUser(), srcUser)){
        modifiableElements.add(v);
      }
    }
    // A HashSet drops requests returned by both queries. Each schedule is added once through the
    // contains check, and only to allElements, so the hide checkbox removes schedules.
    Collection<AbstractRequest> requests = new HashSet<AbstractRequest>();
    requests.addAll(fct.readAllObjectsWithAttribute(ExportRequest.class, "user", srcUser));
    requests.addAll(fct.readAllObjectsWithAttribute(ReferenceExportRequest.class, "user", srcUser));

    for (AbstractRequest req : requests){
      if (!allElements.contains(req.getSchedule())) {
        allElements.add(req.getSchedule());
      }
    }
    // Both lists use the same comparator so their entries appear in the same relative order.
    Collections.sort(allElements, CompareTo.NAMEABLE_CLASS_COMP);
    Collections.sort(modifiableElements, CompareTo.NAMEABLE_CLASS_COMP);
  }
  

  private void selectElements(){
    // The null checks cover calls made before any source user has been chosen.
    if (getHideCheckBox().isSelected()){
      getList().setListData(modifiableElements != null ? modifiableElements.toArray() : new Object[0]);
    } else {
      getList().setListData(allElements != null ? allElements.toArray() : new Object[0]);
    }
  }

  /**
   * Copies the selected values into a new list in list order; it is empty when nothing is
   * selected, which doAccept reports as an error.
   */
  private Collection<INameable> getSelectedElements(){
    Collection<INameable> col = new ArrayList<INameable>();
    for (Object o : getList().getSelectedValuesList()){
      col.add((INameable)o);
    }
    return col ;
  }

}
