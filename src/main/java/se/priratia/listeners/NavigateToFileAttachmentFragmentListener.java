/*
 * Passes the id, content type and name the host needs to open the file.
 */
package se.priratia.listeners;

/**
 * A client file was tapped: open it.
 */
public interface NavigateToFileAttachmentFragmentListener {
    void navigateToFileAttachment(int attachmentId, String contentType, String fileName);
}
