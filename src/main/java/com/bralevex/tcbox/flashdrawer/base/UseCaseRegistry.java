/*
 * Maps request value types to the single use case that serves them and runs it through a
 * UseCaseHandler. Use cases are registered either with an explicit request class or with the
 * nested RequestValues type that findAssignableClass finds by reflection. A second map, keyed by
 * use case class, serves cancel. execute, executeAndBlock and syncExecute look up the use case by
 * the exact runtime class of the request and throw IllegalArgumentException when none is
 * registered. copyShadow returns a registry sharing both maps but with its own handler and its own
 * set of executed use cases, so registration changes and clear show in every copy.
 */
package com.bralevex.tcbox.flashdrawer.base;

import com.bralevex.tcbox.base.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UseCaseRegistry<Q extends UseCase.RequestValues> {
    private static final String TAG = "i";

    private final UseCaseHandler handler;
    /**
     * Keyed by the exact request class; lookups use getClass, so a subclass of a registered
     * request type is not found.
     */
    private final HashMap<Class, UseCase> useCasesByRequest;
    private final HashMap<Class, UseCase> useCasesByClass;
    /**
     * Only execute adds to this set, and cancel(null) reads it; it belongs to this registry object
     * and is not shared with shadows.
     */
    private final Set<Class<? extends UseCase>> executedUseCases = new HashSet<>();

    private UseCaseRegistry(UseCaseHandler handler, HashMap<Class, UseCase> useCasesByRequest,
                            HashMap<Class, UseCase> useCasesByClass) {
        this.handler = handler;
        this.useCasesByRequest = useCasesByRequest;
        this.useCasesByClass = useCasesByClass;
    }

    public UseCaseRegistry(UseCaseHandler handler) {
        this(handler, new HashMap<Class, UseCase>(), new HashMap<Class, UseCase>());
    }

    @SuppressWarnings("unchecked")
    public void execute(final Q requestValues, final UseCase.UseCaseCallback callback) {
        final UseCase useCase = getUseCaseFor(requestValues.getClass());
        // The lock covers only handing the work to the handler and recording it; the run itself
        // happens later on the dispatcher's thread.
        synchronized (useCase) {
            handler.execute(useCase, requestValues, callback);
            executedUseCases.add(useCase.getClass());
        }
    }

    /***
     * 执行业务并阻塞，直到业务运行结束
     *
     * @param requestValues
     * @param callback
     */
    @SuppressWarnings("unchecked")
    public void executeAndBlock(final Q requestValues, final UseCase.UseCaseCallback callback) {
        final UseCase useCase = getUseCaseFor(requestValues.getClass());
        synchronized (useCase) {
            handler.execute(useCase, requestValues, callback);
            // Holds the use case's lock while polling every 100 ms, and returns at the first check
            // where the use case is not executing; an interrupt is printed and the wait goes on.
            while (true) {
                try {
                    // 阻塞
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 判断UseCase是否运行
                if (!useCase.isExecuting()) {
                    return;
                }
            }
        }

    }

    /***
     * 同步运行
     *
     * @param requestValues UseCase请求参数
     * @param callback      回调接口
     */
    public void syncExecute(final Q requestValues, final UseCase.UseCaseCallback callback) {
        final UseCase useCase = getUseCaseFor(requestValues.getClass());
        synchronized (useCase) {
            // Runs doRun on the calling thread with the caller's own callback, unwrapped, and does
            // not record the use case in executedUseCases, so cancel(null) does not reach it.
            useCase.setRequestValues(requestValues);
            useCase.setUseCaseCallback(callback);
            useCase.runInternal();
        }
    }

    /**
     * 取消业务
     *
     * @param useCaseClass 不为空表示：取消某一个类型业务,空表所有业务
     */
    public void cancel(Class<? extends UseCase> useCaseClass) {
        // With null, every use case this registry ran through execute is cancelled and the record
        // is cleared; cancel itself ignores those not currently running.
        if (useCaseClass == null) {
            for (Class<? extends UseCase> ex : executedUseCases) {
                UseCase useCase = findUseCase(ex);
                if (useCase != null) {
                    useCase.cancel();
                }
            }
            executedUseCases.clear();
            return;
        }

        UseCase useCase = findUseCase(useCaseClass);
        // An unregistered class is logged and ignored.
        if (useCase == null) {
            Logger.e(TAG, "No found UseCase by \n" + useCaseClass);
            return;
        }
        useCase.cancel();
    }

    private UseCase getUseCaseFor(Class<? extends UseCase.RequestValues> requestClass) {
        UseCase useCase = useCasesByRequest.get(requestClass);
        if (useCase == null) {
            throw new IllegalArgumentException("Not found UseCase for \n" + requestClass);
        }

        return useCase;
    }

    private UseCase findUseCase(Class<? extends UseCase> useCaseClass) {
        return useCasesByClass.get(useCaseClass);
    }

    /**
     * 注册业务
     *
     * @param requestValuesClass 业务对应参数
     * @param useCase            业务实例
     */
    public void registerUseCase(Class<Q> requestValuesClass, UseCase useCase) {
        // A second use case for the same request class replaces the first in the request map,
        // while the class map keeps one entry per use case class.
        useCasesByRequest.put(requestValuesClass, useCase);
        useCasesByClass.put(useCase.getClass(), useCase);
    }

    public void registerUseCase(UseCase useCase) {
        // For a use case class Foo with a nested Foo.Request implementing RequestValues, this
        // yields Foo.Request; when no such type is found the use case is logged and not
        // registered.
        Class request = findAssignableClass(useCase.getClass(), UseCase.RequestValues.class);
        if (request == null) {
            Logger.e(TAG, "No found " + UseCase.RequestValues.class + " by \n" + useCase.getClass());
            return;
        }

        registerUseCase(request, useCase);
    }

    public void unregisterUseCase(Class<Q> requestValuesClass) {
        UseCase useCase = useCasesByRequest.get(requestValuesClass);
        if (useCase == null) {
            return;
        }
        // Both entries are removed, so neither execute nor cancel reaches the use case any more;
        // unknown request classes are ignored.
        useCasesByClass.remove(useCase.getClass());
        useCasesByRequest.remove(requestValuesClass);
    }

    public void clear() {
        // Clears the maps shared with every shadow; executedUseCases is left as it is.
        useCasesByRequest.clear();
        useCasesByClass.clear();
    }

    /**
     * 复制一个影子副本
     *
     * @param handler 指定一个新的用于分发回调的Handler
     * @return 影子副本, 此副本底层注册的业务列表将跟随源副本变化。
     */
    public UseCaseRegistry copyShadow(UseCaseHandler handler) {
        return new UseCaseRegistry(handler, useCasesByRequest, useCasesByClass);
    }

    /**
     * Searches origin's nested classes, plus its interfaces when the target is an interface, for
     * one that is the target, implements it, or has a superclass that does. Example: Foo.Request
     * implements RequestValues; Request.isAssignableFrom(RequestValues) is false, but Request's
     * interfaces include RequestValues, so Request is returned. If Request instead extends
     * BaseRequest implementing RequestValues, the recursion on BaseRequest finds RequestValues
     * among its interfaces and Request is returned.
     */
    private static Class findAssignableClass(Class origin, Class target) {
        if (origin == null || target == null) return null;
        // 查找内部类
        Class[] inners = origin.getDeclaredClasses();
        if (target.isInterface()) inners = concatArrays(inners, origin.getInterfaces());
        for (Class i : inners) {
            // 如果inner class 就是目标class
            if (i.isAssignableFrom(target)) {
                return i;
            }
            // 判断装饰类
            Class[] decorators;
            if (target.isInterface()) decorators = i.getInterfaces();
            else decorators = i.getClasses();
            for (Class d : decorators) {
                if (d.isAssignableFrom(target)) {
                    return i;
                }
            }
            // 或者 inner class 的父类中可以找到目标class
            if (findAssignableClass(i.getSuperclass(), target) != null) {
                return i;
            }
        }
        // 其他类, 父类
        Class parent = origin.getSuperclass();
        // Falls back to origin itself when its direct superclass, other than Object, is the target
        // or a supertype of it.
        if (parent != null && parent != Object.class) {
            if (parent.isAssignableFrom(target)) {
                return origin;
            }
        }
        return null;
    }

    private static <T> T[] concatArrays(T[] array1, T[] array2) {
        // copyOf keeps array1's component type and leaves room at the end, which arraycopy then
        // fills with array2.
        T[] result = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }
}
