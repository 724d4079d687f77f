/*
 * Callback contract for Network.request: the loading hooks default to doing nothing, and
 * subclasses must handle both success and failure.
 */
package vn.torderix.xworkerbee.common;

public abstract class NetworkResponse<T> {

    public void showLoading() {

    }

    public void hideLoading() {

    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable throwable);
}
