/*
 * Gson exclusion strategy that drops a field when its name equals the one field listed for its
 * declaring class's simple name, here mLegs on BartTripLeg. The name map is built lazily on the
 * first field check, and no class is ever skipped as a whole.
 */
package com.garnebex.bart.util.json;

import com.garnebex.bart.model.bart.node.BartTripLeg;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.HashMap;

public class SuperExclusions implements ExclusionStrategy {
	HashMap<String, String> mExcludedFields;
	
	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) {
		String ownerClassName = fieldAttributes.getDeclaringClass().getSimpleName();
		// Classes with no entry get null here, and equals(null) is false, so all their fields are
		// kept; one String value per key allows only one excluded field per class.
		String excludedField = getExcludedFields().get(ownerClassName);
		
		String fieldName = fieldAttributes.getName();
		return fieldName.equals(excludedField);
	}

	@Override
	public boolean shouldSkipClass(Class<?> aClass) {
		return false;
	}
	
	private HashMap<String, String> getExcludedFields() {
		if (mExcludedFields == null) {
			mExcludedFields = new HashMap<String, String>();
			// ClassName, Field Name
			// Get the simple name of the class and the name of the excluded field
			mExcludedFields.put(BartTripLeg.class.getSimpleName(), "mLegs");
		}
		
		return mExcludedFields;
	}
}
