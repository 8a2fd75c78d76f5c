/*
 * Gives the annotation processor shared helpers: logging, quiet closing, warnings that become
 * errors in strict mode, runtime Java version detection, and access to the members of a javac
 * ClassSymbol. getMethods calls getMembers and then getSymbols, and both choose a javac API by
 * calling getJavaVersion, using reflection for the calls whose names differ between versions.
 * getSourceRootPath derives the source root from a class's source file name.
 */
package com.alibaba.android.dingtalk.extension.apt;

import com.alibaba.dingtalk.bundle.util.BundleUtils;
import com.sun.tools.javac.code.Scope;
import com.sun.tools.javac.code.Symbol.ClassSymbol;
import com.sun.tools.javac.code.Symbol.MethodSymbol;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AptUtil {


    public static void log(String msg) {
        BundleUtils.log(msg);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Strict mode comes from the shared AptContext config: strict throws IllegalStateException,
     * otherwise the message is only logged.
     */
    public static void warn(String msg) {
        if (AptContext.getInstance().getConfig().isStrict()) {
            throw new IllegalStateException(msg);
        } else {
            log("WARNING: " + msg);
        }
    }

    public static int getJavaVersion() {
        String versionString = System.getProperty("java.version");
        if (versionString == null) {
            return -1;
        }

        // "1.8.0_292" gives 8; "11.0.2" splits to "11" and gives 11; a first part that is not a
        // number is logged and gives -1.
        if (versionString.startsWith("1.8")) {
            return 8;
        } else {
            try {
                String[] split = versionString.split("\\.");
                return Integer.parseInt(split[0]);
            } catch (Throwable e) {
                BundleUtils.log("java version " + versionString);
                return -1;
            }
        }
    }

    public static Collection<MethodSymbol> getMethods(ClassSymbol clazz) {
        List<MethodSymbol> list = new ArrayList<>();

        if (clazz == null) return list;

        // An empty list comes back for a null class or a scope whose symbols are not Iterable;
        // only MethodSymbol entries are kept.
        Iterable<?> symbols = getSymbols(getMembers(clazz));
        if (symbols == null) return list;

        for (Object symbol : symbols) {
            if (symbol instanceof MethodSymbol) {
                list.add((MethodSymbol)symbol);
            }
        }
        return list;
    }

    private static Iterable<?> getSymbols(Scope scope) {
        try {
            Method declaredMethod;
            // On 11 and later the Scope method is getSymbols, before that getElements; any
            // reflection failure becomes an IllegalStateException.
            if (AptUtil.getJavaVersion() >= 11) {
                declaredMethod = Scope.class.getMethod("getSymbols");
            } else {
                declaredMethod = Scope.class.getMethod("getElements");
            }
            Object result = declaredMethod.invoke(scope);
            if (result instanceof Iterable) {
                return (Iterable<?>) result;
            } else {
                return null;
            }
        } catch (Throwable e) {
            throw new IllegalStateException("getSymbols failed", e);
        }
    }

    private static Scope getMembers(ClassSymbol clazz) {
        try {
            // Up to 8 the field is read directly; later versions call members() and fall back to
            // the field if the result is not a Scope.
            if (AptUtil.getJavaVersion() <= 8) {
                return clazz.members_field;
            } else {
                Object result = ClassSymbol.class.getMethod("members").invoke(clazz);
                if (result instanceof Scope) {
                    return (Scope) result;
                } else {
                    return clazz.members_field;
                }
            }
        } catch (Throwable e) {
            throw new IllegalStateException("getSymbols failed", e);
        }
    }

    public static String getSourceRootPath(ClassSymbol classSymbol) {
        String rootPath;
        String absolutePath = classSymbol.sourcefile.getName();
        String className = classSymbol.className().replace(".", File.separator);
        // For "/p/src/main/java/com/a/Foo.java" and "com.a.Foo", the match of "com/a/Foo" starts
        // after "/p/src/main/java/", which is returned; with no match the index is -1 and
        // substring throws.
        int index = absolutePath.indexOf(className);
        rootPath = absolutePath.substring(0, index);
        return rootPath;
    }

}
