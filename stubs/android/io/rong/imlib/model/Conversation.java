/*
 * Stand-in for RongCloud IM's Conversation (not served by any registry): only the conversation types
 * the app names; getName() is the lower-case name used in rong:// uris.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
