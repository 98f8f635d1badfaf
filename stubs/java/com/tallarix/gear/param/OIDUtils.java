/*
 * Stand-in for the host program's OID helpers (the host is not part of this project). The wire
 * form of an OID has a leading "/", the model's has none.
 */
package com.tallarix.gear.param;

public class OIDUtils {

	private OIDUtils() {
	}

	/**
	 * Drops one leading "/"; a path of decimal digits is an integer OID.
	 */
	public static ObjectID getFrom(String oid) {
		if (oid == null) {
			return null;
		}
		String path = oid.startsWith("/") ? oid.substring(1) : oid;
		Integer intOid = null;
		if (!path.isEmpty() && path.chars().allMatch(Character::isDigit)) {
			try {
				intOid = Integer.valueOf(path);
			} catch (NumberFormatException e) {
				// too long for an int: a plain path
			}
		}
		return new ObjectID(path, intOid);
	}

	public static ObjectID getFrom(int oid) {
		return new ObjectID(String.valueOf(oid), oid);
	}

	public static ObjectID getFrom(ObjectID oid) {
		return oid;
	}

	/**
	 * The integer form of an OID written in hex ("0x1f") or decimal; null when it has none.
	 */
	public static ObjectID getLegacyOID(ObjectID oid) {
		if (oid.hasIntOID()) {
			return oid;
		}
		String path = oid.toString();
		if (path.startsWith("0x")) {
			try {
				return getFrom(Integer.parseInt(path.substring(2), 16));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
