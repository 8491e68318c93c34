/*
 * Checks two app routines under Robolectric: the point tiers of Funcs.calculateScore, traced
 * through guesses on fixed results, and the upload and fetch paths of WebserviceAmazon. The upload
 * test points the system property s3stub.root at a JUnit temporary folder, so the uploaded bytes
 * land in a file the test can compare. The run helper turns the asynchronous task into a plain
 * call: the task's callbacks append to a list, and AppTestBase.idleUntil pumps the main looper
 * until the first result arrives.
 */
package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void calculateScoreFollowsTheTiersOfItsComment() {
        // The first two arguments are the guess and the last two the result. Funcs needs only a
        // Context, so the Robolectric application is enough.
        Funcs funcs = new Funcs(RuntimeEnvironment.getApplication());
        // Result 2-1: exact, winner's goals, goal difference (three ways), loser's goals only, wrong winner.
        assertEquals(25, funcs.calculateScore(2, 1, 2, 1));
        // Guess 2-0 on 2-1 has the right winner and the winner's 2 goals, so 18.
        assertEquals(18, funcs.calculateScore(2, 0, 2, 1));
        assertEquals(15, funcs.calculateScore(3, 2, 2, 1));
        assertEquals(15, funcs.calculateScore(1, 0, 2, 1));
        assertEquals(15, funcs.calculateScore(4, 3, 2, 1));
        // The wrong winner scores nothing, even with a one-goal difference.
        assertEquals(0, funcs.calculateScore(1, 2, 2, 1));
        assertEquals(0, funcs.calculateScore(1, 1, 2, 1));
        // Result 3-1: loser's goals, winner only. Result 0-2 (team two wins) mirrors it.
        assertEquals(12, funcs.calculateScore(2, 1, 3, 1));
        // Guess 1-0 on 3-1 has the right winner, but neither goal count matches and the difference
        // is 1 against 2, so 10. By contrast, the 2-1 guess above matches the loser's 1 goal, so
        // 12.
        assertEquals(10, funcs.calculateScore(1, 0, 3, 1));
        // Team two wins 2-0 and the guess 1-2 has its 2 goals: the mirror of the 18 above.
        assertEquals(18, funcs.calculateScore(1, 2, 0, 2));
        // Result 1-1: another draw gets 10, a winner 0.
        assertEquals(10, funcs.calculateScore(0, 0, 1, 1));
        assertEquals(0, funcs.calculateScore(1, 0, 1, 1));
    }

    @Test
    public void webserviceAmazonUploadsAndFetchesThroughTheS3StandIn() throws Exception {
        // The file check below expects the upload under this folder, in bolaoapp-bucket.
        System.setProperty("s3stub.root", folder.getRoot().getPath());
        File picture = folder.newFile("picture.png");
        // Real image bytes from the app's resources give a byte-for-byte comparison.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap-mdpi/eng3.png").toPath());
        Files.write(picture.toPath(), png);

        // Type 1 uploads. The stored key is imageName whatever the file is called.
        assertEquals("success", run(picture.getPath(), 1));
        assertArrayEquals(png, Files.readAllBytes(new File(folder.getRoot(), "bolaoapp-bucket/imageName").toPath()));

        // Type 2 reads back from the bucket of the uploads; a missing key reaches the interface as the error text.
        assertEquals("success", run("imageName", 2));
        // The error callback prefixes "error: ", so only the missing key's name is checked.
        assertTrue(run("nada.png", 2).contains("nada.png"));
    }

    /**
     * Returns the first callback's text: the success result as is, an error with its prefix. The
     * user passed to the task is "ana".
     */
    private static String run(String params, int type) throws Exception {
        List<String> results = new ArrayList<>();
        WebserviceAmazon task = new WebserviceAmazon(RuntimeEnvironment.getApplication(), params, "ana", type);
        task.result(new WebserviceAmazon.WebServiceInterface<String, String>() {
            @Override
            public void success(String result) {
                results.add(result);
            }

            @Override
            public void error(String result) {
                results.add("error: " + result);
            }
        });
        task.execute();
        // Fails the test if no callback arrives within idleUntil's 10 s.
        AppTestBase.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }
}
