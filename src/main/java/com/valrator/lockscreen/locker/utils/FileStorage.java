package com.valrator.lockscreen.locker.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Lock screen content kept as files in the app's files directory: the plugin pattern
 * ("plugin_items", in PasswordChecker's pattern form) and the lock text ("lock_content"). The
 * password checks ask PasswordChecker.
 */
public class FileStorage {

    private final Context context;
    private final PasswordChecker passwordChecker;

    public FileStorage(Context context) {
        this.context = context;
        passwordChecker = new PasswordChecker(context);
    }

    public void savePluginItems(List<PatternCell> items) {
        write("plugin_items", PasswordChecker.patternToString(items));
    }

    public void saveLockContent(String content) {
        write("lock_content", content);
    }

    private void write(String name, String text) {
        try {
            FileCopyUtils.copyToFile(new ByteArrayInputStream(text.getBytes("UTF-8")),
                    LockerUtils.getDataPath(context, name));
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + name, e);
        }
    }

    public boolean hasNumberPassword() {
        return passwordChecker.hasNumberPassword();
    }

    public boolean hasPatternPassword() {
        return passwordChecker.hasPatternPassword();
    }
}
