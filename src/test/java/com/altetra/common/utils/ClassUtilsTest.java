/*
 * Checks the reflection helpers of ClassUtils against small nested fixtures. Base hides a private
 * method, Bean counts getter calls and can form a cycle of children, and Outer.Inner needs an
 * enclosing instance.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ClassUtilsTest {
	public static class Base {
		private String secret() {
			return "base";
		}
	}

	public static class Bean extends Base {
		int reads;
		List<Bean> children = new ArrayList<Bean>();

		public String getName() {
			reads++;
			return "bean";
		}

		public List<Bean> getChildren() {
			return children;
		}
	}

	public static class Outer {
		public class Inner {
			public Outer getOuter() {
				return Outer.this;
			}
		}
	}

	@Test
	public void invokesMethodsAndGetters() throws Exception {
		Bean bean = new Bean();
		// A private method declared in the superclass is still found and invoked; a missing method
		// gives null rather than an exception.
		assertEquals("base", ClassUtils.invoke(bean, "secret"));
		assertEquals(ClassUtils.invoke(bean, "getName"), ClassUtils.invokeGetterMethod(bean, "name"));
		assertNull(ClassUtils.invoke(bean, "missing"));
		assertNull(ClassUtils.invokeGetterMethod(bean, "missing"));
		// cast is unchecked, and its type comes from the assignment target.
		String name = ClassUtils.cast(ClassUtils.invokeGetterMethod(bean, "name"));
		assertEquals("bean", name);
	}

	@Test
	public void createsNestedAndInnerClasses() throws Exception {
		assertTrue(ClassUtils.newInstance("com.altetra.common.utils.ClassUtilsTest$Bean") instanceof Bean);
		// The $ binary name reaches a non-static inner class, so newInstance must also supply an
		// enclosing Outer.
		Outer.Inner inner = ClassUtils.cast(ClassUtils.newInstance("com.altetra.common.utils.ClassUtilsTest$Outer$Inner"));
		assertTrue(inner.getOuter() instanceof Outer);
	}

	@Test
	public void readsFieldsOfListedPackagesOnly() throws Exception {
		Bean parent = new Bean();
		Bean child = new Bean();
		parent.children.add(child);
		child.children.add(parent);
		// The parent-child-parent cycle must be walked once, so each getName runs exactly once,
		// and the int array, outside the listed package, is skipped.
		ClassUtils.readFields(Arrays.asList(parent, new int[0]), Collections.singletonList("com.altetra.common.utils"));
		assertEquals(1, parent.reads);
		assertEquals(1, child.reads);
		// Listing only a parent package reads nothing more, so package names are matched whole,
		// not as prefixes.
		ClassUtils.readFields(parent, Collections.singletonList("com.altetra"));
		assertEquals(1, parent.reads);
	}

	@Test
	public void convertsListsThroughConstructors() {
		List<StringBuilder> builders = ClassUtils.toList(Arrays.asList("a", "b"), StringBuilder.class);
		assertEquals("[a, b]", builders.toString());
		// Each element goes to the target type's constructor, so Integer 1 becomes Long 1L.
		List<Long> longs = ClassUtils.toList(Arrays.asList(1, 2), Long.class);
		assertEquals(Arrays.asList(1L, 2L), longs);
		try {
			// The Integer constructor throws on x, and toList wraps the InvocationTargetException
			// in an IllegalStateException.
			ClassUtils.toList(Arrays.asList("1", "x"), Integer.class);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof InvocationTargetException);
		}
	}
}
