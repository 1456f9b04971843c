/*
 * Bundles a Status with either data or an error message. It is built only through the three static
 * factories, so each status has a fixed shape, and screens branch on getStatus before reading the
 * other fields.
 */
package se.priratia.clean.presentation.general;

/**
 * A result handed from a view model to its screen: the data, or the error message, with the state.
 */
public class RxResultWrapper<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    private final Status status;
    private final T data;
    private final String message;

    /**
     * Private so only the factories can build one: LOADING has neither field, ERROR only the
     * message, and SUCCESS only the data, which may itself be null.
     */
    private RxResultWrapper(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> RxResultWrapper<T> success(T data) {
        return new RxResultWrapper<>(Status.SUCCESS, data, null);
    }

    public static <T> RxResultWrapper<T> loading() {
        return new RxResultWrapper<>(Status.LOADING, null, null);
    }

    public static <T> RxResultWrapper<T> error(String message) {
        return new RxResultWrapper<>(Status.ERROR, null, message);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
