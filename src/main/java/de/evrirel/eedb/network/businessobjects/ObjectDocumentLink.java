/*
 * Document link whose documented object is a ReviewVersion, joined through OBJECT_ID in the
 * OBJECTDOCLINK table. Name and path go to the superclass. initializeAssociations clears the
 * reference, and primSetDocumented sets it.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="OBJECTDOCLINK")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ObjectDocumentLink extends DocumentLink
{
  @ManyToOne(targetEntity=ReviewVersion.class)
  @JoinColumn(name="OBJECT_ID")
  private ReviewVersion documented;

  public ObjectDocumentLink()
  { }

  public ObjectDocumentLink(String pName, String pPath)
  { super(pName, pPath);
  }

  @Override
  public void initializeAssociations()
  { super.initializeAssociations();
    // Runs after the superclass reset so the link starts with no documented object.
    documented = null;
  }

  @Override
  public ReviewVersion getDocumented()
  { return documented;
  }

  /**
   * Only assigns this field; nothing on the ReviewVersion side is updated here.
   */
  public void primSetDocumented(ReviewVersion pDocumented)
  { documented = pDocumented;
  }
}
