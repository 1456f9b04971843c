/*
 * Navigation directions from the client start screen to the file attachment screen. The
 * constructor stores the attachment id, content type and file name in a map under their argument
 * names. getArguments copies them into a Bundle under the same keys, and the getters cast them
 * back. equals and hashCode compare the same three values plus the action id.
 */
package se.priratia.fragments.menus.clientmenu;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class ClientStartFragmentDirections {
    private ClientStartFragmentDirections() {
    }

    public static class ActionClientStartFragmentToFileAttachmentFragment implements NavDirections {
        /**
         * Raw map keyed by argument name. Every instance built by the constructor holds all three
         * keys, so each containsKey check is true for such instances.
         */
        private final HashMap arguments = new HashMap();

        public ActionClientStartFragmentToFileAttachmentFragment(int attachmentID, @NonNull String contentType, @NonNull String fileName) {
            // The int is autoboxed to Integer, and getAttachmentID unboxes it again.
            this.arguments.put("attachmentID", attachmentID);
            this.arguments.put("contentType", contentType);
            this.arguments.put("fileName", fileName);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // Builds a fresh Bundle on each call, copying only the keys that are present, with the
            // int stored by putInt and the strings by putString.
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("attachmentID")) {
                int attachmentID = (Integer) this.arguments.get("attachmentID");
                __outBundle.putInt("attachmentID", attachmentID);
            }
            if (this.arguments.containsKey("contentType")) {
                String contentType = (String) this.arguments.get("contentType");
                __outBundle.putString("contentType", contentType);
            }

            if (this.arguments.containsKey("fileName")) {
                String fileName = (String) this.arguments.get("fileName");
                __outBundle.putString("fileName", fileName);
            }

            return __outBundle;
        }

        @Override
        public int getActionId() {
            // The navigation action id that this direction triggers.
            return R.id.action_clientStartFragment_to_fileAttachmentFragment;
        }

        public int getAttachmentID() {
            return (Integer) this.arguments.get("attachmentID");
        }

        @NonNull
        public String getContentType() {
            return (String) this.arguments.get("contentType");
        }

        @NonNull
        public String getFileName() {
            return (String) this.arguments.get("fileName");
        }

        @Override
        public boolean equals(Object object) {
            // Compares key presence and value for each argument in turn, then the action id. The
            // strings are compared with equals, and a null value matches only another null.
            if (this == object) {
                return true;
            }

            if (object != null && this.getClass() == object.getClass()) {
                ActionClientStartFragmentToFileAttachmentFragment that =
                        (ActionClientStartFragmentToFileAttachmentFragment) object;
                if (this.arguments.containsKey("attachmentID") != that.arguments.containsKey("attachmentID")) {
                    return false;
                }

                if (this.getAttachmentID() != that.getAttachmentID()) {
                    return false;
                } else if (this.arguments.containsKey("contentType") != that.arguments.containsKey("contentType")) {
                    return false;
                } else if (this.getContentType() != null ? !this.getContentType().equals(that.getContentType()) : that.getContentType() != null) {
                    return false;
                } else if (this.arguments.containsKey("fileName") != that.arguments.containsKey("fileName")) {
                    return false;
                } else if (this.getFileName() != null ? !this.getFileName().equals(that.getFileName()) : that.getFileName() != null) {
                    return false;
                } else {
                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the same fields as equals, multiplying by 31 at each step, so equal
            // directions get equal hash codes.
            int result = 1;
            result = 31 * result + this.getAttachmentID();
            result = 31 * result + (this.getContentType() != null ? this.getContentType().hashCode() : 0);
            result = 31 * result + (this.getFileName() != null ? this.getFileName().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Shows the action id and all three argument values.
            return "ActionClientStartFragmentToFileAttachmentFragment(actionId=" + this.getActionId() + "){attachmentID=" + this.getAttachmentID() + ", contentType=" + this.getContentType() + ", fileName=" + this.getFileName() + "}";
        }
    }
}
