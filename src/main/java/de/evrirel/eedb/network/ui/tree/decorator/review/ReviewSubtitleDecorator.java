package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.tree.decorator.ObjectDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Der ReviewSubtitleDecorator ist der Element-Decorator für ReviewSubtitle-Elemente.
 */
public class ReviewSubtitleDecorator extends PartialNameDecorator
{
    
    /**
     * Empty on purpose: a review subtitle shows no detail panels. The shared static array is
     * returned as is, so callers must not write into it.
     */
    private static Class[] mDetailPanels = new Class[] {

    };

    
  /**
   * @return die Review-Items des ReviewSubtitle
   */
  public Collection getContainedObjects()
  {
    // The named object is assumed to be a ReviewSubtitle; any other type fails with a
    // ClassCastException.
    ReviewSubtitle lReviewSubtitle = (ReviewSubtitle)getNamedObject();
    return lReviewSubtitle.getReviewItems();
  }

    /**
     * Liefert die Klassen der Detail-Panels, welche beim Anzeigen des Elements angezeigt werden sollen.
     * @return die Klassen der Detail-Panels
     */
    public Class[] getDetailPanels()
    {
        return mDetailPanels;
    }

    /**
     * @return true
     */
    public boolean isContainer()
    {
        return true;
    }

  /**
   * Die Farbe ist abhängig von den Bewertungen der enthaltenen Review-Items.
   * @return die Farbe der ersten Bewertung in der Reihenfolge NON, A1, A, Q, B, C, Info, die bei mindestens einem
   *         Review-Item vorkommt, ansonsten die Farbe für IO
   */
  public Color getForeground()
  {
    // The checks run from the most severe rating down, so the first rating present wins. For
    // example, one item rated B and three rated Info give the B color.
    ReviewSubtitle lReviewSubtitle = (ReviewSubtitle)getNamedObject();
    Color lColor;
    if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.NON) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.NON);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.A1) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.A1);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.A) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.A);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.Q) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.Q);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.B) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.B);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.C) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.C);
    }
    else if (lReviewSubtitle.getNumberOfReviewItemsWithRating(ReviewVersion.Rating.Info) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.Info);
    }
    else {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.IO);
    }
    return lColor;
  }

  /**
   * Uses the open element font if the review version of the subtitle is not closed.
   *
   * @return The font to be used in the navigation tree
   */
  public Font getFont()
  {
    // The inherited font stays in use unless the subtitle's review version is known and still
    // open.
    Font lFont = super.getFont();
    ReviewSubtitle lReviewSubtitle = (ReviewSubtitle)getNamedObject();
    // A missing subtitle or review version keeps the inherited font rather than failing.
    if (lReviewSubtitle != null && lReviewSubtitle.getReviewVersion() != null && !lReviewSubtitle.getReviewVersion().isClosed()) {
      lFont = ObjectDecorator.OPEN_ELEMENT_FONT;
    }
    return lFont;
  }

    /**
     * Liefert das Icon des aktuellen Elements.
     * @return das Icon des aktuellen Elements
     */
    public Icon getIcon()
    {
        return ElementResources.getIcon(ReviewSubtitle.class);
    }
}
