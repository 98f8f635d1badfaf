/*
 * Stand-in for the host program's param table (the host is not part of this project): params by
 * OID, in the order they were put, with aliases, and the external objects beside them.
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.ExternalObjectTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParamTable implements Iterable<Param<?>> {

	private final Map<ObjectID, Param<?>> params = new LinkedHashMap<>();
	private final Map<ObjectID, ObjectID> aliases = new HashMap<>();
	private final ExternalObjectTable externalObjects = new ExternalObjectTable();

	/**
	 * @param owner the owner of the table's params
	 */
	public ParamTable(ParamOwner owner) {
	}

	public synchronized void put(Param<?> param) {
		params.put(param.getOid(), param);
	}

	/**
	 * The param of an OID or of an alias.
	 */
	public synchronized Param<?> get(ObjectID oid) {
		Param<?> param = params.get(oid);
		if (param == null && aliases.containsKey(oid)) {
			param = params.get(aliases.get(oid));
		}
		return param;
	}

	public synchronized void addAlias(ObjectID oid, ObjectID alias) {
		aliases.put(alias, oid);
	}

	public ExternalObjectTable getExternalObjectTable() {
		return externalObjects;
	}

	@Override
	public synchronized Iterator<Param<?>> iterator() {
		return new ArrayList<>(params.values()).iterator();
	}
}
