/*
 * Stores a named image as a sequence of ReviewPictureBlock rows of at most 4000 bytes each.
 * setImageData replaces all blocks by slicing the bytes and numbering the slices from zero;
 * getImageData puts the blocks back in order by those numbers and concatenates them. The picture
 * also keeps two-way links to requirements and review items, where add and remove update both this
 * list and the other object's back-reference. release unlinks all of these.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.InternalElement;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "S_REVIEW_PICTURE")
@SuppressWarnings("serial")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ReviewPicture extends InternalElement {

	@Column(name = "NAME")
	private String mName;
	@OneToMany(targetEntity = Requirement.class, mappedBy = "mReviewPicture")
	private List<Requirement> mRequirements = new ArrayList<Requirement>();
	@OneToMany(targetEntity = ReviewItem.class, mappedBy = "mReviewPicture")
	private List<ReviewItem> mReviewItems = new ArrayList<ReviewItem>();
	/**
	 * Owned blocks: clearing or replacing them removes the old rows through orphan removal.
	 */
	@OneToMany(targetEntity = ReviewPictureBlock.class, mappedBy = "mReviewPicture", cascade = {CascadeType.ALL}, orphanRemoval = true)
	private OrderedList<ReviewPictureBlock> mPictureBlocks = new OrderedList<ReviewPictureBlock>();

	/**
	 * Upper limit on the bytes held in one stored block.
	 */
	private static final int MAX_BLOCK_SIZE = 4000;

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	/**
	 * Each block's position serves as its index into lSortedBlocks, so positions must run exactly
	 * from 0 to n-1, as setImageData assigns them.
	 */
	@SuppressWarnings("boxing")
	public byte[] getImageData() {
		int lSize = 0;
		ReviewPictureBlock[] lSortedBlocks = new ReviewPictureBlock[mPictureBlocks.size()];
		for (ReviewPictureBlock lReviewPictureBlock : mPictureBlocks) {
			int lIndex = lReviewPictureBlock.getPosition();
			lSortedBlocks[lIndex] = lReviewPictureBlock;
			lSize += lReviewPictureBlock.getData().length;
		}
		// The total size is summed first so the result array is allocated once.
		byte[] lImageData = new byte[lSize];

		int lPosition = 0;
		for (ReviewPictureBlock lCurrentBlock : lSortedBlocks) {
			byte[] lCurrentData = lCurrentBlock.getData();
			for (byte element : lCurrentData) {
				lImageData[lPosition++] = element;
			}
		}
		return lImageData;
	}

	/**
	 * The block count rounds up: 9000 bytes gives 1 + 8999/4000 = 3 blocks, the last holding 9000
	 * - 8000 = 1000 bytes, while exactly 8000 bytes gives two full blocks. An empty array still
	 * yields one block of zero bytes, since -1/4000 truncates to 0. A null array throws
	 * NullPointerException.
	 */
	@SuppressWarnings("boxing")
	public void setImageData(byte[] pImageData) {
		mPictureBlocks.clear();
		int lSize = pImageData.length;
		int lNumberOfNeededBlocks = 1 + ((lSize - 1) / MAX_BLOCK_SIZE);
		int lIndex = 0;
		for (int i = 0; i < lNumberOfNeededBlocks; i++) {
			ReviewPictureBlock lReviewPictureBlock = new ReviewPictureBlock();
			lReviewPictureBlock.setPicture(this);
			lReviewPictureBlock.setPosition(i);
			int lBlockSize = MAX_BLOCK_SIZE;
			if (i == lNumberOfNeededBlocks - 1) {
				lBlockSize = lSize - (MAX_BLOCK_SIZE * (lNumberOfNeededBlocks - 1));
			}
			byte[] lData = new byte[lBlockSize];
			for (int j = 0; j < lBlockSize; j++) {
				lData[j] = pImageData[lIndex++];
			}
			lReviewPictureBlock.setData(lData);
			mPictureBlocks.add(lReviewPictureBlock);
		}
	}

	/**
	 * The contains check keeps a requirement from being listed twice; the back-reference is set
	 * only when the requirement is actually added.
	 */
	public void addRequirement(Requirement pRequirement) {
		if (!mRequirements.contains(pRequirement)) {
			mRequirements.add(pRequirement);
			pRequirement.setReviewPicture(this);
		}
	}

	public void removeRequirement(Requirement pRequirement) {
		if (mRequirements.contains(pRequirement)) {
			mRequirements.remove(pRequirement);
			pRequirement.setReviewPicture(null);
		}
	}

	public void addReviewItem(ReviewItem pReviewItem) {
		if (!mReviewItems.contains(pReviewItem)) {
			mReviewItems.add(pReviewItem);
			pReviewItem.setReviewPicture(this);
		}
	}

	public void removeReviewItem(ReviewItem pReviewItem) {
		if (mReviewItems.contains(pReviewItem)) {
			mReviewItems.remove(pReviewItem);
			pReviewItem.setReviewPicture(null);
		}
	}

	/**
	 * Iterates over copies because each remove call changes the underlying list.
	 */
	public void release(ObjectRegistry pReg) {
		for (Requirement lRequirement : new ArrayList<Requirement>(mRequirements)) {
			removeRequirement(lRequirement);
		}
		for (ReviewItem lReviewItem : new ArrayList<ReviewItem>(mReviewItems)) {
			removeReviewItem(lReviewItem);
		}
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Field name used to sort pictures.
	 */
	public static String[] sortBy() {
		return new String[] { "mName" };
	}
}
