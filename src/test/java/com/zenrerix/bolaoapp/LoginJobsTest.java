package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void logsInWithEmailAndPasswordAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usuarioTf, "ana@exemplo.example");
        type(login, R.id.senhaTf, "errada");
        login.findViewById(R.id.loginBtn).performClick();
        toast("Usuário e/ou senha incorretos.");

        MainActivity main = login("ana@exemplo.example", "ana123");
        assertEquals("Ana Lúcia", Global.user.getName());
        rows(main, R.id.main_games_list, 3);
    }
}
