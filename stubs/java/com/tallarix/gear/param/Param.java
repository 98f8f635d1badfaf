/*
 * Stand-in for the host program's parameter (the host is not part of this project). A param keeps
 * its values as an array of its element class, whether it is an array param or not, and tells its
 * owner when they change.
 */
package com.tallarix.gear.param;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Param<T> implements Cloneable {

	public enum UpdateType {
		Init, Report
	}

	/** The host's widget hints; the index is the hint's int form, 0 for none. */
	private static final List<String> WIDGETS = List.of("", "slider-horizontal", "slider-vertical",
			"slider-horizontal-nolabel", "slider-vertical-nolabel", "radio", "radio-vertical", "button",
			"button-prompt", "array-horizontal", "array-vertical", "color-picker", "color-picker-popup",
			"joystick", "joystick-crosshair", "joystick-absolute", "tree", "tree-popup",
			"scroll-horizontal", "scroll-vertical", "text", "text-display", "multiline-text");

	private final Class<T> valueClass;
	private ParamOwner owner;
	private String name;
	private ObjectID oid;
	private Integer access;
	private int type;
	private Integer widget;
	private volatile T[] values;
	private volatile Constraint constraint;
	private Map<String, String> configProperties = new LinkedHashMap<>();
	private Param<?> base;
	private boolean structureInBase = false;
	private boolean valueInBase = false;

	/**
	 * @param access 0 read only, 1 read and write
	 * @param type 2/4 int, 6 float, 7 string, 10 struct, 12/14 int array, 16 float array,
	 *        17 string array, 18 binary, 26 struct array
	 */
	protected Param(Class<T> valueClass, ParamOwner owner, String name, ObjectID oid, Integer access, int type,
			Integer widget, T[] values, Constraint constraint) {
		this.valueClass = valueClass;
		this.owner = owner;
		this.name = name;
		this.oid = oid;
		this.access = access;
		this.type = type;
		this.widget = widget;
		this.values = values;
		this.constraint = constraint;
	}

	public static int widgetFromString(String widgetHint, int defaultWidget) {
		int widget = WIDGETS.indexOf(widgetHint);
		return widget > 0 ? widget : defaultWidget;
	}

	public String getWidgetHintString() {
		return widget != null && widget > 0 && widget < WIDGETS.size() ? WIDGETS.get(widget) : null;
	}

	public ParamOwner getParamOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public ObjectID getOid() {
		return oid;
	}

	public int getType() {
		return type;
	}

	public boolean isArrayParameter() {
		return type == 12 || type == 14 || type == 16 || type == 17 || type == 26;
	}

	public boolean isReadOnly() {
		return access != null && access == 0;
	}

	/**
	 * The stand-in keeps no minimal set of params: no param is in it.
	 */
	public boolean isInMinimalSet() {
		return false;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public void replaceConstraint(Constraint oldConstraint, Constraint newConstraint) {
		this.constraint = newConstraint;
	}

	public String getConfigProperty(String key) {
		return configProperties.get(key);
	}

	public void putConfigProperty(String key, String value) {
		configProperties.put(key, value);
	}

	public Collection<String> getAllConfigPropertyKeys() {
		return configProperties.keySet();
	}

	public T[] getValue() {
		return values;
	}

	/**
	 * Element i, or null when there is none.
	 */
	public T getValue(int i) {
		T[] current = values;
		return current != null && i >= 0 && i < current.length ? current[i] : null;
	}

	public void setValue(ParamOwner owner, Object value, UpdateType updateType) {
		setValue(owner, value, -1, updateType);
	}

	/**
	 * An array sets the whole value; a single value sets element index (0 when negative). The
	 * owner is told of the change.
	 */
	public void setValue(ParamOwner owner, Object value, int index, UpdateType updateType) {
		if (value instanceof Object[]) {
			synchronized (this) {
				values = copyOf((Object[]) value);
			}
			owner.fireParamChanged(this, -1);
		} else {
			setElement(owner, valueClass.cast(value), Math.max(index, 0), true);
		}
	}

	/**
	 * Sets element i, telling the owner only when notify is set.
	 */
	protected void setElement(ParamOwner owner, T element, int i, boolean notify) {
		synchronized (this) {
			T[] updated = values == null ? newArray(i + 1) : Arrays.copyOf(values, Math.max(values.length, i + 1));
			updated[i] = element;
			values = updated;
		}
		if (notify) {
			owner.fireParamChanged(this, isArrayParameter() ? i : -1);
		}
	}

	protected void initValue(T[] values) {
		this.values = values;
	}

	private T[] newArray(int length) {
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(valueClass, length);
		return array;
	}

	private T[] copyOf(Object[] source) {
		T[] copy = newArray(source.length);
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public void requestChange(Object value) throws ParameterEncodingException {
		owner.requestParamChange(this, value);
	}

	public void requestChange(Object value, int index) throws ParameterEncodingException {
		owner.requestParamChange(this, index, value);
	}

	public void notifyParamChangeRejected() {
		owner.fireParamChangeRejected(this);
	}

	/**
	 * Takes another param's definition and value into this one, in place.
	 */
	public void paramReplaced(Param<?> other) {
		synchronized (this) {
			name = other.name;
			access = other.access;
			type = other.type;
			widget = other.widget;
			constraint = other.constraint;
			configProperties = new LinkedHashMap<>(other.configProperties);
			base = other.base;
			structureInBase = other.structureInBase;
			valueInBase = other.valueInBase;
			values = other.values == null ? null : copyOf(other.values);
		}
		owner.fireParamChanged(this, -1);
	}

	public Param<?> getBase() {
		return base;
	}

	public boolean isStructureInBase() {
		return structureInBase;
	}

	public boolean isValueInBase() {
		return valueInBase;
	}

	/**
	 * A copy under another owner, OID and type whose structure stays in this param.
	 */
	public Param<T> createLinkedCopy(ParamOwner owner, ObjectID oid, int type, boolean valueInBase) {
		try {
			@SuppressWarnings("unchecked")
			Param<T> copy = (Param<T>) clone();
			copy.owner = owner;
			copy.oid = oid;
			copy.type = type;
			copy.values = values == null ? null : values.clone();
			copy.configProperties = new LinkedHashMap<>(configProperties);
			copy.base = this;
			copy.structureInBase = true;
			copy.valueInBase = valueInBase;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
