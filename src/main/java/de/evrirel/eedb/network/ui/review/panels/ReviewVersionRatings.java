/*
 * Shows a read-only rating legend for a review version, alongside how many ratings of each kind it
 * holds. Every data row of the grid follows the same pattern: column 1 holds a priority badge,
 * column 3 a count, column 5 the meaning and column 7 the required action. The constructor builds
 * all fields as non-editable text fields and fixes every cell position. The eight final m-prefixed
 * fields are the only ones whose text changes; setModel fills them from a ReviewVersion. Until
 * setModel runs, those fields stay empty.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ReviewVersionRatings extends CaptionPanel
{
    /**
     * Row 3 (A1): number of A1 ratings.
     */
    private final JTextField mBefundeA1TextField;
    /**
     * Row 5 (A): number of A ratings.
     */
    private final JTextField mBefundeATextField;
    /**
     * Row 7 (B): number of B ratings.
     */
    private final JTextField mBefundeBTextField;
    /**
     * Row 9 (C): number of C ratings.
     */
    private final JTextField mBefundeCTextField;
    /**
     * Row 11, beside the "Info" badge: filled from the count of Rating.Info.
     */
    private final JTextField mBefundeDTextField;
    /**
     * Row 13 (i.O.): shows a status text from isFinished rather than a count.
     */
    private final JTextField mBefundeIOTextField;
    /**
     * Row 15, beside the "?" badge: filled from the count of Rating.Q.
     */
    private final JTextField mBefundeUnknownTextField;
    /**
     * Row 17 (NON): number of review items that have no rating at all.
     */
    private final JTextField mBefundeOhneTextField;

    public ReviewVersionRatings()
    {
        setCaption( "Bewertung" );
        setBorder( Borders.DIALOG_BORDER);
        // Content sits in columns 1, 3, 5 and 7, separated by related gaps. Only columns 5 and 7
        // grow, equally, so the description and action texts take any extra width while the badges
        // and counts keep their preferred size. The 17 rows alternate: odd rows hold content (row
        // 1 the headers, rows 3 to 17 one rating each) and even rows are gaps.
        setLayout( new FormLayout( new ColumnSpec[] {
            FormFactory.PREF_COLSPEC,
            FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.PREF_COLSPEC,
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode( "pref:grow(1.0)" ),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode( "pref:grow(1.0)" ), },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
        } ) );

        JLabel prioLabel = new JLabel();
        prioLabel.setFont( new Font( "", Font.BOLD, 12 ) );
        prioLabel.setText( "Prio" );
        // An argument-less CellConstraints means cell (1,1), the top-left header.
        this.add( prioLabel, new CellConstraints() );

        JLabel befundeLabel = new JLabel();
        befundeLabel.setFont( new Font( "", Font.BOLD, 12 ) );
        befundeLabel.setText( "Befund" );
        this.add( befundeLabel, new CellConstraints( 3, 1 ) );

        JLabel informationLabel = new JLabel();
        informationLabel.setFont( new Font( "", Font.BOLD, 12 ) );
        informationLabel.setText( "Information" );
        this.add( informationLabel, new CellConstraints( 5, 1 ) );

        // Badges are non-editable text fields rather than labels, so they have the same look and
        // height as the count fields beside them. Foreground colours set the ratings apart: red
        // for A1, A and "?", darker yellow for B, darker blue for C, darker gray for Info and
        // darker green for i.O.; the NON badge keeps the default colour.
        JTextField a1TextField = new JTextField();
        a1TextField.setName( "a1TextField" );
        a1TextField.setFont( new Font( "", Font.BOLD, 12 ) );
        a1TextField.setForeground( Color.RED );
        a1TextField.setText( "A1" );
        a1TextField.setEditable( false );
        this.add( a1TextField, new CellConstraints( 1, 3 ) );

        // Count cell for row 3. It stays blank until setReviewVersion writes the A1 total.
        mBefundeA1TextField = new JTextField();
        mBefundeA1TextField.setName( "mBefundeA1TextField" );
        mBefundeA1TextField.setEditable( false );
        this.add( mBefundeA1TextField, new CellConstraints( 3, 3 ) );

        // Meaning text for the A1 row in column 5; its action text sits at (7,3).
        JTextField jobstopperpotentialLiegenbleiberTextField = new JTextField();
        jobstopperpotentialLiegenbleiberTextField
            .setName( "jobstopperpotentialLiegenbleiberTextField" );
        jobstopperpotentialLiegenbleiberTextField.setEditable( false );
        jobstopperpotentialLiegenbleiberTextField.setText( "Jobstopperpotenzial, Liegenbleiber" );
        this.add( jobstopperpotentialLiegenbleiberTextField, new CellConstraints( 5, 3 ) );

        JTextField aTextField = new JTextField();
        aTextField.setName( "aTextField" );
        aTextField.setForeground( Color.RED );
        aTextField.setFont( new Font( "", Font.BOLD, 12 ) );
        aTextField.setEditable( false );
        aTextField.setText( "A" );
        this.add( aTextField, new CellConstraints( 1, 5 ) );

        // B badge in row 7, matched by mBefundeBTextField at (3,7), "Grenzfall" at (5,7) and its
        // action at (7,7).
        JTextField bTextField = new JTextField();
        bTextField.setName( "bTextField" );
        bTextField.setForeground( Color.YELLOW.darker() );
        bTextField.setFont( new Font( "", Font.BOLD, 12 ) );
        bTextField.setEditable( false );
        bTextField.setText( "B" );
        this.add( bTextField, new CellConstraints( 1, 7 ) );

        // C badge in row 9, matched by mBefundeCTextField at (3,9) and the texts at (5,9) and
        // (7,9).
        JTextField cTextField = new JTextField();
        cTextField.setName( "cTextField" );
        cTextField.setForeground( Color.BLUE.darker() );
        cTextField.setFont( new Font( "", Font.BOLD, 12 ) );
        cTextField.setEditable( false );
        cTextField.setText( "C" );
        this.add( cTextField, new CellConstraints( 1, 9 ) );

        // The "Info" badge in row 11 is paired with mBefundeDTextField at (3,11), which
        // setReviewVersion fills from Rating.Info.
        JTextField textFieldBefundeD = new JTextField();
        textFieldBefundeD.setName( "textFieldBefundeD" );
        textFieldBefundeD.setForeground( Color.GRAY.darker() );
        textFieldBefundeD.setFont( new Font( "", Font.BOLD, 12 ) );
        textFieldBefundeD.setEditable( false );
        textFieldBefundeD.setText( "Info" );
        this.add( textFieldBefundeD, new CellConstraints( 1, 11 ) );

        // The i.O. badge in row 13 is paired with mBefundeIOTextField, which shows "OK" or "--"
        // instead of a number.
        JTextField ioTextField = new JTextField();
        ioTextField.setName( "ioTextField" );
        ioTextField.setForeground( Color.GREEN.darker() );
        ioTextField.setFont( new Font( "", Font.BOLD, 12 ) );
        ioTextField.setEditable( false );
        ioTextField.setText( "i.O." );
        this.add( ioTextField, new CellConstraints( 1, 13 ) );

        mBefundeATextField = new JTextField();
        mBefundeATextField.setName( "mBefundeATextField" );
        mBefundeATextField.setEditable( false );
        this.add( mBefundeATextField, new CellConstraints( 3, 5 ) );

        mBefundeBTextField = new JTextField();
        mBefundeBTextField.setName( "mBefundeBTextField" );
        mBefundeBTextField.setEditable( false );
        this.add( mBefundeBTextField, new CellConstraints( 3, 7 ) );

        // The "?" badge in row 15 is paired with mBefundeUnknownTextField, which shows the
        // Rating.Q count.
        JTextField textField_3 = new JTextField();
        textField_3.setName( "textField_3" );
        textField_3.setForeground( Color.RED );
        textField_3.setFont( new Font( "", Font.BOLD, 12 ) );
        textField_3.setEditable( false );
        textField_3.setText( "?" );
        this.add( textField_3, new CellConstraints( 1, 15 ) );

        // Count fields are created in a different order than their rows. Placement comes only from
        // each CellConstraints, so the creation order has no effect on the grid.
        mBefundeCTextField = new JTextField();
        mBefundeCTextField.setName( "mBefundeCTextField" );
        mBefundeCTextField.setEditable( false );
        this.add( mBefundeCTextField, new CellConstraints( 3, 9 ) );

        mBefundeDTextField = new JTextField();
        mBefundeDTextField.setName( "mBefundeDTextField" );
        mBefundeDTextField.setEditable( false );
        this.add( mBefundeDTextField, new CellConstraints( 3, 11 ) );

        mBefundeIOTextField = new JTextField();
        mBefundeIOTextField.setName( "mBefundeIOTextField" );
        mBefundeIOTextField.setEditable( false );
        this.add( mBefundeIOTextField, new CellConstraints( 3, 13 ) );

        mBefundeUnknownTextField = new JTextField();
        mBefundeUnknownTextField.setName( "mBefundeUnknownTextField" );
        mBefundeUnknownTextField.setEditable( false );
        this.add( mBefundeUnknownTextField, new CellConstraints( 3, 15 ) );

        // Column 5 meaning texts for rows 5, 7, 9, 11 and 13 follow; each lines up with the badge
        // and count in the same row.
        JTextField nichtAnnehmbarTextField = new JTextField();
        nichtAnnehmbarTextField.setName( "nichtAnnehmbarTextField" );
        nichtAnnehmbarTextField.setText( "Nicht annehmbar" );
        nichtAnnehmbarTextField.setEditable( false );
        this.add( nichtAnnehmbarTextField, new CellConstraints( 5, 5 ) );

        JTextField grenzfallTextField = new JTextField();
        grenzfallTextField.setName( "grenzfallTextField" );
        grenzfallTextField.setText( "Grenzfall" );
        grenzfallTextField.setEditable( false );
        this.add( grenzfallTextField, new CellConstraints( 5, 7 ) );

        JTextField textField_4 = new JTextField();
        textField_4.setName( "textField_4" );
        textField_4.setText( "Geringes Risiko, verbesserungsbedürftig" );
        textField_4.setEditable( false );
        this.add( textField_4, new CellConstraints( 5, 9 ) );

        JTextField hardwarereviewBeendetTextField = new JTextField();
        hardwarereviewBeendetTextField.setName( "hardwarereviewBeendetTextField" );
        hardwarereviewBeendetTextField.setName( "hardwarereviewBeendetTextField" );
        hardwarereviewBeendetTextField.setText( "Nur zur Info" );
        hardwarereviewBeendetTextField.setEditable( false );
        this.add( hardwarereviewBeendetTextField, new CellConstraints( 5, 11 ) );

        JTextField hardwarereviewBeendetTextField_1 = new JTextField();
        hardwarereviewBeendetTextField_1.setName( "hardwarereviewBeendetTextField_1" );
        hardwarereviewBeendetTextField_1.setText( "Hardwarereview beendet (= i.O.)" );
        hardwarereviewBeendetTextField_1.setEditable( false );
        this.add( hardwarereviewBeendetTextField_1, new CellConstraints( 5, 13 ) );

        // Header for column 7, whose growing cells below hold the action required for each rating.
        JLabel aktionLabel = new JLabel();
        aktionLabel.setFont( new Font( "", Font.BOLD, 12 ) );
        aktionLabel.setText( "Aktion" );
        this.add( aktionLabel, new CellConstraints( 7, 1 ) );

        // Column 7 action texts follow for rows 3 through 15, one per rating. Row 17 has no action
        // entry.
        JTextField textField_7 = new JTextField();
        textField_7.setName( "textField_7" );
        textField_7.setText( "Schwerwiegender Fehler, Änderung notwendig" );
        textField_7.setEditable( false );
        this.add( textField_7, new CellConstraints( 7, 3 ) );

        JTextField spezifikationNichtEingehaltenTextField = new JTextField();
        spezifikationNichtEingehaltenTextField.setName( "spezifikationNichtEingehaltenTextField" );
        spezifikationNichtEingehaltenTextField.setText( "Spezifikation nicht eingehalten, Änderung notwendig" );
        spezifikationNichtEingehaltenTextField.setEditable( false );
        this.add( spezifikationNichtEingehaltenTextField, new CellConstraints( 7, 5 ) );

        JTextField textField_9 = new JTextField();
        textField_9.setName( "textField_9" );
        textField_9.setText( "Änderung notwendig" );
        textField_9.setEditable( false );
        this.add( textField_9, new CellConstraints( 7, 7 ) );

        JTextField textField_10 = new JTextField();
        textField_10.setName( "textField_10" );
        textField_10.setText( "Änderung bei nächster Möglichkeit, SOP möglich" );
        textField_10.setEditable( false );
        this.add( textField_10, new CellConstraints( 7, 9 ) );

        JTextField hinweisBzwOptimierungspotentialTextField = new JTextField();
        hinweisBzwOptimierungspotentialTextField.setName( "hinweisBzwOptimierungspotentialTextField" );
        hinweisBzwOptimierungspotentialTextField.setText( "Hinweis bzw. Optimierungspotenzial" );
        hinweisBzwOptimierungspotentialTextField.setEditable( false );
        this.add( hinweisBzwOptimierungspotentialTextField, new CellConstraints( 7, 11 ) );

        JTextField keineAktionTextField = new JTextField();
        keineAktionTextField.setName( "keineAktionTextField" );
        keineAktionTextField.setText( "Keine Aktion" );
        keineAktionTextField.setEditable( false );
        this.add( keineAktionTextField, new CellConstraints( 7, 13 ) );

        JTextField informationNachreichenDaTextField = new JTextField();
        informationNachreichenDaTextField.setName( "informationNachreichenDaTextField" );
        informationNachreichenDaTextField.setText( "Information nachreichen, da Fehlerpotenzial vorhanden" );
        informationNachreichenDaTextField.setEditable( false );
        this.add( informationNachreichenDaTextField, new CellConstraints( 7, 15 ) );

        // Meaning text for row 15 in column 5. It is added after the column-7 entry of the same
        // row; the constraints, not the order of adds, decide where it appears.
        JTextField wichtigeInformationenFehlenTextField = new JTextField();
        wichtigeInformationenFehlenTextField.setName( "wichtigeInformationenFehlenTextField" );
        wichtigeInformationenFehlenTextField.setText( "Wichtige Informationen fehlen noch!" );
        wichtigeInformationenFehlenTextField.setEditable( false );
        this.add( wichtigeInformationenFehlenTextField, new CellConstraints( 5, 15 ) );

        // NON badge for row 17, bold but with no colour set, paired with mBefundeOhneTextField and
        // the "Bewertung fehlt" text.
        JTextField xxxTextField = new JTextField();
        xxxTextField.setName( "xxxTextField" );
        xxxTextField.setFont( new Font( "", Font.BOLD, 12 ) );
        xxxTextField.setEditable( false );
        xxxTextField.setText( "NON" );
        this.add( xxxTextField, new CellConstraints( 1, 17 ) );

        mBefundeOhneTextField = new JTextField();
        mBefundeOhneTextField.setName( "mBefundeOhneTextField" );
        mBefundeOhneTextField.setEditable( false );
        this.add( mBefundeOhneTextField, new CellConstraints( 3, 17 ) );

        // Last content cell: the row 17 meaning in column 5, with nothing placed at (7,17).
        JTextField bewertungFehltTextField = new JTextField();
        bewertungFehltTextField.setName( "bewertungFehltTextField" );
        bewertungFehltTextField.setText( "Bewertung fehlt" );
        bewertungFehltTextField.setEditable( false );
        this.add( bewertungFehltTextField, new CellConstraints( 5, 17 ) );

        this.setName( "ReviewVersionRatings" );
    }

    /**
     * The model must be a non-null ReviewVersion; any other type fails the cast.
     */
    public void setModel( Object pModel )
    {
        setReviewVersion( (ReviewVersion)pModel );
    }

    /**
     * Each count comes from getNumberOfRatings for one Rating value and is turned into text with
     * String.valueOf. For example, a version with two A ratings and no C ratings shows "2" at
     * (3,5) and "0" at (3,9). Every call overwrites all eight fields, so nothing from a previous
     * version remains.
     */
    private void setReviewVersion( ReviewVersion pReviewVersion )
    {
        mBefundeA1TextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.A1 ) ) );
        mBefundeATextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.A ) ) );
        mBefundeBTextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.B ) ) );
        mBefundeCTextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.C ) ) );
        mBefundeDTextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.Info ) ) );
        // The i.O. row shows completion rather than a count: "OK" when isFinished returns true,
        // otherwise "--".
        if( pReviewVersion.isFinished() )
            mBefundeIOTextField.setText( "OK" );
        else
        	mBefundeIOTextField.setText( "--" );
        mBefundeUnknownTextField.setText( String.valueOf( pReviewVersion
            .getNumberOfRatings( ReviewVersion.Rating.Q ) ) );
        // The NON row uses its own query, getNumberOfReviewItemsWithoutRating, instead of a Rating
        // value; items counted here have no rating at all.
        mBefundeOhneTextField.setText( String.valueOf( pReviewVersion
            .getNumberOfReviewItemsWithoutRating() ) );
    }

}
