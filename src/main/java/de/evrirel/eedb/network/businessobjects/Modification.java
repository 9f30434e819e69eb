/*
 * Persists one recorded change to a history-of-changes owner: the change text, its reason, a
 * timestamp, the modifying user and a user label. All subclasses share the MODIFICATION table
 * through joined inheritance, and the ELEMENT_TYPE discriminator picks the subclass. Each subclass
 * supplies the owner through getHistoryOfChanges, which getOwner exposes. The role-taking
 * constructor stamps the time and the user once. isEqualsTo and compareTo then compare instances
 * by content.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.tellevo.util.CompareTo;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MODIFICATION")
@Inheritance(strategy=InheritanceType.JOINED)
@DiscriminatorColumn(name="ELEMENT_TYPE",discriminatorType=DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Modification<T extends HistoryOfChanges> extends VersionPart implements Comparable<Modification>
{
  /**
   * Names the attributes used in diffs: change alone is the key, while the full set adds reason,
   * the two fields isEqualsTo compares.
   */
  public static final String[] DIFF_KEY_ATTRIBUTES = {"change"};
  public static final String[] DIFF_ATTRIBUTES = {"change", "reason"};

  @Column(name = "CHANGE")
  private String change;

  @Column(name = "REASON")
  private String reason;

  @Column(name="V_DATE")
  private java.sql.Timestamp date;

  @ManyToOne(cascade=CascadeType.DETACH)
  @JoinColumn(name = "EEUSER_ID", nullable=true)
  private User user;

  @Column(name="USER_INFO")
  private String userInfo;

  /**
   * Leaves every field null, so date, user and userInfo stay unset until the setters run.
   */
  public Modification()
  { }

  public Modification(UserAsRole modifier)
  {
    // Stamps creation time once, so later edits through the setters do not change it.
    date = Version.getCurrentTimestamp();
    // Only a User is stored; any other role leaves the nullable EEUSER_ID join empty.
    user = (modifier instanceof User ? (User) modifier : null);
    // Gives userInfo the user's complete name, or an empty string for other roles, so it is never
    // null after this constructor.
    userInfo = (modifier instanceof User ? ((User)modifier).getCompleteName() : "");
  }
  
  public String getChange()
  { return change;
  }

  public void setChange(String pChange)
  { change = pChange;
  }

  public String getReason()
  { return reason;
  }

  public void setReason(String pReason)
  { reason = pReason;
  }

  public abstract T getHistoryOfChanges();

  /**
   * Final so every subclass's owner is exactly the history it returns from getHistoryOfChanges.
   */
  @Override
  public final T getOwner()
  { return getHistoryOfChanges();
  }

  /**
   * Compares change and reason null-safely, treating two nulls as equal; date, user, userInfo and
   * id are ignored, and the argument must not be null.
   */
  public boolean isEqualsTo(Modification<? extends HistoryOfChanges> pModification)
  {
    if (getChange() == null)
    { if (pModification.getChange() != null)
      { return false;
      }
    }
    else
    { if (!getChange().equals(pModification.getChange()))
      { return false;
      }
    }
    if (getReason() == null)
    { if (pModification.getReason() != null)
      { return false;
      }
    }
    else
    { if (!getReason().equals(pModification.getReason()))
      { return false;
      }
    }

    return true;
  }
  
  public java.util.Date getDate()
  { return date;
  }

  /**
   * Copies the millisecond value into a new Timestamp, so later changes to the caller's Date do
   * not affect this field; null clears it.
   */
  public void setDate(java.util.Date pDate)
  { date = (pDate == null ? null : new java.sql.Timestamp(pDate.getTime()));
  }

  public User getUser()
  { return user;
  }

  public void setUser(User pUser)
  { user = pUser;
  }

  /**
   * The date pair is passed rhs-first while every other pair is this-first, so dates rank opposite
   * to user, userInfo, change, reason and finally id, the last tie-breaker.
   */
  @Override
  public int compareTo(Modification rhs)
  { return CompareTo.lexCompareTo(rhs.getDate(), getDate(),
                                  getUser(), rhs.getUser(),
                                  getUserInfo(), rhs.getUserInfo(),
                                  getChange(), rhs.getChange(),
                                  getReason(), rhs.getReason(),
                                  getId(), rhs.getId());
  }

  public String getUserInfo()
  { return userInfo;
  }

  public void setUserInfo(String pUserInfo)
  { userInfo = pUserInfo;
  }
}
