/*
 * Persists a user-based requirement with a description, a source, an optional picture, a category,
 * owned ordered attributes, the module positions that use it, and per-user rights. The picture,
 * category, attribute and module-position links are two-way, with identity or contains guards
 * ending each round trip. release runs the superclass release, then unlinks every association and
 * releases the module positions. releaseWarn flags requirements still used by module positions,
 * and getCopy builds a new requirement that shares the category and picture but gets copied
 * attributes.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.review.warnings.ReleaseWarningRequirementInModuls;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.OrderedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name="S_REQ")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Requirement extends IndependentElementUserBased
{
	@Column(name="DESCRIPTION")
	private String mDescription;

	@Column(name="SOURCE")
	private String mSource;

	/**
	 * Lazily loaded via ValueHolder; a fresh instance starts with an empty holder, i.e. no
	 * ReviewPicture.
	 */
	@ManyToOne(targetEntity=ReviewPicture.class)
	@JoinColumn(name="S_REVIEW_PICTURE_ID")
    private ValueHolderInterface mReviewPicture = new ValueHolder();

	/**
	 * Attributes are owned: they are cascaded with the requirement and deleted when removed from
	 * the list.
	 */
	@OneToMany(targetEntity=RequirementAttribute.class, mappedBy="mRequirement", cascade=CascadeType.ALL, orphanRemoval=true)
	private OrderedList<RequirementAttribute> mRequirementAttributes = new OrderedList<>();

	@ManyToOne(targetEntity=RequirementCategory.class)
	@JoinColumn(name="S_REQ_CATEGORY_ID")
	private RequirementCategory mRequirementCategory;

	/**
	 * There is no cascade here, so release removes and releases the positions explicitly.
	 */
	@OneToMany(targetEntity=RequirementModulePosition.class, mappedBy="mRequirement")
	private Set<RequirementModulePosition> mRequirementModulePositions = new HashSet<>();

    /**
     * Rights are cascaded and orphan-removed, so removeUserRight also leads to their deletion.
     */
    @OneToMany(targetEntity=RequirementUserRight.class, mappedBy="privilegedObject", cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<RequirementUserRight> rights = new HashSet<RequirementUserRight>();

	public ReviewPicture getReviewPicture()
	{
		// Returns null when the holder is empty, as it is for a fresh instance.
		return (ReviewPicture) mReviewPicture.getValue();
	}

	public void setReviewPicture(ReviewPicture pReviewAbbildung)
	{
		// This goes through getReviewPicture, so comparisons and notifications use the holder's
		// current value.
		if (getReviewPicture() == pReviewAbbildung)
		{
			return;
		}
		// The old picture drops this requirement before the holder changes, and the new picture
		// adds it afterwards.
		if (getReviewPicture() != null)
		{
			getReviewPicture().removeRequirement(this);
		}
		mReviewPicture.setValue(pReviewAbbildung);
		if (getReviewPicture() != null)
		{
			getReviewPicture().addRequirement(this);
		}
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String pDescription)
	{
		mDescription = pDescription;
	}

	public String getSource()
	{
		return mSource;
	}

	public void setSource(String pSource)
	{
		mSource = pSource;
	}

	public OrderedList<RequirementAttribute> getRequirementAttributes()
	{
		return mRequirementAttributes;
	}

	public void addRequirementAttribute(RequirementAttribute pRequirementAttribute)
	{
		if (getRequirementAttributes().contains(pRequirementAttribute) == false)
		{
			getRequirementAttributes().add(pRequirementAttribute);
			pRequirementAttribute.setRequirement(this);
		}
	}

	public void removeRequirementAttribute(RequirementAttribute pRequirementAttribute)
	{
		if (getRequirementAttributes().contains(pRequirementAttribute))
		{
			getRequirementAttributes().remove(pRequirementAttribute);
			pRequirementAttribute.setRequirement(null);
		}
	}

	/**
	 * This is private, so outside code changes positions only through the add and remove methods.
	 */
	private Collection<RequirementModulePosition> getRequirementModulePositions()
	{
		return mRequirementModulePositions;
	}

	public void addRequirementModulePosition(RequirementModulePosition pRequirementModulPosition)
	{
		if (getRequirementModulePositions().contains(pRequirementModulPosition) == false)
		{
			getRequirementModulePositions().add(pRequirementModulPosition);
			pRequirementModulPosition.setRequirement(this);
		}
	}

	public void removeRequirementModulePosition(RequirementModulePosition pRequirementModulPosition)
	{
		if (getRequirementModulePositions().contains(pRequirementModulPosition))
		{
			getRequirementModulePositions().remove(pRequirementModulPosition);
			pRequirementModulPosition.setRequirement(null);
		}
	}

	public void setRequirementCategory(RequirementCategory pRequirementCategory)
	{
		if (mRequirementCategory == pRequirementCategory)
		{
			return;
		}
		if (mRequirementCategory != null)
		{
			mRequirementCategory.removeRequirement(this);
		}
		mRequirementCategory = pRequirementCategory;
		if (mRequirementCategory != null)
		{
			mRequirementCategory.addRequirement(this);
		}
	}

	public RequirementCategory getRequirementCategory()
	{
		return mRequirementCategory;
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException
	{
		// Adds no rules of its own to the superclass check.
		super.releaseCheck(pUser, pReg);
	}

	@Override
	public void release(Factory fct)
	{
		// The superclass release runs before the associations are cleared.
		super.release(fct);
		setReviewPicture(null);
		setRequirementCategory(null);
		for (RequirementAttribute lRequirementAttribute : new ArrayList<>(getRequirementAttributes()))
		{
			removeRequirementAttribute(lRequirementAttribute);
		}
		// Each position is unlinked and then released. The loop uses a copy because removal
		// changes the set.
		for (RequirementModulePosition lRequirementModulePosition : new ArrayList<>(getRequirementModulePositions()))
		{
			removeRequirementModulePosition(lRequirementModulePosition);
			lRequirementModulePosition.release(fct);
		}
	}

	@Override
	public List<ReleaseWarning> releaseWarn()
	{
		List<ReleaseWarning> lReleaseWarningList = new ArrayList<>();
		// Gives one warning while any module position still refers to this requirement, and an
		// empty list otherwise.
		if (getRequirementModulePositions().size() > 0)
		{
			lReleaseWarningList.add(new ReleaseWarningRequirementInModuls(this));
		}
		return lReleaseWarningList;
	}

	public Requirement getCopy()
	{
		Requirement result = new Requirement();
		// A requirement named "Brake" yields a copy named "Brake_COPY".
		result.setName(getName() + "_COPY");
		result.mDescription = mDescription;
		result.mSource = mSource;
		// The category is assigned directly, bypassing setRequirementCategory, so the category's
		// own collection is not told about the copy.
		result.mRequirementCategory = mRequirementCategory;
		// The picture goes through the setter, so the picture also registers the copy.
		result.setReviewPicture(getReviewPicture());
		for (RequirementAttribute lRequirementAttribute : getRequirementAttributes())
		{
			// Each attribute is copied, and addRequirementAttribute links the copy to the new
			// requirement; the originals stay with this requirement.
			result.addRequirementAttribute(lRequirementAttribute.getCopy());
		}
		return result;
	}

	
    
    /**
     * Creates a right without putting it into the rights set, unlike addNewUserRight.
     */
    protected ObjectUserRight createUserRight(){
    	return new RequirementUserRight();
    }

	@Override
	protected UserRight addNewUserRight()
	{
		// Putting the right into the cascaded set makes it persist with this requirement.
		RequirementUserRight res = new RequirementUserRight();
		rights.add(res);
		return res;
	}

	@Override
	protected Collection<RequirementUserRight> getUserRights()
	{
		return rights;
	}

	@Override
	protected void removeUserRight(UserRight right)
	{
		rights.remove(right);
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
