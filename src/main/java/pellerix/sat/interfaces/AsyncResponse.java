package pellerix.sat.interfaces;

/**
 * Receives the result of a background task on the main thread.
 */
public interface AsyncResponse {
    void processFinish(Object output);
}
