/*
 * Keeps the app's shared, mutable state in static fields that screens read and write directly: the
 * server base address, the signed-in user and its JSON form, the selected group, game and ranking
 * data, ad flags, and one Volley request queue that is built on first use. The two activities
 * shown build URLs from host, send jsonUser as a header, read selectedGroup and user, and set
 * needReload after a delete from the menu. Values live only as long as the app's process.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Global {
    public static String host =  "https://bolao.example";
    public static String deviceId = "TESTE";
    public static String currentCity = "";
    public static String currentCityNotEncoded = "";
    public static String currentLocation = "";
    public static String email_to_register = "";
    public static int lastUpdate = 0;
    public static int latestPosition = 0;
    public static String name_to_register = "";
    public static String facebook_to_register = "";
    public static int startingGroup = 0;
    public static int currentPalpiteIndex = 0;
    public static boolean modal_ads_status, banner_ads_status;
    public static int globalShow = 0;
    public static int globalShow2 = 1;
    public static float versionRequired;
    public static String currentGroupName;
    public static int currentScore = 0;
    public static int setLastUpdate2 = 0;
    public static boolean isGroupFaseOver = false;
    public static MessageAdm currentMessage;

    public static boolean adsIsEnabled;

    public static ArrayList<Palpite> currentPalpiteArray;
    public static Palpite currentPalpite;
    public static int maxGroup = 0;

    /**
     * Starts true; GroupOptionsActivity sets it back to true when a group is deleted from its
     * menu.
     */
    public static boolean needReload = true;
    static public InterstitialAd liveAds;

    /**
     * Twelve labels, so any index into this array must stay in the range 0 to 11.
     */
    public static String[] groups = {"A", "B", "C", "D", "E", "F", "G", "H", "8", "4", "2", "1"};

    public static GameCollection games = new GameCollection();

    static public ArrayList<Ranking> ligas_data = new ArrayList<Ranking>();

    /**
     * Must be set before GroupOptionsActivity opens, because its onCreate reads it with no null
     * check.
     */
    public static Group selectedGroup;
    public static boolean loadPalpites = false;
    /**
     * Sent unchanged as the "User" request header by every request shown.
     */
    public static String jsonUser;
    /**
     * Its email is compared with a group's idOwner to decide whether the user owns that group.
     */
    public static User user;
    public static ArrayList<OtherPalpite> palpitesChecked = new ArrayList<>();
    static public Game currentGame;
    static public User otherParticipant = new User();
    public static Filter filter = new Filter();

    //Group Selection
    public static ArrayList<Group> storedGroupList = new ArrayList<>();
    public static ArrayList<Group> groupList  = new ArrayList<>();

    /** Each Volley.newRequestQueue starts its own threads, which never stop: every request shares this one. */
    static RequestQueue requestQueue;

    /**
     * Builds the queue on the first call with that call's context; later calls return the same
     * queue and ignore their argument.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }
}
