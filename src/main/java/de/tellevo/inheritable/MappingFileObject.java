package de.tellevo.inheritable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Objects;
import java.util.Properties;

/**
 * A mapping file (*.dbm) as assigned to a bus: its file name and its content, which is read as
 * properties.
 */
public class MappingFileObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String fileName;

  private final String content;

  public MappingFileObject(final String fileName, final String content) {
    this.fileName = fileName;
    this.content = content;
  }

  public String getFileName() {
    return fileName;
  }

  public String getContent() {
    return content;
  }

  /**
   * @return the content parsed as properties; empty when there is no content.
   */
  public Properties getProperties() {
    // A null content gives an empty result, never null, so callers need no null check.
    final Properties res = new Properties();
    if (content != null) {
      try {
        // Parses key=value lines by the Properties rules, including escapes, comments and line
        // continuations.
        res.load(new StringReader(content));
      }
      catch (final IOException e) {
        // a StringReader does not fail
        throw new IllegalStateException(e);
      }
    }
    return res;
  }

  /**
   * Equal when file name and content are equal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof MappingFileObject))
      return false;
    final MappingFileObject o = (MappingFileObject) obj;
    // Either field may be null, and two nulls match; hashCode must use exactly these two fields to
    // stay consistent.
    return Objects.equals(fileName, o.fileName) && Objects.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fileName, content);
  }

  /**
   * @return the file name, as shown in tables.
   */
  @Override
  public String toString() {
    return fileName == null ? "" : fileName;
  }

}
