package com.tallarix.gear.catena.device;

import catena.core.parameter.SetValuePayload;

import com.tallarix.gear.catena.util.OutgoingChangeQueue;

public class ParamChangeQueue extends OutgoingChangeQueue<SetValuePayload> {

	@Override
	public boolean isSameItem(SetValuePayload test, SetValuePayload replacement) { 
		// Same item means same OID and element index; a whole value has index -1.
		if (test.getOid().equals(replacement.getOid()) && test.getElementIndex() == replacement.getElementIndex()) {
		    return true;
		}
		return false; 
	}
	
}
