/*
 * Process-wide entry point for screen recording, Douyin sharing and AI video editing. Each worker
 * (ScreenRecorder, DouyinSharer, AiVideoEditor) is created lazily on first use from that call's
 * activity and callback, and reused after that. A handler bound to the main looper is given to
 * AiVideoEditor, so its notifications run on the main thread. The three start methods are
 * synchronized on the instance, so their lazy creation does not race.
 */
package app.video.share;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.CallbackHandler;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * 功能描述：视频分享管理类，对外提供视频分享等功能
 */
public class ShareManager implements CallbackHandler.MessageCallback {

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile ShareManager instance = null;
    private AiVideoEditor aiEditor;
    private ScreenRecorder screenRecord;
    private DouyinSharer douyinShare;
    /**
     * Bound to the main looper, so messages posted through it run on the UI thread; this class
     * itself ignores them in handleMsg.
     */
    private CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    /**
     * 查询启动录屏的条件是否已经达到
     *
     * @param context 上下文信息
     */
    public static LGScreenRecordResult getScreenRecordResult(Context context) {
        return ScreenRecorder.checkPrerequisites(context);
    }

    /**
     * 获取实例
     *
     * @return ShareManager 返回ShareManager实例；
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 调用系统的录屏功能，实现启动/停止
     *
     * @param activity       调用游戏的activity
     * @param operate        录屏操作类型： 开始录屏或者停止录屏
     * @param recordCallback 操作录屏后的回调结果,存放回调信息
     */
    public synchronized void startScreenRecord(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback recordCallback) {
        // A null argument is rejected with IllegalStateException, not a callback, before any
        // recorder is created.
        if (activity == null || recordCallback == null || operate == null) {
            throw new IllegalStateException(
                    "param activity or screenRecordCallback or operate can't be null, please init it");
        }
        // The recorder keeps the first activity and callback. Later calls reuse them until
        // clearScreenRecord drops the recorder.
        if (screenRecord == null) {
            screenRecord = new ScreenRecorder(activity, recordCallback);
        }
        screenRecord.handleOperate(operate, 0);
    }

    public CallbackHandler getHandler() {
        // Returns the recorder's own handler, not this manager's, and null before any recording
        // has started.
        return this.screenRecord != null ? this.screenRecord.getHandler() : null;
    }

    /**
     * 释放抖音分享资源
     */
    public void releaseShare() {
        if (this.douyinShare != null) {
            // The sharer is released and dropped, so the next startDouyinShare builds a new one.
            this.douyinShare.release();
            this.douyinShare = null;
        }
    }

    void clearScreenRecord() {
        this.screenRecord = null;
    }

    public LGDouYinShareDTO getShareDto() {
        return this.douyinShare == null ? null : this.douyinShare.getShareDto();
    }

    public void setProjection(MediaProjection mediaProjection) {
        // Precondition: startScreenRecord must have created the recorder first, since screenRecord
        // is used without a null check.
        screenRecord.onProjectionReady(mediaProjection);
    }

    public static boolean checkShareAvailable(Context context) {
        return DouyinSharer.isAvailable(context);
    }

    /**
     * 分享抖音
     */
    public synchronized void startDouyinShare(LGDouYinShareCallback shareCallback, LGDouYinShareDTO dto) {
        if (douyinShare == null) {
            // Built once with the first DTO's activity; later shares reuse it with their own
            // callback and DTO.
            douyinShare = new DouyinSharer(dto.activity);
        }
        douyinShare.share(shareCallback, dto);
    }

    public LGDouYinShareCallback getShareCallback() {
        return this.douyinShare == null ? null : this.douyinShare.getShareCallback();
    }

    /**
     * 根据分享录屏的原始视频剪辑出精简视频
     *
     * @param editorDto data transfer object of AiVideoEditor
     * @param callback  the callback
     */
    public synchronized void startAiEdit(LGAIVideoEditorShareDTO editorDto, LGAIVideoEditorShareCallback callback) {
        if (aiEditor == null) {
            // The editor keeps the first DTO's activity as its context; later edits pass only the
            // new DTO and callback to startEditing.
            aiEditor = new AiVideoEditor(editorDto.activity, handler);
        }
        aiEditor.startEditing(editorDto, callback);
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
