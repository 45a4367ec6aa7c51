package com.zenderio.mia;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The program's start: the backend replacement and MainActivity in Robolectric, driven by simple
 * user actions, one a line, from the file named by -Dactions (or standard input):
 *   click ID-OR-TEXT | type ID TEXT | scroll ID [up] | back | pick FILE | push TYPE ID [NOTIFICATION_ID]
 *   | chatpush CHANNEL_URL SENDER TEXT | wait [MS] | screenshot FILE.png | quit
 * (pick answers the picker the app opened with that file, as the system's picker would; push and chatpush
 * hand the app a notification as the push services would, and tap it).
 * After each action it prints the texts now on screen and any dialog or popup shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Program {

    public static void main(String[] args) {
        // Runs the single run() test through JUnit so that Robolectric sets up Android. The exit
        // code is 0 only if it succeeded.
        Result result = JUnitCore.runClasses(Program.class);
        for (Failure failure : result.getFailures()) System.out.println("the program failed: " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String actions = System.getProperty("actions", "");
        // With no -Dactions, actions are read from standard input until it ends.
        BufferedReader in = new BufferedReader(actions.isEmpty() ? new InputStreamReader(System.in) : new FileReader(actions));
        Host host = new Host();
        System.out.println("backend: " + Host.backend().baseUrl() + "\n" + host.screen());
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Limits of 3 and 4 parts keep spaces in the last argument. For example, "type etTitle
            // Mehr Parkplätze" gives the text "Mehr Parkplätze".
            String[] words = line.split("\\s+", 3), four = line.split("\\s+", 4);
            try {
                switch (words[0]) {
                    // Everything after "click " is the id or text, so "click Log out" clicks "Log
                    // out".
                    case "click": host.click(line.substring(6).trim()); break;
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "scroll": host.scroll(words[1], words.length > 2 && words[2].equals("up")); break;
                    case "back": host.back(); break;
                    case "pick": host.choose(new java.io.File(words[1])); break;
                    case "push": host.push(four[1], four[2], four.length > 3 ? four[3] : null); break;
                    case "chatpush": host.open(host.chatPush(four[1], "", four[2], four[3])); break;
                    // With no MS given, it waits 1000 ms.
                    case "wait": host.waitFor(words.length > 1 ? Long.parseLong(words[1]) : 1000); break;
                    case "screenshot": host.screenshot(words[1]); System.out.println("saved " + words[1]); break;
                    // Returning ends the test successfully, so main exits with 0.
                    case "quit": return;
                    default: System.out.println("actions: click ID-OR-TEXT | type ID TEXT | scroll ID [up] | back | pick FILE"
                            + " | push TYPE ID [NOTIFICATION_ID] | chatpush CHANNEL_URL SENDER TEXT | wait [MS] | screenshot FILE.png | quit");
                }
            } catch (AssertionError e) {
                // A failed action, such as a view not found, is reported and the loop goes on
                // without printing the screen.
                System.out.println(e.getMessage());
                continue;
            }
            System.out.println(host.screen());
            // Stops once the app has no screen left.
            if (host.ended()) return;
        }
    }
}
