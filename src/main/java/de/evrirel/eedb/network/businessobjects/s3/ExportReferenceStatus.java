package de.evrirel.eedb.network.businessobjects.s3;

/**
 * States for reference exports and for test exports compared against a reference.
 */
public enum ExportReferenceStatus {

	/**
	 * Status for a <b>new</b> reference export request
	 */
	NEW,

	/**
	 * Status for a <b>failed</b> reference export
	 */
	REF_ERROR,

	/**
	 * Status for a <b>successful</b> reference export
	 */
	REF_OK,

	/**
	 * Status for a test export with <b>differences to the reference
	 * export</b>
	 */
	TEST_DIFF,

	/**
	 * Status for a test export <b>without differences to the reference
	 * export</b>
	 */
	TEST_OK,

	/**
	 * Status for a <b>failed</b> test export
	 */
	TEST_ERROR;

}
