package com.tech.best.ringtones2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.tech.best.request.DownService;
import com.tech.best.request.HttpRequest;
import com.tech.best.ringtones2016.model.Ringtone;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The rules under the Search page, against a server with 45 chimes and its own search record. */
public class SearchRulesTest extends ServerTestBase {

    @Override
    protected File data() {
        try {
            File dir = Files.createTempDirectory("server").toFile();
            StringBuilder catalogue = new StringBuilder();
            for (int i = 1; i <= 45; i++) {
                catalogue.append(200 + i).append("\tChime ").append(i).append("\tchime.mp3\t\n");
            }
            Files.write(new File(dir, "catalogue.tsv").toPath(), catalogue.toString().getBytes());
            Files.write(new File(dir, "notifies.tsv").toPath(), new byte[0]);
            Files.write(new File(dir, "searches.tsv").toPath(), "iPhone 7\t9\nlove\t8\niphone x\t7\n".getBytes());
            return dir;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilOneIsEmpty() throws Exception {
        MainActivity activity = start();
        activity.getViewPagerMain().setCurrentItem(1);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listsearch_ringtone);
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.edit_search);
        // A search started while the one before still loads gets none of its rows.
        box.setText("chime 45");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("chime");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int expected : new int[]{20, 40, 45, 45}) {
            waitFor(() -> list.getAdapter().getCount() == expected && activity.findViewById(R.id.progress_bar_loading).getVisibility() != android.view.View.VISIBLE);
            Thread.sleep(1100);
            list.setSelection(expected - 1);
            idle();
        }
        waitFor(() -> activity.findViewById(R.id.progress_bar_loading).getVisibility() != android.view.View.VISIBLE);
        List<String> chimes = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            chimes.add("Chime " + i);
        }
        assertEquals(chimes, titles(list));
    }

    @Test
    public void twoRequestsAtOnceEachReadTheirOwnAnswer() throws Exception {
        // The first answer waits for the second request; the second body waits until the first is read.
        CountDownLatch firstAsked = new CountDownLatch(1), secondAsked = new CountDownLatch(1), firstRead = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            boolean isFirst = exchange.getRequestURI().getPath().equals("/first");
            try {
                (isFirst ? firstAsked : secondAsked).countDown();
                secondAsked.await();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().flush();
                if (!isFirst) {
                    firstRead.await();
                }
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            exchange.close();
        });
        slow.start();
        String base = "http://localhost:" + slow.getAddress().getPort();
        FutureTask<String> first = new FutureTask<>(() -> HttpRequest.sendGetServer(base + "/first"));
        FutureTask<String> second = new FutureTask<>(() -> HttpRequest.sendGetServer(base + "/second"));
        new Thread(first).start();
        firstAsked.await();
        new Thread(second).start();
        assertEquals("/first", first.get(10, TimeUnit.SECONDS).trim());
        firstRead.countDown();
        assertEquals("/second", second.get(10, TimeUnit.SECONDS).trim());
        slow.stop(0);
    }

    @Test
    public void keywordsGetOneHeaderAndOneIphoneKeyword() {
        List<String> titles = new ArrayList<>();
        for (Ringtone keyword : DownService.getKeywords()) {
            titles.add(keyword.getTitle());
        }
        assertEquals(java.util.Arrays.asList("search_trends", "iPhone 7", "love"), titles);
    }

    @Test
    public void tokensHoldTheServersCheck() {
        for (int i = 0; i < 50; i++) {
            Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            String token = KEY.getToken(null);
            int time = gmt.get(Calendar.DAY_OF_MONTH) * 10000 + gmt.get(Calendar.HOUR_OF_DAY) * 100 + gmt.get(Calendar.MINUTE);
            assertEquals(12, token.length());
            assertEquals(String.valueOf(112233 + time), token.substring(0, 6));
            assertTrue(Integer.parseInt(token.substring(6, 11)) % 9 == token.charAt(11) - '0');
        }
    }
}
