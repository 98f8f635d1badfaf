/*
 * Stand-in for the host program's struct param (the host is not part of this project): its
 * elements are SubParamParents, made on demand, whose fields follow the first element's, or the
 * base struct's when this one is a linked copy.
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;

public class ParamStruct extends Param<ISubParamParent> {

	public ParamStruct(ParamOwner owner, String name, ObjectID oid, Integer access, int type, Integer widget,
			ConstraintParamMap constraint) {
		super(ISubParamParent.class, owner, name, oid, access, type, widget, new ISubParamParent[0], constraint);
	}

	/**
	 * A param is in a struct when its OID is a field's: "struct/field".
	 */
	public static boolean isInStruct(Param<?> param) {
		return param != null && param.getOid() != null && param.getOid().toString().contains("/");
	}

	/**
	 * Element i; made when missing and create is set.
	 */
	public synchronized ISubParamParent getValue(int i, boolean create) {
		ISubParamParent element = getValue(i);
		if (element == null && create) {
			element = new SubParamParent(this, i);
			setElement(getParamOwner(), element, i, false);
		}
		return element;
	}

	public void setValue(ParamOwner owner, ISubParamParent element, int i, boolean notify, UpdateType updateType) {
		setElement(owner, element, i, notify);
	}

	/**
	 * The field that a new field subOid of element is made like: the first element's, else the
	 * base struct's.
	 */
	Param<?> getFieldModel(String subOid, SubParamParent element) {
		ISubParamParent first = getValue(0);
		if (first instanceof SubParamParent && first != element) {
			ISubParam field = ((SubParamParent) first).getSubParam(subOid, false);
			if (field != null) {
				return field.getParam();
			}
		}
		return getBase() instanceof ParamStruct ? ((ParamStruct) getBase()).getFieldModel(subOid, null) : null;
	}

	/**
	 * The copy's elements are made anew, following this struct.
	 */
	@Override
	public Param<ISubParamParent> createLinkedCopy(ParamOwner owner, ObjectID oid, int type, boolean valueInBase) {
		ParamStruct copy = (ParamStruct) super.createLinkedCopy(owner, oid, type, valueInBase);
		copy.initValue(new ISubParamParent[0]);
		return copy;
	}
}
