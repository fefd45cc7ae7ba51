/*
 * Reads public static constants by name through reflection, from one class located by the name in
 * className and from a second class named by payClassName. Each loaded Class object is cached in a
 * static field on first success and reused afterwards. Any failure while loading or reading falls
 * back to the caller's default.
 */
package com.common.common;

import com.common.common.utils.CrashReporter;
import com.common.common.utils.DebugFlags;

import java.lang.reflect.Field;

public class PayConstantReader {

	/**
	 * Stays null until a load succeeds, so every call retries Class.forName after a failure.
	 */
	static Class<?> constantsClass = null;
	static String className = "";
	static Class<?> payConstantsClass = null;
	static String payClassName = "com.pay.PayConstant";
	
	public static int getIntConstant(String name,int def)
	{
		int value = def;
		
		try {
			if (constantsClass == null)
			{
				constantsClass = Class.forName(className);
			}
			
			// getField only finds public fields, and passing the Class to get is ignored for
			// static fields.
			Field field = constantsClass.getField(name);
			// A missing field, a non-Integer value or a null value (failed unboxing) all raise
			// exceptions caught below, leaving def.
			value = (Integer)field.get(constantsClass);
			
		} catch (Exception e) {
            DebugFlags.debug(PayConstantReader.class.getName(), "" + name + "");
		}

		return value;
	}
	public static boolean getBooleanConstant(String name,boolean def)
	{
		boolean value = def;

		try {
			if (constantsClass == null)
			{
				constantsClass = Class.forName(className);
			}

			Field field = constantsClass.getField(name);
			value = (boolean) field.get(constantsClass);

		} catch (Exception e) {
            DebugFlags.error("" + name + "");
		}

		return value;
	}

	public static String getStringConstant(String name,String def)
	{
		String value = def;
		try {
			if (constantsClass == null)
			{
				constantsClass = Class.forName(className);
			}
			
			Field field = constantsClass.getField(name);
			// A field holding null is returned as null, not as def, because the cast succeeds.
			value = (String) field.get(constantsClass);

		} catch (Exception e) {
            DebugFlags.error("" + name + "");
		}

		return value;
	}

    /**
     * Unlike the other readers, a failure here also records an event with CrashReporter and logs
     * it as an error, besides returning defValue.
     */
    public static String getPayConstant(String field, String value, String defValue) {
        String result = "";
        try {
            if (payConstantsClass == null)
                payConstantsClass = Class.forName(payClassName);

            result = (String) payConstantsClass.getField(field).get(payConstantsClass);
        } catch (Exception e) {
            result = defValue;
            String errMsg = "警告，PayConstant不存在" + defValue + "变量，此包不能发布！！！";
            CrashReporter.getInstance().recordEvent(errMsg);
            DebugFlags.error(errMsg);
        }
        return result;
    }
}
