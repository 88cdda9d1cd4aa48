package com.fr.gather_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 手写的 R.java 与编译出的资源一致（android-build.md §6、§8）；只查资源，不需要应用类。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTest {

    @Test
    public void handWrittenRMatchesCompiledResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Class<?> type : R.class.getDeclaredClasses())
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() != int.class || type == R.styleable.class) continue;
                int id = f.getInt(null);
                String actual = res.getResourceName(id);                       // throws if no resource has this id
                String entry = actual.substring(actual.indexOf('/') + 1).replace('.', '_');
                assertEquals(String.format("0x%08x", id), pkg + ":" + type.getSimpleName() + "/" + f.getName(),
                        actual.substring(0, actual.indexOf('/') + 1) + entry);
            }
    }

    @Test
    public void libraryRMatchesHandWrittenR() throws Exception {
        for (Class<?> lib : com.viewpagerindicator.R.class.getDeclaredClasses()) {
            Class<?> app = Class.forName(R.class.getName() + "$" + lib.getSimpleName());
            for (Field f : lib.getDeclaredFields()) {
                Field g = app.getDeclaredField(f.getName());                        // NoSuchFieldException: missing in R.java
                if (f.getType() == int[].class) assertArrayEquals(f.getName(), (int[]) f.get(null), (int[]) g.get(null));
                else assertEquals(f.getName(), f.getInt(null), g.getInt(null));
            }
        }
    }
}
