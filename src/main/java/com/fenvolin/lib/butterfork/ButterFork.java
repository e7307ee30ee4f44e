/*
 * Routes Activity or View callbacks to a per-class BaseSecretary found by naming convention, so
 * the target only forwards calls. Each public entry point resolves the secretary through
 * getSecretary. It looks for a class named after the target's runtime class plus "_Secretary",
 * walking up superclasses until an android. or java. class. It caches both the constructor and a
 * weak reference to the instance. When no secretary is found, every entry point does nothing and
 * getContentView returns null; posted messages reach the secretary on the main thread.
 */
package com.fenvolin.lib.butterfork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvolin.lib.butterfork.annotation.ContentView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 *  使配置注入代码跟View, Activity分离开,
 *  把注入代码功能模块化(Secretary), View, Activity只持有Secretary引用
 */
public class ButterFork {

    private static final String TAG = "ButterFork";
    /**
     * Gates the extra logging around constructor lookup and caching.
     */
    private static boolean debug = true;
    /**
     * Bound to the main looper, so every posted callback runs on the main thread whichever thread
     * calls post.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a target class to its secretary's constructor, which may come from a superclass's
     * secretary; only successful lookups are stored and entries are never removed.
     */
    private static final Map<Class<?>, Constructor<? extends BaseSecretary>> BINDINGS = new LinkedHashMap<Class<?>, Constructor<? extends BaseSecretary>>();
    /**
     * Holds each secretary only weakly, so an instance nobody else keeps can be collected and is
     * rebuilt from the cached constructor on the next lookup.
     */
    private static final Map<Class<?>, WeakReference<BaseSecretary>> SECRETARY = new LinkedHashMap<Class<?>, WeakReference<BaseSecretary>>();

    public static <T> ContentView getContentView(T target){
        BaseSecretary<T> secretary = getSecretary(target);
        Log.d(TAG, " getContentView target " + target + " , " + secretary);
        if(secretary != null){
            return secretary.getContentView();
        }
        return null;
    }

    public static <T> void post(T target, int what){
        // The pooled Message gets mHandler as its target but is never sent itself; it only travels
        // to the secretary as data.
        post(target, Message.obtain(mHandler, what));
    }
    public static <T> void post(T target, Message msg){
        postDelayed(target, msg, 0);
    }
    public static <T> void postDelayed(T target, int what, long delayMillis){
        postDelayed(target, Message.obtain(mHandler, what), delayMillis);
    }
    public static <T> void postDelayed(final T target, final Message msg, long delayMillis){
        final BaseSecretary<T> secretary = getSecretary(target);
        if(secretary != null){
            // Captures the secretary found now and wraps the original msg, unchanged, in a
            // callback message. Even with a delay of 0 the callback waits for a later main-loop
            // turn instead of running inline.
            Message message = Message.obtain(mHandler, new Runnable() {
                @Override
                public void run() {
                    secretary.handleMessage(target, msg);
                }
            });
            mHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    public static <T> void onActivityResult(T target, int requestCode, int resultCode, Intent data){
        BaseSecretary<T> secretary = getSecretary(target);
        if(secretary != null){
            secretary.onActivityResult(target, requestCode, resultCode, data);
        }
    }

    public static <T> void onSaveInstanceState(T target, Bundle outState){
        BaseSecretary<T> secretary = getSecretary(target);
        if(secretary != null){
            secretary.onSaveInstanceState(target, outState);
        }
    }
    public static <T> void onRestoreInstanceState(T target, Bundle inState){
        BaseSecretary<T> secretary = getSecretary(target);
        if(secretary != null){
            secretary.onRestoreInstanceState(target, inState);
        }
    }

    /**
     *  返回target类对应的Secretary实例(类名 + "_Secretary"),
     *  并以弱引用缓存它们.
     */
    private static synchronized <T> BaseSecretary<T> getSecretary(T target){

        //	必须以target.getClass() 获取关联key，
        // 否则getContentView(T target) 无法更新取到子类内容
        Class<?> key = target.getClass();
        // Every lookup and insert on both maps happens inside this synchronized method or the
        // constructor search it calls.
        Log.d(TAG, " in getSecretary() target = " + target + ", key = " + key);

        //	获取缓存中的secretary
        WeakReference<BaseSecretary> ref = SECRETARY.get(key);
        if(ref != null){
            // The referent may already be collected; then control falls through and a fresh
            // instance is built.
            BaseSecretary<T> secretary = ref.get();
            if(secretary != null){
                Log.d(TAG, " return secretary from cache , key " + key + " , baseSecretary = " + secretary);
                return secretary;
            }
        }
        if (debug) Log.d(TAG, "Looking up binding for " + key.getName());

        //	获取构造子, 构造secretary
        Constructor<? extends BaseSecretary> constructor = findBindingConstructorForClass(key);
        if (constructor == null) {
            Log.d(TAG, " not found constructor, key = " + key);
            return null;
        }

        //	实例化secretary, 并放入缓存
        try {
            // Needs the public no-argument constructor found by getConstructor.
            BaseSecretary<T> secretary = constructor.newInstance();
            ref = new WeakReference<BaseSecretary>(secretary);
            if (debug) Log.d(TAG, "new Secretary() " + key);
            // Replaces any cleared reference stored for this class.
            SECRETARY.put(key, ref);
            if (debug) Log.d(TAG, "return secretary instance " + secretary + " WeakReference.get()" + ref.get());
            return secretary;
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to invoke " + constructor, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to invoke " + constructor, e);
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own failure so callers see its original RuntimeException
            // or Error rather than a reflective wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unable to create binding instance.", cause);
        }
    }

    /**
     * Tries key's name plus "_Secretary" through key's class loader, recursing to the superclass
     * when that class is absent. Example: com.a.Main tries com.a.Main_Secretary, then
     * com.a.Base_Secretary, and gives null at android.app.Activity.
     */
    private static Constructor<? extends BaseSecretary> findBindingConstructorForClass(Class<?> key) {
        Constructor<? extends BaseSecretary> bindingCtor = BINDINGS.get(key);
        if (bindingCtor != null) {
            if (debug) Log.d(TAG, "HIT: Cached in binding map.");
            return bindingCtor;
        }
        String clsName = key.getName();
        // Ends the walk at platform classes; because java.lang.Object matches here, getSuperclass
        // is never called on Object.
        if (clsName.startsWith("android.") || clsName.startsWith("java.")) {
            if (debug) Log.d(TAG, "MISS: Reached framework class. Abandoning search.");
            return null;
        }
        try {
            String secretaryClassName = clsName+"_Secretary";
            if (debug) Log.d(TAG, "loadClass name = "+secretaryClassName);
            Class<?> bindingClass = key.getClassLoader().loadClass(secretaryClassName);
            // A secretary class without a public no-argument constructor fails with the
            // RuntimeException below instead of falling back to the superclass.
            bindingCtor = (Constructor<? extends BaseSecretary>) bindingClass.getConstructor();
            if (debug) Log.d(TAG, "HIT: Loaded binding class and constructor. "+bindingCtor);
        } catch (ClassNotFoundException e) {
            if (debug) Log.d(TAG, "Not found. Trying superclass " + key.getSuperclass().getName());
            bindingCtor = findBindingConstructorForClass(key.getSuperclass());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Unable to find binding constructor for " + clsName, e);
        }
        if(bindingCtor != null){
            // Stored under the original key, so a subclass using its superclass's secretary maps
            // straight to it next time; a null result is not stored, so an unbound class repeats
            // the class loading on every call.
            BINDINGS.put(key, bindingCtor);
        }
        return bindingCtor;
    }

    /**
     * Logs each cached class with its secretary, or null where the weak reference has been
     * cleared.
     */
    public static void printSecretaryMap(){
        Log.d(TAG, "printSecretaryMap -- start");
        Log.d(TAG, "Secretary size() " + SECRETARY.keySet().size());
        Set<Class<?>> keys = SECRETARY.keySet();
        for(Class<?> key : keys){
            WeakReference<BaseSecretary> ref = SECRETARY.get(key);
            Log.d(TAG, key.toString() + " : " + ref.get());
        }
        Log.d(TAG, "printSecretaryMap -- end");
    }

}
