package com.zenderio.mia;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The program's start: the backend replacement and MainActivity in Robolectric, driven by simple
 * user actions, one a line, from the file named by -Dactions (or standard input):
 *   click ID-OR-TEXT | type ID TEXT | back | pick FILE | wait [MS] | screenshot FILE.png | quit
 * (pick answers the picker the app opened with that file, as the system's picker would).
 * After each action it prints the texts now on screen and any dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Program {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Program.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String actions = System.getProperty("actions", "");
        BufferedReader in = new BufferedReader(actions.isEmpty() ? new InputStreamReader(System.in) : new FileReader(actions));
        Host host = new Host();
        System.out.println("backend: " + Host.backend().baseUrl() + "\n" + host.screen());
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "click": host.click(line.substring(6).trim()); break;
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": host.back(); break;
                    case "pick": host.choose(new java.io.File(words[1])); break;
                    case "wait": host.waitFor(words.length > 1 ? Long.parseLong(words[1]) : 1000); break;
                    case "screenshot": host.screenshot(words[1]); System.out.println("saved " + words[1]); break;
                    case "quit": return;
                    default: System.out.println("actions: click ID-OR-TEXT | type ID TEXT | back | pick FILE | wait [MS] | screenshot FILE.png | quit");
                }
            } catch (AssertionError e) {
                System.out.println(e.getMessage());
                continue;
            }
            System.out.println(host.screen());
        }
    }
}
