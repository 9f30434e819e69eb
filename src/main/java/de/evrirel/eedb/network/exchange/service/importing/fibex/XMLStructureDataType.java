/*
 * Maps a structure data type from the XML onto a StructureDataType, rebuilding its member list on
 * every save. initXML reads each member's name, referenced data type, optional data id, mandatory
 * flag and position. calculateElement reuses a same-named structure from the merging candidates,
 * and saveInElement clears the old members and recreates them in position order.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataTypeMember;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.tellevo.util.CompareTo;

import fibex4.net.asam.xml.fbx.COMPLEXDATATYPEMEMBERTYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class XMLStructureDataType extends XMLComplexDataType<StructureDataType> {

  /**
   * Holds one member as read from the XML until the referenced data types can be resolved in
   * saveInElement.
   */
  private class XMLStructureMember implements Comparable<XMLStructureMember> {
    private String memberName;
    private String dataTypeRef;
    private BigInteger memberId;
    private boolean mandatory;
    private BigInteger pos;
    /**
     * Orders members by position; a null argument sorts before this member.
     */
    @Override
    public int compareTo(final XMLStructureMember o) {
      if (o == null) {
        return 1;
      }
      return CompareTo.compareTo(pos, o.pos);
    }
  }

  private List<XMLStructureMember> xmlMembers;

  public XMLStructureDataType(final ServiceImportModel model, final COMPLEXDATATYPETYPE xmlElement) {
    super(model, xmlElement);
  }

  @Override
  protected void initXML(final COMPLEXDATATYPETYPE xmlElement) {
    super.initXML(xmlElement);
    xmlMembers = new ArrayList<XMLStructureMember>();
    final COMPLEXDATATYPEMEMBERTYPE[] members = xmlElement.getMEMBERS().getMEMBERArray();
    for (final COMPLEXDATATYPEMEMBERTYPE member : members) {
      final XMLStructureMember structMember = new XMLStructureMember();
      structMember.dataTypeRef = member.getDATATYPEREF().getIDREF();
      // The data id is optional; without it memberId stays null and the member is created without
      // a tag.
      if (member.isSetDATAID()) {
        structMember.memberId = BigInteger.valueOf(member.getDATAID());
      }
      structMember.memberName = member.getSHORTNAME();
      structMember.mandatory = member.getMANDATORY();
      structMember.pos = BigInteger.valueOf(member.getPOSITION());
      xmlMembers.add(structMember);
    }
  }

  /**
   * Reuses the first merging candidate that is a structure with the same name; any other data type
   * of that name is ignored, and null is returned if none matches.
   */
  @Override
  protected StructureDataType calculateElement() {
    for (final AbstractDataType abstractDataType : getPossibleMergingSet()) {
      if (abstractDataType instanceof StructureDataType && abstractDataType.getName().equals(getShortName())) {
        // There is an old datatype in the database:
        return (StructureDataType) abstractDataType;
      }
    }
    return null;
  }

  @Override
  protected StructureDataType getNewElement() {
    return new StructureDataType();
  }

  @Override
  protected void saveInElement(final StructureDataType structDataType) {
    super.saveInElement(structDataType);
    // Existing members are removed first, so reusing a stored structure does not keep members from
    // an earlier import.
    cleanRealations(structDataType);

    // Create any members:
    Collections.sort(xmlMembers);
    for (final XMLStructureMember xmlStructureMember : xmlMembers) {

      // Fill the dataType for this member:
      final XMLDataType<?, ?> xmlDataType = getModel().findXMLElementByID(XMLDataType.class, xmlStructureMember.dataTypeRef);
      // A member whose data type reference cannot be resolved is skipped, so the structure ends up
      // with fewer members than the XML lists.
      if (xmlDataType != null) {
        final StructureDataTypeMember member = structDataType.createNewStructureMember();
        member.setName(xmlStructureMember.memberName);
        member.setTag(xmlStructureMember.memberId);
        member.setDataType((AbstractDataType) xmlDataType.getElement());
        member.setMandatory(xmlStructureMember.mandatory);
      }
    }
  }

  private void cleanRealations(final StructureDataType structDataType) {
    // Copies the members into a separate set so that removing them does not alter the collection
    // being iterated.
    final Collection<StructureDataTypeMember> members = new HashSet<StructureDataTypeMember>(structDataType.getStructureMembers());
    for (final StructureDataTypeMember structureDataTypeMember : members) {
      structDataType.removeStructureMember(structureDataTypeMember);
    }
  }


}
