/*
 * Stand-in for the host program's external object (the host is not part of this project): an
 * object outside the param table, such as a shared constraint or a blob, known by an OID.
 */
package com.tallarix.gear.device;

import com.tallarix.gear.param.ObjectID;

import java.util.Arrays;

public class ExternalObject {

	private final ObjectID oid;
	private final int objectType;
	private byte[] bytes = new byte[0];
	private Object realizedObject;
	private volatile boolean valid = false;

	public ExternalObject(ObjectID oid, int objectType) {
		this.oid = oid;
		this.objectType = objectType;
	}

	public ObjectID getOid() {
		return oid;
	}

	public int getObjectType() {
		return objectType;
	}

	/**
	 * Takes the bytes from offset on; the object is then valid.
	 */
	public void setBytes(byte[] bytes, int offset) {
		this.bytes = Arrays.copyOfRange(bytes, offset, bytes.length);
		this.valid = true;
	}

	/**
	 * The object's bytes; a copy when asked for one.
	 */
	public byte[] getBytes(boolean copy) {
		return copy ? bytes.clone() : bytes;
	}

	public Object getRealizedObject() {
		return realizedObject;
	}

	public void setRealizedObject(Object realizedObject) {
		this.realizedObject = realizedObject;
		this.valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}
}
