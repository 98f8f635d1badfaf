package com.tallarix.gear.catena.device;

import catena.core.device.DeviceComponent;
import catena.core.device.DeviceRequestPayload;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.BuildingConstraintCollector;
import com.tallarix.gear.catena.device.constraint.SharedConstraintCollector;
import com.tallarix.gear.catena.device.constraint.StreamingConstraintCollector;
import com.tallarix.gear.catena.device.menu.menugroup.MenuGroupSerializer;
import com.tallarix.gear.catena.device.param.ParamSerializer;
import com.tallarix.gear.catena.proxy.ScopeUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.ParamStruct;

import io.grpc.stub.StreamObserver;

/**
 * from device server to GDP as a protobuf message streams
 */

public class DeviceSerializer {
    private static DeviceSerializer instance = null;
    public static DeviceSerializer getInstance() {
        if (instance == null) {
            instance = new DeviceSerializer();
        }
        return instance;
    }
    
    private DeviceSerializer() {
        
    }

    /**
     * Serialize deviceEntry to protobuf message streams for delivery through StreamObserver.
     * 
     * @param device gear entrypoint for device model to stream
     * @param request protobuf GetDevice message 
     * @param responseObserver GDP StreamObserver
     */
    public void streamDevice(Device device, DeviceRequestPayload request, StreamObserver<DeviceComponent> responseObserver, ScopeValidator scopes) {
    	
		//says I'm sending down everything for this device.  
		//It doesn't matter what the request says, we're the server, we're sending what we want.
    	catena.core.device.Device.Builder deviceBuilder = catena.core.device.Device.newBuilder();
    	// Always FULL, whatever detail level the request asks for.
    	deviceBuilder.setDetailLevel(catena.core.device.Device.DetailLevel.FULL);
    	
		processMenuGroups(device, deviceBuilder);

		//send device message first:
		responseObserver.onNext(DeviceComponent.newBuilder().setDevice(deviceBuilder.build()).build());
		//iterate thru rest of params 
    	processParams(device, request, responseObserver, scopes);
    }
    

    /**
     * Serialize device to protobuf message streams for delivery through a Builder.
     * 
     * @param device gear entrypoint for device model to stream
     * @return protobuf Device message. 
     */
    public catena.core.device.Device serializeDevice(Device device, ScopeValidator scopes) {

    	// Builds one Device message holding menus, params and collected shared constraints. No
    	// detail level is set here.
    	catena.core.device.Device.Builder deviceBuilder = catena.core.device.Device.newBuilder();
    	processMenuGroups(device,  deviceBuilder);
    	processParams(device,  deviceBuilder, scopes);
		return deviceBuilder.build();
    	
    }

	/**
     * streams params from device to GDP
     * Process all top-level params and streams down.  
     * 
     * @param device - what to stream
     * @param request - message to take dictate from
     * @param responseObserver - protobuf stream observer.
     */
    protected void processParams(Device device, DeviceRequestPayload request,
            StreamObserver<DeviceComponent> responseObserver, ScopeValidator scopes) {
    	// One builder serves every param. clear() on its param builder keeps fields from the
    	// previous param out of the next, and build() takes a snapshot before reuse.
    	DeviceComponent.Builder componentBuilder = DeviceComponent.newBuilder();  //reused for every param.
		// Shared constraints met while serializing are sent through the same observer.
		SharedConstraintCollector constraintCollector = new StreamingConstraintCollector(responseObserver);

        for (Param<?> param : device.getParams()) {
        	// Only top-level params are sent, and only those readable under the given scopes.
        	if (!ParamStruct.isInStruct(param) && ScopeUtils.getInstance().isReadable(param, scopes)) {
        		//follow pattern when building component here, reuse if you can. 

        		ParamSerializer.serializeParamToBuilder(param, 
        				componentBuilder.getParamBuilder().setOid("/"+param.getOid().toString())
        				.getParamBuilder().clear(), constraintCollector, scopes);
                responseObserver.onNext(componentBuilder.build());
        	}
        }
    }

    /**
     * streams params from device to GDP
     * Process all top-level params and streams down.  
     * 
     * @param device - what to stream
     * @param deviceBuilder - optionally builds it in place
     */
    protected void processParams(Device device, catena.core.device.Device.Builder deviceBuilder, ScopeValidator scopes) {
		// Shared constraints are added into deviceBuilder instead of being streamed.
		SharedConstraintCollector constraintCollector = new BuildingConstraintCollector(deviceBuilder);

        for (Param<?> param : device.getParams()) { 
        	// Only top-level params readable under the given scopes are added. Map keys carry no
        	// leading "/", unlike the streamed OIDs.
        	if (!ParamStruct.isInStruct(param) && ScopeUtils.getInstance().isReadable(param, scopes)) {
        		//follow pattern when building component here, reuse if you can. 
        		deviceBuilder.putParams(param.getOid().toString(), 
        				ParamSerializer.serializeParam(param, constraintCollector, scopes));
        	}
        }
    }

    /**
     * adds menugroups from device to GDP message Builder.
     * 
     * @param device
     * @param deviceBuilder
     */
	protected void processMenuGroups(Device device,
			catena.core.device.Device.Builder deviceBuilder) {
    	// Absent menus are left out; present ones go under the keys "status", "config" and
    	// "extra".
    	DeviceMenu status = device.getStatusMenu();
    	if (status != null) {
    	    deviceBuilder.putMenuGroups("status", MenuGroupSerializer.serializeDeviceMenu( status));
    	}
    	DeviceMenu config = device.getConfigMenu();
    	if (config != null) {
            deviceBuilder.putMenuGroups("config", MenuGroupSerializer.serializeDeviceMenu(config));
    	}
    	DeviceMenu extra = device.getExtraMenu();
    	if (extra != null) {
            deviceBuilder.putMenuGroups("extra", MenuGroupSerializer.serializeDeviceMenu(extra));
    	}
	}
    
}
