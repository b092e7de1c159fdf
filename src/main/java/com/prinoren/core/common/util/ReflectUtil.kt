/*
 * Reflection helpers that look up a class by its fully qualified name and reach its instances or
 * functions. getClassInstance tries three sources in turn: a static getter on the class, a
 * property of its companion object, and the object declaration itself. runMethod picks a declared
 * function by name and argument count, then binds the arguments by parameter name. Nothing is
 * cached, so each call loads and searches the class again.
 */
package com.prinoren.core.common.util

import java.util.Locale
import kotlin.reflect.KParameter
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.declaredFunctions
import kotlin.reflect.full.declaredMemberProperties

object ReflectUtil {
    // 根据类名创建实例，例如：className: com.prinoren.core.config.Config
    fun <T> createInstanceOfClass(className: String): T {
        // createInstance needs a constructor with no parameters or only optional ones, and throws
        // otherwise; the cast to T is unchecked.
        return Class.forName(className).kotlin.createInstance() as T
    }

    fun <T> getInstanceOfObject(className: String): T? {
        // objectInstance is non-null only when the class is an object declaration.
        return Class.forName(className).kotlin.objectInstance as T
    }

    // 根据类的包名和伴生对象字段名获得伴生对象字段的值，比如 fieldName: instance
    // className: com.prinoren.core.config.NormalConfig
    private fun <T> getCompanionObject(className: String, fieldName: String = "instance"): T? {
        val kotlinClass = Class.forName(className).kotlin
        for (kc in kotlinClass.nestedClasses) {
            // 判断全限定类名是否以 .Companion 结尾
            if (kc.qualifiedName?.endsWith("$className.Companion") == true) {
                val companion = kc.qualifiedName

                companion?.let {
                    val companionObject = kc.objectInstance
                    for (property in kc.declaredMemberProperties) {
                        if (property.name == fieldName) {
                            // The companion instance is passed as the receiver, so call reads the
                            // property's value from it.
                            return property.call(companionObject) as T
                        }
                    }
                }
            }
        }
        return null
    }

    // className: com.prinoren.core.config.NormalConfig
    // 将 fieldName 处理成驼峰命名：instance -> getInstance
    fun <T> getClassInstance(className: String, fieldName: String = "instance"): T {
        // Capitalizes only the first character, so "instance" becomes "getInstance"; an empty
        // fieldName throws here, before any lookup.
        val methodName =
            "get" + fieldName.substring(0, 1).uppercase(Locale.ROOT) + fieldName.substring(
                1,
                fieldName.length
            )

        val clazz = Class.forName(className)
        var instance: T?
        try {
            // 第一种：Java 反射调用 getXxx 方法
            val getterMethod = clazz.getDeclaredMethod(methodName)
            // invoke passes the Class object as the receiver, which only a static getter accepts;
            // any failure, including a missing method, falls through to the Kotlin reflection
            // below.
            instance = getterMethod.invoke(clazz) as T
        } catch (e: Throwable) {
            // 第二种 Kotlin 反射
            instance = getCompanionObject(className, fieldName)
            if (instance == null) {
                instance = getInstanceOfObject<T>(className)
            }
        }
        return instance as T
    }

    fun runMethod(any: Any, methodName: String, args: Map<String, Any?>? = null): Any? {
        val argsMap: Map<String, Any?> = args ?: emptyMap()

        any::class.declaredFunctions.forEach { method ->
            if (method.name == methodName && method.parameters.size - 1 == argsMap.size) {
                if (method.parameters.size == 1) { // 只有this时
                    return method.call(any)
                }
                val callArgs = mutableMapOf<KParameter, Any?>()
                for (index in method.parameters.indices) {
                    if (index == 0) {
                        callArgs[method.parameters[index]] = any
                    } else {
                        val keyExists = argsMap.containsKey(method.parameters[index].name)
                        if (keyExists) {
                            callArgs[method.parameters[index]] =
                                argsMap[method.parameters[index].name]
                        } else {
                            // 参数名不匹配
                            return null
                        }
                    }
                }
                return method.callBy(callArgs)
            }
        }
        return null
    }
}
