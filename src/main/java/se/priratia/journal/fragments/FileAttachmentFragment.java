package se.priratia.journal.fragments;

import se.priratia.MainApp;
import se.priratia.fragments.management.BaseFragment;

/**
 * Shows a client's file attachment. Downloaded attachments are kept in attachmentsDirPath.
 */
public class FileAttachmentFragment extends BaseFragment {

    public static String attachmentsDirPath = MainApp.getInstance().getCacheDir().getPath() + "/attachments";
}
