/*
 * Exposes a media player to an HTML5-style caller, taking string or JSON commands and returning
 * JSON strings, and turns the player's callbacks into named events such as "play", "ended" or
 * "canplaythrough". Every command runs on the Android main thread: setters and actions are posted
 * without waiting, while getters and the set_* methods block the caller until the main thread has
 * answered. The player is a PlayerLifecycle built in the constructor and kept as player_. Sources,
 * config and listener are stored through the same main-thread path, so a setSources followed by
 * play from one background thread reaches the player in that order, because Handler posts run
 * first in, first out.
 */
package xyz.doikki.norvovia;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import belletor.Logger;
import belletor.VPlayerConfig;

/**
 * Adapter from the IH5Player string interface onto an IPlayer; the fields below are written only
 * in the constructor or inside main-thread runnables, so they are read and written on one thread.
 */
public class H5Player implements IH5Player {

    //用于切换线程
    private final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    NorvoViaView playerView_;
    IPlayer player_;
    VPlayerConfig config_;
    /**
     * Stays null until setSources has run on the main thread; play passes whatever is here at that
     * moment.
     */
    List<PlayerSource> sources_;
    H5EventListener h5EventListener_;


    /**
     * The config argument goes to PlayerLifecycle, while config_ starts as a fresh VPlayerConfig
     * and changes only through setConfig.
     */
    public H5Player(NorvoViaView playerView, VPlayerConfig config) {
        config_ = new VPlayerConfig();
        playerView_ = playerView;
        PlayerLifecycle playerLifecycle = new PlayerLifecycle(config, playerView_);
        // Each player callback forwards to the current h5EventListener_ under a fixed event name;
        // the listener is read when the callback fires, not when it is registered.
        playerLifecycle.AddEventListener(new IPlayer.NorvoViaEventListener() {
            @Override
            public void OnPlay() {
                h5EventListener_.OnEvent("play");
            }

            @Override
            public void OnPause() {
                h5EventListener_.OnEvent("pause");
                Logger.logI(Logger.insertLocation("H5Player$1.OnPause:66", new Object[]{"pause"}));
            }

            @Override
            public void OnWaiting() {
                h5EventListener_.OnEvent("waiting");
                Logger.logI(Logger.insertLocation("H5Player$1.OnWaiting:85", new Object[]{"waiting"}));
            }

            @Override
            public void OnPlaying() {
                h5EventListener_.OnEvent("playing");
            }

            @Override
            public void OnEof() {
                // The "ended" event is sent before the log is flushed.
                h5EventListener_.OnEvent("ended");
                Logger.flushLog();
            }

            @Override
            public void OnTimeUpdate(long sec) {
                h5EventListener_.OnTimeUpdate(sec);
            }

            // Play errors for a single source produce no event for the H5 side.
            @Override
            public void OnPlayError(PlayerSource playerSource, int code) {
            }

            @Override
            public void OnError(int code, String errorDetail) {
                // Any general error is reported only as the event name "PlayerWARN"; the code and
                // detail are not passed on.
                h5EventListener_.OnEvent("PlayerWARN");
            }


            @Override
            public void OnCanPlayThrough() {
                h5EventListener_.OnEvent("canplaythrough");
            }

        });


        player_ = playerLifecycle;
    }

    /**
     * Never returns null: null, "" and malformed JSON all give an empty object, so a later getLong
     * or getBoolean throws JSONException and the caller returns false.
     */
    private static JSONObject parse(String json) {
        if (json == null || json.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.logE(Logger.insertLocation("H5Player.parse:96",
                    new Object[]{"parse JSONException:", e.getMessage()}));
            return new JSONObject();
        }
    }


    /**
     * On the main thread the runnable runs at once, before this returns; from any other thread it
     * is queued and this returns right away, so its effects show up later.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * On the main thread the task is called directly, because posting it and then waiting would
     * block the main looper, which would then never run it. From other threads the caller waits in
     * get() until the main thread has run the FutureTask. Failures, including the task's own
     * exceptions and an interrupted wait, come back as RuntimeException.
     */
    private <T> T runOnUiThreadBlocking(Callable<T> task) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            FutureTask<T> futureTask = new FutureTask<>(task);
            MAIN_HANDLER.post(futureTask);
            try {
                return futureTask.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void SendEvent(IPlayer.PlayerEvent playerEvent, String messageData) {
        runOnUiThread(() -> {
            try {
                player_.SendEvent(playerEvent, new JSONObject(messageData));
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$SendEvent$1:140",
                        new Object[]{"SendEvent JSONException:", e.getMessage()}));
            }
        });
    }


    @Override
    public void SetOnH5EventListener(H5EventListener h5EventListener) {
        runOnUiThread(()->{
            h5EventListener_ = h5EventListener;
        });
    }

    @Override
    public void destroy() {
        runOnUiThread(() -> {
            Logger.logI(Logger.insertLocation("H5Player.lambda$destroy$4:165", new Object[]{"destroy"}));
            player_.Destroy();
            Logger.flushLog();
        });
    }

    @Override
    public String get_buffered() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            IPlayer.BufferRange buffered = player_.GetBuffered();
            if (buffered != null) {
                try {
                    o.put("length", buffered.length);
                    o.put("start", buffered.start);
                    o.put("end", buffered.end);
                } catch (JSONException e) {
                    Logger.logE(Logger.insertLocation("H5Player.lambda$get_buffered$23:451",
                            new Object[]{"get_buffered JSONException:", e.getMessage()}));
                }
            }
            return o.toString();
        });
    }

    @Override
    public String get_currentTime() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("currentTime", player_.GetCurrentTime());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_currentTime$8:202",
                        new Object[]{"get_currentTime JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_currentsource() {
        // A null source gives "{}". Null url, type, tag and ext become "" so the keys are always
        // present; if a put fails partway, the keys written so far are returned.
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            PlayerSource playerSource = player_.getCurrentSource();
            if (playerSource != null) {
                try {
                    o.put("index", playerSource.sourceIndex);
                    String url = playerSource.url;
                    if (url == null) {
                        url = "";
                    }
                    o.put("src", url);
                    String type = playerSource.type;
                    if (type == null) {
                        type = "";
                    }
                    o.put("type", type);
                    String tag = playerSource.tag;
                    if (tag == null) {
                        tag = "";
                    }
                    o.put("tag", tag);
                    o.put("videoCodec", playerSource.videoCodec);
                    o.put("sar_num", playerSource.sarNum);
                    o.put("sar_den", playerSource.sarDen);
                    o.put("orderno", playerSource.orderno);
                    String ext = playerSource.ext;
                    if (ext == null) {
                        ext = "";
                    }
                    o.put("ext", ext);
                } catch (JSONException e) {
                    Logger.logE(Logger.insertLocation("H5Player.lambda$get_currentsource$22:432",
                            new Object[]{"get_currentsource JSONException:", e.getMessage()}));
                }
            }
            return o.toString();
        });
    }

    @Override
    public String get_duration() {
        // Every getter below follows the same shape: one key wrapping one player value. A put that
        // throws is logged and the result is "{}".
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("duration", player_.GetDuration());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_duration$10:234",
                        new Object[]{"get_duration JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_loop() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("loop", player_.IsLoop());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_loop$18:358",
                        new Object[]{"get_loop JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_muted() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("muted", player_.IsMuted());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_muted$14:296",
                        new Object[]{"get_muted JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_pause() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("pause", player_.IsPaused());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_pause$11:249",
                        new Object[]{"get_pause JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_speed() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("speed", player_.GetSpeed());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_speed$20:390",
                        new Object[]{"get_speed JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_videoHeight() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("videoHeight", player_.GetHeight());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_videoHeight$17:343",
                        new Object[]{"get_videoHeight JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_videoWidth() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("videoWidth", player_.GetWidth());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_videoWidth$16:328",
                        new Object[]{"get_videoWidth JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public String get_volume() {
        return runOnUiThreadBlocking(() -> {
            JSONObject o = new JSONObject();
            try {
                o.put("volume", player_.GetVolume());
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$get_volume$12:264",
                        new Object[]{"get_volume JSONException:", e.getMessage()}));
            }
            return o.toString();
        });
    }

    @Override
    public void pause() {
        runOnUiThread(() -> {
            Logger.logI(Logger.insertLocation("H5Player.lambda$pause$3:157", new Object[]{"pause"}));
            player_.Pause();
        });
    }

    @Override
    public void play() {
        runOnUiThread(() -> {
            Logger.logI(Logger.insertLocation("H5Player.lambda$play$2:148", new Object[]{"play"}));
            player_.Play(sources_);
        });
    }

    @Override
    public void resume() {
        runOnUiThread(() -> {
            Logger.logI(Logger.insertLocation("H5Player.lambda$resume$5:174", new Object[]{"resume"}));
            player_.Resume();
        });
    }

    @Override
    public void setConfig(VPlayerConfig config) {
        runOnUiThread(() -> {
            config_ = config;
        });
    }

    @Override
    public void setSources(List<PlayerSource> sources) {
        runOnUiThread(() -> {
            sources_ = sources;
        });
    }

    @Override
    public boolean set_currentTime(String messageData) {
        return runOnUiThreadBlocking(() -> {
            JSONObject messageJSON = parse(messageData);
            try {
                long sec = messageJSON.getLong("currentTime");
                Logger.logI(Logger.insertLocation("H5Player.lambda$set_currentTime$9:216",
                        new Object[]{"seek to " + sec + "s"}));
                player_.Seek(sec);
                return true;
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$set_currentTime$9:220",
                        new Object[]{"set_currentTime JSONException:", e.getMessage()}));
                return false;
            }
        });
    }

    @Override
    public boolean set_loop(String messageData) {
        return runOnUiThreadBlocking(() -> {
            JSONObject messageJSON = parse(messageData);
            try {
                boolean isLoop = messageJSON.getBoolean("loop");
                Logger.logI(Logger.insertLocation("H5Player.lambda$set_loop$19:372",
                        new Object[]{"set_loop: " + isLoop}));
                player_.SetLoop(isLoop);
                return true;
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$set_loop$19:376",
                        new Object[]{"set_loop JSONException:", e.getMessage()}));
                return false;
            }
        });
    }

    @Override
    public boolean set_muted(String messageData) {
        return runOnUiThreadBlocking(() -> {
            JSONObject messageJSON = parse(messageData);
            try {
                boolean isMuted = messageJSON.getBoolean("muted");
                Logger.logI(Logger.insertLocation("H5Player.lambda$set_muted$15:310",
                        new Object[]{"set_muted: " + isMuted}));
                player_.SetMuted(isMuted);
                return true;
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$set_muted$15:314",
                        new Object[]{"set_muted JSONException:", e.getMessage()}));
                return false;
            }
        });
    }

    @Override
    public boolean set_speed(String messageData) {
        return runOnUiThreadBlocking(() -> {
            JSONObject messageJSON = parse(messageData);
            try {
                float speed = (float) messageJSON.getDouble("speed");
                Logger.logI(Logger.insertLocation("H5Player.lambda$set_speed$21:403",
                        new Object[]{"set_speed: " + speed}));
                player_.SetSpeed(speed);
                return true;
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$set_speed$21:407",
                        new Object[]{"set_speed JSONException:", e.getMessage()}));
                return false;
            }
        });

    }

    @Override
    public boolean set_volume(String messageData) {
        return runOnUiThreadBlocking(() -> {
            JSONObject messageJSON = parse(messageData);
            try {
                float volume = (float) messageJSON.getDouble("volume");
                Logger.logI(Logger.insertLocation("H5Player.lambda$set_volume$13:278",
                        new Object[]{"set_volume: " + volume}));
                player_.SetVolume(volume);
                return true;
            } catch (JSONException e) {
                Logger.logE(Logger.insertLocation("H5Player.lambda$set_volume$13:282",
                        new Object[]{"set_volume JSONException:", e.getMessage()}));
                return false;
            }
        });
    }

}
