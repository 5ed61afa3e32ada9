package com.valrator.lockscreen.locker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordCheckerTest {

    @Test
    public void numberPasswordIsCheckedAfterSaving() {
        PasswordChecker checker = new PasswordChecker(RuntimeEnvironment.getApplication());
        assertTrue(checker.needsNumberSetup());
        assertFalse(checker.checkPassword("1234"));

        checker.saveNumberPassword("1234");

        assertTrue(checker.hasNumberPassword());
        assertTrue(checker.checkPassword("1234"));
        assertFalse(checker.checkPassword("4321"));
        assertTrue(new PasswordChecker(RuntimeEnvironment.getApplication()).checkPassword("1234"));
    }

    @Test
    public void patternIsSavedFromItsStringFormAndCheckedAsDrawn() {
        PasswordChecker checker = new PasswordChecker(RuntimeEnvironment.getApplication());
        List<PatternCell> drawn = Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 1), PatternCell.of(2, 2), PatternCell.of(2, 1));
        String first = PasswordChecker.patternToString(drawn);
        assertEquals("0487", first);

        // The setup screens keep the first drawing as a string and save it back as cells.
        checker.savePattern(PasswordChecker.stringToPattern(first));

        assertTrue(checker.hasPatternPassword());
        assertFalse(checker.needsPatternSetup());
        assertTrue(checker.checkPattern(drawn));
        assertFalse(checker.checkPattern(drawn.subList(0, 3)));
        assertFalse(checker.hasNumberPassword());
    }

    @Test
    public void backupPasswordIsKeptApartFromThePin() {
        PasswordChecker checker = new PasswordChecker(RuntimeEnvironment.getApplication());
        checker.saveNumberPassword("2580");
        checker.saveBackupPassword("river42");

        assertTrue(checker.checkBackupPassword("river42"));
        assertFalse(checker.checkBackupPassword("2580"));
        assertFalse(checker.checkPassword("river42"));
        assertTrue(checker.checkPassword("2580"));
    }
}
