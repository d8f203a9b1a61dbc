package functions;

/**
 * One call on a service client, made with the session's auth token.
 */
public interface NoteStoreCall<C, A, T> {

    T invoke(C client, A authToken) throws Exception;
}
