/*
 * Returns the files javac's file manager holds in its archive map, by reading private javac fields
 * through ReflectUtil. The filer's file manager is read first and unwrapped if needed, and then
 * the keys of its archive map, which may be Paths or Files, become Files. It needs the processing
 * environment already stored in the AptContext. Every failure is reported by throwing
 * IllegalAccessException rather than by returning an empty set.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt

import com.sun.tools.javac.file.JavacFileManager
import com.sun.tools.javac.processing.JavacFiler
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import javax.tools.JavaFileManager

/**
 * 通过反射javac的工具类来获取全部编译用的jar文件
 */
class ExtensionJarFinder {

    fun findJars(context: AptContext): Set<File> {
        val environment = context.processingEnvironment!!
        val filer = environment.filer
        // Only javac's own filer is handled; with any other filer this throws.
        if (filer !is JavacFiler) {
            throw IllegalAccessException("ProcessJar, filer is not JavacFiler type")
        }
        val fileManager = ReflectUtil.getValue(
            JavaFileManager::class.java,
            filer, "fileManager"
        ) as JavaFileManager?
        if (fileManager != null) {
            val archives = findArchives(fileManager)
            // A missing or empty map counts as failure, not as a build with no jars.
            if (archives == null || archives.size == 0) {
                throw IllegalAccessException("ProcessJar, find no jar")
            }
            // A set, so two keys naming the same file yield one entry.
            val set: MutableSet<File> = HashSet()
            val jars: Set<Any> = archives.keys
            for (key in jars) {
                // Newer javac keys these maps by Path and older ones by File; both become File,
                // except Paths outside the default file system (javac's jrt: system modules), which
                // are skipped, and any other key fails.
                if (key is Path) {
                    if (key.fileSystem == FileSystems.getDefault()) set.add(key.toFile())
                } else if (key is File) {
                    set.add(key)
                } else {
                    throw IllegalAccessException("ProcessJar, unknown type jar " + key.javaClass.canonicalName)
                }
            }
            return set
        } else {
            throw IllegalAccessException("ProcessJar, fileManager is null")
        }
    }

    private fun findArchives(fileManager: JavaFileManager): HashMap<Any, Any>? {
        return if (fileManager is JavacFileManager) {
            // The field read depends on the running Java version: on 8 it reads archives, on 11 or
            // 17 it reads containers.
            if (AptUtil.getJavaVersion() >= 11) {
                // Java 11 及以上从 fileManager.containers 获取所有加载的jar
                ReflectUtil.getValue(
                    HashMap::class.java,
                    fileManager, "containers"
                ) as HashMap<Any, Any>?
            } else {
                // 低于 Java 11 从 fileManager.archives 获取所有加载的jar
                ReflectUtil.getValue(
                    HashMap::class.java,
                    fileManager, "archives"
                ) as HashMap<Any, Any>?
            }
        } else {
            // 非 JavacFileManager 时，经 clientJavaFileManager 取其内部的 fileManager 再查找
            val javaFileManager = ReflectUtil.getValue(
                JavaFileManager::class.java,
                fileManager, "clientJavaFileManager"
            ) as JavaFileManager?
            if (javaFileManager != null) {
                // Reads clientJavaFileManager, then its fileManager, and recurses on that, so
                // nested wrappers are peeled until a JavacFileManager or a null field is reached.
                val manager = ReflectUtil.getValue(
                    JavaFileManager::class.java,
                    javaFileManager, "fileManager"
                ) as JavaFileManager?
                if (manager != null) {
                    return findArchives(manager)
                }
            }
            // A null result makes findJars throw its find no jar error.
            null
        }
    }
}
