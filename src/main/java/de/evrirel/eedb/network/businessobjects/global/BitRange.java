package de.evrirel.eedb.network.businessobjects.global;

/**
 * A bit field addressed as a start byte, a bit offset within that byte and a length in bits; no
 * value is checked.
 */
public class BitRange {

    private int startByte;
    private int startBit;
    private int length;

    public BitRange(int startByte, int startBit, int length) {
        setStartByte(startByte);
        setStartBit(startBit);
        setLength(length);
    }

    /**
     * Returns the length of the bitrange.<br>
     * The length is given in bits.
     * 
     * @return The length od the bitrange in bits.
     */
    public int getLength() {
        return this.length;
    }

    /**
     * Returns the startbit of this bitrange inside the startbyte.
     * 
     * @return The startbit of this bitrange inside the byte.
     */
    public int getStartBit() {
        return this.startBit;
    }

    /**
     * Returns the startbyte of this bitrange.<br>
     * The startbyte 0 means the first byte.
     * 
     * @return The startbyte of this bitrange.
     */
    public int getStartByte() {
        return this.startByte;
    }

    /**
     * Sets the length of the bitrange.<br>
     * The length is given in bits.
     * 
     * @param newLength The length in bits.
     */
    public void setLength(int newLength) {
        this.length = newLength;
    }

    /**
     * Sets the startbit of this bitrange inside the byte.
     * 
     * @param newStartBit The startbit of this bitrange
     */
    public void setStartBit(int newStartBit) {
        this.startBit = newStartBit;
    }

    /**
     * Sets the startbyte of this bitrange.<br>
     * The startbyte 0 means the first byte.
     * 
     * @param newStartByte The startbyte of this bitrange.
     */
    public void setStartByte(int newStartByte) {
        this.startByte = newStartByte;
    }

    public int getStartPos() {
        // Absolute bit offset from the first bit of byte 0, e.g. startByte 2, startBit 3 gives 19.
        return this.startBit + this.startByte * 8;
    }

    public int getEndPos() {
        // Exclusive end: start 19 with length 5 gives 24, the first bit after the range.
        return getStartPos() + this.length;
    }
    
    public boolean isFullByte() {
        // Only a range of 8 bits that begins on a byte boundary counts as a full byte.
        return getStartBit() == 0 && getLength() == 8;
    }
}
