// Stand-in for com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer of GSYVideoPlayer (with the members of its base
// classes that this code uses): a FrameLayout video player. Nothing is decoded here: the player keeps the source and
// its state, asks GSYVideoManager whether the source can be opened, and reports prepared or error as a player would;
// while "playing", the position runs with the clock (the length of a source is unknown, so getDuration() is 0 and
// playback never reaches an end by itself). The subclass's layout (getLayoutId()) holds the parts under these ids:
// thumb, start, layout_top, title, layout_bottom, progress, fullscreen.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected View mThumbImageViewLayout;
    protected View mStartButton;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected View mFullscreenButton;
    protected TextView mTitleTextView;
    protected OrientationUtils mOrientationUtils;

    protected int mCurrentState = -1;
    protected String mOriginUrl = "";
    protected String mTitle = "";
    protected boolean mCache;
    protected boolean mIfCurrentIsFullscreen;

    protected boolean mShowPauseCover = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mLooping;
    protected boolean mAutoFullWithSize;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull;
    protected VideoAllCallBack mVideoAllCallBack;

    private boolean hadPrepared;
    private boolean pauseBeforePrepared;
    private long positionBase;
    private long runningSince;
    private int openGeneration;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private StandardGSYVideoPlayer normalPlayer;
    private boolean fullHidStatusBar;
    private boolean fullHidActionBar;
    private int orientationBeforeFull;

    public StandardGSYVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    /** The layout of the player's parts, given by the subclass. */
    public int getLayoutId() {
        // Gives 0 here, so a subclass must return its own layout; GSYVideoPlayer's standard player
        // returns its bundled layout instead.
        return 0;
    }

    protected void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        mThumbImageViewLayout = find("thumb", View.class);
        mTopContainer = find("layout_top", ViewGroup.class);
        mTitleTextView = find("title", TextView.class);
        mBottomContainer = find("layout_bottom", ViewGroup.class);
        mProgressBar = find("progress", SeekBar.class);
        mFullscreenButton = find("fullscreen", View.class);
        mStartButton = find("start", View.class);
        mStartButton.setOnClickListener(v -> clickStart());
        mFullscreenButton.setOnClickListener(v -> startWindowFullscreen(getContext(), true, true));
        changeUiToState();
    }

    // ---- source and playback ----

    /** Sets the source and resets playback; true when accepted. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        openGeneration++;
        mOriginUrl = url == null ? "" : url;
        mCache = cacheWithPlay;
        mTitle = title == null ? "" : title;
        mTitleTextView.setText(mTitle);
        hadPrepared = false;
        pauseBeforePrepared = false;
        positionBase = 0;
        mCurrentState = CURRENT_STATE_NORMAL;
        changeUiToState();
        return true;
    }

    /** Takes the media engine and opens the source; prepared or error follows on the main thread. */
    public void prepareVideo() {
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.setListener(this);
        final int generation = ++openGeneration;
        hadPrepared = false;
        positionBase = 0;
        mCurrentState = CURRENT_STATE_PREPAREING;
        changeUiToState();
        requestAudioFocus();
        manager.open(mOriginUrl, (what, extra) -> {
            if (generation != openGeneration || manager.listener() != this) {
                return;
            }
            if (what == 0) {
                onPrepared();
            } else {
                onError(what, extra);
            }
        });
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        hadPrepared = true;
        positionBase = 0;
        if (pauseBeforePrepared) {
            pauseBeforePrepared = false;
            mCurrentState = CURRENT_STATE_PAUSE;
        } else {
            runningSince = SystemClock.elapsedRealtime();
            mCurrentState = CURRENT_STATE_PLAYING;
        }
        changeUiToState();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        hadPrepared = false;
        mCurrentState = CURRENT_STATE_ERROR;
        abandonAudioFocus();
        changeUiToState();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
        }
    }

    /** Playback reached the end of the source. */
    public void onAutoCompletion() {
        positionBase = getCurrentPositionWhenPlaying();
        mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
        abandonAudioFocus();
        changeUiToState();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    /** The media was taken away (released, or handed to another player). */
    public void onCompletion() {
        openGeneration++;
        hadPrepared = false;
        pauseBeforePrepared = false;
        positionBase = 0;
        mCurrentState = CURRENT_STATE_NORMAL;
        abandonAudioFocus();
        changeUiToState();
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            pauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            positionBase = getCurrentPositionWhenPlaying();
            mCurrentState = CURRENT_STATE_PAUSE;
            changeUiToState();
        }
    }

    /** Resumes a paused player; with seek, from where it paused. */
    public void onVideoResume(boolean seek) {
        pauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            runningSince = SystemClock.elapsedRealtime();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToState();
            if (seek) {
                seekTo(positionBase);
            }
        }
    }

    /** Moves a prepared source to a position (ms); ignored before the source is prepared. */
    public void seekTo(long position) {
        if (!hadPrepared || (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE)) {
            return;
        }
        positionBase = Math.max(0, position);
        runningSince = SystemClock.elapsedRealtime();
    }

    /** The position (ms): running with the clock while playing, held while paused, 0 otherwise. */
    public long getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            return positionBase + (SystemClock.elapsedRealtime() - runningSince);
        }
        if (mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            return positionBase;
        }
        return 0;
    }

    /** The source's length (ms): not known, as nothing is decoded here. */
    public int getDuration() {
        return 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    /** Releases the media if this player holds it. */
    public void release() {
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    /** Releases the media, whichever player holds it. */
    public void releaseVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    // ---- audio focus ----

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null || focusListener != null) {
            return;
        }
        focusListener = change -> {
            if (change == AudioManager.AUDIOFOCUS_LOSS) {
                onLossAudio();
            } else if (change == AudioManager.AUDIOFOCUS_GAIN) {
                onGankAudio();
            }
        };
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        focusListener = null;
    }

    /** Another app took the audio: playback pauses. */
    public void onLossAudio() {
        // Always pauses here. By default, GSYVideoPlayer releases the videos on audio-focus loss,
        // and it pauses only when that release is turned off.
        post(this::onVideoPause);
    }

    /** The audio came back; playback stays as it is until the user resumes it. */
    public void onGankAudio() {
    }

    // ---- controls ----

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void changeUiToState() {
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                setViewShowState(mStartButton, GONE);
                setViewShowState(mThumbImageViewLayout, VISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                setViewShowState(mStartButton, GONE);
                setViewShowState(mThumbImageViewLayout, GONE);
                break;
            case CURRENT_STATE_PAUSE:
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mThumbImageViewLayout, mShowPauseCover ? VISIBLE : GONE);
                break;
            case CURRENT_STATE_ERROR:
                setViewShowState(mStartButton, VISIBLE);
                break;
            default:
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mThumbImageViewLayout, VISIBLE);
                break;
        }
    }

    private void clickStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    /** Kept: the picture takes no touch here. */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /** Whether a paused player shows its cover over the picture. */
    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /** Kept: with no length known for a source, playback has no end to start over from. */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Kept: full screen would follow the picture's shape, which is not known without decoding. */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    /** Kept: full screen opens without animation here. */
    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** Kept: full screen has no lock button here. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    // ---- gestures on the picture (the app's players take no touch) ----

    protected void touchDoubleUp() {
    }

    /**
     * Empty here, as are touchDoubleUp() and touchSurfaceMove(). In GSYVideoPlayer these drive
     * seeking, volume and brightness by drag, and a double tap pauses or resumes.
     */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
    }

    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
    }

    // ---- full screen ----

    /**
     * Shows a full-window copy of this player (made through its (Context, Boolean) constructor) over the activity,
     * hiding the action bar and/or the status bar; the copy takes over the source, state and position, and its
     * full-screen button brings them back here.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null || mIfCurrentIsFullscreen) {
            return null;
        }
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            try {
                full = getClass().getConstructor(Context.class, boolean.class).newInstance(activity, true);
            } catch (ReflectiveOperationException e2) {
                return null;
            }
        }
        full.mIfCurrentIsFullscreen = true;
        full.normalPlayer = this;
        full.copyPlaybackFrom(this);
        full.fullHidStatusBar = statusBar;
        full.fullHidActionBar = actionBar;
        full.orientationBeforeFull = activity.getRequestedOrientation();
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (mLockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.mOrientationUtils = new OrientationUtils(activity);
        full.mOrientationUtils.setEnable(mRotateViewAuto);
        if (GSYVideoManager.instance().listener() == this) {
            handOverMedia(this, full);
        }
        final StandardGSYVideoPlayer shown = full;
        full.mFullscreenButton.setOnClickListener(v -> shown.quitFullscreen(activity));
        return full;
    }

    private void quitFullscreen(Activity activity) {
        StandardGSYVideoPlayer normal = normalPlayer;
        if (normal == null) {
            return;
        }
        normal.copyPlaybackFrom(this);
        if (GSYVideoManager.instance().listener() == this) {
            handOverMedia(this, normal);
        }
        if (mOrientationUtils != null) {
            mOrientationUtils.releaseListener();
        }
        if (fullHidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (fullHidActionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.show();
            }
        }
        activity.setRequestedOrientation(orientationBeforeFull);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        normalPlayer = null;
    }

    private static void handOverMedia(StandardGSYVideoPlayer from, StandardGSYVideoPlayer to) {
        if (to.mCurrentState == CURRENT_STATE_PREPAREING) {
            // The source is still being opened for the other player: open it again for this one.
            to.prepareVideo();
            return;
        }
        // The receiving player already holds the state; only the engine's holder changes, without ending playback.
        from.openGeneration++;
        from.abandonAudioFocus();
        GSYVideoManager.instance().setListenerQuietly(to);
        to.requestAudioFocus();
    }

    private void copyPlaybackFrom(StandardGSYVideoPlayer other) {
        mOriginUrl = other.mOriginUrl;
        mTitle = other.mTitle;
        mTitleTextView.setText(mTitle);
        mCache = other.mCache;
        mVideoAllCallBack = other.mVideoAllCallBack;
        mShowPauseCover = other.mShowPauseCover;
        mRotateViewAuto = other.mRotateViewAuto;
        mLockLand = other.mLockLand;
        mLooping = other.mLooping;
        mAutoFullWithSize = other.mAutoFullWithSize;
        mShowFullAnimation = other.mShowFullAnimation;
        mNeedLockFull = other.mNeedLockFull;
        hadPrepared = other.hadPrepared;
        pauseBeforePrepared = other.pauseBeforePrepared;
        positionBase = other.getCurrentPositionWhenPlaying();
        runningSince = SystemClock.elapsedRealtime();
        mCurrentState = other.mCurrentState;
        changeUiToState();
    }

    // ---- helpers ----

    private <T extends View> T find(String idName, Class<T> type) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        View view = findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
