package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.SimpleDataType;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.tellevo.util.StringUtilities;

import fibex4.net.asam.xml.fbx.COMMONDATATYPETYPE;

import java.math.BigInteger;
import java.util.Collection;

public class XMLCommonDataType extends XMLDataType<COMMONDATATYPETYPE, SimpleDataType>
{
    private String codingRef;
    private Class<? extends SimpleDataType> dataType;

    public XMLCommonDataType(ServiceImportModel model, COMMONDATATYPETYPE xmlElement)
    {
        super(model, xmlElement);
    }

    @Override
    protected void initXML(COMMONDATATYPETYPE dataType)
    {
        super.initXML(dataType);
        this.codingRef = dataType.getCODINGREF().getIDREF();
    }

    @Override
    protected SimpleDataType calculateElement()
    {
        XMLCoding coding = getModel().findXMLElementByID(XMLCoding.class, codingRef);
        Collection<AbstractDataType> possibleMergingSet = getPossibleMergingSet();
        
        if (coding != null)
        {
            if (StringUtilities.equals(coding.getCategory(), "STANDARD-LENGTH-TYPE") && !coding.hasCompuMethods())
            {
                dataType = FixedCommonDataType.class;
                for (AbstractDataType abstractDataType : possibleMergingSet)
                {
                	if (abstractDataType instanceof FixedCommonDataType && abstractDataType.getName().equals(getShortName()))
                	{
                		return (FixedCommonDataType) abstractDataType;
                	}
				}
            }
            else if (coding.hasCompuMethods())
            {
                dataType = EditableScalableDataType.class;
                for (AbstractDataType abstractDataType : possibleMergingSet)
                {
                	if (abstractDataType instanceof EditableScalableDataType && abstractDataType.getName().equals(getShortName()))
                	{
                		return (EditableScalableDataType) abstractDataType;
                	}
				}
            }
            else
            {
                dataType = EditableStringDataType.class;
                for (AbstractDataType abstractDataType : possibleMergingSet)
                {
                	if (abstractDataType instanceof EditableStringDataType && abstractDataType.getName().equals(getShortName()))
                	{
                		return (EditableStringDataType) abstractDataType;
                	}
				}
            }
        }
		return null;
    }

    @Override
    protected SimpleDataType getNewElement()
    {
        if (dataType != null)
        {
            if (dataType.equals(EditableScalableDataType.class))
            {
                return new EditableScalableDataType();
            }
            else if (dataType.equals(EditableStringDataType.class))
            {
                return new EditableStringDataType();
            }
        }
        //fixed common data types and unknown codings are never created here
        return null;
    }

    @Override
    protected void saveInElement(SimpleDataType dataType)
    {
        if (dataType instanceof FixedCommonDataType) return; //do not edit fixed common data types
        super.saveInElement(dataType);
        dataType.setCodingRef(codingRef);
        XMLCoding coding = getModel().findXMLElementByID(XMLCoding.class, codingRef);
        if (dataType instanceof EditableScalableDataType)
        {
            EditableScalableDataType eScalableDataType = (EditableScalableDataType) dataType;
            eScalableDataType.setHasCompuMethods(coding != null ? coding.hasCompuMethods() : false);
        }
        else if (dataType instanceof EditableStringDataType)
        {
            EditableStringDataType eStringDataType = (EditableStringDataType) dataType;
            eStringDataType.setMax(coding != null ? coding.getMaxLength() : BigInteger.ZERO);
            eStringDataType.setMin(coding != null ? coding.getMinLength() : BigInteger.ZERO);
        }
    }
}
