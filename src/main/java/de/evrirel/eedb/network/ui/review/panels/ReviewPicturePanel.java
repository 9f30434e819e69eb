/*
 * A panel that lets the user pick a picture from the database or from a file, shows its name in a
 * read-only field and draws the image, scaled by a zoom factor, in a scrollable label. Each pick
 * path, confirmed or cancelled, ends by calling setPicture and then informing the
 * PictureChangedListener with the current picture. A cancel clears the picture. Picked pictures
 * are registered with the factory, so setFactory must be called before either button is used. The
 * zoom buttons only change the factor and redraw the current picture from its stored bytes.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.review.dialogs.PictureDBSelectionDialog;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 
 * Panel für die Auswahl und Anzeige von Bildern.
 */
public class ReviewPicturePanel extends JPanel
{
	private JPanel mZoomButtonPanel;
	private JPanel mSelectPicturePanel;
	private JButton mFromDbButton = null;
	private JButton mFromFileiButton = null;
	private JScrollPane scrollPane;
	private JLabel mPictureLabel;
	private JTextField mPictureTextField;
	/**
	 * Is informed after every pick made through the buttons, but not when setPicture is called
	 * from outside.
	 */
	private final PictureChangedListener mPictureChangedListener;
	private JButton mZoomOutButton;
	private JButton mZoomInButton;
	/**
	 * Cumulative scale for the shown image: each zoom-in multiplies by 1.1 and each zoom-out by
	 * 0.9, so two zoom-ins give 1.21. It is not reset when the picture changes.
	 */
	private double mZoomFactor = 1D;
	private Factory mFactory;
	/**
	 * Picture currently shown; null means the label and name field are empty.
	 */
	private ReviewPicture mReviewPicture;


	/**
	 * Konstruktor.
	 */
	public ReviewPicturePanel(PictureChangedListener pPictureChangedListener)
	{
		mPictureChangedListener = pPictureChangedListener;
		// initialize builds every component, including mPictureLabel, which setPicture and
		// showPicture rely on.
		initialize();
	}
	

	public void setFactory(Factory pFactory)
	{
		mFactory = pFactory;
	}


	private void initialize()
	{
		// Row 1 holds the name and buttons aligned to the top, row 3 is the growing picture area,
		// and row 5 holds the zoom buttons; rows 2 and 4 are gaps.
		setLayout(new FormLayout(
			new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") },
			new RowSpec[] { 
						   RowSpec.decode("top:default"),
						   FormFactory.RELATED_GAP_ROWSPEC,
						   RowSpec.decode("fill:default:grow(1.0)"),
						   FormFactory.RELATED_GAP_ROWSPEC,
						   FormFactory.DEFAULT_ROWSPEC }));
		add(getSelectPicturePanel(), new CellConstraints(1, 1));
		add(getScrollPane(), new CellConstraints("1, 3, fill, fill"));
		add(getZoomButtonPanel(), new CellConstraints(1, 5));
	}
	

	public void setPicture(ReviewPicture pReviewPicture)
	{
		mReviewPicture = pReviewPicture;
		if (mReviewPicture == null)
		{
			mPictureLabel.setIcon(null);
			mPictureTextField.setText("");
		}
		else
		{
			// The stored bytes are decoded and drawn at the current zoom factor.
			showPicture(new ImageIcon(mReviewPicture.getImageData()));
			mPictureTextField.setText(mReviewPicture.getName());
		}
	}
	

	/**
	 * Dieser Methode blendet den PictureDBSelectionDialog ein und übernimmt das dort
	 * ggf. ausgewählte Bild.
	 */
	private void choosePictureFromDB()
	{
		PictureDBSelectionDialog lPictureDBSelectionDialog = new PictureDBSelectionDialog(
				MainController.getDefaultParentStaticFrame());
		// True when the user confirmed a selection in the dialog.
		boolean lResult = lPictureDBSelectionDialog.openDialog(mFactory);
		if (lResult)
		{
			ReviewPicture lReviewPicture = lPictureDBSelectionDialog.getSelectedPicture();
			// A database picture goes through registerObject, while a file picture goes through
			// registerNewObject; the factory's returned object is what gets stored and shown.
			setPicture(mFactory.registerObject(lReviewPicture));
		}
		else
		{
			setPicture(null);
		}
		// The listener is informed on both branches, including the cleared picture after a cancel.
		mPictureChangedListener.informPictureChanged(mReviewPicture);
	}
	

	/**
	 * Diese Methode blendet den Datei-Auswahl-Dialog ein.
	 * Der Zugriff auf die Dateien wird abgesichert.
	 */
	private void choosePictureFromFile()
	{
		SecureFileChooser lFileDialog = new SecureFileChooser();
		lFileDialog.setName("lFileDialog");

		int lResult = lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
		// A cancel clears the picture and informs the listener, the same as a cancelled database
		// pick.
		if (lResult != JFileChooser.APPROVE_OPTION)
		{
			setPicture(null);
			mPictureChangedListener.informPictureChanged(mReviewPicture);			
			return;
		}

		File lFile = lFileDialog.getSelectedFile();

		// Bild einlesen
		int lFileLength = (int) lFile.length();
		// The buffer is sized to the file length and filled by a single read call.
		byte[] lImageData = new byte[lFileLength];
		
		FileInputStream lFileInputStream = null;
		try
		{
			lFileInputStream = new FileInputStream(lFile);
			lFileInputStream.read(lImageData, 0, lFileLength);
			
			ReviewPicture lReviewPicture = new ReviewPicture();
			lReviewPicture.setName(lFile.getName());
			lReviewPicture.setImageData(lImageData);
			// The new picture takes the file name as its name.
			setPicture(mFactory.registerNewObject(lReviewPicture));
			mPictureChangedListener.informPictureChanged(mReviewPicture);
			
		}
		catch (FileNotFoundException pFileNotFoundException)
		{
			// A missing file and a read error show the same message; the current picture and the
			// listener are left untouched.
			EEDBOptionPane.showMessageDialog("PICTURE_FILE_NOT_FOUND");
		}
		catch (IOException pIOException)
		{
			EEDBOptionPane.showMessageDialog("PICTURE_FILE_NOT_FOUND");
		}
		finally
		{
			// The stream is closed whether or not reading succeeded.
			if (lFileInputStream != null)
			{
				try
				{
					lFileInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Dieser Methode zeigt das Bild im Label an.
	 * 
	 * @param pImageIcon
	 */
	private void showPicture(ImageIcon pImageIcon)
	{
		// A null argument means redraw the current picture at the current zoom. Each redraw starts
		// from the original bytes, so repeated zooming does not compound scaling loss.
		ImageIcon lImageIcon = pImageIcon;
		if (lImageIcon == null && mReviewPicture != null)
		{
			lImageIcon = new ImageIcon(mReviewPicture.getImageData());
		}

		// With no picture there is nothing to draw, and the label keeps its icon.
		if (lImageIcon == null)
		{
			return;
		}
		
		// Bild vergrößern/verkleinern
		int lWidth = (int) (lImageIcon.getIconWidth() * mZoomFactor);
		int lHeight = (int) (lImageIcon.getIconHeight() * mZoomFactor);
		if (lWidth < 1)
		{
			lWidth = 1;
		}
		if (lHeight < 1)
		{
			lHeight = 1;
		}
		Image lImage = lImageIcon.getImage().getScaledInstance(lWidth, lHeight,
			0);
		ImageIcon lScaledImageIcon = new ImageIcon(lImage);
		// The label shows the scaled copy; the scroll pane provides scroll bars when it exceeds
		// the visible area.
		mPictureLabel.setIcon(lScaledImageIcon);
	}


	/**
	 * @return the 'from DB' button
	 */
	protected JButton getFromDbButton()
	{
		if (mFromDbButton == null)
		{
			mFromDbButton = new JButton();
			mFromDbButton.setName("mFromDbButton");
			mFromDbButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					choosePictureFromDB();
				}
			});
			mFromDbButton.setText(GUIResources.getBundle().getString("ReviewPicturePanel.Label.FROM_DB"));
		}
		return mFromDbButton;
	}


	/**
	 * @return the 'from file' button
	 */
	protected JButton getFromFileButton()
	{
		if (mFromFileiButton == null)
		{
			mFromFileiButton = new JButton();
			mFromFileiButton.setName("mFromFileiButton");
			mFromFileiButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					choosePictureFromFile();
				}
			});
			mFromFileiButton.setText(GUIResources.getBundle().getString("ReviewPicturePanel.Label.FROM_FILE"));
		}
		return mFromFileiButton;
	}


	/**
	 * @return the panel with the picture name and the selection buttons
	 */
	protected JPanel getSelectPicturePanel()
	{
		if (mSelectPicturePanel == null)
		{
			mSelectPicturePanel = new JPanel();
			mSelectPicturePanel.setName("mSelectPicturePanel");
			// The name field column grows and the button column stays centered, in a single
			// 23-pixel row.
			mSelectPicturePanel.setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("default:grow(1.0)"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("center:default") },
				new RowSpec[] { RowSpec.decode("23px") }));
			mSelectPicturePanel.add(getPictureTextField(), new CellConstraints(1, 1,
					CellConstraints.FILL, CellConstraints.DEFAULT));
			// The growing bar gives both selection buttons the same width.
			mSelectPicturePanel.add(ButtonBarFactory.buildGrowingBar(new JButton[] {
						getFromFileButton(), getFromDbButton() }), new CellConstraints(3, 1,
					CellConstraints.FILL, CellConstraints.DEFAULT));
		}
		return mSelectPicturePanel;
	}


	/**
	 * @return the picture name text field
	 */
	protected JTextField getPictureTextField()
	{
		if (mPictureTextField == null)
		{
			mPictureTextField = new JTextField();
			mPictureTextField.setName("mPictureTextField");
			// Read-only; only setPicture fills it.
			mPictureTextField.setEditable(false);
			mPictureTextField.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent pPropertyChangeEvent)
				{
				}
			});
		}
		return mPictureTextField;
	}
	
	

	/**
	 * @return the scroll pane
	 */
	protected JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			// The picture label is created here, so setPicture works only after getScrollPane has
			// run; initialize ensures that.
			mPictureLabel = new JLabel();
			mPictureLabel.setHorizontalAlignment(SwingConstants.CENTER);
			scrollPane.setViewportView(mPictureLabel);
		}
		return scrollPane;
	}


	/**
	 * @return the zoom-in button
	 */
	protected JButton getZoomInButton()
	{
		if (mZoomInButton == null)
		{
			mZoomInButton = new JButton();
			mZoomInButton.setName("mZoomInButton");
			mZoomInButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					// Enlarges by 10 percent and redraws the current picture.
					mZoomFactor *= 1.1;
					showPicture(null);
				}
			});
			mZoomInButton.setText(GUIResources.getBundle().getString("ReviewPicturePanel.Label.ZOOM_IN"));
			mZoomInButton.setIcon(SwingResourceManager.getIcon(this.getClass(), "/images/eclipse/plus.gif"));
		}
		return mZoomInButton;
	}


	/**
	 * @return the zoom-out button
	 */
	protected JButton getZoomOutButton()
	{
		if (mZoomOutButton == null)
		{
			mZoomOutButton = new JButton();
			mZoomOutButton.setName("mZoomOutButton");
			mZoomOutButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					// Shrinks by 10 percent and redraws the current picture.
					mZoomFactor *= 0.9;
					showPicture(null);
				}
			});
			mZoomOutButton.setText(GUIResources.getBundle().getString("ReviewPicturePanel.Label.ZOOM_OUT"));
			mZoomOutButton.setIcon(SwingResourceManager.getIcon(this.getClass(), "/images/eclipse/minus.gif"));
		}
		return mZoomOutButton;
	}
	

	/**
	 * @return the zoom button panel
	 */
	protected JPanel getZoomButtonPanel()
	{
		if (mZoomButtonPanel == null)
		{
			mZoomButtonPanel = new JPanel();
			mZoomButtonPanel.setName("mZoomButtonPanel");
			// The buttons sit in columns 2 and 4; columns 1, 3 and 5 are flexible spacers, and the
			// middle one grows half as much.
			mZoomButtonPanel.setLayout(new FormLayout(
//				 1 	   2		3		  4		  5
				new ColumnSpec[] { 
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(0.5)"),
					ColumnSpec.decode("default:grow(1.0)"),
					ColumnSpec.decode("default:grow(1.0)") },
				new RowSpec[] {FormFactory.DEFAULT_ROWSPEC }));
			mZoomButtonPanel.add(getZoomInButton(), new CellConstraints(2, 1));
			mZoomButtonPanel.add(getZoomOutButton(), new CellConstraints(4, 1));
		}
		return mZoomButtonPanel;
	}
}
