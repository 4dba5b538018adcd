/*
 * Produces the Base64 signature of an order string. The key text is Base64-decoded into PKCS8
 * bytes, turned into an RSA private key by KeyFactory, and used to sign the UTF-8 bytes of the
 * content. Any exception along the way is logged and gives null, the same result as a blank key,
 * so callers must check for null.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：用 PKCS8 格式、Base64 编码的 RSA 私钥对内容做 SHA1withRSA 签名。
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    private SignUtils() {
    }

    /**
     * 签名
     * @param content    待签名的内容
     * @param privateKey PKCS8 格式、Base64 编码的私钥
     * @return Base64 编码的签名，私钥为空或签名失败时返回 null
     */
    public static String sign(String content, String privateKey) {
        // A null content, or a null or whitespace-only key, returns before any decoding and writes
        // no log line.
        if (content == null || privateKey == null || privateKey.trim().length() == 0) {
            return null;
        }
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            // NO_WRAP keeps the signature on one line with no trailing newline, so it can be
            // appended to an order string as is.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("SignUtils", "sign failed:" + e.getMessage());
        }
        return null;
    }
}
