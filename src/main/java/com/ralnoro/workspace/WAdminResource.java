package com.ralnoro.workspace;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts: one properties bundle per package, <code>&lt;package&gt;.messages</code>, shared by
 * every class of the package (classes read keys with other classes' prefixes).
 * {@link #getString} gives a text as it stands, {@link #messageString} formats it with
 * {@link MessageFormat} (<code>{0}</code>, <code>{1}</code>; a literal apostrophe is written
 * <code>''</code>).
 */
public class WAdminResource {
    private final ResourceBundle bundle;

    private WAdminResource(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** The bundle of the package of cls; MissingResourceException when the package has none. */
    public static WAdminResource getBundle(Class cls) {
        return new WAdminResource(ResourceBundle.getBundle(cls.getPackageName() + ".messages",
                java.util.Locale.getDefault(), cls.getClassLoader()));
    }

    /** The text of key; MissingResourceException when the bundle has no such key. */
    public String getString(String key) {
        return bundle.getString(key);
    }

    /** The text of key, or null when the bundle has no such key. */
    public String getRawString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    public String messageString(String key) {
        return MessageFormat.format(getString(key), new Object[0]);
    }

    public String messageString(String key, Object arg0) {
        return MessageFormat.format(getString(key), arg0);
    }

    public String messageString(String key, Object arg0, Object arg1) {
        return MessageFormat.format(getString(key), arg0, arg1);
    }
}
