/*
 * One stored slice of a ReviewPicture's image bytes, identified by its position together with its
 * owning picture.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.tellevo.collection.Positionable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name = "S_REVIEW_PICTURE_BLOCK")
@Customizer(DBObject.Customizer.class)
public class ReviewPictureBlock implements Positionable, Serializable {

	/**
	 * Part of the composite key together with mReviewPicture, so each position occurs once per
	 * picture. Null until setPosition is called.
	 */
	@Id
	@Column(name = "POSITION")
	private Integer mPosition;
	@Column(name = "DATA_BLOCK")
	private byte[] mDataBlock;

	@Id
	@ManyToOne(targetEntity = ReviewPicture.class)
	@JoinColumn(name = "REVIEW_PICTURE_ID")
	private ReviewPicture mReviewPicture;

	@Override
	public Integer getPosition() {
		return mPosition;
	}

	@Override
	public void setPosition(int pPosition) {
		mPosition = pPosition;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getData() {
		return mDataBlock;
	}

	public void setData(byte[] pData) {
		mDataBlock = pData;
	}

	public void setPicture(ReviewPicture pReviewPicture) {
		mReviewPicture = pReviewPicture;
	}

	public ReviewPicture getPicture() {
		return mReviewPicture;
	}
}
