/*
 * An OkHttp interceptor that adds common parameters, the app key and an uppercase MD5 signature to
 * outgoing requests. For GET, the common parameters, then appKey, are appended to the query, and
 * sign is computed over the first value of each query parameter. Form bodies get the common
 * parameters as extra fields and no signature. Other bodies are parsed as JSON, given a nested
 * commonParam map plus appKey and sign, and re-sent as JSON. The signature joins non-empty values
 * in ascending key order, recursing into nested maps, then appends the app secret before hashing.
 */
package com.privetra.net;

import android.text.TextUtils;

import com.privetra.common.util.JsonUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.track.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import org.json.JSONException;

/**
 * request interceptor.
 */
public class SignInterceptor implements Interceptor {

    /**
     * Content type used for rewritten JSON bodies.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if ("GET".equals(request.method())) {
            String path = request.url().toString();
            // Uses '?' or '&' as the first separator, depending on whether the URL already has a
            // key=value pair.
            String queryStr = buildQueryString(hasQuery(path));
            path = path + queryStr;

            final Request.Builder builder = request.newBuilder();
            // Example: with common params a=1 and app key k, .../list?x=2 becomes
            // .../list?x=2&a=1&appKey=k&sign=… The sign hashes "1k2" plus the secret, because the
            // keys sort as a, appKey, x.
            builder.get().url(signUrl(path));
            return proceed(chain, builder.build());
        }

        final Map commonParam = NetConfig.getCommonParams();
        final FormBody.Builder bodyBuilder = new FormBody.Builder();
        final RequestBody body = request.body();
        // A non-GET request with no body passes through with no common params and no signature.
        if (body == null) {
            return proceed(chain, request);
        }
        // Form requests are rebuilt with the original fields first and the common params after
        // them. No appKey or sign is added on this path.
        if (body instanceof FormBody) {
            // copy the form params and append the common params.
            final FormBody formBody = (FormBody) body;
            int size = formBody.size();
            for (int i = 0; i < size; i++) {
                bodyBuilder.add(formBody.name(i), formBody.value(i));
            }
            for (Object key : commonParam.keySet()) {
                bodyBuilder.add(key.toString(), commonParam.get(key).toString());
            }
            return proceed(chain, request.newBuilder().url(request.url().toString()).method(request.method(), bodyBuilder.build()).build());
        }

        // let's override the params to embed a commonParam field and sign.
        final Buffer sink = new Buffer();
        // Serializes the body into memory and decodes it as UTF-8 so it can be parsed and
        // replaced.
        body.writeTo(sink);
        final String oldJson = sink.readUtf8();
        try {
            // Common params are nested under commonParam rather than merged at the top level.
            // canonicalize recurses into that map when signing.
            Map<String, Object> paramsMap = JsonUtil.parseJsonObject(oldJson);
            paramsMap.put("commonParam", commonParam);
            final String newJson = PersistUtil.gson.toJson(signParams(paramsMap));
            request = request.newBuilder().method(request.method(), RequestBody.create(JSON_TYPE, newJson)).build();
        } catch (JSONException e) {
            Logger.log("JoeyFui", "", e);
            // Fallback when JsonUtil throws JSONException: Gson parses the same text into an
            // untyped HashMap, which holds numbers as Double.
            HashMap<String, Object> paramsMap = PersistUtil.gson.fromJson(oldJson, HashMap.class);
            paramsMap.put("commonParam", commonParam);
            final String newJson = PersistUtil.gson.toJson(signParams(paramsMap));
            request = request.newBuilder().method(request.method(), RequestBody.create(JSON_TYPE, newJson)).build();
        }
        return proceed(chain, request);
    }

    private Response proceed(Interceptor.Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    // ------------------------------------ sign method ------------------------------------

    public static String buildQueryString(boolean hasQuery) {
        final LinkedHashMap<String, String> commonParams = NetConfig.getCommonParams();
        // The LinkedHashMap copy keeps the provider's insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>(commonParams);
        StringBuilder sb = new StringBuilder();
        boolean noQuery = !hasQuery;
        for (Object key : params.keySet()) {
            sb.append(noQuery ? '?' : '&').append(key).append('=').append(params.get(key));
            noQuery = false;
        }
        return sb.toString();
    }

    /**
     * True only when the URL has '?' followed by a key and '='; the value may be empty. A bare '?'
     * or '?flag' counts as no query, so the fragment then starts with '?'.
     */
    public static boolean hasQuery(String path) {
        String query = extractQuery(path);
        return !TextUtils.isEmpty(query);
    }

    private static String extractQuery(String path) {
        // Matches only the first ?key=value pair, stopping at & or #.
        String paramPattern = "\\?([^=&#]+)\\=[^&#]*";
        Pattern p = Pattern.compile(paramPattern);
        String queryStr = null;
        Matcher matcher = p.matcher(path);
        if (matcher.find()) {
            queryStr = matcher.group();
        }
        return queryStr;
    }

    /**
     * Mutates and returns the same map. appKey is added before signing, so the signature covers
     * it, and canonicalize skips the sign key itself.
     */
    private Map<String, Object> signParams(Map<String, Object> paramsMap) {
        if (paramsMap == null) {
            return null;
        }
        // add appKey
        paramsMap.put("appKey", NetConfig.getAppKey());
        // add sign
        paramsMap.put("sign", sign(paramsMap, NetConfig.getAppSecret()));
        return paramsMap;
    }

    /**
     * Assumes path already contains a '?', because appKey is appended with '&'. Then it signs the
     * first value of each query parameter, appKey included, and appends the result.
     */
    private String signUrl(String path) {
        String params = path;
        // add appKey
        params = params + "&appKey=" + NetConfig.getAppKey();

        // add sign
        Map<String, Object> map = parseQueryFirstValues(params);
        String sign = sign(map, NetConfig.getAppSecret());
        params = params + "&sign=" + sign;
        return params;
    }

    /**
     * Hashes the canonical string plus appSecret with MD5 as UTF-8 and hex-encodes the digest in
     * uppercase. For example, values 1, k, 2 with secret s hash the text "1k2s".
     */
    private static String sign(Map<String, Object> paramMap, String appSecret) {
        // 1、拼装字符串：所有参数值按参数名升序排列后拼接，再加上appSecret，嵌套的对象内部参数也需要升序排列
        String paramStr = canonicalize(paramMap);
        StringBuilder signStrBuilder = new StringBuilder(paramStr).append(appSecret);
        // 2、MD5
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] md5Bytes = new byte[0];
        try {
            md5Bytes = md.digest(signStrBuilder.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 3、十六进制字符串小写
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            int val = md5Byte & 0xFF;
            // OR-ing with 0x100 always gives three hex digits, so substring(1,3) keeps a
            // zero-padded pair. For example, byte 0x0A gives "10a", which becomes "0a".
            hexValue.append(Integer.toHexString(val | 0x100).substring(1, 3));
        }
        // 4、 统一编码大写
        return hexValue.toString().toUpperCase();
    }

    /**
     * Keys are sorted in case-sensitive String order, so uppercase comes before lowercase, but
     * only the values go into the string. The sign key, null values and values empty after trim
     * are skipped. Nested maps contribute their own canonical string, and any other value uses
     * String.valueOf.
     */
    private static String canonicalize(Map<String, Object> paramMap) {
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = paramMap.keySet();
        String[] sortedKeySet = keySet.toArray(new String[keySet.size()]);
        Arrays.sort(sortedKeySet);
        for (String key : sortedKeySet) {
            // 去除sign参与签名
            if ("sign".equals(key)) {
                continue;
            }

            Object value = paramMap.get(key);
            if (value == null) {
                continue;
            }
            String canonicalizedValue;
            if (value instanceof Map) {
                canonicalizedValue = canonicalize((Map<String, Object>) value);
            } else {
                canonicalizedValue = String.valueOf(value).trim();
            }
            if (canonicalizedValue.length() <= 0) {
                continue;
            }

            sb.append(canonicalizedValue);
        }
        return sb.toString();
    }

    /**
     * Keeps only the first value of a repeated parameter. For example, ?a=1&a=2 signs a as 1.
     */
    private static Map<String, Object> parseQueryFirstValues(String query) {
        Map<String, List<String>> multimap = parseQueryAll(query);
        Map<String, Object> map = new HashMap<>();
        for (String key : multimap.keySet()) {
            List<String> value = multimap.get(key);
            if (value == null || value.isEmpty()) {
                continue;
            }
            map.put(key, value.get(0));
        }
        return map;
    }

    private static Map<String, List<String>> parseQueryAll(String query) {
        try {
            Map<String, List<String>> params = new HashMap<>();
            // Reads only the text after the first '?'. With no '?', the map stays empty.
            String[] pairs = query.split("\\?");
            if (pairs.length > 1) {
                String[] querys = pairs[1].split("&");
                String[] kv;
                for (String query1 : querys) {
                    // The limit of 2 keeps any '=' inside the value. A pair with no '=' maps its
                    // key to an empty string.
                    kv = query1.split("=", 2);
                    // URLDecoder turns '+' into a space and decodes %xx sequences as UTF-8.
                    String name = URLDecoder.decode(kv[0], "UTF-8");
                    String value = "";
                    if (kv.length > 1) {
                        value = URLDecoder.decode(kv[1], "UTF-8");
                    }
                    List<String> values = params.get(name);
                    if (values == null) {
                        values = new ArrayList<>();
                        params.put(name, values);
                    }
                    values.add(value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice.
            throw new AssertionError(e);
        }
    }

}
