/*
 * Modification owned by a Version, stored in the shared MODIFICATION table with discriminator
 * value "Version". The ELEMENT_ID column joins the owning version, and getHistoryOfChanges returns
 * it, which makes it the inherited getOwner result.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="MODIFICATION")
@DiscriminatorValue("Version")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Modification4Version extends Modification<Version>
{
  public final static String SBT_COMMIT_SUFFIX = "wurde an SBT commited";

  @ManyToOne(targetEntity=Version.class)
  @JoinColumn(name="ELEMENT_ID")
  private Version backHistoryOfChanges;

  public Modification4Version()
  { }

  public Modification4Version(Version owner, UserAsRole user)
  { super(user);
    // Sets the owner after the superclass has stamped date and user.
    backHistoryOfChanges = owner;
  }

  @Override
  public Version getHistoryOfChanges()
  { return backHistoryOfChanges;
  }
}
