/*
 * Persistent result of one export job, held through a value holder, with the job's key also
 * exposed as a read-only column. The link is set through the package-private primSetExportJob, and
 * release detaches the result by having its job clear the reference.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "S3_EXPORT_RESULT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ExportResult extends AbstractResult
{
    public static final PrimitiveAttributeRef<String> JOB_ID_REF = PrimitiveAttributeRef.create(ExportResult.class, "jobId", BigInteger.class);
    
    @OneToOne(targetEntity=ExportJob.class)
    @JoinColumn(name="EXPORT_JOB_ID")
    private ValueHolderInterface backExportJob;
    
    /**
     * Maps the same EXPORT_JOB_ID column as backExportJob but is never inserted or updated, so
     * only the join column writes the value and this field just reads it back.
     */
    @Column(name="EXPORT_JOB_ID",insertable=false,updatable=false)
    private BigInteger jobId;
    
    /**
     * Constructor.
     */
    public ExportResult()
    {
        super();
        
        initializeAssociations();
    }

    public void initializeAssociations()
    {
        // An empty holder makes getExportJob return null on a new result instead of failing.
        this.backExportJob = new ValueHolder();
    }
    
    /**
     * Returns the export job this result is attached to.
     * 
     * @return the export job
     */
    public ExportJob getExportJob()
    {
        return (ExportJob)this.backExportJob.getValue();
    }

    /**
     * Sets the export job this result is attached to.
     * 
     * @param pExportJob the job this result is attached to
     */
    final void primSetExportJob(ExportJob pExportJob)
    {
        this.backExportJob.setValue(pExportJob);
    }
    
    @Override
    public void release(Factory fct)
    {
        // Does nothing for a result with no job; otherwise the job's setExportResult(null) drops
        // its reference to this result.
        if (getExportJob() != null)
        {
            getExportJob().setExportResult(null);
        }
    }

    public final BigInteger getJobId()
    {
        return jobId;
    }

    
    /**
     * Always throws, because jobId is only ever filled from the join column.
     */
    public final void setJobId(BigInteger pJobId)
    {
        throw new UnsupportedOperationException();
    }
    
}
