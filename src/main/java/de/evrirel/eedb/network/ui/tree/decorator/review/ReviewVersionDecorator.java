package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionRatings;
import de.evrirel.eedb.network.ui.review.panels.ReviewVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.ObjectDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Der ReviewVersionDecorator ist der Element-Decorator für ReviewVersion-Elemente.
 */
public class ReviewVersionDecorator extends PartialNameDecorator
{
    
    /**
     * Panel order here is the order in which the detail panels are offered. The array is shared by
     * all instances and must not be changed by callers.
     */
    private static Class[] mDetailPanels = new Class[] {
            ReviewVersionUIIdent.class,
            ReviewVersionRatings.class,
            DocumentLinkUI.class
    };

    
  /**
   * @return die Interfaces der ReviewVersion
   */
  public Collection<Interface> getContainedObjects()
  {
    // Only the interfaces become child nodes of a review version in the tree.
    ReviewVersion lReviewVersion = (ReviewVersion)getNamedObject();
    return lReviewVersion.getInterfaces();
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
   * Die Farbe ist abhängig von den Bewertungen der ReviewVersion.
   * @return die Farbe der ersten Bewertung in der Reihenfolge NON, A1, A, Q, B, C, Info, die mindestens einmal
   *         vorkommt, ansonsten die Farbe für IO
   */
  public Color getForeground()
  {
    ReviewVersion lReviewVersion = (ReviewVersion)getNamedObject();
    Color lColor;
    // This uses the same precedence as ReviewSubtitleDecorator, but counts the ratings of the
    // whole version. Reordering the branches changes which color wins when several ratings occur.
    if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.NON) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.NON);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.A1) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.A1);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.A) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.A);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.Q) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.Q);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.B) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.B);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.C) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.C);
    }
    else if (lReviewVersion.getNumberOfRatings(ReviewVersion.Rating.Info) > 0) {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.Info);
    }
    else {
      lColor = ReviewVersion.getRatingColor(ReviewVersion.Rating.IO);
    }
    return lColor;
  }

  /**
   * Uses the open element font if the review version is not closed.
   *
   * @return The font to be used in the navigation tree
   */
  public Font getFont()
  {
    Font lFont = super.getFont();
    ReviewVersion lReviewVersion = (ReviewVersion)getNamedObject();
    // Open versions get the open element font so they stand out in the navigation tree. Closed
    // versions keep the inherited font.
    if (!lReviewVersion.isClosed()) {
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
        return ElementResources.getIcon(ReviewVersion.class);
    }
}
