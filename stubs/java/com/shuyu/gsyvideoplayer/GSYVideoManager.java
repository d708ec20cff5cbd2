// Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager of GSYVideoPlayer: the one media engine all players share. It
// keeps the player options and which player holds the media, and opens a source to see whether it can be played:
// no video is decoded here, so "prepared" means the source could be opened (a readable local file, or an http(s)
// URL answering 2xx, or an rtmp:// server completing RTMP's handshake); other schemes (rtsp, ...) have no client here
// and fail as unsupported. A format option "protocol_whitelist" (category 1), when set, limits the schemes that may be
// opened.
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GSYVideoManager {
    private static final int FORMAT_CATEGORY = 1;
    private static final int TIMEOUT_MS = 3000;
    private static GSYVideoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService opener = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gsy-source-open");
        thread.setDaemon(true);
        return thread;
    });
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private StandardGSYVideoPlayer listener;

    public interface OpenResult {
        /** what/extra as MediaPlayer reports errors; what == 0 means the source opened. */
        void onOpened(int what, int extra);
    }

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList == null ? new ArrayList<>() : optionModelList;
    }

    /** Releases the media of whichever player holds it; that player is told its playback ended. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        StandardGSYVideoPlayer holder = manager.listener;
        manager.listener = null;
        if (holder != null) {
            holder.onCompletion();
        }
    }

    /** The player that holds the media now. */
    public StandardGSYVideoPlayer listener() {
        return listener;
    }

    /** Hands the media to a player; the one that held it before is told its playback ended. */
    public void setListener(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = listener;
        listener = player;
        if (previous != null && previous != player) {
            previous.onCompletion();
        }
    }

    /** Moves the media to another player without ending its playback (a player going to or from full screen). */
    public void setListenerQuietly(StandardGSYVideoPlayer player) {
        listener = player;
    }

    /** Opens the source off the main thread and reports on the main thread. */
    public void open(final String url, final OpenResult result) {
        opener.execute(() -> {
            final int[] outcome = check(url);
            mainHandler.post(() -> result.onOpened(outcome[0], outcome[1]));
        });
    }

    private int[] check(String url) {
        if (url == null || url.isEmpty()) {
            return new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO};
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase(Locale.ROOT);
        List<String> allowed = whitelist();
        if (allowed != null && !allowed.contains(scheme)) {
            return new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED};
        }
        switch (scheme) {
            case "file": {
                String path = uri.getScheme() == null ? url : uri.getPath();
                File file = new File(path == null ? "" : path);
                return file.isFile() && file.canRead()
                        ? new int[]{0, 0}
                        : new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO};
            }
            case "http":
            case "https": {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    return code >= 200 && code < 300
                            ? new int[]{0, 0}
                            : new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO};
                } catch (IOException | RuntimeException e) {
                    return new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO};
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            case "rtmp":
                return rtmpHandshake(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort())
                        ? new int[]{0, 0}
                        : new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO};
            default:
                return new int[]{MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED};
        }
    }

    /** RTMP's handshake as its client: C0+C1 out, S0+S1+S2 in (S2 echoing C1), C2 (echoing S1) out. */
    private static boolean rtmpHandshake(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] c1 = new byte[1536];
            new Random().nextBytes(c1);
            Arrays.fill(c1, 0, 8, (byte) 0);
            OutputStream out = socket.getOutputStream();
            out.write(3);
            out.write(c1);
            out.flush();
            byte[] answer = new byte[1 + 2 * 1536];
            new DataInputStream(socket.getInputStream()).readFully(answer);
            if (answer[0] != 3 || !Arrays.equals(Arrays.copyOfRange(answer, 1 + 1536 + 8, answer.length),
                    Arrays.copyOfRange(c1, 8, 1536))) {
                return false;
            }
            out.write(answer, 1, 1536);
            out.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private List<String> whitelist() {
        for (VideoOptionModel option : optionModelList) {
            if (option.getCategory() == FORMAT_CATEGORY && "protocol_whitelist".equals(option.getName())) {
                List<String> schemes = new ArrayList<>();
                for (String scheme : Arrays.asList(option.getValueText().split(","))) {
                    schemes.add(scheme.trim().toLowerCase(Locale.ROOT));
                }
                return schemes;
            }
        }
        return null;
    }
}
