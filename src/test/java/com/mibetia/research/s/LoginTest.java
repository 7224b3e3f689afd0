package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;

import org.junit.Test;

public class LoginTest extends ScreenTest {

    @Test
    public void appStartShowsLoginWithSavedNameAndPrivacyBox() {
        prefs.setUserName("student01");
        prefs.setIsPrivacy(true);
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("student01", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.login_checkbox)).isChecked());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_path_acc_ll).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_path_phone_ll).getVisibility());
    }

    @Test
    public void accountLoginSavesTokenAndStudentThenOpensMain() {
        MainActivity main = login("student01", "abc123456");
        assertFalse(prefs.getAccessToken().isEmpty());
        assertEquals("e1001", prefs.getUserId());
        assertTrue(prefs.getUserInfo().contains("实验中学"));
        assertFalse(main.isFinishing());
    }
}
