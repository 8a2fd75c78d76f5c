/*
 * Helpers over javac's internal Type model for walking a class's superclass and interfaces.
 * getParentClassName tests every direct supertype against a filter before descending. isSubtypeOf
 * and findParentClassName test direct interfaces, then the superclass, then recurse into
 * interfaces before the superclass. They compare by toString(), which includes type arguments for
 * parameterized types. Anything that is not a class type yields null or false.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt

import com.sun.tools.javac.code.Type
import javax.lang.model.element.Element
import javax.lang.model.element.Modifier

object ExtensionTypes {

    val bundleInterface: String = "com.alibaba.android.dingtalk.bundle.base.IBundle"
    val serviceInterface: String = "com.alibaba.android.dingtalk.extension.service.IService"
    val sortableActionInterface: String = "com.alibaba.android.dingtalk.extension.action.EpSortableAction"

    /**
     * 按 findParentClassName 的顺序向上查找，返回第一个被 filter 接受的父类、父接口的全名
     */
    fun getParentClassName(type: Type, filter: ParentClassFilter): String? {
        if (type !is Type.ClassType) {
            return null
        }
        val interfaces = type.interfaces_field ?: com.sun.tools.javac.util.List.nil()
        val supertype = type.supertype_field
        if (interfaces.isEmpty() && supertype == null) {
            // When neither supertype field is filled, the walk restarts from the symbol's declared
            // type; the identity check keeps it from calling itself with the same object forever.
            return if (type.tsym != null && type.tsym.type !== type) getParentClassName(type.tsym.type, filter) else null
        }
        // All direct supertypes are tested before any is descended into, so a nearer match wins:
        // for C extends B implements I, with B accepted and I's parent J also accepted, the result
        // is B.
        for (innerType in interfaces + listOfNotNull(supertype)) {
            if (innerType is Type.ClassType && filter.accept(innerType)) {
                // The qualified name carries no type arguments.
                return innerType.tsym.qualifiedName.toString()
            }
        }
        for (innerType in interfaces + listOfNotNull(supertype)) {
            getParentClassName(innerType, filter)?.let { return it }
        }
        return null
    }


    /**
     * 递归向上查询父类、父接口，只要有一个匹配，那么就返回true，找不到匹配的就返回false
     */
    fun isSubtypeOf(type: Type, typeName: String): Boolean {
        if (type !is Type.ClassType) {
            return false
        }
        var iterate = false
        if (!type.interfaces_field.isNullOrEmpty()) {
            iterate = true
            for (innerType in type.interfaces_field) {
                if (typeName == innerType.toString()) {
                    return true
                }
            }
        }
        //父类为Object的时候，不应该把Object的接口也考虑进来
        if (type.supertype_field != null || iterate) {
            // The superclass name is checked before stopping, so asking for java.lang.Object on a
            // class with no interfaces returns true, while any other name returns false without
            // walking Object.
            if (typeName == type.supertype_field.toString()) {
                return true
            } else if ("java.lang.Object" == type.supertype_field.toString() && !iterate) {
                return false
            } else if ("none" == type.toString() && !iterate) {
                return false
            }
            // Interfaces are searched in full before the superclass, and the superclass result is
            // returned as it is.
            if (iterate) {
                for (innerType in type.interfaces_field) {
                    if (isSubtypeOf(innerType, typeName)) {
                        return true
                    }
                }
            }
            if (null != type.supertype_field) {
                return isSubtypeOf(type.supertype_field, typeName)
            }
        } else if (type.tsym != null) {
            return isSubtypeOf(type.tsym.type, typeName)
        }
        return false
    }


    /**
     * 解析当前type的真实类型，针对List泛型和类型变量做特殊处理
     */
    fun resolveTypeName(type: Type): String {
        // Only java.util.List itself is unwrapped, not its subtypes: List<String> gives
        // java.lang.String, a raw List gives java.lang.Object, and List<? extends Number> gives
        // java.lang.Number.
        if ("java.util.List" == type.asElement().toString()) {
            val superParameters = type.typeArguments
            if (superParameters == null || superParameters.size < 1) {
                return "java.lang.Object"
            }
            val singleParameter = superParameters[0]
            return if (singleParameter is Type.WildcardType) {
                //is ? or ? super ...
                singleParameter.type.toString()
            } else {
                singleParameter.toString()
            }
        } else if (type is Type.TypeVar) {
            val lowerBound = type.lowerBound
            val upperBound = type.upperBound
            // 下界存在且不是null或引用类型时使用下界，否则使用上界
            val realType =
                if (lowerBound != null) if (lowerBound.isNullOrReference()) upperBound else lowerBound else upperBound
            // For a variable declared T extends Number the lower bound is the null type, so the
            // result is the upper bound, java.lang.Number.
            return realType.toString()
        }
        return type.toString()
    }

    /**
     * 检测当前元素（类、方法）是否为抽象
     */
    fun isAbstract(element: Element): Boolean {
        for (modifier in element.modifiers) {
            if (modifier == Modifier.ABSTRACT) {
                return true
            }
        }
        return false
    }

    /**
     * 递归向上查询父类、父接口，从而返回目前id匹配的extension point
     */
    fun findParentClassName(type: Type, classFinder: ParentClassCallback): String? {
        if (type !is Type.ClassType) {
            return null
        }
        var iterate = false
        if (!type.interfaces_field.isNullOrEmpty()) {
            iterate = true
            for (innerType in type.interfaces_field) {
                // The first non-null answer from classFinder ends the whole walk; direct
                // interfaces are asked before the superclass.
                val parentClassName = classFinder.find(innerType.toString())
                if (parentClassName != null) {
                    return parentClassName
                }
            }
        }
        //父类为Object的时候，不应该把Object的接口也考虑进来
        if (type.supertype_field != null || iterate) {
            val parentClassName = classFinder.find(type.supertype_field.toString())
            if (parentClassName != null) {
                return parentClassName
            } else if ("java.lang.Object" == type.supertype_field.toString() && !iterate) {
                return null
            } else if ("none" == type.toString() && !iterate) {
                return null
            }
            if (iterate) {
                for (innerType in type.interfaces_field) {
                    // Interfaces are recursed into before the superclass, so a point reached
                    // through an interface wins over one reached through the superclass.
                    val iteratedParentClassName = findParentClassName(innerType, classFinder)
                    if (iteratedParentClassName != null) {
                        return iteratedParentClassName
                    }
                }
            }
            if (null != type.supertype_field) {
                return findParentClassName(type.supertype_field, classFinder)
            }
        } else if (type.tsym != null) {
            return findParentClassName(type.tsym.type, classFinder)
        }
        return null
    }
}
