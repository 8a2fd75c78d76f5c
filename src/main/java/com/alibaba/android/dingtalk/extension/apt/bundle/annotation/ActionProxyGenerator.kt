/*
 * Generates a Java source file named <Class>$$ActionProxy for a class annotated with
 * RegisterPlugin; the generated class extends EpMobanActionProxy. Every method carrying Slot adds
 * its key to a static KEYS list, which getSupportKeys returns. By return type, each such method
 * also adds a branch to one of three lookups (string, boolean, integer) that call the action's
 * getter. Each section is built in its own StringBuilder, appended to the class body at the end,
 * and written out through the Filer.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin
import com.alibaba.dingtalk.dingtalkframework.api.slot.Slot
import com.sun.tools.javac.code.Symbol
import javax.tools.FileObject

/**
 * 动态Action兼容类生成器
 *
 */
internal class ActionProxyGenerator {

    object Const {
        /**
         * The generated extends clause uses only the simple name EpMobanActionProxy, so this fully
         * qualified name is imported into the generated file.
         */
        val PROXY_CLASS = "com.alibaba.android.dingtalk.extension.action.dynamic.EpMobanActionProxy"
    }

    fun generate(context: AptContext, element: Symbol.ClassSymbol) {

        val registerPlugin = element.getAnnotation(RegisterPlugin::class.java)
        val className = element.name.toString()
        val builder = StringBuilder()
        builder.append("/** Generate code */\n")

        // The enclosing element's qualified name becomes the package. For example, com.example.Foo
        // gives package com.example.
        builder.append("package ").append(element.enclosingElement.getQualifiedName().toString()).append(";\n")

        builder.append("import ").append(element.qualifiedName.toString()).append(";\n")

        builder.append("import " + Const.PROXY_CLASS + ";\n")
        // These two imports get no newline, so they share a line with the text that follows; Java
        // accepts this.
        builder.append("import java.util.ArrayList;")
        builder.append("import java.util.List;")
        builder.append("\n")
        // The dollar signs are escaped so that Kotlin does not read them as a template. For class
        // Foo this emits "public class Foo$$ActionProxy extends EpMobanActionProxy<Foo> {".
        builder.append("public class " + className).append("\$\$")
        builder.append("ActionProxy").append(" extends ").append("EpMobanActionProxy<" + className + "> {\n")

        val keys = StringBuilder("final static ArrayList<String> KEYS = new ArrayList<>();\nstatic {\n")

        val stringValueMethod = StringBuilder("@Override\npublic String getStringValue(String key) {\n")
        val boolValueMethod = StringBuilder("@Override\npublic Boolean getBoolValue(String key) {\n")
        val intValueMethod = StringBuilder("@Override\npublic Integer getIntValue(String key) {\n")

        // The method order from AptUtil.getMethods decides both the order of KEYS and the order of
        // the if-checks. If one key appears twice, KEYS holds it twice, and the earlier branch of
        // that type wins.
        AptUtil.getMethods(element).forEach {
            val slot = it.getAnnotation(Slot::class.java)
            if (slot != null) {

                keys.append(" KEYS.add(\"" + slot.value + "\");\n");
                // Return types are matched by their printed name, so only the boxed String,
                // Boolean and Integer pass. A primitive such as int prints as "int" and falls into
                // the else branch, which throws and stops processing.
                val typeStringValue = it.returnType.toString()
                when (typeStringValue) {
                    "java.lang.String" -> {
                        // Each branch compares the key and returns the getter's result. For
                        // example, slot "title" on getTitle() emits:
                        // if(android.text.TextUtils.equals(key, "title")) { return
                        // getAction().getTitle();}
                        stringValueMethod.append("  if(android.text.TextUtils.equals(key, \"" + slot.value + "\")) { " +
                                "  return getAction()."
                                + it.name + "();}\n")
                    }
                    "java.lang.Boolean" -> {
                        boolValueMethod.append("" +
                                " if(android.text.TextUtils.equals(key, \"" + slot.value + "\")) { " +
                                "  return getAction()."
                                + it.name + "();}\n")
                    }
                    "java.lang.Integer" -> {
                        intValueMethod.append(" if(android.text.TextUtils.equals(key, \"" + slot.value + "\")) { " +
                                "  return getAction()."
                                + it.name + "();}\n")
                    }
                    else -> throw IllegalArgumentException("不识别的Action @Slot类型！")
                }

            }
        }
        // Closes the static initializer and ends each lookup with null, so a key with no getter of
        // that type returns null.
        keys.append("}\n\n")
        stringValueMethod.append("  return null; \n}\n\n")
        boolValueMethod.append(" return null; \n}\n\n")
        intValueMethod.append(" return null; \n}\n\n")

        // getClassId returns the RegisterPlugin value as a string literal. The element must carry
        // that annotation, or reading value throws a NullPointerException.
        builder.append("" +
                "@Override\n" +
                "public String getClassId() {\n" +
                "   return \"" + registerPlugin.value + "\";\n" +
                "}\n\n")
        builder.append(keys.toString())
        builder.append("" +
                "@Override\n" +
                "public List<String> getSupportKeys() {\n" +
                "   return KEYS;\n" +
                "}\n\n")
        builder.append(stringValueMethod.toString())
        builder.append(boolValueMethod.toString())
        builder.append(intValueMethod.toString())
        builder.append("}")

        // The source file name is the fully qualified class name plus $$ActionProxy, matching the
        // class declared above. The Filer throws a FilerException if the same name is created
        // twice in one run.
        val annoFile: FileObject = context.processingEnvironment!!.filer.createSourceFile(StringBuilder().append(element.qualifiedName.toString()).append("\$\$").append("ActionProxy").toString())

        val writer = annoFile.openWriter()
        writer.write(builder.toString())

        writer.flush()
        writer.close()
    }

}
