package com.valrator.lockscreen.locker.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockBackupTest {

    @Test
    public void entriesOutsideFourToTwelveCharactersAndDifferentConfirmationsAreRefused() {
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
        ChooseLockBackup backup = Robolectric.buildActivity(ChooseLockBackup.class).setup().get();
        TextView entry = (TextView) backup.findViewById(R.id.password_entry);
        TextView header = (TextView) backup.findViewById(R.id.headerText);
        TextView ok = (TextView) backup.findViewById(R.id.positive_button);

        entry.setText("abc");
        assertFalse(ok.isEnabled());
        assertEquals(backup.getString(R.string.lockbackup_too_short, 4), header.getText().toString());
        entry.setText("abcdefghijklm");
        assertFalse(ok.isEnabled());
        entry.setText("abcd");
        assertTrue(ok.isEnabled());
        ok.performClick();

        entry.setText("abce");
        ok.performClick();
        assertEquals(backup.getString(R.string.lockbackup_confirm_passwords_dont_match), header.getText().toString());
        assertFalse(new PasswordChecker(backup).checkBackupPassword("abce"));
        assertFalse(new PasswordChecker(backup).checkBackupPassword("abcd"));
    }
}
