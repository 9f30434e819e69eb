/*
 * Reads the first member of a FIBEX complex data type as an array description: the referenced
 * element type, the minimum and maximum size of the first array dimension, the mandatory flag and
 * the array length-field size. Any further members are not read. calculateElement looks for an
 * existing ArrayDataType with the same name among the merging candidates from XMLDataType, and
 * getNewElement supplies a fresh one. saveInElement resolves the member type reference through the
 * import model and copies the captured values onto the target.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.fbx.COMPLEXDATATYPEMEMBERTYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;

import java.math.BigInteger;

public class XMLArrayDataType extends XMLComplexDataType<ArrayDataType>
{
    /**
     * Both sizes stay null when the member has no ARRAY-DECLARATION.
     */
    private BigInteger memberMinSize;
    private BigInteger memberMaxSize;
    private String memberDataTypeRef;
    private boolean memberMandatory;
    /**
     * Stays 0 when the member has no serialization attributes.
     */
    private long memberLengthFieldSize;
    
    public XMLArrayDataType(ServiceImportModel model, COMPLEXDATATYPETYPE xmlElement)
    {
        super(model, xmlElement);
    }

    @Override
    protected void initXML(COMPLEXDATATYPETYPE xmlElement)
    {
        super.initXML(xmlElement);
        // When MEMBERS is absent or empty, nothing is read, so the fields keep their defaults
        // (null, false and 0).
        if (xmlElement.getMEMBERS() != null && xmlElement.getMEMBERS().sizeOfMEMBERArray() > 0)
        {
            COMPLEXDATATYPEMEMBERTYPE xmlMember = xmlElement.getMEMBERS().getMEMBERArray()[0];
            if (xmlMember != null)
            {
                if (xmlMember.getDATATYPEREF() != null)
                    memberDataTypeRef = xmlMember.getDATATYPEREF().getIDREF();

                if (xmlMember.getARRAYDECLARATION() != null)
                {
                    // Only dimension index 0 is read, so a multi-dimensional declaration
                    // contributes just its first dimension's sizes.
                    memberMinSize = xmlMember.getARRAYDECLARATION().getARRAYDIMENSIONArray()[0].getMINIMUMSIZE();
                    memberMaxSize = xmlMember.getARRAYDECLARATION().getARRAYDIMENSIONArray()[0].getMAXIMUMSIZE();
                }
                memberMandatory = xmlMember.getMANDATORY();
                
                if (xmlMember.getUTILIZATION() != null && xmlMember.getUTILIZATION().getSERIALIZATIONATTRIBUTES() != null)
                    memberLengthFieldSize = xmlMember.getUTILIZATION().getSERIALIZATIONATTRIBUTES().getARRAYLENGTHFIELDSIZE();

            }
        }
    }
    
    @Override
    protected ArrayDataType calculateElement()
    {
    	for (AbstractDataType abstractDataType : getPossibleMergingSet())
    	{
			// A candidate is reused only if it is an ArrayDataType and its name equals the short
			// name exactly, so a same-named data type of another kind is not matched.
			if (abstractDataType instanceof ArrayDataType && abstractDataType.getName().equals(getShortName()))
			{
				return (ArrayDataType) abstractDataType;
			}
		}
        return null;
    }

    @Override
    protected ArrayDataType getNewElement()
    {
        return new ArrayDataType();
    }

    @Override
    protected void saveInElement(ArrayDataType arrayDataType)
    {
        super.saveInElement(arrayDataType);
        // When no data type is found for the reference, none of the member properties are written,
        // and a reused element keeps its earlier member type and sizes.
        XMLDataType<?, ?> dataType = getModel().findXMLElementByID(XMLDataType.class, this.memberDataTypeRef);
        if (dataType != null)
        {
            arrayDataType.setMemberDataType((AbstractDataType) dataType.getElement());
            arrayDataType.setMemberMaxSize(memberMaxSize);
            arrayDataType.setMemberMinSize(memberMinSize);
            arrayDataType.setMemberMandatory(memberMandatory);
            arrayDataType.setMemberLengthFieldSize(memberLengthFieldSize);
        }
    }

}
