/*
 * Drives the group screens end to end against the backend that AppTestBase starts anew for each
 * test. The screens covered are the cached ranking, removing a member, cup and league bets,
 * another member's bets, messages, group options, chat and the owner-only rules. The helpers chain
 * a user's path: myGroups logs in and opens My groups, open taps a named row, and menu or pick
 * fire a toolbar item while nextController waits for the started activity and checks its class.
 * When the app offers no screen for a check, call sends a direct HTTP request with a User header.
 * calls counts logged requests by prefix, which proves when a screen was served from cache rather
 * than refetched.
 */
package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupJobsTest extends AppTestBase {

    // ---- the path a user takes to a group, and small helpers ----

    /** Logs in, taps "Meus bolões" and returns the list of the user's groups. */
    private MeusBoloesActivity myGroups(String email, String password) throws Exception {
        // login waits for the home screen to be started before returning it.
        MainActivity main = login(email, password);
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        return next(main, MeusBoloesActivity.class);
    }

    /** Taps the row of the group called {@code name} in My groups and returns the group screen. */
    private static SelectedGroupActivity open(MeusBoloesActivity meus, String name) throws Exception {
        // Rows only get view holders after a layout. So this waits for an adapter, then lets
        // rows() lay out however many items it has.
        RecyclerView list = meus.findViewById(R.id.meus_boloes_list);
        idleUntil(() -> list.getAdapter() != null);
        rows(meus, R.id.meus_boloes_list, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The first row whose name matches is tapped.
            if (rowText(list, i, R.id.name_group).equals(name)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return next(meus, SelectedGroupActivity.class);
            }
        }
        // The message carries the name, so a missing group shows which one.
        throw new AssertionError("no group " + name);
    }

    /**
     * Logs in, opens My groups and taps the named group in one step.
     */
    private SelectedGroupActivity openGroup(String email, String password, String name) throws Exception {
        return open(myGroups(email, password), name);
    }

    /** Picks an item of the activity's toolbar menu (the group's toolbar, else the action bar's). */
    private static <T extends Activity> ActivityController<T> menu(Activity a, int item, Class<T> type) throws Exception {
        // Returns the controller rather than the activity, so a test can drive its lifecycle.
        pick(a, item);
        return nextController(a, type);
    }

    private static void pick(Activity a, int item) throws Exception {
        // SelectedGroupActivity has its own toolbar. The other screens' action bar is found by
        // R.id.action_bar and used as a Toolbar.
        Toolbar bar = a.findViewById(a instanceof SelectedGroupActivity ? R.id.toolbar : R.id.action_bar);
        // The menu may be inflated only after a looper pass, so it is waited for.
        idleUntil(() -> bar.getMenu().findItem(item) != null);
        // Calls onOptionsItemSelected directly, as the framework does on a tap.
        a.onOptionsItemSelected(bar.getMenu().findItem(item));
    }

    /** Answers SIM in the confirmation dialog on screen. */
    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** One direct call to the server as {@code email} (for checks the app offers no screen for). */
    private JSONObject call(String method, String path, String email, String form) throws Exception {
        // A new connection for each call, to the same server the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        // The caller is named by a User header holding a JSON object with just the email. The
        // refusal test relies on this to act as a non-owner.
        c.setRequestProperty("User", new JSONObject().put("email", email).toString());
        // A null form sends no body, as for GET and DELETE.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on a status of 400 or more. The refusal
        // read at the end of the file therefore only parses if it comes with a lower status.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private long calls(String prefix) {
        // Holds the list's monitor while counting. Entries start with the method and path, such as
        // "GET /groupInfo".
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    // ---- Ranking ----

    @Test
    public void rankingListsMembersInScoreOrderCachesUntilTheServerMovesAndOpensAMembersBets() throws Exception {
        // Each test signs in with the email and password of a member the backend knows.
        MeusBoloesActivity meus = myGroups("ana@exemplo.example", "ana123");
        SelectedGroupActivity group = open(meus, "Bolão da Firma");
        // As the assertions read them, R.id.score_label holds the member's name and
        // R.id.name_label the points, in descending score order.
        RecyclerView list = rows(group, R.id.score_view, 3);
        assertEquals("Bruno Silva", rowText(list, 0, R.id.score_label));
        assertEquals("72 pts", rowText(list, 0, R.id.name_label));
        assertEquals("Contato Exemplo", rowText(list, 1, R.id.score_label));
        assertEquals("63 pts", rowText(list, 1, R.id.name_label));
        assertEquals("Ana Lúcia", rowText(list, 2, R.id.score_label));
        assertEquals("30 pts", rowText(list, 2, R.id.name_label));
        // The title joins the user's place and points on two lines.
        assertEquals("Você está em 3º lugar.\n30 pontos.", text(group, R.id.title_ranking));
        // The update stamp appears once the ranking is shown from the fetch, which is what the
        // cache is later checked against.
        idleUntil(() -> text(group, R.id.ultima_atualizacao).startsWith("Última atualização: "));
        // Whole seconds. The wait below uses this value so the server's next change falls in a
        // later second than the cached ranking.
        long cachedAt = System.currentTimeMillis() / 1000;
        // Exactly one fetch so far. Reopening must not add another.
        assertEquals(1, calls("GET /groupInfo"));

        // Reopened with nothing new on the server: the cached ranking, no new /groupInfo.
        group.finish();
        // Reopened from the same My groups list, the ranking comes back without a request.
        SelectedGroupActivity again = open(meus, "Bolão da Firma");
        assertEquals("Bruno Silva", rowText(rows(again, R.id.score_view, 3), 0, R.id.score_label));
        assertEquals("Você está em 3º lugar.\n30 pontos.", text(again, R.id.title_ranking));
        assertEquals(1, calls("GET /groupInfo"));

        // A result arriving a second later moves the ranking: reopening (from My groups opened
        // anew) fetches it again, and the cache then holds the new ranking.
        idleUntil(() -> System.currentTimeMillis() / 1000 > cachedAt);
        // Finishes game 1 at 0-1 on the server, which changes the scores.
        server.setResult(1, "FT", 0, 1);
        again.finish();
        // A freshly built My groups screen leads the reopen to notice the change and fetch again.
        SelectedGroupActivity moved = open(Robolectric.buildActivity(MeusBoloesActivity.class).setup().get(), "Bolão da Firma");
        // Ana moves from third with 30 to first with 55, and Bruno drops from 72 to 47.
        idleUntil(() -> text(moved, R.id.title_ranking).equals("Você está em 1º lugar.\n55 pontos."));
        list = rows(moved, R.id.score_view, 3);
        assertEquals("Ana Lúcia", rowText(list, 0, R.id.score_label));
        assertEquals("Bruno Silva", rowText(list, 1, R.id.score_label));
        assertEquals("47 pts", rowText(list, 1, R.id.name_label));
        assertEquals(2, calls("GET /groupInfo"));
        // The old My groups list now also gets the new ranking, still without a third fetch.
        SelectedGroupActivity cached = open(meus, "Bolão da Firma");
        idleUntil(() -> text(cached, R.id.title_ranking).equals("Você está em 1º lugar.\n55 pontos."));
        assertEquals(2, calls("GET /groupInfo"));

        // A tap on a member opens that member's bets.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is now Bruno, so his name titles the bets screen.
        assertEquals("Bruno Silva", next(moved, VisualizarPalpitesActivity.class).getSupportActionBar().getTitle());
    }

    // ---- Remove a member ----

    @Test
    public void ownerRemovesAMemberWithALongPress() throws Exception {
        // The owner of the group is logged in. Only the owner may remove members.
        SelectedGroupActivity group = openGroup("contato@exemplo.example", "senha123", "Bolão da Firma");
        RecyclerView list = rows(group, R.id.score_view, 3);
        assertEquals("Ana Lúcia", rowText(list, 2, R.id.score_label));
        // A held touch, as a finger gives it: the long press opens the dialog and no tap follows.
        View card = list.findViewHolderForAdapterPosition(2).itemView;
        // A real touch is used instead of performLongClick: DOWN, one second of the fake clock to
        // pass the long-press timeout, then UP. This checks that the long press does not also
        // count as a tap.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started, so the release produced no tap on the row.
        assertNull(shadowOf(group).peekNextStartedActivity());
        // Confirms the removal dialog the long press opened.
        sim();
        toast("Usuário deletado com sucesso.");
        // After the removal the app goes back to the home screen.
        next(group, MainActivity.class);
        // The removal is checked on the server itself: two members are left and Ana is not among
        // them.
        JSONArray members = call("GET", "/groupInfo?id_group=101", "contato@exemplo.example", null).getJSONArray("participants");
        assertEquals(2, members.length());
        assertFalse(members.toString().contains("ana@exemplo.example"));
    }

    // ---- Cup bets ----

    @Test
    public void cupBetsAreMergedIntoTheGamesOfEachCupGroupWithinMaxGroups() throws Exception {
        // A cup group: its ranking has two members.
        SelectedGroupActivity group = openGroup("ana@exemplo.example", "ana123", "Copa dos Amigos");
        rows(group, R.id.score_view, 2);
        // The bets page merges into these nine games, so the page is not switched before they
        // load.
        idleUntil(() -> Global.games.games.size() == 9); // the cup games the bets page merges into
        ((ViewPager) group.findViewById(R.id.selected_group_pager)).setCurrentItem(1);
        // Page 1 of the pager holds the bets list for the current cup group, starting at Grupo A.
        RecyclerView list = rows(group, R.id.palpites_view, 2);
        assertEquals("Grupo A", text(group, R.id.grupo_label));
        assertEquals("México", rowText(list, 0, R.id.name1));
        assertEquals("1", rowText(list, 0, R.id.score1));
        assertEquals("0", rowText(list, 0, R.id.score2));
        assertEquals("Coreia do Sul", rowText(list, 1, R.id.name1));
        // "_" marks a game with no bet.
        assertEquals("_", rowText(list, 1, R.id.score1));
        // data_hora shows the final score of a finished game and "- x -" otherwise.
        assertEquals("2 x 0", rowText(list, 0, R.id.data_hora)); // finished; Ana bet 1-0
        assertEquals("- x -", rowText(list, 1, R.id.data_hora));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Bet 1-0 on a 2-0 result matches the loser's 0 goals, the 12 tier of calculateScore.
        toast("(México x África do Sul) - 12 pontos");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // An unfinished game gives this toast instead of points.
        toast("Partida ainda não finalizada.");

        // Previous at A does nothing; next walks B..H, and past max_groups (7, group H) only a toast.
        long loads = calls("GET /palpite/");
        // At Grupo A, previous changes nothing and loads nothing: the /palpite/ count stays the
        // same.
        group.findViewById(R.id.prev_btn).performClick();
        assertEquals("Grupo A", text(group, R.id.grupo_label));
        assertEquals(loads, calls("GET /palpite/"));
        // Four taps on next move from A to E.
        for (int i = 0; i < 4; i++) {
            group.findViewById(R.id.next_btn).performClick();
        }
        assertEquals("Grupo E", text(group, R.id.grupo_label));
        // The same RecyclerView is reused for each group, so the earlier list reference still
        // reads E's single row once it loads.
        idleUntil(() -> "1".equals(rowText(rows(group, R.id.palpites_view, 1), 0, R.id.score1)));
        assertEquals("Inglaterra", rowText(list, 0, R.id.name1));
        assertEquals("1", rowText(list, 0, R.id.score1));
        assertEquals("1", rowText(list, 0, R.id.score2));
        // Three more taps reach H, the last group allowed.
        for (int i = 0; i < 3; i++) {
            group.findViewById(R.id.next_btn).performClick();
        }
        assertEquals("Grupo H", text(group, R.id.grupo_label));
        // Past H the label stays and only a toast appears.
        group.findViewById(R.id.next_btn).performClick();
        toast("Próximas rodadas a serem liberadas.");
        assertEquals("Grupo H", text(group, R.id.grupo_label));
    }

    // ---- League bets ----

    @Test
    public void leagueBetsShowGuessResultAndPointsFilterByRoundAndSaveAGuess() throws Exception {
        // The owner opens the league bets list from the group's menu.
        SelectedGroupActivity group = openGroup("contato@exemplo.example", "senha123", "Bolão da Firma");
        // The controller is kept so the list screen can be stopped and restarted the way the
        // system does around a child screen.
        ActivityController<PalpitesActivity> c = menu(group, R.id.action_palpites, PalpitesActivity.class);
        PalpitesActivity palpites = c.get();
        // Nine games are listed.
        RecyclerView list = rows(palpites, R.id.palpites_list, 9);
        assertEquals("Flamengo", rowText(list, 0, R.id.name1));
        assertEquals("2", rowText(list, 0, R.id.gols1));
        assertEquals("0", rowText(list, 0, R.id.gols2));
        // The list shows the result 2 x 1 beside the guess 2-0. 18 PTS is calculateScore(2, 0, 2,
        // 1).
        assertEquals("2 x 1", rowText(list, 0, R.id.resultado_label));
        assertEquals("18 PTS", rowText(list, 0, R.id.pontos_label));
        // Game 7 has no guess yet, so it shows "_".
        assertEquals("_", rowText(list, 6, R.id.gols1));

        // Game 7 (not started): a guess saved shows in the list on return.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Tapping a game opens the guess screen for it.
        InsertPalpiteActivity insert = next(palpites, InsertPalpiteActivity.class);
        // The bets list goes to the background as the guess screen covers it. The restart below
        // then reloads it.
        c.pause().stop();
        assertEquals("Flamengo", text(insert, R.id.insert_team1));
        type(insert, R.id.insert_palpite_home, "3");
        type(insert, R.id.insert_palpite_away, "1");
        insert.findViewById(R.id.insert_salvar_btn).performClick();
        // Saving finishes the guess screen once it succeeds.
        idleUntil(() -> insert.isFinishing());
        // Brings the list back to the front, and the reloaded row 6 shows 3-1.
        c.restart().start().resume();
        list = rows(palpites, R.id.palpites_list, 9);
        assertEquals("3", rowText(list, 6, R.id.gols1));
        assertEquals("1", rowText(list, 6, R.id.gols2));

        // Game 5 is LIVE: the guess is refused with the server's message.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Game 5 is already being played.
        InsertPalpiteActivity late = next(palpites, InsertPalpiteActivity.class);
        type(late, R.id.insert_palpite_home, "2");
        type(late, R.id.insert_palpite_away, "0");
        late.findViewById(R.id.insert_salvar_btn).performClick();
        // The server's refusal is shown as a toast, and the screen stays open.
        toast("Este jogo já começou. Palpite não permitido.");
        assertFalse(late.isFinishing());

        // Round filter: position 3 keeps round 3's games only.
        ((Spinner) palpites.findViewById(R.id.filtro_rodada)).setSelection(3);
        // The spinner's position 3 leaves three games, with the new 3-1 guess among them.
        list = rows(palpites, R.id.palpites_list, 3);
        assertEquals("Flamengo", rowText(list, 0, R.id.name1));
        assertEquals("3", rowText(list, 0, R.id.gols1));
        assertEquals("São Paulo", rowText(list, 2, R.id.name1));
    }

    // ---- Another member's bets ----

    @Test
    public void aRankingTapShowsThatMembersGamesAndGuesses() throws Exception {
        SelectedGroupActivity group = openGroup("contato@exemplo.example", "senha123", "Bolão da Firma");
        // Row 0 of the ranking is Bruno, the leader.
        rows(group, R.id.score_view, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        VisualizarPalpitesActivity bets = next(group, VisualizarPalpitesActivity.class);
        // The other member's screen lists the same nine games with that member's guesses.
        RecyclerView list = rows(bets, R.id.palpites_other_view, 9);
        assertEquals("Flamengo", rowText(list, 0, R.id.name1));
        assertEquals("2", rowText(list, 0, R.id.gols1));
        assertEquals("1", rowText(list, 0, R.id.gols2));
        // His 2-1 guess on the 2-1 result is exact: 25.
        assertEquals("25 PTS", rowText(list, 0, R.id.pontos_label));
        // His guess on game 7, which has not been played, is shown as well.
        assertEquals("1", rowText(list, 6, R.id.gols1));
        assertEquals("0", rowText(list, 6, R.id.gols2));
    }

    // ---- Group messages ----

    @Test
    public void groupMessagesAreListedOrTheEmptyNoteShown() throws Exception {
        // The owner has several groups, and one My groups list serves both opens below.
        MeusBoloesActivity meus = myGroups("contato@exemplo.example", "senha123");
        SelectedGroupActivity firma = open(meus, "Bolão da Firma");
        MessagesActivity messages = menu(firma, R.id.action_group_messages, MessagesActivity.class).get();
        // Bolão da Firma has one message.
        assertEquals("Inscrição", rowText(rows(messages, R.id.mensagens_view, 1), 0, R.id.message_title));
        // Finishes the first group before opening the second.
        firma.finish();
        SelectedGroupActivity fechado = open(meus, "Bolão Fechado");
        MessagesActivity none = menu(fechado, R.id.action_group_messages, MessagesActivity.class).get();
        // For a group with no messages, the note is shown in the screen's own message_title view,
        // not in a row.
        idleUntil(() -> text(none, R.id.message_title).equals("Este grupo não possui mensagens."));
    }

    // ---- Group options ----

    @Test
    public void groupOptionsShowDetailsAndAMemberLeaves() throws Exception {
        // Logs in as Ana, a member who does not own the group.
        MainActivity main = login("ana@exemplo.example", "ana123");
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        // The first open fetches the ranking and stores it.
        rows(open(next(main, MeusBoloesActivity.class), "Bolão da Firma"), R.id.score_view, 3);
        main.findViewById(R.id.main_meus_boloes_btn).performClick(); // a new list: new Group objects
        // The second My groups list gives new Group objects. The options below must still show the
        // group's details even though the ranking came from the cache.
        SelectedGroupActivity group = open(next(main, MeusBoloesActivity.class), "Bolão da Firma");
        rows(group, R.id.score_view, 3); // the ranking now comes from the cache
        GroupOptionsActivity options = menu(group, R.id.action_group_options, GroupOptionsActivity.class).get();
        assertEquals("Bolão da Firma", text(options, R.id.group_name));
        assertEquals("101", text(options, R.id.group_id));
        assertEquals("contato@exemplo.example", text(options, R.id.group_criador));
        // The group's three members, counted before Ana leaves.
        assertEquals("3", text(options, R.id.group_participantes));
        assertEquals("Público", text(options, R.id.group_tipo));

        // Ana leaves the group from its options.
        options.findViewById(R.id.sair_btn).performClick();
        sim();
        toast("Você saiu deste grupo.");
        // Leaving returns to the home screen.
        main = next(options, MainActivity.class);
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        // Ana's only remaining group is the cup group.
        RecyclerView mine = rows(next(main, MeusBoloesActivity.class), R.id.meus_boloes_list, 1);
        assertEquals("Copa dos Amigos", rowText(mine, 0, R.id.name_group));
    }

    @Test
    public void ownerSharesChangesAPrivateGroupsPasswordAndDeletesGroupsByButtonAndMenu() throws Exception {
        // The owner opens the private group to change its password and then delete groups.
        MeusBoloesActivity meus = myGroups("contato@exemplo.example", "senha123");
        SelectedGroupActivity group = open(meus, "Bolão Fechado");
        GroupOptionsActivity options = menu(group, R.id.action_group_options, GroupOptionsActivity.class).get();
        assertEquals("Bolão Fechado", text(options, R.id.group_name));
        assertEquals("103", text(options, R.id.group_id));
        // The share intent, as ShareActionProvider handed it to its (package-private) ActivityChooserModel.
        idleUntil(() -> options.findViewById(R.id.action_bar) != null
                && ((Toolbar) options.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_share) != null);
        // ActivityChooserModel is package-private, so its static get is reached by reflection.
        // With the default history file name it gives the same model ShareActionProvider fills,
        // and from that the share intent.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, options, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        // The shared text names the group.
        assertTrue(((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT).contains("Bolão Fechado"));

        // Only the owner sees this button.
        options.findViewById(R.id.alterar_senha_btn).performClick();
        ChangePasswordActivity change = next(options, ChangePasswordActivity.class);
        type(change, R.id.change_password_field, "nova-senha");
        change.findViewById(R.id.change_password_btn).performClick();
        toast("Senha alterada com sucesso.");
        // A successful change also closes the password screen.
        assertTrue(change.isFinishing());
        // Joining as Ana with the new password, sent directly, proves the change reached the
        // server.
        assertEquals("Você entrou no grupo!", call("POST", "/group/join", "ana@exemplo.example",
                "id_group=103&password=nova-senha").getString("message"));

        // Deletes the private group with the button.
        options.findViewById(R.id.deletar_btn).performClick();
        sim();
        toast("Grupo deletado com sucesso.");
        MainActivity main = next(options, MainActivity.class);
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        meus = next(main, MeusBoloesActivity.class);
        // Two groups remain after the delete.
        rows(meus, R.id.meus_boloes_list, 2);
        GroupOptionsActivity copa = menu(open(meus, "Copa dos Amigos"), R.id.action_group_options,
                GroupOptionsActivity.class).get();
        // Clears the earlier toast with the same text, so the wait below cannot match it.
        ShadowToast.reset();
        // This group is deleted through the menu item instead of the button.
        pick(copa, R.id.action_delete);
        sim();
        toast("Grupo deletado com sucesso.");
        main = next(copa, MainActivity.class);
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        // One group is left.
        assertEquals("Bolão da Firma", rowText(rows(next(main, MeusBoloesActivity.class), R.id.meus_boloes_list, 1), 0,
                R.id.name_group));
        // A new group never gets a deleted group's id (the app caches rankings by id).
        assertEquals("104", call("POST", "/group", "contato@exemplo.example", "name=Nova&league=1&password=")
                .getString("id"));
    }

    // ---- Group chat ----

    @Test
    public void groupChatListsMessagesAndShowsASentOne() throws Exception {
        // Ana, a member, opens the group options.
        SelectedGroupActivity group = openGroup("ana@exemplo.example", "ana123", "Bolão da Firma");
        GroupOptionsActivity options = menu(group, R.id.action_group_options, GroupOptionsActivity.class).get();
        // Four taps on the creator's email start nothing. The fifth opens the chat.
        for (int i = 0; i < 4; i++) {
            options.findViewById(R.id.group_criador).performClick();
        }
        // getNextStartedActivity removes what it returns, so the fifth tap's check sees only the
        // activity that tap started.
        assertNull(shadowOf(options).getNextStartedActivity());
        options.findViewById(R.id.group_criador).performClick();
        ChatActivity chat = next(options, ChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list);
        // The chat loads three messages, each written as "name: text".
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Contato Exemplo: Bem-vindos ao bolão da firma!", list.getAdapter().getItem(0));
        assertEquals("Bruno Silva: Este ano o prêmio é meu.", list.getAdapter().getItem(2));
        type(chat, R.id.chat_text, "Vamos com tudo!");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // The sent message is added as the fourth item, under Ana's name, and the text field is
        // cleared.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Ana Lúcia: Vamos com tudo!", list.getAdapter().getItem(3));
        assertEquals("", text(chat, R.id.chat_text));
    }

    // ---- Rules: only the owner deletes a group or removes members ----

    @Test
    public void aNonOwnerIsOfferedNoOwnerActionsAndTheServerRefusesThem() throws Exception {
        // Ana is not the owner of Bolão da Firma.
        SelectedGroupActivity group = openGroup("ana@exemplo.example", "ana123", "Bolão da Firma");
        RecyclerView list = rows(group, R.id.score_view, 3);
        // A non-owner's long press opens no removal dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        GroupOptionsActivity options = menu(group, R.id.action_group_options, GroupOptionsActivity.class).get();
        // The owner-only buttons are hidden.
        assertEquals(View.GONE, options.findViewById(R.id.deletar_btn).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.alterar_senha_btn).getVisibility());
        Toolbar bar = options.findViewById(R.id.action_bar);
        // The delete menu item exists once the menu is inflated, but it is not visible.
        idleUntil(() -> bar.getMenu().findItem(R.id.action_delete) != null);
        assertFalse(bar.getMenu().findItem(R.id.action_delete).isVisible());
        // Even when sent directly, the server refuses a delete from a non-owner.
        JSONObject refusal = call("DELETE", "/group/101", "ana@exemplo.example", null);
        assertEquals("Apenas o dono do grupo pode deletar o grupo.", refusal.getJSONObject("error").getString("message"));
    }
}
