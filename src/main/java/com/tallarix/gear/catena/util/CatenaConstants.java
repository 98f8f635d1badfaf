/*
 * Holds the string keys and values shared by the widget hint translators. The base widget names
 * begin an OGP widget hint, and the "w."-prefixed keys name client hint properties, some with the
 * values they are matched against. Translators join a base name and a suffix with "-"; for example
 * WIDGET_SLIDER and ORIENTATION_VERTICAL give "slider-vertical". The constructor throws, so the
 * class is used only through its static fields.
 */
package com.tallarix.gear.catena.util;

/**
 * Constants used by Catena and CatenaUI
 * 
 *
 */
public abstract class CatenaConstants {

	/**
	 * Private constructor to avoid instantiations.
	 */
	private CatenaConstants() {
        // Throwing here also stops creation through reflection, since the private constructor is
        // the only one.
        throw new IllegalStateException("Constants class");
	}
	    
	public static final int DEFAULT_PRECISION = 0;

	
	/**
	 * Each translator stores one of these names as its base hint, and serialization accepts only
	 * OGP hints built on that name.
	 */
	public static final String WIDGET_SLIDER = "slider";
	public static final String WIDGET_RADIO = "radio";
	public static final String WIDGET_BUTTON = "button";
	public static final String WIDGET_ARRAY = "array";
	public static final String WIDGET_COLOR_PICKER = "color-picker";
	public static final String WIDGET_JOYSTICK = "joystick";
	public static final String WIDGET_TREE = "tree";
	public static final String WIDGET_SCROLL = "scroll";
	public static final String WIDGET_TEXT = "text";
	
	/**
	 * The orientation translators compare this hint's value case-insensitively with "vertical";
	 * any other value resolves to horizontal.
	 */
	public static final String ORIENTATION_PROPERTY = "w.orientation";
	public static final String ORIENTATION_VERTICAL = "vertical";
	public static final String ORIENTATION_HORIZONTAL = "horizontal";
	
	public static final String SPINNER_PROPERTY = "w.spinner";
	
	public static final String LABEL_VISIBLITY_PROPERTY = "w.labelvisibility";
	/**
	 * The slider appends this as a suffix when the label visibility hint is present but does not
	 * parse as true.
	 */
	public static final String LABEL_VISIBLITY_VALUE = "nolabel";
	
	public static final String PROMPT_PROPERTY = "w.prompt";
	
	public static final String POPUP_PROPERTY = "w.popup";
	
	public static final String CROSSHAIR_PROPERTY = "w.crosshair";
	
	public static final String ABSOLUTE_PROPERTY = "w.absolute";
	
	public static final String READ_ONLY_PROPERTY = "w.readonly";
	/**
	 * Joined to the text base name, this gives "text-display" when the read-only hint is true.
	 */
	public static final String READ_ONLY_VALUE = "display";
	
	/**
	 * The text translator strips the "w." prefix and puts "multiline" in front of the base name,
	 * giving "multiline-text".
	 */
	public static final String MULTI_LINE_PROPERTY = "w.multiline";
	
	
	/*
	 * The prefix key used by widget all properties instances 
	 */
	public static final String PROPERTY_PREFIX = "w.";
	
	/*
	 * The key used to retrieve the baseWidgetKey from the Client Hints instance.
	 */
	public static final String BASE_WIDGET_KEY = "baseWidgetKey";
	
	
}
