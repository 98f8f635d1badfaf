package com.tallarix.gear.catena.device;

import catena.core.device.Device;
import catena.core.device.DeviceComponent;
import catena.core.device.PushUpdates;
import catena.core.parameter.SetValuePayload;
import catena.core.parameter.Value;

import com.tallarix.catena.oauth.ScopeValidator;
import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.eo.CatenaExternalObjectFetcher;
import com.tallarix.gear.catena.device.param.ParamDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.catena.device.value.ValueSerializer;
import com.tallarix.gear.catena.frame.CatenaClient;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.gear.catena.proxy.InsecureScopeValidator;
import com.tallarix.gear.catena.proxy.ScopeUtils;
import com.tallarix.gear.catena.util.SimpleIterator;
import com.tallarix.gear.device.AbstractMonitoredDevice;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamOwner;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.CommandTable;
import com.tallarix.oauth.OAuthSessionManager;

import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local model of one Catena device in a frame slot, filled from the frame's client. Outgoing value
 * changes wait in changeQueue and are sent one per serviceDevice call on the service thread.
 */
public class CatenaDevice extends AbstractMonitoredDevice {
	private static Logger log = LoggerFactory.getLogger(CatenaDevice.class);
	public static final int DEFAULT_TIMEOUT = 10000;
	public static final int INDEX_ENTIRE_ARRAY = -1;
	
	private CatenaGearFrame frame;
	private boolean multiSetEnabled = true;
	/**
	 * Keyed by shared-constraint OID. initDevice empties it before the model is rebuilt.
	 */
	private Map<ObjectID, Constraint> sharedConstraints = new ConcurrentHashMap<>();
	//The key for sharedConstraintsToParam is the OID of the shared constraint.
	//The Set<ObjectID> is the set of parameter OIDs that reference the constraint.
	private Map <ObjectID, Set<ObjectID>> sharedConstraintsToParam = new ConcurrentHashMap<>();
	/**
	 * Set while a full model load runs. addOrUpdateParam reads this field, not the inInit argument
	 * of processDeviceComponent, to choose between adding a new param and updating an existing one
	 * in place.
	 */
	private volatile boolean inInit = false;
	private volatile boolean initialized = false;
	private ParamChangeQueue changeQueue = new ParamChangeQueue();
	private CatenaExternalObjectFetcher externalObjectFetcher;

    public CatenaDevice(int slotNum, CatenaGearFrame frame) {
        super(slotNum, frame);
        this.externalObjectFetcher = new CatenaExternalObjectFetcher(this);
        this.frame = frame;
        this.startDeviceMonitor();
    }

    public CatenaClient getClient() {
        return frame.getClient();
    }

	/**
	 * With no scope validator for the current session, no param counts as rights-locked.
	 */
	public boolean isRightsLocked(Param<?> p){
		ScopeValidator validator = ScopeUtils.getInstance().getScopeValidator(OAuthSessionManager.getInstance().getCurrentSession());
		if(validator == null)
			return false;
		return !ScopeUtils.getInstance().isWritable(p, validator);
	}

	public String getStructPathSeparator() {
		return "/";
	}

	/**
	 * Controls whether multiParamSet is used by the device when changing multiple param values.
	 * @param value
	 */
	protected void setMultiSetEnabled(boolean value) {
		multiSetEnabled = value;
	}

	protected boolean isMultiSetEnabled() {
		return multiSetEnabled;
	}

	@Override
	public Constraint getSharedConstraint(ObjectID oid) {
		if (oid == null) return null;
		return sharedConstraints.get(oid);
	}
	
	public void putConstraint(ObjectID oid, Constraint constraint) {
		sharedConstraints.put(oid, constraint);
	}

	public void initDevice() {
		// Returns at once if a load is already running, so a nested call does not start a second
		// load.
		if (inInit) return;
		else inInit = true;

		try {
			Iterator<DeviceComponent> it = frame.getClient().requestDevice(this.getSlot(), Device.DetailLevel.FULL);
			initDevice(it);			
		} finally {
			// Cleared in finally so a failing requestDevice does not leave the device stuck in
			// init.
			inInit = false;
		}		
		
	}
	
	/**
	 * Initializes the device from the iterator of DeviceComponent.
	 * @param it Iterator of DeviceComponent
	 */
	private void initDevice(Iterator<DeviceComponent> it) {
		// Also reached from processDeviceComponent during a push update. Setting the flag here
		// makes every component deserialize as new instead of updating in place.
		inInit = true;
		try {
			// Queued changes and constraints belong to the old model. They are dropped and fresh
			// param and command tables are set before the stream is applied.
			changeQueue.clear();
			sharedConstraints.clear();
			setParams(new ParamTable(this));
			setCommandTable(new CommandTable(this, this));
			DeviceComponent d;
			while (it.hasNext()) {
				d = it.next();
				processDeviceComponent(d, true);
			}
			// Set before super.doInitDevice so code run from there already sees the device as
			// initialized.
			initialized = true;
			super.doInitDevice();

		} catch (ParameterEncodingException e) {
			// Left false so the next serviceDevice call retries the whole load.
			initialized = false;
			log.error("Error initializing device", e);
		}
		catch (StatusRuntimeException e) {
			// A gRPC failure only marks the device offline; initialized keeps its previous value.
			this.setOnline(false);
		} finally {
			inInit = false;
		}
	}

	/**
	 * Updates/creates device elements from a DeviceComponent.
	 * @param d DeviceComponent to process
	 * @param inInit Indicates if this is the initial population of the device model 
	 * or a subsequent update. If a subsequent update, the params will be updated in 
	 * place in case other components are registered as observers (e.g. Dashlight scalar views).
	 * @throws ParameterEncodingException
	 */
	private void processDeviceComponent(DeviceComponent d, boolean inInit) throws ParameterEncodingException {
		// A full Device component outside init replaces the whole model. During init it is merged
		// into the model being built.
		if (d.hasDevice()) {
			if (!inInit) {
				this.initDevice(new SimpleIterator(d));
			} else {
				DeviceDeserializer.getInstance().deserializeDevice(this, d.getDevice());
			}
		} else if (d.hasParam()) {
			this.addOrUpdateParam(this, d.getParam().getParam(), OIDUtils.getFrom(d.getParam().getOid()), false);
		} else if (d.hasCommand()) {
			this.addOrUpdateParam(this, d.getCommand().getParam(), OIDUtils.getFrom(d.getCommand().getOid()), true);
		} else if (d.hasSharedConstraint()) {
			this.updateConstraint(OIDUtils.getFrom(d.getSharedConstraint().getOid()), ConstraintDeserializer.deserializeConstraint(this, d.getSharedConstraint().getConstraint()));
		}
		
	}

	public void updateConstraint(ObjectID constraintOid, Constraint constraint){
		if (constraintOid == null || constraint == null){
			//todo log error
		}
		else {
			// Referencing params are updated only when this OID was already known. The first
			// sighting is just stored.
			if (sharedConstraints.containsKey(constraintOid)) {
				// Former constraint exists. Perform constraint update on referencing params.
				Set<ObjectID> params = sharedConstraintsToParam.get(constraintOid);
				if (params != null) {
					for (ObjectID oid : params) {
						Param<?> p = this.locateParam(oid);
						if (p != null) {
							Constraint oldConstraint = p.getConstraint();
							p.replaceConstraint(oldConstraint, constraint);
						}
					}
				}
			}
			putConstraint(constraintOid, constraint);
		}
	}

	/**
	 * Adds or updates a parameter or command on the device.
	 * If the parameter/command is being updated, the existing parameter will be updated in place with a copy of the new parameter.
	 * @param owner The owner of the parameter/command.
	 * @param incomingParam The incoming param to apply/add.
	 * @param oid The oid of the parameter/command.
	 * @param isCommand If the parameter is a command.
	 */
	private void addOrUpdateParam(ParamOwner owner, catena.core.parameter.Param incomingParam, ObjectID oid, boolean isCommand) throws ParameterEncodingException {
		// Adds parameter to reference matching shared constraint.
		addParamToSharedConstraint(incomingParam, oid);
		// During updates, an OID with no existing param or command is not added. Only its
		// shared-constraint reference is recorded.
		if (!inInit) {
			Param<?> existingParam;
			if (isCommand) {
				existingParam = this.getCommand(oid);
			}
			else {
				existingParam = this.locateParam(oid);
			}
			if (existingParam != null) {
				// Parameter/command exists. Update in place.
				Param<?> deserializedParam = ParamDeserializer.deserializeParam(owner, incomingParam, oid);
				existingParam.paramReplaced(deserializedParam);
			}
		} else {
			// Deserialize the param/command and add it to the device.
			Param<?> deserializedParam = ParamDeserializer.deserializeParam(owner, incomingParam, oid);
			if (isCommand) {
				this.putCommand(deserializedParam);
			} else {
				this.putParam(deserializedParam);
			}
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * To be called from the device monitor tick thread.
	 * 
	 * This method can perform whatever periodic actions are required, for example checking 
	 * the overall status of managed jobs each tick. This is in addition to event-driven actions.
	 * 
	 * @return true if device state has changed
	 */
	public boolean tickOnline() {
		return true;
	}
	
	
	/**
	 * To be called from the device service thread. This needs to
	 * be unique per Device and cannot be executed simultaneously with other Device
	 * services.
	 * 
	 * This can be used to service a hardware device. If the device is not initialized, it will be initialized.
	 * 
	 * If working with a hardware interface with limited bandwidth, instead of the service thread 
	 * continuously calling this method it can make sense to have it block on a semaphore or other synchronization means until 
	 * there is work to be done, then call this method until it returns false. Any time
	 * new work is submitted via instance method calls, calling notifyServiceNeeded() will allow the
	 * service thread to wake up and call this method again.
	 *  
	 * @return true if more work to do, false otherwise
	 */
	public boolean serviceDevice() {
		// After a load this returns false, so queued changes are sent on the next call.
		if (!isInitialized() && !inInit) {
			this.initDevice();
		} else if (changeQueue.size() > 0) {
			SetValuePayload payload =null;
			try {
				payload = changeQueue.get();
				CatenaClient client = frame.getClient();
				client.requestSetValue(payload);
				// True keeps the service thread calling while changes remain queued.
				if (changeQueue.size() > 0) {
					return true; //more work to do
				} else {
					return false;
				}
			} catch ( StatusRuntimeException e) {
				// The payload's param is told its change was rejected. Items still queued wait for
				// the next service call.
				ObjectID oid = OIDUtils.getFrom(payload.getOid());
				resetParamValue(oid);
				return false;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	private void resetParamValue(ObjectID oid) {
		Param<?> p = this.locateParam(oid);
		if (p != null) {
			p.notifyParamChangeRejected();
		}
	}
	
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException{
		requestParamChange(param, INDEX_ENTIRE_ARRAY, newValue);
	}

	/**
	 * Nothing is queued when there is no client or the value does not serialize.
	 */
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		CatenaClient c = frame.getClient();
		if (c != null) {
			Value value = ValueSerializer.serializeValue(newValue, param.getType(),null, InsecureScopeValidator.getInstance());
			if (value != null) {
				SetValuePayload.Builder payload = SetValuePayload.newBuilder();
				payload.setSlot(this.getSlot());
				String oid = param.getOid().toString();
				// The outgoing OID always gets a leading separator, e.g. "gain" becomes "/gain".
				// pushUpdateReceived strips it again.
				if (!oid.startsWith(getStructPathSeparator())) {
					oid = getStructPathSeparator() + oid;
				}
				payload.setOid(oid);
				payload.setValue(value);
				// An element of an array param is sent with its index; anything else with
				// INDEX_ENTIRE_ARRAY (-1), which sends the whole value and keeps it apart from a
				// change to element 0 in the change queue.
				payload.setElementIndex(param.isArrayParameter() && index >= 0 ? index : INDEX_ENTIRE_ARRAY);
				// The service thread is woken only when the queue reports the put as needing it.
				if(changeQueue.put(payload.build())) {
					notifyServiceNeeded();
				}
			}
		}

	}
	
	/**
	 * Rebuilds a parameter at the specified OID.
	 * This method is used to update small device elements (e.g., a parameter) easier than refreshing the entire device.
	 * @param oid The OID of the parameter or command to rebuild.
	 * @return If the parameter was found and rebuilt.
	 */
	public boolean rebuildParameter(ObjectID oid) {
		return false;
	}
	
	public ExternalObject getExternalObject(ObjectID oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		return externalObjectFetcher.getExternalObject(oid, storeInCache, forceRefresh);
	}

	public ExternalObject getExternalObject(ObjectID oid) throws ExternalObjectException {
		return getExternalObject(oid, true);
	}

	public ExternalObject getExternalObject(ObjectID oid, boolean storeInCache)	throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	public void reboot() throws IOException {
	}

	/**
	 * Refreshes the device information.
	 */
	public void refreshAll() {
		// Only acts on an initialized device. Clearing the flag makes the next serviceDevice call
		// run initDevice again.
		if (this.isInitialized()) {
			changeQueue.clear();
			// Forces the device to initialize again.
			initialized = false;
			notifyServiceNeeded();
		}
	}

	/**
	 * Handles a PushUpdates payload from the device.
	 * @param updates The PushUpdates payload.
	 */
	public void pushUpdateReceived(PushUpdates updates) {
        // Any push from the device counts as proof it is online.
        this.setOnline(true);
		if (updates.hasDeviceComponent()) {
			DeviceComponent dc = updates.getDeviceComponent();
			try {
				processDeviceComponent(dc, false);
			} catch (ParameterEncodingException e) {
				log.error("Error processing device component", e);
			}
		} else if (updates.hasValue()) {
			PushUpdates.PushValue pv = updates.getValue();
			String oid = pv.getOid();
			// One leading separator is removed, e.g. "/gain" becomes "gain", to match the keys
			// locateParam uses.
			if (oid.startsWith(getStructPathSeparator())) {
				oid = oid.substring(1);
			}
			Param<?> p = this.locateParam(oid);
			// Values for unknown OIDs are dropped.
			if (p != null) {
				try {
					ValueDeserializer.applyValue(p, pv);
				} catch (ParameterEncodingException e) {
					log.error("Error applying value", e);
				}
			}
		} else if (updates.hasInvalidateDeviceModel()) {
			refreshAll();
		}
	}

	private void addParamToSharedConstraint(catena.core.parameter.Param param, ObjectID oid){
		catena.core.constraint.Constraint constraint = param.getConstraint();

		// Records which params use a shared constraint, so a later updateConstraint can reach
		// them.
		if (constraint != null && constraint.hasRefOid()) { //We have a param referencing a shared constraint.
			String sharedConstraintOid = constraint.getRefOid();
			// Get existing set for this constraint
			Set<ObjectID> params = sharedConstraintsToParam.get(OIDUtils.getFrom(sharedConstraintOid));
			if (params == null) {
				// No set exists. Create one.
				params = ConcurrentHashMap.newKeySet();
				sharedConstraintsToParam.put(OIDUtils.getFrom(sharedConstraintOid), params);
			}
			// Add the param's own OID to the set; its aliases may be missing or differ.
			params.add(oid);
		}
	}
}
