package com.prirara.lib.utils.bridge;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes modules callable from the JavaScript of the page in front: bind(name).register(Module)
 * exposes a new Module as the global object name. Modules reach that page through getPage().
 */
public class JsBridge {

    private static final JsBridge instance = new JsBridge();

    private WebView webView;
    private Object page;
    private final List<String> names = new ArrayList<>();

    public static JsBridge getInstance() {
        return instance;
    }

    /**
     * Later binds go to this web view; the ones already made on another stay there.
     */
    public void attach(WebView webView, Object page) {
        if (this.webView != webView) {
            names.clear();
        }
        this.webView = webView;
        this.page = page;
    }

    public Object getPage() {
        return page;
    }

    /**
     * Unbinds every name bound on the current web view.
     */
    public void clear() {
        for (String name : names) {
            webView.removeJavascriptInterface(name);
        }
        names.clear();
    }

    public Binding bind(String name) {
        return new Binding(name);
    }

    public class Binding {

        private final String name;

        Binding(String name) {
            this.name = name;
        }

        /**
         * The module is created now, so it keeps the page that is in front now.
         */
        public void register(Class<?> moduleClass) {
            Object module;
            try {
                module = moduleClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + moduleClass, e);
            }
            webView.addJavascriptInterface(module, name);
            names.add(name);
        }
    }
}
