package de.evrirel.eedb.network.businessobjects.review.exceptions;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.Review;

/**
 * Review cannot be released because it contains closed versions.
 */
public class ReviewContainsClosedVersionsException extends ReleaseException {
	/**
	 * The review itself is passed to the release exception as the object that failed the check.
	 */
	public ReviewContainsClosedVersionsException(final Review pReview) {
		super(pReview);
	}
}
