/*
 * Holds the settings of a cstream parameter: its maximum byte length, which also serves as
 * getLength, a media type string and the size of the length field. The length field size is stored
 * as a raw Short. LengthFieldSize maps between that number and a labeled choice whose text comes
 * from the GUI resource bundle. Equality covers the maximum length and the media type in addition
 * to the inherited checks.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;

import java.util.ResourceBundle;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * the property of a cstream parameter
 */

@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("CStream")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterCStreamProperty extends ParameterProperty {

    public enum LengthFieldSize {
        /**
         * EMPTY has a null byte count, which getByByteCount matches for a null argument.
         */
        EMPTY(null, "MOSTParameterCStreamProperty.Label.empty"),
        TWO(Short.valueOf((short) 2), "MOSTParameterCStreamProperty.Label.twoBytes"),
        FOUR(Short.valueOf((short) 4), "MOSTParameterCStreamProperty.Label.fourBytes");

        /**
         * An instance field, so each constant loads the GUI bundle when the enum is initialized; a
         * missing bundle throws MissingResourceException there.
         */
        private ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

        private final Short byteCount;
        private final String localizedName;

        LengthFieldSize(Short byteCount, String localizedName) {
            this.byteCount = byteCount;
            this.localizedName = localizedName;
        }

        public Short getByteCount() {
            return this.byteCount;
        }

        /**
         * Searches the constants linearly by value: null matches EMPTY, 2 gives TWO, 4 gives FOUR,
         * and any other count, such as 3, gives null.
         */
        public static LengthFieldSize getByByteCount(Short byteCount) {
            for (LengthFieldSize lengthFieldSize : LengthFieldSize.values()) {
                if (byteCount == null && lengthFieldSize.getByteCount() == null) {
                    return lengthFieldSize;
                } else if (byteCount != null && byteCount.equals(lengthFieldSize.getByteCount())) {
                    return lengthFieldSize;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Shows the localized label looked up by its key, not the constant name.
            return resGUI.getString(localizedName);
        }
    }

    public static final String[] DIFF_ATTRIBUTES = new String[] {
            "maxLength", "mediaType" };

    @Column(name = "MAX_LENGTH")
    private Integer maxLength;

    @Column(name = "MEDIA_TYPE")
    private String mediaType;

    /**
     * Raw byte count of the length field; LengthFieldSize.getByByteCount converts it to a choice.
     */
    @Column(name = "N_EXP_VALUE")
    private Short lengthFieldSize;

    public ParameterCStreamProperty() {}

    /**
     * Sets all three settings directly, without checking the length field size against
     * LengthFieldSize.
     */
    public ParameterCStreamProperty(MOSTParameterType pParameterType, Integer pMaxLength, String pMediaType,
            Short pLengthFieldSize) {
        super(pParameterType);

        maxLength = pMaxLength;
        mediaType = pMediaType;
        lengthFieldSize = pLengthFieldSize;
    }

    public ParameterCStreamProperty(AbstractParameterType pParameterType) {
        super(pParameterType);
    }

    /**
     * the maximum length of the cstream in bytes
     * 
     * @return the maximum length of the cstream in bytes
     */

    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * set the maximum length of the cstream in bytes
     * 
     * @param pMaxLength the new maximum length of the cstream in bytes
     */

    public void setMaxLength(Integer pMaxLength) {
        maxLength = pMaxLength;
    }

    /**
     * get the mime media type
     * 
     * @return the mime media type
     */

    public String getMediaType() {
        return mediaType;
    }

    /**
     * set the mime media type
     * 
     * @param pMediaType the new mime media type
     */

    public void setMediaType(String pMediaType) {
        mediaType = pMediaType;
    }

    /**
     * The length field size is not compared, so two properties that differ only there count as
     * equal.
     */
    private boolean isEqualTo(ParameterCStreamProperty pProperty, AbstractComparisonContext pComparisonContext) {
        if (!super.isEqualTo(pProperty, pComparisonContext))
            return false;
        if (maxLength == null) {
            if (pProperty.getMaxLength() != null) {
                return false;
            }
        } else if (!maxLength.equals(pProperty.getMaxLength())) {
            return false;
        }
        if (mediaType == null) {
            if (pProperty.getMediaType() != null) {
                return false;
            }
        } else if (!mediaType.equals(pProperty.getMediaType())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        if (this == pObj)
            return true;
        if (pObj == null) {
            return false;
        }
        if (pObj instanceof ParameterCStreamProperty) {
            return isEqualTo((ParameterCStreamProperty) pObj, pComparisonContext);
        }
        return false;
    }

	@Override
    public Integer getLength() {
        // The length of a cstream is its maximum length, and is null when none is set.
        return this.getMaxLength();
    }

    public Short getLengthFieldSize() {
        return lengthFieldSize;
    }

    public void setLengthFieldSize(Short lengthFieldSize) {
        this.lengthFieldSize = lengthFieldSize;
    }
}
