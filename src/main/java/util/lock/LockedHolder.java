/*
 * Abstract base that holds a fair reentrant lock, a per-thread string, and fields set when any
 * subclass instance is built.
 */
package util.lock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class LockedHolder<T>
{
    public final ReentrantLock lock = new ReentrantLock(true);
    public ThreadLocal<String> threadLocalValue = new ThreadLocal<>();
    public static String className;
    public boolean initialized = false;
    public String label;


    public LockedHolder()
    {
        // The field is static, so each construction overwrites it with the newest instance's
        // runtime class name.
        className = getClass().getName();
        initialized = true;
    }
}
