/*
 * Stand-in for the host program's object ID (the host is not part of this project): a param or
 * object path such as "gain" or "struct/field"; a path of digits is also an integer OID.
 */
package com.tallarix.gear.param;

public final class ObjectID {

	private final String oid;
	private final Integer intOid;

	ObjectID(String oid, Integer intOid) {
		this.oid = oid;
		this.intOid = intOid;
	}

	public boolean hasIntOID() {
		return intOid != null;
	}

	/**
	 * The integer form; only for an OID that has one.
	 */
	public int getOldOID() {
		return intOid;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectID && ((ObjectID) other).oid.equals(oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return oid;
	}
}
