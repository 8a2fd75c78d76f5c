/*
 * Holds shared helpers for the bundle tooling: console logging, null-or-empty checks, lenient int
 * parsing, UTF-8 writing, order-keeping list merges, and reading a key from a BUILD.MF classpath
 * resource. Every log level goes through log, so info and debug print the same way and warn only
 * adds a prefix.
 */
package com.alibaba.dingtalk.bundle.util

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

object BundleUtils {
    var TAG: String = "@Bundle"
    val initializerClassName = "BUNDLE\$Initializer"

    @JvmStatic
    fun log(info: String) {
        val msg = ">>>>$TAG: $info"
        println(msg)
    }

    fun info(info: String) = log(info)

    fun debug(info: String) = log(info)

    fun warn(info: String) = log("WARNING: $info")

    /**
     * 判断字符串是否为空
     */
    fun isNullOrEmpty(input: String?): Boolean {
        return input == null || "" == input
    }

    /**
     * 将字符串有UTF-8的形式写到文件中
     */
    @Throws(IOException::class)
    fun writeString(content: String?, stream: OutputStream?) {
        val writer = BufferedWriter(OutputStreamWriter(stream, "UTF-8"))
        writer.write(content)
        writer.flush()
        // Closing the writer also closes the given stream, so the caller cannot write to it
        // afterwards.
        writer.close()
    }

    /**
     * 尝试讲一个字符串转成int
     */
    fun parseVersion(src: String?, defValue: Int): Int {
        try {
            // A null src gives defValue, and so does a non-integer such as "1.2", whose
            // NumberFormatException is caught.
            return src?.toInt() ?: defValue
        } catch (ignore: Exception) {
        }
        return defValue
    }

    /**
     * 将src中的数据补充到dest中（dest中不能包含src中的重复数据）
     */
    fun <T> mergeDistinct(src: Collection<T>, dest: MutableList<T>) {
        // New items are added to the end of dest in src order, and an item repeated in src is
        // added only once; for example, src [a, b, a] and dest [b] give [b, a].
        for (item in src) {
            if (!dest.contains(item)) {
                dest.add(item)
            }
        }
    }

    /**
     * 从Manifest中读取对应key的值
     * @param clazz 用于定位Manifest
     */
    fun getProperty(key: String, clazz: Class<*>): String? {
        val inMf = clazz.getResourceAsStream("/BUILD.MF") ?: return null
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(InputStreamReader(inMf, "UTF-8"))
            var line = reader.readLine()
            while (line != null) {
                // The key is matched as a prefix, so key "ver" also matches a line "version=3",
                // and the first matching line wins.
                if (line.trim().startsWith(key)) {
                    break
                }
                line = reader.readLine()
            }
            if (line == null) {
                null
            } else {
                // Only the whole line is trimmed, so "key = 1" gives " 1". "key=" gives an empty
                // string, and "a=b=c" gives null.
                val split = line.trim().split("=").toTypedArray()
                if (split.size != 2) {
                    null
                } else split[1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
