package com.peltavex.swifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app side of the request protocol, read back as the server reads it (plain JDK ciphers). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCipherTest {
    @Test
    public void desKeySignedWithRsaOpensTheDesData() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String desKey = DESUtil.initDesKey();
        String signature = RSAUtil.encrypt(desKey, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String data = DESUtil.encrypt("{\"body\":{\"id\":\"免费\"}}", desKey);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String serverKey = new String(rsa.doFinal(Base64.getDecoder().decode(signature)), StandardCharsets.UTF_8);
        assertEquals(desKey, serverKey);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(serverKey), "DES"));
        assertEquals("{\"body\":{\"id\":\"免费\"}}", new String(des.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));

        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(serverKey), "DES"));
        String reply = Base64.getEncoder().encodeToString(des.doFinal("{\"header\":{\"ret\":\"0\"}}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"header\":{\"ret\":\"0\"}}", DESUtil.decrypt(reply, desKey));
    }

    @Test
    public void rsaGivesNullForABadKey() {
        assertNull(RSAUtil.encrypt("key", "not a key"));
        assertNull(RSAUtil.encrypt("key", ""));
    }
}
