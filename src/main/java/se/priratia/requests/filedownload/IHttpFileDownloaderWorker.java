/*
 * Defines the vocabulary that a downloader and its listener share: a status and an immutable
 * Response.
 */
package se.priratia.requests.filedownload;

/**
 * A file download; its outcome reaches the listener as a Response.
 */
public interface IHttpFileDownloaderWorker {

    enum Status {
        DOWNLOAD_COMPLETE,
        DOWNLOAD_CANCELED,
        DOWNLOAD_ERROR
    }

    /**
     * HttpFileDownloader puts the file name in message on success or in-loop cancel and the error
     * text on failure. It sets error only when it catches an exception.
     */
    class Response {
        private final Status status;
        private final String message;
        private final Exception error;

        public Response(Status status, String message, Exception error) {
            this.status = status;
            this.message = message;
            this.error = error;
        }

        public Status getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public Exception getError() {
            return error;
        }
    }
}
