package conn;

/** A held connection that is handed back once: release keeps it for reuse when allowed, discard shuts it down. */
public interface Connection {
    void release();

    void discard();
}
