/*
 * A Swing panel that shows and edits the contact data of a Review in a grid with three role
 * columns (Reviewer, Sachbearbeiter, Zulieferer) and six attribute rows (Firma, Name, Abteilung,
 * Telefon, E-Mail, Sonstiges). The constructor runs initialize, which calls each scroll pane
 * getter; each scroll pane getter in turn creates its text area, so all components exist before
 * any review is loaded. setReview, or setModel through it, copies the review's values into the
 * text areas. Each text area's key listener writes its text back into the stored Review on every
 * key release.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.Review;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Eine Komponente zum Anzeigen und Editieren der Kontakte eines
 * Review-Objektes.
 */
public class ReviewContact extends CaptionPanel
{
	
	/**
	 * The Review currently shown and edited. It is null until setReview runs. Every key listener
	 * checks it before writing, so typing before a review is set changes only the text area.
	 */
	private Review mReview;
	/**
	 * Eighteen text areas, one per role and attribute: the Reviewer, Sachbearbeiter or Zulieferer
	 * prefix picks the column and the suffix picks the row. Each is created once by its getter,
	 * and setReview and that getter's key listener use the same instance.
	 */
	private JTextArea mReviewerTelefonText;
	private JTextArea mSachbearbeiterTelefonText;
	private JTextArea mZuliefererTelefonText;
	private JTextArea mReviewerEmailText;
	private JTextArea mSachbearbeiterEmailText;
	private JTextArea mZuliefererAbteilungText;
	private JTextArea mZuliefererEmailText;
	private JTextArea mSachbearbeiterAbteilungText;
	private JTextArea mReviewerSonstigesText;
	private JTextArea mSachbearbeiterSonstigesText;
	private JTextArea mZuliefererSonstigesText;
	private JTextArea mReviewerAbteilungText;
	private JTextArea mZuliefererNameText;
	private JTextArea mSachbearbeiterNameText;
	private JTextArea mZuliefererFirmaText;
	private JTextArea mSachbearbeiterFirmaText;
	private JTextArea mReviewerFirmaText;
	private JTextArea mReviewerNameText;
	/**
	 * Field scrollPaneN is built by getScrollPane_N, and scrollPane is built by getScrollPane.
	 * With scrollPane as 0, pane N sits in column 3+2*(N%3) and row 3+2*(N/3) using integer
	 * division; for example N=7 gives column 5 and row 7, the Sachbearbeiter Abteilung cell.
	 */
	private JScrollPane scrollPane17;
	private JScrollPane scrollPane16;
	private JScrollPane scrollPane15;
	private JScrollPane scrollPane14;
	private JScrollPane scrollPane13;
	private JScrollPane scrollPane12;
	private JScrollPane scrollPane11;
	private JScrollPane scrollPane10;
	private JScrollPane scrollPane9;
	private JScrollPane scrollPane8;
	private JScrollPane scrollPane7;
	private JScrollPane scrollPane6;
	private JScrollPane scrollPane5;
	private JScrollPane scrollPane4;
	private JScrollPane scrollPane3;
	private JScrollPane scrollPane2;
	private JScrollPane scrollPane1;
	private JScrollPane scrollPane;
	/**
	 * Three column headers placed in row 1 and six row captions placed in column 1, each created
	 * lazily by its getter.
	 */
	private JLabel sonstigesLabel;
	private JLabel emailLabel;
	private JLabel telefonLabel;
	private JLabel abteilungLabel;
	private JLabel nameLabel;
	private JLabel firmaLabel;
	private JLabel zuliefererLabel;
	private JLabel sachbearbeiterLabel;
	private JLabel reviewerLabel;
	
	/**
	 * Erzeugt eine neue <code>ReviewContact</code>-Komponente.
	 */
	public ReviewContact() {
		// initialize must run before any setReview call. setReview reads the text area fields
		// directly rather than through their getters, and those fields are non-null only after
		// initialize has pulled every scroll pane, and with it every text area, into the layout.
		initialize();
		setName("ReviewContact");
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.beansUI.CaptionPanel#setModel(java.lang.Object)
	 */
	public void setModel(Object pObject)
	{
		// The cast throws ClassCastException for any object that is not a Review. A null object
		// passes the cast and reaches setReview as null.
		setReview((Review)pObject);
	}
	
	/**
	 * Zeigt das spezifizierte Review-Objekt in dieser Komponente an.
	 * 
	 * @param pReview ein Review-Objekt
	 */
	public void setReview(Review pReview)
	{
		// The review is stored first, so the key listeners write to the new review from here on.
		// pReview must not be null: its getters are called directly below, and a null argument
		// throws NullPointerException after mReview has already been set to null.
		mReview = pReview;
		
		// setText changes the document without producing key events, so filling the areas here
		// does not trigger the keyReleased listeners and writes nothing back into the review. The
		// Reviewer column reads the Reviewer properties.
		mReviewerAbteilungText.setText(mReview.getReviewerDepartment());
		mReviewerEmailText.setText(mReview.getReviewerEmail());
		mReviewerFirmaText.setText(mReview.getReviewerCompany());
		mReviewerNameText.setText(mReview.getReviewerName());
		mReviewerSonstigesText.setText(mReview.getReviewerOthers());
		mReviewerTelefonText.setText(mReview.getReviewerPhone());
		
		// The Sachbearbeiter column is backed by the Review's Responsible properties.
		mSachbearbeiterAbteilungText.setText(mReview.getResponsibleDepartment());
		mSachbearbeiterEmailText.setText(mReview.getResponsibleEmail());
		mSachbearbeiterFirmaText.setText(mReview.getResponsibleCompany());
		mSachbearbeiterNameText.setText(mReview.getResponsibleName());
		mSachbearbeiterSonstigesText.setText(mReview.getResponsibleOthers());
		mSachbearbeiterTelefonText.setText(mReview.getResponsiblePhone());
		
		// The Zulieferer column is backed by the Review's Supplier properties.
		mZuliefererAbteilungText.setText(mReview.getSupplierDepartment());
		mZuliefererEmailText.setText(mReview.getSupplierEmail());
		mZuliefererFirmaText.setText(mReview.getSupplierCompany());
		mZuliefererNameText.setText(mReview.getSupplierName());
		mZuliefererSonstigesText.setText(mReview.getSupplierOthers());
		mZuliefererTelefonText.setText(mReview.getSupplierPhone());
	}
	
	/**
	 * Builds the grid and places all labels and scroll panes. It is called only from the
	 * constructor, and the lazy getters it calls create every component.
	 */
	private void initialize() {
		setCaption("Kontakte");
		// The classification value DETAILS2 is passed to CaptionPanel unchanged. Its meaning is defined
		// there.
		setPanelClassification(DETAILS2);
		setBorder(Borders.DIALOG_BORDER);
		// Column 1 holds the right-aligned row captions. Columns 3, 5 and 7 are the role columns,
		// which share extra width equally through grow(1.0), and columns 2, 4 and 6 are related
		// gaps. Row 1 holds the headers, and the six content rows 3 to 13 each have a fixed height
		// of 30dlu with gap rows between them.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("30dlu"),});
		// Grouping columns 3, 5 and 7 gives them the same width, so the three role columns stay
		// equal even when one header or one text is wider than the others.
		layout.setColumnGroups(new int[][] {{3, 5, 7}});
		setLayout(layout);
		// CellConstraints take the column first and then the row. The headers sit in row 1 above
		// the three role columns.
		add(getReviewerLabel(), new CellConstraints(3, 1));
		add(getSachbearbeiterLabel(), new CellConstraints(5, 1));
		add(getZuliefererLabel(), new CellConstraints(7, 1));
		// The row captions fill the odd rows 3 to 13 in the same order in which the scroll panes
		// are added below, so each caption lines up with its three text areas.
		add(getFirmaLabel(), new CellConstraints(1, 3));
		add(getNameLabel(), new CellConstraints(1, 5));
		add(getAbteilungLabel(), new CellConstraints(1, 7));
		add(getTelefonLabel(), new CellConstraints(1, 9));
		add(getEmailLabel(), new CellConstraints(1, 11));
		add(getSonstigesLabel(), new CellConstraints(1, 13));
		// Each pane fills its 30dlu row vertically and takes its column's own horizontal
		// alignment. The panes are added three per row in getter order 0 to 17; for example,
		// getScrollPane_4 lands at (5, 5), the Sachbearbeiter Name cell.
		add(getScrollPane(), new CellConstraints(3, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_1(), new CellConstraints(5, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_2(), new CellConstraints(7, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_3(), new CellConstraints(3, 5, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_4(), new CellConstraints(5, 5, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_5(), new CellConstraints(7, 5, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_6(), new CellConstraints(3, 7, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_7(), new CellConstraints(5, 7, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_8(), new CellConstraints(7, 7, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_9(), new CellConstraints(3, 9, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_10(), new CellConstraints(5, 9, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_11(), new CellConstraints(7, 9, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_12(), new CellConstraints(3, 11, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_13(), new CellConstraints(5, 11, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_14(), new CellConstraints(7, 11, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_15(), new CellConstraints(3, 13, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_16(), new CellConstraints(5, 13, CellConstraints.DEFAULT, CellConstraints.FILL));
		add(getScrollPane_17(), new CellConstraints(7, 13, CellConstraints.DEFAULT, CellConstraints.FILL));
	}
	
	/**
	 * Each label getter creates its label through the JGoodies DefaultComponentFactory on the
	 * first call and returns that same instance afterwards.
	 */
	protected JLabel getReviewerLabel() {
		if (reviewerLabel == null) {
			reviewerLabel = DefaultComponentFactory.getInstance().createLabel("Reviewer");
		}
		return reviewerLabel;
	}
	
	protected JLabel getSachbearbeiterLabel() {
		if (sachbearbeiterLabel == null) {
			sachbearbeiterLabel = DefaultComponentFactory.getInstance().createLabel("Sachbearbeiter");
		}
		return sachbearbeiterLabel;
	}
	
	protected JLabel getZuliefererLabel() {
		if (zuliefererLabel == null) {
			zuliefererLabel = DefaultComponentFactory.getInstance().createLabel("Zulieferer");
		}
		return zuliefererLabel;
	}
	
	/**
	 * The row caption labels, from Firma to Sonstiges, follow the same lazy pattern and end up in
	 * column 1.
	 */
	protected JLabel getFirmaLabel() {
		if (firmaLabel == null) {
			firmaLabel = DefaultComponentFactory.getInstance().createLabel("Firma");
		}
		return firmaLabel;
	}

	protected JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = DefaultComponentFactory.getInstance().createLabel("Name");
		}
		return nameLabel;
	}

	
	protected JLabel getAbteilungLabel() {
		if (abteilungLabel == null) {
			abteilungLabel = DefaultComponentFactory.getInstance().createLabel("Abteilung");
		}
		return abteilungLabel;
	}

	protected JLabel getTelefonLabel() {
		if (telefonLabel == null) {
			telefonLabel = DefaultComponentFactory.getInstance().createLabel("Telefon");
		}
		return telefonLabel;
	}

	protected JLabel getEmailLabel() {
		if (emailLabel == null) {
			emailLabel = DefaultComponentFactory.getInstance().createLabel("E-Mail");
		}
		return emailLabel;
	}

	protected JLabel getSonstigesLabel() {
		if (sonstigesLabel == null) {
			sonstigesLabel = DefaultComponentFactory.getInstance().createLabel("Sonstiges");
		}
		return sonstigesLabel;
	}

	
	/**
	 * On its first call, a scroll pane getter creates the pane and sets its viewport view through
	 * the text area getter. This chain is what makes the text area fields non-null for setReview.
	 */
	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			scrollPane.setViewportView(getReviewerFirmaText());
		}
		return scrollPane;
	}
	
	/**
	 * Pane 1 holds the Sachbearbeiter Firma cell at (5, 3).
	 */
	protected JScrollPane getScrollPane_1() {
		if (scrollPane1 == null) {
			scrollPane1 = new JScrollPane();
			scrollPane1.setName("scrollPane1");
			scrollPane1.setViewportView(getSachbearbeiterFirmaText());
		}
		return scrollPane1;
	}
	
	/**
	 * Pane 2 completes the Firma row with the Zulieferer company at (7, 3).
	 */
	protected JScrollPane getScrollPane_2() {
		if (scrollPane2 == null) {
			scrollPane2 = new JScrollPane();
			scrollPane2.setName("scrollPane2");
			scrollPane2.setViewportView(getZuliefererFirmaText());
		}
		return scrollPane2;
	}
	
	/**
	 * Pane 3 starts the Name row, row 5, in the Reviewer column.
	 */
	protected JScrollPane getScrollPane_3() {
		if (scrollPane3 == null) {
			scrollPane3 = new JScrollPane();
			scrollPane3.setName("scrollPane3");
			scrollPane3.setViewportView(getReviewerNameText());
		}
		return scrollPane3;
	}
	
	protected JScrollPane getScrollPane_4() {
		if (scrollPane4 == null) {
			scrollPane4 = new JScrollPane();
			scrollPane4.setName("scrollPane4");
			scrollPane4.setViewportView(getSachbearbeiterNameText());
		}
		return scrollPane4;
	}
	
	protected JScrollPane getScrollPane_5() {
		if (scrollPane5 == null) {
			scrollPane5 = new JScrollPane();
			scrollPane5.setName("scrollPane5");
			scrollPane5.setViewportView(getZuliefererNameText());
		}
		return scrollPane5;
	}
	
	/**
	 * Pane 6 starts the Abteilung row, row 7, in the Reviewer column.
	 */
	protected JScrollPane getScrollPane_6() {
		if (scrollPane6 == null) {
			scrollPane6 = new JScrollPane();
			scrollPane6.setName("scrollPane6");
			scrollPane6.setViewportView(getReviewerAbteilungText());
		}
		return scrollPane6;
	}
	
	protected JScrollPane getScrollPane_7() {
		if (scrollPane7 == null) {
			scrollPane7 = new JScrollPane();
			scrollPane7.setName("scrollPane7");
			scrollPane7.setViewportView(getSachbearbeiterAbteilungText());
		}
		return scrollPane7;
	}
	
	protected JScrollPane getScrollPane_8() {
		if (scrollPane8 == null) {
			scrollPane8 = new JScrollPane();
			scrollPane8.setName("scrollPane8");
			scrollPane8.setViewportView(getZuliefererAbteilungText());
		}
		return scrollPane8;
	}
	
	/**
	 * Pane 9 starts the Telefon row, row 9, in the Reviewer column.
	 */
	protected JScrollPane getScrollPane_9() {
		if (scrollPane9 == null) {
			scrollPane9 = new JScrollPane();
			scrollPane9.setName("scrollPane9");
			scrollPane9.setViewportView(getReviewerTelefonText());
		}
		return scrollPane9;
	}
	
	protected JScrollPane getScrollPane_10() {
		if (scrollPane10 == null) {
			scrollPane10 = new JScrollPane();
			scrollPane10.setName("scrollPane10");
			scrollPane10.setViewportView(getSachbearbeiterTelefonText());
		}
		return scrollPane10;
	}
	
	protected JScrollPane getScrollPane_11() {
		if (scrollPane11 == null) {
			scrollPane11 = new JScrollPane();
			scrollPane11.setName("scrollPane11");
			scrollPane11.setViewportView(getZuliefererTelefonText());
		}
		return scrollPane11;
	}
	
	/**
	 * Pane 12 starts the E-Mail row, row 11, in the Reviewer column.
	 */
	protected JScrollPane getScrollPane_12() {
		if (scrollPane12 == null) {
			scrollPane12 = new JScrollPane();
			scrollPane12.setName("scrollPane12");
			scrollPane12.setViewportView(getReviewerEmailText());
		}
		return scrollPane12;
	}
	
	protected JScrollPane getScrollPane_13() {
		if (scrollPane13 == null) {
			scrollPane13 = new JScrollPane();
			scrollPane13.setName("scrollPane13");
			scrollPane13.setViewportView(getSachbearbeiterEmailText());
		}
		return scrollPane13;
	}
	
	protected JScrollPane getScrollPane_14() {
		if (scrollPane14 == null) {
			scrollPane14 = new JScrollPane();
			scrollPane14.setName("scrollPane14");
			scrollPane14.setViewportView(getZuliefererEmailText());
		}
		return scrollPane14;
	}
	
	/**
	 * Pane 15 starts the Sonstiges row, row 13, in the Reviewer column.
	 */
	protected JScrollPane getScrollPane_15() {
		if (scrollPane15 == null) {
			scrollPane15 = new JScrollPane();
			scrollPane15.setName("scrollPane15");
			scrollPane15.setViewportView(getReviewerSonstigesText());
		}
		return scrollPane15;
	}
	
	protected JScrollPane getScrollPane_16() {
		if (scrollPane16 == null) {
			scrollPane16 = new JScrollPane();
			scrollPane16.setName("scrollPane16");
			scrollPane16.setViewportView(getSachbearbeiterSonstigesText());
		}
		return scrollPane16;
	}
	
	/**
	 * Pane 17 is the last grid cell, at (7, 13), and holds the Zulieferer Sonstiges text.
	 */
	protected JScrollPane getScrollPane_17() {
		if (scrollPane17 == null) {
			scrollPane17 = new JScrollPane();
			scrollPane17.setName("scrollPane17");
			scrollPane17.setViewportView(getZuliefererSonstigesText());
		}
		return scrollPane17;
	}

	
	
	/**
	 * Each text area getter creates its area once, names it after its field, and attaches a key
	 * listener that copies the area's whole text into one Review property. The listener refers to
	 * the field, not a local variable, so it always reads the instance created here.
	 */
	protected JTextArea getReviewerNameText() {
		if (mReviewerNameText == null) {
			mReviewerNameText = new JTextArea();
			mReviewerNameText.setName("mReviewerNameText");
			mReviewerNameText.addKeyListener(new KeyAdapter() {

				// When the key is released, the typed character has already been inserted, so
				// getText returns the edited text. The whole text replaces the property each time;
				// for example, typing "ab" sets the name first to "a" and then to "ab". Keys that
				// change nothing, such as arrows, still rewrite the same value.
				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerName(mReviewerNameText.getText());
					}
				}
			});
			// Of the eighteen text areas, only this one gets an explicit zero minimum size; the
			// others keep the JTextArea default.
			mReviewerNameText.setMinimumSize(new Dimension(0, 0));
		}
		return mReviewerNameText;
	}
	
	/**
	 * Writes to the Review's reviewer company; the area is shown in scrollPane at (3, 3).
	 */
	protected JTextArea getReviewerFirmaText() {
		if (mReviewerFirmaText == null) {
			mReviewerFirmaText = new JTextArea();
			mReviewerFirmaText.setName("mReviewerFirmaText");
			mReviewerFirmaText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerCompany(mReviewerFirmaText.getText());
					}
				}
			});
		}
		return mReviewerFirmaText;
	}
	
	/**
	 * Writes to the responsible company; this is the Sachbearbeiter Firma cell.
	 */
	protected JTextArea getSachbearbeiterFirmaText() {
		if (mSachbearbeiterFirmaText == null) {
			mSachbearbeiterFirmaText = new JTextArea();
			mSachbearbeiterFirmaText.setName("mSachbearbeiterFirmaText");
			mSachbearbeiterFirmaText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsibleCompany(mSachbearbeiterFirmaText.getText());
					}
				}
			});
		}
		return mSachbearbeiterFirmaText;
	}
	
	/**
	 * Writes to the supplier company; this is the Zulieferer Firma cell at (7, 3).
	 */
	protected JTextArea getZuliefererFirmaText() {
		if (mZuliefererFirmaText == null) {
			mZuliefererFirmaText = new JTextArea();
			mZuliefererFirmaText.setName("mZuliefererFirmaText");
			mZuliefererFirmaText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierCompany(mZuliefererFirmaText.getText());
					}
				}
			});
		}
		return mZuliefererFirmaText;
	}
	
	/**
	 * Writes to the responsible name; the area is shown in scrollPane4.
	 */
	protected JTextArea getSachbearbeiterNameText() {
		if (mSachbearbeiterNameText == null) {
			mSachbearbeiterNameText = new JTextArea();
			mSachbearbeiterNameText.setName("mSachbearbeiterNameText");
			mSachbearbeiterNameText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsibleName(mSachbearbeiterNameText.getText());
					}
				}
			});
		}
		return mSachbearbeiterNameText;
	}
	
	/**
	 * Writes to the supplier name; the area is shown in scrollPane5 at (7, 5).
	 */
	protected JTextArea getZuliefererNameText() {
		if (mZuliefererNameText == null) {
			mZuliefererNameText = new JTextArea();
			mZuliefererNameText.setName("mZuliefererNameText");
			mZuliefererNameText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierName(mZuliefererNameText.getText());
					}
				}
			});
		}
		return mZuliefererNameText;
	}
	
	/**
	 * Writes to the reviewer department; the area is shown in scrollPane6 at (3, 7).
	 */
	protected JTextArea getReviewerAbteilungText() {
		if (mReviewerAbteilungText == null) {
			mReviewerAbteilungText = new JTextArea();
			mReviewerAbteilungText.setName("mReviewerAbteilungText");
			mReviewerAbteilungText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerDepartment(mReviewerAbteilungText.getText());
					}
				}
			});
		}
		return mReviewerAbteilungText;
	}
	
	/**
	 * Writes to the supplier "others" property; the area is shown in scrollPane17, the bottom
	 * right cell.
	 */
	protected JTextArea getZuliefererSonstigesText() {
		if (mZuliefererSonstigesText == null) {
			mZuliefererSonstigesText = new JTextArea();
			mZuliefererSonstigesText.setName("mZuliefererSonstigesText");
			mZuliefererSonstigesText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierOthers(mZuliefererSonstigesText.getText());
					}
				}
			});
		}
		return mZuliefererSonstigesText;
	}
	
	/**
	 * Writes to the responsible "others" property; the area is shown in scrollPane16 at (5, 13).
	 */
	protected JTextArea getSachbearbeiterSonstigesText() {
		if (mSachbearbeiterSonstigesText == null) {
			mSachbearbeiterSonstigesText = new JTextArea();
			mSachbearbeiterSonstigesText.setName("mSachbearbeiterSonstigesText");
			mSachbearbeiterSonstigesText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsibleOthers(mSachbearbeiterSonstigesText.getText());
					}
				}
			});
		}
		return mSachbearbeiterSonstigesText;
	}
	
	/**
	 * Writes to the reviewer "others" property; the area is shown in scrollPane15 at (3, 13).
	 */
	protected JTextArea getReviewerSonstigesText() {
		if (mReviewerSonstigesText == null) {
			mReviewerSonstigesText = new JTextArea();
			mReviewerSonstigesText.setName("mReviewerSonstigesText");
			mReviewerSonstigesText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerOthers(mReviewerSonstigesText.getText());
					}
				}
			});
		}
		return mReviewerSonstigesText;
	}
	
	/**
	 * Writes to the responsible department; the area is shown in scrollPane7 at (5, 7).
	 */
	protected JTextArea getSachbearbeiterAbteilungText() {
		if (mSachbearbeiterAbteilungText == null) {
			mSachbearbeiterAbteilungText = new JTextArea();
			mSachbearbeiterAbteilungText.setName("mSachbearbeiterAbteilungText");
			mSachbearbeiterAbteilungText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsibleDepartment(mSachbearbeiterAbteilungText.getText());
					}
				}
			});
		}
		return mSachbearbeiterAbteilungText;
	}
	
	/**
	 * Writes to the supplier email; the area is shown in scrollPane14 at (7, 11).
	 */
	protected JTextArea getZuliefererEmailText() {
		if (mZuliefererEmailText == null) {
			mZuliefererEmailText = new JTextArea();
			mZuliefererEmailText.setName("mZuliefererEmailText");
			mZuliefererEmailText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierEmail(mZuliefererEmailText.getText());
					}
				}
			});
		}
		return mZuliefererEmailText;
	}
	
	/**
	 * Writes to the supplier department; the area is shown in scrollPane8 at (7, 7).
	 */
	protected JTextArea getZuliefererAbteilungText() {
		if (mZuliefererAbteilungText == null) {
			mZuliefererAbteilungText = new JTextArea();
			mZuliefererAbteilungText.setName("mZuliefererAbteilungText");
			mZuliefererAbteilungText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierDepartment(mZuliefererAbteilungText.getText());
					}
				}
			});
		}
		return mZuliefererAbteilungText;
	}
	
	/**
	 * Writes to the responsible email; the area is shown in scrollPane13 at (5, 11).
	 */
	protected JTextArea getSachbearbeiterEmailText() {
		if (mSachbearbeiterEmailText == null) {
			mSachbearbeiterEmailText = new JTextArea();
			mSachbearbeiterEmailText.setName("mSachbearbeiterEmailText");
			mSachbearbeiterEmailText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsibleEmail(mSachbearbeiterEmailText.getText());
					}
				}
			});
		}
		return mSachbearbeiterEmailText;
	}
	
	/**
	 * Writes to the reviewer email; the area is shown in scrollPane12 at (3, 11).
	 */
	protected JTextArea getReviewerEmailText() {
		if (mReviewerEmailText == null) {
			mReviewerEmailText = new JTextArea();
			mReviewerEmailText.setName("mReviewerEmailText");
			mReviewerEmailText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerEmail(mReviewerEmailText.getText());
					}
				}
			});
		}
		return mReviewerEmailText;
	}
	
	/**
	 * Writes to the supplier phone; the area is shown in scrollPane11 at (7, 9).
	 */
	protected JTextArea getZuliefererTelefonText() {
		if (mZuliefererTelefonText == null) {
			mZuliefererTelefonText = new JTextArea();
			mZuliefererTelefonText.setName("mZuliefererTelefonText");
			mZuliefererTelefonText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setSupplierPhone(mZuliefererTelefonText.getText());
					}
				}
			});
		}
		return mZuliefererTelefonText;
	}
	
	/**
	 * Writes to the responsible phone; the area is shown in scrollPane10 at (5, 9).
	 */
	protected JTextArea getSachbearbeiterTelefonText() {
		if (mSachbearbeiterTelefonText == null) {
			mSachbearbeiterTelefonText = new JTextArea();
			mSachbearbeiterTelefonText.setName("mSachbearbeiterTelefonText");
			mSachbearbeiterTelefonText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setResponsiblePhone(mSachbearbeiterTelefonText.getText());
					}
				}
			});
		}
		return mSachbearbeiterTelefonText;
	}
	
	/**
	 * Writes to the reviewer phone; the area is shown in scrollPane9 at (3, 9).
	 */
	protected JTextArea getReviewerTelefonText() {
		if (mReviewerTelefonText == null) {
			mReviewerTelefonText = new JTextArea();
			mReviewerTelefonText.setName("mReviewerTelefonText");
			mReviewerTelefonText.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent pKeyEvent)
				{
					if(mReview != null)
					{
						mReview.setReviewerPhone(mReviewerTelefonText.getText());
					}
				}
			});
		}
		return mReviewerTelefonText;
	}
}
