package org.robolectric.internal.bytecode;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric's configuration with one change: it leaves every class under "com.sun." to the
 * JVM, and so would load the app's com.sun.hydraulics classes outside the sandbox. This one
 * loads them inside it, and leaves the stand-in server (package standin) outside, so that one
 * server serves every sandbox.
 */
@SuppressWarnings("unchecked")
public class AppInstrumentationConfiguration extends InstrumentationConfiguration {
    public AppInstrumentationConfiguration(InstrumentationConfiguration c) throws Exception {
        super((Map<String, String>) get(c, "classNameTranslations"), (Collection<MethodRef>) get(c, "interceptedMethods"),
                (Collection<String>) get(c, "instrumentedPackages"), (Collection<String>) get(c, "instrumentedClasses"),
                (Collection<String>) get(c, "classesToNotAcquire"), (Collection<String>) get(c, "packagesToNotAcquire"),
                (Collection<String>) get(c, "classesToNotInstrument"), (Collection<String>) get(c, "packagesToNotInstrument"),
                (String) get(c, "classesToNotInstrumentRegex"));
    }

    private static Object get(InstrumentationConfiguration c, String name) throws Exception {
        Field field = InstrumentationConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(c);
    }

    @Override
    public boolean shouldAcquire(String name) {
        return name.startsWith("com.sun.hydraulics.") || !name.startsWith("standin.") && super.shouldAcquire(name);
    }
}
