/*
 * Robolectric tests of the flows that start at the login screen: email and password login,
 * automatic login from stored credentials, Facebook login, the maintenance and required-version
 * checks, registration, password recovery and the rules text. Each test builds LoginActivity
 * directly, acts on its views and checks toasts, the next started screen and the requests recorded
 * by the test server. The helper facebook waits for the start-up checks before it signs in, and
 * assertTiers checks the scoring lines in the rules text.
 */
package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void logsInWithEmailAndPasswordAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usuarioTf, "ana@exemplo.example");
        type(login, R.id.senhaTf, "errada");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password is refused by the server, and its message is shown as a toast.
        toast("Usuário e/ou senha incorretos.");

        MainActivity main = login("ana@exemplo.example", "ana123");
        assertEquals("Ana Lúcia", Global.user.getName());
        rows(main, R.id.main_games_list, 3);
        // The password travels in the body, never in a URL that logs keep.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("ana123") || r.contains("errada")));
    }

    @Test
    public void storedCredentialsLogInAgainOnReturnToTheLoginScreen() throws Exception {
        login("bruno@exemplo.example", "bruno123");
        // Clears the signed-in user, so the next login screen must sign in again from what was
        // stored.
        Global.user = null;

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen opens the home screen on its own, with no typing or click.
        next(again, MainActivity.class);
        assertEquals("bruno@exemplo.example", Global.user.getEmail());
        assertTrue(again.isFinishing());
    }

    @Test
    public void facebookLoginOpensAKnownAccountAndRegistersAnUnknownOne() throws Exception {
        facebook("fb-ana", "Ana Lúcia", "ana@exemplo.example");
        assertEquals("ana@exemplo.example", Global.user.getEmail());
        assertEquals("Ana Lúcia", Global.user.getName());
        // A known facebookId signs in to the matching account without registering a new one.
        assertFalse(server.requests.contains("POST /user"));

        facebook("fb-novo", "Davi Novo", "davi@exemplo.example");
        // An unknown id is registered first (POST /user) and is then signed in.
        assertTrue(server.requests.contains("POST /user"));
        assertEquals("davi@exemplo.example", Global.user.getEmail());
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreen() throws Exception {
        // Set before the screen is built, so the start-up maintenance check gets the maintenance
        // answer.
        server.maintenance = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ManutencaoActivity screen = next(login, ManutencaoActivity.class);
        assertEquals("O aplicativo está em manutenção. Tente novamente mais tarde.",
                text(screen, R.id.manutencao_text));
        // The login screen closes behind the maintenance screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anOlderVersionThanTheServerRequiresIsRefused() throws Exception {
        // A required version of "2.0" is above the app's own version, so login must be refused on
        // the device.
        server.requiredVersion = "2.0";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing and clicking only after the required version has been read makes the refusal
        // deterministic.
        idleUntil(() -> Global.versionRequired == 2.0f);
        type(login, R.id.usuarioTf, "ana@exemplo.example");
        type(login, R.id.senhaTf, "ana123");
        login.findViewById(R.id.loginBtn).performClick();
        toast("Atualize seu aplicativo para prosseguir.");
        // No login request was sent at all.
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("POST /login")));
    }

    @Test
    public void registersAnAccountThatCanLogInAndRefusesAnEmptyField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cadastreBtn).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_name, "Carla Souza");
        type(register, R.id.register_email, "carla@exemplo.example");
        type(register, R.id.register_city, "Maringa");
        type(register, R.id.register_password, "");
        register.findViewById(R.id.register_btn).performClick();
        toast("Preencha todos os campos.");
        // The empty password is caught before any registration request is sent.
        assertFalse(server.requests.contains("POST /user"));

        type(register, R.id.register_password, "carla123");
        register.findViewById(R.id.register_btn).performClick();
        toast("Usuário cadastrado com sucesso!");
        assertTrue(register.isFinishing());

        login("carla@exemplo.example", "carla123");
        assertEquals("Carla Souza", Global.user.getName());
    }

    @Test
    public void recoversAPasswordAndShowsTheServersRefusalForAnUnknownEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.recuperar_senha).performClick();
        RecuperarSenhaActivity recover = next(login, RecuperarSenhaActivity.class);
        type(recover, R.id.recuperar_email, "ninguem@exemplo.example");
        recover.findViewById(R.id.recuperar_btn).performClick();
        toast("Email não cadastrado.");
        assertEquals("Email não cadastrado.", text(recover, R.id.recuperar_resposta));

        type(recover, R.id.recuperar_email, "bruno@exemplo.example");
        recover.findViewById(R.id.recuperar_btn).performClick();
        toast("Uma nova senha foi enviada para o seu email.");
        assertEquals("Uma nova senha foi enviada para o seu email.", text(recover, R.id.recuperar_resposta));
        // server.outbox holds the new password generated by the reset. Logging in with it proves
        // the reset changed the stored password.
        login("bruno@exemplo.example", server.outbox.get("bruno@exemplo.example"));
    }

    @Test
    public void rulesOpenFromTermsAndFromOptions() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.termos_btn).performClick();
        assertTiers(next(login, RulesActivity.class));

        MainActivity main = login("contato@exemplo.example", "senha123");
        main.findViewById(R.id.main_opcoes_btn).performClick();
        OpcoesActivity options = next(main, OpcoesActivity.class);
        options.findViewById(R.id.regulamentacao).performClick();
        assertTiers(next(options, RulesActivity.class));
    }

    /** Signs in with the Facebook stand-in on a fresh login screen and returns the home screen it opens. */
    private MainActivity facebook(String id, String name, String email) throws Exception {
        // Logs out of any earlier Facebook session, so the button starts a new sign-in.
        LoginManager.getInstance().logOut();
        // Reset to 0 so that the wait below sees this screen's own version answer, not one left by
        // an earlier screen.
        Global.versionRequired = 0;
        // Recorded requests before this screen. The wait requires a maintenance check sent after
        // that point, which belongs to this screen.
        int checks = server.requests.size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The start-up answers have arrived (a late maintenance answer would sign in with the token).
        idleUntil(() -> Global.versionRequired > 0
                && server.requests.lastIndexOf("GET /atualizando?system=android") >= checks);
        // A short real-time pause for answers still in transit on network threads, then one more
        // turn of pending work.
        Thread.sleep(200);
        idleUntil(() -> true);
        // The token and profile are set just before the click, after the start-up checks, so the
        // click signs in as this user.
        AccessToken.setCurrentAccessToken(new AccessToken(id));
        Profile.setCurrentProfile(new Profile(id, name, email));
        login.findViewById(R.id.login_button).performClick();
        return next(login, MainActivity.class);
    }

    /**
     * Each of the seven tiers must appear as its own line "• <tier> pontos.". The points run 25,
     * 18, 15, 12, 10, 10 and 0.
     */
    private static void assertTiers(RulesActivity rules) {
        String text = text(rules, R.id.rules_text);
        for (String tier : new String[] {"Placar exato: 25", "Vencedor e gols do vencedor: 18",
                "Vencedor e saldo de gols: 15", "Vencedor e gols do perdedor: 12", "Apenas o vencedor: 10",
                "Empate acertado (com outro placar): 10", "Caso contrário: 0"}) {
            // The tier text is the assertion message, so a failure names the missing line.
            assertTrue(tier, text.contains("• " + tier + " pontos."));
        }
    }
}
