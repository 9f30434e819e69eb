/*
 * A dialog that runs a multi-import of port requirements and shows each requirement moving between
 * three lists: in progress, finished and accepted, and needing user interaction. build() lays out
 * the dialog and then starts an SVAMultiImporter, which reports back through the
 * IMultiImportListener callbacks at the end of the class. Each list has a backing set (the
 * *FinalList fields) holding all its members. Its filter text field clears the visible sorted
 * model and refills it from that set. OK is enabled only once the import is done or cancelled,
 * Cancel only sets the importer's cancel flag, and close() puts back the configuration captured at
 * construction unless the dialog runs in server mode.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.importer;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.list.SortedListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog registers itself as one of the importer's listeners, so the callbacks below and the
 * Swing components share the list fields and currentRequirement.
 */
@SuppressWarnings("unchecked")
public class SVAMultiImportDialog extends AbstractDialog implements IMultiImportListener {
  /** The ResourceBundle. */
  private final static ResourceBundle RES_GUI = GUIResources.getBundle();
  private final static ImageIcon ICON_FIRE_GIF = SwingResourceManager.getIcon(SVAMultiImportDialog.class,
    "/Icons/fire.gif");
  /**
   * Animated icon drawn on the requirement currently being imported; ProgressCellRenderer makes
   * the list its image observer so the animation frames repaint.
   */
  private final static ImageIcon ICON_BUSY_GIF = SwingResourceManager.getIcon(SVAMultiImportDialog.class,
    "/Icons/animated_progress.gif");
  /**
   * Icon for requirements in failedList; the renderer sets it after the busy icon, so it wins when
   * both apply.
   */
  private static final ImageIcon ICON_FAILED = SwingResourceManager.getIcon(SVAMultiImportDialog.class,
    "/Icons/exportStatusCanceled.png");

  private static final Font FONT_BOLD = new Font("Arial", Font.BOLD, 12);

  private Factory fct;
  /**
   * Replaced in the constructor by SBTHelper's ordered collection; its size is the progress bar
   * maximum and the total in the progress text.
   */
  private Collection<AbstractPortRequirement> importList = new HashSet<AbstractPortRequirement>();
  /**
   * Filled only by importFailedWithExportError and read only by ProgressCellRenderer, so a failed
   * requirement stays in whichever list it is in and is only painted red there.
   */
  private Collection<AbstractPortRequirement> failedList = new HashSet<AbstractPortRequirement>();
  /**
   * Full, unfiltered membership of the in-progress list, filled when getInProgressList first
   * creates the list and emptied by imported and importFailed; its size drives the progress count.
   */
  private Collection<AbstractPortRequirement> inProgressFinalList = new HashSet<AbstractPortRequirement>();
  /**
   * Full membership of the finished list, added to by imported; the finished filter field rebuilds
   * the visible model from it.
   */
  private Collection<AbstractPortRequirement> finishedFinalList = new HashSet<AbstractPortRequirement>();
  /**
   * Full membership of the user-interaction list, added to by importFailed; the unfinished filter
   * field rebuilds the visible model from it.
   */
  private Collection<AbstractPortRequirement> unfinishedFinalList = new HashSet<AbstractPortRequirement>();

  /**
   * Set by importStarted and cleared by importDone and importCancelled; the renderer puts the busy
   * icon on the list entry that is this same instance.
   */
  private AbstractPortRequirement currentRequirement;

  private JPanel panel;
  private JPanel buttonPanel;
  private JPanel inProgressHeaderPanel;
  private JPanel finishedHeaderPanel;
  private JPanel unfinishedHeaderPanel;

  private JTextField inProgressFilterTextField;
  private JTextField finishedFilterTextField;
  private JTextField unfinishedFilterTextField;

  private JButton btnOk;
  private JButton btnCancel;

  private JLabel lblInProgress;
  private JLabel lblFinishedAndAccepted;
  private JLabel lblUserInteractionNeeded;

  private JLabel lblWarning;

  private JScrollPane inProgressScrollPane;
  private JScrollPane finishedScrollPane;
  private JScrollPane unfinishedScrollPane;
  private JList<AbstractPortRequirement> inProgressList;
  private JList<AbstractPortRequirement> finishedList;
  private JList<AbstractPortRequirement> unfinishedList;

  private HeaderPanel headerPanel;

  private SVAMultiImporter importer;
  /**
   * Configuration the factory held at construction; close() hands it back to MainController unless
   * runInServer is set, then drops it.
   */
  private Configuration oldCfg;
  private JProgressBar progressBar;

  /**
   * Passed to the importer in runImport, so it has to be set before build() to take effect; it
   * also makes close() skip the cache reload and configuration restore.
   */
  private boolean runInServer = false;

  /**
   * Renderer for the in-progress list only; the finished and unfinished lists use the plain
   * ElementListCellRenderer, so neither the busy icon nor the failure colour appears there.
   */
  private class ProgressCellRenderer extends ElementListCellRenderer {

    @Override
    @SuppressWarnings("rawtypes")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
      JLabel l =
          (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (currentRequirement != null) {
        // Compared by identity, not equals, so only the exact instance passed to importStarted
        // gets the busy icon.
        if (value == currentRequirement) {
          // Without the list as image observer the animated GIF would show a single frame inside
          // the list cell.
          ICON_BUSY_GIF.setImageObserver(list);
          l.setIcon(ICON_BUSY_GIF);
        }
      }
      if (failedList.contains(value)) {
        l.setForeground(Color.red);
        l.setIcon(ICON_FAILED);
      }
      return l;
    }

  }

  private IMultiImportListener anotherListener;

  public SVAMultiImportDialog(Factory factory, Collection<AbstractPortRequirement> lSelectedObjects,
    IMultiImportListener anotherListener) {
    // Owned by the application's default frame, and the preferred size below is 1024 by 768.
    super(MainController.getDefaultParentStaticFrame());
    this.fct = factory;
    this.oldCfg = factory.getConfiguration();
    this.anotherListener = anotherListener;
    // Ordering here decides the order in which the importer receives requirements; the lists
    // themselves sort by the date comparator.
    importList = SBTHelper.getOrderedRequirementsByType(lSelectedObjects);
    setPreferredSize(new Dimension(1024, 768));
    setTitle("SVA-Pilot (Multiimport)");
  }

  @Override
  protected JComponent buildContent() {
    // One growing column; the content row takes all extra height, followed by a gap and the button
    // bar at its preferred height.
    JPanel newPanel = new JPanel();
    newPanel.setName("panel");
    newPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)"), },
      new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.PREF_ROWSPEC, }));

    newPanel.add(getPanel(), "1,1");
    newPanel.add(getButtonPanel(), "1, 3");

    return newPanel;
  }

  @Override
  public void build() {
    // The import starts only after the base dialog is built; the lazy getters mean the first
    // callback would otherwise create the lists on its own.
    super.build();
    runImport();
  }

  private JPanel getPanel() {
    if (panel == null) {
      panel = new JPanel();
      // Three equal-weight columns, one per list, separated by gaps; rows are gap, header, gap,
      // growing list, gap, warning, gap, progress bar. The warning and progress bar span five
      // columns (three lists plus two gaps).
      panel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(0.333)"),
        FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:default:grow(0.333)"), FormFactory.RELATED_GAP_COLSPEC,
        ColumnSpec.decode("fill:default:grow(0.333)"), }, new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)"),
        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, }));
      panel.add(getInProgressHeaderPanel(), new CellConstraints(1, 2));
      panel.add(getInProgressScrollPane(), new CellConstraints(1, 4));

      panel.add(getFinishedHeaderPanel(), new CellConstraints(3, 2));
      panel.add(getFinishedScrollPane(), new CellConstraints(3, 4));

      panel.add(getUnfinishedHeaderPanel(), new CellConstraints(5, 2));
      panel.add(getUnfinishedScrollPane(), new CellConstraints(5, 4));

      panel.add(getWarningLabel(), new CellConstraints(1, 6, 5, 1));
      panel.add(getProgressBar(), new CellConstraints(1, 8, 5, 1));

      panel.setName("panel");
    }
    return panel;
  }

  private JProgressBar getProgressBar() {
    if (progressBar == null) {
      progressBar = new JProgressBar();
      progressBar.setName("progressBar");
      progressBar.setVisible(false);
      progressBar.setStringPainted(true);
      // The maximum is fixed when the bar is first created; importList is already set by the
      // constructor then, so it equals the total count.
      progressBar.setMaximum(importList.size());
    }
    return progressBar;
  }

  @Override
  protected HeaderPanel buildHeader() {
    if (headerPanel == null) {
      headerPanel = new HeaderPanel();
      headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      headerPanel.setTitle("SVA-Multiimport");
      headerPanel.setDescription(RES_GUI.getString("SVAMultiimportDialog.dialog.msg.pilot") + "\n");
      headerPanel.setIcon(ICON_FIRE_GIF);
      headerPanel.setName("headerPanel");
    }
    return headerPanel;
  }

  private JPanel getInProgressHeaderPanel() {
    if (inProgressHeaderPanel == null) {
      inProgressHeaderPanel = new JPanel();
      inProgressHeaderPanel.setName("inProgressHeaderPanel");
      inProgressHeaderPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)"), },
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
      inProgressHeaderPanel.add(getInProgressLabel(), new CellConstraints(1, 1));
      inProgressHeaderPanel.add(getInProgressFilterTextField(), new CellConstraints(1, 3));
    }
    return inProgressHeaderPanel;
  }

  private JPanel getFinishedHeaderPanel() {
    if (finishedHeaderPanel == null) {
      finishedHeaderPanel = new JPanel();
      finishedHeaderPanel.setName("finishedHeaderPanel");
      finishedHeaderPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)"), },
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
      finishedHeaderPanel.add(getFinishedAndAcceptedLabel(), new CellConstraints(1, 1));
      finishedHeaderPanel.add(getFinishedFilterTextField(), new CellConstraints(1, 3));
    }
    return finishedHeaderPanel;
  }

  private JPanel getUnfinishedHeaderPanel() {
    if (unfinishedHeaderPanel == null) {
      unfinishedHeaderPanel = new JPanel();
      unfinishedHeaderPanel.setName("unfinishedHeaderPanel");
      unfinishedHeaderPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)"), },
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
      unfinishedHeaderPanel.add(getUserInteractionNeededLabel(), new CellConstraints(1, 1));
      unfinishedHeaderPanel.add(getUnfinishedFilterTextField(), new CellConstraints(1, 3));
    }
    return unfinishedHeaderPanel;
  }

  private JTextField getInProgressFilterTextField() {
    if (inProgressFilterTextField == null) {
      inProgressFilterTextField = new JTextField();
      inProgressFilterTextField.setName("InProgressFilterTextField");
      // All three document events rebuild the same way, so typing, deleting and attribute changes
      // each re-filter the in-progress list from its backing set.
      inProgressFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getInProgressList().getModel(), inProgressFinalList,
            inProgressFilterTextField.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getInProgressList().getModel(), inProgressFinalList,
            inProgressFilterTextField.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getInProgressList().getModel(), inProgressFinalList,
            inProgressFilterTextField.getText());
        }

      });

    }
    return inProgressFilterTextField;
  }

  private JTextField getFinishedFilterTextField() {
    if (finishedFilterTextField == null) {
      finishedFilterTextField = new JTextField();
      finishedFilterTextField.setName("finishedFilterTextField");
      // Same re-filtering as the in-progress field, but against finishedFinalList and the finished
      // model.
      finishedFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getFinishedList().getModel(), finishedFinalList,
            finishedFilterTextField.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getFinishedList().getModel(), finishedFinalList,
            finishedFilterTextField.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getFinishedList().getModel(), finishedFinalList,
            finishedFilterTextField.getText());
        }

      });

    }
    return finishedFilterTextField;
  }

  private JTextField getUnfinishedFilterTextField() {
    if (unfinishedFilterTextField == null) {
      unfinishedFilterTextField = new JTextField();
      unfinishedFilterTextField.setName("unfinishedFilterTextField");
      // Same re-filtering again, against unfinishedFinalList and the user-interaction model.
      unfinishedFilterTextField.getDocument().addDocumentListener(new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getUnfinishedList().getModel(), unfinishedFinalList,
            unfinishedFilterTextField.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getUnfinishedList().getModel(), unfinishedFinalList,
            unfinishedFilterTextField.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          updateModel((SortedListModel<AbstractPortRequirement>) getUnfinishedList().getModel(), unfinishedFinalList,
            unfinishedFilterTextField.getText());
        }

      });

    }
    return unfinishedFilterTextField;
  }

  private void updateModel(SortedListModel<AbstractPortRequirement> listModel,
    Collection<AbstractPortRequirement> elements, String text) {
    // Filters against the factory's current configuration with ConfigMode.ALL; clearing and
    // refilling means the visible list always equals the backing set narrowed by the text,
    // whatever was shown before.
    Collection<AbstractPortRequirement> filteredElements = ElementCache.filterElements(fct.getConfiguration(), elements,
      text, ConfigMode.ALL);

    listModel.clear();
    listModel.addAllElements(filteredElements);
  }

  private JPanel getButtonPanel() {
    // Not lazy: each call builds a new bar, but the OK and Cancel getters are lazy, so the same
    // two buttons are placed; buildContent is the only caller here.
    buttonPanel = ButtonBarFactory.buildOKCancelBar(getOkBtn(), getCancelBtn());
    buttonPanel.setName("buttonPanel");
    buttonPanel.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
    return buttonPanel;
  }

  private JLabel getWarningLabel() {
    if (lblWarning == null) {
      // Hidden until importFailedWithExportError first reports an SBT export error; it is never
      // hidden again.
      lblWarning = new JLabel("Beim Export nach SBT sind Fehler aufgetreten. Bitte Busnet-Log beachten !");
      lblWarning.setForeground(Color.red);
      lblWarning.setVisible(false);
    }
    return lblWarning;
  }

  private JLabel getInProgressLabel() {
    if (lblInProgress == null) {
      lblInProgress = new JLabel(RES_GUI.getString("SVAMultiimportDialog.dialog.inProgress"));
      lblInProgress.setFont(FONT_BOLD);
    }
    return lblInProgress;
  }

  /**
   * Below 10 requirements no progress bar is shown at all, which also keeps the division below
   * from ever seeing zero. count is the number already moved out of the in-progress set; with 25
   * requirements and 20 still in progress, count is 5 and the text reads "20%  (5/25)". Integer
   * division rounds down, so 1 of 30 shows 3%. Export errors leave the in-progress set alone, so
   * they do not advance the count.
   */
  private void updateInProgressLabel() {
    if (importList.size() < 10) {
      return;
    }
    getProgressBar().setVisible(true);
    int count = importList.size() - inProgressFinalList.size();
    getProgressBar().setString(
      String.format("%d%%  (%d/%d)", count * 100 / importList.size(), count, importList.size()));
    getProgressBar().setValue(count);

  }

  private JLabel getFinishedAndAcceptedLabel() {
    if (lblFinishedAndAccepted == null) {
      lblFinishedAndAccepted = new JLabel(RES_GUI.getString("SVAMultiimportDialog.dialog.finishedAndAccepted"));
      lblFinishedAndAccepted.setFont(FONT_BOLD);
    }
    return lblFinishedAndAccepted;
  }

  private JLabel getUserInteractionNeededLabel() {
    if (lblUserInteractionNeeded == null) {
      lblUserInteractionNeeded = new JLabel(RES_GUI.getString("SVAMultiimportDialog.dialog.userInteractionNeeded"));
      lblUserInteractionNeeded.setFont(FONT_BOLD);
    }
    return lblUserInteractionNeeded;
  }

  protected JScrollPane getInProgressScrollPane() {
    if (inProgressScrollPane == null) {
      inProgressScrollPane = new JScrollPane();
      // Creating the viewport view here is what first builds the in-progress list and seeds its
      // backing set.
      inProgressScrollPane.setViewportView(getInProgressList());
      inProgressScrollPane.setName("areaInProgressListPanel");
    }
    return inProgressScrollPane;
  }

  private JList<AbstractPortRequirement> getInProgressList() {
    if (inProgressList == null) {
      inProgressList = new JList<AbstractPortRequirement>();
      inProgressList.setName("areaInProgressList");
      inProgressList.setCellRenderer(new ProgressCellRenderer());
      SortedListModel<AbstractPortRequirement> model =
          new SortedListModel<AbstractPortRequirement>(SBTHelper.getPortRequirementDateComparator());
      inProgressList.setModel(model);

      // The backing set and the model are seeded together from importList so filtering and the
      // callbacks start from the same membership.
      inProgressFinalList.addAll(importList);

      for (AbstractPortRequirement r : importList) {
        model.addElement(r);
      }
    }

    return inProgressList;
  }

  protected JScrollPane getFinishedScrollPane() {
    if (finishedScrollPane == null) {
      finishedScrollPane = new JScrollPane();
      finishedScrollPane.setViewportView(getFinishedList());
      finishedScrollPane.setName("finishedAndAcceptedPanel");
    }
    return finishedScrollPane;
  }

  private JList<AbstractPortRequirement> getFinishedList() {
    if (finishedList == null) {
      finishedList = new JList<AbstractPortRequirement>();
      finishedList.setName("finishedAndAcceptedList");
      finishedList.setCellRenderer(new ElementListCellRenderer());
      // Starts empty; entries arrive only through imported, sorted by the same date comparator as
      // the in-progress list.
      finishedList.setModel(new SortedListModel<AbstractPortRequirement>(SBTHelper.getPortRequirementDateComparator()));
    }

    return finishedList;
  }

  protected JScrollPane getUnfinishedScrollPane() {
    if (unfinishedScrollPane == null) {
      unfinishedScrollPane = new JScrollPane();
      unfinishedScrollPane.setViewportView(getUnfinishedList());
      unfinishedScrollPane.setName("userInteractionNeededPanel");
    }
    return unfinishedScrollPane;
  }

  private JList<AbstractPortRequirement> getUnfinishedList() {
    if (unfinishedList == null) {
      unfinishedList = new JList<AbstractPortRequirement>();
      unfinishedList.setName("userInteractionNeededList");
      unfinishedList.setCellRenderer(new ElementListCellRenderer());
      // Starts empty; entries arrive only through importFailed.
      unfinishedList.setModel(new SortedListModel<AbstractPortRequirement>(SBTHelper.getPortRequirementDateComparator()));
    }

    return unfinishedList;
  }

  private JButton getOkBtn() {
    if (btnOk == null) {
      btnOk = new JButton("OK");
      btnOk.setName("btnOk");
      // Disabled until importDone or importCancelled, so the dialog cannot be confirmed while
      // requirements are still being processed.
      btnOk.setEnabled(false);
      btnOk.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          close();
        }
      });
    }
    return btnOk;
  }

  private JButton getCancelBtn() {
    if (btnCancel == null) {
      btnCancel = new JButton("Abbrechen");
      btnCancel.setName("btnCancel");
      btnCancel.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Cancel never closes the dialog: the first press sets the importer's cancel flag, and
          // later presses only show a message asking the user to wait. Before any importer exists
          // it does nothing.
          if (importer != null) {
            if (importer.isImportCancelled()) {
              EEDBOptionPane
                .showDialog(
                  JOptionPane.INFORMATION_MESSAGE,
                  "Der Import wurde bereits abgebrochen. Bitte haben Sie einen Moment Geduld,\nbis der aktuelle Antrag abgearbeitet wurde.");
            } else {
              importer.setImportCancelled(true);
            }
          }
        }
      });
    }
    return btnCancel;
  }

  @Override
  protected void doCloseWindow() {
    // Closing the window is refused while the importer reports it is running; the user must wait
    // for importDone or importCancelled and then press OK.
    if (isImportRunning()) {
      EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "Bitte warten Sie bis der Import beendet ist.");
    } else {
      super.doCloseWindow();
    }
  }

  @Override
  public void close() {
    // After the base close, and only outside server mode, the element cache is marked for reload,
    // a commit is announced and the saved configuration is restored between startWaiting and
    // stopWaiting. fct and oldCfg are then cleared, so the dialog cannot run another import or
    // filter afterwards.
    super.close();
    if (!runInServer) {
      ElementCache.markReload();
      UIController.startWaiting();
      MainController.getInstance().notifyCommit();
      if (oldCfg != null) {
        MainController.getInstance().setConfiguration(oldCfg);
      }
      UIController.stopWaiting();
    }
    fct = null;
    oldCfg = null;
  }

  private Collection<IMultiImportListener> getListeners() {
    // A set containing this dialog and, when given, the extra listener; passing the same instance
    // twice registers it only once.
    Collection<IMultiImportListener> listeners = new HashSet<IMultiImportListener>();
    listeners.add(this);
    if (anotherListener != null) {
      listeners.add(anotherListener);
    }

    return listeners;
  }

  private void runImport() {
    // Guards against starting a second importer while one is running; the buttons are reset first
    // so only Cancel is usable during the import.
    if (!isImportRunning()) {
      getOkBtn().setEnabled(false);
      getCancelBtn().setEnabled(true);
      importer = new SVAMultiImporter(fct, importList, getListeners());
      importer.setRunInServer(isRunInServer());
      importer.startImport();
      // The bar starts hidden and becomes visible on the first progress update, and only for
      // imports of at least 10 requirements.
      getProgressBar().setVisible(false);
    }
  }

  private boolean isImportRunning() {
    // False before runImport has created an importer, which lets the window close at that point.
    return importer != null && importer.isImportRunning();
  }

  @SuppressWarnings("rawtypes")
  @Override
  public void importCancelled() {
    // Clearing the current requirement removes the busy icon on the next repaint; OK becomes the
    // only way out of the dialog.
    currentRequirement = null;
    getOkBtn().setEnabled(true);
    getCancelBtn().setEnabled(false);
    getProgressBar().setVisible(false);

  }

  /**
   * Moves the requirement from the in-progress model and set to the finished model and set; model
   * and set have to change together, or the next filter rebuild would show stale membership.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void imported(AbstractPortRequirement req) {
    ((SortedListModel) getInProgressList().getModel()).removeElement(req);
    inProgressFinalList.remove(req);
    ((SortedListModel) getFinishedList().getModel()).addElement(req);
    finishedFinalList.add(req);
    updateInProgressLabel();
  }

  /**
   * Same move as imported, but into the user-interaction list, for requirements that the import
   * could not complete on its own.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void importFailed(AbstractPortRequirement req) {
    ((SortedListModel) getInProgressList().getModel()).removeElement(req);
    inProgressFinalList.remove(req);
    ((SortedListModel) getUnfinishedList().getModel()).addElement(req);
    unfinishedFinalList.add(req);
    updateInProgressLabel();
  }

  /**
   * Unlike the other failure callback, this one leaves the requirement where it is; it only
   * records it for red painting, shows the warning label and refreshes the progress text.
   */
  @Override
  public void importFailedWithExportError(AbstractPortRequirement req) {
    failedList.add(req);
    getWarningLabel().setVisible(true);
    updateInProgressLabel();

  }

  /**
   * The end state after a normal run: no busy icon, bar hidden, OK enabled and Cancel disabled.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public void importDone() {
    currentRequirement = null;
    getProgressBar().setVisible(false);
    getOkBtn().setEnabled(true);
    getCancelBtn().setEnabled(false);
  }

  @Override
  public void importStarted(AbstractPortRequirement req) {
    currentRequirement = req;
    // updateUI makes the list re-render so the busy icon moves to the newly started requirement.
    getInProgressList().updateUI();
  }

  public boolean isRunInServer() {
    return runInServer;
  }

  /**
   * Has to be called before build(), because runImport reads the flag when it creates the
   * importer.
   */
  public void setRunInServer(boolean runInServer) {
    this.runInServer = runInServer;
  }
}
