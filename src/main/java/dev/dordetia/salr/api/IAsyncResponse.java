/*
 * Callback through which a background task hands its true or false outcome back to its caller.
 */
package dev.dordetia.salr.api;

public interface IAsyncResponse {
    void processFinish(Boolean result);
}
