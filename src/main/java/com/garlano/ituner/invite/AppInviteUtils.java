package com.garlano.ituner.invite;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Reads the invitation id of an app invite link that opened the app: the link's
 * {@code invitation_id} query parameter (the inviting device's token).
 */
public class AppInviteUtils {

    public static final String PARAM_INVITATION_ID = "invitation_id";

    public interface InvitationIdListener {
        /** The id, or null when the app was not opened from an invite link. */
        void onInvitationId(String invitationId);
    }

    public static void getInvitationId(Context context, InvitationIdListener listener) {
        // Only an activity has a launching intent; any other context always gives null.
        Uri data = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        // isHierarchical guards getQueryParameter, which throws on opaque URIs such as mailto:.
        // The listener is called synchronously, before this method returns.
        listener.onInvitationId(data != null && data.isHierarchical() ? data.getQueryParameter(PARAM_INVITATION_ID) : null);
    }
}
