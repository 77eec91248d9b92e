package com.peltavex.swifi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peltavex.shop.entity.ApplyRefundRequestBody;
import com.peltavex.shop.entity.UserGroupRequestBody;
import com.peltavex.shop.entity.UserGroupResponseObject;
import com.peltavex.swifi.Globals;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.activity.LoginActivity;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.view.LoginInputField;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests through WebServiceIf and VolleyRequest against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the last outcome the callback saw. It is a one-element array so the anonymous callback
     * can write to it, and null means no answer has come yet.
     */
    private final String[] reply = new String[1];

    /**
     * Records the raw reply, or "error " followed by the error. A failure therefore never parses
     * as a reply, and a test can tell the two apart.
     */
    private final WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
        @Override
        public void onResponse(String response) {
            reply[0] = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            reply[0] = "error " + error;
        }
    };

    @Test
    public void signedInAppGetsTheReplyDecryptedAndParsed() {
        TestSupport.signIn(app);
        HomeActivity home = TestSupport.startHome().get();

        // The request is made from a running HomeActivity rather than the Application, as a screen
        // of the signed-in app would make it.
        WebServiceIf.getUserGroup(home, new UserGroupRequestBody(), callback);

        assertTrue(TestSupport.waitFor(() -> reply[0] != null));
        UserGroupResponseObject group = new Gson().fromJson(reply[0], UserGroupResponseObject.class);
        assertEquals("0", group.header.ret);
        assertEquals("0", group.body.flag);
    }

    @Test
    public void signatureUnderAnUnknownKeyIsRefusedAndSignsOutAndTheNextLoginsKeySigns() throws Exception {
        TestSupport.signIn(app);
        String serverKey = SharedPreferencesInfo.getTagString(app, "public_rsa_key");
        saveUnknownKey();

        WebServiceIf.getUserGroup(app, new UserGroupRequestBody(), callback);

        assertTrue(TestSupport.waitFor(() -> SharedPreferencesInfo.getTagString(app, "swifi_account").isEmpty()));
        assertEquals("", SharedPreferencesInfo.getTagString(app, "public_rsa_key"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Signing in again. The sign-in service isn't rebuilt: this queue answers the login with the stand-in's key.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((LoginInputField) activity.findViewById(R.id.loginFieldPhoneNum_login)).getEditText().setText(TestSupport.account());
        ((LoginInputField) activity.findViewById(R.id.loginFieldPsw_login)).getEditText().setText("secret");
        // the login is answered under the DES key it is sent with
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"public_rsa_key\":\"" + serverKey + "\"}}");
        // The login counts as done once the activity finishes, which needs the answer queued
        // above.
        activity.findViewById(R.id.btnLogin_login).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        TestSupport.answer(null); // the stand-in again

        // The same call that was refused now signs with the restored key, so header.ret is "0".
        WebServiceIf.getUserGroup(app, new UserGroupRequestBody(), callback);
        assertTrue(TestSupport.waitFor(() -> reply[0] != null));
        assertEquals("0", new Gson().fromJson(reply[0], UserGroupResponseObject.class).header.ret);
    }

    @Test
    public void uploadRefusedForItsKeySignsOutWithoutAnsweringTheCaller() throws Exception {
        TestSupport.signIn(app);
        saveUnknownKey();

        // applyReship goes out as an upload. On refusal it signs the user out like the plain call,
        // but it never calls the callback, so reply[0] stays null.
        WebServiceIf.applyReship(app, new HashMap<>(), new ApplyRefundRequestBody(), callback);

        assertTrue(TestSupport.waitFor(() -> SharedPreferencesInfo.getTagString(app, "swifi_account").isEmpty()));
        assertNull(reply[0]);
    }

    /** Saves a public key the stand-in has no private half of, as a key the server dropped would be. */
    private void saveUnknownKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        SharedPreferencesInfo.saveTagString(app, "public_rsa_key",
                Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        Globals.g_encrypTime = 0;
    }
}
