/*
 * Robolectric tests that drive the home screen and each screen it opens. Each test logs in as a
 * known user, then checks list rows, toasts, whether screens finish, and the request lines that
 * the test server records in server.requests. Most waits go through idleUntil on a visible
 * condition rather than a fixed delay. The private helpers count recorded requests, read whether a
 * message row is bold, count Volley dispatcher threads and wait for the start-up options load.
 * Some tests change shared settings first (server.options, Global.host, the s3stub.root system
 * property) before opening the screens that read them.
 */
package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Relies on AppTestBase for server, login and the wait, typing and row helpers. The names, group
 * ids and counts expected below are fixed by the data the test server starts with for the users
 * ana, bruno and contato.
 */
public class HomeJobsTest extends AppTestBase {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards. The photo tests
     * use it as the upload root, so a bucket folder left by one test never shows up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts recorded lines that equal the request exactly, such as "GET /live-games"; a line
     * carrying a query string would not match. The stream runs while holding the list's monitor,
     * so a writer that synchronizes on the same list cannot change it mid-count.
     */
    private int count(String request) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(request::equals).count();
        }
    }

    /**
     * Precondition: the row must currently be bound, because findViewHolderForAdapterPosition
     * gives null for an unbound position and this line would then throw. Only a plain BOLD style
     * counts, so a BOLD_ITALIC title would read as not bold.
     */
    private static boolean bold(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.message_title))
                .getTypeface().getStyle() == Typeface.BOLD;
    }

    /**
     * Volley's NetworkDispatcher extends Thread, and every RequestQueue that is started runs its
     * own set of them. An unchanged count across polls therefore shows that no extra queue was
     * started.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The home screen is shown for a moment: Funcs.loadOptions has applied /options (it then asks the version). */
    private void optionsLoaded() throws Exception {
        idleUntil(() -> server.requests.contains("GET /lastVersionRequired"));
    }

    @Test
    public void homeListsTheLiveGamesAndEachButtonOpensItsScreen() throws Exception {
        MainActivity main = login("ana@exemplo.example", "ana123");
        // The home list is expected to hold all three games, including the one the live screen
        // below leaves out.
        RecyclerView list = rows(main, R.id.main_games_list, 3);
        assertEquals("Palmeiras x Corinthians", rowText(list, 0, R.id.name1) + " x " + rowText(list, 0, R.id.name2));
        assertEquals("São Paulo x Grêmio", rowText(list, 1, R.id.name1) + " x " + rowText(list, 1, R.id.name2));
        assertEquals("Internacional x Flamengo", rowText(list, 2, R.id.name1) + " x " + rowText(list, 2, R.id.name2));

        // buttons and screens are parallel arrays: the click at index i must start screens[i]. A
        // new button needs its screen at the same index, or every later pairing shifts.
        int[] buttons = {R.id.main_meus_boloes_btn, R.id.main_criar_btn, R.id.main_buscar_btn, R.id.main_live_btn,
                R.id.main_vantagens_btn, R.id.main_mensagens_btn, R.id.main_opcoes_btn};
        Class<?>[] screens = {MeusBoloesActivity.class, CriarGrupoActivity.class, BuscaActivity.class,
                LiveGamesActivity.class, AdsActivity.class, GlobalMessageActivity.class, OpcoesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns. Each iteration therefore reads
            // the activity started by its own click. A click that starts nothing gives null here
            // and fails with a NullPointerException.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myGroupsListsTheCallersGroupsAndATapOpensTheGroup() throws Exception {
        MainActivity main = login("ana@exemplo.example", "ana123");
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        MeusBoloesActivity groups = next(main, MeusBoloesActivity.class);
        RecyclerView list = rows(groups, R.id.meus_boloes_list, 2);
        assertEquals("Bolão da Firma", rowText(list, 0, R.id.name_group));
        assertEquals("Brasileirão", rowText(list, 0, R.id.campeonato_group));
        assertEquals("Copa dos Amigos", rowText(list, 1, R.id.name_group));
        assertEquals("Copa do Mundo", rowText(list, 1, R.id.campeonato_group));

        // Row 1 is "Copa dos Amigos", whose id "102" also appears as "(102)" in the search test.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        next(groups, SelectedGroupActivity.class);
        assertEquals("102", Global.selectedGroup.getId());
    }

    @Test
    public void createsAGroupWithAnUploadedPhotoThatThenIsAmongMyGroups() throws Exception {
        // Points the s3stub.root property at this test's temporary folder. The uploaded photo is
        // then looked for as a file under bolaoapp-bucket inside that folder.
        System.setProperty("s3stub.root", tmp.getRoot().getPath());
        MainActivity main = login("contato@exemplo.example", "senha123");
        main.findViewById(R.id.main_criar_btn).performClick();
        CriarGrupoActivity criar = next(main, CriarGrupoActivity.class);
        Spinner spinner = criar.findViewById(R.id.campeonato_bolao);
        idleUntil(() -> spinner.getAdapter() != null);
        // Two leagues are offered. Selecting index 1 picks "Copa do Mundo", which is what the new
        // group's row must show at the end.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Brasileirão", spinner.getAdapter().getItem(0));
        assertEquals("Copa do Mundo", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        type(criar, R.id.nome_campeonato, "Bolão da Família");

        // The photo picker answers with a small PNG.
        Uri photo = Uri.parse("content://fotos/1");
        // registerInputStream hands out this single stream. This flow needs the photo read only
        // once, unlike the offline case below, which registers a supplier.
        shadowOf(criar.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")));
        criar.findViewById(R.id.colocarFoto).performClick();
        Intent pick;
        // Skips any other activity started for a result until the gallery's ACTION_GET_CONTENT
        // request is found. If none is left, getNextStartedActivityForResult gives null and
        // reading .intent throws.
        do {
            pick = shadowOf(criar).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        // Answers the picker request as if the user had chosen the registered photo.
        shadowOf(criar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        File bucket = new File(tmp.getRoot(), "bolaoapp-bucket");
        // The button reads "Prosseguir" before and after the upload: the screen's URL tells it is done.
        idleUntil(() -> !criar.imageGroupUrl.isEmpty());
        assertEquals("Prosseguir", text(criar, R.id.registerGroupBtn));

        criar.findViewById(R.id.registerGroupBtn).performClick();
        toast("Grupo criado com sucesso!");
        // A successful creation closes the create screen.
        assertTrue(criar.isFinishing());

        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        MeusBoloesActivity groups = next(main, MeusBoloesActivity.class);
        // contato now has four groups, and the new one is expected last, at index 3.
        RecyclerView list = rows(groups, R.id.meus_boloes_list, 4);
        assertEquals("Bolão da Família", rowText(list, 3, R.id.name_group));
        assertEquals("Copa do Mundo", rowText(list, 3, R.id.campeonato_group));
        // bucket.list()[0] assumes the upload left exactly one file. The group's image must be the
        // public bucket URL followed by that file's name.
        assertEquals("https://s3-sa-east-1.amazonaws.com/bolaoapp-bucket/" + bucket.list()[0],
                groups.groupsList.get(3).getImage());
    }

    @Test
    public void createGroupChecksTheNameAndThePasswordOfAPrivateGroup() throws Exception {
        MainActivity main = login("contato@exemplo.example", "senha123");
        main.findViewById(R.id.main_criar_btn).performClick();
        CriarGrupoActivity criar = next(main, CriarGrupoActivity.class);
        idleUntil(() -> ((Spinner) criar.findViewById(R.id.campeonato_bolao)).getAdapter() != null);
        View criarBtn = criar.findViewById(R.id.registerGroupBtn);

        // The checks run in order (empty name, then length, then password), and each click shows
        // only the first failing rule.
        criarBtn.performClick();
        toast("Nome do bolão é obrigatório.");
        // A 36-character name is refused. The 35-character name on the next step gets past the
        // length check and reaches the password rule, so 35 is the longest accepted length.
        type(criar, R.id.nome_campeonato, "123456789012345678901234567890123456");
        criarBtn.performClick();
        toast("Nome do bolão deve ter menos de 35 caracteres.");
        type(criar, R.id.nome_campeonato, "12345678901234567890123456789012345");
        // Turning the switch on makes the group private. With the password field still empty, the
        // next click is refused.
        criar.findViewById(R.id.senha_switch).performClick();
        criarBtn.performClick();
        toast("Senha é obrigatória para bolões privados.");
        // All three refusals happen on the device: the button stays usable and no POST /group was
        // ever sent.
        assertTrue(criarBtn.isEnabled());
        assertFalse(server.requests.contains("POST /group"));

        // No server answers, so no league list: the password switch still works. The gallery refuses
        // its copy of a picked photo (storage permission denied): the photo is still shown.
        System.setProperty("s3stub.root", tmp.getRoot().getPath());
        // Nothing listens on port 1 of the loopback address, so every request from the next screen
        // fails, including the league list.
        Global.host = "http://127.0.0.1:1";
        main.findViewById(R.id.main_criar_btn).performClick();
        CriarGrupoActivity offline = next(main, CriarGrupoActivity.class);
        offline.findViewById(R.id.senha_switch).performClick();
        // The switch enables the password field even though the league spinner never got data.
        assertTrue(offline.findViewById(R.id.senha_bolao_criar).isEnabled());
        Uri photo = Uri.parse("content://fotos/2");
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        ShadowContentResolver resolver = shadowOf(offline.getContentResolver());
        // A supplier gives a new stream each time the URI is opened, so the photo can be read more
        // than once.
        resolver.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        // Robolectric's shadow increments this id before each insert. The app's first MediaStore
        // insert is therefore expected to return the .../1 URI registered next.
        resolver.setNextDatabaseIdForInserts(0);
        // Opening that URI for writing throws, which is the failure the copy must survive.
        resolver.registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> {
            throw new SecurityException("WRITE_EXTERNAL_STORAGE");
        });
        offline.findViewById(R.id.colocarFoto).performClick();
        Intent pick;
        do {
            pick = shadowOf(offline).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        shadowOf(offline).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Checks that a bitmap is actually shown. The casts fail if the drawable is missing or is
        // not a BitmapDrawable.
        assertNotNull(((BitmapDrawable) ((ImageView) offline.findViewById(R.id.imageView10)).getDrawable()).getBitmap());
    }

    @Test
    public void searchesJoinsAnOpenGroupAndAPrivateOneOnlyWithItsPassword() throws Exception {
        MainActivity main = login("bruno@exemplo.example", "bruno123");
        main.findViewById(R.id.main_buscar_btn).performClick();
        BuscaActivity busca = next(main, BuscaActivity.class);
        // Before any search the screen lists three groups. The search for "copa" then narrows it
        // to one.
        rows(busca, R.id.busca_view, 3);
        type(busca, R.id.buscar_text, "copa");
        busca.findViewById(R.id.button_busca).performClick();
        RecyclerView list = rows(busca, R.id.busca_view, 1);
        assertEquals("Copa dos Amigos", rowText(list, 0, R.id.name_group_busca));
        // The subtitle shows the group id in parentheses.
        assertEquals("(102)", rowText(list, 0, R.id.subTitle_busca));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        JoinActivity join = next(busca, JoinActivity.class);
        assertEquals("Copa dos Amigos", text(join, R.id.join_group_name));
        // An open group hides the password field, and joining it needs no password.
        assertEquals(View.GONE, join.findViewById(R.id.join_password).getVisibility());
        join.findViewById(R.id.join_btn).performClick();
        toast("Você entrou no grupo!");
        assertTrue(join.isFinishing());

        // The same search screen is reused once the join screen has finished.
        type(busca, R.id.buscar_text, "Fechado");
        busca.findViewById(R.id.button_busca).performClick();
        // The list already has one row from the previous search. Waiting for the row count alone
        // could pass on stale data, so the wait is on the first row's name.
        idleUntil(() -> "Bolão Fechado".equals(rowText(rows(busca, R.id.busca_view, 1), 0, R.id.name_group_busca)));
        ((RecyclerView) busca.findViewById(R.id.busca_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        join = next(busca, JoinActivity.class);
        assertEquals(View.VISIBLE, join.findViewById(R.id.join_password).getVisibility());
        type(join, R.id.join_password, "errada");
        join.findViewById(R.id.join_btn).performClick();
        toast("Senha incorreta.");
        // A wrong password keeps the join screen open for another try.
        assertFalse(join.isFinishing());
        type(join, R.id.join_password, "segredo");
        join.findViewById(R.id.join_btn).performClick();
        toast("Você entrou no grupo!");
        assertTrue(join.isFinishing());

        // Three rows: bruno's earlier groups plus the two joined in this test.
        main.findViewById(R.id.main_meus_boloes_btn).performClick();
        rows(next(main, MeusBoloesActivity.class), R.id.meus_boloes_list, 3);
    }

    @Test
    public void liveGamesShowsOnlyLiveAndHalfTimeGamesAndPollsWhileInFront() throws Exception {
        MainActivity main = login("ana@exemplo.example", "ana123");
        main.findViewById(R.id.main_live_btn).performClick();
        ActivityController<LiveGamesActivity> live = nextController(main, LiveGamesActivity.class);
        RecyclerView list = rows(live.get(), R.id.liveGamesRV, 2);
        assertEquals("São Paulo x Grêmio", rowText(list, 0, R.id.name1) + " x " + rowText(list, 0, R.id.name2));
        // The status cell text keeps a space on each side of the label.
        assertEquals(" AO VIVO ", rowText(list, 0, R.id.horario));
        assertEquals("Internacional x Flamengo", rowText(list, 1, R.id.name1) + " x " + rowText(list, 1, R.id.name2));
        assertEquals(" INTERVALO ", rowText(list, 1, R.id.horario));
        // Snapshot of the fetches made so far. The later checks compare against this number, so
        // none depend on how many polls the first start made.
        int asked = count("GET /live-games");

        live.pause();
        // Gives pending work a turn before checking that the paused screen sent no further
        // request.
        idleUntil(() -> true);
        assertEquals(asked, count("GET /live-games"));
        // The minute's polling runs on a real-time java.util.Timer: a paused screen's timer is cancelled
        // (a cancelled Timer refuses new tasks).
        assertThrows(IllegalStateException.class, () -> live.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        live.resume();
        // Resuming fetches exactly once at once, without waiting for the next minute.
        idleUntil(() -> count("GET /live-games") == asked + 1);
        rows(live.get(), R.id.liveGamesRV, 2);
        // Each poll goes through the app's one request queue: no new Volley threads are left behind.
        long threads = volleyThreads();
        live.pause().resume();
        idleUntil(() -> count("GET /live-games") == asked + 2);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void advantagesListsTheAdsOfTheUsersCity() throws Exception {
        MainActivity main = login("ana@exemplo.example", "ana123");
        // Waits until the home screen has applied /options before the ads screen opens, since the
        // next test shows that list_ads_status decides whether ads are listed.
        optionsLoaded();
        main.findViewById(R.id.main_vantagens_btn).performClick();
        AdsActivity ads = next(main, AdsActivity.class);
        RecyclerView list = rows(ads, R.id.ads_view, 2);
        assertEquals("Bar do Torcedor", rowText(list, 0, R.id.name_place));
        assertEquals("Pizzaria Gol de Placa", rowText(list, 1, R.id.name_place));
        // With ads listed, the "coming soon" panel is hidden.
        assertEquals(View.GONE, ads.findViewById(R.id.coming_soon_layout).getVisibility());

        // A download that ends after its row was bound to another ad is dropped: the row keeps the other ad's image.
        AdsAdapter.ViewHolder row = (AdsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        idleUntil(() -> row.imageAdd.getDrawable() != null);
        // The first ad image's top-left pixel serves as its fingerprint. The test assumes the two
        // ad images differ at that pixel.
        int firstImage = ((BitmapDrawable) row.imageAdd.getDrawable()).getBitmap().getPixel(0, 0);
        List<Runnable> downloads = new ArrayList<>();
        // From here AsyncTask work is collected in the list instead of run, so the test decides
        // the order in which the image downloads finish.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ((AdsAdapter) list.getAdapter()).bindViewHolder(row, 0);
        ((AdsAdapter) list.getAdapter()).bindViewHolder(row, 1);
        // Runs the downloads in reverse: ad 1's image arrives first and ad 0's stale image arrives
        // last. Without the stale check, the row would end on the first image.
        for (int i = downloads.size() - 1; i >= 0; i--) {
            downloads.get(i).run();
        }
        idleUntil(() -> true);
        assertNotEquals(firstImage, ((BitmapDrawable) row.imageAdd.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void advantagesStayComingSoonWhileTheListIsOff() throws Exception {
        // Turns the ads list off before login, so every options load in this test reports it off.
        server.options.put("list_ads_status", 0);
        MainActivity main = login("ana@exemplo.example", "ana123");
        optionsLoaded();
        main.findViewById(R.id.main_vantagens_btn).performClick();
        AdsActivity ads = next(main, AdsActivity.class);
        // Two version requests mean the ads screen's own options load has also finished; the first
        // came from the home screen.
        idleUntil(() -> count("GET /lastVersionRequired") == 2);
        assertEquals(View.VISIBLE, ads.findViewById(R.id.coming_soon_layout).getVisibility());
        // No adapter is set and no search is sent while the list is off.
        assertNull(((RecyclerView) ads.findViewById(R.id.ads_view)).getAdapter());
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("GET /searchads")));
    }

    @Test
    public void messagesShowUnreadInBoldAndAReadOneTurnsNormalOnReturn() throws Exception {
        MainActivity main = login("ana@exemplo.example", "ana123");
        main.findViewById(R.id.main_mensagens_btn).performClick();
        ActivityController<GlobalMessageActivity> messages = nextController(main, GlobalMessageActivity.class);
        RecyclerView list = rows(messages.get(), R.id.global_message_view, 2);
        assertEquals("Bem-vindo ao Bolão!", rowText(list, 0, R.id.message_title));
        // Message 0 is already read by ana, and message 1 is unread, so it shows bold.
        assertFalse(bold(list, 0));
        assertEquals("Rodada 3 liberada", rowText(list, 1, R.id.message_title));
        assertTrue(bold(list, 1));
        // A holder bound to the unread message and then recycled for the read one shows it normal.
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        // A fresh holder, bound first to the bold row and then to the read one. Both the title and
        // the subtitle must be reset to normal, not left bold from the earlier bind.
        MessagesAdapter.ViewHolder recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 0);
        assertEquals(Typeface.NORMAL, recycled.mTitle.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, recycled.subTitle.getTypeface().getStyle());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Pauses and stops the list screen, as happens when the message screen covers it, so its
        // return below runs the full restart path.
        messages.pause().stop();
        SingleMessageActivity single = next(messages.get(), SingleMessageActivity.class);
        assertEquals("Rodada 3 liberada", text(single, R.id.single_message_title));
        // Waits until the app has marked the opened message as read before leaving it.
        idleUntil(() -> Global.currentMessage.getIsRead());
        single.finish();
        // The old adapter is kept so the wait below can tell when the list has been rebuilt on
        // return.
        RecyclerView.Adapter<?> before = list.getAdapter();
        messages.restart().start().resume();
        // A new adapter instance shows that the screen reloaded the messages rather than keeping
        // the old flags.
        idleUntil(() -> list.getAdapter() != before);
        rows(messages.get(), R.id.global_message_view, 2);
        assertFalse(bold(list, 0));
        assertFalse(bold(list, 1));
    }

    @Test
    public void optionsShowTheUserAndTheNotificationSwitchPostsAndReflectsTheStatus() throws Exception {
        MainActivity main = login("bruno@exemplo.example", "bruno123");
        main.findViewById(R.id.main_opcoes_btn).performClick();
        OpcoesActivity opcoes = next(main, OpcoesActivity.class);
        assertEquals("Nome: Bruno Silva", text(opcoes, R.id.nome_label));
        assertEquals("Email: bruno@exemplo.example", text(opcoes, R.id.email_label));
        assertEquals("Cidade: Maringá", text(opcoes, R.id.cidade_label));
        Switch notify = opcoes.findViewById(R.id.notificacao_switch);
        // The switch is checked only after the status request has gone out. bruno's stored status
        // starts off.
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /notification/status")));
        assertFalse(notify.isChecked());

        notify.performClick();
        // The tap must post the new status. Reopening the screen then shows it checked, read back
        // from the server.
        idleUntil(() -> server.requests.contains("POST /notification/status"));
        opcoes.finish();
        main.findViewById(R.id.main_opcoes_btn).performClick();
        Switch again = next(main, OpcoesActivity.class).findViewById(R.id.notificacao_switch);
        idleUntil(again::isChecked);
    }

    @Test
    public void notificationSwitchesLoadPostAndFollowTheFirebaseTopics() throws Exception {
        // Unsubscribes from both topics first, so the checks below start from a known state.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("general");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("matchWarning");
        // This one Set is read after each tap, so the test relies on it reflecting later subscribe
        // and unsubscribe calls.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        MainActivity main = login("bruno@exemplo.example", "bruno123");
        main.findViewById(R.id.main_opcoes_btn).performClick();
        OpcoesActivity opcoes = next(main, OpcoesActivity.class);
        opcoes.findViewById(R.id.textView10).performClick();
        NotificationsActivity notifications = next(opcoes, NotificationsActivity.class);
        Switch general = notifications.findViewById(R.id.GeneralSwitch);
        Switch match = notifications.findViewById(R.id.MatchWarningSwitch);
        View progress = notifications.findViewById(R.id.notificationsProgBar);
        // The hidden progress bar marks the end of the screen's load of the saved settings.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertFalse(general.isChecked() || match.isChecked());

        general.performClick();
        idleUntil(() -> topics.contains("general"));
        match.performClick();
        idleUntil(() -> topics.contains("matchWarning"));
        // Turning general off must drop only its topic and leave matchWarning subscribed.
        general.performClick();
        idleUntil(() -> !topics.contains("general"));
        assertTrue(topics.contains("matchWarning"));

        notifications.finish();
        opcoes.findViewById(R.id.textView10).performClick();
        NotificationsActivity again = next(opcoes, NotificationsActivity.class);
        Switch matchAgain = again.findViewById(R.id.MatchWarningSwitch);
        // A new screen loads the saved settings: match warnings stay on and general stays off.
        idleUntil(matchAgain::isChecked);
        assertFalse(((Switch) again.findViewById(R.id.GeneralSwitch)).isChecked());
    }

    @Test
    public void changesTheNameWhichOptionsThenShow() throws Exception {
        MainActivity main = login("bruno@exemplo.example", "bruno123");
        main.findViewById(R.id.main_opcoes_btn).performClick();
        ActivityController<OpcoesActivity> opcoes = nextController(main, OpcoesActivity.class);
        // Tapping the name label opens the name editor. The options screen is then paused and
        // stopped as it would be when covered.
        opcoes.get().findViewById(R.id.nome_label).performClick();
        opcoes.pause().stop();
        ChangeNameActivity change = next(opcoes.get(), ChangeNameActivity.class);
        assertEquals("Bruno Silva", text(change, R.id.change_name_field));
        // A name of only a space counts as empty and is refused.
        type(change, R.id.change_name_field, " ");
        change.findViewById(R.id.change_name_btn).performClick();
        toast("Preencha o nome.");

        type(change, R.id.change_name_field, "Bruno Araújo");
        change.findViewById(R.id.change_name_btn).performClick();
        toast("Nome alterado com sucesso.");
        assertTrue(change.isFinishing());
        // The new name is applied to Global.user before the editor closes.
        assertEquals("Bruno Araújo", Global.user.getName());
        // After the restart, the options screen shows the new name.
        opcoes.restart().start().resume();
        assertEquals("Nome: Bruno Araújo", text(opcoes.get(), R.id.nome_label));

        // A fresh login must bring back the new name, so the change was saved on the server and
        // not only on the device.
        login("bruno@exemplo.example", "bruno123");
        assertEquals("Bruno Araújo", Global.user.getName());
    }
}
