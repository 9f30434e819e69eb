/*
 * A read-only entity that loads per-rating counts and a review status from S_REVIEW_RATING_COUNTS.
 * The counts map directly to columns, while the status is mapped through a protected string
 * property that converts to and from the ReviewVersion.Status enum.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.InternalElement;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.ReadOnly;

/**
 * EclipseLink does not write a read-only entity back, so the setters change only the in-memory
 * object.
 */
@Entity
@ReadOnly
@Table(name = "S_REVIEW_RATING_COUNTS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewRatings extends InternalElement {
	@Column(name = "COUNT_A1")
	private int mCountA1;
	@Column(name = "COUNT_A")
	private int mCountA;
	@Column(name = "COUNT_B")
	private int mCountB;
	@Column(name = "COUNT_C")
	private int mCountC;
	@Column(name = "COUNT_INFO")
	private int mCountInfo;
	@Column(name = "COUNT_IO")
	private int mCountIO;
	@Column(name = "COUNT_Q")
	private int mCountQ;
	@Column(name = "COUNT_NON")
	private int mCountNON;
	/**
	 * Not mapped by itself; the STATUS column reaches it through getTLReviewStatus and
	 * setTLReviewStatus.
	 */
	@Transient
	private  ReviewVersion.Status reviewStatus;
	
	
	public int getCountA1() {
		return mCountA1;
	}

	public void setCountA1(int pCountA1) {
		mCountA1 = pCountA1;
	}

	public int getCountA() {
		return mCountA;
	}

	public void setCountA(int pCountA) {
		mCountA = pCountA;
	}
	
	public int getCountB() {
		return mCountB;
	}

	public void setCountB(int pCountB) {
		mCountB = pCountB;
	}

	public int getCountC() {
		return mCountC;
	}

	public void setCountC(int pCountC) {
		mCountC = pCountC;
	}

	public int getCountInfo() {
		return mCountInfo;
	}

	public void setCountInfo(int pCountInfo) {
		mCountInfo = pCountInfo;
	}

	public int getCountIO() {
		return mCountIO;
	}

	public void setCountIO(int pCountIO) {
		mCountIO = pCountIO;
	}

	public int getCountQ() {
		return mCountQ;
	}
	
	public void setCountQ(int pCountQ) {
		mCountQ = pCountQ;
	}

	public int getCountNON() {
		return mCountNON;
	}
	
	public void setCountNON(int pCountNON) {
		mCountNON = pCountNON;
	}
	
	public  ReviewVersion.Status getReviewStatus() {
		return reviewStatus;
	}
	
	/**
	 * Property access for this one column lets the enum be stored by its string name. A null
	 * status gives a null column value.
	 */
	@Column(name = "STATUS")
	@Access(AccessType.PROPERTY)
	protected String getTLReviewStatus() {
		if (reviewStatus == null) {
			return null;
		}
		return reviewStatus.toString();
	}
	
	/**
	 * A null or empty column value becomes Composing. Any other value must be the exact name of a
	 * Status constant, or valueOf throws IllegalArgumentException.
	 */
	protected void setTLReviewStatus(String pReviewStatus) {
		if (pReviewStatus == null || pReviewStatus.equals("")) {
			this.reviewStatus = ReviewVersion.Status.Composing;
		} else {
			this.reviewStatus = ReviewVersion.Status.valueOf(pReviewStatus);
		}
	}
}
