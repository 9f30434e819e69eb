package de.evrirel.eedb.network.businessobjects;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A class representing a document link of an element.
 */
@Entity
@Table(name="DOCLINK")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ElementDocumentLink extends DocumentLink{

	/** 
	 * Is the element, the document belongs to.
	 */
    @ManyToOne(targetEntity=Version.class)
    @JoinColumn(name="ELEMENT_ID")
	private Version documented;

	/**
	 * Creates a new instance of this class without a name and a path.
	 */
	public ElementDocumentLink() {
		// No-argument constructor, presumably for JPA.
		super();
	}
	
	/**
	 * Creates a new instance of this class with a name and a path.
	 */
	public ElementDocumentLink(String pName, String pPath) {
		super(pName, pPath);
	}
	
	public void initializeAssociations() {
		super.initializeAssociations();
		// A reset link belongs to no element until primSetDocumented is called.
		this.documented = null;
	}
	
	/**
	 * @return the element the documentation belongs to
	 */
	public Version getDocumented() {
		return documented;
	}
	
	/**
	 * Sets only this side of the association; the owning version's link collection is not updated
	 * here.
	 */
	public void primSetDocumented(Version pDocumented) {
		this.documented = pDocumented;
	}
}
