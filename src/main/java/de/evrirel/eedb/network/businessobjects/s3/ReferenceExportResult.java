package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This represents the result of a reference export result. 
 * It will store the data in the table REFERENCE_EXPORT_RESULT.
 */

@Entity 
@Table(name="REFERENCE_EXPORT_RESULT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ReferenceExportResult extends AbstractResult 
{
    /**
     * Loaded lazily so the blob is read only on first access.
     */
    @Lob
    @Basic(fetch=FetchType.LAZY)
    @Column(name="OUT_TEST_DATA", columnDefinition="BLOB")
	private byte[] testData;
	
    /**
     * Owning side; it writes REFERENCE_EXPORT_JOB_ID.
     */
    @OneToOne(targetEntity=ReferenceExportJob.class)
    @JoinColumn(name="REFERENCE_EXPORT_JOB_ID")
    private ValueHolderInterface backReferenceExportJob;
    
	/**
	 * Constructor
	 */
	public ReferenceExportResult()
	{
		super();
		initializeAssociations();
	}

    public void initializeAssociations()
    {
        // An empty holder makes getReferenceExportJob return null for a new result.
        this.backReferenceExportJob = new ValueHolder();
    }
	
	/**
	 * Get the test data.
	 * 
	 * @return test data
	 */
	public final byte[] getTestData()
	{
		return testData;
	}

	/**
	 * Sets the test data attribute.
	 * 
	 * @param pData data as byte array
	 */
	public final void setTestData(byte[] pData)
	{
		// The array is stored as given, not copied.
		testData = pData;
	}

    /**
	 * Returns the export job this result is attached to.
	 * 
	 * @return the export job
	 */
	public ReferenceExportJob getReferenceExportJob()
	{
		return (ReferenceExportJob)backReferenceExportJob.getValue();
	}

	/**
	 * Sets the reference export job this result is attached to.
	 * 
	 * @param pExportJob the job this result is attached to
	 */
	final void primSetReferenceExportJob(ReferenceExportJob pExportJob)
	{
		backReferenceExportJob.setValue(pExportJob);
	}
	
	@Override
	public void release(Factory fct)
	{
		if (getReferenceExportJob() != null)
		{
			// Goes through the job's setter so both pointers are cleared together.
			getReferenceExportJob().setReferenceExportResult(null);
		}
	}
}
