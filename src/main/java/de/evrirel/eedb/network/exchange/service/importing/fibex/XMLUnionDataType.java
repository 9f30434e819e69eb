/*
 * Maps a union data type from the XML onto a UnionDataType, reusing a stored union of the same
 * name when one exists.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;

public class XMLUnionDataType extends XMLComplexDataType<UnionDataType> {
  
  public XMLUnionDataType(final ServiceImportModel model, final COMPLEXDATATYPETYPE xmlElement) {
    super(model, xmlElement);
  }

  /**
   * Returns the first merging candidate that is a union with the same name, or null when none
   * matches.
   */
  @Override
  protected UnionDataType calculateElement() {
    for (final AbstractDataType abstractDataType : getPossibleMergingSet()) {
      if (abstractDataType instanceof UnionDataType && abstractDataType.getName().equals(getShortName())) {
        // There is an old datatype in the database:
        return (UnionDataType) abstractDataType;
      }
    }
    return null;
  }

  @Override
  protected UnionDataType getNewElement() {
    return new UnionDataType();
  }

}
