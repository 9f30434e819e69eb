/*
 * Captures the parts of a FIBEX coding that data type import needs: whether it has computation
 * methods, the coded type's category, and its minimum and maximum length. A coding produces no
 * business object of its own. calculateElement and getNewElement return null, saveInElement does
 * nothing, and belongsToService is always false. XMLCommonDataType finds codings by ID through the
 * model and reads these getters to pick and fill its data type.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.CODEDTYPEDocument;
import fibex4.net.asam.xml.fbx.CODINGTYPE;

import java.math.BigInteger;

public class XMLCoding extends AbstractXMLElement<CODINGTYPE, Element>
{

    private boolean hasCompuMethods;
    private String category;
    private BigInteger minLength;
    private BigInteger maxLength;

    public XMLCoding(ServiceImportModel model, CODINGTYPE xmlElement)
    {
        // Codings are created without a parent element.
        super(model, xmlElement, null);
    }

    @Override
    protected void initXML(CODINGTYPE coding)
    {
        this.setShortName(coding.getSHORTNAME());
        this.setID(coding.getID());
        hasCompuMethods = coding.isSetCOMPUMETHODS();
        category = coding.getCODEDTYPE().getCATEGORY().toString();
        CODEDTYPEDocument.CODEDTYPE codedType = coding.getCODEDTYPE();
        if (codedType != null)
        {
            // The lengths are held as BigInteger so XMLCommonDataType can pass them directly to a
            // string data type's min and max.
            this.maxLength = BigInteger.valueOf(codedType.getMAXLENGTH());
            this.minLength = BigInteger.valueOf(codedType.getMINLENGTH());
        }
    }

    @Override
    protected Element calculateElement()
    {
        return null;
    }

    @Override
    protected Element getNewElement()
    {
        return null;
    }

    @Override
    protected void saveInElement(Element element)
    {
    }

    public String getCategory()
    {
        return category;
    }

    public boolean hasCompuMethods()
    {
        return hasCompuMethods;
    }

    public BigInteger getMinLength()
    {
        return minLength;
    }

    public BigInteger getMaxLength()
    {
        return maxLength;
    }
    
    @Override
    public boolean belongsToService(Service serviceInterface) {return false;}
}
