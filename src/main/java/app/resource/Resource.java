/*
 * Immutable holder that pairs a Status with optional data, a numeric code and a message, built
 * through static factories. success, loading and canceled take the code and message from the
 * Status itself, using its ordinal and name. error takes both from the caller. equals and hashCode
 * compare status, message and data but not code, so two errors that differ only by code are equal.
 */
package app.resource;

import static com.platform.usercenter.basic.core.mvvm.Status.CANCELED;
import static com.platform.usercenter.basic.core.mvvm.Status.ERROR;
import static com.platform.usercenter.basic.core.mvvm.Status.LOADING;
import static com.platform.usercenter.basic.core.mvvm.Status.SUCCESS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.platform.usercenter.basic.core.mvvm.Status;

/**
 * A generic class that holds a value with its loading status.
 */
public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    /**
     * Primitive, so it always has a value; the non-error factories fill it with the Status
     * ordinal.
     */
    @Nullable
    public final int code;

    public Resource(@NonNull Status status, @Nullable T data, int code,@Nullable String message) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) return false;
        if (message != null ? !message.equals(resource.message) : resource.message != null)
            return false;
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal resources hash alike; code is left out of
        // both.
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(SUCCESS, data, SUCCESS.ordinal(), SUCCESS.name());
    }

    /**
     * The argument order is code, then message, then data, which differs from the constructor's
     * status, data, code, message order.
     */
    public static <T> Resource<T> error(int code,String msg, @Nullable T data) {
        return new Resource<>(ERROR, data, code, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(LOADING, data, LOADING.ordinal(), LOADING.name());
    }

    public static <T> Resource<T> canceled( @Nullable T data) {
        return new Resource<>(CANCELED, data, CANCELED.ordinal(), CANCELED.name() );
    }

    /**
     * These helpers take a Status rather than a Resource, so callers pass resource.status.
     */
    public static boolean isSuccess(Status status) {
        return SUCCESS == status;
    }

    public static boolean isError(Status status) {
        return ERROR == status;
    }

    public static boolean isLoading(Status status) {
        return status == LOADING;
    }
}
