package com.tallarix.gear.catena.device;

import catena.core.parameter.SetValuePayload;

import com.tallarix.gear.catena.util.OutgoingChangeQueue;

public class ParamChangeQueue extends OutgoingChangeQueue<SetValuePayload> {

	@Override
	public boolean isSameItem(SetValuePayload test, SetValuePayload replacement) { 
		// Same item means same OID and element index. An unset index reads as 0, so a whole-array
		// change and a change to element 0 match.
		if (test.getOid().equals(replacement.getOid()) && test.getElementIndex() == replacement.getElementIndex()) {
		    return true;
		}
		return false; 
	}
	
}
