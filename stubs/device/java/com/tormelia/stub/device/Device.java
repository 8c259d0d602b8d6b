/*
 * Device stand-in, the start: under Robolectric it boots the app from its launcher activity, starts
 * the backend stand-in on a free loopback port with the JVM's proxy setting pointing all of the
 * app's HTTP at it, then follows the steps file named by -Dsteps, one step a line:
 *   click ID | type ID TEXT | item ID POSITION | stars ID N (a rating bar) | tab TAG | ime ID | back | wait | shot NAME | location LAT LNG CITY
 *   | gallery FILE (an image in the phone's gallery) | camera FILE (the photo the camera takes next)
 *   | install PKG (an app on the phone) | swipe ID (a pager to its next page)
 *   | qr FILE (the camera sees the image file) | say FROM TO TEXT (another phone: the user of number FROM
 *   sends the user of number TO a chat text, through the backend's im-chat as that user's app does)
 *   | network off|on (the phone's connection) | pull ID down|up (a finger drags a list)
 * It holds no assertion: it prints what each screen shows, and the latest toast shown since the last shot.
 */
package com.tormelia.stub.device;

import com.tormelia.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start().useAsProxy();
        try {
            // the native graphics and their buffer access start on this thread, not first on an app's worker thread (which can't)
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            Phone phone = new Phone();
            phone.launch();
            String steps = System.getProperty("steps");
            int toasts = 0;
            for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
                String[] word = line.trim().split("\\s+", 3);
                if (word[0].isEmpty() || word[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                switch (word[0]) {
                case "click": phone.click(word[1]); break;
                case "type": phone.type(word[1], word.length > 2 ? word[2] : ""); break;
                case "item": phone.item(word[1], Integer.parseInt(word[2])); break;
                case "stars": phone.stars(word[1], Float.parseFloat(word[2])); break;
                case "swipe": phone.swipe(word[1]); break;
                case "install": phone.install(word[1]); break;
                case "network": phone.network("on".equals(word[1])); break;
                case "pull": phone.pull(word[1], "down".equals(word[2])); break;
                case "ime": phone.ime(word[1]); break;
                case "back": phone.back(); break;
                case "tab": phone.tab(word[1]); break;
                case "wait": phone.waitIdle(); break;
                case "gallery": phone.gallery(new File(word[1])); break;
                case "camera": phone.camera(new File(word[1])); break;
                case "qr": phone.qr(line.trim().substring(3).trim()); break;
                case "say": say(server, word[1], word[2].split("\\s+", 2)); break;
                case "location":
                    String[] at = word[2].split("\\s+", 2);
                    phone.setLocation(Double.parseDouble(word[1]), Double.parseDouble(at[0]), "中国", at[1], "");
                    break;
                case "shot":
                    if (ShadowToast.shownToastCount() > toasts) {
                        System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
                    }
                    toasts = ShadowToast.shownToastCount();
                    if (phone.top() == null) {
                        System.out.println("  no screen: the app has ended");
                        break;
                    }
                    System.out.println("  saved " + phone.shot(word[1]));
                    System.out.println("  screen " + phone.top().getClass().getName() + " " + phone.texts());
                    for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) phone.top().getSystemService("notification")).getAllNotifications()) {
                        System.out.println("  notification " + n.extras.get(android.app.Notification.EXTRA_TEXT));
                    }
                    break;
                default: throw new IllegalArgumentException("unknown step " + line);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void say(BackendServer server, String from, String[] toText) throws Exception {
        String json = new org.json.JSONObject().put("receiver", server.store().userByLogin(toText[0]).id).put("ct_type", 1).put("content", toText[1]).toString();
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/mobile/im-chat.json").openConnection(java.net.Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.getOutputStream().write(("token=" + server.store().userByLogin(from).token + "&json=" + java.net.URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        System.out.println("  " + new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
