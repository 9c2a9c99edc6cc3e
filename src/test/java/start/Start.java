package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.Engine;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.abyss.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: launches MyApplication and MainActivity with the engine stand-in, has the
 * stand-in deliver the commands of the file named by -Dcommands (one a line: channel, command,
 * key=value params, and after "<<" the rest of the line as data), and prints every message the app
 * sent to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String file = System.getProperty("commands");
        // Without -Dcommands the app only starts and sends its start messages.
        List<String> lines = file == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(file));
        for (Engine.Message message : run(lines))
            System.out.println(message);
    }

    /** Starts the app, delivers each command line and returns every message the app sent. */
    public static List<Engine.Message> run(List<String> lines) {
        launch();
        for (String line : lines)
            if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                deliver(line);
        // A longer wait, so that messages sent late are still collected.
        settle(300);
        // A copy, because the next launch clears Engine.sent.
        return new ArrayList<Engine.Message>(Engine.sent);
    }

    /** Builds MyApplication and MainActivity and brings the activity to resumed and visible. */
    public static ActivityController<MainActivity> launch() {
        Engine.sent.clear();
        // setup() takes the activity through create, start, resume and visible; the settle lets
        // the start messages go out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(100);
        return controller;
    }

    /** Parses one command line and delivers it as the engine does, then runs the main looper. */
    public static void deliver(String line) {
        byte[] data = null;
        // Everything after "<<" is the data, trimmed and in UTF-8: "Application Save key=a << x y"
        // gives params {key=a} and data "x y".
        int body = line.indexOf("<<");
        if (body >= 0) {
            data = line.substring(body + 2).trim().getBytes(StandardCharsets.UTF_8);
            line = line.substring(0, body);
        }
        // words[0] is the channel and words[1] the command; a line with fewer than two words
        // throws.
        String[] words = line.trim().split("\\s+");
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            // Splits at the first =, so values may contain =; a word without = gets an empty
            // value; a repeated key keeps the last value.
            params.put(eq < 0 ? words[i] : words[i].substring(0, eq), eq < 0 ? "" : words[i].substring(eq + 1));
        }
        if (!Engine.deliver(words[0], words[1], params, data))
            throw new IllegalStateException("no channel " + words[0]);
        settle(50);
    }

    /** Waits (running the main looper) until the app sent that command on that channel; returns the newest. */
    public static Engine.Message await(String channel, String command) {
        // 500 rounds of at least 10 ms each, so the wait gives up after no less than 5 seconds.
        for (int i = 0; i < 500; i++) {
            List<Engine.Message> found = Engine.sent(channel, command);
            if (!found.isEmpty())
                return found.get(found.size() - 1);
            settle(10);
        }
        throw new AssertionError("not sent: " + channel + " " + command);
    }

    /** Runs the main looper for about that many milliseconds, letting the GL thread send. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while, so the looper runs at least once even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
