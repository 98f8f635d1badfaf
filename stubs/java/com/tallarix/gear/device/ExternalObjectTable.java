/*
 * Stand-in for the host program's external-object table (the host is not part of this project).
 */
package com.tallarix.gear.device;

import com.tallarix.gear.param.ObjectID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalObjectTable {

	private final Map<ObjectID, ExternalObject> objects = new ConcurrentHashMap<>();

	public ExternalObject get(ObjectID oid) {
		return objects.get(oid);
	}

	public void put(ExternalObject object) {
		objects.put(object.getOid(), object);
	}
}
