package com.tallarix.gear.catena.util;

import catena.core.parameter.Param;
import catena.core.parameter.ParamType;

import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.catena.widget.WidgetHintUtils;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.param.ObjectID;

import java.util.Map;

/**
 * A set of utility methods
 *
 */
public class CatenaUtils {
	
	/**
	 * Private constructor to avoid instantiations.
	 */
	private CatenaUtils() {
        // Throwing as well as hiding the constructor means even a reflective call cannot create an
        // instance.
        throw new IllegalStateException("Utility class");
	}	

	/**
	 * Creates a string representation of an ObjectID.
	 * 
	 * @param ogpOID ObjectID of an item
	 * @return String representing a new unique object ID
	 */
	public static String createNewOid(ObjectID ogpOID) {
		// A null ID gives null back, not the string "null".
		return ogpOID == null ? null : ogpOID.toString();
	}
	
	/**
	 * Converts the OGP Read Only value of a parameter to a Catena ACT value.
	 * 
	 * <p>Specification notes:
	 * In Catena, the value returned is the specific access level of the parameter, not a read only flag.
	 * 
	 * @param protoParam Catena Param whose access is being retrieved
	 * @return a zero if Param is Read Only, One if Read Write, null if param is null.
	 */
	public static Integer getParamAccess(Param protoParam) {
		if(protoParam == null) {
			return null;
		}
		// Only the read-only flag is consulted, so every writable parameter maps to 1.
		return protoParam.getReadOnly() ? Integer.valueOf(0) : Integer.valueOf(1);
	}
	
	/**
	 * Returns the fallback name of this parameter used to display on screen.
	 * If no fallback name exists, will chose the first available.
	 * 
	 * @param protoParam Parameter whose name is being retrieved
	 * @param localeInfo Localization info for this client
	 * 
	 * @return Name of parameter
	 */
	public static String getParamName(Param protoParam, IDeviceLocaleInfo localeInfo) {
		if(protoParam == null) {
			return null;
		}
		// localeInfo is dereferenced on the next line, so it must be non-null whenever the
		// parameter is non-null.
		PolyglotText name = PolyglotTextDeserializer.deserializePolyglotText(protoParam.getName(), localeInfo);
		String language = localeInfo.getPreferredLanguage();
		
		return name.getDisplayString(language);
	}
	
	/**
	 * If the param as a widget hint key, returns itl.
	 * If not, will use the mapping used by deviceSlot.
	 * 
	 * @param protoParam Parameter whose widget hint is being retrieved 
	 * @return Id of widget or null if none defined
	 */
	public static Integer getParamWidgetHint(Param protoParam) {
		// This delegates to the shared WidgetHintUtils instance, as does getClientHints.
		return WidgetHintUtils.getInstance().getParamWidgetHint(protoParam);
	}
	
	/**
	 * Converts OGP Widget hint key to a specific set of Client hints.
	 * 
	 * <p> Some widget hines have no corresponding client hints.
	 * 
	 * @param widgetHint Widget hint key of the parameter
	 * @return Client hints that apply to this widget hint key
	 */
	public static Map<String, String> getClientHints(String widgetHint) {
		return WidgetHintUtils.getInstance().getClientHints(widgetHint);
	}

	/**
	 * Converts a Catena param type to an OGP param type.
	 * 
	 * @param catenaParamType Type of parameter in Catena format
	 * @return -1 if the specified parameter is an unrecognized param type.
	 */
	public static int convertToOgpParamType(ParamType catenaParamType) {
		// A switch on an enum dereferences its argument, so a null type throws
		// NullPointerException instead of returning -1.
		switch (catenaParamType) {
		case INT32:
			// These codes must stay in step with convertToCatenaParamType so that a Catena type
			// survives a round trip.
			return 4; //NOSONAR
		case FLOAT32:
			return 6; //NOSONAR
		case STRING:
			return 7; //NOSONAR
		case STRUCT:
			return 10; //NOSONAR
		case INT32_ARRAY:
			return 14; //NOSONAR
		case FLOAT32_ARRAY:
			return 16; //NOSONAR
		case STRING_ARRAY:
			return 17; //NOSONAR
		case BINARY:
			return 18; //NOSONAR
		case STRUCT_ARRAY:
			return 26; //NOSONAR
		default:
			return -1; //NOSONAR
		}
	}

	/**
	 * Converts an OGP param type to a Catena param type.
	 * 
	 * @param ogpParamType Type of parameter in OGP format
	 * @return ParamType.UNRECOGNIZED if the specified parameter is
	 * 		   an unrecognized param type.
	 */
	public static ParamType convertToCatenaParamType(int ogpParamType) {
		// The mapping is many-to-one: 2 and 4 both give INT32, and 12 and 14 both give
		// INT32_ARRAY. The reverse mapping emits only 4 and 14, so 2 and 12 come back changed.
		switch (ogpParamType) {
		case 4:
		case 2:
			return ParamType.INT32;
		case 6:
			return ParamType.FLOAT32;
		case 14:
		case 12:
			return ParamType.INT32_ARRAY;
		case 16:
			return ParamType.FLOAT32_ARRAY;
		case 17:
			return ParamType.STRING_ARRAY;
		case 7:
			return ParamType.STRING;
		case 26:
			return ParamType.STRUCT_ARRAY; 
		case 10:
			return ParamType.STRUCT;
		case 18:
			return ParamType.BINARY;
		default:
			// An unknown code yields UNRECOGNIZED rather than throwing.
			return ParamType.UNRECOGNIZED;
		}
	}

}
