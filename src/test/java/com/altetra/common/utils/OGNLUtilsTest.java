/*
 * Checks OGNLUtils, where each property maps a target expression to a source expression. A pair
 * that fails on either side is skipped while the others still apply, here uppercasing name.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class OGNLUtilsTest {
	@Test
	public void copiesByExpressionsSkippingFailures() {
		Item source = new Item();
		source.name = "one";
		Item target = new Item();
		Properties expressions = new Properties();
		expressions.setProperty("name", "name.toUpperCase()");
		expressions.setProperty("missing", "name");
		expressions.setProperty("name.length", "missing");
		OGNLUtils.invokeSetterGetter(target, source, expressions);
		assertEquals("ONE", target.name);
	}
}
