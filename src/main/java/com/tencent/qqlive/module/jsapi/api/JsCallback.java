/*
 * Sends one native result back to a page-side JavaScript callback object, and only once. deliver
 * uses the WebViewFeature while it is alive, and otherwise the JsEvaluator. On the WebView path
 * the payload is URI-encoded, String results are quoted, and each piece becomes a javascript: URL
 * that calls callbackName.callback and is loaded into the view. On the evaluator path the raw text
 * goes to JsEvaluator.call. Results longer than chunkSize are split and sent in index order. Load
 * errors are reported to JsApiReporter instead of being thrown.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.net.Uri;
import android.util.Log;

import com.dallevex.security.hydeviceid.StringJoiner;
import com.dallevex.security.unifyid.DeviceInfo.StringBuilderFactory;
import com.tencent.qqlive.module.jsapi.export.JsApiReporter;
import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class JsCallback {
    public WeakReference<com.tencent.qqlive.module.jsapi.webview.WebViewFeature> webViewRef;
    /**
     * The constructor sets only webViewRef, so evaluatorRef stays null unless a caller assigns the
     * field directly.
     */
    public WeakReference<JsEvaluator> evaluatorRef;
    /**
     * Maximum raw characters per chunk. The constructor replaces a negative value with 131072 (128
     * * 1024), and 0 selects the single-call path in deliver.
     */
    public int chunkSize = 128 * 1024;
    /**
     * Filled by deliver; because deliver succeeds only once, the list holds the pieces of a single
     * result.
     */
    public ArrayList<JsCallbackChunk> chunks = new ArrayList<JsCallbackChunk>();
    /**
     * Starts true and is cleared by the first deliver, so any later deliver throws
     * JsCallbackException.
     */
    public boolean permanent = true;
    public String callbackName;
    public int callbackId;

    public JsCallback(com.tencent.qqlive.module.jsapi.webview.WebViewFeature webView, String name, int id, int chunkSize) {
        this.webViewRef = new WeakReference<com.tencent.qqlive.module.jsapi.webview.WebViewFeature>(webView);
        this.callbackName = name;
        this.callbackId = id;
        this.chunkSize = chunkSize;
        if (this.chunkSize < 0) {
            this.chunkSize = 128 * 1024;
        }
    }

    /**
     * Throws when both the WebView and the evaluator are gone, or on a second call. When both are
     * alive, the WebView is used.
     */
    public final void deliver(Object result) throws JsCallbackException {
        boolean useJsEvaluator = false;
        if ((null == webViewRef || null == webViewRef.get())
                && (null == evaluatorRef || null == evaluatorRef.get())) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }
        if (!permanent) {
            throw new JsCallbackException("the JsCallback isn't permanent,cannot be called more than once");
        }
        if (null == webViewRef || null == webViewRef.get()) {
            useJsEvaluator = null != evaluatorRef && null != evaluatorRef.get();
        }

        // Only the WebView path encodes, because there the payload is embedded in a javascript:
        // URL.
        boolean needEncode = !useJsEvaluator;
        boolean doubleEncode = false;
        boolean supportEvaluate = JsApiUtils.supportsEvaluateJavascript();
        // X5 cores in these version ranges get the payload encoded twice
        if (!supportEvaluate && null != webViewRef && null != webViewRef.get() && webViewRef.get().isX5Core()) {
            int version = webViewRef.get().getTbsCoreVersion();
            if ((version >= 36200 && version < 36500) || version >= 36541) {
                doubleEncode = true;
            }
        }
        StringBuilder builder = new StringBuilder();
        // Cleared before anything is sent, so a failed first delivery still makes the callback
        // unusable.
        permanent = false;
        if (chunkSize <= 0) {
            if (needEncode) {
                if (doubleEncode) {
                    builder.append(Uri.encode(Uri.encode(String.valueOf(result))));
                } else {
                    builder.append(Uri.encode(String.valueOf(result)));
                }
            } else {
                builder.append(String.valueOf(result));
            }
            String singleContent;
            // A String result is wrapped in quotes so the page receives a string literal; a
            // non-String result such as an Integer is inserted as a bare literal.
            if ((result instanceof String) && !useJsEvaluator) {
                if (needEncode) {
                    singleContent = StringBuilderFactory.newStringBuilder("\"").append(builder.toString()).
                            append("\"").
                            toString();
                } else {
                    singleContent = StringBuilderFactory.newStringBuilder("\'").append(builder.toString()).
                            append("\'").
                            toString();
                }
            } else {
                singleContent = builder.toString();
            }
            if (!useJsEvaluator) {
                // The arguments are the callback id, a constant 0, the encode flag, the content,
                // false and chunk index 0.
                String call = String.format("javascript:try {" +
                                "%s.callback(%d, %d ,%b ,%s, %b, %d" +
                                ");}catch(e){}",
                        callbackName, callbackId, 0, needEncode, singleContent, false, 0);
                try {
                    Log.i("JSAPI-CALLBACK",call);
                } catch (Exception e) {
                }
                evaluate(call);
            } else {
                invokeEvaluator(callbackName, callbackId, needEncode, singleContent);
            }
        } else {
            // split the result into pieces of at most chunkSize characters
            String callResult = String.valueOf(result);
            // Integer division plus 0.5, then rounding. For example, 300000 characters with
            // chunkSize 131072 gives 2 + 0.5, which rounds to 3 chunks: [0,131072),
            // [131072,262144) and [262144,300000). An empty string gives one empty chunk.
            int count = Math.round(callResult.length() / chunkSize + 0.5f);
            int contentLength = callResult.length();
            for (int i = 0; i < count; i++) {
                int startIndex = i * chunkSize;
                int endIndex = chunkSize * (i + 1);
                if (endIndex >= contentLength) {
                    endIndex = contentLength;
                }
                String chunkCallResult = callResult.substring(startIndex, endIndex);
                // Each chunk is encoded after the split, so chunkSize limits raw characters and
                // not the encoded length sent.
                if (needEncode) {
                    if (doubleEncode) {
                        chunkCallResult = Uri.encode(Uri.encode(chunkCallResult));
                    } else {
                        chunkCallResult = Uri.encode(chunkCallResult);
                    }
                }
                if ((result instanceof String) && !useJsEvaluator) {
                    if (needEncode) {
                        chunkCallResult = StringJoiner.join("\"", chunkCallResult, "\"");
                    } else {
                        chunkCallResult = StringJoiner.join("\'", chunkCallResult, "\'");
                    }
                }
                // The first argument is true for every chunk except the final one (i < count - 1);
                // with three chunks the flags are true, true, false.
                JsCallbackChunk chunk = new JsCallbackChunk(i < count - 1, chunkCallResult, i);
                chunks.add(chunk);
            }
            // All chunks are built before any is sent, and they go out in index order.
            for (JsCallbackChunk chunk : chunks) {
                if (useJsEvaluator) {
                    // The evaluator receives only the chunk content, without the flag or the
                    // index.
                    invokeEvaluator(callbackName, callbackId, needEncode, chunk.content.toString());
                } else {
                    String call = String.format("javascript:try {" +
                                    "%s.callback(%d, %d ,%b ,%s, %b, %d" +
                                    ");}catch(e){}",
                            callbackName, callbackId, 0, needEncode,
                            chunk.content.toString(), chunk.isLast, chunk.index);
                    try {
                        Log.i("JSAPI-CALLBACK",call);
                    } catch (Exception e) {
                    }
                    evaluate(call);
                }
            }
        }
    }

    /**
     * Loads the call into the WebView when one was ever set. The evaluator is used only when
     * webViewRef is null, and exceptions from either path are reported.
     */
    public final void evaluate(String call) {
        if (null != webViewRef) {
            com.tencent.qqlive.module.jsapi.webview.WebViewFeature webView = webViewRef.get();
            if (null != webView) {
                // Read before loading so the error tag can tell an X5 view from a system WebView.
                boolean isX5Core=webView.isX5Core();
                try {
                    webView.loadUrl(call);
                } catch (Exception e) {
                    JsApiReporter.reportCallbackError(
                            StringBuilderFactory.newStringBuilder(isX5Core ? "JsCallBack js_mttWebView_load_error:" : "JsCallBack js_webView_load_error:").
                                    append(e.toString()).
                                    toString());
                    e.printStackTrace();
                }
            }
        } else if (null != evaluatorRef) {
            JsEvaluator evaluator = evaluatorRef.get();
            if (null != evaluator) {
                try {
                    evaluator.evaluate(call);
                } catch (Exception e) {
                    JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack js_eval_load_error:").
                            append(e.toString()).
                            toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects evaluatorRef to be set, which deliver checks before calling. Exceptions from the
     * evaluator are printed but not reported.
     */
    public final void invokeEvaluator(String name, int jsConnId, boolean encode, String data) {
        JsEvaluator evaluator = evaluatorRef.get();
        if (null != evaluator) {
            try {
                evaluator.call(name, jsConnId, encode, data);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }

    public static final class JsCallbackChunk {
        public boolean isLast;
        public String content;
        public int index;

        public JsCallbackChunk(boolean isLast, String content, int index) {
            this.isLast = isLast;
            this.content = content;
            this.index = index;
        }
    }
}
