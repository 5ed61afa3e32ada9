package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The store of the unlock passwords in "PasswordSharedPref": the number PIN, the pattern (one
 * slot for the 9-grid, picture and mixed pattern styles) and the backup password, each kept
 * apart and saved as a SHA-1 hash.
 */
public class PasswordChecker {

    private static final String KEY_NUMBER = "NUMBER_PASSWORD";
    private static final String KEY_PATTERN = "PATTERN_PASSWORD";
    private static final String KEY_BACKUP = "BACKUP_PASSWORD";

    private final SharedPreferences prefs;

    public PasswordChecker(Context context) {
        prefs = context.getSharedPreferences("PasswordSharedPref", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each cell becomes the digit row * 3 + column, in drawing order: the top row drawn left to
     * right gives "012".
     */
    public static String patternToString(List<PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (PatternCell cell : pattern) {
                sb.append(cell.getRow() * 3 + cell.getColumn());
            }
        }
        return sb.toString();
    }

    public static List<PatternCell> stringToPattern(String string) {
        List<PatternCell> pattern = new ArrayList<>();
        if (string != null) {
            for (int i = 0; i < string.length(); i++) {
                int digit = string.charAt(i) - '0';
                pattern.add(PatternCell.of(digit / 3, digit % 3));
            }
        }
        return pattern;
    }

    public void savePattern(List<PatternCell> pattern) {
        save(KEY_PATTERN, patternToString(pattern));
    }

    public boolean checkPattern(List<PatternCell> pattern) {
        return check(KEY_PATTERN, patternToString(pattern));
    }

    public void saveNumberPassword(String password) {
        save(KEY_NUMBER, password);
    }

    /**
     * Checks the number PIN.
     */
    public boolean checkPassword(String password) {
        return check(KEY_NUMBER, password);
    }

    public void saveBackupPassword(String password) {
        save(KEY_BACKUP, password);
    }

    public boolean checkBackupPassword(String password) {
        return check(KEY_BACKUP, password);
    }

    public boolean hasPatternPassword() {
        return prefs.contains(KEY_PATTERN);
    }

    public boolean hasNumberPassword() {
        return prefs.contains(KEY_NUMBER);
    }

    public boolean needsPatternSetup() {
        return !hasPatternPassword();
    }

    public boolean needsNumberSetup() {
        return !hasNumberPassword();
    }

    private void save(String key, String value) {
        prefs.edit().putString(key, hash(value)).commit();
    }

    private boolean check(String key, String value) {
        String stored = prefs.getString(key, null);
        return stored != null && stored.equals(hash(value));
    }

    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
