/*
 * A modal dialog that lists every ReviewPicture read from a Factory and shows the selected picture
 * as an icon beside the list. openDialog fills the list, presets the canceled flag and then blocks
 * in setVisible until a handler disposes the dialog. OK or a double-click clears the flag, Cancel
 * sets it, and closing by the window frame leaves it set. After openDialog returns true,
 * getSelectedPicture gives the chosen item. The getters build each component once, and initialize
 * calls them to place the components in the form layout.
 */
package de.evrirel.eedb.network.ui.review.dialogs;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ButtonPanelFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PictureDBSelectionDialog extends JDialog {

  private JLabel mPictureLabel;
  private JList mList;
  private JPanel mOkCancelButtonPanel;
  private JButton mOkButton;
  private JButton mCancelButton;
  /**
   * True means the dialog ended without confirmation. The button and mouse handlers write it, and
   * openDialog reads it after the modal setVisible call returns.
   */
  private boolean mCanceled;

  public PictureDBSelectionDialog(Frame owner) {
    super(owner);

    initialize();

    setName("PictureDBSelectionDialog");
  }

  /**
   * The list is reloaded on every call, so pictures added since the last opening appear. The flag
   * is reset to true before showing, so a confirmation from an earlier opening cannot carry over.
   */
  public boolean openDialog(Factory pFactory) {
    mList.setListData(pFactory.readAllObjects(ReviewPicture.class).toArray());
    mCanceled = true;
    setVisible(true);
    return!mCanceled;
  }
  
  /**
   * The cast holds because openDialog fills the list only from
   * readAllObjects(ReviewPicture.class). The result is null when no row is selected, for example
   * after OK with an empty selection.
   */
  public ReviewPicture getSelectedPicture() {
    return (ReviewPicture)mList.getSelectedValue();
  }
  
  private void initialize() {
    // The layout has a 104dlu list column, a gap and a growing preview column. The rows are a
    // growing 154dlu row for the list and preview, a gap, and a row whose button panel spans
    // columns 1 and 2.
    getContentPane().setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("104dlu"),
        FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), },
        new RowSpec[] { RowSpec.decode("154dlu:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC, }));

    setTitle("Auswahl Abbildung aus DB");
    setSize(new Dimension(500, 300));
    // This runs after setSize, so positioning uses the final 500x300 size.
    setLocationRelativeTo(getParent());
    setResizable(true);
    setName("PictureDBSelectionDialog");
    // Modality is what makes setVisible in openDialog block until a handler calls dispose.
    setModal(true);
    
    getContentPane().add(getList(), new CellConstraints());
    getContentPane().add(getMPictureLabel(), new CellConstraints(3,1));
    getContentPane().add(getOkCancelButtonPanel(), new CellConstraints(1, 3, 2, 1));
  }

  protected JList getList() {
    if (mList == null) {
      mList = new JList();
      mList.setName("mList");
      mList.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent pMouseEvent) {
          // A double-click confirms the row that its first click selected, just as OK would.
          if (pMouseEvent.getClickCount() > 1) {
            mCanceled = false;
            dispose();
          }
        }
      });
      mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      mList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent pListSelectionEvent) {
          ReviewPicture lReviewPicture = (ReviewPicture)mList.getSelectedValue();
          // the selection may be empty, e.g. after deselecting or replacing the list data
          if (lReviewPicture == null) {
            mPictureLabel.setIcon(null);
            return;
          }
          mPictureLabel.setIcon(new ImageIcon(lReviewPicture.getImageData()));
        }
      });
    }
    return mList;
  }

  protected JLabel getMPictureLabel() {
    if (mPictureLabel == null) {
      // The label has no text. Only its icon changes, set by the list selection listener.
      mPictureLabel = DefaultComponentFactory.getInstance().createLabel("");
    }
    return mPictureLabel;
  }

  protected JButton getOkButton() {
    if (mOkButton == null) {
      mOkButton = new JButton();
      mOkButton.setName("mOkButton");
      mOkButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent pActionEvent) {
          // The flag is cleared before dispose, so openDialog sees a confirmation once setVisible
          // returns.
          mCanceled = false;
          dispose();
        }
      });
      mOkButton.setText("OK");
    }
    return mOkButton;
  }

  protected JButton getCancelButton() {
    if (mCancelButton == null) {
      mCancelButton = new JButton();
      mCancelButton.setName("mCancelButton");
      mCancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent pActionEvent) {
          mCanceled = true;
          dispose();
        }
      });
      mCancelButton.setText("Abbruch");
    }
    return mCancelButton;
  }

  protected JPanel getOkCancelButtonPanel() {
    if (mOkCancelButtonPanel == null) {
      mOkCancelButtonPanel = ButtonPanelFactory.getPanelHorizontal(getOkButton(), getCancelButton());
      mOkCancelButtonPanel.setName("mOkCancelButtonPanel");
    }
    return mOkCancelButtonPanel;
  }

}
