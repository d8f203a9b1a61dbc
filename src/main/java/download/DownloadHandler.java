/*
 * Contract for running one download request and stopping the handler.
 */
package download;

public interface DownloadHandler
{
    public abstract long download(DownloadRequest downloadrequest)
        throws Exception;

    public abstract void stop();
}
