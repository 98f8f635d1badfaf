/*
 * Stand-in for the host program's struct element (the host is not part of this project): the
 * fields of one element of a struct param, in the order they were put.
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SubParamParent implements ISubParamParent {

	private final ParamStruct ownerParam;
	private int elementNumber;
	private final Map<String, ISubParam> fields = new LinkedHashMap<>();

	public SubParamParent(ParamStruct ownerParam, int elementNumber) {
		this.ownerParam = ownerParam;
		this.elementNumber = elementNumber;
	}

	public ParamStruct getOwnerParam() {
		return ownerParam;
	}

	public void setElementNumber(int elementNumber) {
		this.elementNumber = elementNumber;
	}

	/**
	 * The OID of a field: "struct/field".
	 */
	public ObjectID createFullOid(String subOid) {
		return OIDUtils.getFrom(ownerParam.getOid() + "/" + subOid);
	}

	public synchronized void putParam(String subOid, Param<?> param) {
		fields.put(subOid, new SubParam(subOid, param));
	}

	/**
	 * A missing field is made, when asked, like the same field of the struct's definition.
	 */
	public synchronized ISubParam getSubParam(String subOid, boolean create) {
		ISubParam field = fields.get(subOid);
		if (field == null && create) {
			Param<?> model = ownerParam.getFieldModel(subOid, this);
			if (model != null) {
				putParam(subOid, model.createLinkedCopy(model.getParamOwner(), createFullOid(subOid), model.getType(), false));
				field = fields.get(subOid);
			}
		}
		return field;
	}

	@Override
	public synchronized Collection<ISubParam> getSubParams() {
		return new ArrayList<>(fields.values());
	}

	private static class SubParam implements ISubParam {
		private final String subOid;
		private final Param<?> param;

		SubParam(String subOid, Param<?> param) {
			this.subOid = subOid;
			this.param = param;
		}

		@Override
		public String getSubOid() {
			return subOid;
		}

		@Override
		public Param<?> getParam() {
			return param;
		}
	}
}
