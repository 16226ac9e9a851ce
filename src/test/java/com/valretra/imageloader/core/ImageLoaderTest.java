/*
 * Checks the image loader end to end against a small HTTP server on the loopback address. The
 * server serves one generated 30x20 PNG at a single path and answers 404 everywhere else; it is
 * started before each test and stopped after it. The test asks the loader for the served picture,
 * for a missing one and for an empty address. It checks the placeholder each view shows first and
 * after the downloads finish, then stops the server and shows that a second request for the served
 * picture is answered without the network.
 */
package com.valretra.imageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valretra.imageloader.core.display.RoundedBitmapDisplayer;
import com.valretra.isnsocial.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The pictures of the lists and profiles, as the adapters ask the loader for them. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Placeholder resources handed to the display options; resId() compares each view's drawable
     * with these to tell which state the view is in.
     */
    private static final int LOADING = R.drawable.loadingimage, EMPTY = R.drawable.ic_empty,
            FAIL = R.drawable.ic_error;

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String site;

    @Before
    public void serveOnePicture() throws IOException {
        // A blank 30x20 image. Its width and height are what the test later reads back from the
        // decoded bitmap, so they must match the asserts below.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address; the server binds to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only this one path is served. Any other path, such as the 8.jpg the test also
                // requests, gets a 404 with no body (length -1), and that is what leads to the
                // fail placeholder.
                boolean found = exchange.getRequestURI().getPath().equals("/users/thumbs/7.jpg");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found)
                    exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Base address the test appends paths to, using the port the system assigned above.
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once and releases the port after each test.
        server.stop(0);
    }

    @Test
    public void showsTheServedPictureKeepsItInMemoryAndGivesTheFailAndEmptyPictures() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        // The options below turn on both memory and disk caching, which the last step of the test
        // depends on.
        loader.init(ImageLoaderConfiguration.createDefault(app));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(LOADING)
                .showImageForEmptyUri(EMPTY).showImageOnFail(FAIL).displayer(new RoundedBitmapDisplayer(150))
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Three requests: one the server answers, one it rejects with 404, and an empty address
        // that never reaches the network.
        ImageView shown = new ImageView(app), missing = new ImageView(app), empty = new ImageView(app);
        loader.displayImage(site + "/users/thumbs/7.jpg", shown, options);
        loader.displayImage(site + "/users/thumbs/8.jpg", missing, options);
        loader.displayImage("", empty, options);
        // Right after the calls the downloads are still pending, so the served view shows the
        // loading placeholder, while the empty address is settled at once with the empty-uri
        // picture.
        assertEquals(LOADING, resId(shown));
        assertEquals(EMPTY, resId(empty));

        // Polls up to 200 times 25 ms (about 5 seconds) until neither remote view still shows the
        // loading picture. Idling the main looper runs the display steps that the loader's worker
        // threads post back.
        for (int i = 0; i < 200 && (resId(shown) == LOADING || resId(missing) == LOADING); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A successful load replaces the placeholder with a drawable holding the decoded bitmap,
        // whose size matches the 30x20 image served in setup.
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        // The 404 ends in the fail placeholder, not the loading one.
        assertEquals(FAIL, resId(missing));

        // Kept in memory: a second view gets it at once, with no wait.
        ImageView again = new ImageView(app);
        // With the server down, the picture can only come from a cache. No looper idling happens
        // before the assert, so the drawable must already be set when displayImage returns.
        server.stop(0);
        loader.displayImage(site + "/users/thumbs/7.jpg", again, options);
        assertTrue(again.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Tells the three placeholders apart by the resource id Robolectric recorded when the view's
     * current drawable was created.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
