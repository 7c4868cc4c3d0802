// Stands in for net.tsz.afinal.http.AjaxCallBack of the afinal library, which no registry serves.
package net.tsz.afinal.http;

/** Request callbacks, delivered on the main thread. */
public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
