package se.priratia.requests.filedownload;

public interface IHttpFileDownloaderListener {
    void onDownloadResult(IHttpFileDownloaderWorker.Response response);
}
