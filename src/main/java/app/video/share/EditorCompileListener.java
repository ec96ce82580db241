/*
 * Tracks one VEEditor compile into outputPath and writes its outcome into the owner's shared
 * result, costTime and compileFailed fields. Progress fractions become percentages. Completion
 * sets errno 0, stores the output path, posts 100, hands the result to the share step and then
 * destroys the editor.
 */
package app.video.share;

import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VEListener;

class EditorCompileListener implements VEListener.VEEditorCompileListener {
    final AiVideoEditor owner;
    final VEEditor editor;
    final String outputPath;

    EditorCompileListener(AiVideoEditor owner, VEEditor editor, String outputPath) {
        this.owner = owner;
        this.editor = editor;
        this.outputPath = outputPath;
    }

    @Override
    public void onCompileDone() {
        // costTime relies on owner.startTime, which EditorInitTask.run stamps before editing
        // begins.
        owner.costTime = System.currentTimeMillis() - owner.startTime;
        owner.result.setErrno(0);
        owner.result.setErrMsg("视频合成已完成");
        AiVideoEditor.logMessage(owner, "onCompileDone()：editingTime:" + owner.costTime);
        owner.result.aiEditedVideoPath = this.outputPath;
        AiVideoEditor.postEditProgress(owner, 100);
        // Sharing starts before destroyEditor, so the result and path are handed on before the
        // editor is released.
        AiVideoEditor.shareToDouyin(owner, owner.result);
        AiVideoEditor.destroyEditor(owner, this.editor);
    }

    @Override
    public void onCompileError(int ret, int ext, float f, String msg) {
        AiVideoEditor.logMessage(owner,"onCompileError()" + "ret:" + ret + ",ext:" + ext + ",f" + f + ",msg" + msg);
        // Only the first compile error reports -3004 and destroys the editor; compileFailed is then
        // set to true, which mutes any later errors.
        if (!owner.compileFailed) {
            owner.result.setErrno(-3004);
            AiVideoEditor.finishWithFailure(owner, owner.result);
            AiVideoEditor.destroyEditor(owner, editor);
        }
        owner.compileFailed = true;
    }

    @Override
    public void onCompileProgress(float fraction) {
        AiVideoEditor.logMessage(owner, "onCompileProgress:" + fraction);
        // Truncating cast: a fraction of 0.456 gives 45, and 1.0 gives 100.
        int progress = (int) (fraction * 100);
        AiVideoEditor.postEditProgress(owner, progress);
    }
}
