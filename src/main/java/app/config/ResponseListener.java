package app.config;

/** Receives each ApiRequester reply: the decrypted JSON, or "error", with the caller's request code. */
public interface ResponseListener {
    void onResponse(String json, int reqCode);
}
