package com.melrotro.android.vibyte;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric gives each test a new Application but keeps the classes, and so the app's singletons, which hold
 * the first test's Context. On a phone the process starts anew; here each run forgets them the same way.
 */
final class Singletons {
    private Singletons() {
    }

    static void forget() throws Exception {
        Path app = new File(SJJLApplication.class.getResource("SJJLApplication.class").toURI()).toPath();
        Path root = app.getParent().getParent().getParent().getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve("com/melrotro/android/vibyte"))) {
            names = files.map(root::relativize).map(Path::toString)
                    .filter(n -> n.endsWith(".class") && !n.contains("$") && !n.endsWith("/R.class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        ClassLoader loader = SJJLApplication.class.getClassLoader();
        for (String name : names) {
            Class<?> cls = Class.forName(name, false, loader);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (field.getType() == cls && Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    if (field.get(null) == RuntimeEnvironment.getApplication()) {
                        continue;  // SJJLApplication.application: this test's app, set in its onCreate
                    }
                    field.set(null, null);
                }
            }
        }
    }
}
