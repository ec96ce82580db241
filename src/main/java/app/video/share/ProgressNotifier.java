/*
 * Runnable that forwards one progress value to the owner's callback, doing nothing when the
 * callback is null.
 */
package app.video.share;

class ProgressNotifier implements Runnable {
    final AiVideoEditor owner;
    final int progress;

    ProgressNotifier(AiVideoEditor aiVideoEditor, int progress) {
        this.owner = aiVideoEditor;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onEditingProgress(progress);
        }

    }
}
