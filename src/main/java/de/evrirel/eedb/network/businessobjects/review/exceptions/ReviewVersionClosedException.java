package de.evrirel.eedb.network.businessobjects.review.exceptions;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;

/**
 * The version is closed and cannot be released.
 */
public class ReviewVersionClosedException extends ReleaseException {
	/**
	 * The offending version is passed to the release exception as the object that failed the
	 * check.
	 */
	public ReviewVersionClosedException(final ReviewVersion pReviewVersion) {
		super(pReviewVersion);
	}
}
