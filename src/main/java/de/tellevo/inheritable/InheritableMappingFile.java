package de.tellevo.inheritable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.Lob;

import org.eclipse.persistence.annotations.Convert;

/**
 * Inheritable {@link MappingFileObject}, stored as file name, content and inherit flag.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritableMappingFile extends InheritableValue<MappingFileObject> {

  private static final long serialVersionUID = 1L;

  private String fileName;

  @Lob
  private String content;

  /**
   * A flag of its own is needed because null name and content also stand for an explicit "no
   * mapping file".
   */
  @Convert("BooleanConverter")
  private boolean inherit = true;

  /**
   * Creates an inheriting value.
   */
  public InheritableMappingFile() {
  }

  /**
   * Creates a value of its own; null means explicitly no mapping file.
   */
  public InheritableMappingFile(final MappingFileObject value) {
    setValue(value);
  }

  /**
   * @return the mapping file, or null while inheriting or when no file is set.
   */
  @Override
  public MappingFileObject getValue() {
    // Read as inherit || (both null). Inheriting and explicit "no file" both give null here, so
    // only getInherit tells them apart; each call builds a new object.
    return inherit || fileName == null && content == null ? null : new MappingFileObject(fileName, content);
  }

  @Override
  public void setValue(final MappingFileObject value) {
    // Only name and content are taken over, so later changes to the given object are not stored.
    fileName = value == null ? null : value.getFileName();
    content = value == null ? null : value.getContent();
    inherit = false;
  }

  @Override
  public boolean getInherit() {
    return inherit;
  }

  @Override
  public void setInherit() {
    // The fields are cleared so an inheriting value keeps no old file in its columns.
    fileName = null;
    content = null;
    inherit = true;
  }

  @Override
  public InheritableMappingFile copy() {
    return (InheritableMappingFile) super.copy();
  }

}
