/*
 * Turns a recorded screen video into a shorter edited clip and hands the result to a callback,
 * with an optional Douyin share. startEditing stores the DTO and callback, creates a fresh result
 * and requests storage permissions. The static forwarders let the package's listener and task
 * classes drive the steps. checkEditEnv validates the input, initialises VESDK and loads the
 * effect and music name lists. doEdit then speeds the clip up by a duration-based factor, overlays
 * effects in five-second windows, adds a random music track and compiles to a new mp4. Every
 * outcome is reported through the shared result and posted on the handler.
 */
package app.video.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.vesdk.ROTATE_DEGREE;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VESDK;
import com.ss.android.vesdk.VEUtils;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.CallbackHandler;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import app.base.report.event.EventReporter;
import app.video.common.permission.request.PermissionRequester;
import app.video.share.media.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sdk.lite.core.feature.log.LightLog;

/**
 * 根据分享录屏的原始视频剪辑出精简视频：智能剪辑
 */
public class AiVideoEditor {
    /**
     * Effect names are resolved against the effects directory and must match the asset zips
     * unpacked in initEffectRes.
     */
    private static final String[] defaultEffects = new String[]{"effect_blurred", "effect_shake", "effect_soul_out"};
    /**
     * Asset file names that initMusicRes copies into the music directory, and the fallback list
     * for getRandomMusic when no names have been loaded.
     */
    private static final String[] defaultMusics = new String[]{"music_count_down.mp3", "music_jiongjiajia.mp3", "music_suwei.mp3"};

    /**
     * Set by startEditing; shareToDouyin copies its activity, back class name and micro app info
     * into the share DTO.
     */
    private LGAIVideoEditorShareDTO editorDto;
    LGAIVideoEditorShareCallback callback;
    private EventReporter logger = new EventReporter("Light_GAME");
    /**
     * Length in ms of the sped-up clip, computed in doEdit; it bounds the effect windows and is
     * reported as edited_video_time on success.
     */
    private int editedVideoTime;
    /**
     * File names found in the effects directory, or defaultEffects; null until initEffectRes runs,
     * in which case getRandomEffects uses the defaults.
     */
    private String[] effectNames;
    private String[] musicNames;
    Context context;
    /**
     * Handler supplied by the creator; progress, success and failure notifications are all posted
     * through it.
     */
    private CallbackHandler handler;
    long startTime;
    /**
     * Sent as the duration argument of the auto_editor_success event.
     */
    long costTime;
    /**
     * Carries the errno on failure and the edited path on success; startEditing replaces it for
     * each new edit.
     */
    LGAIVideoEditorShareResult result;
    /**
     * Cleared before every compile in doEdit, so a flag from an earlier compile does not carry
     * over.
     */
    boolean compileFailed = false;

    AiVideoEditor(Context context, CallbackHandler handler) {
        this.context = context;
        this.handler = handler;
        result = new LGAIVideoEditorShareResult();
    }

    // Static entry points used by the helper classes of this package.
    static void logMessage(AiVideoEditor editor, String msg) {
        editor.logMessage(msg);
    }

    static boolean checkEditEnv(AiVideoEditor editor, LGAIVideoEditorShareDTO dto) {
        return editor.checkEditEnv(dto);
    }

    static void doEdit(AiVideoEditor editor, LGAIVideoEditorShareDTO dto) {
        editor.doEdit(dto);
    }

    static void startUpdateEffect(AiVideoEditor editor, LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback cb) {
        editor.startUpdateEffect(dto, cb);
    }

    static void postEditProgress(AiVideoEditor editor, int progress) {
        editor.postEditProgress(progress);
    }

    static void destroyEditor(AiVideoEditor editor, VEEditor veEditor) {
        editor.destroyEditor(veEditor);
    }

    static void shareToDouyin(AiVideoEditor editor, LGAIVideoEditorShareResult result) {
        editor.shareToDouyin(result);
    }

    static void finishWithFailure(AiVideoEditor editor, LGAIVideoEditorShareResult result) {
        editor.finishWithFailure(result);
    }

    static void notifySuccess(AiVideoEditor editor, LGAIVideoEditorShareResult result, boolean showToast) {
        editor.notifySuccess(result, showToast);
    }

    static void notifyFailure(AiVideoEditor editor, LGAIVideoEditorShareResult result, boolean showToast) {
        editor.notifyFailure(result, showToast);
    }

    /**
     * The path ends with a separator so a file name can be appended directly. If the directory is
     * missing and cannot be created, the result is the empty string, and getRandomMusic then
     * returns just the bare file name.
     */
    public static String getMusicDir(Context context) {
        String musicDir = getShareDir(context) + File.separator + "music" + File.separator;
        File musicFile = new File(musicDir);
        if (!musicFile.exists()) { //判断目录是否存在
            if (!musicFile.mkdirs()) { // 如果不存在，创建该目录
                musicDir = "";
            }
        }
        return musicDir;
    }

    //分享资源根目录
    private static String getShareDir(Context context) {
        // Common root under the app's internal files directory for both the effects and music
        // subdirectories.
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }

    /**
     * Each check that fails sets its own errno, reports through finishWithFailure and returns
     * false, so the caller must stop on false. VESDK.init has to run before VEUtils.isCanImport,
     * which is why the import check comes after the storage and CPU checks. The effect and music
     * resources are only prepared once every check has passed.
     */
    private boolean checkEditEnv(LGAIVideoEditorShareDTO dto) {
        if (!FileUtils.exists(dto.inputVideoPath)) {
            result.setErrno(-3002);
            finishWithFailure(result);
            return false;
        }

        if (context.getExternalFilesDir(null) == null) {
            //no sd card
            result.setErrno(-202);
            finishWithFailure(result);
            return false;
        }

        if (!CommonUtils.isSupportedCpu()) {
            //cpu arch virtual android not support
            result.setErrno(-3006);
            finishWithFailure(result);
            return false;
        }

        //VESDK initialization
        String workspace = context.getExternalFilesDir(null).getAbsolutePath();
        VESDK.init(context.getApplicationContext(), workspace);
        //check whether the video is legal
        if (VEUtils.isCanImport(dto.inputVideoPath) != 0) {
            //the video can not import
            result.setErrno(-3002);
            finishWithFailure(result);
            return false;
        }
        initEffectRes(context);
        initMusicRes(context);
        return true;
    }

    private void finishWithSuccess(LGAIVideoEditorShareResult result) {
        notifySuccess(result, true);
    }

    /**
     * Fills a 10-slot info array from the SDK. Index 2 is checked as a rotation, and width and
     * height (0 and 1) are swapped for 90 or 270. For example, 1280x720 with rotation 90 becomes
     * 720x1280, so the encoder resolution below follows the displayed orientation. doEdit reads
     * index 3 as the duration in ms.
     */
    private int[] getVideoInfo(String videoPath) {
        int[] videoInfo = new int[10];
        VEUtils.getVideoFileInfo(videoPath, videoInfo);
        if ((videoInfo[2] % 180) == 90) { // 90 or 270
            int width = videoInfo[0];
            videoInfo[0] = videoInfo[1];
            videoInfo[1] = width;
        }
        return videoInfo;
    }

    /**
     * Builds one VEEditor for the input clip, configures speed, encoding, effects and music, and
     * starts compile. Early validation failures return before any editor exists. Any exception
     * after the editor is created destroys it and reports -3003.
     */
    private void doEdit(LGAIVideoEditorShareDTO dto) {
        VEEditor videoEditor = null;
        try {
            int[] videoInfo = getVideoInfo(dto.inputVideoPath);
            String outputPath = createOutputPath();

            File sdcardDir = dto.activity.getExternalFilesDir(null);

            int videoInfoDuration = videoInfo[3];
            // Clips shorter than 3000 ms are rejected with -3001 before any output path is used or
            // any SDK editor is created.
            if (videoInfoDuration < 3000) {
                result.setErrno(-3001);
                finishWithFailure(result);
                return;
            }

            if (TextUtils.isEmpty(outputPath) || sdcardDir == null) {
                result.setErrno(-202);
                finishWithFailure(result);
                return;
            }

            compileFailed = false;

            videoEditor = new VEEditor(sdcardDir.getAbsolutePath());

            // For example, a 40000 ms clip gets factor 3 and editedVideoTime 13333. A 20000 ms
            // clip gets factor 2 and 10000.
            float factor = getScaleFactor(videoInfoDuration);
            this.editedVideoTime = (int) (videoInfoDuration / factor);

            // Each array has exactly one entry, for the single input file; the speed entry carries
            // the factor so the clip plays faster.
            String[] strFiles = new String[]{dto.inputVideoPath};
            int[] trimIn = new int[]{0};
            int[] trimOut = new int[]{-1};
            int[] overlayIn = new int[]{-1};
            int[] overlayOut = new int[]{-1};
            float[] speed = new float[]{factor};
            ROTATE_DEGREE[] rotateDegrees = new ROTATE_DEGREE[]{ROTATE_DEGREE.ROTATE_NONE};
            VEEditor.VIDEO_RATIO ratio = VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL;

            videoEditor.init2(strFiles, trimIn, trimOut, null, null, overlayIn, overlayOut, speed, rotateDegrees, ratio);


            videoEditor.setInOut(0, videoInfoDuration);

            videoEditor.setVolume(0, 0, 0);

            // With GPU support the encoder uses hardware encoding at a fixed 6,000,000 bps;
            // otherwise software encoding with CRF 15. Both use 25 fps, GOP 60 and the
            // orientation-corrected resolution.
            boolean isGPUSupport = GameSdk.getInstance().getConfig().gpuSupport;
            VEVideoEncodeSettings.Builder encodeSettingsBuilder = new VEVideoEncodeSettings.Builder(2)
                    .setVideoRes(videoInfo[0], videoInfo[1])
                    .setFps(25)
                    .setGopSize(60)
                    .setHwEnc(isGPUSupport);

            if (isGPUSupport) {
                encodeSettingsBuilder.setBps(6000000);
            } else {
                encodeSettingsBuilder.setSWCRF(15);
            }
            VEVideoEncodeSettings videoEncodeSettings = encodeSettingsBuilder.build();
            // The effect windows are computed against the shortened length, not the original
            // duration.
            addFilterEffects(videoEditor, editedVideoTime, dto);
            addAudioTrack(videoEditor, getRandomMusic(context));

            // The editor is not destroyed on this path; it is handed to EditorCompileListener
            // together with the output path.
            videoEditor.compile(outputPath, null, videoEncodeSettings, new EditorCompileListener(this, videoEditor, outputPath));
        } catch (Exception e) {
            // videoEditor may still be null here if the exception came before its construction;
            // destroyEditor tolerates that.
            logMessage("exception:" + Log.getStackTraceString(e));

            destroyEditor(videoEditor);
            result.setErrno(-3003);
            finishWithFailure(result);
        }
    }

    /**
     * Exceptions from destroy are logged and swallowed, so a failure path that calls this still
     * goes on to report its errno.
     */
    private void destroyEditor(VEEditor veEditor) {
        if (veEditor != null) {
            try {
                veEditor.destroy();
            } catch (Exception e) {
                logMessage("veSDKDestory Exception:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Both limits are inclusive. 15000 ms gives 1, 15001 gives 2, 30000 gives 2 and 30001 gives 3.
     */
    private float getScaleFactor(int videoInfoDuration) {
        if (videoInfoDuration <= 15 * 1000) {
            return 1;
        } else if (videoInfoDuration <= 30 * 1000) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * When dyShareAfterEditedVideo is set, the edited file becomes the only path in a new Douyin
     * share DTO, and DouyinShareCallback receives the result. Otherwise the edit finishes
     * successfully without sharing.
     */
    private void shareToDouyin(final LGAIVideoEditorShareResult result) {
        if (this.editorDto == null || this.editorDto.dyShareAfterEditedVideo) {
            LGDouYinShareDTO shareDTO = new LGDouYinShareDTO();
            shareDTO.activity = editorDto.activity;
            shareDTO.backClassName = editorDto.backClassName;
            shareDTO.dyMicroAppInfo = editorDto.dyMicroAppInfo;
            shareDTO.pathList.add(result.aiEditedVideoPath);
            ShareManager.getInstance().startDouyinShare(new DouyinShareCallback(this, result), shareDTO);
        } else {
            // Reports the field result, which startEditing created for this edit, rather than the
            // parameter.
            finishWithSuccess(this.result);
        }
    }

    private String createOutputPath() {
        // The millisecond timestamp gives each edit its own file name in the share directory.
        return LGDouYinShareDTO.getShareFilePath() + "ai_edited_video_" + System.currentTimeMillis() + ".mp4";
    }

    private void addAudioTrack(VEEditor veEditor, final String audioPath) {
        logMessage("addAudioTrack:" + audioPath);
        // The music track starts at 0 and spans the audio file's full duration as measured by
        // AudioUtils.
        int duration = AudioUtils.getDuration(audioPath);
        int trackId = veEditor.addAudioTrack(audioPath, 0, duration, true);
        veEditor.setVolume(trackId, 1, 1);
    }

    /**
     * Splits editedDuration into five-second windows, each with one effect file. Example with
     * 13333 ms: the count is 2, window 0 is 0 to 5000, and window 1 is 5001 to 13333. The last
     * window stretches to the end instead of leaving a short tail.
     */
    private void addFilterEffects(final VEEditor veEditor, final int editedDuration, LGAIVideoEditorShareDTO dto) {
        final String effectsDir = getEffectsDir(dto.activity);
        int addFilterCount = calcFilterCount(editedDuration);
        String[] randomEffects = getRandomEffects(addFilterCount);

        int[] inTimes = new int[addFilterCount];
        int[] outTimes = new int[addFilterCount];
        String[] files = new String[addFilterCount];

        for (int i = 0; i < addFilterCount; i++) {
            // Windows after the first start 1 ms past the previous end, so two effects never share
            // a boundary instant.
            int currentInTime = (i == 0) ? 0 : 5 * 1000 * i + 1;
            // The out time jumps to editedDuration when another full window would not fit. For
            // example, with 4000 ms the single window runs from 0 to 4000.
            int currentOutTime = (i + 2) * 5 * 1000 > editedDuration ? editedDuration : (i + 1) * 5 * 1000;
            inTimes[i] = currentInTime;
            outTimes[i] = currentOutTime;
            // effectsDir already ends with a separator, so the name is appended directly.
            files[i] = effectsDir + randomEffects[i];

            logMessage("addFilterEffects(): in time" + currentInTime + "outTime:" + currentOutTime + ",name:" + randomEffects[i]);
        }

        veEditor.addFilterEffects(inTimes, outTimes, files);
    }

    /**
     * Floor division by 5000, so 14999 ms gives 2 windows. Clips under 5 s still get one window,
     * and zero or negative durations get none.
     */
    private int calcFilterCount(int duration) {
        if (duration <= 0) {
            return 0;
        }

        if (duration < 5 * 1000) {
            return 1;
        } else {
            return duration / (5 * 1000);
        }
    }

    /**
     * The candidate pool is the effect indices stored as characters, for example "012" for three
     * effects. Each pick is removed from the pool and returned to it one round later. This means
     * the same effect never appears in two adjacent windows, while it can still repeat later. A
     * single effect has nothing to alternate with and is used in every window.
     */
    private String[] getRandomEffects(int effectNumber) {
        StringBuilder pool = new StringBuilder();
        String[] effectNames = this.effectNames;
        if (effectNames == null || effectNames.length == 0) {
            effectNames = defaultEffects;
        }
        for (int i = 0; i < effectNames.length; i++) {
            pool.append(i);
        }

        int lastRandom = -1;
        boolean isFirst = true;
        String[] addEffectLocals = new String[effectNumber];
        for (int i = 0; i < effectNumber; i++) {
            // With a single effect the pool is empty after the first pick: the previous pick goes back
            // first.
            if (pool.length() == 0) {
                pool.append(lastRandom);
            }
            // The random value is used as a position in the pool, and the character at that
            // position is parsed back into an effect index.
            int random = CommonUtils.randomInt(pool.length());
            int index = Integer.parseInt(String.valueOf(pool.charAt(random)));
            logMessage("builder:" + pool + "random:" + random + "index:" + index);
            pool.deleteCharAt(random);
            //随机名称
            String name = effectNames[index];
            addEffectLocals[i] = name;
            // With three effects, the pool "012" picks 1 and leaves "02". Picking 0 next leaves
            // "2", and 1 is appended to make "21", so 0 cannot be drawn again for the third
            // window. On the first pick lastRandom is still -1, so nothing is returned to the
            // pool.
            if (!isFirst) {
                pool.append(lastRandom);
            }
            lastRandom = index;
            isFirst = false;
        }
        return addEffectLocals;
    }

    /**
     * 申请存储读写权限后开始智能剪辑
     */
    void startEditing(LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback cb) {
        // logMessage records the calling thread's name so the thread that started the edit shows
        // up in the logs.
        logger.logEvent(context, "auto_editor_start");
        logMessage("editorVideo() start, thread:" + Thread.currentThread().getName());
        editorDto = dto;
        callback = cb;
        // Each edit answers with a result of its own, not the last edit's message and path.
        result = new LGAIVideoEditorShareResult();
        // The listener receives the DTO and callback, so the edit continues from the permission
        // answer rather than from this call.
        new PermissionRequester(dto.activity).request(
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                new ShareGrantListener(this, dto, cb)
        );
    }

    private void logMessage(String msg) {
        LightLog.log("LightGameLog", "fun_ve 智能视频编辑", msg);
    }

    /**
     * Runs EditorInitTask on a new thread named tt_ss_update_effect, so that work happens off the
     * caller's thread. The callback is replaced first so that the task's notifications reach the
     * new caller.
     */
    private void startUpdateEffect(LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback cb) {
        this.callback = cb;
        new Thread(new EditorInitTask(this, dto), "tt_ss_update_effect").start();
    }

    /**
     * Progress is delivered on the handler's thread, not on the thread that reports it.
     */
    private void postEditProgress(final int progress) {
        this.handler.post(new ProgressNotifier(this, progress));
    }

    /**
     * Any entries in the effects directory count as online effects and their names are used as
     * they are. Otherwise the default zips are unpacked, but only for names not yet present, and
     * unzip errors are only logged. After a first unpack the directory is no longer empty, so
     * later runs list the unpacked defaults as online effects.
     */
    private void initEffectRes(Context context) {
        String effectsDir = getEffectsDir(context);
        logMessage("initEffectRes(), effectDir:" + effectsDir);
        File dir = new File(effectsDir);
        boolean useOnlineEffect = false;
        if (!dir.exists() || !dir.isDirectory()) {
            // 使用默认的
        } else {
            File[] files = dir.listFiles();
            if (files.length > 0) {
                useOnlineEffect = true;
                effectNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    effectNames[i] = files[i].getName();
                    logMessage("initEffectRes() OnlineEffect:" + effectNames[i]);
                }
            }
        }
        logMessage("initEffectRes() useOnlineEffect:" + useOnlineEffect);
        if (!useOnlineEffect) {
            effectNames = defaultEffects;
            for (String name : defaultEffects) {
                File destFile = new File(effectsDir + File.separator + name);
                if (!destFile.exists()) {
                    try {
                        FileUtils.unzip(context.getAssets().open(
                                name + ".zip"), destFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                        logMessage("initEffectRes(), Exception" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Follows the same rule as initEffectRes, with one difference. When the directory is empty,
     * every default track is written from assets without an existence check, and failures are only
     * logged. Once written, later runs list those files instead.
     */
    private void initMusicRes(Context context) {
        String musicDir = getMusicDir(context);
        logMessage("initBGMRes(), musicDir:" + musicDir);
        File dir = new File(musicDir);
        boolean useOnlineBGM = false;
        if (!dir.exists() || !dir.isDirectory()) {
            // 使用默认的
        } else {
            File[] files = dir.listFiles();
            if (files.length > 0) {
                useOnlineBGM = true;
                musicNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    musicNames[i] = files[i].getName();
                    logMessage("initOnlineBGM: " + musicNames[i]);
                }
            }
        }
        logMessage("initBGMRes() useOnlineBGM:" + useOnlineBGM);
        if (!useOnlineBGM) {
            musicNames = defaultMusics;
            for (String name : defaultMusics) {
                try {
                    FileUtils.writeToFile(context.getAssets().open(name), musicDir, name);
                } catch (IOException e) {
                    logMessage("initBGMRes(), Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns a full path made of the music directory plus one name picked from the loaded list,
     * or from the defaults if none were loaded.
     */
    private String getRandomMusic(Context context) {
        String[] musicNames = this.musicNames;
        if (musicNames == null || musicNames.length == 0) {
            musicNames = defaultMusics;
        }

        int index = CommonUtils.randomInt(musicNames.length);
        String name = musicNames[index];
        logMessage("getRandomMusic():" + name);
        return getMusicDir(context) + name;
    }

    /**
     * Logs the success event with editedVideoTime and costTime, then posts SuccessNotifier so the
     * callback runs on the handler's thread.
     */
    private void notifySuccess(LGAIVideoEditorShareResult result, boolean showToast) {
        logMessage("onSuc(), errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        Map<String, Object> params = new HashMap<>();
        params.put("edited_video_time", this.editedVideoTime);
        logger.logEvent("auto_editor_success", null, 0, this.costTime, params);
        handler.post(new SuccessNotifier(this, result, showToast));
    }

    private void finishWithFailure(LGAIVideoEditorShareResult result) {
        notifyFailure(result, true);
    }

    /**
     * The failure event carries the result's errno; FailNotifier is posted to the handler like the
     * success path.
     */
    private void notifyFailure(LGAIVideoEditorShareResult result, boolean showToast) {
        logMessage("onFail(), errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        logger.logEvent("auto_editor_failed", null, result.getErrNo());
        handler.post(new FailNotifier(this, result, showToast));
    }

    /**
     * Mirrors getMusicDir: the path ends with a separator, or is the empty string when the
     * directory is missing and cannot be created.
     */
    public static String getEffectsDir(Context context) {
        String dir = getShareDir(context) + File.separator + "effects" + File.separator;
        File effectDir = new File(dir);
        if (!effectDir.exists() && !effectDir.mkdirs()) { //目录不存在且创建失败
            dir = "";
        }
        return dir;
    }
}
