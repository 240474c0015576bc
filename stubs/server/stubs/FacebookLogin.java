package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for Facebook's login service, which cannot be had here (no network; a sign-in service is not
 * rebuilt). It answers the login screen that the SDK starts (FacebookActivity) as the service does once the
 * user accepts: a new access token for one local account, granting the permissions that the request asks
 * for, returned to the activity through the SDK's own result types.
 */
public class FacebookLogin {
    public static final String USER_ID = "100000000000001";

    /** Accepts the login that the activity started last. */
    public static void accept(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new IllegalStateException("no Facebook login screen was started");
        }
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token string is a random UUID and every requested permission is granted, whereas on
        // the real service a user may decline some.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), request.getApplicationId(), USER_ID,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, new Date(), null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }
}
