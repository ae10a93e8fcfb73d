package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.NodeHandle;
import com.ti.et.education.commproxy.INodeID;

import java.util.Arrays;

/**
 * This class wraps the actual unique ID for a node, and implements the INodeID
 * interface so NavNet lib specific details are kept away from the rest of the
 * code.
 * 
 * 
 */
public class NavNetNodeID implements INodeID {
	/**
	 * Unique serial number itself
	 */
	private byte[] ID;
	private byte deviceCode;
	private NodeHandle handle = null;

	/**
	 * Parametrized Constructor
	 * 
	 * @param deviceCode
	 * @param ID
	 */
	public NavNetNodeID(byte deviceCode, byte[] ID) {
		super();
		this.deviceCode = deviceCode;
		// The bytes are copied, so later changes to the caller's array do not affect this id. A
		// null ID throws NullPointerException.
		this.setID(ID);
	}
	
	/**
	 * Leaves ID null. getID, hashCode, toString and getIDDisplayString then throw
	 * NullPointerException.
	 */
	public NavNetNodeID() {
		
	}
	
	public NavNetNodeID(byte deviceCode, byte[] ID, NodeHandle handle) {
		super();
		this.handle = handle;
		this.deviceCode = deviceCode;
		this.setID(ID);
	}	


    /**
     * Get a copy of the unique ID
     * 
     * @return unique calculator ID - a serial number
     */
	public byte[] getID() {
		byte[] copyID = new byte[this.ID.length];
		for (int i = 0; i < this.ID.length; i++){
			copyID[i] = this.ID[i];
		}
		return copyID;
	}

	public byte getNodeTypeCode() {
		return deviceCode;
	}

	private void setID(byte[] ID) {
		this.ID = new byte[ID.length];
		System.arraycopy(ID, 0, this.ID, 0, ID.length);
	}

	/**
	 * Each byte is shifted in 4 bits and XORed. Negative bytes sign-extend and flip the high bits.
	 * Example: {0x01, 0x02} gives 0x12. Like equals, this uses only ID.
	 */
	public int hashCode(){
		int h = 0;

		for (byte element : ID) {
			h <<= 4;
			h ^= element;
		}

		return h;
	}

	/**
	 * Checks to see if 2 ID's are the same Same comes from *values*, not memory
	 * references
	 *
	 * @return true if they are the same value, false otherwise
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NavNetNodeID)) {
			return false;
		}

		// Equality ignores deviceCode and handle.
		return Arrays.equals(this.ID, ((NavNetNodeID) obj).ID);
	}

	/**
	 * For debugging, displays in hex format, separated by spaces If any byte /
	 * integer has a value < 16 it is preceded by a "0" to keep the format right
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < this.ID.length; i++) {
			byte val = this.ID[i];
			// Example: {0x0C, (byte) 0xFF} prints "0c ff". An empty ID prints an empty string.
			if ((val & 0xFF) < 16) {
				buf.append("0");
			}

			buf.append(Integer.toHexString(val & 0xFF));

			if (i < this.ID.length - 1) {
				buf.append(" ");
			}
		}

		return buf.toString();
	}

	/**
	 * Returns a user friendly String representation of the Node ID: the
	 * digits of the Electronic ID in upper case hex (with leading zeros),
	 * without the first digit.
	 * 
	 * @return the ID in display format
	 */
	public String getIDDisplayString() {
		StringBuffer buf = new StringBuffer();
		for (byte val : this.ID) {

			int unsignedValue = val & 0xFF;
			if (unsignedValue < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(unsignedValue));

		}

		// Drop the leading digit and upper case
		return buf.toString().substring(1).toUpperCase();
	}

	/**
	 * NodeHandle getter
	 * 
	 * @return the device handle
	 */
	public Object getHandle() {
		// Prefers the handle the singleton proxy currently holds and caches it here. When the
		// proxy returns null, the last cached or constructor handle is returned.
		NodeHandle currentHandle = NavNetCommProxy.getInstance().getHandle(this);
		if (currentHandle != null)
			handle = currentHandle;
		return this.handle;
	}
}
