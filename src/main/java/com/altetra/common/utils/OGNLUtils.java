/*
 * Copies values between objects: each property key is an OGNL expression set on the target, and
 * its value is an OGNL expression read from the source.
 */
package com.altetra.common.utils;

import java.util.Properties;

import ognl.Ognl;
import ognl.OgnlException;

public class OGNLUtils {
	public static void invokeSetterGetter(Object targetObject, Object sourceObject, Properties fieldSettersGetters) {
		for (String fieldSetter : fieldSettersGetters.stringPropertyNames()) {
			String fieldGetter = fieldSettersGetters.getProperty(fieldSetter);
			try {
				Object valObject = Ognl.getValue(Ognl.parseExpression(fieldGetter), sourceObject);
				Ognl.setValue(Ognl.parseExpression(fieldSetter), targetObject, valObject);
			} catch (OgnlException e) {
				// A failing pair is printed and skipped, and the remaining pairs still run.
				e.printStackTrace();
			}
		}
	}
}
